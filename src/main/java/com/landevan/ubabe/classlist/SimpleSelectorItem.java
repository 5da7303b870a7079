/*
 * Plain month cell with a title and a selected marker, used by MonthSelector for months whose
 * status is neither 0 nor 2; selection recolors the title and toggles the marker.
 */
package com.landevan.ubabe.classlist;

import android.view.View;
import android.widget.TextView;

import zhongan.com.sonny.R;

class SimpleSelectorItem extends SelectorItem {

    TextView titleView;

    View selectedMarker;

    private boolean selected;

    SimpleSelectorItem(View view) {
        titleView = (TextView) view.findViewById(R.id.selector_item_title_text_view);
        selectedMarker = view.findViewById(R.id.selector_item_selected_marker);
    }

    @Override
    boolean isSelected() {
        return selected;
    }

    @Override
    void setSelected(boolean selected, boolean animate) {
        this.selected = selected;

        if (selected) {
            titleView.setTextColor(titleView.getResources().getColor(R.color.rgb_01b5b0));
            selectedMarker.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(titleView.getResources().getColor(R.color.rgb_333333));
            selectedMarker.setVisibility(View.INVISIBLE);
        }
    }
}
