package com.BriraRio.xuetang.data;

import com.BriraRio.data.Book;

/**
 * 课程(单元或课文), 课文对应一本可下载的书.
 */
public class Lesson extends Book {
    private int index;
    private int lessonId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public Book getBook() {
        return this;
    }
}
