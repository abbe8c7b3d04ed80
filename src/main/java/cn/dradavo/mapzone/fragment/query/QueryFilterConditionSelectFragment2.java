/*
 * Builds a filter panel that lists a table's fields, minus a fixed exclude list, and lets the user
 * enter a condition per field through QueryFileldsAdapter2. On confirm, query() reads the
 * adapter's filter map and clicked positions and builds three strings: a SQL where clause, a
 * field:value summary, and a deduplicated position list. It saves them through MapzoneConfig under
 * keys made of the table name plus the static key constants, adds the summary to a '#'-separated
 * history, and swaps in the results fragment. Reset clears the same three keys. initExcludeFields
 * must run before the list is filled, because the field filter reads that static list.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryFileldsAdapter2;
import cn.dradavo.mapzone.listen.OnCompleteClicklister;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QueryFilterConditionSelectFragment2 extends MzTryFragment {

	public static String DICTIONARYSELECTED = "DICTIONARYSELECTED";
	// 点选位置（逗号分隔）
	public static String CHAXUNCLICKPOINT = "CHAXUNCLICKPOINT";

	// 查询信息（字段:值，分号分隔）
	public static String CHAXUNDATE = "CHAXUNDATE";

	// where语句
	public static String CHAXUNFILTERSTR = "CHAXUNFILTERSTR";

	public static final String INTENT_KEY_TABLENAME = "tableName";
	public OnCompleteClicklister onCompleteClicklister;

	/**
	 * Name of the layer table whose fields are listed; it is also the prefix of every stored query
	 * key, so reset and query read and write entries per table.
	 */
	private String tableName;
	private View parentView;
	private ListView filesListView;

	/**
	 * Stays null until initListAdapter finds the table; reset, query and both height methods do
	 * nothing while it is null.
	 */
	private QueryFileldsAdapter2 queryFileldsAdapter2;
	private Activity activity;

	// 不参与查询条件的系统字段
	public static ArrayList<String> excludeFields;

	// 查询历史
	public static String QUERYHISTORY = "QUERYHISTORY";

	private TextView query_fragment_reset;

	private TextView query_fragment_sure;

	/**
	 * Pixel height of one list row, taken from list_more_size2 once the adapter is set up.
	 */
	private int dimension;

	private LinearLayout query_fragment_setting_ll;

	/**
	 * One listener shared by the panel's clickable views; it branches on the clicked view's id.
	 */
	MzOnClickListener onClickListener = new MzOnClickListener() {
		@Override
		public void onClick_try(View view) throws Exception {
			int id = view.getId();
			if (id == R.id.query_fragment_reset) {

				// Without an adapter nothing is cleared, not even the three stored strings.
				if (queryFileldsAdapter2 != null) {
					// 点选位置置空
					MapzoneConfig.getInstance().putString(tableName + CHAXUNCLICKPOINT, "");
					// 查询信息
					MapzoneConfig.getInstance().putString(tableName + CHAXUNDATE, "");
					// sql语句
					MapzoneConfig.getInstance().putString(tableName + CHAXUNFILTERSTR, "");
					// 过滤条件置空
					queryFileldsAdapter2.resetFilter();

					// Redraws the rows so their inputs show the cleared filter.
					queryFileldsAdapter2.notifyDataSetChanged();
				}

			} else if (id == R.id.query_fragment_sure) {
				query();
			} else if (id == R.id.query_fragment_setting_ll) {
				// 切换到查询设置界面
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				QuerySettingQFilterFieldsFragment fragment = new QuerySettingQFilterFieldsFragment(activity,
						tableName);
				transaction.replace(R.id.query_fragment_content_fl, fragment).commitAllowingStateLoss();
				// currentType and the listener call record which panel the content container now
				// shows; here 7 is passed with an empty table name.
				QueryFragment.currentType = 7;
				QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(7,"");
			} else if (id == R.id.query_fragment_history_ll) {
				// 切换到查询历史界面
				QueryHistoryFragment fragment = new QueryHistoryFragment(activity,tableName);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment_content_fl, fragment).commitAllowingStateLoss();
				QueryFragment.currentType = 3;
				QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(3,tableName);
			}
		}

	};

	/**
	 * The table name is set straight on the field rather than in a Bundle.
	 */
	public static QueryFilterConditionSelectFragment2 createInstance(String tableName) {
		QueryFilterConditionSelectFragment2 queryFile = new QueryFilterConditionSelectFragment2();
		queryFile.setTableName(tableName);

		return queryFile;
	}

	@Override
	public void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		// Kept for later resource, window and adapter use, so the other methods rely on onCreate
		// having run first.
		this.activity = getActivity();
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.liebiao_query__filter_fg, container, false);

		MZLog.MZStabilityLog("QueryFilterConditionSelectFragment2，执行查询条件");

		// Must come before initView, because initListAdapter's field filter calls contains() on
		// excludeFields, which is null until this runs.
		initExcludeFields();

		initView();

		return parentView;
	}

	/**
	 * Rebuilds the static list on each call, replacing any earlier one; the names are upper case
	 * because field names are upper-cased before the contains() check.
	 */
	public static void initExcludeFields() {
		excludeFields = new ArrayList<>();
		excludeFields.add("PK_UID");
		excludeFields.add("MZLENGTH");
		excludeFields.add("MZAREA");
		excludeFields.add("GEOMETRY");
		excludeFields.add("MZGUID");
		excludeFields.add("EXTBLOB");
		excludeFields.add("OBJECTID");
		excludeFields.add("SHAPE_LENGTH");
		excludeFields.add("SHAPE_AREA");
	}

	/**
	 * Binds the reset, confirm and history views to the shared listener, then fills the list.
	 */
	public void initView() {
		filesListView = parentView.findViewById(R.id.tool_query_lv);
		query_fragment_reset = (TextView) parentView.findViewById(R.id.query_fragment_reset);
		query_fragment_reset.setOnClickListener(onClickListener);
		query_fragment_sure = (TextView) parentView.findViewById(R.id.query_fragment_sure);
		query_fragment_sure.setOnClickListener(onClickListener);
		LinearLayout query_fragment_history_ll = (LinearLayout) parentView.findViewById(R.id.query_fragment_history_ll);
		query_fragment_history_ll.setOnClickListener(onClickListener);

		initListAdapter();
	}

	/**
	 * 设置图层名称
	 * 
	 * @param tableName
	 */
	public void setTableName(String tableName) {

		this.tableName = tableName;
	}

	/**
	 * Keeps every field not in excludeFields, comparing in upper case, so a field named 'objectid'
	 * is dropped as 'OBJECTID'. If the table is not found, it returns with no adapter set.
	 */
	private void initListAdapter() {

		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table == null) {
			return;
		}
		// 过滤一些系统字段
		ArrayList<StructField> structFields = table.getStructFields();
		int length = structFields.size();
		ArrayList<StructField> filterFields = new ArrayList<StructField>();

		for (int i = 0; i < length; i++) {
			StructField structField = structFields.get(i);
			String mz_fieldName = structField.sFieldName;
			if (!excludeFields.contains(mz_fieldName.toUpperCase())) {
				filterFields.add(structField);
			}
		}

		queryFileldsAdapter2 = new QueryFileldsAdapter2(activity, filterFields, this);
		queryFileldsAdapter2.setFragment(this);
		filesListView.setAdapter(queryFileldsAdapter2);

		dimension = (int) activity.getResources().getDimension(R.dimen.list_more_size2);
	}

	/**
	 * Sizes the inflated panel to query_panel_width pixels wide and to the full parent height.
	 */
	private void initDisplay() {
		int width = (int) activity.getResources().getDimension(R.dimen.query_panel_width) ;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(lp);
	}

	/**
	 * Starts the view one own-width to the right (x offset 1.0 RELATIVE_TO_SELF) and slides it
	 * into place over 300 ms.
	 */
	public static TranslateAnimation moveToViewLocation() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(300);
		return mHiddenAction;
	}

	/**
	 * 1.从用户输入的数据中，截取有意义的数据拼接 1.1.针对数字型字段
	 * 2.按逗号分隔出来的数据，查询的条件：绝对相等和……,  ,……,……这种mz_fieldName的条件一起判断，以便更准确
	 *  
	 */
	private void query() {

		// Nothing is stored, recorded or shown unless the adapter exists.
		if (queryFileldsAdapter2 != null) {

			// where语句
			String filterString = "";
			// 查询信息
			String queryString = "";
			// HashMap 的键值取出，这里应该是没有重复的字段
			HashMap<String, String> filters = queryFileldsAdapter2.getFilters();
			// Each entry maps a field name to the raw text the user entered; how that text is read
			// depends on the field's input type, below.
			Iterator<String> it = filters.keySet().iterator();
			String key = "";

			while (it.hasNext()) {

				key = it.next();

				String value = filters.get(key);

				// Looks up the field's input type, which selects the parsing branch.
				Table table = DataManager.getInstance().getTable(tableName);
				UniInputType inputType = table.getStructField(key).getInputType();

				// An empty name or value adds nothing to either the where clause or the summary.
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}

				// Numeric fields accept the text null, a range such as '10-5', or a single number
				// meaning 0 up to it.
				if (inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble) {

					// 1.如果是Double和Int型字段，拆分成两段
					if (value.equals("null")) {
						if (TextUtils.isEmpty(filterString)) {
							filterString = key + "  =  ''";
						} else {
							filterString += " and " + key + "  =  ''";
						}
					} else {
						// Splitting on '-' turns a leading minus into an empty first part, which
						// is treated as a lower bound of 0. For example, '-5' gives ['', '5'] and
						// becomes 'between 0 and 5'. Text with two or more dashes yields three or
						// more parts; it adds no where condition but still enters the summary.
						String[] temp = value.split("-");

						if (temp.length == 2) {

							// 2.输入了起始值和结束值
							String ss1 = temp[0];
							String ss2 = temp[1];

							// Plain digit text stays bare; anything else is wrapped in single
							// quotes, with its own quotes doubled.
							String sql1 = toNumberLiteral(ss1);
							String sql2 = toNumberLiteral(ss2);

							if (TextUtils.isEmpty(filterString)) {
								// 4.起始值为空
								if (TextUtils.isEmpty(ss1)) {
									filterString = key + " between 0 and " + sql2;
									// Rewriting value makes the saved summary show the range
									// actually applied, e.g. '-8' is stored as '0-8'.
									value = "0-"+ss2;
								} else {
									// 5.两个数字都不为空都为小数或者整数时
									if (ss1.matches("^[0-9]+(\\.[0-9]+)?$") && ss2.matches("^[0-9]+(\\.[0-9]+)?$")) {
										// 如果是第二个比第一个小
										if (Float.parseFloat(ss2) < Float.parseFloat(ss1)) {
											filterString = key + " between " + sql2 + " and " + sql1;
										} else {
											filterString = key + " between " + sql1 + " and " + sql2;
										}
									} else {
										filterString = key + " between " + sql1 + " and " + sql2;
									}
								}
							} else {
								// 6.已有过滤条件时用and连接
								if (TextUtils.isEmpty(ss1)) {
									filterString += " and " + key + " between 0 and " + sql2;
									value = "0-"+ss2;
								} else {
									// 7.添加进去的两个数字都不为空都为小数或者整数时
									if (ss1.matches("^[0-9]+(\\.[0-9]+)?$") && ss2.matches("^[0-9]+(\\.[0-9]+)?$")) {
										// 如果是第二个比第一个小
										if (Float.parseFloat(ss2) < Float.parseFloat(ss1)) {
											filterString += " and " + key + " between " + sql2 + " and " + sql1;
										} else {
											filterString += " and " + key + " between " + sql1 + " and " + sql2;
										}
									} else {
										filterString += " and " + key + " between " + sql1 + " and " + sql2;
									}
								}
							}
						} else if (temp.length == 1) {
							// 3.用户只输入了一个数字，没有-分隔
							String ss1 = temp[0];
							// Reached for one number or a trailing dash: '5-' splits to ['5']
							// because split drops trailing empty strings. Either way the result is
							// 'between 0 and 5', and the summary is '0-5'.
							String sql1 = toNumberLiteral(ss1);
							if (TextUtils.isEmpty(filterString)) {
								// 8.没有过滤条件时直接赋值
								filterString = key + " between 0  and  " + sql1;
								value = "0-"+ss1;
							} else {
								// 9.已有过滤条件时用and连接
								filterString += " and " + key + " between 0  and " + sql1;
								value = "0-"+ss1;
							}
						}
					}

				} else if (inputType == UniInputType.UniValueFormatDate
						|| inputType == UniInputType.UniValueFormatTime
						|| inputType == UniInputType.UniValueFormatDateAndTime) {
					// 如果是日期型字段
					String[] split = value.split("--");
					// Date values are split on '--' so that single dashes inside each date
					// survive; 'a--b' gives the quoted bounds a and b.
					String ss1 = split[0].replace("'", "''");
					String ss2 = split[1].replace("'", "''");

					if (TextUtils.isEmpty(filterString)) {
						filterString = key + " between '" + ss1 + "' and '" + ss2 + "'";
					} else {
						filterString += " and " + key + " between '" + ss1 + "' and '" + ss2 + "'";
					}
				} else if (inputType == UniInputType.UniValueFormatLevelDictionary
						|| inputType == UniInputType.UniValueFormatNoLevelDictionary
						|| inputType == UniInputType.UniValueFormatLayoutDictionary) {
					// 如果是字典型字段，0000 表示空值

					String[] split = value.split(",");
					// Each selected code c yields three alternatives: equal to c, starting with
					// 'c,', or ending with ',c', so cells holding several codes can match. The
					// code 0000 instead matches an empty or null cell.
					int length = split.length;
					String leijiaStr = "";
					for (int i = 0; i < length; i++) {
						String panduanStrs = split[i].replace("'", "''");
						// With one code no 'or' is appended. With several, every code but the last
						// appends ' or ', so the joined text does not end in a dangling or.
						if (length == 1) {
							// 1.如果只选了一个字典值，那么这里面有一个字典值的情况有三种
							if (panduanStrs.equals("0000")) {
								leijiaStr = key + "  =  ''  or  " + key + " is null ";
							} else {
								leijiaStr = key + " =  '" + panduanStrs + "'   or  " + key + " like  '" + panduanStrs + ",%'   or  " + key
										+ " like  '%," + panduanStrs + "'";
							}

						} else {
							// 2.如果有多个字典值，那么这里的第一个就应该是or
							if (i == 0) {
								if (panduanStrs.equals("0000")) {
									leijiaStr += key + "  =  ''  or  " + key + "  is  null  or  ";
								} else {
									leijiaStr += key + " =  '" + panduanStrs + "'   or  " + key + " like  '" + panduanStrs
											+ ",%'   or  " + key + " like  '%," + panduanStrs + "' or ";
								}

							} else if (i == length - 1) {
								// 3.这里是最后一个
								if (panduanStrs.equals("0000")) {
									leijiaStr += key + "  =  ''  or  " + key + "  is  null ";
								} else {
									leijiaStr += key + " =  '" + panduanStrs + "'   or  " + key + " like  '" + panduanStrs
											+ ",%'   or  " + key + " like  '%," + panduanStrs + "'";
								}

							} else {
								// 3.这里是多个字典值中间的字典值
								if (panduanStrs.equals("0000")) {
									leijiaStr += key + "  =  ''  or  " + key + "  is  null  or  ";
								} else {
									leijiaStr += key + " =  '" + panduanStrs + "'   or  " + key + " like  '" + panduanStrs + ",%' "
											+ "  or  " + key + " like  '%," + panduanStrs + "' or ";
								}

							}
						}
					}
					// Parentheses keep the or-chain together when it is and-joined with other
					// fields' conditions.
					leijiaStr = "( " + leijiaStr + " )";

					if (TextUtils.isEmpty(filterString)) {
						filterString = leijiaStr;
					} else {
						filterString += " and " + leijiaStr;
					}

				} else if (inputType == UniInputType.UniValueFormatText) {
					// 如果是文本型字段，单引号转义
					String likeValue = value.replace("'", "''");
					if (TextUtils.isEmpty(filterString)) {
						filterString = key + " like  " + "'%" + likeValue + "%' ";
					} else {
						filterString += " and " + key + " like  " + "'%" + likeValue + "%' ";
					}

				}

				// Every non-empty entry is appended as key:value joined by ';', including input
				// types that add no where condition, e.g. 'F:0-5;G:ab'.
				if (TextUtils.isEmpty(queryString)) {

					queryString = key + ":" + value;
				} else {
					queryString += ";" + key + ":" + value;
				}

			}

			// 把点击位置去重后用逗号拼接
			ArrayList<String> clickPositions = queryFileldsAdapter2.getClickPositions();
			// Each position is compared against the comma list built so far; first-seen order is
			// kept, so ['2','5','2'] gives '2,5'.
			int length = clickPositions.size();
			String result = "";
			for (int i = 0; i < length; i++) {
				String currentPostion = clickPositions.get(i);
				if (TextUtils.isEmpty(result)) {
					result = currentPostion;
				} else {
					int flag = 0;
					String[] split = result.split(",");
					for (String string : split) {
						if (string.equals(currentPostion)) {
							flag = 1;
						}
					}
					if (flag == 0) {
						result += "," + currentPostion;
					}
				}
			}

			// 查询历史：每条为 表名=查询信息，用#分隔
			String all = MapzoneConfig.getInstance().getString(QUERYHISTORY, "");

			// An empty summary is neither checked against the history nor added to it, though it
			// is still stored as the current query below.
			if (!TextUtils.isEmpty(queryString)) {

				if (!TextUtils.isEmpty(all)) {
					// 如果条件已经被记录过，则不再存放
					boolean isExist = false;

					String historyEntry = tableName + "=" + queryString;
					String[] entries = all.split("#");
					for (int i = 0; i < entries.length; i++) {
						if (!isExist) {
							String[] entryParts = entries[i].split("=");
							if (entryParts.length < 2) {
								continue;
							}
							String entryTable = entryParts[0];
							String entryQuery = entryParts[1];

							if (entryTable.equals(tableName)) {

								// Equal length is a cheap prefilter, since the same conditions in
								// another order have the same total length.
								if (entryQuery.length() == queryString.length()) {
									// 直接比较两个字符串一样不一样
									if (entries[i].equals(historyEntry)) {
										isExist = true;
										break;
									}

									// 条件顺序可能不同，逐个检查每个条件是否都存在
									String[] storedConditions = entryQuery.split(";");
									String[] newConditions = queryString.split(";");
									int storedCount = storedConditions.length;
									int newCount = newConditions.length;

									if (storedCount == newCount) {
										int select = 0;
										// The loop stops at the first stored condition missing
										// from the new set. select ends as 1 only when every
										// stored condition was found, so 'A:1;B:2' matches
										// 'B:2;A:1'.
										for (int j = 0; j < storedCount && (j == 0 || select != 0); j++) {
											String storedCondition = storedConditions[j];
											select = 0;
											for (int I = 0; I < newCount; I++) {
												if (storedCondition.equals(newConditions[I])) {
													select = 1;
													break;
												}
											}
										}
										if (select == 1) {
											isExist = true;
										}
									}

								}
							}
						} else {
							break;
						}

					}

					// A new entry goes on the end, joined with '#'.
					if (!isExist) {
						all += "#" + historyEntry;
						MapzoneConfig.getInstance().putString(QUERYHISTORY, all);
					}

				} else {

					// With no history yet, the first entry is written without a separator.
					MapzoneConfig.getInstance().putString(QUERYHISTORY, tableName + "=" + queryString);
				}
			}

			// 更新当前的查询信息
			MapzoneConfig.getInstance().putString(tableName + CHAXUNDATE, queryString);

			// 更新当前的点击筛选框集合
			MapzoneConfig.getInstance().putString(tableName + CHAXUNCLICKPOINT, result);
			
			// 更新Where语句
			MapzoneConfig.getInstance().putString(tableName + CHAXUNFILTERSTR, filterString);

			// 显示查询结果
			QueryContentFragment fragment = new QueryContentFragment(activity,tableName);
			// commitAllowingStateLoss lets the swap run even after the activity has saved its
			// state, but the change may then be lost on restore.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment_content_fl, fragment).commitAllowingStateLoss();
			// currentType 4 marks the results panel.
			QueryFragment.currentType = 4;
			QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4,tableName);
		}
	}

	/**
	 * The trim applies only to the test; a match returns the original text, so ' 12' stays ' 12'.
	 * Non-matching text such as '1e3' or '-4' comes back as a quoted literal with its quotes
	 * doubled.
	 */
	private static String toNumberLiteral(String s) {
		if (s.trim().matches("^[0-9]+(\\.[0-9]+)?$")) {
			return s;
		}
		return "'" + s.replace("'", "''") + "'";
	}

	public void setBackgroundAlpha(float permillage) {

		// Changes the alpha of the whole window, from 0 (transparent) to 1 (opaque), and adds
		// FLAG_DIM_BEHIND; passing 1 later restores full opacity.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// alpha ： 透明度，范围 0 --- 1
		lp.alpha = permillage;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 设置属性
		activity.getWindow().setAttributes(lp);
	}

	/* 1.动态设置list控件的高度(大小) */
	public void resetHightSize(int difference) {

		// The list height is the row count times list_more_size2 plus difference, so every row
		// shows without scrolling; e.g. 6 rows of 48 px with difference 20 give 308 px.
		if (queryFileldsAdapter2 == null) {
			return;
		}
		ViewGroup.LayoutParams lp = filesListView.getLayoutParams();
		int listViewSize = queryFileldsAdapter2.getCount();
		float size = listViewSize * activity.getResources().getDimension(R.dimen.list_more_size2);
		lp.height = (int) size + difference;
		filesListView.setLayoutParams(lp);

	}

	/* 1.动态设置list控件的高度(大小) */
	public void resetHightSize() {
		// Same sizing as the overload above, with no extra height.
		if (queryFileldsAdapter2 == null) {
			return;
		}
		ViewGroup.LayoutParams lp = filesListView.getLayoutParams();
		int listViewSize = queryFileldsAdapter2.getCount();
		float size = listViewSize * activity.getResources().getDimension(R.dimen.list_more_size2);
		lp.height = (int) size;
		filesListView.setLayoutParams(lp);
	}

	public void setOnCompleteClicklister(OnCompleteClicklister onCompleteClicklister) {

		this.onCompleteClicklister = onCompleteClicklister;
	}

	public void close() {

		// Removes this fragment from its manager, or returns quietly when it has none.
		if (null == getFragmentManager()) {
			return;
		}
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	/**
	 * 切换图层后刷新条件列表
	 */
	public void refreshListView(final String tableName) {
		// Stores the new name first, so the stored-key lookups below use the new table. The field
		// list is then rebuilt with the same exclude rule as initListAdapter.
		this.tableName = tableName;

		new TryRunMethod(activity) {
			@Override
			public void run_try(Context activity) throws Exception {
				setActionInfo("ListView页面刷新");
				// 1.获取某一个图层的所有字段
				Table table = DataManager.getInstance().getTableByName(tableName);
				ArrayList<StructField> structFields = table.getStructFields();

				int length = structFields.size();
				ArrayList<StructField> filterFields = new ArrayList<StructField>();

				for (int i = 0; i < length; i++) {
					StructField structField = structFields.get(i);
					String mz_fieldName = structField.sFieldName;
					if (!excludeFields.contains(mz_fieldName.toUpperCase())) {
						filterFields.add(structField);
					}
				}

				// 2.设置所有字段到list Adapter里
				queryFileldsAdapter2.setStructFields(filterFields);

				// 3.所有输入框重置
				queryFileldsAdapter2.initData();
				// initData and initFilter run before notifyDataSetChanged, so the redraw shows the
				// new table's rows in a reset state.
				queryFileldsAdapter2.initFilter();

				// 4.listView刷新
				queryFileldsAdapter2.notifyDataSetChanged();

				// 5.读取上次点击的位置
				String clickPoints = MapzoneConfig.getInstance().getString(tableName + CHAXUNCLICKPOINT);
				// The stored positions are parsed into an Integer list without repeats; '2,5,2'
				// gives [2, 5].
				if (!TextUtils.isEmpty(clickPoints)) {
					// 上次的点击位置数组
					ArrayList<Integer> lastClickPostion = new ArrayList<Integer>();

					String[] split = clickPoints.split(",");
					for (String string : split) {
						if (!TextUtils.isEmpty(string)) {
							if (!lastClickPostion.contains(Integer.parseInt(string))) {
								lastClickPostion.add(Integer.parseInt(string));
							}
						}
					}

				}

			}
		};

	}

}
