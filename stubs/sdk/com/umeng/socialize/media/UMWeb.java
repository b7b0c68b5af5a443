// Stand-in for Umeng share's web link (com.umeng.socialize, a closed share SDK): a link with its title, text and image.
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
