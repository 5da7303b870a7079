/*
 * Shows a list of images, supplied by QaAdapter, under a title bar whose back button and bottom
 * separator are hidden.
 */
package com.landevan.ubabe.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import zhongan.com.sonny.R;

public class QAFragment extends Fragment {

  private QaAdapter adapter;
  private ListView listView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_qand_a, container, false);
    // INVISIBLE rather than GONE keeps the hidden button's space, so the title does not shift.
    contentView.findViewById(R.id.title_bar_back_button).setVisibility(View.INVISIBLE);
    ((TextView)contentView.findViewById(R.id.title_bar_text_view)).setText("育儿问答");

    contentView.findViewById(R.id.title_bar_bottom_separator).setVisibility(View.INVISIBLE);

    // The adapter reads the app-wide image list when constructed, so the list shows the images
    // present when this view is created.
    adapter = new QaAdapter(getContext());
    listView = (ListView) contentView.findViewById(R.id.list_view);
    listView.setAdapter(adapter);
    return contentView;
  }
}
