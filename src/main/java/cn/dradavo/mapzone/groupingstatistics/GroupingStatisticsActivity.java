/*
 * Lets the user choose group and sum fields for one table and then runs the grouped statistics.
 * The table name and an optional filter SQL come from the launching intent and seed a GroupingInfo
 * with subtotals enabled. Tapping either field label opens GroupingStatisticsSettingActivity with
 * the current info. The edited info comes back by broadcast and replaces the field, and the labels
 * are redrawn in onResume_try. The menu button hands the info to GroupingStatisticsHelper once
 * both labels are filled, and the info is kept across instance state saves.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

/**
 * 分组统计主页,设置分组和统计字段
 *
 *
 */
public class GroupingStatisticsActivity extends MzTitleBarActivity {

	/**
	 * 表名的intent 键
	 */
	public final static String INTENT_KEY_TALENAME = "grouping_statistics_table_name";

	private TextView tvGroupingField;
	private TextView tvStatisticsField;
	private MBroadcastReceiver mBroadcastReceiver;
	public static final String SAVE_KEY_GROUPING_INFO = "groupingInfo";
	private GroupingInfo info;
	private String tableName;
	private GroupingStatisticsHelper groupHelper;

	/**
	 * 接收广播更新分组统计的设置
	 */
	public class MBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replaces the field; the labels are redrawn from it in onResume_try. A missing
			// extra sets info to null, after which onResume_try leaves the labels unchanged.
			GroupingInfo infoReturn = (GroupingInfo) intent.getSerializableExtra("grouping_info");
			info = infoReturn;
		}
	}

	// 按钮监听
	private MzOnClickListener viewListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			// 注册广播接收返回的字段
			registerBroadcast();

			// 2: 选择统计字段, 1: 选择分组字段
			int settingType = v.getId() == R.id.tv_statistics_field_grouping_statistics ? 2 : 1;
			Intent intent = new Intent(context, GroupingStatisticsSettingActivity.class);
			intent.putExtra("SETTING_TYPE", settingType);

			intent.putExtra("grouping_info", info);
			startActivity(intent);
		}
	};

	private void updateInfo(GroupingInfo info) {
		MZLog.MZStabilityLog("");
		// Without a structure, for an empty or unknown table name, the labels show the raw field
		// names.
		Struct structInf = getStructInf(info.getTableName());
		tvGroupingField.setText(getListStr(info.getGroupFields(), structInf));
		tvStatisticsField.setText(getListStr(info.getSumFields(), structInf));
	}

	private Struct getStructInf(String tableName) {
		if (TextUtils.isEmpty(tableName))
			return null;
		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table != null)
			return table.getStructInfo();
		return null;
	}

	/**
	 * Joins the names with commas, using StructField.toString() for each field the structure
	 * knows. Example: fields a,b where only a is known give a's text, a comma, then b.
	 */
	private String getListStr(ArrayList<String> sumFields, Struct inf) {
		MZLog.MZStabilityLog("");
		StringBuffer str = new StringBuffer();
		int len = sumFields.size();
		for (int i = 0; i < len; i++) {
			String sumField = sumFields.get(i);
			String alias = sumField;
			if (inf != null) {
				StructField field = inf.getStructField(sumField);
				if (field != null)
					alias = field.toString();
			}
			str.append(alias);
			if (i != len - 1)
				str.append(",");
		}
		return str.toString();
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_grouping_statistics);
		setTitle("分组统计");

		this.addMenuButton("统计", new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// The check reads the label text rather than info, so it depends on onResume_try
				// having redrawn the labels.
				if (checkRequiredFields())
					groupingStatistics();
			}

		});

		// Runs after setContentView so that findViewById can resolve the layout's views.
		init();

	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		Log.i("TAG", "onSaveInstanceState");
		super.onSaveInstanceState(outState, outPersistentState);
		if (info != null) {
			outState.putSerializable(SAVE_KEY_GROUPING_INFO, info);
			Log.i("TAG", "put info = " + info);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (info != null) {
			outState.putSerializable(SAVE_KEY_GROUPING_INFO, info);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("TAG", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate, so a saved info replaces the one initData built, and
		// onResume_try then displays it.
		Object infoSave = savedInstanceState.getSerializable(SAVE_KEY_GROUPING_INFO);
		if (infoSave != null && infoSave instanceof GroupingInfo) {
			info = (GroupingInfo) infoSave;
			Log.i("TAG", "get info = " + info);
		}

	}

	@Override
	protected void onResume_try() throws Exception {
		super.onResume_try();
		if (info != null)
			updateInfo(info);
	}

	private void registerBroadcast() {
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new MBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("grouping_statistics_setting_result");
			// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps away
			// from this receiver. Older versions take only senders holding the app's signature
			// permission.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mBroadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mBroadcastReceiver, mFilter, getPackageName() + ".permission.RECEIVER", null);
			}
		}
	}

	/**
	 *
	 * checkRequiredFields:检测分组字段和统计字段是否已经设置
	 *
	 * @return boolean
	 */
	private boolean checkRequiredFields() {
		MZLog.MZStabilityLog("");
		if (TextUtils.isEmpty(tvGroupingField.getText())) {
			Toast.makeText(this, "请选择分组字段", Toast.LENGTH_LONG).show();
			return false;
		} else if (TextUtils.isEmpty(tvStatisticsField.getText())) {
			Toast.makeText(getBaseContext(), "请选择统计字段", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void groupingStatistics() {
		groupHelper.loadData(info);
	}

	private void init() {
		// Must run first, because the filter check below reads info.
		initData();
		tvGroupingField = (TextView) findViewById(R.id.tv_grouping_field_grouping_statistics);
		tvStatisticsField = (TextView) findViewById(R.id.tv_statistics_field_grouping_statistics);

		tvGroupingField.setOnClickListener(viewListen);
		tvStatisticsField.setOnClickListener(viewListen);

		// The filter panel appears only when QUERYFILTERSQL was non-empty; its text comes from the
		// separate QUERYFILTERSTR extra.
		if (!TextUtils.isEmpty(info.getQueryFilter())) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.tv_statistics_field_grouping_filter_ll);
			TextView text = (TextView) findViewById(R.id.tv_statistics_field_grouping_filter);
			layout.setVisibility(View.VISIBLE);
			String queryStr = getIntent().getStringExtra("QUERYFILTERSTR");
			if (!TextUtils.isEmpty(queryStr)) {
				// Entries of the form field:values are separated by ';', and values by ','.
				// Example: F:1,2 shows F's alias, then each value replaced by its dictionary item
				// name when one is found. An entry without ':' makes index 1 throw
				// ArrayIndexOutOfBoundsException.
				String[] listF = queryStr.split(";");
				String textStr = "";
				for (String curF : listF) {
					String curFName = curF.split(":")[0];
					// The limit of 2 keeps any further colons inside the values part.
					String curFValues = curF.split(":", 2)[1];
					StructField structF = DataManager.getInstance().getTable(tableName).getStructField(curFName);
					String curFAlias = structF.sFieldAliasName;
					if (structF.hasDictionary()) {
						Dictionary osdict = DataManager.getInstance().getDictionary(structF);
						String[] listV = curFValues.split(",");
						String values = "";
						for (String curvalue : listV) {
							DictionaryItem codeItem = osdict.find(curvalue);
							if (null == codeItem)
								values += "," + curvalue;
							else
								values += "," + codeItem.name;
						}
						// Removes the comma added in front of the first value.
						curFValues = values.replaceFirst(",", "");
					}
					if (TextUtils.isEmpty(textStr))
						textStr = curFAlias + " : " + curFValues;
					else
						textStr += "\n" + curFAlias + " : " + curFValues;
				}
				text.setText(textStr);
			}
		}

	}

	private void initData() {

		tableName = getIntent().getStringExtra(INTENT_KEY_TALENAME);
		String sql = getIntent().getStringExtra("QUERYFILTERSQL");

		info = new GroupingInfo(tableName);
		// Subtotal rows are always requested from this screen.
		info.setShowSum(true);
		if (!TextUtils.isEmpty(sql)) {
			info.setQueryFilter(sql);
		}

		groupHelper = new GroupingStatisticsHelper((ViewGroup) findViewById(R.id.layout_grouping_statistics_view_activity));

	}

	@Override
	protected void onDestroy_try() throws Exception {
		super.onDestroy_try();
		if (mBroadcastReceiver != null) {
			// The receiver exists only if a field label was tapped, hence the null check.
			this.unregisterReceiver(mBroadcastReceiver);
		}
	}

}
