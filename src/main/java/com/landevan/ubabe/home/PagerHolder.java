/*
 * Finds the ViewPager in the given view by id and keeps it for the caller.
 */
package com.landevan.ubabe.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import zhongan.com.sonny.R;

public class PagerHolder {
  public PagerHolder(View contentView) {
    viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
  }

  public ViewPager viewPager;
}
