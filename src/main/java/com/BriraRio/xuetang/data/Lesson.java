package com.BriraRio.xuetang.data;

import com.BriraRio.data.Book;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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

    /** The lesson's book as a plain Book, the class the shelf's database saves. */
    public Book getBook() {
        Book book = new Book();
        for (Class<?> type = Book.class; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(book, field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return book;
    }
}
