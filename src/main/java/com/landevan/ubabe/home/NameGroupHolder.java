/*
 * Keeps the name label and the container ViewGroup of one group, both found once by id in the
 * given view.
 */
package com.landevan.ubabe.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zhongan.com.sonny.R;

public class NameGroupHolder {
  public TextView name;
  public ViewGroup itemsViewGroup;

  public NameGroupHolder(View contentView) {
    name = (TextView) contentView.findViewById(R.id.name_text_view);
    itemsViewGroup = (ViewGroup) contentView.findViewById(R.id.items_view_group);
  }
}
