/*
 * Caches the five child views of one lesson row (index, step, thumbnail, title and time), looked
 * up once by id from the row's inflated view so later binding code can set them without searching
 * the view tree again.
 */
package com.landevan.ubabe.classlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zhongan.com.sonny.R;

class ClassItemHolder {

    TextView indexView;

    TextView stepView;

    ImageView thumbnailView;

    TextView titleView;

    TextView timeView;

    ClassItemHolder(View contentView) {
        indexView = (TextView) contentView.findViewById(R.id.class_item_index_text_view);
        stepView = (TextView) contentView.findViewById(R.id.class_item_step_text_view);
        thumbnailView = (ImageView) contentView.findViewById(R.id.class_item_thumbnail_image_view);
        titleView = (TextView) contentView.findViewById(R.id.class_item_title_text_view);
        timeView = (TextView) contentView.findViewById(R.id.class_item_time_text_view);
    }
}
