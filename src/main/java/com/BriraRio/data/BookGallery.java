/*
 * Serializable record of one book image, linked to a book through bookId. It holds three sizes
 * (medium, original and thumbnail), each as a remote URL paired with a local path. id and bookId
 * start at -1 and defaultImg at 0 until set; every accessor just reads or writes its field.
 */
package com.BriraRio.data;

import java.io.Serializable;

public class BookGallery implements Serializable{
	// 图片ID
	private int id = -1;
	// 绑定ID
	private int bookId = -1;
	// 是否是封皮（0不是，1是）
	private int defaultImg = 0;
	// 中图地址
	private String urlPath;	
	/**
	 * Local copy of urlPath; each size keeps its remote path and local path side by side, and the
	 * two are set independently.
	 */
	private String urlLocalPath;
	// 大图
	private String original_urlPath;
	/**
	 * Local copy of the original-size image, set separately from its remote URL.
	 */
	private String original_urlLocalPath;
	// 缩略图
	private String thumbnail_urlPath;
	private String thumbnail_urlLocalPath;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public int getDefaultImg() {
		return defaultImg;
	}
	public void setDefaultImg(int defaultImg) {
		this.defaultImg = defaultImg;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public String getUrlLocalPath() {
		return urlLocalPath;
	}
	public void setUrlLocalPath(String urlLocalPath) {
		this.urlLocalPath = urlLocalPath;
	}
	public String getOriginal_urlPath() {
		return original_urlPath;
	}
	public void setOriginal_urlPath(String original_urlPath) {
		this.original_urlPath = original_urlPath;
	}
	public String getOriginal_urlLocalPath() {
		return original_urlLocalPath;
	}
	public void setOriginal_urlLocalPath(String original_urlLocalPath) {
		this.original_urlLocalPath = original_urlLocalPath;
	}
	public String getThumbnail_urlPath() {
		return thumbnail_urlPath;
	}
	public void setThumbnail_urlPath(String thumbnail_urlPath) {
		this.thumbnail_urlPath = thumbnail_urlPath;
	}
	public String getThumbnail_urlLocalPath() {
		return thumbnail_urlLocalPath;
	}
	public void setThumbnail_urlLocalPath(String thumbnail_urlLocalPath) {
		this.thumbnail_urlLocalPath = thumbnail_urlLocalPath;
	}
	
}
