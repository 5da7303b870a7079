/*
 * Shows this user's tweets in a pull-to-refresh list, fetched from "/tweet/groupList" one page at
 * a time and held by a DakaListAdapter. A refresh replaces the whole list, and load-more appends
 * the next page after the last loaded tweet. Row callbacks for authority changes and deletions
 * show a loading overlay and then reload from the start. A DakaPostedEvent from EventBus also
 * reloads from the start.
 */
package com.landevan.ubabe.daka.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.api.ConfigInfo;
import com.landevan.ubabe.daka.daka.DakaPostedEvent;
import com.landevan.ubabe.daka.model.CommentCount;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.view.DakaItemHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

public class DakaListActivity
    extends BaseActivity
    implements View.OnClickListener, XListView.IXListViewListener, DakaItemHolder.Listener {

    private XListView listView;
    private DakaListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daka_list_activity);

        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡记录");

        adapter = new DakaListAdapter(this);

        listView = (XListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a refresh returns at least one tweet, so an empty first page
        // never offers paging.
        listView.setPullLoadEnable(false);

        // The first page is requested before the EventBus registration below.
        loadData(true);

        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A refresh sends an empty last_tweet_id. Load-more sends the id of the last tweet in the
     * adapter as the paging cursor. If load-more runs while the adapter holds no tweets, the
     * parameter is left out entirely.
     */
    private void loadData(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        if (refresh) {
            params.put("last_tweet_id", "");
        } else {
            List<DakaResponse.Tweet> tweets = adapter.getTweets();
            if (tweets != null && tweets.size() > 0) {
                params.put("last_tweet_id", tweets.get(tweets.size() - 1).id);
            }
        }

        new ApiRequest("/tweet/groupList").get(params, new HttpCallback<CommentCount>() {
            @Override
            public void onSuccess(@NonNull CommentCount response) {
                // A new list is built each time instead of changing the adapter's list in place.
                // For example, with 10 tweets loaded, load-more returning 10 more gives 20, while
                // a refresh returning 10 gives just those 10.
                List<DakaResponse.Tweet> tweets = new ArrayList<>();
                if (!refresh) {
                    tweets.addAll(adapter.getTweets());
                }
                tweets.addAll(response.tweetList);

                adapter.setTweets(tweets);

                // An empty page turns load-more off. A non-empty refresh page turns it back on. A
                // non-empty load-more page leaves it on.
                if (response.tweetList.size() > 0) {
                    if (refresh) {
                        listView.setPullLoadEnable(true);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (refresh) {
                    listView.stopRefresh(true);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_back_button) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    /**
     * The overlay stays up until onAuthorityChangeResult hides it.
     */
    @Override
    public void onAuthorityChanged(String id, ConfigInfo.KeyValue value) {
        showLoading();
    }

    @Override
    public void onAuthorityChangeResult(String id, ConfigInfo.KeyValue value, boolean result) {
        // Reloads for any result value, so the list always shows the server's current state.
        hideLoading();
        loadData(true);
    }

    @Override
    public void onTweetDeleted(String id) {
        // The overlay stays up until onDeleteResult hides it.
        showLoading();
    }

    @Override
    public void onDeleteResult(String id, boolean result) {
        hideLoading();
        loadData(true);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the list can be touched
     * directly here.
     */
    public void onEventMainThread(DakaPostedEvent event) {
        loadData(true);
    }
}
