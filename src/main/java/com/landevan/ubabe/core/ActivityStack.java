/*
 * Tracks live activities in a static list so other code can reach the top screen or close all of
 * them.
 */
package com.landevan.ubabe.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order, kept by App's lifecycle callbacks: pushed when
 * created, removed when destroyed. Used on the main thread only.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    static void push(Activity activity) {
        // Removing first keeps each activity in the list once and moves a re-pushed one to the
        // top.
        activities.remove(activity);
        activities.add(activity);
    }

    static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created activity still tracked, or null when there is none.
     */
    public static Activity peek() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * Finishes every tracked activity, top first, and stops tracking them, so peek() does not
     * answer with a finishing screen.
     */
    public static void finishAll() {
        // Iterates over a copy because the tracked list is emptied before any finish call.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            // Skips screens that are already finishing, so finish is not called twice on them.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
