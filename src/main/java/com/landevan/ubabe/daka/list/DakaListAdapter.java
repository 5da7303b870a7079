/*
 * A ListAdapter for the tweet list that keeps its own observers and notifies them whenever the
 * tweet list is replaced. Every row uses the same layout. Each row is inflated once and keeps a
 * DakaItemHolder in its tag. Rows are bound with the activity as the holder's listener, so row
 * actions call back into DakaListActivity.
 */
package com.landevan.ubabe.daka.list;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.view.DakaItemHolder;

import java.util.List;

import zhongan.com.sonny.R;

public class DakaListAdapter implements ListAdapter {

    /**
     * Holds the list view's observers; notifyChanged makes the list redraw.
     */
    private final DataSetObservable observable = new DataSetObservable();
    private final DakaListActivity activity;
    private List<DakaResponse.Tweet> tweets;

    public DakaListAdapter(DakaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        // A null list, which is the state before the first setTweets, counts as zero rows.
        return tweets == null ? 0 : tweets.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects tweets to be non-null; the list only asks for positions below getCount.
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only one view type, so this check never returns early.
        if (getItemViewType(position) != 0) {
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.daka_item, parent, false);
            // The holder is created once per inflated row. Recycled rows reuse it and are only
            // rebound.
            convertView.setTag(DakaItemHolder.create(activity, convertView));
        }

        ((DakaItemHolder) convertView.getTag()).bind(
            ((DakaResponse.Tweet) getItem(position)).id,
            (DakaResponse.Tweet) getItem(position),
            false,
            activity);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Position ids don't follow a tweet when the list changes.
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Stores the given list as it is and redraws. DakaListActivity therefore hands over a freshly
     * built list for each page.
     */
    public void setTweets(List<DakaResponse.Tweet> tweets) {
        this.tweets = tweets;

        observable.notifyChanged();
    }

    /**
     * Returns the adapter's own list, which the activity reads to find the paging cursor and to
     * append pages.
     */
    public List<DakaResponse.Tweet> getTweets() {
        return tweets;
    }
}
