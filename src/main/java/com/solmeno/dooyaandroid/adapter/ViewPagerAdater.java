/*
 * Builds each pager page on demand from two parallel lists: an image resource id and a caption.
 * instantiateItem creates a new vertical, centred LinearLayout holding the image above the
 * caption. It adds the page to the container and returns the page itself as the key. destroyItem
 * removes the page again, so pages are never cached or reused.
 */
package com.solmeno.dooyaandroid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One page per curtain type: images.get(i) with names.get(i) under it. The two lists are read in
 * step, so they must be the same length.
 */
public class ViewPagerAdater extends PagerAdapter {

    private Context context;
    private List<Integer> images;
    private List<String> names;

    public ViewPagerAdater(Context context, List<Integer> images, List<String> names) {
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The page count comes from images alone, so a shorter names list throws
        // IndexOutOfBoundsException once a page past its end is built.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new layout is built on every call. Nothing from earlier pages is kept.
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setImageResource(images.get(position));
        // Both children wrap their content, so an image larger than the page is not scaled down by
        // these layout params.
        page.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView name = new TextView(context);
        name.setText(names.get(position));
        name.setGravity(Gravity.CENTER);
        page.addView(name, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        container.addView(page);
        // The page object is the key, which isViewFromObject compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
