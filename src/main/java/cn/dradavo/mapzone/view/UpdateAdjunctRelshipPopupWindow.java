/*
 * Shows a bottom popup that lists map features built from a sketch result's id array, lets the
 * user pick one, and reports the choice through the shared SketchResultExtraInfo object. The
 * constructor builds the list, sizes the window and wires the content view. show() deactivates the
 * map's current tool and registers the window with the application stack; closePopWindow() undoes
 * both and dismisses, and the dismiss callback clears highlights. Clicking a row highlights its
 * feature and reveals a confirm button; confirming swaps geometry between the first row and the
 * chosen one when they differ, then writes the id, table name and the "do" marker into the extra
 * info. Static helpers rewrite attachment link records, rename an attachment path and set a row's
 * mzguid by pk_uid.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

/**
 * 集成Popupwindow
 */
public class UpdateAdjunctRelshipPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context context;
	private ILayer containerLayer;
	private ListView listView;
    private PopListAdapter adapter;
	/**
	 * Last feature clicked in the list; closePop uses it to clear highlights, and it stays null if
	 * nothing was ever clicked.
	 */
	private MapSelectedObject mapSelectedObject;
    private List<AdjunctBean> adjunctBeans;
    private View parent;
    //与屏幕两边的距离
    private int windowSpace = 2;
    private int width, height, maxheight;
    private Activity activity;
    private float density;
    /**
     * Index of the chosen row in data; -1 means no row is chosen yet, so no confirm button is
     * visible.
     */
    private int selectPosition = -1;
    /**
     * Rows shown in the list, built by initData from the extra info's id array.
     */
    private List<MapSelectedObject> data;
	/**
	 * Shared with the caller, which reads what, arg0 and arg1 after the popup closes.
	 */
	private SkecthEvent.SketchResultExtraInfo resultExtraInfo;

	private void initData() {
		MZLog.MZStabilityLog("");
        //数据源
		this.resultExtraInfo.what = null;
        List<MapSelectedObject> selectedObjects = new ArrayList<MapSelectedObject>();

        String[] ids = (String[]) this.resultExtraInfo.getSketchResultExtraInfo();
        // The loop starts at 1, so ids[0] gets no row: for ids {x, a, b} the list holds two
        // entries, for a and b.
        for (int i = 1; i < ids.length; i++) {
            MapSelectedObject mapSelectedObject = new MapSelectedObject(this.containerLayer, ids[i]);
            selectedObjects.add(mapSelectedObject);
        }
        this.data = selectedObjects;
	}

    public void setAdjunctBeans(List<AdjunctBean> adjunctBeans){
        this.adjunctBeans = adjunctBeans;
    }

    public UpdateAdjunctRelshipPopupWindow(Context outerContext, View parent, SkecthEvent.SketchResultExtraInfo resultExtraInfo, ILayer layer) {
        this.context = outerContext;
        this.parent = parent;
        // The context is cast to Activity because the window manager is needed for the screen
        // size.
        this.activity = (Activity) context;
		this.containerLayer = layer;
        this.resultExtraInfo = resultExtraInfo;

		initData();
        density = context.getResources().getDisplayMetrics().density;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // With windowSpace at 2 the width is the screen width minus 4 pixels.
        width = point.x - windowSpace * 2;
        maxheight = (int) (215 * density);
        // One 48dp slot per row plus one for the title, capped at 215dp: at density 2, three rows
        // give min(4*96, 430) = 384 px, and five rows give min(576, 430) = 430 px.
        height = (int) Math.min((data.size() + 1) * 48 * density, maxheight);

        this.setWidth(width);
        this.setHeight(height);
        // Not focusable and not dismissed by outside touches, so the map stays usable and the
        // window closes only through closePopWindow.
        setFocusable(false);
        setOutsideTouchable(false);
        // Color.alpha(0x00) yields 0, so the background is fully transparent.
        setBackgroundDrawable(new ColorDrawable(Color.alpha(0x00)));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.setContentView(createContentView());
        this.setOnDismissListener(this);
    }

    /**
     * 创建PopupWindow的View
     *
     * @return
     */
    private View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
        TextView txt_title = (TextView) contentView.findViewById(R.id.editpop_layout_title);
        txt_title.setText("选择保留属性要素");
        ImageButton imgBtnClose = (ImageButton) contentView.findViewById(R.id.editpop_close);
        imgBtnClose.setVisibility(View.GONE);

		listView = (ListView) contentView.findViewById(R.id.lv_custom_popup_merge);
        adapter = new PopListAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicking the already chosen row does nothing, which avoids re-highlighting and
                // redrawing.
                if (selectPosition != position) {
                    selectPosition = position;
                    mapSelectedObject = data.get(position);
                    // Redrawing the list lets getView show the confirm button on the new row only.
                    adapter.notifyDataSetChanged();
                    FeatureLayer featureLayer = (FeatureLayer) mapSelectedObject.getContainer();
                    // 设置图元高亮
                    featureLayer.clearHighlights();
                    featureLayer.setHighLight(mapSelectedObject.getId());

                    // With no cached drawable for this feature, the map moves to its geometry so
                    // it gets drawn; otherwise a redraw from the cache is enough to show the
                    // highlight.
                    if (featureLayer.getGeometryDrawablesCache().get(mapSelectedObject.getId()) == null) {
                        IGeometry geometry = (IGeometry) mapSelectedObject.getDataRow().getGeometry();
                        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                        mapControl.getGeoMap().moveTo(geometry);
                    } else {
                        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                        mapControl.getGeoMap().reRedrawUseCache();
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * 关闭弹窗监听器
     */
    MzOnClickListener closePopListner = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };

    /**
     * Option点击监听器
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // 要素id
            if (selectPosition != 0) {
                MapSelectedObject selectedObject = data.get(selectPosition);
                // The first row is passed as selectRow, so the returned id is always the first
                // row's id, now carrying the chosen row's geometry.
                String updataId = updateupdateAdjunctRelship(data.get(0).getDataRow(), selectedObject.getDataRow());
                resultExtraInfo.arg0 = updataId;
            } else {
                resultExtraInfo.arg0 = data.get(0).getId();
            }

            //图层表名
            String tableName = ((FeatureLayer) containerLayer).getFeatureClass().getName();
            resultExtraInfo.arg1 = tableName;
            //弹窗点击确定
			resultExtraInfo.what = "do";
            closePopWindow();
        }
    };

    public void closePopWindow() {
        // dismiss() fires onDismiss, which clears highlights; reactivating the tool afterwards
        // pairs with the deActive call in show().
        MapzoneApplication.getInstance().removeStack(this);
        this.dismiss();
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        mapControl.getCurrentTool().active(mapControl);
    }

    /**
     * 点击物理返回键事件
     */
    public void onKeyBackCode() {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, "请选择保留主属性的要素");
    }

    public void show() {
        //停用当前工具
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // Must run before showing so map gestures don't act on the tool while the list is open;
        // closePopWindow reactivates it.
        mapControl.getCurrentTool().deActive();

        // Registered so the application can route back-key handling to this window; closePopWindow
        // removes it again.
        MapzoneApplication.getInstance().addStack(this);
        //键盘弹出时调整窗口大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 在底部显示
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private class PopListAdapter extends BaseAdapter {
        private List<MapSelectedObject> selectedObjects;
        private LayoutInflater inflater;

        public PopListAdapter(List<MapSelectedObject> selectedObjects) {
            this.selectedObjects = selectedObjects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return selectedObjects == null ? 0 : selectedObjects.size();
        }

        @Override
        public MapSelectedObject getItem(int i) {
            return selectedObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.editpop_item_layout, viewGroup, false);
                holder = new ViewHolder();
                holder.btnSelect = (Button) view.findViewById(R.id.editpop_item_select);
                holder.ivArrow = (CheckBox) view.findViewById(R.id.editpop_item_arrow);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            MapSelectedObject selectedObject = selectedObjects.get(i);
            if (selectPosition == i) {
                holder.ivArrow.setChecked(true);
                holder.btnSelect.setVisibility(View.VISIBLE);
                // The confirm listener is attached only to the chosen row, and other rows hide the
                // button, so confirming always refers to selectPosition.
                holder.btnSelect.setOnClickListener(onClickListener);
                holder.btnSelect.setText("选择");
            } else {
                holder.ivArrow.setChecked(false);
                holder.btnSelect.setVisibility(View.INVISIBLE);
            }
            holder.ivArrow.setText(selectedObject.toString());
            return view;
        }

        class ViewHolder {
            private Button btnSelect;
            private CheckBox ivArrow;
        }
    }

    @Override
    public void onDismiss() {
        closePop();
    }

    private void closePop() {
        // Nothing to clear when no row was ever clicked.
        if (mapSelectedObject != null) {
            FeatureLayer featureLayer = (FeatureLayer) mapSelectedObject.getContainer();
            featureLayer.clearHighlights();
            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            mapControl.getGeoMap().reRedrawUseCache();
        }
    }

    /**
     * 把附件id与要素id关联关系更新
     * @param folderName 附件数据目录
     * @param gisDataGuid 图元id
     * @param adjunctBeans 附件对象集合
     */
    private static void updateAdjunctRelshipInDB(String folderName, String tableName,String gisDataGuid,List<AdjunctBean> adjunctBeans) {
        Condition.ConditionBuilder adjunctConditionBuilder = new Condition.ConditionBuilder();
        Condition.ConditionBuilder conditionBuilder = new Condition.ConditionBuilder();

        boolean isPhoto = false,isVideo = false,isVoice = false;
        StringBuilder photoIds = new StringBuilder("mzguid in(");
        StringBuilder videoIds = new StringBuilder("mzguid in(");
        StringBuilder voiceIds = new StringBuilder("mzguid in(");
        // Beans are grouped by type into IN lists; any type other than 1, 2 or 3 is skipped, and
        // an empty list means no update runs.
        for (AdjunctBean bean : adjunctBeans) {
            int type = bean.getAdjunctType();
            // 1: 照片, 2: 视频, 3: 录音
            switch (type) {
                case 1:
                    isPhoto = true;
                    photoIds.append("'").append(bean.getMZGUID()).append("',");
                    break;
                case 2:
                    isVideo = true;
                    videoIds.append("'").append(bean.getMZGUID()).append("',");
                    break;
                case 3:
                    isVoice = true;
                    voiceIds.append("'").append(bean.getMZGUID()).append("',");
                    break;
                default:
                    break;
            }
        }

        if (isPhoto){
            // A flag is set only after at least one "'id'," is appended, so this removes the
            // trailing comma, not the parenthesis: guids g1 and g2 give "mzguid in('g1','g2')".
            photoIds.delete(photoIds.length()-1,photoIds.length()).append(")");
            // The where clause gets a path of the form '/folder/guid/照片', and the call updates the
            // matching attachment records with it.
            conditionBuilder.setMainBodyGuid(gisDataGuid).getCondition()
                    .getWhereCause().append(", ADJUNCT_PATH=").append("'/").append(folderName).append("/").append(gisDataGuid).append("/").append("照片'");
            adjunctConditionBuilder.setSqlCase(photoIds.toString());
            AdjunctManager.getInstance().updateAdjuncts(adjunctConditionBuilder.getCondition(), conditionBuilder.getCondition());
        }

        if (isVideo) {
            videoIds.delete(videoIds.length()-1,videoIds.length()).append(")");
            conditionBuilder.setMainBodyGuid(gisDataGuid).getCondition()
                    .getWhereCause().append(", ADJUNCT_PATH=").append("'/").append(folderName).append("/").append(gisDataGuid).append("/").append("视频'");
            adjunctConditionBuilder.setSqlCase(videoIds.toString());
            AdjunctManager.getInstance().updateAdjuncts(adjunctConditionBuilder.getCondition(), conditionBuilder.getCondition());
        }

        if (isVoice) {
            voiceIds.delete(voiceIds.length()-1,voiceIds.length()).append(")");
            conditionBuilder.setMainBodyGuid(gisDataGuid).getCondition()
                    .getWhereCause().append(", ADJUNCT_PATH=").append("'/").append(folderName).append("/").append(gisDataGuid).append("/").append("录音'");
            adjunctConditionBuilder.setSqlCase(voiceIds.toString());
            AdjunctManager.getInstance().updateAdjuncts(adjunctConditionBuilder.getCondition(), conditionBuilder.getCondition());
        }
    }


	private static String updateupdateAdjunctRelship(DataRow selectRow, DataRow dataRow) {
		MZLog.MZStabilityLog("");

		// Saves the second row's geometry first so the two rows can swap: dataRow takes
		// selectRow's geometry, and selectRow takes the saved one.
		IGeometry tmp = (IGeometry) dataRow.getGeometry();
		dataRow.setGeometry((IGeometry) selectRow.getGeometry());
		dataRow.save();
		selectRow.setGeometry(tmp);
		selectRow.save();
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		// Both rows are saved before the asynchronous refresh so the map redraws from the new
		// geometries.
		mapControl.getGeoMap().refreshAsync();
		return selectRow.getId();
	}

	/**
     *
     * @param fileNameWithoutExtension 没有后缀的名称
     * @param tableName 附件文件夹名称
     * @param gisid 图元id
     */
	private static boolean updateAdjunctFileName(String tableName, String fileNameWithoutExtension, String gisid) {
		String url = MapzoneConfig.getInstance().getLastMzmapPath();
		// Builds the path as the parent folder of the last opened map file, then 附件, the table
		// folder and the name, for example .../附件/T/abc.
		url = new File(url).getParent() + "/附件/" + tableName + "/" + fileNameWithoutExtension;
		// replace swaps the name for gisid in the whole string, turning .../附件/T/abc into
		// .../附件/T/gid.
		String newUrl = url.replace(fileNameWithoutExtension, gisid);
		File file = new File(url);
		// Returns false both when the old path doesn't exist and when the rename fails.
		if (file.exists() && file.renameTo(new File(newUrl))) {
			return true;
		} else {
			return false;
		}
	}

	public static void updateupdateAdjunctRelship(String tableName, String pk_uid, String id) {
		// pk_uid is joined into the filter unquoted, and only the first matching row is changed.
		DataRow row = DataManager.getInstance().getTable(tableName).Query("*", "pk_uid=" + pk_uid).get(0);
		row.setValue("mzguid", id);
		row.save();
	}
}
