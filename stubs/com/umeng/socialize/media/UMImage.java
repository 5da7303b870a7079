// Stand-in for the share and sign-in service SDK (com.umeng.socialize): an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** An image to share: from a drawable resource, a url, or a bitmap. */
public class UMImage {
    /** Drawable resource id, 0 when the image is not a resource. */
    public final int resId;
    /** Image url, null when the image is not a url. */
    public final String url;
    /** Image bitmap, null when the image is not a bitmap. */
    public final Bitmap bitmap;
    /** Thumbnail set by setThumb. */
    public UMImage thumb;

    public UMImage(Context context, int resId) {
        this(resId, null, null);
    }

    public UMImage(Context context, String url) {
        this(0, url, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(0, null, bitmap);
    }

    private UMImage(int resId, String url, Bitmap bitmap) {
        this.resId = resId;
        this.url = url;
        this.bitmap = bitmap;
    }

    /** Sets the thumbnail. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
