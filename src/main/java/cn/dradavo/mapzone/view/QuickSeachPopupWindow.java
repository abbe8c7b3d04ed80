/*
 * Shows a bottom-anchored query form for one CustomQueryBean. The title shows the table's alias
 * name, and a QueryKVPagerView collects the field conditions. The constructor sizes the window,
 * builds its content and takes the activity's decor view as the anchor, so the context must be an
 * Activity. The confirm button reads the where filter from the pager view. If the filter equals
 * the text the code treats as incomplete, it shows a toast and keeps the form open. Otherwise it
 * opens the query results for the bean's table through CustomQuickQuery on the main map control,
 * then dismisses the form.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.query.QueryKVPagerView;
import cn.dradavo.mapzone.util.CustomQuickQuery;

import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 快速查询对话框
 */
public class QuickSeachPopupWindow extends PopupWindow {
	// 设备分辨率密度
	private float density;
	private Context context;
	private QueryKVPagerView search_field_pager_view;
	private int width;
	private int height;
	private int parentHeight;
	private CustomQueryBean customQueryBean;
	private View anchorView;
	private int maxheight;

	public QuickSeachPopupWindow(Context context, CustomQueryBean customQueryBean) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		width = (int) (248 * density);
		// Fixed height in pixels: 240 density-independent units, so at density 2.0 the window is
		// 480 px tall.
		maxheight = (int) (240*density);
		
		this.customQueryBean = customQueryBean;
		// Width fills the screen, so the 248-unit width computed above does not size the window.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(maxheight);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		// Must come after customQueryBean is assigned, because initView reads the bean's alias
		// name and passes the bean to the pager view.
		setContentView(createContentView());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The cast fails with ClassCastException for a non-Activity context; the decor view is
		// used only as the window token for showAtLocation.
		Activity activity = (Activity) context;
		anchorView = activity.getWindow().getDecorView();
	}

	private View createContentView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_quick_search, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		TextView tablename_tv = (TextView) contentView.findViewById(R.id.tablename_tv);
		search_field_pager_view = (QueryKVPagerView) contentView.findViewById(R.id.search_field_pager_view);
		contentView.findViewById(R.id.search_cancel).setOnClickListener(onClickListener);
		contentView.findViewById(R.id.search_sure).setOnClickListener(onClickListener);
		tablename_tv.setText(customQueryBean.getTableAliasName());
		// The pager view builds its condition inputs from the bean; getWhereFilter later reads
		// them back.
		search_field_pager_view.setData(customQueryBean);
	}

	public void dimissPopup() {
		dismiss();
	}

	public void show() {
		// Reapplied before each show so the window resizes when the soft keyboard opens over the
		// input fields.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}

	MzOnClickListener onClickListener = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			switch (v.getId()) {
			case R.id.search_cancel:
				dimissPopup();
				break;
			case R.id.search_sure:
				String where = search_field_pager_view.getWhereFilter();
				// Returning here leaves the form open with its inputs intact, so the user can
				// complete the conditions.
				if ("填写不完整".equals(where)) {
					Toast.makeText(context, "查询条件填写不完整！", Toast.LENGTH_LONG).show();
					return;
				} else {
					// The query runs against the application's main map control, not any map tied
					// to this popup's context.
					CustomQuickQuery customQuickQuery = new CustomQuickQuery(MapzoneApplication.getInstance().getMainMapControl(), context);
					customQuickQuery.skipQueryResultActivity(customQueryBean.getTableName()
                    ,where);
					// Dismissed only after the result screen is requested, so a failure in the
					// query call leaves the form open.
					dimissPopup();
				}

				break;

			default:
				break;
			}

		}
	};
}
