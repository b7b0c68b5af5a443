package com.BriraRio.xuetang.data;

import java.util.List;

/**
 * 学生提交的作业.
 */
public class HomeworkResponse implements HomeworkItem {
    private String text;
    private List<String> images;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
