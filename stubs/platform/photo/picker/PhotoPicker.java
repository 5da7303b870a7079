// Stand-in for the maker's photo picker (platform.photo.picker): system picker intents, results copied to cache files.
package platform.photo.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system image picker and turns its result into local file paths. The caller's
 * onActivityResult passes its arguments to handleResult, which ignores results of other
 * request codes and anything but RESULT_OK.
 */
public final class PhotoPicker {

    /** Request code of pick(); fits the 16 bits a FragmentActivity allows. */
    private static final int REQUEST_CODE_PICK = 0x5A01;
    /** Request code of openAlbum(). */
    private static final int REQUEST_CODE_ALBUM = 0x5A02;

    private static final String TAG = "PhotoPicker";

    public interface Callback {
        void onPhotosPicked(List<String> paths);
    }

    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static int maxCount = 1;

    private PhotoPicker() {
    }

    /** Lets the user choose up to max images. Nothing opens when max is below 1. */
    public static void pick(Activity activity, int max) {
        if (max < 1) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        start(activity, intent, REQUEST_CODE_PICK, max);
    }

    /** Lets the user choose a single image. */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(activity, intent, REQUEST_CODE_ALBUM, 1);
    }

    private static void start(Activity activity, Intent intent, int requestCode, int max) {
        activityRef = new WeakReference<>(activity);
        maxCount = max;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the chosen images (at most the max of the last pick) into the activity's cache
     * directory and hands their paths to cb, in the order chosen. cb is not called when nothing
     * could be copied.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, Callback cb) {
        if (requestCode != REQUEST_CODE_PICK && requestCode != REQUEST_CODE_ALBUM) {
            return;
        }
        Activity activity = activityRef.get();
        if (resultCode != Activity.RESULT_OK || data == null || activity == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        if (data.getData() != null && !uris.contains(data.getData())) {
            uris.add(0, data.getData());
        }
        int max = requestCode == REQUEST_CODE_ALBUM ? 1 : maxCount;
        List<String> paths = new ArrayList<>();
        File dir = new File(activity.getCacheDir(), "picked_photos");
        dir.mkdirs();
        for (Uri uri : uris) {
            if (paths.size() >= max) {
                break;
            }
            File file = copy(activity.getContentResolver(), uri, dir, paths.size());
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        if (!paths.isEmpty() && cb != null) {
            cb.onPhotosPicked(paths);
        }
    }

    private static File copy(ContentResolver resolver, Uri uri, File dir, int index) {
        String ext = null;
        String type = resolver.getType(uri);
        if (type != null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        if (ext == null) {
            ext = "image/png".equals(type) ? "png" : "jpg";
        }
        File file = new File(dir, "photo_" + System.currentTimeMillis() + "_" + index + "." + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Cannot copy " + uri, e);
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // Nothing more to do with a stream that will not close.
            }
        }
    }
}
