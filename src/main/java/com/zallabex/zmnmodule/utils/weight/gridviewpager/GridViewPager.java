/*
 * Lays out a flat list as pages of rows times columns items, one WrapContentGridView per ViewPager
 * page, with a row of gray dots and a marker view that slides along them during swipes.
 * setGridViewPagerDataAdapter copies the list and grid size and calls init. init builds or reuses
 * the page grids, gets each page's item adapter and click handling from the data adapter, rebuilds
 * the dots in the host view and hooks up listeners. The dot spacing measured after layout is
 * shared with the scroll listener, and onMeasure sizes the pager to its tallest page.
 */
package com.zallabex.zmnmodule.utils.weight.gridviewpager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zallabex.zmnmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 封装多个带ViewPager带分页的Listview
 */
public class GridViewPager extends ViewPager {
    /**
     * One grid per page, reused across init calls and read by onMeasure and the pager adapter.
     */
    private List<GridView> mLists = new ArrayList();
    private int rowInOnePage;
    private int columnInOnePage;
    private List listAll;
    private GridViewPagerAdapter adapter;
    private GridViewPagerDataAdapter gridViewPagerDataAdapter;
    View fragment_add;
    LinearLayout mLinearLayout;
    View mView;
    /**
     * Pixel distance between the left edges of neighbouring dots; stays 0 until a layout pass
     * after init, so the marker cannot move before then.
     */
    float diatance=0;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    Context context;

    public GridViewPager(Context context) {
        super(context);
        this.context=context;
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    /**
     * 设置每一页listView的数据
     */
    public void setGridViewPagerDataAdapter(GridViewPagerDataAdapter gridViewPagerDataAdapter, View fragment_add) {
        this.gridViewPagerDataAdapter = gridViewPagerDataAdapter;
        this.fragment_add = fragment_add;
        // A null or empty list skips init and leaves the existing pages as they were.
        if (gridViewPagerDataAdapter.listAll == null || gridViewPagerDataAdapter.listAll.size() == 0) {
            return;
        } else {
            listAll = gridViewPagerDataAdapter.listAll;
            rowInOnePage = gridViewPagerDataAdapter.rowInOnePage;
            columnInOnePage = gridViewPagerDataAdapter.columnInOnePage;
        }
        init();
    }


    public void init() {
//        获分页的页数
        int everyPageListSize = rowInOnePage * columnInOnePage;
        // Page count rounds up: 10 items in 2 rows of 4 give 10 / 8 = 1, plus 1 for the remainder,
        // so 2 pages. Zero rows or columns make this division throw ArithmeticException.
        int pageListSize = listAll.size() / (everyPageListSize) + (listAll.size() % (everyPageListSize) == 0 ? 0 : 1);

        if (mLists.size() > pageListSize) {
            for (int i = mLists.size() - 1; i >= pageListSize; i--)
                mLists.remove(i);
        }
        for (int i = 0; i < pageListSize; i++) {
            final int pageIndex = i;
            WrapContentGridView pageListView = null;
            // Existing grids are reused and only get a new column count, adapter and click
            // listener; new ones are styled once on creation.
            if (i < mLists.size())
                pageListView = (WrapContentGridView) mLists.get(i);
            else {
                pageListView = new WrapContentGridView(this.getContext());
                pageListView.setGravity(Gravity.CENTER);
                pageListView.setClickable(false);
                pageListView.setFocusable(true);
                pageListView.setVerticalSpacing(40);
                pageListView.setSelector(new ColorDrawable(0));
                mLists.add(pageListView);
            }
            pageListView.setNumColumns(columnInOnePage);
            // Exclusive end index of this page's slice, capped at the list size: with 10 items and
            // 8 per page, page 1 covers indices 8 to 10.
            int realCountInPage = (pageIndex + 1) * everyPageListSize > listAll.size() ? listAll.size() : (pageIndex + 1) * everyPageListSize;
            pageListView.setAdapter(gridViewPagerDataAdapter.getGridViewAdapter(listAll.subList(pageIndex * everyPageListSize, realCountInPage), pageIndex));
            // The captured page index lets the data adapter know both the position within the page
            // and which page was tapped.
            pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gridViewPagerDataAdapter.onItemClick(parent, view, position, id, pageIndex);
                }
            });

        }
        // Unregisters the previous init's listener before mView is looked up again and a new one
        // is added, so repeated calls do not pile up listeners.
        if (mView != null && mGlobalLayoutListener != null) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        mLinearLayout = fragment_add.findViewById(R.id.ll_points);
        mLinearLayout.removeAllViews();
        mView = fragment_add.findViewById(R.id.v_redpoint);
        // With one page no dots are added and the marker is hidden; otherwise the dot count equals
        // the page count.
        if (pageListSize <= 1) {
            mView.setVisibility(INVISIBLE);
        } else {
            mView.setVisibility(VISIBLE);
            initData();
        }
        initEvent();
        adapter = new GridViewPagerAdapter(getContext(), mLists);
        this.setAdapter(adapter);
    }

    private void initEvent() {
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mLists==null||mLists.size()<=1)
                    return;
                else {
                    // Spacing is dot width plus the 20px margin set in initData; two dots always
                    // exist here, because dots are built whenever there are two or more pages.
                    diatance = mLinearLayout.getChildAt(1).getLeft() - mLinearLayout.getChildAt(0).getLeft();
                    Log.d("两点间距", diatance + "测出来了");
                }
            }
        };
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Replaces any listener set by an earlier init rather than adding another.
        this.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
/*                
                v为偏移百分比，diatance为两点间距，i1为偏移的px
*/

                int pageIndex = i % mLists.size();
                float leftDis = 0f;
                // Dot spacing times the fractional page position: with 26px spacing, halfway from
                // page 1 to page 2 gives 26 * 1.5 = 39px.
                leftDis = (diatance * (pageIndex + v));  //直接比例获得
                // The marker's parent must be a RelativeLayout or this cast fails.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                layoutParams.leftMargin = Math.round(leftDis);
                mView.setLayoutParams(layoutParams);
                Log.d("红点在这", leftDis + "");
            }

            @Override
            public void onPageSelected(int i) {

            }


            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

    }

    private void initData() {
        for (int i = 0; i < mLists.size(); i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.gray_circle);
            // Square dots sized by the x6 dimension; every dot after the first gets a 20px gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (context.getResources().getDimension(R.dimen.x6)), (int) (context.getResources().getDimension(R.dimen.x6)));
            if (i != 0) {
                params.leftMargin = 20;
            }
            view.setLayoutParams(params);
            mLinearLayout.addView(view);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //取各页中最大的高度作为ViewPager的高度
        int maxHeight = 0;
        for (int i = 0; mLists != null && i < mLists.size(); i++) {
            View view = mLists.get(i);
            //注意：调用此方法计算其宽和高
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            //得到每个view对应的高
            int measuredHeight = view.getMeasuredHeight();
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight;
            }
        }
        maxHeight = maxHeight + this.getPaddingBottom() + this.getPaddingTop();
        // Forcing the tallest page's height plus padding keeps the pager from collapsing; with no
        // pages it is only the padding.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
