// Stand-in for Umeng share's web link (com.umeng.socialize, a closed share SDK): takes a link's URL, title, text and
// image and keeps none of them, since no share is ever sent here and nothing reads them back.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
