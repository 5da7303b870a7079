/*
 * Wraps one Picasso instance that shares an in-memory LruCache and an OkHttp-backed downloader
 * with a sized disk cache. init must run first, because every loading method silently does nothing
 * while the Picasso instance is null. The load overloads build a request with a placeholder, an
 * error image, and fit and scale options taken from the ImageView, and always decode to RGB_565.
 * isCached uses the same memory cache and the downloader's OkHttp cache to answer without loading,
 * with createKey rebuilding the memory key. compressAndRotate stands apart: it downsamples a
 * photo, applies its EXIF orientation and writes a JPEG copy into the app cache directory.
 */
package com.landevan.ubabe.core.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.landevan.ubabe.core.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class ImageLoader {
  /**
   * Separates the sections of a memory cache key built by createKey.
   */
  static final char NEWLINE = '\n';

  /**
   * Extra characters reserved in the key builder beyond the base key or URI, so the appended
   * rotation, resize and crop sections usually fit without the builder growing again.
   */
  private static final int EXTRA_CAPACITY = 50;

  /**
   * Shared by every static method; it stays null until init runs, and the loaders check it to
   * return early.
   */
  private static Picasso picasso;
  /**
   * Kept next to Picasso so isCached can look up keys in the same memory cache that Picasso fills.
   */
  private static LruCache memoryCache;
  /**
   * Kept so isCached can reach the OkHttp client and list the entries in its disk cache.
   */
  private static OkHttpDownloader downloader;

  /**
   * Each call replaces the shared cache, downloader and Picasso instance, so images held by an
   * earlier instance are no longer found by isCached.
   */
  public static void init(Context context) {
    memoryCache = new LruCache(context);
    downloader = new OkHttpDownloader(context);
    picasso = new Picasso.Builder(context).memoryCache(memoryCache).downloader(downloader).build();
  }

  /**
   * Returns null until init has been called.
   */
  public static Picasso getPicasso() {
    return picasso;
  }

  public static void load(final ImageView view, final String path) {
    load(view, path, 0);
  }

  public static void load(final ImageView view, final String path, int placeholder) {
   load(view, path, placeholder, 0);
  }

  /**
   * Loads a path or URL into the view and stores it in the view's tag on success, so a later call
   * with the same path is skipped; the view's tag must be null or a String. Placeholder and error
   * values of 0 or less mean none, and a missing error image falls back to the placeholder.
   */
  public static void load(final ImageView view, final String path, int placeholder, int error) {
    if (picasso == null) {
      return;
    }

    if (view == null) {
      return;
    }

    // An empty path shows the placeholder, if any, and clears the tag so that a later call with a
    // real path is not skipped.
    if (TextUtils.isEmpty(path)) {
      if (placeholder > 0) {
        view.setImageResource(placeholder);
      }
      view.setTag(null);
      return;
    }

    // The tag holds the last successfully loaded path, so the same image is not loaded twice
    String tag = null;
    if (view.getTag() != null) {
      tag = (String) view.getTag();
    }

    if (tag != null && tag.equals(path)) {
      return;
    }
    // Another path is asked for, so the view no longer holds the loaded one.
    view.setTag(null);

    RequestCreator creator = picasso.load(path);

    if (placeholder > 0) {
      creator.placeholder(placeholder);
    }

    if (error > 0) {
      creator.error(error);
    } else if (placeholder > 0) {
      creator.error(placeholder);
    }

    // fit() resizes to the view's size, so it is only added when the view is already measured or
    // its layout params give a fixed positive width and height; otherwise the image is decoded at
    // full size. Example: layout params of 200x100 with CENTER_CROP resize to 200x100 and crop,
    // while WRAP_CONTENT or MATCH_PARENT on either side is negative and skips fit.
    if (view.getHeight() != 0 && view.getWidth() != 0) {
      switch (view.getScaleType()) {
        case FIT_XY:
          creator.fit();
          break;
        case CENTER_CROP:
          creator.fit();
          creator.centerCrop();
          break;
        case CENTER_INSIDE:
          creator.fit();
          creator.centerInside();
          break;
        default:
          creator.fit();
      }
    } else if (view.getLayoutParams() != null && view.getLayoutParams().height > 0 && view.getLayoutParams().width > 0) {
      switch (view.getScaleType()) {
        case FIT_XY:
          creator.fit();
          break;
        case CENTER_CROP:
          creator.fit();
          creator.centerCrop();
          break;
        case CENTER_INSIDE:
          creator.fit();
          creator.centerInside();
          break;
        default:
          creator.fit();
      }
    }

    // RGB_565 uses two bytes per pixel instead of four and drops transparency. The tag is set only
    // in onSuccess, so a failed load leaves it null and the next call retries.
    creator.config(Bitmap.Config.RGB_565).into(view, new Callback() {
      @Override
      public void onSuccess() {
        view.setTag(path);
      }

      @Override
      public void onError() {

      }
    });
  }

  public static void loadWithPlaceholder(final ImageView view, final String path) {
    loadWithPlaceholder(view, path, 0);
  }

  /**
   * Unlike the tag-based overload, these overloads never skip repeated loads and never touch the
   * view's tag.
   */
  public static void load(final ImageView view, final String pathOrUrl, boolean isFile) {
    load(view, pathOrUrl, isFile, 0, 0, null);
  }

  public static void loadWithPlaceholder(final ImageView view, final String path, int placeholder) {
    load(view, path, false, placeholder, 0, null);
  }

  /**
   * With isFile the string is treated as a file system path; otherwise it goes to Picasso as a URL
   * or URI string. An empty value only shows the placeholder.
   */
  public static void load(final ImageView view, final String pathOrUrl, boolean isFile, int placeholder, int error, Callback callback) {
    if (picasso == null) {
      return;
    }

    if (view == null) {
      return;
    }

    if (TextUtils.isEmpty(pathOrUrl)) {
      if (placeholder > 0) {
        view.setImageResource(placeholder);
      }
      return;
    }

    RequestCreator creator;
    if (isFile) {
      creator = picasso.load(new File(pathOrUrl));
    } else {
      creator = picasso.load(pathOrUrl);
    }

    if (placeholder > 0) {
      creator.placeholder(placeholder);
    }

    if (error > 0) {
      creator.error(error);
    } else if (placeholder > 0) {
      creator.error(placeholder);
    }

    // Makes the same sizing choice as the tag-based overload, except that layout params pass
    // whenever neither side is WRAP_CONTENT, so MATCH_PARENT also enables fit, which then waits
    // for layout to give the view a size.
    if (view.getHeight() != 0 && view.getWidth() != 0) {
      switch (view.getScaleType()) {
        case FIT_XY:
          creator.fit();
          break;
        case CENTER_CROP:
          creator.fit();
          creator.centerCrop();
          break;
        case CENTER_INSIDE:
          creator.fit();
          creator.centerInside();
          break;
        default:
          creator.fit();
      }
    } else if (view.getLayoutParams() != null
        && view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
        && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      switch (view.getScaleType()) {
        case FIT_XY:
          creator.fit();
          break;
        case CENTER_CROP:
          creator.fit();
          creator.centerCrop();
          break;
        case CENTER_INSIDE:
          creator.fit();
          creator.centerInside();
          break;
        default:
          creator.fit();
      }
    }
    // Without a caller callback, a successful load makes the view visible; a caller's callback
    // replaces that behaviour entirely.
    creator.config(Bitmap.Config.RGB_565).into(view, callback == null ? new Callback() {
      @Override
      public void onSuccess() {
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onError() {
      }
    }: callback);
  }

  /**
   * Delivers the bitmap to a Target instead of a view; when Picasso is not initialised or the URL
   * is empty, the method returns and the target is never called.
   */
  public static void fetch(String url, Target target) {
    if (picasso == null) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    picasso.load(url).into(target);
  }

  /**
   * Downloads the image into the caches without showing it; a null callback means nobody is
   * notified.
   */
  public static void prefetch(String url) {
    prefetch(url, null);
  }

  public static void prefetch(String url, Callback callback) {
    if (picasso == null) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    picasso.load(url).fetch(callback);
  }

  /**
   * Behaves exactly like fetch.
   */
  public static void fetch2(String url, Target target) {
    if (picasso == null) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    picasso.load(url).into(target);
  }

  /**
   * Checks the memory cache first with the key of a bare request for the URI, then walks every URL
   * stored in the OkHttp disk cache looking for an exact string match. Entries that Picasso stored
   * under a key with resize or crop sections never match the memory lookup, so they are found only
   * through the disk cache. Returns false before init or for an empty URL; an IOException while
   * reading the disk index is logged and also gives false.
   */
  public static boolean isCached(String url) {
    if (picasso != null
        && !TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      Request.Builder data = new Request.Builder(uri);
      String key = createKey(data.build(), new StringBuilder());
      if (memoryCache.get(key) != null) {
        return true;
      } else {
        try {
          // The walk is linear in the number of cached responses.
          Iterator<String> cachedUrls = downloader.getClient().cache().urls();
          while (cachedUrls.hasNext()) {
            String cachedUrl = cachedUrls.next();
            if (cachedUrl.equals(url)) {
              return true;
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * Builds the memory cache key for a request in the same form Picasso uses.
   */
  static String createKey(Request data, StringBuilder builder) {
    // The first line is the stable key if one is set, otherwise the URI text, otherwise the
    // resource id. Example: a URI u with resize 100x80 and centerCrop gives u, then resize:100x80,
    // then centerCrop, each followed by a newline.
    if (data.stableKey != null) {
      builder.ensureCapacity(data.stableKey.length() + EXTRA_CAPACITY);
      builder.append(data.stableKey);
    } else if (data.uri != null) {
      String path = data.uri.toString();
      builder.ensureCapacity(path.length() + EXTRA_CAPACITY);
      builder.append(path);
    } else {
      builder.ensureCapacity(EXTRA_CAPACITY);
      builder.append(data.resourceId);
    }
    builder.append(NEWLINE);

    // The sections follow a fixed order; changing the order or adding a section makes these keys
    // differ from the ones stored in the memory cache.
    if (data.rotationDegrees != 0) {
      builder.append("rotation:").append(data.rotationDegrees);
      if (data.hasRotationPivot) {
        builder.append('@').append(data.rotationPivotX).append('x').append(data.rotationPivotY);
      }
      builder.append(NEWLINE);
    }
    if (data.hasSize()) {
      builder.append("resize:").append(data.targetWidth).append('x').append(data.targetHeight);
      builder.append(NEWLINE);
    }
    // centerCrop and centerInside are exclusive here; if both flags are set, centerCrop wins.
    if (data.centerCrop) {
      builder.append("centerCrop").append(NEWLINE);
    } else if (data.centerInside) {
      builder.append("centerInside").append(NEWLINE);
    }

    // Each transformation adds its own key, in list order.
    if (data.transformations != null) {
      int size = data.transformations.size();
      for (int i = 0; i < size; i++) {
        builder.append(data.transformations.get(i).key()).append(NEWLINE);
      }
    }

    return builder.toString();
  }

  /**
   * Decodes the file with a sample size near the square root of its size in megabytes, applies the
   * EXIF orientation, and writes a JPEG at quality 90 under the same file name in the app cache
   * directory, overwriting any file already there. Returns that cache file, or null if compressing
   * fails or any exception occurs; the source file is left as it is.
   */
  public static File compressAndRotate(File file) {
    long size = file.length();
    double sizeInMb = (size / 1024d / 1024d);
    // Example: a 9 MB file gives a square root of 3 and a sample size of 3, while a 0.2 MB file
    // rounds to 0, which the max below raises to 1.
    int scale = (int) Math.round(Math.sqrt(sizeInMb));

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = Math.max(scale, 1);

    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

    Matrix matrix = null;

    try {
      ExifInterface exif = new ExifInterface(file.getPath());
      // Without an orientation tag the value is ORIENTATION_UNDEFINED and the matrix stays null,
      // so the decoded bitmap is written unchanged.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          matrix = new Matrix();
          matrix.setRotate(90);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          matrix = new Matrix();
          matrix.setRotate(180);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          matrix = new Matrix();
          matrix.setRotate(-90);
          break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          matrix = new Matrix();
          matrix.setScale(-1, 1);
          break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
          matrix = new Matrix();
          // A 180-degree turn followed by a horizontal mirror equals a vertical flip.
          matrix.setRotate(180);
          matrix.postScale(-1, 1);
          break;
        // Transpose and transverse are built as a quarter turn followed by a horizontal mirror.
        case ExifInterface.ORIENTATION_TRANSPOSE:
          matrix = new Matrix();
          matrix.setRotate(90);
          matrix.postScale(-1, 1);
          break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
          matrix = new Matrix();
          matrix.setRotate(-90);
          matrix.postScale(-1, 1);
          break;
        default:
          break;
      }

      // The directory comes from the App singleton rather than from a parameter, so the App
      // instance must exist when this runs.
      File cacheFile = new File(App.getInstance().getCacheDir(), file.getName());

      OutputStream os = null;
      try {
        os = new FileOutputStream(cacheFile);
        Bitmap rotatedBitmap;
        if (matrix == null) {
          rotatedBitmap = bitmap;
        } else {
          rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Bitmap.compress returns false on failure, which becomes a null result, while the stream
        // is still closed in finally.
        return rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os) ? cacheFile : null;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        if (os != null) {
          try {
            os.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Adapts an OkHttpClient to Picasso's Downloader interface; the constructors chain from a
   * Context to a cache directory, a size, an OkHttp Cache and finally the client.
   */
  static class OkHttpDownloader implements Downloader {

    /**
     * createClient applies these limits: 15 seconds to connect and 20 seconds for each read and
     * write.
     */
    static final int READ_TIMEOUT_MS = 20 * 1000;
    static final int WRITE_TIMEOUT_MS = 20 * 1000;
    static final int CONNECT_TIMEOUT_MS = 15 * 1000;

    /**
     * Folder name for created cache dir.
     */
    private static final String CACHE_DIR_NAME = "picasso-cache";
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    private final OkHttpClient client;

    /**
     * A null cache leaves the client without disk caching.
     */
    private static OkHttpClient createClient(Cache cache) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
      builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
      builder.writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);

      if (cache != null) {
        builder.cache(cache);
      }

      return builder.build();
    }

    /**
     * Create default location for cached images on disk.
     */
    static File createCacheDir(Context context) {
      // The result of mkdirs is ignored, so a directory that could not be created is still
      // returned.
      File cache = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
      if (!cache.exists()) {
        //noinspection ResultOfMethodCallIgnored
        cache.mkdirs();
      }
      return cache;
    }

    /**
     * Calculate disk cache size.
     */
    static long calculateDiskCacheSize(File file) {
      // Starts at the minimum so that a StatFs failure still gives 5 MB. Example: 16 GiB of total
      // storage gives about 343 MB, clamped to 50 MB, while 200 MiB gives 4 MiB, raised to 5 MiB.
      long size = MIN_DISK_CACHE_SIZE;

      try {
        StatFs statFs = new StatFs(file.getAbsolutePath());
        long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
        // Target 2% of the total space.
        size = available / 50;
      } catch (IllegalArgumentException ignored) {
      }
      // Bound inside min/max size for disk cache.
      return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    public OkHttpDownloader(Context context) {
      this(createCacheDir(context));
    }

    public OkHttpDownloader(final File cacheDir) {
      this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into your application
     * cache directory.
     *
     * @param context  The context.
     * @param maxSize  The size limit for the cache.
     */
    public OkHttpDownloader(Context context, long maxSize) {
      this(createCacheDir(context), maxSize);
    }

    /**
     * Create new downloader that uses OkHttp.
     *
     * @param cacheDir The directory in which the cache should be stored
     * @param maxSize  The size limit for the cache.
     */
    public OkHttpDownloader(File cacheDir, long maxSize) {
      this(createClient(new Cache(cacheDir, maxSize)));
    }

    /**
     * Create a new downloader that uses the specified OkHttp instance. A response cache will not be
     * automatically configured.
     */
    public OkHttpDownloader(OkHttpClient client) {
      // The given client is used as it is, so disk caching and the disk lookup in isCached depend
      // on whether it has a Cache.
      this.client = client;
    }

    protected final OkHttpClient getClient() {
      return client;
    }

    /**
     * A network policy of 0 sends the request with OkHttp's default caching. Offline-only forces
     * an answer from the cache; otherwise noCache skips stored responses and noStore stops new
     * ones from being written. Any status of 300 or more closes the body and throws a
     * ResponseException carrying the code. Otherwise the open body stream is returned, and the
     * caller must close it; its content length is -1 when OkHttp does not know it.
     */
    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
      CacheControl cacheControl = null;
      if (networkPolicy != 0) {
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
          cacheControl = CacheControl.FORCE_CACHE;
        } else {
          CacheControl.Builder builder = new CacheControl.Builder();
          if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
            builder.noCache();
          }
          if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
            builder.noStore();
          }
          cacheControl = builder.build();
        }
      }

      okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(uri.toString());
      if (cacheControl != null) {
        builder.cacheControl(cacheControl);
      }

      okhttp3.Response response = client.newCall(builder.build()).execute();
      int responseCode = response.code();
      if (responseCode >= 300) {
        response.body().close();
        throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy,
            responseCode);
      }

      // True when OkHttp used a stored response for this answer.
      boolean fromCache = response.cacheResponse() != null;

      ResponseBody responseBody = response.body();
      return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    /**
     * Closing the cache releases its files; an IOException on close is ignored.
     */
    @Override
    public void shutdown() {
      Cache cache = client.cache();
      if (cache != null) {
        try {
          cache.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
