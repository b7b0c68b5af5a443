/*
 * Book subclass that also wraps a nested Book and an integer VIP status.
 */
package com.BriraRio.data;

public class BookData extends Book {

	private Book book;

	private int vipStatus;

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public int getVipStatus() {
		return vipStatus;
	}
}
