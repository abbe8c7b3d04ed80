/*
 * Keeps four shortcut toggle buttons (visible, selectable, editable, labels) in step with a shared
 * list of StatusLayerBean records and the feature layers of the main map. Each button's state is
 * the "any bean has it" state of the list, and a click applies the opposite value to every bean
 * through setAllStatus. That method writes each bean and its matching FeatureLayer, skips locked
 * beans and the layer now being sketched, then redraws the icons, refreshes the map, tells the
 * adapter and shows a toast about skipped layers. The bean list is shared by reference with the
 * caller and can be swapped with setData.
 */
package cn.dradavo.mapzone.bean;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 此类用于状态设置相关的操作，功能如下： 设置图层的可视，非可视 设置图层的编辑，非编辑 设置图层的注记可视，注记非可视 设置图层的选择，非选择
 *
 */
public class StatusLayerSetting {

	/**
	 * Codes for the setType argument of setAllStatus; any other value changes no layer but still
	 * runs the refresh steps.
	 */
	final public static int REFRESH_TYPE_VISIBLE = 1;// 可视
	final public static int REFRESH_TYPE_SELECT = 2;// 选择
	final public static int REFRESH_TYPE_EDITABLE = 3;// 编辑
	final public static int REFRESH_TYPE_LABEL = 4;// 注记可视
	/**
	 * Codes for the skipped-layer toast; LAYER_NORMAL (-1) means nothing was skipped and no toast
	 * is shown.
	 */
	private final int LAYER_LOCKED = 0;
	private final int LAYER_EDITTING = 1;
	private final int LAYER_NORMAL = -1;
	/* 记录图层的状态，根据图层的状态改变控件的显示 */
	private ArrayList<StatusLayerBean> statusLayerBeans;
	/* 更新图层的可视，选择，编辑，注记可视 */
	private BaseAdapter shortcutLayerAdapter;
	private Context mContext;

	/* 快捷图层控件 */
	private ImageView imLayerShowSet;// 可视
	private ImageView imLayerSelectSet;// 选择
	private ImageView imLayerEditSet;// 编辑
	private ImageView imLayerLablelingSet;// 注记可视

	/**
	 * 是否要编辑控制按钮，默认true有编辑的快捷按钮，false则没有编辑的快捷按钮
	 */
	private boolean hasEditSetting = true;

	/**
	 * Keeps the default hasEditSetting of true, so the edit button gets a click listener.
	 */
	public StatusLayerSetting(View myControl, ArrayList<StatusLayerBean> statusLayerBeans,
			BaseAdapter shortcutLayerAdapter) {
		this.statusLayerBeans = statusLayerBeans;
		this.shortcutLayerAdapter = shortcutLayerAdapter;
		initShortcutLayerTitle(myControl);
		mContext = myControl.getContext();
	}

	public StatusLayerSetting(View myControl, ArrayList<StatusLayerBean> statusLayerBeans,
			BaseAdapter shortcutLayerAdapter, boolean hasEditSetting) {
		// Must be assigned before initShortcutLayerTitle, which reads it to choose between wiring
		// and hiding the edit button.
		this.hasEditSetting = hasEditSetting;
		this.statusLayerBeans = statusLayerBeans;
		this.shortcutLayerAdapter = shortcutLayerAdapter;
		initShortcutLayerTitle(myControl);
		// mContext is set only after initShortcutLayerTitle; that is enough because the code run
		// during setup never uses it, and mContext is needed only by the toast in setAllStatus.
		mContext = myControl.getContext();
	}

	/**
	 * 构造函数
	 */
	public StatusLayerSetting(View myControl, boolean hasEditSetting) {
		this.hasEditSetting = hasEditSetting;
		// With an empty list every isX check returns false, so all icons start in the "off" image;
		// shortcutLayerAdapter stays null here and must be set with setShortcutLayerAdapter before
		// any click, because setAllStatus calls notifyDataSetChanged on it.
		statusLayerBeans = new ArrayList<>();
		initShortcutLayerTitle(myControl);
		mContext = myControl.getContext();
	}

	public void setShortcutLayerAdapter(BaseAdapter shortcutLayerAdapter) {
		this.shortcutLayerAdapter = shortcutLayerAdapter;
	}

	private void initShortcutLayerTitle(View myControl) {
		// One listener serves all four buttons and tells them apart by view id; each branch
		// inverts the list's current aggregate state.
		MzOnClickListener onClickListener = new MzOnClickListener() {
			@Override
			public void onClick_try(View v) {
				int id = v.getId();
				if (id == R.id.layer_show_shortcut_layer_setting) {
					setVisible(!isVisible());
				} else if (id == R.id.layer_select_shortcut_layer_setting) {
					setSelect(!isSelect());
				} else if (id == R.id.layer_edit_shortcut_layer_setting) {
					setEditable(!isEditable());
				} else if (id == R.id.layer_labelling_shortcut_layer_setting) {
					setLabelling(!isLabelVisible());
				}
			}

		};
		imLayerSelectSet = (ImageView) myControl.findViewById(R.id.layer_select_shortcut_layer_setting);
		imLayerSelectSet.setOnClickListener(onClickListener);

		imLayerShowSet = (ImageView) myControl.findViewById(R.id.layer_show_shortcut_layer_setting);
		imLayerShowSet.setOnClickListener(onClickListener);

		imLayerEditSet = (ImageView) myControl.findViewById(R.id.layer_edit_shortcut_layer_setting);
		if (hasEditSetting) {
			imLayerEditSet.setOnClickListener(onClickListener);
		} else {
			// With hasEditSetting false the edit button gets no listener and is removed from the
			// layout with GONE.
			imLayerEditSet.setVisibility(View.GONE);
		}

		imLayerLablelingSet = (ImageView) myControl.findViewById(R.id.layer_labelling_shortcut_layer_setting);
		imLayerLablelingSet.setOnClickListener(onClickListener);

		initViewStatus();
	}

	/**
	 * 初始化控件的状态
	 */
	public void initViewStatus() {
		if (!APPConfiguration.ShortCutLayer.layerIsVisible) {
			imLayerShowSet.setVisibility(View.INVISIBLE);
		} else {
			if (isVisible()) {
				imLayerShowSet.setImageResource(R.drawable.ic_layer_visible_select);
			} else {
				imLayerShowSet.setImageResource(R.drawable.ic_layer_visible);
			}
		}

		if (!APPConfiguration.ShortCutLayer.layerIsSelected) {
			imLayerSelectSet.setVisibility(View.INVISIBLE);
		} else {
			if (isSelect()) {
				imLayerSelectSet.setImageResource(R.drawable.ic_layer_selectables);
			} else {
				imLayerSelectSet.setImageResource(R.drawable.ic_layer_selectable);
			}
		}

		if (!APPConfiguration.ShortCutLayer.layerIsEdit) {
			// The edit button uses GONE, which frees its space, while the other three use
			// INVISIBLE, which keeps theirs.
			imLayerEditSet.setVisibility(View.GONE);
		} else {
			if (isEditable()) {
				imLayerEditSet.setImageResource(R.drawable.ic_layer_editables);
			} else {
				imLayerEditSet.setImageResource(R.drawable.ic_layer_editable);
			}
		}

		if (!APPConfiguration.ShortCutLayer.layerIsDimension) {
			imLayerLablelingSet.setVisibility(View.INVISIBLE);
		} else {
			if (isLabelVisible()) {
				imLayerLablelingSet.setImageResource(R.drawable.ic_label_visibles);
			} else {
				imLayerLablelingSet.setImageResource(R.drawable.ic_label_visible);
			}
		}
	}

	/**
	 * True as soon as any bean is visible; an empty list gives false, so a click then turns the
	 * setting on for all beans.
	 */
	private boolean isVisible() {
		for (StatusLayerBean layerBean : statusLayerBeans) {
			if (layerBean.isVisible()) {
				return true;
			}
		}
		return false;
	}

	private boolean isSelect() {
		for (StatusLayerBean layerBean : statusLayerBeans) {
			if (layerBean.isSelect()) {
				return true;
			}
		}
		return false;
	}

	private boolean isEditable() {
		for (StatusLayerBean layerBean : statusLayerBeans) {
			if (layerBean.isEditable()) {
				return true;
			}
		}
		return false;
	}

	private boolean isLabelVisible() {
		for (StatusLayerBean layerBean : statusLayerBeans) {
			if (layerBean.isLabelVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置是否可视
	 */
	public void setVisible(boolean ld) {
		setAllStatus(REFRESH_TYPE_VISIBLE, ld);
	}

	/**
	 * 设置是否可编辑
	 */
	public void setEditable(boolean ld) {
		setAllStatus(REFRESH_TYPE_EDITABLE, ld);
	}

	/**
	 * 设置是否可选择
	 */
	public void setSelect(boolean ld) {
		setAllStatus(REFRESH_TYPE_SELECT, ld);
	}

	/**
	 * 设置是否有标注
	 */
	public void setLabelling(boolean ld) {
		setAllStatus(REFRESH_TYPE_LABEL, ld);
	}

	/**
	 * Example: visible flags [true, false] give isVisible() true, so a click calls this with ld
	 * false and hides both layers, unless one is locked or being sketched.
	 */
	private void setAllStatus(int setType, boolean ld) {
		int tipLayerTitleId = LAYER_NORMAL;

		MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();

		GeoMap geoMap = mainMapControl.getGeoMap();
		boolean isSketching = MainPageStateBiz.getInstance().isSketching();
		String sketchingLayName = MainPageStateBiz.getInstance().getCurrentLayerName();
		// A null sketch layer name turns off the sketch check, so no layer is skipped as being
		// edited.
		if (sketchingLayName != null) {
			sketchingLayName = sketchingLayName.toUpperCase();
		} else {
			isSketching = false;
		}

		for (StatusLayerBean layerBean : statusLayerBeans) {
			if (layerBean.isLocked()) {
				// A locked bean is left unchanged, and its FeatureLayer is not looked up.
				tipLayerTitleId = LAYER_LOCKED;
				continue;
			}
			// 重新获取一遍当前图层
			FeatureLayer featureLayer = geoMap.getFeatureLayer(layerBean.getName());
			String layerName = featureLayer.getName();
			// The names are compared without regard to case, because both sides are uppercased.
			if (isSketching && sketchingLayName.equals(layerName.toUpperCase())) {
				// 正在采编的图层不修改状态
				tipLayerTitleId = LAYER_EDITTING;
				continue;
			}
			switch (setType) {
			case REFRESH_TYPE_VISIBLE: {
				// The bean is written first and the layer then takes its value back from the
				// bean's getter, so the two stay equal.
				layerBean.setVisible(ld);
				featureLayer.setLayerVisible(layerBean.isVisible());
				break;
			}
			case REFRESH_TYPE_SELECT: {
				layerBean.setSelect(ld);
				featureLayer.setIsSelectable(layerBean.isSelect());
				break;
			}
			case REFRESH_TYPE_EDITABLE: {
				layerBean.setEditable(ld);
				featureLayer.setEditable(layerBean.isEditable());
				break;
			}
			case REFRESH_TYPE_LABEL: {
				layerBean.setLabelVisible(ld);
				featureLayer.setLabelVisible(layerBean.isLabelVisible());
				break;
			}
			}

		}

		// Runs after the loop so the icons show the new aggregate, which can still be "on" if a
		// skipped bean keeps the flag.
		initViewStatus();

		mainMapControl.getGeoMap().refreshAsync();

		shortcutLayerAdapter.notifyDataSetChanged();

		// 提示被锁定或正在采编的图层
		if (tipLayerTitleId != -1) {
			// When both kinds of layer were skipped, the last one met in the list decides the
			// message; e.g. a locked bean followed by the sketched layer gives the "being
			// sketched" text.
			Toast.makeText(mContext, "有部分图层" + (tipLayerTitleId == LAYER_EDITTING ? "正在采编中" : "被锁定") + "，无法进行编辑",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Replaces the list reference only; the icons keep their old state until initViewStatus is
	 * called.
	 */
	public void setData(ArrayList<StatusLayerBean> statusLayerBeans) {
		this.statusLayerBeans = statusLayerBeans;
	}
}
