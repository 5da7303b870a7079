package com.landevan.ubabe.core.widget.wheel.widget;

/**
 * Told when a WheelView's current item is set or scrolled to.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the index before the change
     * @param newValue the index now current
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
