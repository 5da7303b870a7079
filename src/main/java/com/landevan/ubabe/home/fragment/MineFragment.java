/*
 * Builds the personal page: a header showing user info, plus rows that open the address, order,
 * service and settings screens or switch the home screen to another tab. Views are bound in
 * onCreateView, which also registers the fragment with EventBus, and onDestroyView unregisters it,
 * so each view lifetime holds one registration. When a UserInfoChangedEvent is posted, EventBus
 * calls onEventMainThread on the main thread, and the header rebinds its data and lays out its
 * labels again.
 */
package com.landevan.ubabe.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevan.ubabe.core.AppConfig;
import com.landevan.ubabe.core.WebshellActivity;
import com.landevan.ubabe.core.helper.api.UserInfoChangedEvent;
import com.landevan.ubabe.core.view.PersonalInfoHeaderViewHolder1;
import com.landevan.ubabe.home.HomeActivity;
import com.landevan.ubabe.mine.MyOrderActivity;
import com.landevan.ubabe.mine.SetAddrActivity;
import com.landevan.ubabe.mine.SettingActivity;

import de.greenrobot.event.EventBus;

import zhongan.com.sonny.R;

public class MineFragment extends Fragment implements View.OnClickListener {

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";


  /**
   * Set in initViews and read by onEventMainThread.
   */
  PersonalInfoHeaderViewHolder1 headerViewHolder = null;

  /**
   * Stores both strings in the argument bundle under param1 and param2, so the system can restore
   * them when it recreates the fragment.
   */
  public static MineFragment newInstance(String param1, String param2) {
    MineFragment fragment = new MineFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
    initViews(contentView);
    // Registered after initViews, so headerViewHolder is already set before any event can reach
    // onEventMainThread.
    EventBus.getDefault().register(this);
    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paired with the registration in onCreateView, so a rebuilt view registers once again.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every onStart, as when the home screen comes back to the front; a tab switch only
    // shows or hides the fragment and does not run it.
    loadData();
  }

  public void onEventMainThread(UserInfoChangedEvent event) {
    headerViewHolder.bindData();
    // requestLayout makes the nickname and birthday labels measure again after bindData changes
    // their text.
    headerViewHolder.nickNameTextView.requestLayout();
    headerViewHolder.birthdayLabelTextView.requestLayout();
  }

  private void initViews(View contentView) {

    headerViewHolder = PersonalInfoHeaderViewHolder1.from(getContext(), contentView);
    headerViewHolder.bindData();

    contentView.findViewById(R.id.tv_mine_addr).setOnClickListener(this);
    contentView.findViewById(R.id.tv_mine_courses).setOnClickListener(this);

    contentView.findViewById(R.id.tv_mine_service).setOnClickListener(this);
    contentView.findViewById(R.id.tv_mine_set).setOnClickListener(this);

    contentView.findViewById(R.id.tv_mine_order).setOnClickListener(this);

    initListeners();
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {

      case R.id.tv_mine_addr:
        intent = new Intent(getActivity(), SetAddrActivity.class);
        startActivity(intent);
        break;
      case R.id.tv_mine_courses:
        ((HomeActivity)getActivity()).selectTab(1);
        break;

      case R.id.tv_mine_order:
          intent = new Intent(getActivity(), MyOrderActivity.class);
          startActivity(intent);
        break;
      case R.id.tv_mine_service:
        intent = new Intent(getActivity(), WebshellActivity.class);
        // The service page is a web page, opened in WebshellActivity with its address passed as
        // the url extra.
        intent.putExtra("url", AppConfig.getServicePageUrl());
        startActivity(intent);
        break;

      case R.id.tv_mine_set:
        intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  private void loadData() {
  }

  private void initListeners() {
  }
}
