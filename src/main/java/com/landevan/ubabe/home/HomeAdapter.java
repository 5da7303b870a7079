/*
 * Draws the home sections that HomeFragment loads, choosing one of four row kinds from each
 * section's template string: a banner carousel, a lesson card, a toy list, or a tweet group. The
 * list recycles rows per kind. Banner, lesson and toy rows keep a holder in their tag, while tweet
 * rows look up their views on each bind. Nested toy and tweet views are cleared and inflated again
 * on every bind. Taps go to Router with the item's schema.
 */
package com.landevan.ubabe.home;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.widget.OnNoRepeatClickListener;
import com.landevan.ubabe.daka.model.DakaResponse;
import com.landevan.ubabe.daka.view.DakaItemHolder;

import java.util.List;

import zhongan.com.sonny.R;

public class HomeAdapter implements ListAdapter {

    /**
     * These values must stay within 0 to getViewTypeCount() - 1, as ListView uses them as indexes
     * for recycling.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CLASS = 1;
    private static final int TYPE_DISCOVERY = 2;
    private static final int TYPE_TWEET = 3;

    private final DataSetObservable observable = new DataSetObservable();
    private HomeFragment fragment;
    /**
     * Null until setItems is first called.
     */
    private List<HomeData.HomeSection> items;

    HomeAdapter(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void setItems(List<HomeData.HomeSection> items) {
        this.items = items;
        observable.notifyChanged();
    }

    /**
     * Redraws the rows without replacing the items.
     */
    public void refresh() {
        observable.notifyChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Expects items to be non-null.
     */
    public HomeData.HomeSection getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any unknown or null template falls back to the banner row. For example, a "video" section is
     * drawn as a banner from its carouselList, and when that list is null or empty, setBanners
     * hides the pager.
     */
    @Override
    public int getItemViewType(int position) {
        HomeData.HomeSection item = getItemAt(position);
        if ("carousel".equals(item.template)) {
            return TYPE_BANNER;
        } else if ("lesson".equals(item.template)) {
            return TYPE_CLASS;
        } else if ("toy".equals(item.template)) {
            return TYPE_DISCOVERY;
        } else if ("tweet".equals(item.template)) {
            return TYPE_TWEET;
        }

        return TYPE_BANNER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_BANNER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(fragment.getContext()).inflate(
                        R.layout.common_list_item_banner,
                        parent,
                        false);
                    ViewPager pager = (ViewPager) convertView.findViewById(R.id.view_pager);
                    // The banner adapter attaches itself to the pager in its constructor. It is
                    // later reached through holder.viewPager.getAdapter().
                    new HomeBannerAdapter(fragment.getContext(), pager);

                    convertView.setTag(new PagerHolder(convertView));
                }

                PagerHolder holder = (PagerHolder) convertView.getTag();
                HomeData.HomeSection section = getItemAt(position);
                HomeBannerAdapter adapter = (HomeBannerAdapter) holder.viewPager.getAdapter();
                // Runs on every bind, so redrawing the list rewinds the carousel to its first real
                // banner and restarts auto-scroll.
                adapter.setBanners(section.carouselList);

                return convertView;
            }

            case TYPE_CLASS: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(fragment.getContext())
                        .inflate(R.layout.home_list_item_class, parent, false);

                    convertView.setTag(new CourseHolder(convertView));
                }

                final CourseHolder holder = (CourseHolder) convertView.getTag();
                HomeData.HomeSection section = getItemAt(position);
                holder.className.setText(section.title);
                // Only the first lesson of the section is shown; without one the card and button
                // are hidden, so a recycled row keeps no earlier lesson.
                boolean hasLesson = section.lessonList != null && section.lessonList.size() > 0;
                holder.startButton1.setVisibility(hasLesson ? View.VISIBLE : View.GONE);
                holder.startButton2.setVisibility(hasLesson ? View.VISIBLE : View.GONE);
                if (hasLesson) {
                    final HomeData.HomeSection.VideoItem item = section.lessonList.get(0);

                    ImageLoader.loadWithPlaceholder(
                        holder.thumbnail, item.videoImg, R.drawable.common_image_not_loaded_120_120);
                    holder.title.setText(item.videoTitle);
                    // Measured widths are zero until layout, so the maximum title width is set in
                    // a posted task. When the free-trial label is shown, the title leaves room for
                    // it. For example, a 300 px thumbnail and a 60 px label give a 240 px title.
                    if (item.isBuy == 0) {
                        holder.title.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.title.setMaxWidth(
                                    holder.thumbnail.getMeasuredWidth() - holder.freeTrialTitle.getMeasuredWidth());
                            }
                        });
                        holder.freeTrialTitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.title.setMaxWidth(
                                    holder.thumbnail.getMeasuredWidth());
                            }
                        });
                        holder.freeTrialTitle.setVisibility(View.GONE);
                    }

                    holder.introduction.setText(item.videoDesc);

                    // Listeners are replaced on each bind and capture this row's lesson, so a
                    // recycled row routes to its current lesson.
                    holder.startButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Router.route(fragment.getContext(), item.schema);
                        }
                    });

                    holder.startButton2.setText(item.buttonText);
                    holder.startButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Router.route(fragment.getContext(), item.buttonSchema);
                        }
                    });
                }

                return convertView;
            }

            case TYPE_DISCOVERY: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(fragment.getContext())
                        .inflate(R.layout.home_list_item_discovery, parent, false);

                    convertView.setTag(new NameGroupHolder(convertView));
                }

                NameGroupHolder holder = (NameGroupHolder) convertView.getTag();
                HomeData.HomeSection section = getItemAt(position);
                holder.name.setText(section.title);

                // Clearing first keeps toys from an earlier bind from piling up. A null toyList
                // leaves the group empty.
                holder.itemsViewGroup.removeAllViews();
                if (section.toyList != null) {
                    for (int i = 0; i < section.toyList.size(); ++i) {
                        final HomeData.HomeSection.LessonItem toy = section.toyList.get(i);

                        View view = LayoutInflater.from(fragment.getContext()).inflate(
                            R.layout.home_list_item_discovery_item, holder.itemsViewGroup, false);
                        ItemHolder itemHolder = new ItemHolder(view);
                        ImageLoader.loadWithPlaceholder(
                            itemHolder.thumbnail, toy.lessonImg, R.drawable.common_image_not_loaded_120_120);
                        itemHolder.title.setText(toy.lessonName);
                        itemHolder.tag.setText(toy.lessonSubhead);
                        itemHolder.introduction.setText(toy.lessonDesc);

                        view.setOnClickListener(new OnNoRepeatClickListener() {
                            @Override
                            public void onNoRepeatClick(View v) {
                                Router.route(fragment.getContext(), toy.schema);
                            }
                        });

                        holder.itemsViewGroup.addView(view);
                    }
                }

                return convertView;
            }

            case TYPE_TWEET: {
                // Tweet rows keep no holder, so their views are looked up by id on each bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(fragment.getContext()).inflate(
                        R.layout.home_list_item_tweet, parent, false);
                }

                final HomeData.HomeSection section = getItemAt(position);

                TextView titleTextView = ((TextView) convertView.findViewById(R.id.title_text_view));
                titleTextView.setText(section.title);

                ViewGroup tweetsViewGroup = (ViewGroup) convertView.findViewById(R.id.tweets_view_group);
                tweetsViewGroup.removeAllViews();
                // The null check is part of the loop condition, so a null tweetList leaves the
                // group empty.
                for (int i = 0; section.tweetList != null && i < section.tweetList.size(); ++i) {
                    View tweetView = LayoutInflater.from(fragment.getContext()).inflate(
                        R.layout.daka_item_home, tweetsViewGroup, false);
                    DakaResponse.Tweet tweet = section.tweetList.get(i);
                    // Casts the fragment's context to BaseActivity. The fragment is the listener,
                    // so tweet deletion and authority results reach HomeFragment.
                    DakaItemHolder.create((BaseActivity) fragment.getContext(), tweetView)
                        .bind(tweet.id, tweet, false, fragment);

                    tweetsViewGroup.addView(tweetView);
                }

                TextView viewMoreButton = (TextView) convertView.findViewById(R.id.view_more_button);
                // Hidden without a bottom link, so a recycled row keeps no earlier target.
                viewMoreButton.setVisibility(section.bottom != null ? View.VISIBLE : View.GONE);
                if (section.bottom != null) {
                    viewMoreButton.setText(section.bottom.text);
                    viewMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.route(fragment.getContext(), section.bottom.schema);
                        }
                    });
                }

                return convertView;
            }
        }
        // getItemViewType only returns the four handled types, so this line is not reached.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of TYPE constants.
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return true;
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
    public boolean isEnabled(int i) {
        return true;
    }
}
