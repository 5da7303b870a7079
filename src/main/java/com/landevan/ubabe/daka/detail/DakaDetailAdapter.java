/*
 * Feeds the detail list. Position 0 is the post and position 1 is the comment title with the
 * summary. The remaining rows are either one row per comment or a single no-comments row. The
 * adapter keeps its own observable, and updateData replaces all four fields at once before
 * notifying observers, so callers must pass back any values they want kept. Null comments mean
 * comments have not loaded yet, and then only the first two rows exist.
 */
package com.landevan.ubabe.daka.detail;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.landevan.ubabe.daka.model.CommentList;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.view.DakaHeaderHolder;
import com.landevan.ubabe.daka.view.DakaItemHolder;
import com.landevan.ubabe.daka.view.DakaTitleHolder;

import java.util.List;

import zhongan.com.sonny.R;

public class DakaDetailAdapter implements ListAdapter {

    private final DakaDetailActivity activity;

    /**
     * Holds the list's observers; they are notified only from updateData.
     */
    private final DataSetObservable observable = new DataSetObservable();

    private String tweetId;

    private DakaResponse.Tweet tweet;

    private CommentList commentSummary;

    private List<CommentList.Comment> comments;

    public DakaDetailAdapter(DakaDetailActivity activity) {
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

    /**
     * Row counts: null comments give 2 rows, an empty list gives 3 (the extra one is the
     * no-comments row), and n comments give 2 + n, so 5 comments give 7 rows.
     */
    @Override
    public int getCount() {
        if (comments == null) {
            return 2;
        } else {
            if (comments.size() == 0) {
                return 3;
            } else {
                return 2 + comments.size();
            }
        }
    }

    @Override
    public Object getItem(int i) {
        if (i == 0) {
            return tweet;
        } else if (i == 1) {
            return commentSummary;
        } else {
            if (comments == null) {
                return null;
            } else {
                // Comment rows are offset by the two fixed rows; for example, position 4 is
                // comments.get(2).
                return comments.get(i - 2);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves.
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        switch (getItemViewType(i)) {
            // Each view type inflates its layout once and keeps its holder in the view's tag, so
            // recycled views are only rebound. The post row's holder gets the activity as its
            // listener.
            case 0:
                // Tweet.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.daka_item, viewGroup, false);
                    view.setTag(DakaItemHolder.create(activity, view));
                }
                ((DakaItemHolder) view.getTag()).bind(tweetId, (DakaResponse.Tweet) getItem(i), true, activity);
                break;
            case 1:
                // Title.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.daka_comment_title_item, viewGroup, false);
                    view.setTag(DakaTitleHolder.create(view));
                }
                ((DakaTitleHolder) view.getTag()).bind("全部评论", (CommentList) getItem(i));
                break;
            case 2:
                // No comments.
                if (view == null) {
                    // The no-comments row has no holder and binds no data.
                    view = LayoutInflater.from(activity).inflate(R.layout.daka_list_no_comments_item, viewGroup, false);
                }
                break;
            case 3:
                // Comment.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.daka_comment_item, viewGroup, false);
                    view.setTag(DakaHeaderHolder.create(activity, view));
                }
                ((DakaHeaderHolder) view.getTag()).bind((CommentList.Comment) getItem(i));
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int i) {
        // Positions 0 and 1 have their own types, and beyond them the type depends on whether
        // comments is empty. comments is not null here, because getCount gives only two rows while
        // it is null.
        if (i <= 1) {
            return i;
        } else {
            if (comments.size() == 0) {
                return 2;
            } else {
                return 3;
            }
        }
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
     * Replaces every field; for example, a null comments argument drops any comments already
     * loaded.
     */
    public void updateData(String tweetId, DakaResponse.Tweet tweet, CommentList commentSummary, List<CommentList.Comment> comments) {
        this.tweetId = tweetId;
        this.tweet = tweet;
        this.commentSummary = commentSummary;
        this.comments = comments;
        observable.notifyChanged();
    }

    public DakaResponse.Tweet getTweet() {
        return tweet;
    }

    public CommentList getCommentSummary() {
        return commentSummary;
    }

    public List<CommentList.Comment> getComments() {
        return comments;
    }
}
