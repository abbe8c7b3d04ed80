/*
 * Hosts one fragment at a time in a bottom frame layout, whose id is given at construction. The
 * frame is shown when a fragment is set and hidden again when the fragment is closed.
 */
package cn.dradavo.mapzone.command;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 底部fragment management类
 * 
 */
public class UniBottomFragmentManager {
	private int framlayouID;
	private Fragment currentFragment;

	public UniBottomFragmentManager(int layoutid) {
		framlayouID = layoutid;
	}

	public void setUniBottomFragment(Fragment fragment, FragmentActivity activity) {
		// 如果当前Fragment为空或者lastFragmentClass不是当前类，则需要显示fragment，要不然为无效
		if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) { 
			// 在MainActivity中取到框架
			activity.findViewById(framlayouID).setVisibility(View.VISIBLE);
			// 获取Fragment 管理器
			activity.getSupportFragmentManager().beginTransaction().replace(framlayouID, fragment).commitAllowingStateLoss();
			// Only the class is compared, so setting another instance of the same fragment class
			// is ignored and the first instance stays current.
			currentFragment = fragment;
		}
	}
	
	public void closeBottomFragment(FragmentActivity activity) {
		if (currentFragment != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
			activity.findViewById(framlayouID).setVisibility(View.GONE);
			currentFragment = null;
		}
	}
	
	/**
	 * 获取当前fragment
	 * @return 当前fragment
	 */
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	public void initCurrentFragment() {
		if (currentFragment != null) {
			// Drops only the reference. It does not remove the fragment or hide the frame, so the
			// next set call shows a fragment even if it has the same class.
			currentFragment = null;
		}
	}
}
