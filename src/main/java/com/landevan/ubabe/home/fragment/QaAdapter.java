/*
 * Feeds a ListView with one image row per entry of the image list held in AppState, taken once at
 * construction. Each row is an ImageView whose height is computed from the item's width and height
 * so the picture scales to the screen width. The picture is then loaded through ImageLoader with a
 * placeholder. Observers are kept in a DataSetObservable, so the list can register and unregister.
 * Every row is enabled and all rows share a single view type.
 */
package com.landevan.ubabe.home.fragment;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.ScreenUtils;
import com.landevan.ubabe.core.helper.api.AppState;
import com.landevan.ubabe.core.helper.api.ImageInfo;

import java.util.List;

import zhongan.com.sonny.R;

public class QaAdapter implements ListAdapter {

  private final Context context;
  private final List<ImageInfo> items;
  private final DataSetObservable observable;

  public QaAdapter(Context context) {
    this.observable = new DataSetObservable();
    // Keeps the reference to the list held in AppState rather than a copy, so getCount reports
    // that list's size at call time; a null list counts as empty.
    this.items = AppState.getInstance().images;
    this.context = context;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    observable.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    observable.unregisterObserver(observer);
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the item id.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    if (viewType != 0) {
      return convertView;
    }

    View contentView = convertView;
    // A row is inflated only when no recycled view is given. Its holder is stored as the tag, so a
    // reused row skips the lookup.
    if (contentView == null) {
      contentView = LayoutInflater.from(context).inflate(R.layout.common_list_item_image_view, parent, false);
      ImageHolder imageHolder = new ImageHolder();
      imageHolder.image = (ImageView) contentView;
      contentView.setTag(imageHolder);
    }

    ImageHolder imageHolder = (ImageHolder) contentView.getTag();
    ImageInfo imageInfo = (ImageInfo) getItem(position);
    ViewGroup.LayoutParams layoutParams = imageHolder.image.getLayoutParams();
    // A width of zero or less would be a divisor of zero below, so such rows get height 0 and take
    // no space.
    if (imageInfo.width <= 0) {
      layoutParams.height = 0;
    } else {
      // scale the image to the screen width, keeping its aspect ratio
      layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 1.0 / imageInfo.width * imageInfo.height);
    }
    imageHolder.image.setLayoutParams(layoutParams);
    ImageLoader.loadWithPlaceholder(imageHolder.image, imageInfo.url);
    return contentView;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEmpty() {
    return getCount() == 0;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  private static class ImageHolder {
    ImageView image;
  }
}
