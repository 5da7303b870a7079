// Stand-in for the Sketch image library (me.panpf.sketch): image fetches handed on to Picasso.
package me.panpf.sketch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.panpf.sketch.request.CancelCause;
import me.panpf.sketch.request.ErrorCause;
import me.panpf.sketch.request.LoadListener;
import me.panpf.sketch.request.LoadResult;

/**
 * Fetches images by url: Sketch.with(context).load(url, listener).commit(). The download and decode are
 * done by the app's Picasso (ImageLoader.getPicasso(), else Picasso.with(context)); the
 * listener hears of it on the main thread.
 */
public class Sketch {

    /** Picasso keeps targets weakly, so pending ones are held here until they fire. */
    private static final Set<Target> PENDING = Collections.synchronizedSet(new HashSet<Target>());

    private final Context context;

    private Sketch(Context context) {
        this.context = context;
    }

    public static Sketch with(Context context) {
        // A new Sketch is made on every call here, while Sketch.with in the library hands back one
        // shared instance.
        return new Sketch(context);
    }

    /** Prepares a fetch of url; nothing happens until the request's commit() is called. */
    public Request load(String url, LoadListener listener) {
        return new Request(context, url, listener);
    }

    /** One prepared fetch. */
    public static class Request {
        private final Context context;
        private final String url;
        private final LoadListener listener;

        Request(Context context, String url, LoadListener listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }

        /** Commits the fetch. */
        public void commit() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                start();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
            }
        }

        private void start() {
            if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() == null) {
                listener.onError(ErrorCause.URI_INVALID);
                return;
            }
            // Download, decoding and caching are left to Picasso here, so none of Sketch's own
            // caches or decode options apply.
            Picasso picasso = ImageLoader.getPicasso();
            if (picasso == null) {
                picasso = Picasso.with(context);
            }
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PENDING.remove(this);
                    if (destroyed()) {
                        listener.onCanceled(CancelCause.PAGE_DESTROYED);
                    } else {
                        listener.onCompleted(new LoadResult(bitmap));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    PENDING.remove(this);
                    if (destroyed()) {
                        listener.onCanceled(CancelCause.PAGE_DESTROYED);
                    } else {
                        listener.onError(ErrorCause.DOWNLOAD_FAILED);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Started is told once, before Picasso is asked (a cached image skips this).
                }
            };
            PENDING.add(target);
            listener.onStarted();
            picasso.load(url).into(target);
        }

        private boolean destroyed() {
            return context instanceof Activity && ((Activity) context).isFinishing();
        }
    }
}
