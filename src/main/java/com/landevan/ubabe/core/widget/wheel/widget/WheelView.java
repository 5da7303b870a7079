package com.landevan.ubabe.core.widget.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.landevan.ubabe.core.widget.wheel.widget.adapters.WheelArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of text items built on NumberPicker. Items come from a WheelArrayAdapter; the
 * current item is an index into it. Changing listeners hear of every setCurrentItem call (even
 * when the index stays the same) and of every change the user scrolls to.
 */
public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private WheelArrayAdapter<?> viewAdapter;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The items are picked, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    /**
     * Shows the adapter's items. The current index stays when it is still in range, else it
     * becomes 0. Listeners are not told.
     */
    public void setViewAdapter(WheelArrayAdapter<?> adapter) {
        viewAdapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;

        // NumberPicker cannot be empty: no items show as one blank row.
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            texts[i] = adapter.getItemText(i);
        }

        int current = getValue();
        // The old displayed values may be shorter than the new range, so they go before the range
        // changes.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(current < texts.length ? current : 0);
        setWrapSelectorWheel(false);
    }

    /**
     * NumberPicker always shows three rows, so the wanted count is not kept.
     */
    public void setVisibleItems(int count) {
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Sets the current index (kept within the items) and tells the changing listeners, even when
     * the index is unchanged.
     */
    public void setCurrentItem(int index) {
        int oldValue = getValue();
        setValue(index);
        notifyChangingListeners(oldValue, getValue());
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
