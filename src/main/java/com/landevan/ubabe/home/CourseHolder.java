/*
 * Keeps the views of one course row, each found once by id in the inflated row, so binding code
 * can set text and images without searching again. startButton1 is kept as a plain View and
 * startButton2 as a TextView, so only the second can take text directly.
 */
package com.landevan.ubabe.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zhongan.com.sonny.R;

public class CourseHolder {
  public TextView className;
  public ImageView thumbnail;
  public TextView title;
  public TextView freeTrialTitle;
  public TextView introduction;
  public View startButton1;
  public TextView startButton2;

  public CourseHolder(View contentView) {
    className = (TextView) contentView.findViewById(R.id.class_name_text_view);
    thumbnail = (ImageView) contentView.findViewById(R.id.class_thumbnail_image_view);
    title = (TextView) contentView.findViewById(R.id.class_title_text_view);
    freeTrialTitle = (TextView) contentView.findViewById(R.id.class_title_free_trial_text_view);
    introduction = (TextView) contentView.findViewById(R.id.class_introduction_text_view);
    startButton1 = contentView.findViewById(R.id.class_start_button_1);
    startButton2 = (TextView) contentView.findViewById(R.id.class_start_button_2);
  }
}
