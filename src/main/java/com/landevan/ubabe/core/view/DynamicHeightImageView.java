/*
 * An ImageView whose height is its width times heightRatio, capped at maxHeightRatio; without a
 * positive ratio it measures like a plain ImageView.
 */
package com.landevan.ubabe.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView {
    /**
     * The height as a fraction of the width; the default 0, or any negative value, turns the
     * custom sizing off.
     */
    private double heightRatio;
    private double maxHeightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
        maxHeightRatio = Double.MAX_VALUE;
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeightRatio = Double.MAX_VALUE;
    }

    /**
     * requestLayout is called only when the value actually changes, so setting the same ratio
     * again costs nothing.
     */
    public void setHeightRatio(double ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    /**
     * Unlike setHeightRatio, this does not request layout, so a new cap takes effect on the next
     * measure pass.
     */
    public void setMaxHeightRatio(double maxHeightRatio) {
        this.maxHeightRatio = maxHeightRatio;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The smaller ratio wins: with width 400, ratio 1.5 and cap 1.0 the height is 400,
            // while ratio 0.75 gives 300. The width spec's size is used whatever its mode.
            int height = (int) (width * (heightRatio < maxHeightRatio ? heightRatio : maxHeightRatio));
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
