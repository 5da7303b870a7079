// Stand-in for the Sketch image library (me.panpf.sketch): the result of a finished fetch.
package me.panpf.sketch.g;

import android.graphics.Bitmap;

/** A fetched image. */
public class ad {
    private final Bitmap bitmap;

    public ad(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The decoded image. */
    public Bitmap a() {
        return bitmap;
    }
}
