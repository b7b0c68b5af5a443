/*
 * Holds three message counts (total, read and unread) in mutable fields with independent setters,
 * so the read and unread figures are not derived from or checked against the total.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

public class MessageQuantities {
	private static final long serialVersionUID = 1L;
	/**
	 * All three counts start at zero, so a new instance reports an empty folder until a caller
	 * sets them.
	 */
	private int totalMessageCnt = 0;
	private int totalMessageReadCnt = 0;
	private int totalMessageUnreadCnt = 0;

	public int getTotalMessageCnt() {
		return totalMessageCnt;
	}

	public int getTotalMessageReadCnt() {
		return totalMessageReadCnt;
	}

	public int getTotalMessageUnreadCnt() {
		return totalMessageUnreadCnt;
	}

	public void setTotalMessageCnt(int totalMessageCnt) {
		this.totalMessageCnt = totalMessageCnt;

	}

	public void setTotalMessageReadCnt(int totalMessageReadCnt) {
		this.totalMessageReadCnt = totalMessageReadCnt;

	}

	public void setTotalMessageUnreadCnt(int totalMessageUnreadCnt) {
		this.totalMessageUnreadCnt = totalMessageUnreadCnt;

	}

}
