// Stand-in for Umeng share's image (com.umeng.socialize, a closed share SDK): made from a resource, a URL or a bitmap,
// it keeps none of them, since no share is ever sent here and nothing reads them back.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, int res) {
    }

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
