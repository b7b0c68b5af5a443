/*
 * Sorts books by ascending publication date using the compareTo of getPubdate's value; the raw
 * Comparator casts each argument to Book.
 */
package com.book.utils;

import com.BriraRio.data.Book;

import java.util.Comparator;

/**
 * 书籍上架时间比较器
 */

@SuppressWarnings("unchecked")
public class BookPubdateComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return comparePubdate((Book) lhs, (Book) rhs);
	}

	public int comparePubdate(Book b1, Book b2) {
		return b1.getPubdate().compareTo(b2.getPubdate());
	}
}
