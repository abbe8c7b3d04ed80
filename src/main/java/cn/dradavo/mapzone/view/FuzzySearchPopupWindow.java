/*
 * Shows a popup search box over the map that, as the user types, searches one or more configured
 * tables (a comma-separated list) for rows whose configured fields contain every typed word, and
 * lists the matches. Tapping a match that has geometry opens its side form and zooms the map to
 * it. showFuzzySearchPopup inflates the layout, then initData reads the configuration and initView
 * wires the listeners. Each text change resets the paging state and calls loadData, which fills
 * totalDataRows and the per-table maps. The scroll listener then appends further pages using those
 * maps, and the adapter renders each row through its table's display template, highlighting the
 * typed words. Touches outside the popup are shifted sideways and passed on to the map control.
 */
package cn.dradavo.mapzone.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

public class FuzzySearchPopupWindow {
	private BaseMainActivity mainActivity;
	/**
	 * Rows shown in the list, in configured table order; list positions index straight into it. It
	 * is cleared on each text change and appended to by scroll paging.
	 */
	private ArrayList<DataRow> totalDataRows = new ArrayList<>();//查询到的最大数据集合
	/**
	 * Display template per table name, filled by loadData and read by the adapter for every row's
	 * table.
	 */
	private Map<String, String> tableFormat = new HashMap<>();// 图层显示格式
	private FuzzySearchPop fuzzySearchPop;
	private View contentView;
	private View parentView;
	private FuzzySearchResultAdapter fuzzySearchResultAdapter;
	private String fuzzySearchHint = "";// 模糊查询提示
	/**
	 * Stays 0, meaning no paging, unless the configured value is a nonzero integer.
	 */
	private int fuzzySearchPageNumInt = 0;// 模糊查询每页条数
	private String fuzzySearchTable = "";// 模糊查询表
	/**
	 * Rows requested before the current page; it grows by one page size each time the list end is
	 * reached. With a page size of 20, the first paging round makes it 20, so the target total
	 * becomes 40.
	 */
	private int queryIndex = 0;
	private String queryContent;// 输入栏的内容
	/**
	 * WHERE fragment and queried field list per table, both built by loadData and reused by scroll
	 * paging.
	 */
	private Map<String, String> tableFilter = new HashMap<>();
	private Map<String, String> tableFields = new HashMap<>();
	/**
	 * Set once a paging round falls short of its target, so later scrolls stop querying; reset on
	 * each text change.
	 */
	private boolean isQueryAllData = false;// 滑动分页时用
	private EditText query_dic_select_et;// 输入框
	private ListView query_dictionary_select_lv;// 列表
	private LinearLayout query_dic_select_iv;// 输入框同一图标

	public FuzzySearchPopupWindow(BaseMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void showFuzzySearchPopup(final View view) {
		// 获取自定义布局的视图
		contentView = createContentView();
		// 创建PopupWindow实例,
		int width = mainActivity.getResources().getDimensionPixelSize(R.dimen.shortcut_pop_width);
		int height = (int) (width * 1.5);

		fuzzySearchPop = new FuzzySearchPop(contentView, width, height);
		fuzzySearchPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		fuzzySearchPop.setFocusable(true);
		fuzzySearchPop.setEditDismiss(false);
		fuzzySearchPop.setOutsideTouchable(false);

		fuzzySearchPop.setBackgroundDrawable(new BitmapDrawable());
		fuzzySearchPop.setAnimationStyle(R.style.PopupAnimation2);
		float popheight = mainActivity.getResources().getDimension(R.dimen.fuzzy_search_content_height);
		float margin = mainActivity.getResources().getDimension(R.dimen.sketch_tool_line_margin);
		// Negative offsets move the popup left by the margin and up by the content height, so it
		// covers the anchor instead of dropping below it.
		fuzzySearchPop.showAsDropDown(view, -(int) margin, -(int) popheight);

		// The event coordinates here are relative to the popup. Inside touches return false so the
		// popup handles them, while outside touches are moved and handed to the map.
		fuzzySearchPop.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event == null)
					return false;

				int x = (int) event.getX();
				int y = (int) event.getY();

				int popWidth = fuzzySearchPop.getWidth();
				int popHeight = fuzzySearchPop.getHeight();

				// 点击事件在popwindow内
				if (x >= 0 && x < popWidth && y >= 0 && y < popHeight) {
					return false;
				}
				// 点击事件在外面 将将其x坐标 平移至地图的点击位置右边
				x =  mainActivity.getResources().getDisplayMetrics().widthPixels;
				// E.g. screen width 1080, width 300 gives newX = x + 1080 - 300 = x + 780.
				float newX = event.getX() + x - width;
				event.setLocation(newX,event.getY());
				// The map receives the shifted event. Returning false still lets the popup run its
				// own handling.
				MapzoneApplication.getInstance().getMainMapControl().onTouchEvent(event);
	            return false;
			}
		});
	}

	/**
	 * parentView must be inflated before initView looks up views in it, and initData must run
	 * first because initView reads the hint it loads.
	 */
	private View createContentView() {
		parentView = View.inflate(mainActivity, R.layout.fuzzy_search_pop, null);
		initData();
		initView();
		return parentView;
	}

	private void initData() {
		fuzzySearchTable = DataManager.getInstance().getProperties().getFuzzySearchTable();
		fuzzySearchHint = DataManager.getInstance().getProperties().getFuzzySearchHint();
		String fuzzySearchPageNum = DataManager.getInstance().getProperties().getFuzzySearchPageNum();
		// An empty value or "0" leaves the page size at 0, which means unpaged.
		if (!TextUtils.isEmpty(fuzzySearchPageNum) && Integer.parseInt(fuzzySearchPageNum) != 0) {
			fuzzySearchPageNumInt = Integer.parseInt(fuzzySearchPageNum);
		}
	}

	private void initView() {
		query_dic_select_et = parentView.findViewById(R.id.query_dic_select_et);
		if (!TextUtils.isEmpty(fuzzySearchHint)) {
			query_dic_select_et.setHint(fuzzySearchHint);
		}
		query_dictionary_select_lv = parentView.findViewById(R.id.query_dictionary_select_lv);

		// 取消按钮
		ImageButton buttonCancel = parentView.findViewById(R.id.fuzzy_search_cancel);
		buttonCancel.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View view) throws Exception {
				// close() bypasses the dismiss override, so this button is how the popup is
				// removed.
				fuzzySearchPop.close();
			}
		});
		query_dictionary_select_lv.setOnItemClickListener(new MzOnItemClickListener() {
			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// The position maps directly to totalDataRows because the adapter shows that list
				// in order.
				DataRow dataTow = totalDataRows.get(position);
				IGeometry geometry = (IGeometry) dataTow.getGeometry();
				// Rows without geometry are ignored on tap.
				if (null != geometry) {
					mainActivity.showSideForm(dataTow.getTableName(), dataTow.getId(), "1");
					MapzoneApplication.getInstance().getGeoMap().zoomToAndSelect(dataTow.getTableName(), dataTow.getId());
				}
			}
		});
		query_dictionary_select_lv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (isQueryAllData) {
					return;
				} else {
					// getLastVisiblePosition returns -1 when no item has been laid out yet.
					int intActual = query_dictionary_select_lv.getLastVisiblePosition();// 最后一项的索引号
					if (intActual == -1) {
						return;
					}
					// Paging runs only when the last loaded row is visible.
					if ((intActual + 1) == totalDataRows.size()) {
						queryIndex = queryIndex + fuzzySearchPageNumInt;
						String tableName = totalDataRows.get(totalDataRows.size() - 1).getTableName();
						List<String> fuzzySearchMultTableList = Arrays.asList(fuzzySearchTable.split(","));
						// Paging resumes from the table of the last loaded row; j is that table's
						// place in the configured list.
						int j = fuzzySearchMultTableList.indexOf(tableName);
						if (!TextUtils.isEmpty(queryContent)) {
							for (int i = j; i < fuzzySearchMultTableList.size(); i++) {
								String tempTableName = fuzzySearchMultTableList.get(i);
								Table mTable = DataManager.getInstance().getTable(tempTableName);
								String whClause = tableFilter.get(tempTableName);
								String queryField = tableFields.get(tempTableName);
								if (tableName.equals(tempTableName)) {
									// The offset is the number of this table's rows already
									// loaded. For example, 20 rows from the table give OFFSET 20,
									// so the next page continues after them.
									int tableOffset = 0;
									for (DataRow loadedRow : totalDataRows) {
										if (tableName.equals(loadedRow.getTableName())) {
											tableOffset++;
										}
									}
									ArrayList<DataRow> rows = mTable.Query(queryField,
											whClause + " LIMIT " + fuzzySearchPageNumInt + " OFFSET " + tableOffset).getDataRows();
									totalDataRows.addAll(rows);
									if (totalDataRows.size() >= (fuzzySearchPageNumInt + queryIndex)) {
										break;
									}
								} else {
									// Later tables start at offset 0 and only fill the shortfall.
									// For example, with a page size of 20, queryIndex 20 and 30
									// rows loaded, the LIMIT is 10.
									ArrayList<DataRow> rows = mTable.Query(queryField, whClause + " LIMIT " + (fuzzySearchPageNumInt
											+ queryIndex - totalDataRows.size()) + " OFFSET 0").getDataRows();
									totalDataRows.addAll(rows);
									if (totalDataRows.size() >= (fuzzySearchPageNumInt + queryIndex)) {
										break;
									}
								}
							}
							// Falling short of the target means every remaining table is
							// exhausted.
							if (totalDataRows.size() < (fuzzySearchPageNumInt + queryIndex)) {
								isQueryAllData = true;// 已经查询完毕，防止在底部滑动多次再次查询
							}
						}
						// Notifying the existing adapter, rather than setting a new one, keeps the
						// list's scroll position.
						fuzzySearchResultAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		query_dic_select_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Paging state is reset before the new search so loadData starts from the first
				// page.
				queryIndex = 0;
				isQueryAllData = false;
				totalDataRows.clear();
				queryContent = query_dic_select_et.getText().toString();
				loadData();
			}
		});
	}

	private void loadData() {
		String[] mulTables = fuzzySearchTable.split(",");
		// An empty query leaves the list empty, but a fresh adapter is still set so the old
		// results disappear.
		if (!TextUtils.isEmpty(queryContent)) {
			for (int a = 0; a < mulTables.length; a++) {
				String tempTableName = mulTables[a];
				Table table = DataManager.getInstance().getTable(tempTableName);
				Struct strInfo = table.getStructInfo();
				// 弹出列表视图格式
				String tempTableFormat = strInfo.getFuzzySearchFormat();
				// A missing template stops the loop at this table; rows already loaded from
				// earlier tables stay.
				if (TextUtils.isEmpty(tempTableFormat)) {
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(mainActivity, "请到高级配置文件中配置" + tempTableName + "的模糊查询的结果显示语句");
					break;
				} else {
					tableFormat.put(tempTableName, tempTableFormat);
				}
				// 被查询的字段
				String strFiled = strInfo.getFuzzySearchField();
				if (TextUtils.isEmpty(strFiled)) {
					AlertDialogs.getInstance();
					AlertDialogs.showCustomViewDialog(mainActivity, "请到高级配置文件中配置" + tempTableName + "的模糊查询的被查询字段");
					break;
				}
				String[] filedTable = strFiled.split(",");
				// The query is split on single spaces; runs of spaces produce empty words, which
				// are skipped.
				List<String> splitKeyWord = Arrays.asList(queryContent.split(" "));
				String queryFilter = "";
				for (int i = 0; i < splitKeyWord.size(); i++) {
					String word = splitKeyWord.get(i);
					if (TextUtils.isEmpty(word)) {
						continue;
					}
					// 转义单引号，避免破坏查询语句
					word = word.trim().replace("'", "''");

					if (!TextUtils.isEmpty(queryFilter)) {
						queryFilter = queryFilter + " and ";
					}
					// Fields are ORed within each word, and words are ANDed. For fields
					// "name,code" and the query "ab cd" this gives "(name like '%ab%' or code like
					// '%ab%' ) and (name like '%cd%' or code like '%cd%' )".
					for (int j = 0; j < filedTable.length; j++) {
						String filed = filedTable[j].toLowerCase();
						if (j == 0) {
							queryFilter = queryFilter + "(" + filed + " like " + "'%" + word + "%'";
						} else if (j == filedTable.length - 1) {
							queryFilter = queryFilter + " or " + filed + " like " + "'%" + word + "%' )";
						} else {
							queryFilter = queryFilter + " or " + filed + " like " + "'%" + word + "%' ";
						}
					}
				}
				tableFilter.put(tempTableName, queryFilter);
				tableFields.put(tempTableName, strFiled);
				// Without paging every table is queried; with it, later tables only while the first
				// page is not yet full.
				if (fuzzySearchPageNumInt == 0 || totalDataRows.size() < fuzzySearchPageNumInt) {
					ArrayList<DataRow> rows = null;
					if (fuzzySearchPageNumInt != 0) {// 如果存在分页
						rows = table.Query(strFiled,
								queryFilter + " LIMIT " + fuzzySearchPageNumInt + " OFFSET 0").getDataRows();
					} else {
						rows = table.Query(strFiled, queryFilter).getDataRows();
					}
					totalDataRows.addAll(rows);
				} else {
					break;
				}
			}
		}
		// A new adapter on each search also returns the list to the top.
		fuzzySearchResultAdapter = new FuzzySearchResultAdapter();
		query_dictionary_select_lv.setAdapter(fuzzySearchResultAdapter);
	}

	/**
	 * 列表适配器
	 */
	private class FuzzySearchResultAdapter extends BaseAdapter {
		/**
		 * Shared layout params give every row the same fixed height.
		 */
		private LinearLayout.LayoutParams params;

		public FuzzySearchResultAdapter() {
			float height = mainActivity.getResources().getDimension(R.dimen.fuzzy_search_item_height);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
		}

		@Override
		public int getCount() {
			return totalDataRows.size();
		}

		@Override
		public Object getItem(int position) {
			return totalDataRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View viewItem = View.inflate(mainActivity, R.layout.fuzzy_search_item, null);
			LinearLayout ll = viewItem.findViewById(R.id.fuzzy_search_ll);
			// Even and odd rows alternate between two backgrounds.
			if (position % 2 == 0) {
				ll.setBackgroundResource(R.drawable.query_result_selector1);
			} else {
				ll.setBackgroundResource(R.drawable.query_result_selector2);
			}
			ll.setLayoutParams(params);
			if (totalDataRows.size() > position) {
				DataRow dataRow = totalDataRows.get(position);
				String tableName = dataRow.getTableName();
				// The template is lowercased before substitution, so a #field# placeholder matches
				// only when getFieldName returns that name in lowercase.
				String tempTableFormat = tableFormat.get(tableName).toLowerCase();
				int fieldCount = dataRow.getFieldCount();
				for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
					String fieldName = dataRow.getFieldName(fieldIndex);
					if (tempTableFormat.contains("#" + fieldName + "#")) {
						String fieldValue = dataRow.getValue(fieldName);
						tempTableFormat = tempTableFormat.replace("#" + fieldName + "#", fieldValue);
					}
				}
				// 图层别名
				if (tempTableFormat.contains("#tablename#")) {
					Table table = DataManager.getInstance().getTable(tableName);
					String tableAliasName = table.getTableAliasName();
					StringBuilder sb = new StringBuilder(tempTableFormat);
					int startIndex = tempTableFormat.indexOf("#tablename#");
					// 11 is the length of "#tablename#"; only the first occurrence is replaced,
					// here with the table's alias name.
					sb.replace(startIndex, startIndex + 11, tableAliasName);
					tempTableFormat = sb.toString();
				}
				// 查询内容字体高亮
				TextView textTv = new TextView(mainActivity);
				if (!tempTableFormat.isEmpty()) {
					// The whole rendered text is lowercased, so values display in lowercase and
					// word matching ignores case.
					String regularExpression = tempTableFormat.toLowerCase();
					SpannableString spannableString = new SpannableString(regularExpression);
					String gaoliangstr = "#fa6b6b";
					List<String> splitKeyWord = Arrays.asList(queryContent.split(" "));
					for (int i = 0; i < splitKeyWord.size(); i++) {
						String word = splitKeyWord.get(i);
						if (TextUtils.isEmpty(word)) {
							continue;
						}
						word = word.trim();
						String lowercase = word.toLowerCase();
						// The first match and each later match of the word get a color span and a
						// bold span, sized by the trimmed word's length.
						if (regularExpression.contains(lowercase)) {
							int index = regularExpression.indexOf(lowercase);
							if (index >= 0) {
								spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(gaoliangstr)),
										index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								//加黑
								StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
								spannableString.setSpan(boldSpan, index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								// The search continues after each hit and ends when indexOf
								// returns -1.
								while (index != -1) {
									index = regularExpression.indexOf(lowercase, index + 1);
									if (index > 0) {
										spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(gaoliangstr)),
												index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										//加黑
										StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);
										spannableString.setSpan(boldSpan2, index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
								}
							}
						}
					}
					textTv.setText(spannableString);
				}
				ll.addView(textTv);
			}
			return viewItem;
		}
	}

	/**
	 * A PopupWindow whose dismiss() can be switched off, while close() always dismisses.
	 */
	public class FuzzySearchPop extends PopupWindow {
		private boolean editDismiss = true;

		public FuzzySearchPop(View content, int width, int height) {
			super(content, width, height);
		}

		@Override
		public void dismiss() {
			// editDismiss defaults to true; when it is false, every call to dismiss() does
			// nothing.
			if (editDismiss) {
				super.dismiss();
			}
		}

		public void close() {
			super.dismiss();

		}

		public void setEditDismiss(boolean b) {
			this.editDismiss = b;
		}
	}

}
