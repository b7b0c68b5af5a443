package com.BriraRio.data;

/**
 * 消息(本地表Msg).
 */
public class Msg {
    private int id = -1;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
