/*
 * Fills a title row with a title and a comment total. create finds the two text views in the row.
 * Either bind overload sets the title and takes the total from a comment list or from a comment
 * count.
 */
package com.landevan.ubabe.daka.view;

import android.view.View;
import android.widget.TextView;

import com.landevan.ubabe.daka.model.CommentCount;
import com.landevan.ubabe.daka.model.CommentList;

import zhongan.com.sonny.R;

public class DakaTitleHolder {

    private TextView titleView;
    private TextView commentsCountView;

    public static DakaTitleHolder create(View rowView) {
        DakaTitleHolder holder = new DakaTitleHolder();
        holder.titleView = (TextView)rowView.findViewById(R.id.daka_title_text_view);
        holder.commentsCountView = (TextView)rowView.findViewById(R.id.comments_count_text_view);
        return holder;
    }

    public void bind(String title, CommentList commentList) {
        titleView.setText(title);
        // A null source clears the count text, so a reused row does not keep an earlier total.
        if (commentList != null) {
            commentsCountView.setText("共" + commentList.total + "条");
        } else {
            commentsCountView.setText("");
        }
    }

    public void bind(String title, CommentCount commentCount) {
        titleView.setText(title);
        // Matches the list overload: the same total format when present, and empty text when null.
        if (commentCount != null) {
            commentsCountView.setText("共" + commentCount.total + "条");
        } else {
            commentsCountView.setText("");
        }
    }
}
