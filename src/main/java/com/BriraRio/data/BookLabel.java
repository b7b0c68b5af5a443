package com.BriraRio.data;

/**
 * 书城标签(本地表BookLabel).
 */
public class BookLabel {
    private int id = -1;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
