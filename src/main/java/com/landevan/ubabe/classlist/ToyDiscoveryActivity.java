/*
 * Shows one toy lesson fetched from "/lesson/toyLesson" for the lessonId intent extra: a banner, a
 * list of intro images and a week-by-week course list, with tabs that switch panels. Both adapters
 * are set in onCreate before the data arrives, so they start empty; bindLesson fills them once the
 * request succeeds. onTypeSelected recolors the tabs and calls showPanel, which leaves just one
 * panel visible.
 */
package com.landevan.ubabe.classlist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevan.ubabe.classlist.model.LessonDetail;
import com.landevan.ubabe.core.ApiRequest;
import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.RouteLauncher;
import com.landevan.ubabe.core.view.DynamicHeightImageView;

import platform.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhongan.com.sonny.R;

public class ToyDiscoveryActivity extends BaseActivity {

    /**
     * Reads the activity's intros list directly, so adding to it and calling notifyDataSetChanged
     * updates the rows.
     */
    class IntroAdapter extends BaseAdapter {
        List<LessonDetail.IntroImage> items;

        public IntroAdapter(List<LessonDetail.IntroImage> images) {
            items = images;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getImage(i);
        }

        public LessonDetail.IntroImage getImage(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view as a DynamicHeightImageView and creates one only when none
            // is given.
            DynamicHeightImageView iv = (DynamicHeightImageView) view;
            if (iv == null) {
                iv = new DynamicHeightImageView(ToyDiscoveryActivity.this);
            }
            // Height follows the image's own ratio: 750 wide by 1500 high gives 2.0, so under
            // FIT_XY the image fills the width at its true proportions.
            iv.setHeightRatio((float)items.get(i).height/(float)items.get(i).width);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.loadWithPlaceholder(iv,items.get(i).url);
            return iv;
        }
    }

    ListView introList;
    IntroAdapter introAdapter;
    List<LessonDetail.IntroImage> intros = new ArrayList<LessonDetail.IntroImage>();

    ListView courseList;
    AdapterWeekList weekAdapter;
    List<LessonDetail.LessonTheme> courses = new ArrayList<LessonDetail.LessonTheme>();

    RelativeLayout recordLayout;
    TextView[] typeTexts;
    View[] typeIndicators;

    /**
     * Starts on the course panel (1). Only indexes 0 and 1 have tabs, so panel 2 is reachable only
     * through a direct showPanel call.
     */
    int selectedType = 1; // 0: introduce  1: course 2: record
    String lessonId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_discovery);

        lessonId = getIntent().getStringExtra("lessonId");

        introList = (ListView) findViewById(R.id.toyIntroduceHolder);
        introAdapter = new IntroAdapter(intros);
        introList.setAdapter(introAdapter);

        courseList = (ListView) findViewById(R.id.toyCourseHolder);
        weekAdapter = new AdapterWeekList(this);
        courseList.setAdapter(weekAdapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AdapterWeekList.WeekItem item = weekAdapter.getWeekItem(position);
                // Only lesson items open a route. Taps on other rows do nothing.
                if (item.type == AdapterWeekList.TYPE_LESSON) {
                    RouteLauncher.route(ToyDiscoveryActivity.this, item.lesson.schema);
                }
            }
        });

        recordLayout = (RelativeLayout) findViewById(R.id.toyRecordHoder);

        // Two tabs are wired, found by ids built at run time as RD_Type1, RD_Type2, RD_TypeL1 and
        // RD_TypeL2 through getIdentifier.
        typeTexts = new TextView[2];
        typeIndicators = new View[2];
        for (int i = 0; i < 2; i++) {
            typeTexts[i] = (TextView) findViewById(getResources().getIdentifier("RD_Type"+(i+1), "id", getPackageName()));
            typeIndicators[i] = findViewById(getResources().getIdentifier("RD_TypeL"+(i+1), "id", getPackageName()));
            // The tab index is stored in the tag, and onTypeSelected reads it back.
            typeTexts[i].setTag(i);
            typeTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTypeSelected(view);
                }
            });
        }
        // Shows the starting panel; tab colors stay as the layout sets them until a tab is tapped.
        showPanel(selectedType);

        loadToyLesson();
    }

    /**
     * Shows the loading state and fetches the lesson; onFinish hides it once the request ends,
     * whether it succeeded or not.
     */
    private boolean loadToyLesson() {
        showLoading();
        Map<String,String> params = new HashMap<String,String>();
        params.put("lesson_id",lessonId);
        new ApiRequest("/lesson/toyLesson").get(params,new HttpCallback<LessonDetail>() {
            @Override
            public void onSuccess(LessonDetail lesson) {
                bindLesson(lesson);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });

        return  true;
    }

    private void bindLesson(LessonDetail lessonDetail) {

        ((DynamicHeightImageView)findViewById(R.id.toyBanner)).setHeightRatio(0.49333334f);
        ImageLoader.loadWithPlaceholder((ImageView) findViewById(R.id.toyBanner), lessonDetail.lessonImg, R.drawable.class_default);

        // Appends the intro images to the list IntroAdapter reads, and then both adapters are told
        // to redraw.
        intros.addAll(lessonDetail.intro.images);
        weekAdapter.setThemes(lessonDetail.themes);
        weekAdapter.notifyDataSetChanged();
        introAdapter.notifyDataSetChanged();
    }

    private void onTypeSelected(View view) {
        // -1 stands for a view with no tag; that tap, or a tap on the tab already chosen, changes
        // nothing.
        int selected = -1;
        if (view != null && view.getTag() != null) {
            selected = (Integer) view.getTag();
        }

        if (selected != -1 && selected != selectedType) {
            /**
             * 切换分类
             */
            for (int i = 0; i < 2; i++) {
                // The chosen tab gets the accent color and a visible indicator; the other gets
                // gray text and an INVISIBLE indicator.
                if (i == selected) {
                    typeTexts[i].setTextColor(0xff01b0b5);
                    typeIndicators[i].setVisibility(View.VISIBLE);
                } else {
                    typeTexts[i].setTextColor(0xffcdc7c7);
                    typeIndicators[i].setVisibility(View.INVISIBLE);
                }
            }
            selectedType = selected;

            showPanel(selectedType);
        }
    }

    /**
     * Shows the panel for the given index and hides the other two; a value outside 0 to 2 changes
     * nothing.
     */
    private void showPanel(int which) {
        switch (which) {
            case 0:
                introList.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                introList.setVisibility(View.INVISIBLE);
                courseList.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                introList.setVisibility(View.INVISIBLE);
                courseList.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Closes the screen; the View parameter fits an XML onClick handler.
     */
    public void onBack(View view) {
        finish();
    }
}
