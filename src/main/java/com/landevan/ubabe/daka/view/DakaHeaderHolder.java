/*
 * Wraps the header row of a comment view. create looks up the avatar, nickname, time, age and
 * content views once from the given header view, and bind fills them from one comment, so create
 * must run before bind. The comment text is passed through FaceParser with the stored context, and
 * the view shows what that parser returns rather than the raw content.
 */
package com.landevan.ubabe.daka.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.daka.model.CommentList;

import platform.face.FaceParser;

import zhongan.com.sonny.R;

public class DakaHeaderHolder {

    private Context context;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView timeView;
    private TextView ageView;
    private TextView commentsView;

    public static DakaHeaderHolder create(Context context, View headerView) {
        DakaHeaderHolder holder = new DakaHeaderHolder();
        holder.context = context;
        holder.avatarView = (ImageView) headerView.findViewById(R.id.avatar_image_view);
        holder.nickNameView = (TextView) headerView.findViewById(R.id.nick_name_text_view);
        holder.timeView = (TextView) headerView.findViewById(R.id.time_text_view);
        holder.ageView = (TextView) headerView.findViewById(R.id.age_text_view);
        holder.commentsView = (TextView) headerView.findViewById(R.id.comments_text_view);
        return holder;
    }

    public void bind(CommentList.Comment comment) {
        ImageLoader.loadWithPlaceholder(avatarView, comment.avatar);
        // The nickname and suffix are joined with +, so a null part shows as the text null.
        nickNameView.setText(comment.nickName + comment.nickNameSuffix);
        timeView.setText(comment.time);
        ageView.setText(comment.age);
        commentsView.setText(FaceParser.getInstance().parse(context, comment.content));
    }
}
