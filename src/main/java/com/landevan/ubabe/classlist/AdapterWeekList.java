/*
 * Flattens a list of weekly themes into one row list for a ListView: each theme adds a header row,
 * then one row per lesson. setThemes rebuilds the rows, and getView picks the header or lesson
 * layout by the row's type, then binds the theme title or the lesson image and title.
 */
package com.landevan.ubabe.classlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.classlist.model.LessonDetail;
import com.landevan.ubabe.core.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zhongan.com.sonny.R;

/**
 * The weekly course list of a toy lesson: each week's title row followed by its lesson rows.
 */
public class AdapterWeekList extends BaseAdapter {

    private static final int TYPE_HEADER = 1;
    /**
     * These are the type values stored in WeekItem, not the ListView view types; getItemViewType
     * maps one to the other.
     */
    static final int TYPE_LESSON = 2;

    /**
     * One row: a week header (type 1, theme set) or a lesson (type 2, lesson set).
     */
    public static class WeekItem {
        public int type;
        public LessonDetail.LessonTheme theme;
        public LessonDetail.Lesson lesson;
    }

    private final Context context;
    /**
     * Flattened rows in display order; list positions index straight into it.
     */
    private final List<WeekItem> items = new ArrayList<>();

    public AdapterWeekList(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with the given weeks. The caller calls notifyDataSetChanged.
     */
    public void setThemes(List<LessonDetail.LessonTheme> themes) {
        items.clear();
        if (themes == null) {
            return;
        }
        // Example: week A with two lessons and week B with none give four rows: A header, two
        // lesson rows, B header.
        for (LessonDetail.LessonTheme theme : themes) {
            WeekItem header = new WeekItem();
            header.type = TYPE_HEADER;
            header.theme = theme;
            items.add(header);

            // A week with no lesson list still shows its header.
            if (theme.lessons == null) {
                continue;
            }
            for (LessonDetail.Lesson lesson : theme.lessons) {
                WeekItem row = new WeekItem();
                row.type = TYPE_LESSON;
                row.lesson = lesson;
                items.add(row);
            }
        }
    }

    public WeekItem getWeekItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getWeekItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions are the only ids, so they change whenever setThemes rebuilds the rows.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // ListView expects view types from 0 to getViewTypeCount() - 1, so lesson rows map to 1
        // and headers to 0.
        return items.get(i).type == TYPE_LESSON ? 1 : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WeekItem item = items.get(i);
        if (item.type == TYPE_LESSON) {
            // A recycled view already has the lesson layout, since the list only hands back views
            // of the same view type.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.toy_week_lesson_item, viewGroup, false);
            }
            ImageLoader.loadWithPlaceholder((ImageView) view.findViewById(R.id.lesson_image_view), item.lesson.img, R.drawable.class_default);
            ((TextView) view.findViewById(R.id.lesson_title_text_view)).setText(item.lesson.title);
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.toy_week_header_item, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.week_title_text_view)).setText(item.theme.title);
        }
        return view;
    }
}
