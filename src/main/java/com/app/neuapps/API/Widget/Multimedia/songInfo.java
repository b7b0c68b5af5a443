/*
 * Holds the fields of an MP3 ID3v1 tag and converts them to and from its fixed 128-byte block. The
 * byte constructor decodes a block and the setters edit fields; getBytes rebuilds a block from
 * whatever fields are set.
 */
package com.app.neuapps.API.Widget.Multimedia;

/**
 * mp3的ID3V1信息封装.
 * <p> 3字节的tag标识,30字节的歌曲名称,30字节的演唱者,30字节的专辑名字</br>
 * 4字节的年代，28字节的标注，1字节的分隔符，1字节的轨数，1字节的风格.
 */
public class songInfo {

	/**
	 * 3字节的tag标识
	 */
	private final String TAG = "TAG";
	
	/**
	 * 该Mp3是否为版本1.(解析出来是否带有Tag标识)
	 */
	private boolean valid = false;

	/**
	 * 30字节的歌曲名称
	 */
	private String songName;

	/**
	 * 30字节的演唱者
	 */
	private String artist;

	/**
	 * 30字节的专辑名字
	 */
	private String album;

	/**
	 * 4字节的年代
	 */
	private String year;

	/**
	 * 28字节的标注
	 */
	private String comment;

	/**
	 * 1字节的分隔符
	 */
	private byte zeroPad;

	/**
	 * 1字节的轨数
	 */
	private byte track;

	/**
	 * 1字节的风格
	 */
	private byte genre;//类型，类别
	
	/**
	 * Transient, so Java serialization skips it, and neither conversion reads or writes it.
	 */
	public transient String fileName;

	public songInfo() {}

	/**
	 * Any length other than 128 throws. If the first three bytes match "TAG" ignoring case, each
	 * text field is decoded with the platform default charset from its fixed offset and trimmed,
	 * so padding is dropped; otherwise valid is false and every field keeps its default of null or
	 * 0.
	 */
	public songInfo(byte[] bytes) {
		if (bytes.length != 128) {
			throw new RuntimeException("\ufffd\ufffd\u0773\ufffd\ufffd\u0232\ufffd\ufffd\u03f7\ufffd:" + bytes.length);
		}
		String isValid = new String(bytes, 0, 3);// 标记

		if (isValid.equalsIgnoreCase(TAG)) {
			valid = true;
			songName = new String(bytes, 3, 30).trim();// 歌名
			artist = new String(bytes, 33, 30).trim();// 演唱者
			album = new String(bytes, 63, 30).trim();// 专辑名称
			year = new String(bytes, 93, 4).trim();// 出版年
			comment = new String(bytes, 97, 28).trim();// 注释
			zeroPad = bytes[125];// 分隔符
			track = bytes[126];// 轨道
			genre = bytes[127];// 流派
		} else {
			valid = false;
		}

	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Mp3信息转化成字节数组
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[128];
		// 标记
		System.arraycopy(TAG.getBytes(), 0, bytes, 0, 3);

		// 歌名
		byte[] temPack = (songName == null ? "" : songName).getBytes();
		System.arraycopy(temPack, 0, bytes, 3,
				(temPack.length > 30 ? 30 : temPack.length));

		// 演唱者
		temPack = (artist == null ? "" : artist).getBytes();
		System.arraycopy(temPack, 0, bytes, 33,
				(temPack.length > 30 ? 30 : temPack.length));

		// 专辑名称
		temPack = (album == null ? "" : album).getBytes();
		System.arraycopy(temPack,
				0,
				bytes,
				63,
				(temPack.length > 30 ? 30 : temPack.length));

		// 出版年 
		temPack = (year == null ? "" : year).getBytes();
		System.arraycopy(temPack, 0, bytes, 93,
				(temPack.length > 4 ? 4 : temPack.length));

		// 注释
		temPack = (comment == null ? "" : comment).getBytes();
		System.arraycopy(temPack,
				0,
				bytes,
				97,
				(temPack.length > 28 ? 28 : temPack.length));

		// 分隔符
		bytes[125] = zeroPad;
		// 轨道
		bytes[126] = track;

		// 流派
		bytes[127] = genre;
		return bytes;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * R1, R2 and R3 expose the separator, track and genre bytes at offsets 125, 126 and 127.
	 */
	public byte getR1() {
		return zeroPad;
	}

	public void setR1(byte pad) {
		this.zeroPad = pad;
	}

	public byte getR2() {
		return track;
	}

	public void setR2(byte track) {
		this.track = track;
	}

	public byte getR3() {
		return genre;
	}

	public void setR3(byte genre) {
		this.genre = genre;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		// Rejects null and marks the tag valid, so a tag built with the empty constructor counts
		// as valid once it has a title.
		if (songName == null) {
			throw new NullPointerException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdnull!");
		}
		this.valid = true;
		this.songName = songName;

	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
