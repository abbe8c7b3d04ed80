/*
 * Titled screen that explains map levels by placing a MapLevelFragment into the container of the
 * shared political division layout.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

public class MapLevelStateActivity extends MzTitleBarActivity {

	public static final String INTENT_KEY_STATE = "action";

	// 全新的选择
	public static final int INIT_STATE_NEW = 0;

	// 使用上次的选择
	public static final int INIT_STATE_HISTORY = 1;

	private int initState;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);


		setContentView(R.layout.activity_political_division_layout);

		setTitle("地图层级说明");

		initView();
	}

	@Override
	protected boolean keycodeBack() {

		return false;

	}

	private void initView() {

		MapLevelFragment fragment = new MapLevelFragment();

		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_tree_list_political_division_activity, fragment).commitAllowingStateLoss();
	}
}
