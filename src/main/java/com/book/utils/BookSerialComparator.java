/*
 * Sorts books in ascending serial-number order using the compareTo of getSerial_number's value; an
 * argument that is not a Book throws ClassCastException.
 */
package com.book.utils;

import com.BriraRio.data.Book;

import java.util.Comparator;

/**
 * 书籍序列编号比较，升序排列
 */
@SuppressWarnings("unchecked")
public class BookSerialComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareSerialNumber((Book) lhs, (Book) rhs);
	}

	public int compareSerialNumber(Book b1, Book b2) {
		return b1.getSerial_number().compareTo(b2.getSerial_number());
	}
}
