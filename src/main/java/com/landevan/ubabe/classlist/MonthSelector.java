/*
 * Draws one horizontal strip of month cells from a MonthListResponse and reports taps to
 * ClassListFragment.selectMonth. showMonths rebuilds the cells in a posted runnable so the scroll
 * view's measured size is known. The fragment keeps two instances, a floating top one and one
 * inside the list, and syncScroll copies scroll offset and selection between them. selectors holds
 * the cells in the same order as the container's children, which syncScroll relies on to pair
 * cells by index.
 */
package com.landevan.ubabe.classlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import zhongan.com.sonny.R;

class MonthSelector implements View.OnClickListener {

    ViewGroup container;

    private ClassListFragment fragment;

    /**
     * The response last passed to showMonths, compared by identity so the same object is not drawn
     * twice.
     */
    private MonthListResponse shownMonths;

    /**
     * Passed to selectMonth as justSelect, which makes the fragment scroll to row 2 after loading;
     * the top selector is built with true.
     */
    private boolean lessonSelectable;

    /**
     * Cell objects in display order; cleared and refilled on each rebuild.
     */
    private List<SelectorItem> selectors = new ArrayList<>();

    private HorizontalScrollView scrollView;


    MonthSelector(ClassListFragment fragment, View view, boolean lessonSelectable) {
        this.lessonSelectable = lessonSelectable;
        this.fragment = fragment;
        this.scrollView = (HorizontalScrollView) view;

        container = (ViewGroup) scrollView.findViewById(R.id.month_list_view_group);
    }

    void showMonths(final MonthListResponse lessonData) {
        // Identity check only: a new response object from a reload is redrawn even if its content
        // is the same.
        if (shownMonths == lessonData) {
            return;
        }

        shownMonths = lessonData;
        // Posting defers the build until after layout, so the measured width and height read below
        // are real; shownMonths is set at once, before the cells exist.
        container.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                container.removeAllViews();
                selectors.clear();

                // A null response leaves the strip empty.
                if (lessonData == null) {
                    return;
                }

                for (int i = 0; i < lessonData.lists.size(); i++) {
                    MonthListResponse.MonthItem monthItem = lessonData.lists.get(i);

                    // Status 0 gives a hint cell with the hint hidden and a fixed description
                    // text.
                    if (monthItem.status == 0) {
                        View selectorItemView = inflater.inflate(R.layout.class_list_month_selector_item_2, container, false);
                        ViewGroup.LayoutParams layoutParams = selectorItemView.getLayoutParams();
                        // Cell width by count: one month fills the strip, two take half each,
                        // three or more take a third, so three cells fit on screen and the rest
                        // scroll. For example, a 1080 px strip with five months gives 360 px
                        // cells.
                        if (lessonData.lists.size() == 1) {
                            layoutParams.width = scrollView.getMeasuredWidth();
                        } else if (lessonData.lists.size() == 2) {
                            layoutParams.width = scrollView.getMeasuredWidth() / 2;
                        } else {
                            layoutParams.width = scrollView.getMeasuredWidth() / 3;
                        }
                        layoutParams.height = scrollView.getMeasuredHeight();
                        selectorItemView.setLayoutParams(layoutParams);

                        HintSelectorItem selector = new HintSelectorItem(selectorItemView);
                        selector.titleView.setText(monthItem.title);
                        selector.hintView.setVisibility(View.GONE);
                        selector.descView.setText("试学课程");
                        selector.setSelected(monthItem.selected == 1, false);
                        // The tag links the view back to its cell object; onClick matches taps on
                        // it by identity.
                        selectorItemView.setTag(selector);
                        selectorItemView.setOnClickListener(MonthSelector.this);
                        selector.month = monthItem;

                        container.addView(selectorItemView);
                        selectors.add(selector);
                    } else if (monthItem.status == 2) {
                        View selectorItemView = inflater.inflate(R.layout.class_list_month_selector_item_2, container, false);
                        ViewGroup.LayoutParams layoutParams = selectorItemView.getLayoutParams();
                        if (lessonData.lists.size() == 1) {
                            layoutParams.width = scrollView.getMeasuredWidth();
                        } else if (lessonData.lists.size() == 2) {
                            layoutParams.width = scrollView.getMeasuredWidth() / 2;
                        } else {
                            layoutParams.width = scrollView.getMeasuredWidth() / 3;
                        }
                        layoutParams.height = scrollView.getMeasuredHeight();
                        selectorItemView.setLayoutParams(layoutParams);

                        HintSelectorItem selector = new HintSelectorItem(selectorItemView);
                        selector.titleView.setText(monthItem.title);
                        selector.hintView.setText("预告");
                        selector.descView.setText(monthItem.desc);
                        selector.setSelected(monthItem.selected == 1, false);
                        selectorItemView.setTag(selector);
                        selectorItemView.setOnClickListener(MonthSelector.this);
                        selector.month = monthItem;

                        container.addView(selectorItemView);
                        selectors.add(selector);
                    } else {
                        View selectorItemView = inflater.inflate(R.layout.class_list_month_selector_item_1, container, false);
                        ViewGroup.LayoutParams layoutParams = selectorItemView.getLayoutParams();
                        if (lessonData.lists.size() == 1) {
                            layoutParams.width = scrollView.getMeasuredWidth();
                        } else if (lessonData.lists.size() == 2) {
                            layoutParams.width = scrollView.getMeasuredWidth() / 2;
                        } else {
                            layoutParams.width = scrollView.getMeasuredWidth() / 3;
                        }
                        layoutParams.height = scrollView.getMeasuredHeight();
                        selectorItemView.setLayoutParams(layoutParams);

                        SimpleSelectorItem selector = new SimpleSelectorItem(selectorItemView);
                        selector.titleView.setText(monthItem.title);
                        selector.setSelected(monthItem.selected == 1, false);
                        selectorItemView.setTag(selector);
                        selectorItemView.setOnClickListener(MonthSelector.this);
                        selector.month = monthItem;

                        container.addView(selectorItemView);
                        selectors.add(selector);
                    }
                }


                // Posted again so the new cells are measured first; scrollTo on a
                // HorizontalScrollView is clamped to its content, so this shows the right-most
                // months.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(container.getMeasuredWidth(), 0);
                    }
                });
            }
        });
    }

    void show() {
        scrollView.setVisibility(View.VISIBLE);
    }

    void hide() {
        // INVISIBLE keeps the strip's space so the content below does not move.
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies another selector's scroll offset and per-index selection into this one; cells beyond
     * the shorter list keep their state, and null does nothing.
     */
    void syncScroll(MonthSelector selector) {
        if (selector == null) {
            return;
        }

        if (scrollView.getScrollX() != selector.scrollView.getScrollX()) {
            scrollView.setScrollX(selector.scrollView.getScrollX());
        }

        for (int i = 0; i < Math.min(selectors.size(), selector.selectors.size()); i++) {
            selectors.get(i).setSelected(selector.selectors.get(i).isSelected(), false);
        }
    }

    @Override
    public void onClick(View v) {
        // Selects the tapped cell and clears every other one; selectMonth is called only for the
        // tapped cell, with its month value.
        for (SelectorItem selector : selectors) {
            if (selector == v.getTag()) {
                selector.setSelected(true, true);
                fragment.selectMonth(selector.month.month, lessonSelectable);
            } else {
                selector.setSelected(false, false);
            }
        }
    }
}
