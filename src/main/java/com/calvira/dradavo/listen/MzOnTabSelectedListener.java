/*
 * Tab listener for a Material TabLayout that runs the selected, unselected and reselected _try
 * methods without any repeat filter, catching any Exception from each. The tab's own view supplies
 * both the context and the view for onError, with defErrorHandle used when onError returns false.
 */
package com.calvira.dradavo.listen;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.calvira.dradavo.error.ErrorHandle;

/**
 * 安全的OnTabSelectedListener tabLayout的Tab
 *
 */
public abstract class MzOnTabSelectedListener extends ErrorHandle
        implements TabLayout.OnTabSelectedListener {

    /**
     * 复写此类Do禁止使用
     */
    @Deprecated
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        try {
            onTabSelected_try(tab);
        } catch (Exception e) {
            e.printStackTrace();
            // The tab's view is looked up only when an error occurs.
            View view = tab.view;
            if (!onError(e, view.getContext(), view)){
                defErrorHandle(e, view.getContext(), view);
            }
        }
    }

    /**
     * 复写此类Do禁止使用
     */
    @Deprecated
    @Override
    public final void onTabUnselected(TabLayout.Tab tab)  {
        try {
            onTabUnselected_try(tab);
        } catch (Exception e) {
            e.printStackTrace();
            View view = tab.view;
            if (!onError(e, view.getContext(), view)){
                defErrorHandle(e, view.getContext(), view);
            }
        }
    }

    /**
     * 复写此类Do禁止使用
     */
    @Deprecated
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // TabLayout calls this when the already selected tab is tapped again, so each repeated tap
        // reaches onTabReselected_try.
        try {
            onTabReselected_try(tab);
        } catch (Exception e) {
            e.printStackTrace();
            View view = tab.view;
            if (!onError(e, view.getContext(), view)){
                defErrorHandle(e, view.getContext(), view);
            }
        }
    }


    /**
     * 点击执行代码，不需要try、catch
     */
    public abstract void onTabSelected_try(TabLayout.Tab tab) throws Exception;
    public abstract void onTabUnselected_try(TabLayout.Tab tab) throws Exception;
    public abstract void onTabReselected_try(TabLayout.Tab tab) throws Exception;
}
