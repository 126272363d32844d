/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner, not served by any registry):
 * start() makes one page per image through the image loader and shows them in a ViewPager;
 * a tap on a page tells the OnBannerListener its position. No automatic page flipping.
 */
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private ImageLoaderInterface imageLoader;
    private List<?> images = new ArrayList<Object>();
    private OnBannerListener listener;

    /**
     * Layout attributes are ignored and no indicator is drawn here; the library's default style
     * shows indicator dots, and its pages loop from the last back to the first, which these pages
     * never do.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            View page = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(i), page);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.OnBannerClick(position);
                }
            });
            pages.add(page);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }
}
