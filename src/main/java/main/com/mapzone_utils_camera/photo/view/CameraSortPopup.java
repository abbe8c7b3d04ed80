/*
 * Shows a centred popup of sort and grouping options and reports which row was tapped. show
 * inflates the layout through createContentView, which stores the six check boxes and binds each
 * row to one shared click listener. A tap checks only that row's box, then passes the row's view
 * id to the ISelectListen given at construction. setIslocalphotopaht must be called before show
 * for it to hide the custom-group row.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
* 相机照片排序选择弹窗
* */
public class CameraSortPopup  {

	/**选择监听器*/
	private ISelectListen selectListen;
	private CheckBox above_for_time_cb;
	private CheckBox above_for_name_cb;
	private CheckBox behind_for_time_cb;
	private CheckBox behind_for_name_cb;
	private CheckBox cbGroup;
	private CheckBox cb_show_photo_group_custom;
	
	/**
	 * Handles taps on all rows; the id is the row layout's id, not the check box's, and that is
	 * what setCheckBox and the caller compare against.
	 */
	private MzOnClickListener viewListen = new MzOnClickListener() {
		
		@Override
		public void onClick_try(View v) {
			int id=v.getId();
			setCheckBox(id);
			if(selectListen!=null){
				selectListen.onSelectId(id);
			}
		}
	};
	/**
	 * When true, the custom-group row is hidden in the next popup built.
	 */
	private boolean islocalphotopaht=false;


	public interface ISelectListen{
		public void onSelectId(int id);
	}

	public CameraSortPopup(ISelectListen selectListen) {
		this.selectListen=selectListen;
	}

	/**设置选中的复选框*/
	private void setCheckBox(int id) {
		above_for_time_cb.setChecked(false);
		behind_for_time_cb.setChecked(false);
		above_for_name_cb.setChecked(false);
		behind_for_name_cb.setChecked(false);
		cb_show_photo_group_custom.setChecked(false);
		cbGroup.setChecked(false);
		if(id==R.id.above_for_time)
		{
			above_for_time_cb.setChecked(true);
		}else if(id==R.id.behind_for_time)
		{
			behind_for_time_cb.setChecked(true);
		}else if(id==R.id.above_for_name)
		{
			above_for_name_cb.setChecked(true);
		}else if(id==R.id.behind_for_name)
		{
			behind_for_name_cb.setChecked(true);
		}else if(id==R.id.ll_show_photo_group)
		{
			cbGroup.setChecked(true);
		}else if (id==R.id.ll_show_photo_group_custom) {
			cb_show_photo_group_custom.setChecked(true);
		}
	}

	public void show(Activity mContext) {
		View contentView = createContentView(mContext);
		// Size is 260 by 300 density-independent pixels converted to pixels, e.g. density 2.0
		// gives a 520 by 600 popup.
		int rn=Math.round(260 * mContext.getResources().getDisplayMetrics().density);
		int rn2=Math.round(300 * mContext.getResources().getDisplayMetrics().density);
		final PopupWindow popupWindow = new PopupWindow(contentView, rn, rn2);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		// With a background set, focus and outside touch enabled, a touch outside the popup
		// dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 装载contenView
	 */
	private View createContentView(final Activity mContext) {
		// Each call inflates a new layout and rebinds the check box fields to it, so the fields
		// refer to the most recently shown popup.
		View contentView = View.inflate(mContext,R.layout.popup_layout_camera_sort, null);
		//分组显示按钮
		contentView.findViewById(R.id.ll_show_photo_group).setOnClickListener(viewListen);
		cbGroup=(CheckBox) contentView.findViewById(R.id.cb_show_photo_group);

		LinearLayout ll_show_photo_group_custom= (LinearLayout) contentView.findViewById(R.id.ll_show_photo_group_custom);
		cb_show_photo_group_custom = (CheckBox) contentView.findViewById(R.id.cb_show_photo_group_custom);
		ll_show_photo_group_custom.setOnClickListener(viewListen);

		if(islocalphotopaht){
			ll_show_photo_group_custom.setVisibility(View.GONE);
		}
		LinearLayout time_above = (LinearLayout) contentView
				.findViewById(R.id.above_for_time);
		above_for_time_cb = (CheckBox) contentView
				.findViewById(R.id.above_for_time_cb);
		time_above.setOnClickListener(viewListen);

		LinearLayout time_behind = (LinearLayout) contentView
				.findViewById(R.id.behind_for_time);
		behind_for_time_cb = (CheckBox) contentView
				.findViewById(R.id.behind_for_time_cb);
		time_behind.setOnClickListener(viewListen);

		LinearLayout name_above = (LinearLayout) contentView
				.findViewById(R.id.above_for_name);
		above_for_name_cb = (CheckBox) contentView
				.findViewById(R.id.above_for_name_cb);
		name_above.setOnClickListener(viewListen);

		LinearLayout name_behind = (LinearLayout) contentView
				.findViewById(R.id.behind_for_name);
		behind_for_name_cb = (CheckBox) contentView
				.findViewById(R.id.behind_for_name_cb);
		name_behind.setOnClickListener(viewListen);
		return contentView;
	}

	public void setIslocalphotopaht(boolean islocalphotopaht) {
		this.islocalphotopaht = islocalphotopaht;
	}
}
