/*
 * Keeps the thumbnail, title, tag and introduction views of one item, found once by id in the
 * given view, so callers can bind data without repeated lookups.
 */
package com.landevan.ubabe.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zhongan.com.sonny.R;

public class ItemHolder {
  public ImageView thumbnail;
  public TextView title;
  public TextView tag;
  public TextView introduction;

  public ItemHolder(View contentView) {
    thumbnail = (ImageView) contentView.findViewById(R.id.item_thumbnail_image_view);
    title = (TextView) contentView.findViewById(R.id.item_title_text_view);
    tag = (TextView) contentView.findViewById(R.id.item_tag_text_view);
    introduction = (TextView) contentView.findViewById(R.id.item_introduction_text_view);
  }
}
