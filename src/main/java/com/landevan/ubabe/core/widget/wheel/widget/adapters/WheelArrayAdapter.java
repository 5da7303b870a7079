package com.landevan.ubabe.core.widget.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of a WheelView, taken from an array. Each item shows as its String.valueOf text.
 */
public class WheelArrayAdapter<T> {

    private final T[] items;

    public WheelArrayAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items != null ? items.length : 0;
    }

    /**
     * The text of the item at index, or null when index is out of range. A null item shows as "".
     */
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item != null ? String.valueOf(item) : "";
    }
}
