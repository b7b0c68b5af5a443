/*
 * Plain data holder for one chat entry: a title, name, content, time and a boolean flag. The
 * four-argument constructor sets everything except name, which stays null until setName is called.
 */
package com.BriraRio.customerview.chat;

public class ChatInfo {
	private static final String TAG = ChatInfo.class.getSimpleName();
	private String title;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String content;
	private String time;
	/**
	 * Starts as true when the no-argument constructor is used.
	 */
	private boolean flag = true;

	public ChatInfo() {

	}

	public ChatInfo(String title, String content, String time, boolean flag) {
		super();
		this.title = title;
		this.content = content;
		this.time = time;
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
