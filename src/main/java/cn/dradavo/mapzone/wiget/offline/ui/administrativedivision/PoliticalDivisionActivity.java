/*
 * Titled screen for choosing an administrative division. It reads the start mode from the
 * launching intent and hands it to a PoliticalDivisionFragment placed in the layout's container.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * <p>
 * Description: 行政区划
 * </P>
 **/

public class PoliticalDivisionActivity extends MzTitleBarActivity {

	public static final String INTENT_KEY_STATE = "action";

	// 全新的选择
	public static final int INIT_STATE_NEW = 0;

	// 使用上次的选择
	public static final int INIT_STATE_HISTORY = 1;

	private int initState;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);

		// A missing extra means a fresh selection, while INIT_STATE_HISTORY reuses the last
		// choice. The mode is read before initView so that the fragment receives it.
		initState = getIntent().getIntExtra(INTENT_KEY_STATE, INIT_STATE_NEW);

		setContentView(R.layout.activity_political_division_layout);

		setTitle("选择政区");

		initView();
	}

	@Override
	protected boolean keycodeBack() {

		return false;

	}

	private void initView() {

		PoliticalDivisionFragment fragment = new PoliticalDivisionFragment();
		fragment.setInitState(initState);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_tree_list_political_division_activity, fragment).commitAllowingStateLoss();
	}
}
