/*
 * Caches a row's title text and primary button views, found once by id from the row's inflated
 * view.
 */
package com.landevan.ubabe.classlist;

import android.view.View;
import android.widget.TextView;

import zhongan.com.sonny.R;

class TitleButtonHolder {

    TextView titleView;

    View primaryButton;

    TitleButtonHolder(View contentView) {
        titleView = ((TextView) contentView.findViewById(R.id.class_item_title_text_view));
        primaryButton = contentView.findViewById(R.id.primary_button);
    }
}
