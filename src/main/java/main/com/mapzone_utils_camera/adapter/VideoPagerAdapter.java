/*
 * Feeds a ViewPager with AbstractAdjunct items, one AdjunctView per page, filled through setData.
 * destroyItem detaches a page, calls destory on it and keeps it in destroyCache, and
 * instantiateItem takes views from there before creating new ones. itemCache records, for each
 * position, the view most recently created there so getItem can return it. getItemPosition
 * compares a view's position tag with the current page of the hosting VideoPlayActivity and
 * returns POSITION_NONE only for a match, so notifyDataSetChanged recreates just the current page.
 */
package main.com.mapzone_utils_camera.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import main.com.mapzone_utils_camera.wiget.AdjunctView;

/**
 * @desc 添加附件的适配器
 * 主要用来加载附件【instantiateItem】与页签切换【getItemPosition】
 **/
public class VideoPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<AbstractAdjunct> adjunctList;

    /**
     * Pages removed by destroyItem wait here, and the oldest is handed out first.
     */
    private List<AdjunctView> destroyCache = new ArrayList<AdjunctView>();
    /**
     * Entries stay after destroyItem, so one may refer to a view that is now in destroyCache or
     * showing another position.
     */
    private SparseArray<AdjunctView> itemCache = new SparseArray<AdjunctView>();

    public VideoPagerAdapter(Context context, ArrayList<AbstractAdjunct> adjunctList) {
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
        AdjunctView adjunctView = createPageView();

        intView(adjunctView, adjunctList.get(position));

        container.addView(adjunctView);
        // This tag is read in getItemPosition to find the page currently shown.
        adjunctView.setTag(position);
        itemCache.put(position, adjunctView);
        return adjunctView;
    }

    private void intView(AdjunctView view, AbstractAdjunct adjunct) {
        // A reused view gets the new item's data here.
        view.setData(adjunct);
    }

    private AdjunctView createPageView() {
        AdjunctView view = null;
        if (destroyCache.size() > 0) {
            view = destroyCache.remove(0);
        } else {
            view = new AdjunctView(context);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AdjunctView adjunctView = (AdjunctView) object;
        container.removeView(adjunctView);
        // destory is called before the view becomes available for reuse.
        adjunctView.destory();
        destroyCache.add(adjunctView);
    }

    public AdjunctView getItem(int position) {
        return itemCache.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // The context has to be a VideoPlayActivity for this cast.
        int pager_idx = ((VideoPlayActivity) context).getCurrentPagerIdx();
        // For example, when the current page is 0, only the view tagged 0 gets POSITION_NONE and
        // is rebuilt on notifyDataSetChanged.
        if (pager_idx == (int) view.getTag()) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }
}
