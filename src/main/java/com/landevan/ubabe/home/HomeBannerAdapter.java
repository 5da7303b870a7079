/*
 * A banner pager that loops and scrolls by itself. With n banners there are n + 2 pages: a copy of
 * the last banner comes first and a copy of the first banner comes last. When scrolling settles on
 * a copy, the pager jumps without animation to the real page. A handler moves one page forward
 * 3000 ms after each page selection, and it stops while the pager is detached. The constructor
 * installs the adapter and page listener on the pager and sets the pager's height from the screen
 * width.
 */
package com.landevan.ubabe.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landevan.ubabe.core.helper.ImageLoader;
import com.landevan.ubabe.core.helper.Router;
import com.landevan.ubabe.core.helper.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import zhongan.com.sonny.R;

public class HomeBannerAdapter extends PagerAdapter
    implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context;
    private ViewPager pager;

    /**
     * banners holds the n real items. bannerViews caches one view per page, n + 2 in all.
     */
    private HomeData.HomeSection.CarouselItem[] banners;
    private View[] bannerViews;

    private Handler autoScrollHandler;

    public HomeBannerAdapter(Context context, ViewPager pager) {
        this.context = context;
        this.pager = pager;
        this.autoScrollHandler = new AutoScrollHandler(this);
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (getCount() > 0) {
                    restartAutoScroll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Auto-scroll stops while the pager is off-screen, and starts again when it is back.
                autoScrollHandler.removeMessages(0);
            }
        });

        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // Keeps a 100:375 height-to-width ratio, using integer division. For example, a 1080 px
        // screen gives 1080 * 100 / 375 = 288 px.
        params.height = screenWidth * 100 / 375;
        pager.setLayoutParams(params);
    }

    public void setBanners(List<HomeData.HomeSection.CarouselItem> banners) {
        // A null or empty list stops auto-scroll and hides the pager. INVISIBLE keeps its space,
        // and the earlier arrays stay as they were.
        if (banners == null || banners.size() <= 0) {
            autoScrollHandler.removeMessages(0);
            pager.setVisibility(View.INVISIBLE);
            return;
        }

        pager.setVisibility(View.VISIBLE);

        this.banners = banners.toArray(new HomeData.HomeSection.CarouselItem[banners.size()]);
        // A new cache is made on each call, so views built for earlier banners are never reused.
        this.bannerViews = new View[banners.size() + 2];

        notifyDataSetChanged();
        // Page 1 is the first real banner.
        pager.setCurrentItem(1, false); // 从第二个开始

        restartAutoScroll();
    }

    @Override
    public int getCount() {
        // For example, 3 banners give 5 pages.
        return banners == null || banners.length == 0 ? 0 : banners.length + 2; // 前后各加一个用来滚动
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (banners.length == 0) {
            return null;
        }

        int index;
        // Maps a page to its banner. With 3 banners, page 0 shows banner 2, page 4 shows banner 0,
        // and page 2 shows banner 1.
        if (position == 0) {
            index = banners.length - 1;
        } else if (position == banners.length + 1) {
            index = 0;
        } else {
            index = position - 1;
        }

        View itemView = bannerViews[position];
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(R.layout.essence_fragment_list_banner_item, container, false);

            ImageLoader.loadWithPlaceholder(
                (ImageView) itemView.findViewById(R.id.banner_item_image_view),
                banners[index].carouselImg,
                R.drawable.background_not_loaded);

            // There is one dot per banner, and the selected dot is at this page's banner. The dots
            // are built once with the page view and stay fixed with it.
            ViewGroup dotsViewGroup = (ViewGroup) itemView.findViewById(R.id.banner_item_dots_view_group);
            for (int i = 0; i < banners.length; ++i) {
                if (i != index) {
                    dotsViewGroup.addView(inflater.inflate(
                        R.layout.essence_fragment_list_banner_item_dot, dotsViewGroup, false));
                } else {
                    dotsViewGroup.addView(inflater.inflate(
                        R.layout.essence_fragment_list_banner_item_dot_selected, dotsViewGroup, false));
                }
            }

            // onClick reads the banner back from this tag.
            itemView.setTag(banners[index]);
            itemView.setOnClickListener(this);

            bannerViews[position] = itemView;
        }

        // Cached views are added again on each instantiation; destroyItem detaches them so this
        // add works.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new banners
        // replace old ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(
        int position,
        float positionOffset,
        int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both manual and automatic selections restart the 3-second countdown, so a swipe delays
        // the next automatic move.
        restartAutoScroll();
    }

    private void restartAutoScroll() {
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With 3 banners, settling on page 0 jumps to page 3 (length 5 minus 2), and settling on
        // page 4 jumps to page 1.
        if (state == ViewPager.SCROLL_STATE_IDLE) { // 检测循环
            if (pager.getCurrentItem() == 0) { // 如果是第一个则自动替换为真正的最后一个
                pager.setCurrentItem(bannerViews.length - 2, false);
            } else if (pager.getCurrentItem() == bannerViews.length - 1) { // 如果是最后一个则替换为第一个
                pager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }

        // Clicks whose tag is not a carousel item are ignored.
        if (!HomeData.HomeSection.CarouselItem.class.isInstance(view.getTag())) {
            return;
        }

        HomeData.HomeSection.CarouselItem banner = (HomeData.HomeSection.CarouselItem) view.getTag();
        Router.route(context, banner.carouselSchema);
    }

    /**
     * Holds the adapter weakly, so a pending message does not keep it alive. Messages that arrive
     * after it is collected do nothing.
     */
    private static class AutoScrollHandler extends Handler {
        private final WeakReference<HomeBannerAdapter> adapterRef;

        AutoScrollHandler(HomeBannerAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HomeBannerAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            int current = adapter.pager.getCurrentItem();
            // Moves forward with animation, or jumps without animation to page 0 from the last
            // page. The next step is scheduled by onPageSelected rather than from here.
            if (current < adapter.bannerViews.length - 1) {
                adapter.pager.setCurrentItem(current + 1, true);
            } else { // 滑到最后一个时
                adapter.pager.setCurrentItem(0, false);
            }
        }
    }
}
