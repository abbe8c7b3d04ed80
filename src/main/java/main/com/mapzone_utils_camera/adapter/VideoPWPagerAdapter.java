/*
 * Supplies ViewPager pages for a list of AdjunctBean, one AdjunctPWView per page, each filled by
 * setData. Views removed in destroyItem go to destroyCache, and createPageView reuses them before
 * creating new ones. itemCache maps a position to the view last created for it, so getItem can
 * reach that view. getItemPosition asks the hosting VideoPlayActivity for its current page and
 * marks only that page POSITION_NONE, so notifyDataSetChanged rebuilds the current page and keeps
 * the others. The context must therefore be a VideoPlayActivity.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.com.mapzone_utils_camera.wiget.AdjunctPWView;
import main.java.com.mz_map_adjunct.AdjunctBean;

/**
 *@desc 适配器
 *       主要用来加载附件【instantiateItem】与页签切换【getItemPosition】
 **/
public class VideoPWPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<AdjunctBean> adjunctList;

    /**
     * Detached views waiting for reuse; createPageView takes the oldest first.
     */
    private List<AdjunctPWView> destroyCache = new ArrayList<AdjunctPWView>();
    /**
     * destroyItem leaves entries here, so an entry can point at a view that has moved to
     * destroyCache or been reused for another position.
     */
    private SparseArray<AdjunctPWView> itemCache = new SparseArray<AdjunctPWView>();
    public VideoPWPagerAdapter(Context context, ArrayList<AdjunctBean> adjunctList) {
        this.context = context;
        this.adjunctList = adjunctList;
    }

    @Override
    public int getCount() {
        return adjunctList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdjunctPWView adjunctView = createPageView();

        intView(adjunctView, adjunctList.get(position));

        container.addView(adjunctView);
        // The position stored in the tag is what getItemPosition compares with the current page.
        adjunctView.setTag(position);
        itemCache.put(position,adjunctView);
        return adjunctView;
    }

    private void intView(AdjunctPWView view, AdjunctBean adjunct) {
        // A recycled view is filled again with the new page's bean.
        view.setData(adjunct);
    }

    private AdjunctPWView createPageView() {
        AdjunctPWView view = null;
        if (destroyCache.size() > 0) {
            view = destroyCache.remove(0);
        } else {
            view = new AdjunctPWView(context);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AdjunctPWView adjunctView = (AdjunctPWView) object;
        container.removeView(adjunctView);
        // destory runs before the view enters the reuse list.
        adjunctView.destory();
        destroyCache.add(adjunctView);
    }

    public AdjunctPWView getItem(int position){
        return itemCache.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        View view  = (View)object;
        // The cast requires the context to be a VideoPlayActivity.
        int pager_idx = ((VideoPlayActivity)context).getCurrentPagerIdx();
        // For example, with current page 2, the view tagged 2 returns POSITION_NONE and is
        // destroyed and created again on notifyDataSetChanged, while every other page stays.
        if (pager_idx == (int)view.getTag()) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }
}
