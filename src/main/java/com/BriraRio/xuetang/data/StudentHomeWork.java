package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 学生作业列表项.
 */
public class StudentHomeWork implements Serializable {
    private String create_time;
    private int finished_homework_id;
    private int homework_id;
    private String text;
    private String title;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getFinished_homework_id() {
        return finished_homework_id;
    }

    public void setFinished_homework_id(int finished_homework_id) {
        this.finished_homework_id = finished_homework_id;
    }

    public int getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(int homework_id) {
        this.homework_id = homework_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
