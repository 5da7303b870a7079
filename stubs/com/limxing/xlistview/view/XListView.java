// Stand-in for the XListView library (com.limxing.xlistview): a ListView with a refresh header and a load-more footer.
package com.limxing.xlistview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that always holds one header row (the refresh state), so data rows start at
 * position 1, and, while load-more is enabled, one footer row that loads more when tapped.
 * Pulling down at the top of the list past a threshold and releasing starts a refresh.
 */
public class XListView extends ListView {

    /** Listener of the list: refresh and load more. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String HEADER_IDLE = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_IDLE = "加载更多";
    private static final String FOOTER_LOADING = "正在加载...";
    private static final int PULL_THRESHOLD_DP = 60;

    private final TextView headerView;
    private final FrameLayout footerContainer;
    private final TextView footerView;

    private IXListViewListener listener;
    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;

    private float downY = -1;
    private boolean pulling;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(12);

        FrameLayout headerContainer = new FrameLayout(context);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setTextColor(Color.GRAY);
        headerView.setText(HEADER_IDLE);
        headerView.setVisibility(View.GONE);
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(headerContainer, null, false);

        footerContainer = new FrameLayout(context);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setTextColor(Color.GRAY);
        footerView.setText(FOOTER_IDLE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerContainer.addView(footerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        footerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the refresh header; the header row itself stays at position 0. */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            refreshing = false;
            headerView.setText(HEADER_IDLE);
        }
        headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Adds the load-more footer, or removes it. */
    public void setPullLoadEnable(boolean enable) {
        if (enable == pullLoadEnabled) {
            return;
        }
        pullLoadEnabled = enable;
        loadingMore = false;
        footerView.setText(FOOTER_IDLE);
        if (enable) {
            addFooterView(footerContainer, null, false);
        } else {
            removeFooterView(footerContainer);
        }
    }

    /** Stops loading more: the footer is back to idle. */
    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText(FOOTER_IDLE);
    }

    /** Stops refreshing: the header is back to idle. The flag tells nothing more here. */
    public void stopRefresh(boolean refreshed) {
        refreshing = false;
        headerView.setText(HEADER_IDLE);
        headerView.setPadding(0, dp(12), 0, dp(12));
    }

    /** Starts a refresh as a pull would: the header shows it and the listener's onRefresh() runs. */
    public void startRefresh() {
        if (!pullRefreshEnabled) {
            return;
        }
        refreshing = true;
        headerView.setText(HEADER_REFRESHING);
        headerView.setPadding(0, dp(12), 0, dp(12));
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerView.setText(FOOTER_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only downward pulls are watched; unlike XListView, which also loads more when the list
        // is pulled up past its footer, this loads more only when the footer is tapped.
        if (pullRefreshEnabled && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) {
                        downY = ev.getY();
                    }
                    float dy = ev.getY() - downY;
                    if (getFirstVisiblePosition() == 0 && dy > 0) {
                        pulling = dy / 2 > dp(PULL_THRESHOLD_DP);
                        headerView.setText(pulling ? HEADER_READY : HEADER_IDLE);
                        headerView.setPadding(0, dp(12) + (int) Math.min(dy / 2, dp(120)), 0, dp(12));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean start = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    downY = -1;
                    pulling = false;
                    headerView.setPadding(0, dp(12), 0, dp(12));
                    if (start) {
                        startRefresh();
                    } else {
                        headerView.setText(HEADER_IDLE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
