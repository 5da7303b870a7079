// Stand-in for the Sketch image library (me.panpf.sketch): the result of a finished fetch.
package me.panpf.sketch.request;

import android.graphics.Bitmap;

/** A fetched image. */
public class LoadResult {
    /**
     * Only a bitmap is held here, while Sketch's own result can carry a gif drawable instead.
     */
    private final Bitmap bitmap;

    public LoadResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The decoded image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
