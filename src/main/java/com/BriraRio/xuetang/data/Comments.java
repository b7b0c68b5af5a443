package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 练习的评论.
 */
public class Comments implements Serializable {
    private int id;
    private String ico;
    private String name;
    private int gender;
    private int identity;
    private String content;
    private int observer_user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getObserver_user_id() {
        return observer_user_id;
    }

    public void setObserver_user_id(int observer_user_id) {
        this.observer_user_id = observer_user_id;
    }
}
