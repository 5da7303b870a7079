package com.landevan.ubabe.core.photoviewpager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevan.ubabe.core.BaseActivity;
import com.landevan.ubabe.core.helper.ImageLoader;
import com.squareup.picasso.Picasso;

import zhongan.com.sonny.R;

/**
 * Full-screen pager over the photos in PhotoCache. Each page shows the cached thumbnail at once
 * and then the original from the matching path. A tap on a page closes the viewer.
 */
public class PhotoViewPagerActivity extends BaseActivity {

    private static final String EXTRA_INDEX = "bitmaps_index";

    private TextView indicatorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_pager_activity);

        final int count = PhotoCache.getInstance().drawables.size();
        if (count == 0) {
            // Nothing was cached (no thumbnail had loaded), so there is nothing to page through.
            finish();
            return;
        }

        // The index is the tapped photo's place among the cached ones; when the tapped photo had
        // not loaded, it is the next cached one, which can pass the end.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), count - 1));

        indicatorTextView = (TextView) findViewById(R.id.page_indicator_text_view);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position, count);
            }
        });
        viewPager.setCurrentItem(index, false);
        showIndicator(index, count);
    }

    private void showIndicator(int position, int count) {
        indicatorTextView.setText((position + 1) + "/" + count);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PhotoCache.getInstance().drawables.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Drawable cached = copyOf(PhotoCache.getInstance().drawables.get(position));
            imageView.setImageDrawable(cached);

            String path = position < PhotoCache.getInstance().paths.size()
                    ? PhotoCache.getInstance().paths.get(position) : null;
            loadOriginal(imageView, path, cached);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            Picasso picasso = ImageLoader.getPicasso();
            if (picasso != null) {
                picasso.cancelRequest(imageView);
            }
            container.removeView(imageView);
        }
    }

    /**
     * A drawable of its own for the page, so the list's thumbnail keeps its bounds and callback.
     */
    private static Drawable copyOf(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable() : drawable;
    }

    /**
     * Loads the original over the thumbnail. The thumbnail is the placeholder, so it stays on the
     * page until the original arrives (or for good when it fails).
     */
    private static void loadOriginal(ImageView imageView, String path, Drawable placeholder) {
        Picasso picasso = ImageLoader.getPicasso();
        if (picasso == null || path == null || path.length() == 0) {
            return;
        }
        picasso.load(path).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
