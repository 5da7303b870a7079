/*
 * Feeds the class list: row 0 is the personal info header, row 1 the month strip, and every later
 * row is one theme from the last ThemeVideoResponse. A theme with theme_type 2 gets a title and a
 * button that routes to its schema; any other theme gets an expandable row whose nested class rows
 * route to each video's schema. The month strip is inflated once and its MonthSelector handed to
 * the fragment, which the adapter also reads for month data on every bind. setData and refresh
 * only notify the list, so every row is bound again from the stored themes.
 */
package com.landevan.ubabe.classlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.api.VideoInfo;
import com.landevan.ubabe.core.view.PersonalInfoHeaderViewHolder2;

import java.util.ArrayList;
import java.util.List;

import zhongan.com.sonny.R;

/**
 * Rows of the class list: the personal info header, the in-list month strip, then one row per
 * theme. Theme i is adapter row i + 2, which is list position i + 3 below the list's refresh
 * header.
 */
class ClassListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MONTHS = 1;
    private static final int TYPE_EXPANDABLE = 2;
    private static final int TYPE_TITLE_BUTTON = 3;

    /** Rows before the first theme. */
    private static final int FIXED_ROWS = 2;

    /** theme_type of a theme that is only a title and a button to its schema. */
    static final int THEME_TYPE_LINK = 2;

    /**
     * Supplies the lesson data for the month strip and receives its selector.
     */
    private final ClassListFragment fragment;

    private final List<ThemeVideoResponse.ThemeItem> themes = new ArrayList<>();

    /** The month strip row is built once, as its selector is handed to the fragment. */
    private View monthRowView;
    /**
     * Built together with monthRowView and registered once with the fragment through
     * setBottomSelector.
     */
    private MonthSelector monthSelector;

    ClassListAdapter(ClassListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the theme rows. null leaves only the header and the month strip.
     */
    void setData(ThemeVideoResponse data) {
        themes.clear();
        if (data != null && data.themes != null) {
            themes.addAll(data.themes);
        }
        notifyDataSetChanged();
    }

    /**
     * Binds every visible row again, for example after the user info changed.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    /**
     * A theme given by theme_type as a link to its schema rather than a list of videos.
     */
    private static boolean isLinkTheme(ThemeVideoResponse.ThemeItem item) {
        return item.themeType == THEME_TYPE_LINK;
    }

    @Override
    public int getCount() {
        return FIXED_ROWS + themes.size();
    }

    @Override
    public Object getItem(int position) {
        // The two fixed rows have no item. Example: position 3 returns themes.get(1).
        return position < FIXED_ROWS ? null : themes.get(position - FIXED_ROWS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type each for the header, month strip, expandable theme and link theme; the type
        // values 0 to 3 stay within this count, as ListView needs.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == 1) {
            return TYPE_MONTHS;
        }
        // The view type depends on theme_type, so a recycled view always matches the layout of its
        // new theme row.
        return isLinkTheme(themes.get(position - FIXED_ROWS)) ? TYPE_TITLE_BUTTON : TYPE_EXPANDABLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return getHeaderView(convertView, parent);
            case TYPE_MONTHS:
                // convertView is ignored: the single cached month row is returned every time, so
                // the fragment keeps talking to one selector.
                return getMonthRowView(parent);
            case TYPE_TITLE_BUTTON:
                return getTitleButtonView(themes.get(position - FIXED_ROWS), convertView, parent);
            default:
                return getExpandableView(themes.get(position - FIXED_ROWS), convertView, parent);
        }
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = PersonalInfoHeaderViewHolder2.inflate(parent.getContext(), parent);
        }
        ((PersonalInfoHeaderViewHolder2) view.getTag()).bindData();
        return view;
    }

    private View getMonthRowView(ViewGroup parent) {
        if (monthRowView == null) {
            monthRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_list_month_selector_row, parent, false);
            monthSelector = new MonthSelector(fragment, monthRowView, false);
            fragment.setBottomSelector(monthSelector);
        }
        monthSelector.showMonths(fragment.getLessonData());
        return monthRowView;
    }

    private View getTitleButtonView(final ThemeVideoResponse.ThemeItem item, View convertView, ViewGroup parent) {
        View view = convertView;
        TitleButtonHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_list_title_button_item, parent, false);
            holder = new TitleButtonHolder(view);
            view.setTag(holder);
        } else {
            holder = (TitleButtonHolder) view.getTag();
        }

        final Context context = parent.getContext();
        holder.titleView.setText(item.themeName);
        // The listener is set on every bind, since a recycled row would otherwise route to the
        // schema of the theme it showed before.
        holder.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(context, item.schema);
            }
        });
        return view;
    }

    private View getExpandableView(ThemeVideoResponse.ThemeItem item, View convertView, ViewGroup parent) {
        View view = convertView;
        final ExpandableItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_list_expandable_item, parent, false);
            holder = new ExpandableItemHolder(view);
            // Set only when the row is inflated; it calls the holder, which receives the current
            // theme in holder.item on each bind.
            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.toggleExpanded();
                }
            });
            view.setTag(holder);
        } else {
            holder = (ExpandableItemHolder) view.getTag();
        }

        holder.item = item;
        holder.titleView.setText(item.themeName);
        holder.descView.setText(item.videoNum + "节课");
        // The expanded state is read from the theme item rather than kept by the view, so a
        // recycled row shows the state of its new theme.
        holder.setExpanded(item.expanded);
        bindClasses(holder.classesGroup, item.videos);
        return view;
    }

    /**
     * Fills the group with one class row per video, reusing the rows already there.
     */
    private void bindClasses(ViewGroup group, List<VideoInfo> videos) {
        // A null video list counts as empty, which removes every class row.
        int count = videos == null ? 0 : videos.size();
        LayoutInflater inflater = LayoutInflater.from(group.getContext());

        // Trims and then tops up the child rows to exactly count. Example: a group holding five
        // rows for a theme with three videos loses its last two, and one holding a single row
        // gains two.
        while (group.getChildCount() > count) {
            group.removeViewAt(group.getChildCount() - 1);
        }
        while (group.getChildCount() < count) {
            View classView = inflater.inflate(R.layout.class_list_class_item, group, false);
            classView.setTag(new ClassItemHolder(classView));
            group.addView(classView);
        }

        final Context context = group.getContext();
        for (int i = 0; i < count; i++) {
            final VideoInfo video = videos.get(i);
            View classView = group.getChildAt(i);
            ClassItemHolder holder = (ClassItemHolder) classView.getTag();

            // Numbering starts at 1, so the third video shows 3 in both the index and the step
            // text.
            holder.indexView.setText(String.valueOf(i + 1));
            holder.stepView.setText("第" + (i + 1) + "节");
            ImageLoader.loadWithPlaceholder(holder.thumbnailView, video.videoImg, R.drawable.class_default);
            holder.titleView.setText(video.videoTitle);
            holder.timeView.setText(video.videoDuration);

            // Replaced on each bind, because a reused row may still carry another video's
            // listener.
            classView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(context, video.schema);
                }
            });
        }
    }
}
