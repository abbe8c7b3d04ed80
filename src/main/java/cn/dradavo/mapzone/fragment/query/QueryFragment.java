/*
 * Hosts the query panel: a header bar over a content frame whose screens are swapped in with
 * fragment transactions. On view creation it collects the queryable tables, selects the first one,
 * shows the filter screen and installs the static header listener through which the header
 * switches between the numbered screen types. The static currentType records which screen is
 * shown. Clicks on the title, back and settings read currentType to choose the next screen, and
 * the way back to the filter screen re-reads which tables are queryable. Static maps and per-table
 * config keys hold query state between screens and are cleared when the panel is torn down.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.OnCompleteClicklister;
import cn.dradavo.mapzone.listen.QueruFragmentListen;
import cn.dradavo.mapzone.view.CoordinateTopView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnMenuItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查询对话框Fragment
 * <p>
 * 可以进行查询设置、新增查询、历史查询等一系列操作
 */
public class QueryFragment extends MzTryFragment {

	protected View parentView;
	// 查询对话框Fragment填充的Fragment
	protected QueryFilterConditionSelectFragment2 queryFilterFragment;
	// 用于Fragment事务
	private FragmentTransaction fragmentTransaction;
	// 查询对话框Fragment所在的Activity
	private Activity activity;
	// 查询类型，根据不同的查询类型，设置注册不同的事件
	public static int currentType = 1;

	private LinearLayout query_fragment_querytitle_ll2;
	private TextView query_fragment_querytitle_tv;
	private LinearLayout query_fragment_querytitle_ll;
	private LinearLayout query_fragment_cancel;
	private LinearLayout query_fragment_setting_ll;
	private TextView query_tablename_tv;
	private String alisaTableName;
	private String tableName;

	// 可查询的地图上图层集合
	private ArrayList<Table> mayQueryTables;
	private ArrayList<Table> tables;
	/**
	 * Replaced each time initView runs, so it always drives the header views of the most recently
	 * created panel.
	 */
	public static QueruFragmentListen queruFragmentListen;
	/**
	 * Read by the type-1 branch of the header listener only when backRDicSelect is false; if set,
	 * the listener clears it and runs backWhenCurrentTypeOhter for the given table.
	 */
	public static boolean backFieldsFilter;
	/**
	 * Takes precedence over backFieldsFilter: when set, the type-1 branch puts the kept filter
	 * fragment back for the given table and then clears the flag.
	 */
	public static boolean backRDicSelect;
	/**
	 * Static caches shared across instances; onDestroyView_try empties both unless the panel is on
	 * the result screen (type 4).
	 */
	public static HashMap<String, ArrayList<String>> dictionaryFields = new HashMap<String, ArrayList<String>>();
	public static HashMap<String, BaseAdapter> dictionaryAdapter = new HashMap<String, BaseAdapter>();
	private int originalAddhight = 0;
	private RelativeLayout relativeLayoutTop;
	/**
	 * Read once from the config key AppScreenOrientation, default 0. A value of 1 hides the back
	 * button on the filter screen and makes back finish the activity; 2 registers the panel on the
	 * application stack.
	 */
	private final int screenOrientation;

	public QueryFragment(Activity activity) {
		this.activity = activity;
		// Runs before the fragment is attached, so the per-table filter keys are blanked as soon
		// as any panel is built, including through the no-arg constructor.
		resetFilter();
		screenOrientation = MapzoneConfig.getInstance().getIntValue("AppScreenOrientation", 0);
		if (screenOrientation == 2) {
			// 加入栈管理，进行手动回调
			MapzoneApplication.getInstance().addStack(this);
		}
	}

	/**
	 * Used when the system recreates the fragment; activity stays null until onCreate_try fills it
	 * from getActivity().
	 */
	public QueryFragment() {
		this(null);
	}

	@Override
	public void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		if (activity == null) {
			activity = getActivity();
		}
		// A new panel starts on the filter view, whatever screen the last panel was left on; a
		// recreated one keeps the type of the screen it restores.
		if (savedInstanceState == null) {
			currentType = 1;
		}
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.liebiao_query__fg, container, false);
		MZLog.MZStabilityLog("QueryFragment，执行查询");
		// initData must come first, because initView shows alisaTableName and builds the filter
		// fragment for tableName.
		initData();
		initView();
		// 横屏显示
		if (Utils.isLandscape()) {
			// 获取当前屏幕可见高度（不包含导航栏可高度）
			CoordinateTopView coordinateTopView = (CoordinateTopView) ((BaseMainActivity) this.activity).getCoordinateTopView();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: heightPixels 1080, a top view 120 px high and a 60 px status bar give a
			// panel 900 px high and 380 dp wide, pinned to the bottom so it sits below the top
			// view.
			int height = dm.heightPixels - coordinateTopView.getHeight() - coordinateTopView.getStatusBarHeight();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(com.lorvetec.common.util.Utils.dpToPx(activity, 380), height);
			lp.gravity = Gravity.BOTTOM;
			parentView.setLayoutParams(lp);
		} else {
			// In portrait the panel fills its parent and is aligned to the top.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.TOP;
			parentView.setLayoutParams(lp);
		}

		return parentView;
	}

	protected void initData() {

		// Selects the first queryable table; if none is queryable, it falls back to the first of
		// all query tables.
		initMayQueryTable();

		// 默认用的第一个图层
		if (mayQueryTables.size() > 0) {
			tableName = mayQueryTables.get(0).getTableName();
			alisaTableName = mayQueryTables.get(0).getTableAliasName();
		} else {
			tableName = tables.get(0).getTableName();
			alisaTableName = tables.get(0).getTableAliasName();
		}
	}

	private void initMayQueryTable() {
		// Rebuilt from scratch on each call, keeping the order of the query tables and only those
		// the data properties mark queryable; tables is refreshed too and serves as the fallback
		// list.
		mayQueryTables = new ArrayList<Table>();
		DataProperties properties = DataManager.getInstance().getProperties();
		tables = DataManager.getInstance().getQueryTables(false);
		for (int i = 0; i < tables.size(); i++) {
			Table table = tables.get(i);
			if (properties.isQueryableTable(table)) {
				mayQueryTables.add(table);
			}
		}
	}

	protected void initView() {

		this.query_tablename_tv = (TextView) parentView.findViewById(R.id.query_tablename_tv);
		this.query_tablename_tv.setText(alisaTableName);

		this.relativeLayoutTop = (RelativeLayout) parentView.findViewById(R.id.tool_query_all_rl);
		this.relativeLayoutTop.setOnClickListener(onClickListener);

		this.query_fragment_querytitle_ll = (LinearLayout) parentView.findViewById(R.id.query_fragment_querytitle_ll);
		this.query_fragment_querytitle_ll2 = (LinearLayout) parentView.findViewById(R.id.query_fragment_querytitle_ll2);
		this.query_fragment_querytitle_tv = (TextView) parentView.findViewById(R.id.query_fragment_querytitle_tv);
		LinearLayout query_fragment_querytitle_tablename_ll = (LinearLayout) parentView.findViewById(R.id.query_fragment_querytitle_tablename);

		this.query_fragment_querytitle_ll.setOnClickListener(onClickListener);

		this.query_fragment_cancel = (LinearLayout) parentView.findViewById(R.id.query_fragment_cancel);
		query_fragment_cancel.setOnClickListener(onClickListener);
		if (screenOrientation == 1) {
			query_fragment_cancel.setVisibility(View.INVISIBLE);
		}

		this.query_fragment_setting_ll = (LinearLayout) parentView.findViewById(R.id.query_fragment_setting_ll);
		query_fragment_setting_ll.setOnClickListener(onClickListener);


		// Type 1 restores the table-picker header but does not set currentType itself, so callers
		// set it. Types 2 to 8 hide the picker and settings, show the text title and back button,
		// and store their type. Types 3 and 4 also store tableName for later back navigation.
		queruFragmentListen = new QueruFragmentListen() {

			@Override
			public void setQueruFragmentCurrentType(int type, String tableName) {
				if (type == 1) {
					query_fragment_querytitle_ll.setVisibility(View.VISIBLE);
					query_fragment_querytitle_ll2.setVisibility(View.GONE);

					query_fragment_setting_ll.setVisibility(View.VISIBLE);

					// The header shows the table's alias, looked up by name.
					query_tablename_tv.setText(DataManager.getInstance().getTable(tableName).getTableAliasName());

					if (QueryFragment.backRDicSelect) {
						if (queryFilterFragment != null) {
							queryFilterFragment.setTableName(tableName);
							fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
							fragmentTransaction.replace(
									R.id.query_fragment_content_fl, queryFilterFragment).commitAllowingStateLoss();
						}
						backRDicSelect = false;
					} else {
						if (QueryFragment.backFieldsFilter) {
							backFieldsFilter = false;
							backWhenCurrentTypeOhter(tableName);
						}
					}
					if (screenOrientation == 1) {
						query_fragment_cancel.setVisibility(View.INVISIBLE);
					}
				} else if (type == 2) {
					currentType = 2;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_tv.setText("查询设置");
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
				//查询历史
				else if (type == 3) {
					currentType = 3;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_querytitle_tv.setText("查询历史");
					QueryFragment.this.tableName = tableName;
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
				//查询结果
				else if (type == 4) {
					currentType = 4;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_querytitle_tv.setText("查询结果");
					QueryFragment.this.tableName = tableName;
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
				//条件选择
				else if (type == 5) {
					currentType = 5;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					// The condition-selection title appends the raw table name, not its alias.
					query_fragment_querytitle_tv.setText("条件选择--" + tableName);
					query_fragment_cancel.setVisibility(View.VISIBLE);

				}
				// 查询可设置表格
				else if (type == 6) {
					currentType = 6;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_querytitle_tv.setText("设置可查询表");
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
				// 设置查询源查询字段
				else if (type == 7) {
					currentType = 7;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_querytitle_tv.setText("设置查询源和查询字段");
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
				// 设置查询结果字段
				else if (type == 8) {
					currentType = 8;
					query_fragment_querytitle_ll.setVisibility(View.GONE);
					query_fragment_setting_ll.setVisibility(View.GONE);
					query_fragment_querytitle_ll2.setVisibility(View.VISIBLE);
					query_fragment_querytitle_tv.setText("设置查询结果字段");
					query_fragment_cancel.setVisibility(View.VISIBLE);
				}
			}
		};

		showFilterFragment();
	}

	protected void showFilterFragment() {
		// Creates a new filter fragment for the current table on every call;
		// commitAllowingStateLoss lets the swap run even after state is saved, but the change may
		// then be lost when the activity is restored.
		queryFilterFragment = QueryFilterConditionSelectFragment2.createInstance(tableName);
		// 查询的类型，查询那张表的内容
		queryFilterFragment.setTableName(tableName);

		fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.query_fragment_content_fl, queryFilterFragment).commitAllowingStateLoss();
	}

	/**
	 * 初始化显示方式
	 */
	private void initDisplay() {
		/**
		 * 系统设定宽度
		 */
		int width = (int) (activity.getResources().getDimension(R.dimen.query_panel_width));
		// Width is the query_panel_width dimension converted to pixels; height fills the parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(lp);
	}

	/**
	 * 设置从左向右的移动动画
	 */
	public static TranslateAnimation moveToViewLocation() {
		// X moves from -100% of the view's own width to 0 and Y stays fixed, so the view slides in
		// from the left over 300 ms.
		TranslateAnimation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		moveAnimation.setDuration(300);
		return moveAnimation;
	}

	/**
	 * 结束查询
	 */
	public OnCompleteClicklister onCompleteClicklister;

	/**
	 * Returns to the filter screen. The given table is kept while it is still queryable; otherwise
	 * the first queryable table is used. If no table is queryable, the given name is kept. An
	 * existing filter fragment is reused and only retargeted.
	 */
	private void backWhenCurrentTypeOhter(String tableName) {
		currentType = 1;
		initMayQueryTable();
		if (mayQueryTables.size() > 0) {
			boolean isHas = false;
			for (int i = 0; i < mayQueryTables.size(); i++) {
				if (mayQueryTables.get(i).getTableName().equals(tableName)) {
					isHas = true;
					break;
				}
			}

			if (isHas) {
				if (queryFilterFragment == null) {
					queryFilterFragment = QueryFilterConditionSelectFragment2.createInstance(tableName);
				}
				queryFilterFragment.setTableName(tableName);
			} else {
				// Both the parameter and the field tableName switch to the first queryable table.
				tableName = mayQueryTables.get(0).getTableName();
				this.tableName = tableName;
				if (queryFilterFragment == null) {
					queryFilterFragment = QueryFilterConditionSelectFragment2.createInstance(tableName);
				}
				queryFilterFragment.setTableName(tableName);
			}

		} else {
			if (queryFilterFragment == null) {
				queryFilterFragment = QueryFilterConditionSelectFragment2.createInstance(tableName);
			}
			queryFilterFragment.setTableName(tableName);
		}

		// The listener receives the resolved name, so the header alias matches the table the
		// filter fragment was set to.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment_content_fl,
				queryFilterFragment).commitAllowingStateLoss();
		queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
	}

	/**
	 * 显示图层菜单
	 *
	 * @param targetView
	 */
	protected void showlayerPopMenu(View targetView) {
		PopupMenu popupMenu = new PopupMenu(activity, targetView);
		Menu menu = popupMenu.getMenu();

		// Item ids are the list index plus 1, so the first table has id 1. The click handler
		// subtracts 1 and picks the list by the same size check, so both sides index the same
		// list.
		if (mayQueryTables.size() > 0) {
			for (int i = 0; i < mayQueryTables.size(); i++) {
				// Menu add 参数：groupId、itemId、order、title；itemId 在点击时通过 item.getItemId() 获取
				menu.add(0, i + 1, i, mayQueryTables.get(i).getTableAliasName());
			}
		} else {
			for (int i = 0; i < tables.size(); i++) {
				// Menu add 参数：groupId、itemId、order、title；itemId 在点击时通过 item.getItemId() 获取
				menu.add(0, i + 1, i, tables.get(i).getTableAliasName());
			}
		}
		/** 弹出菜单按钮点击事件 */
		popupMenu.setOnMenuItemClickListener(new MzOnMenuItemClickListener(getActivity()) {

			@Override
			public void onMenuItemClick_try(MenuItem item) throws Exception {
				int id = item.getItemId();
				if (mayQueryTables.size() > 0) {
					QueryFragment.this.tableName = mayQueryTables.get(id - 1).getTableName();
					QueryFragment.this.query_tablename_tv
							.setText(mayQueryTables.get(id - 1).getTableAliasName());
				} else {
					QueryFragment.this.tableName = tables.get(id - 1).getTableName();
					QueryFragment.this.query_tablename_tv.setText(tables.get(id - 1).getTableAliasName());
				}
				// The existing filter fragment is refreshed in place rather than replaced.
				queryFilterFragment.refreshListView(tableName);
			}
		});

		popupMenu.show();// 最后一定要显示弹出菜单
	}

	/**
	 * 设置窗口背景透明度
	 *
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Alpha 1 is opaque and 0 fully transparent; FLAG_DIM_BEHIND is added on each call and is
		// not removed in this class.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	public void setOnCompleteClicklister(
			OnCompleteClicklister onCompleteClicklister) {
		this.onCompleteClicklister = onCompleteClicklister;
	}

	/**
	 * 关闭搜寻面板
	 */
	public void close() {
		// Removes the panel only while it is attached to a fragment manager.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().
					remove(this).commitAllowingStateLoss();
		}
	}

	/**
	 * 点击事件监听
	 */

	private MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			int i = v.getId();
			if (i == R.id.query_fragment_querytitle_ll) {
				// The table menu opens only on the filter screen; in other screens this header is
				// hidden.
				if (currentType == 1) {
					View view = parentView.findViewById(R.id.query_fragment_querytitle_tablename);
					showlayerPopMenu(view);
				}

			} else if (i == R.id.query_fragment_cancel) {
				if (currentType == 1) {
					// With orientation setting 1 the panel owns the whole activity, so back closes
					// the activity instead of removing the fragment.
					if (screenOrientation == 1) {
						activity.finish();
						return;
					}
					if (getFragmentManager() != null) {
						getFragmentManager().beginTransaction().
								remove(QueryFragment.this).commitAllowingStateLoss();
						MapzoneApplication.getInstance().removeStack(0);
					}

				}
				//编辑查询结果，点击了返回
				else if (currentType == 8) {

					// Back from the result-field settings (type 8) rebuilds the result screen for
					// the stored table and returns the header to type 4.
					QueryContentFragment queryContentFragment = new QueryContentFragment(activity, tableName);
					getActivity().getSupportFragmentManager().beginTransaction().replace(
							R.id.query_fragment_content_fl, queryContentFragment).
							commitAllowingStateLoss();
					currentType = 4;
					queruFragmentListen.setQueruFragmentCurrentType(4, tableName);

				}
				//编辑条件选择，点击了返回
				else if (currentType == 5) {


					// Back from condition selection (type 5) reattaches the same filter fragment
					// instance instead of creating a new one.
					if (queryFilterFragment != null) {
						fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(
								R.id.query_fragment_content_fl, queryFilterFragment).commitAllowingStateLoss();
					}
					currentType = 1;
					queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
				} else {
					// Settings, history, result, queryable-table and source-field screens (types
					// 2, 3, 4, 6, 7) all go back through the table re-check.
					backWhenCurrentTypeOhter(tableName);
				}

			} else if (i == R.id.query_fragment_setting_ll) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				QuerySettingQFilterFieldsFragment querySettingFilterFieldFragment = new QuerySettingQFilterFieldsFragment(activity, tableName);
				transaction.replace(R.id.query_fragment_content_fl, querySettingFilterFieldFragment).commitAllowingStateLoss();

				currentType = 7;
				// Type 7 ignores the table name argument, so an empty string is passed.
				queruFragmentListen.setQueruFragmentCurrentType(7, "");
			}
		}
	};


	@Override
	public void onPause_try() throws Exception {
		super.onPause_try();
	}

	@Override
	public void onDestroyView_try() throws Exception {
		// The result screen (type 4) keeps the dictionary caches; every other type clears them.
		if (currentType != 4) {
			dictionaryFields.clear();
			dictionaryAdapter.clear();
		}
		super.onDestroyView_try();
	}

	@Override
	public void onDestroy_try() throws Exception {
		resetFilter();
		super.onDestroy_try();
	}

	/**
	 * [描述]
	 * 清空查询临时字段
	 * 1、onDestroy 中调用
	 * 2、构造时调用一次
	 */
	protected void resetFilter() {
		// For each query table it blanks three keys formed from the table name plus a suffix:
		// click point, date and filter string. The key named by the zdb path is overwritten on
		// each pass, so with tables A then B it ends up holding B.
		ArrayList<Table> tables = DataManager.getInstance().getQueryTables(false);

		for (int i = 0; i < tables.size(); i++) {
			String tab = tables.get(i).getTableName();
			MapzoneConfig.getInstance().putString(tab + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
			MapzoneConfig.getInstance().putString(tab + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
			MapzoneConfig.getInstance().putString(tab + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");
			String zdbpath = MapzoneConfig.getInstance().getDataZdbPath();
			MapzoneConfig.getInstance().putString(zdbpath, tab);
		}
	}
}
