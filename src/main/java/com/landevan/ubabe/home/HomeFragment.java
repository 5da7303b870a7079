/*
 * Fills the home tab with a pull-to-refresh list of sections from "/ubabe/index", drawn by
 * HomeAdapter under a personal info header. Every load also asks AppApi to fetch user info again,
 * and the resulting UserInfoChangedEvent rebinds the header. The list reloads on a pull, after a
 * successful payment, and after deletion or authority results from tweet rows. Event registration
 * follows the view's lifetime.
 */
package com.landevan.ubabe.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.limxing.xlistview.view.XListView;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseFragment;
import com.landevan.ubabe.core.helper.api.AppApi;
import com.landevan.ubabe.core.helper.api.ConfigInfo;
import com.landevan.ubabe.core.helper.api.UserInfoChangedEvent;
import com.landevan.ubabe.core.helper.pay.PayResult;
import com.landevan.ubabe.core.view.PersonalInfoHeaderViewHolder1;
import com.landevan.ubabe.daka.view.DakaItemHolder;
import com.landevan.ubabe.login.ProfileCompletedEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import platform.http.callback.HttpCallback;

import zhongan.com.sonny.R;

public class HomeFragment extends BaseFragment
    implements XListView.IXListViewListener, DakaItemHolder.Listener {

    private XListView listView;
    private PersonalInfoHeaderViewHolder1 headerViewHolder;
    private HomeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        headerViewHolder = PersonalInfoHeaderViewHolder1.from(getContext(), view);

        adapter = new HomeAdapter(this);

        listView = (XListView) view.findViewById(R.id.list_view);
        listView.setBackgroundColor(getResources().getColor(R.color.rgb_f8f8f8));
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // The home list has no paging; onLoadMore only closes the footer.
        listView.setPullLoadEnable(false);

        listView.setXListViewListener(this);

        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists, and a recreated view registers again.
        EventBus.getDefault().register(this);

        loadIndex();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        loadIndex();
    }

    @Override
    public void onLoadMore() {
        listView.stopLoadMore();
    }

    /**
     * Sends no parameters and replaces every section with response.list.
     */
    private void loadIndex() {
        AppApi.fetchUserInfo();

        HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/ubabe/index").get(params, new HttpCallback<HomeData>() {
            @Override
            public void onSuccess(@NonNull HomeData response) {
                adapter.setItems(response.list);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Ends the pull-refresh indicator.
                listView.stopRefresh(true);
            }
        });
    }

    /**
     * Rebinds the header and asks the nickname and birthday views to lay out again after their
     * text changes.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        headerViewHolder.bindData();

        headerViewHolder.nickNameTextView.requestLayout();
        headerViewHolder.birthdayTextView.requestLayout();
    }

    public void onEventMainThread(ProfileCompletedEvent event) {
        // A saved profile changes the user info, so it is fetched again.
        AppApi.fetchUserInfo();
    }

    public void onEventMainThread(PayResult result) {
        // Only a successful payment reloads the sections.
        if (result.status == PayResult.PayStatus.SUCCESS) {
            loadIndex();
        }
    }

    @Override
    public void onTweetDeleted(String id) {
    }

    @Override
    public void onDeleteResult(String id, boolean result) {
        // Runs for any result value; the list's own refresh shows the current state.
        listView.startRefresh();
    }

    @Override
    public void onAuthorityChanged(String id, ConfigInfo.KeyValue value) {
    }

    @Override
    public void onAuthorityChangeResult(String id, ConfigInfo.KeyValue value, boolean result) {
        // Runs for any result value, as with deletions.
        listView.startRefresh();
    }
}
