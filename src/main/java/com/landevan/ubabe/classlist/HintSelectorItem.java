/*
 * A month cell with title, description, hint text and a selected marker, used by MonthSelector for
 * months whose status is 0 or 2. Selection only recolors the title and shows or hides the marker.
 */
package com.landevan.ubabe.classlist;

import android.view.View;
import android.widget.TextView;

import zhongan.com.sonny.R;

class HintSelectorItem extends SelectorItem {

    TextView titleView;

    TextView descView;

    TextView hintView;

    View selectedMarker;

    private boolean selected;

    HintSelectorItem(View view) {
        titleView = (TextView) view.findViewById(R.id.selector_item_title_text_view);
        hintView = (TextView) view.findViewById(R.id.selector_item_hint_text_view);
        descView = (TextView) view.findViewById(R.id.selector_item_desc_text_view);
        selectedMarker = view.findViewById(R.id.selector_item_selected_marker);
    }

    @Override
    public boolean isSelected() {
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
