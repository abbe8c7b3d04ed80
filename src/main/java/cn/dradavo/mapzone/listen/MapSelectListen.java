/*
 * Drives map feature selection from three toolbar buttons: box select, append and clear. The state
 * field (single or region) and the isAdd flag together set the SelectTool mode and decide whether
 * map panning and zooming are suspended. They also decide whether a full-window FrameSelectionView
 * covers the activity to draw the box. setState is where these take effect, and it reports each
 * change to the activity first. When a box drag ends, the overlay returns to single select and
 * releases the region button, which needs setTools to have been called.
 */
package cn.dradavo.mapzone.listen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.wiget.FrameSelectionView;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MapSelectListen {

	public static final String SELECT_ACTION_ADD = "追加";
	public static final String SELECT_ACTION_CLEAR = "清空";
	public static final String SELECT_ACTION_REGION = "框选";

	public static final int SELECT_STATE_SINGLE_SELECT = 1;
	public static final int SELECT_STATE_REGION_SELECT = SELECT_STATE_SINGLE_SELECT + 1;

	private int state = SELECT_STATE_SINGLE_SELECT;
	private boolean isAdd = false;

	private FrameSelectionView frameView;
	private MainPageStateBiz stateBiz;
	private MapControl mapControl;
	private BaseMainActivity activity;
	private SelectTool selectTool;
	private HashMap<String, ImageTextView> buttons;

	public MapSelectListen(BaseMainActivity activity) {
		this.activity = activity;
		this.mapControl = MapzoneApplication.getInstance().getMainMapControl();
		stateBiz = MainPageStateBiz.getInstance();
		this.selectTool = stateBiz.getSelectTool();
		// Applies single-select mode with isAdd false at construction, so the tool and map are set
		// up before any tap.
		setState(SELECT_STATE_SINGLE_SELECT);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		setState(state, this.isAdd);
	}

	public void setState(int state, boolean isAdd) {

		activity.onSelectionStateChanged(state, isAdd);

		// The overlay is always detached first, because addView on a view that still has a parent
		// throws. Only region state adds it back, so leaving region state hides it.
		if (frameView != null) {
			((ViewGroup) activity.getWindow().getDecorView()).removeView(frameView);
		}

		switch (state) {
		case SELECT_STATE_SINGLE_SELECT:
			// Mode table: single gives SelectOne, single with append gives SelectNew, region gives
			// SelectXOR, and region with append gives SelectNew. Single select also resumes map
			// gestures and drops the long-press listener.
			mapControl.suspendTouchScrollOrScale(false);
			selectTool.setLongPressListener(null);
			if (isAdd) {
				// Append mode and region mode both report to MainPageStateBiz with the same code;
				// plain single select reports nothing.
				stateBiz.onStateChange(stateBiz.getState(), 11);
				selectTool.setSelectMode(SelectMode.SelectNew);
			} else {
				selectTool.setSelectMode(SelectMode.SelectOne);
			}
			break;
		case SELECT_STATE_REGION_SELECT:
			stateBiz.onStateChange(stateBiz.getState(), 11);
			// Map gestures are suspended so drags reach the box overlay. showSelectBoundView runs
			// first so that frameView exists before it is registered as the long-press listener.
			mapControl.suspendTouchScrollOrScale(true);
			showSelectBoundView();
			selectTool.setLongPressListener(frameView);
			if (isAdd) {
				selectTool.setSelectMode(SelectMode.SelectNew);
			} else {
				selectTool.setSelectMode(SelectMode.SelectXOR);
			}
			break;
		}

		// The field is updated last, so during the callbacks above it still holds the previous
		// state.
		this.state = state;
	}

	MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			ImageTextView view = (ImageTextView) v;
			String text = view.getText();

			if (text.equals(MapSelectListen.SELECT_ACTION_REGION)) {
				// Highlight and state flip together. From region state the button is released and
				// setState switches to single select, keeping the current isAdd.
				view.setSelected(state == SELECT_STATE_REGION_SELECT ? false : true);
				setState(state == SELECT_STATE_REGION_SELECT ? SELECT_STATE_SINGLE_SELECT : SELECT_STATE_REGION_SELECT);
			} else if (text.equals(MapSelectListen.SELECT_ACTION_ADD)) {
				// Reapplies the current state with the new flag; in region state, turning append
				// on switches the tool from SelectXOR to SelectNew.
				isAdd = !isAdd;
				view.setSelected(isAdd);
				setState(state, isAdd);
			} else {
				// Any other label, including SELECT_ACTION_CLEAR, clears the selection.
				clear();
			}
		}
	};

	public MzOnClickListener getOnClickListener() {
		return onClickListener;
	}

	private void clear() {
		// The list returned by the map is cast to ArrayList, and a null list counts as empty.
		ArrayList<MapSelectedObject> mapSelectedObjects = (ArrayList<MapSelectedObject>) mapControl.getGeoMap().getMapSelectedObjects();
		int count = mapSelectedObjects == null ? 0 : mapSelectedObjects.size();

		for (int i = 0; i < count; i++) {
			MapSelectedObject selectObject = mapSelectedObjects.get(i);

			Object object = selectObject.getContainer();
			if (object instanceof FeatureLayer) {
				FeatureLayer featureLayer = (FeatureLayer) object;
				featureLayer.clearHighlights();
				// Runs once per selected object held by a feature layer; repeated calls leave the
				// same single-select setup and keep isAdd as it is.
				setState(SELECT_STATE_SINGLE_SELECT);
			}
		}
		// Selections are cleared and the map redrawn from cache even when nothing was selected.
		mapControl.getGeoMap().clearSelections(true);
		mapControl.getGeoMap().reRedrawUseCache();
	}

	private void showSelectBoundView() {
		// The overlay is built once and reused, so later calls only attach it again.
		if (frameView == null) {
			frameView = new FrameSelectionView(activity) {
				@Override
				public void onMoveEndAfterLongPress() {
					super.onMoveEndAfterLongPress();
					setState(SELECT_STATE_SINGLE_SELECT);
					// Needs a button stored under the region label in the map given to setTools.
					buttons.get(MapSelectListen.SELECT_ACTION_REGION).setSelected(false);
				};
			};// 创建自定义的控件
			ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			frameView.setLayoutParams(layoutParams);
			frameView.setSelectTool(selectTool);
		}

		((ViewGroup) activity.getWindow().getDecorView()).addView(frameView);// 将框选视图添加到界面上
	}

	public void setTools(HashMap<String, ImageTextView> buttons) {
		this.buttons = buttons;
	}

	public boolean isCanISearch() {
		// True only in plain single select, with neither box select nor append active.
		return state == SELECT_STATE_SINGLE_SELECT && !isAdd;
	}
}
