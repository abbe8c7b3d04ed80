/*
 * Lets the user pick either grouping fields or statistics fields of one table, chosen by the
 * SETTING_TYPE intent extra. The GroupingInfo from the intent gives the table; its current fields
 * are preselected, and the selection limit is 4 in grouping mode and 2 in statistics mode. Each
 * tap updates the comma-joined summary through the adapter. Confirming writes the chosen field
 * names back into GroupingInfo, sends it in a BROADCAST_ACTION broadcast and closes the screen;
 * the clear button only resets the selection.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class GroupingStatisticsSettingActivity extends MzTitleBarActivity {
	public final static String BROADCAST_ACTION = "grouping_statistics_setting_result";
	public final static String INTENT_KEY_SETTING_TYPE = "SETTING_TYPE";
	public final static String INTENT_KEY_GROUPING_INFO = "grouping_info";

	public final static int SETTING_TYPE_GROUPING_FIELD = 1;
	public final static int SETTING_TYPE_STATISTICS_FIELD = 2;
	private TextView tvSelectField;
	private Button btnClear;
	private ListView lvFieldList;
	private GroupingStatisticsSettingAdapter adapter;
	private GroupingInfo groupingInfo;
	private int settingType;
	private Table table = null;

	private MzOnItemClickListener itemListen = new MzOnItemClickListener() {

		@Override
		public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
			GroupingStatisticsSettingActivity.this.onItemClick(position);
		}
	};

	private void onItemClick(int position) {
		boolean changed = adapter.onItemClick(position);
		// The summary text is rebuilt only when the adapter reports that the tap changed the
		// selection.
		if (changed) {
			updateFieldView();
		}
	}

	/**
	 * 更新已选字段的显示
	 */
	private void updateFieldView() {
		ArrayList<StructField> selectItem = adapter.getSelectItem();
		String selectStr = createSelectStr(selectItem);
		tvSelectField.setText(selectStr);
	}

	/**
	 * 根据所选的字段生成字符串描述
	 * 
	 * @param selectItem
	 * @return
	 */
	private String createSelectStr(ArrayList<StructField> selectItem) {
		MZLog.MZStabilityLog("");
		StringBuffer buffer = new StringBuffer();
		int size = selectItem.size();
		for (int i = 0; i < size; i++) {
			// Display text of each field, joined with commas and no spaces, so fields A, B and C
			// read "A,B,C".
			buffer.append(selectItem.get(i).toString());

			// 添加一个符号
			if (i != size - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_grouping_statistics_setting);

		initData();

	}

	private void initData() {

		Intent intent = getIntent();
		// A missing type extra defaults to grouping mode; the GroupingInfo extra has no default.
		settingType = intent.getIntExtra(INTENT_KEY_SETTING_TYPE, SETTING_TYPE_GROUPING_FIELD);
		groupingInfo = (GroupingInfo) intent.getSerializableExtra(INTENT_KEY_GROUPING_INFO);
		String tableName =groupingInfo.getTableName();
		
		table = DataManager.getInstance().getTable(tableName);
		// initView must run after table and settingType are set, because it fills the list through
		// getSelectFields, which reads both.
		initView();
		
		Struct structInfo = null;

		if (table != null) {
			structInfo = table.getStructInfo();
			// From here on tableName holds the table's display text, used only in the screen
			// title.
			tableName = table.toString();
		}

		TextView tvInfo = (TextView) findViewById(R.id.tv_info_grouping_statistics_setting);

		if (settingType == SETTING_TYPE_GROUPING_FIELD) {
			setTitle("\u9009\u62e9\u5206\u7ec4\u5b57\u6bb5(" + tableName + ")");
			tvInfo.setText("\u5206\u7ec4\u5b57\u6bb5\u6700\u591a\u5141\u8bb8\u9009\u62e94\u4e2a");

			// 设置默认的选择项
			adapter.setSelectItem(getDefaultSelectItems(groupingInfo.getGroupFields(), structInfo));
			// The adapter limits how many fields can be selected at once, matching the limit shown
			// in tvInfo.
			adapter.setMaxSize(4);
		} else {
			setTitle("\u9009\u62e9\u7edf\u8ba1\u5b57\u6bb5(" + tableName + ")");
			tvInfo.setText("\u7edf\u8ba1\u5b57\u6bb5\u6700\u591a\u5141\u8bb8\u9009\u62e92\u4e2a");

			adapter.setSelectItem(getDefaultSelectItems(groupingInfo.getSumFields(), structInfo));
			adapter.setMaxSize(2);
		}

		updateFieldView();

		addMenuButton("\u786e\u5b9a", new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				ArrayList<StructField> selectItem = adapter.getSelectItem();

				ArrayList<String> result = getStringList(selectItem);

				if (SETTING_TYPE_GROUPING_FIELD == settingType) {

					// Only the list for the current mode is replaced; the other list in
					// groupingInfo is sent back unchanged.
					groupingInfo.setGroupFields(result);
				} else {
					groupingInfo.setSumFields(result);
				}

				result(groupingInfo);

				finish();
			}
		});

	}

	/**
	 * Names not found in the table's structure are dropped, so a stale saved field is not
	 * preselected; a null structure gives an empty selection.
	 */
	private ArrayList<StructField> getDefaultSelectItems(ArrayList<String> selectItem, Struct structInfo) {
		ArrayList<StructField> result = new ArrayList<StructField>();

		if (structInfo == null) {
			return result;
		}
		for (String string : selectItem) {
			StructField structField = structInfo.getStructField(string);
			if (structField != null) {
				result.add(structField);
			}
		}
		return result;
	}

	/**
	 * 发送结果广播
	 * 
	 * @param groupingInfo
	 *            分组统计信息
	 */
	private void result(GroupingInfo groupingInfo) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION);
		intent.putExtra(INTENT_KEY_GROUPING_INFO, groupingInfo);
		// The updated GroupingInfo travels as a serializable extra under the same key used to
		// receive it.
		sendBroadcast(intent);
	}

	private ArrayList<String> getStringList(ArrayList<StructField> selectItem) {
		ArrayList<String> fields = new ArrayList<String>();
		for (StructField structField : selectItem) {
			// Stored field names are returned, not the display text shown in the summary, so the
			// broadcast holds names the query can use.
			fields.add(structField.sFieldName);
		}

		return fields;
	}

	private void initView() {
		tvSelectField = (TextView) findViewById(R.id.tv_select_field_grouping_statistics_setting);
		btnClear = (Button) findViewById(R.id.btn_clear_grouping_statistics_setting);
		lvFieldList = (ListView) findViewById(R.id.lv_field_list_grouping_statistics_setting);

		btnClear.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				clear();
			}
		});
		adapter = new GroupingStatisticsSettingAdapter(getBaseContext());
		lvFieldList.setAdapter(adapter);
		lvFieldList.setOnItemClickListener(itemListen);
		adapter.setItems(getSelectFields(groupingInfo.getTableName()));
	}

	private ArrayList<StructField> getSelectFields(String tableName) {
		ArrayList<StructField> result = new ArrayList<StructField>();
		if (table == null) {
			return result;
		}
		ArrayList<StructField> structFields = table.getStructFields();

		if (settingType == SETTING_TYPE_GROUPING_FIELD) {
			// Grouping mode offers every field of the table.
			result = structFields;
		} else {
			for (StructField structField : structFields) {

				
				// 统计字段必须是数字字段，并排除 PK_UID 字段
				if (structField.isNumberField() && !structField.sFieldName.toUpperCase().equals("PK_UID")) {
					result.add(structField);
				}
			}
		}

		return result;
	}

	private void clear() {
		tvSelectField.setText("");
		// Only the on-screen selection is reset; groupingInfo changes only when the confirm button
		// is pressed.
		adapter.clearSelect();
	}

}
