package com.book.tags;

/**
 * 书籍角标类型：5 VIP，6 机构图书，1 限免，3 折扣，0 无.
 */
public class BookTags {
    public @interface TagType {
    }
}
