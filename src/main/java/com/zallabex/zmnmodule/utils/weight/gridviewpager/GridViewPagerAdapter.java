/*
 * Serves a ViewPager with grid views that the caller built beforehand, one per page. Each page
 * view is also the key object that the pager hands back.
 */
package com.zallabex.zmnmodule.utils.weight.gridviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page per grid view.
 */
public class GridViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<GridView> pages;

    public GridViewPagerAdapter(Context context, List<GridView> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * This holds because instantiateItem returns the page view itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = pages.get(position);
        // A view can have only one parent, so a page still attached somewhere is detached first;
        // otherwise addView would throw IllegalStateException.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the list keeps it, so the same GridView is reused when the
        // page returns.
        container.removeView((View) object);
    }
}
