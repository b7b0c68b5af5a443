/*
 * Adds a media type and a location to MediaLib as plain properties with getters and setters; the
 * constructor passes the context straight up.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.content.Context;

public class MediaSearchOption extends MediaLib
{
	private int mediatype;
	private String location = null;

	public MediaSearchOption(Context context) {
		super(context);
	}

	public String getLocation() {
		return location;
	}

	public int getMediatype() {
		return mediatype;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

}
