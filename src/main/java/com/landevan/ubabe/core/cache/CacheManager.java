/*
 * Measures and empties the app's cache folders. Both operations share getCacheDirs and then walk
 * each folder recursively; the size is summed in bytes and turned into short text by formatSize.
 */
package com.landevan.ubabe.core.cache;

import com.landevan.ubabe.core.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Size and cleanup of the app's cache folders: the internal cache dir and, when there is one, the
 * external cache dir.
 */
public class CacheManager {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    private CacheManager() {
    }

    /**
     * Total size of the cache folders as text: "K" below 1 MB (so an empty cache is "0K"), then
     * "M" and "G", with at most one decimal, e.g. "12.5K", "3M", "1.1G".
     */
    public static String getCacheSize() {
        long total = 0;
        for (File dir : getCacheDirs()) {
            total += sizeOf(dir);
        }
        return formatSize(total);
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    public static void clearCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static List<File> getCacheDirs() {
        List<File> dirs = new ArrayList<>();
        App app = App.getInstance();
        File cacheDir = app.getCacheDir();
        if (cacheDir != null) {
            dirs.add(cacheDir);
        }
        File externalCacheDir = app.getExternalCacheDir();
        // When both calls name the same folder it is listed once, so its size is not counted
        // twice.
        if (externalCacheDir != null && !externalCacheDir.equals(cacheDir)) {
            dirs.add(externalCacheDir);
        }
        return dirs;
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            // listFiles gives null for an unreadable folder, which then counts as 0 bytes.
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    private static void delete(File file) {
        // Children go first, since File.delete fails on a folder that is not empty; a file that
        // cannot be deleted is left in place without notice.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static String formatSize(long bytes) {
        if (bytes < MB) {
            // Example: 1536 bytes is 1.5 and prints 1.5K; 1048575 bytes rounds to 1024.0 and
            // prints 1024K.
            return oneDecimal((double) bytes / KB) + "K";
        }
        if (bytes < GB) {
            return oneDecimal((double) bytes / MB) + "M";
        }
        return oneDecimal((double) bytes / GB) + "G";
    }

    private static String oneDecimal(double value) {
        // Locale.US fixes the decimal point, so the .0 check below also works where the locale
        // uses a comma.
        String text = String.format(Locale.US, "%.1f", value);
        // Example: 3.0 becomes 3, while 12.5 stays as it is.
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text;
    }
}
