/*
 * Holds backend configuration in one process-wide instance, written by AppApi.fetchBackendConfig
 * and read by the rest of the app.
 */
package com.landevan.ubabe.core.helper.api;

import java.util.ArrayList;
import java.util.List;

/**
 * App状态
 */
public class AppState {

    // region Singleton

    private static final AppState INSTANCE = new AppState();

    public static AppState getInstance() {
        return INSTANCE;
    }

    // endregion

    public String title;

    public String subtitle;

    public String tweetAddInfo;

    public String linkUrl;

    /**
     * The list fields are final and created once, so code holding a reference to a list sees
     * refills done through clear and addAll.
     */
    public final List<ImageInfo> images = new ArrayList<>();

    public String imageUrl;

    public String description;

    public int versionCode;

    public final List<String> relations = new ArrayList<>();

    public final List<ConfigInfo.KeyValue> tweetAuthorities = new ArrayList<>();
}
