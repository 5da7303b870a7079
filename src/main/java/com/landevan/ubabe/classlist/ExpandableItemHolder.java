/*
 * Holds the views of one expandable theme row: title, description, arrow icon and the group of
 * class rows under it. setExpanded shows or hides that group and swaps the arrow. toggleExpanded
 * also writes the new state into the bound ThemeItem, so item must be set before a toggle, and the
 * stored state lets the row reopen the same way when it is rebound.
 */
package com.landevan.ubabe.classlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zhongan.com.sonny.R;

class ExpandableItemHolder {

    TextView titleView;

    TextView descView;

    ImageView expandIcon;

    View expandButton;

    ViewGroup classesGroup;

    private boolean expanded;

    /**
     * The theme shown in this row; toggleExpanded writes the open or closed state back into it.
     */
    ThemeVideoResponse.ThemeItem item;

    ExpandableItemHolder(View contentView) {
        titleView = ((TextView) contentView.findViewById(R.id.class_item_title_text_view));
        descView = ((TextView) contentView.findViewById(R.id.class_item_desc_text_view));
        expandIcon = ((ImageView) contentView.findViewById(R.id.class_item_expand_collapse_image_view));
        expandButton = contentView.findViewById(R.id.class_item_expand_collapse_button);
        classesGroup = ((ViewGroup) contentView.findViewById(R.id.class_list_class_item_classes_view_group));

        expanded = false;
    }

    /**
     * Open means the class group is VISIBLE with an up arrow; closed uses GONE, so the row shrinks
     * to its header.
     */
    void setExpanded(boolean expanded) {
        if (expanded) {
            classesGroup.setVisibility(View.VISIBLE);
            expandIcon.setImageResource(R.drawable.arrow_up);
        } else {
            classesGroup.setVisibility(View.GONE);
            expandIcon.setImageResource(R.drawable.arrow_down);
        }

        this.expanded = expanded;
    }

    void toggleExpanded() {
        setExpanded(!expanded);
        // Reads the field after setExpanded has updated it, so the theme receives the new state,
        // not the old one.
        item.expanded = expanded;
    }
}
