/*
 * Shows a month-by-month lesson list. It fetches the month list from "/lesson/initLists" and gives
 * it to the top and bottom MonthSelector. It then fetches the theme videos of the flagged month
 * from "/lesson/themevideolists" and hands them to ClassListAdapter. Pull-to-refresh, a successful
 * PayResult event (after 3 s) and a month tap through selectMonth all run through these two loads.
 * The top selector is a floating copy of the bottom one, shown once the list scrolls past its
 * first rows, and onScroll keeps the two in step. The bottom selector is set from outside through
 * setBottomSelector, so both onScroll and the month load check it for null.
 */
package com.landevan.ubabe.classlist;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseFragment;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.ScreenUtils;
import com.landevan.ubabe.core.helper.api.UserInfoChangedEvent;
import com.landevan.ubabe.core.helper.pay.PayResult;

import de.greenrobot.event.EventBus;
import platform.http.callback.HttpCallback;
import platform.http.response.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import zhongan.com.sonny.R;

public class ClassListFragment extends BaseFragment implements AbsListView.OnScrollListener, XListView.IXListViewListener {

    private XListView listView;
    private ClassListAdapter adapter;
    /**
     * Starts as HIDDEN to match topSelector.hide() in onCreateView, so the first onScroll at item
     * 0 changes nothing.
     */
    private int scrollState = SCROLL_STATE_TOP_BUTTON_HIDDEN;
    private static final int SCROLL_STATE_TOP_BUTTON_HIDDEN = 1;
    private static final int SCROLL_STATE_TOP_BUTTON_SHOWN = 2;
    private MonthSelector topSelector;
    private MonthSelector bottomSelector;
    private View payButton;
    private TextView payButtonTitle;
    private TextView payButtonDesc;
    /**
     * Last month list from the server; null until the first load succeeds, and read by other
     * classes through getLessonData.
     */
    private MonthListResponse lessonData;
    /** Runs the delayed reload after a payment; cleared when the view goes. */
    private final Handler reloadHandler = new Handler();
    /** The month whose videos were asked for last; an older month's answer is dropped. */
    private int requestedMonth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.class_list_fragment, container, false);
        adapter = new ClassListAdapter(this);

        topSelector = new MonthSelector(this, fragmentView.findViewById(R.id.month_list_scroll_view), true);
        topSelector.hide();
        listView = ((XListView) fragmentView.findViewById(R.id.list_view));
        listView.setBackgroundColor(getResources().getColor(R.color.rgb_f8f8f8));
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);

        payButton = fragmentView.findViewById(R.id.pay_button);
        payButtonTitle = ((TextView) fragmentView.findViewById(R.id.pay_button_text_view_1));
        payButtonDesc = ((TextView) fragmentView.findViewById(R.id.pay_button_text_view_2));

        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // receive events only while the view exists.
        EventBus.getDefault().register(this);

        loadLessonData();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Drops a pending post-payment reload so that loadLessonData cannot run after the views
        // are gone.
        reloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        loadLessonData();
    }

    @Override
    public void onLoadMore() {
        // Load-more is turned off in onCreateView; if it is ever triggered, this only resets the
        // footer.
        listView.stopLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Clamps the first visible item into 1..2: item 0 or 1 gives HIDDEN (1), and item 2 or
        // later gives SHOWN (2). For example, firstVisibleItem 5 gives min(5, 2) = 2, then max(2,
        // 1) = 2.
        int newState = Math.max(Math.min(firstVisibleItem, SCROLL_STATE_TOP_BUTTON_SHOWN), SCROLL_STATE_TOP_BUTTON_HIDDEN);

        // Acts only on a change of state and only once both selectors exist; until then
        // scrollState is not updated, so the change is applied on a later scroll.
        if (newState != this.scrollState && topSelector != null && bottomSelector != null) {
            this.scrollState = newState;

            if (newState == SCROLL_STATE_TOP_BUTTON_HIDDEN) {
                // Before the floating bar hides, the list's own bar takes its scroll offset and
                // selection, so a month picked up top stays marked below.
                bottomSelector.syncScroll(topSelector);
                topSelector.hide();
            } else if (newState == SCROLL_STATE_TOP_BUTTON_SHOWN) {
                // The reverse copy is made before showing, so the floating bar appears at the same
                // offset and selection as the bar it covers.
                topSelector.syncScroll(bottomSelector);
                topSelector.show();
            }
        }
    }

    /**
     * Until this is called, onScroll makes no changes and the month load skips the bottom bar.
     */
    void setBottomSelector(MonthSelector bottomSelector) {
        this.bottomSelector = bottomSelector;
    }

    MonthListResponse getLessonData() {
        return lessonData;
    }

    public void onEventMainThread(UserInfoChangedEvent e) {
        // Rebinds the rows from the adapter's current data; the onEventMainThread naming makes
        // EventBus deliver this on the main thread.
        adapter.refresh();
    }

    public void onEventMainThread(PayResult e) {
        if (e.status == PayResult.PayStatus.SUCCESS) {

            // 支付成功后延迟3秒重载月龄列表
            reloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLessonData();
                }
            }, 3000);
        }
    }

    void selectMonth(int month, boolean justSelect) {
        // Clears the rows before the request so the old month's videos are not shown while the new
        // ones load.
        adapter.setData(null);
        loadThemeVideos(month, justSelect);
    }

    /**
     * Loads the month list for lesson "1". Each selector skips redrawing if it already shows this
     * exact response object.
     */
    private void loadLessonData() {
        Map<String, String> params = new HashMap<>();
        params.put("lesson_id", "1");
        new ApiRequest("/lesson/initLists").get(params, new HttpCallback<MonthListResponse>() {

            @Override
            public void onSuccess(@NonNull MonthListResponse response) {
                lessonData = response;

                if (topSelector != null) {
                    topSelector.showMonths(response);
                }
                if (bottomSelector != null) {
                    bottomSelector.showMonths(response);
                }

                // Only the first month flagged selected == 1 is loaded. If none is flagged, the
                // video list stays as it was and the refresh ends here.
                for (int i = 0; i < response.lists.size(); i++) {
                    MonthListResponse.MonthItem item = response.lists.get(i);
                    if (item.selected == 1) {
                        loadThemeVideos(item.month, false);
                        return;
                    }
                }
                // Reached only when no month is flagged; otherwise the theme video load's onFinish
                // stops the refresh.
                listView.stopRefresh(true);
            }

            @Override
            protected void onFailure(HttpResponse response) {
                super.onFailure(response);
                listView.stopRefresh(true);
            }
        });
    }

    /**
     * Fetches one month's theme videos. justSelect comes from the tapping selector and, when true,
     * scrolls the list to row 2 after loading.
     */
    private void loadThemeVideos(final int month, final boolean justSelect) {
        Map<String, String> params = new HashMap<>();
        params.put("lesson_id", "1");
        params.put("month_age", month + "");
        // Set before sending, so a later call replaces it and the answer for any earlier month is
        // then dropped in onSuccess.
        requestedMonth = month;
        new ApiRequest("/lesson/themevideolists").get(params, new HttpCallback<ThemeVideoResponse>() {

            @Override
            public void onSuccess(@NonNull final ThemeVideoResponse response) {
                if (month != requestedMonth) {
                    return;
                }
                // Finds the theme that holds the last-played video, and the last match wins.
                // position is the theme index plus 3, so a match in theme 1 gives row 4. With no
                // match the list scrolls to row 0.
                int position = 0;

                for (int i = 0; i < response.themes.size(); i++) {
                    ThemeVideoResponse.ThemeItem item = response.themes.get(i);
                    for (int j = 0; j < item.videos.size(); j++) {
                        if (item.videos.get(j).isLatestPlay == 1) {
                            position = i + 3;
                        }
                    }
                }

                adapter.setData(response);
                // Scrolls so that row rests 50 dp below the list's top edge.
                listView.smoothScrollToPositionFromTop(position, ScreenUtils.dpToPx(listView.getContext(), 50.0F));

                // The pay button is shown only when the response has a non-empty schema, and a tap
                // routes to that schema.
                if (response.bottomButtonInfo != null && !TextUtils.isEmpty(response.bottomButtonInfo.schema)) {
                    payButton.setVisibility(View.VISIBLE);
                    payButtonTitle.setText(response.bottomButtonInfo.title);
                    payButtonDesc.setText(response.bottomButtonInfo.desc);

                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.route(getContext(), response.bottomButtonInfo.schema);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                    payButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listView.stopRefresh(true);
                if (justSelect) {
                    listView.smoothScrollToPositionFromTop(2, 0);
                }
            }
        });
    }
}
