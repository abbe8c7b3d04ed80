/*
 * Lists the map projects found under the configured data directory and lets the user create,
 * import or download projects. initView binds the list and the four-button selection bar. initData
 * then reads the projects through FileUtils into a fresh MapProgectsAdapter, and this order
 * matters because initData sets the adapter on the ListView that initView looks up. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, and it reloads the list
 * whenever an "openProject" action arrives.
 */
package cn.dradavo.mapzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MapProgectsAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class MapManageActivity extends MzTitleBarActivity {
	private MapProgectsAdapter projectAdapter;
	private ListView mapListview;
	/**
	 * Each initData call replaces this list rather than refilling it, so the adapter always wraps
	 * the newest list read from disk.
	 */
	private List<MapProjectBean> mapProjectBeans = new ArrayList<>();
	/**
	 * Holds the folders that are scanned for projects; initData appends to it, so any caller that
	 * reloads must clear it first.
	 */
	private List<String> dataPaths = new ArrayList<>();
	private ButtonBar buttonBar;
	/**
	 * Action the receiver listens for; any broadcast carrying this action string reloads the
	 * project list.
	 */
	public static String INTENT_ACTION_OPEN_PROJECT = "openProject";

	@Override
	protected boolean keycodeBack() {
		// While the selection bar is shown, a back press only leaves selection mode; with the bar
		// hidden, a back press closes the screen. Returning true in both cases marks the key as
		// handled.
		if (buttonBar != null && buttonBar.isShown()) {
			projectAdapter.setState(0);
			buttonBar.setVisibility(View.GONE);
		} else {
			MapzoneApplication.getInstance().removeStack(0);
			finish();
		}
		return true;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_showlist_main);
		setTitle("工程");
		setActionInfo("工程界面初始化");
		MZLog.MZStabilityLog("MapManageActivity，工程");
		initView();
		initData();

		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				showMorePop(v);

			}
		});
		addReceiver();
	}

	private void showMorePop(View v) {

		// Icons and labels are matched by index, so both lists must keep the same order.
		final ArrayList<Integer> imgs = new ArrayList<>();
		imgs.add(R.drawable.ic_shortcut_createlayer_pressed);
		imgs.add(R.drawable.ic_import_zdb_normal);
		imgs.add(R.drawable.ic_download_normal);
		final ArrayList<String> memuStrs = new ArrayList<>();
		memuStrs.add("新 建");
		memuStrs.add("导入zdb");
		memuStrs.add("下 载");

		new MListPopupWindow(this, v, imgs, memuStrs, false, new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int pos, long id) throws Exception {

				// The choice is dispatched on the label text, so each case string must equal its
				// menu label exactly, including the space inside "新 建" and "下 载".
				String action = memuStrs.get(pos);
				switch (action) {
					case "新 建":
						setActionInfo("新建");
						createProject();
						break;
					case "下 载":
						setActionInfo("下载");
						// When the application has no data transmission object, the download entry
						// shows a toast instead of starting a download.
						if (MapzoneApplication.getInstance().getDataTransmission() != null) {
							MapzoneApplication.getInstance().getDataTransmission().downloadData(MapManageActivity.this);
						} else {
							Toast.makeText(MapManageActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
						}
						break;
					case "导入zdb":
						setActionInfo("导入zdb");
						Intent intentMap = new Intent(MapManageActivity.this, OpenZdbActivity.class);
						startActivity(intentMap);
						break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 新建工程
	 */
	private void createProject() {
		Intent intent = new Intent(this, CreateMapActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		dataPaths.add(MapzoneConfig.getInstance().getMZDataPath());
		mapProjectBeans = FileUtils.getMapProjectBeans(dataPaths);

		projectAdapter = new MapProgectsAdapter(this, mapProjectBeans);
		mapListview.setAdapter(projectAdapter);
	}

	private void initView() {
		mapListview = (ListView) findViewById(R.id.aty_showlistd_main_lv);
		buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);
		// The order in which buttons are added fixes the positions handled in onBarClick: 0 is
		// select all, 1 is reverse, 2 is delete and 3 is cancel.
		ArrayList<ButtonBar.ButtonContent> list = new ArrayList<>();
		list.add(new ButtonBar.ButtonContent(1, "全选", getString(R.string.qingchuxuanze)));
		list.add(new ButtonBar.ButtonContent(1, "反选", getString(R.string.mz_fanxuan)));
		list.add(new ButtonBar.ButtonContent(1, "删除", getString(R.string.mz_shanchu)));
		list.add(new ButtonBar.ButtonContent(1, "取消", getString(R.string.mz_cancel)));
		buttonBar.setWeightSum(6);
		buttonBar.setContent(list);
		buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
			@Override
			public void onBarClosed() {
			}

			@Override
			public void onBarClick(View view, int position) {
				switch (position) {
				case 0:
					projectAdapter.selectAll();
					break;
				case 1:
					projectAdapter.reverseSelect();
					break;
				case 2:
					projectAdapter.deleteSelect();
					break;
				case 3:
					// Cancel does the same as the back key in selection mode: the adapter returns
					// to state 0 and the bar is hidden.
					projectAdapter.setState(0);
					buttonBar.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing first keeps the data path from being added twice; initData then builds a
			// new adapter over a freshly read list.
			dataPaths.clear();
			initData();
		}
	};

	/**
	 * 设置打开工程时的监听广播
	 */
	private void addReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_ACTION_OPEN_PROJECT);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy_try() throws Exception {
		super.onDestroy_try();
		unregisterReceiver(receiver);
	}

}
