/*
 * Shows a titled list of child records for one table. The table name, relation field and value,
 * data key and parent table name all come from the launching intent. onCreate_try parses the
 * intent before it builds the view, because both the title and the list fragment in
 * fl_layout_child_table_activity use those values.
 */
package cn.dradavo.mapzone.common;

import android.content.Intent;
import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.form.ChildTableListFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * 子对象列表界面
 * 
 */
public class ChildListActivity extends MzTitleBarActivity {
	public static final String INTENT_KEY_TABLE_NAME = "tableName";
	public static final String INTENT_KEY_RELATION_FIELD = "relationField";
	public static final String INTENT_KEY_RELATION_VALUE = "relationValue";
    public static final String INTENT_KEY_DATAKEY_VALUE = "dataKey";
    public static final String INTENT_KEY_PARENT_TABLE_VALUE = "parentTableName";

	private String tableName;
	private String relationField;
	private String relationValue;
	private String dataKey;
	private String parentTableName;

	private Table table;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_child_table_list_data);

		paraseIntent(getIntent());
		initView();
	}

	private void initView() {
		if (table != null) {
			// The title falls back to a plain list label when DataManager returns no table for the
			// intent's table name.
			setTitle(table.getTableAliasName() + "列表");
		} else {
			setTitle("列表");
		}
		ChildTableListFragment childTableListFragment = (ChildTableListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_layout_child_table_activity);
		// A fragment already in the container, as after the activity is recreated, is reused and
		// given the current intent values, so no second fragment is added on top of it.
		boolean restored = childTableListFragment != null;
		if (!restored) {
			childTableListFragment = ChildTableListFragment.createInstance(tableName, relationField, relationValue);
		} else {
			childTableListFragment.setTableName(tableName);
			childTableListFragment.setPrimaryKeyFieldName(relationField);
			childTableListFragment.setPrimaryKeyValue(relationValue);
		}
		childTableListFragment.setDataKey(dataKey);
		childTableListFragment.setParentTabeleName(parentTableName);
		if (!restored) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_layout_child_table_activity, childTableListFragment).commitAllowingStateLoss();
		}
	}

	private void paraseIntent(Intent intent) {
		// With no intent, every field stays null, and the fragment is still created with those
		// null values.
		if (intent == null) {
			return;
		}

		tableName = intent.getStringExtra(INTENT_KEY_TABLE_NAME);
		relationField = intent.getStringExtra(INTENT_KEY_RELATION_FIELD);
		relationValue = intent.getStringExtra(INTENT_KEY_RELATION_VALUE);
		dataKey = intent.getStringExtra(INTENT_KEY_DATAKEY_VALUE);
		parentTableName = intent.getStringExtra(INTENT_KEY_PARENT_TABLE_VALUE);
		table = DataManager.getInstance().getTableByID(tableName);
	}

	@Override
	protected boolean keycodeBack() {
		// Finishes the activity here and returns false.
		finish();
		return false;
	}
}
