/*
 * Shows a focusable popup with two radio groups, one for length and one for area, and reports a
 * pick to an OnMItemSelectListener as a type (0 length, 1 area) and an index. The constructor
 * receives the current indexes, maps them to radio ids, checks those buttons and only then
 * attaches the change listeners. Each listener ignores a re-check of the current button, records
 * the new id, notifies any listener and dismisses, so one change closes the popup. show() drops it
 * below parent with right edges aligned.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.dradavo.mapzone.R;

public class MeasureSettingPopupWindow extends PopupWindow{
	
	
	private View parent;
	private float density;
	private int width;
	private int height;
	/**
	 * Radio id last selected in the area group; currateViewId holds the same for the length group.
	 */
	private int currateViewMId;
	private int areaUnitSelect;
	private int lenUnitSelect;
	private int currateViewId;
	private Context context;
	
	private OnMItemSelectListener selectListener; 
	private RadioGroup.OnCheckedChangeListener mItemSelectListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// A check event for the button already recorded is dropped without notifying or
			// dismissing.
			if(checkedId == currateViewId) return;
			// Any id other than the two known length buttons maps to index 0.
			int select = 0;
			if(checkedId == R.id.measure_setting_m) {
				select = 0;
			}else if(checkedId == R.id.measure_setting_k) {
				select = 1;
			}
			currateViewId = checkedId;
			if(selectListener != null) {
				// Type 0 marks the length group.
				selectListener.onMItemSelect(0, select);
			}
			dismiss();
		}
	}; 
	private RadioGroup.OnCheckedChangeListener mItemSelectMListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			if(checkedId == currateViewMId) return; 
			int select = 0;
			if(checkedId == R.id.measure_setting_mm) {
				select = 0;
			}else if(checkedId == R.id.measure_setting_mu) {
				select = 1;
			}else if(checkedId == R.id.measure_setting_g) {
				select = 2;
			}
			currateViewMId = checkedId;
			if(selectListener != null) {
				// Type 1 marks the area group, whose indexes 0 to 2 follow its three buttons.
				selectListener.onMItemSelect(1, select);
			}
			dismiss();
		}
	};
	
	public MeasureSettingPopupWindow(Context context, View parent, int areaUnitSelect, int lenUnitSelect) {
		
		this.context = context;
		this.parent = parent;
		
		density = context.getResources().getDisplayMetrics().density;
		
		width = context.getResources().getDimensionPixelSize(R.dimen.measure_setting_container_width);
		// 200 dp, e.g. 400 px at density 2.0.
		height =  (int) (200 * density);
		
		this.areaUnitSelect = areaUnitSelect;
		this.lenUnitSelect = lenUnitSelect;
		
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(createContentView());
		
	}

	private View createContentView() {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.measure_setting, null);
		initViewAndListener(view);
		return view;
	}

	private void initViewAndListener(View view) {
		
		// An index outside 0 to 2 leaves currateViewMId at its default 0.
		switch (areaUnitSelect) {
		case 0:
			currateViewMId = R.id.measure_setting_mm;
			break;
		case 1:
			currateViewMId = R.id.measure_setting_mu;
			break;
		case 2:
			currateViewMId = R.id.measure_setting_g;
			break;
		}
		
		switch (lenUnitSelect) {
		case 0:	
			currateViewId = R.id.measure_setting_m;
			break;
		case 1:
			currateViewId = R.id.measure_setting_k;
			break;
		}
		
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.measure_setting_length);
		// Checking before attaching the listener keeps this initial selection from notifying or
		// dismissing.
		rg.check(currateViewId);
		rg.setOnCheckedChangeListener(mItemSelectListener);
		
		rg = (RadioGroup) view.findViewById(R.id.measure_setting_area);
		rg.check(currateViewMId);
		rg.setOnCheckedChangeListener(mItemSelectMListener);
	}

	public void show() {
		
		// The x offset aligns right edges: a 1080 px parent and a 400 px popup give 680; y adds
		// the uintsetting_pop_space gap below parent.
		showAsDropDown(parent, parent.getWidth() - width, context.getResources().getDimensionPixelSize(R.dimen.uintsetting_pop_space));
	}
	
	public void setOnMItemSelectListener(OnMItemSelectListener listener) {
		
		this.selectListener = listener;
	}
	
	/**
	 * select is the index within the group named by type.
	 */
	public interface OnMItemSelectListener {
		
		void onMItemSelect(int type, int select);
	}
}
