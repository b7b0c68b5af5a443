/*
 * Serializable bundle of the link, title, image and text used to share content; the fields are
 * public and set once by the constructor.
 */
package com.BriraRio.data;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 5209337218093125405L;
    public String url;
    public String title;
    /**
     * Typed Object, so whatever the caller passes as icon is kept as-is, and readers must check
     * its runtime type before use.
     */
    public Object image;
    public String content;

    public ShareInfo(String url, String title, Object icon, String content) {
        this.url = url;
        this.title = title;
        this.image = icon;
        this.content = content;
    }

}
