/*
 * Shows a side panel over the project property activity that lists the map projects found under
 * the configured data path and offers two actions. Each call to showProjectManagerMorePop inflates
 * a fresh layout, rescans the data path, binds the result to a new adapter and opens a new
 * PopupWindow. The create row starts CreateMapActivity. The download row hands off to the
 * application's data-transmission object, or shows a toast when there is none. While the panel is
 * open the activity window is dimmed to 0.6 alpha, and dismissing the panel restores it to 1.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateMapActivity;
import cn.dradavo.mapzone.activity.ProjectPropertyActivity;
import cn.dradavo.mapzone.adapter.MapProgectsNewAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ProjectManagerMorePopupWindow {

	// 设备分辨率密度
	private float density;
	/**
	 * Directories passed to FileUtils for the project scan; it is rebuilt on every show, so it
	 * holds exactly one path.
	 */
	private List<String> dataPaths = new ArrayList<>();
	private View rootView;
	private ProjectPropertyActivity activity;
	private List<MapProjectBean> mapProjectBeans = new ArrayList<>();
	private Context context;
	private MapControl mapControl;

	public ProjectManagerMorePopupWindow(ProjectPropertyActivity activity) {
		this.activity = activity;
		context = activity;
	}

	/**
	 * 显示弹窗
	 */
	public void showProjectManagerMorePop() {
		rootView = View.inflate(context, cn.dradavo.mapzone.R.layout.projectmanagermore, null);
		LinearLayout ll_1 = (LinearLayout) rootView.findViewById(R.id.create_new_project);
		LinearLayout ll_2 = (LinearLayout) rootView.findViewById(R.id.download_project);

		ll_1.setOnClickListener(onClickListener);
		ll_2.setOnClickListener(onClickListener);
		ListView lv = (ListView) rootView.findViewById(R.id.showlistd_main_lv);
		// The list is a field that outlives a single show, so without clearing it, repeated shows
		// would add the same data path again and scan it twice.
		dataPaths.clear();
		dataPaths.add(MapzoneConfig.getInstance().getMZDataPath());
		// Replaces the previous project list entirely, so reopening the panel picks up projects
		// created or downloaded since the last show.
		mapProjectBeans = FileUtils.getMapProjectBeans(dataPaths);
		MapProgectsNewAdapter projectAdapter = new MapProgectsNewAdapter(context, mapProjectBeans);
		lv.setAdapter(projectAdapter);
		lv.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// Row taps are forwarded to the adapter with the tapped row view and its position;
				// the adapter decides what a tap does.
				projectAdapter.onMContainerClick(view, position);

			}
		});
		// 弹窗宽度取自尺寸资源
		int SCREEN_WIDTH = activity.getResources().getDimensionPixelSize(cn.dradavo.mapzone.R.dimen.shortcut_pop_width);

		// The width comes from the dimension resource and the height fills the window, giving a
		// full-height panel of fixed width.
		PopupWindow pw = new PopupWindow(rootView, SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.setFocusable(true);
		// A non-null background, together with focusable and outside-touchable, is what lets a
		// touch outside the panel or the back key dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(cn.dradavo.mapzone.R.style.PopupAnimation2);
		density = activity.getResources().getDisplayMetrics().density;
		// Anchored at the top-right of the activity's headline view with zero offsets, so the
		// panel slides in along the right edge.
		pw.showAtLocation(activity.getBaseheadlineView(), Gravity.RIGHT | Gravity.TOP, 0, 0);

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming applied after showing, whichever way the panel is closed.
				ViewUtils.setWindowAlpha(1f, (Activity) context);
			}
		});
		// Dimming happens only after showAtLocation succeeds, so a failed show leaves the activity
		// undimmed.
		ViewUtils.setWindowAlpha(0.6f, (Activity) context);
	}

	/**
	 * 创建一个新工程
	 */
	private void createProject() {
		Intent intent = new Intent(activity, CreateMapActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * A single listener serves both action rows and tells them apart by view id.
	 */
	MzOnClickListener onClickListener = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			switch (v.getId()) {
			case R.id.create_new_project:
				// 创建工程
				createProject();
				break;
			case R.id.download_project:
				// A null data-transmission object means no download implementation is registered,
				// so the user gets a "not yet available" toast instead.
				if (MapzoneApplication.getInstance().getDataTransmission() != null) {
					MapzoneApplication.getInstance().getDataTransmission().downloadData(activity);
				} else {
					Toast.makeText(activity, "功能暂未开放", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		}
	};
}
