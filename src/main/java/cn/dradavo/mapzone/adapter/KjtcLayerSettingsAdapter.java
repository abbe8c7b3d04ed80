/*
 * Backs a list of map data layers in a shortcut panel, where each row shows the layer's geometry
 * icon, its name and four toggle buttons for visibility, selectability, editing and labels. A
 * click flips one flag on the StatusLayerBean at that row and on the ILayer at the same index of
 * the map's data-layer list, so both lists are expected to be in the same order. Each toggle is
 * recorded in a change map so callers can ask whether anything changed. Dropping a dragged row
 * reorders the beans and the map's layers together, then handleLayerStatusConfirm pushes every
 * bean's flags onto the feature layer of the same name and redraws the map.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class KjtcLayerSettingsAdapter extends BaseAdapter
        implements OnItemDragDropListener {

    /**
     * Holder of the row currently being bound; getView sets it first, and init and initViewContent
     * write through it, so those two only work during getView.
     */
    private ViewHolder viewHolder;
    private Context context;
    /**
     * Keys have the form "position-type", such as "2-1"; only a key's presence matters, and its
     * value is always 0.
     */
    private Map<String, Integer> settingChangeInfo;
    /**
     * Set once a drop is handled, so isSettingChanged reports a change even when no toggle key
     * remains.
     */
    private boolean isItemDragged;
    /**
     * Optional companion view that receives the data from setData and is told to refresh its
     * status after clicks.
     */
    private StatusLayerSetting statusLayerSetting;

    /**
     * Row data; position i in this list is paired with position i in dataILayers.
     */
    private ArrayList<StatusLayerBean> dataLayers = new ArrayList<>();
    /**
     * Map data layers, re-read on every getView call; the click listener reads them by the clicked
     * row's position.
     */
    private List<ILayer> dataILayers;

    /**
     * One listener shared by all four buttons of every row; the row comes from the Integer tag
     * that initViewContent sets on each button.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        // 是否已经查询过属性
        private SparseBooleanArray hasQuarey = new SparseBooleanArray();

        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            int position = (int) v.getTag();
            int type = 0;
            // The tag may point past the current list if the data was replaced after the row was
            // bound; the click is then refused with a message.
            if (position > dataLayers.size() - 1) {
                Toast.makeText(context, "获取图层信息出现问题,建议关闭侧栏重新打开!",
                        Toast.LENGTH_LONG).show();
                return;
            }

            StatusLayerBean statusLayerBean = dataLayers.get(position);

            // A locked layer ignores clicks entirely, including the status refresh at the end.
            if (statusLayerBean.isLocked()) {
                return;
            }
            // 得到地图信息
            GeoMap geoMap = MapzoneApplication.getInstance()
                    .getMainMapControl().getGeoMap();
            if (position > dataILayers.size() - 1) {
                Toast.makeText(context, "获取图层信息出现问题,建议关闭侧栏重新打开!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            ILayer iLayer = dataILayers.get(position);

            // While this layer is being edited, no flag is toggled and no change is recorded; only
            // the status refresh below still runs.
            if (MainPageStateBiz.getInstance().isEditing(
                    statusLayerBean.getName(), KjtcLayerSettingsAdapter.this.context)) {
            } else {
                if (id == R.id.layer_show_shortcut_layer_setting) {
                    // 是否显示

                    statusLayerBean.setVisible(!statusLayerBean.isVisible());
                    iLayer.setLayerVisible(statusLayerBean.isVisible());
                    // 图层隐藏时刷新选择集
                    if (!statusLayerBean.isVisible()) {
                        // Hiding a layer triggers the selection-changed handling so the selection
                        // set is refreshed for the hidden layer.
                        geoMap.onSelectionChanged();
                    }
                    // Type codes in the change key are 1 visible, 2 selectable, 3 editable and 4
                    // label; an unmatched id leaves 0.
                    type = 1;
                } else if (id == R.id.layer_select_shortcut_layer_setting) {
                    statusLayerBean.setSelect(!statusLayerBean.isSelect());
                    // 是否可选
                    iLayer.setIsSelectable(statusLayerBean.isSelect());
                    type = 2;
                    // 图层不可选时刷新选择集
                    if (!statusLayerBean.isSelect()) {
                        geoMap.onSelectionChanged();
                    }
                } else if (id == R.id.layer_edit_shortcut_layer_setting) {
                    // 获取到属性表

                    String tableName = statusLayerBean.getTableName();
                    // 判断图形是否锁定
                    // 1属性编辑锁定
                    // 2图形编辑锁定
                    // 0不锁定
                    Table table = DataManager.getInstance().getTable(tableName);
                    String isDataClock = table.getStructInfo()
                            .getIsDataClockValue();
                    // With the data locked, a dialog is shown and the method returns before
                    // toggling, so no change key is recorded and the status view is not refreshed.
                    if (isDataClock.equals("1")
                            || isDataClock.equals("2")) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(
                                context,
                                "属性或者图形被锁定,无法修改编辑状态,若需要修改请到高级配置中修改图层状态。");

                        return;
                    }
                    statusLayerBean.setEditable(!statusLayerBean.isEditable());
                    type = 3;
                    iLayer.setEditable(statusLayerBean.isEditable());

                } else if (id == R.id.layer_labelling_shortcut_layer_setting) {
                    type = 4;
                    // 标注设置
                    statusLayerBean
                            .setLabelVisible(!statusLayerBean.isLabelVisible());
                    iLayer.setLabelVisible(statusLayerBean.isLabelVisible());
                }
                // 点击的是哪个图标哪个图层 做了什么变化
                updateSettingChangeInfo(position + "-" + type);

                // Rebinds the rows so the button images show the new flag values.
                notifyDataSetChanged();

                // 只有可选且未查询过的时候才去刷新整个地图
                if (hasQuarey.get(position) || !statusLayerBean.isSelect()) {
                    // Example: the first click on row 2 while its layer is selectable runs
                    // refreshAsync and marks row 2; every later click on row 2, or any click that
                    // leaves the layer unselectable, only redraws from the cache.
                    MapzoneApplication.getInstance().getMainMapControl()
                            .getGeoMap().reRedrawUseCache();
                } else {
                    MapzoneApplication.getInstance().getMainMapControl()
                            .getGeoMap().refreshAsync();
                    hasQuarey.put(position, true);
                }
            }
            // Runs after any branch that did not return early, including the editing case.
            if (null != statusLayerSetting) {
                statusLayerSetting.initViewStatus();
            }
        }
    };

    /**
     * The change map starts empty, so isSettingChanged is false until a toggle or drop happens.
     */
    public KjtcLayerSettingsAdapter(Context context) {
        this.context = context;
        settingChangeInfo = new HashMap<>();
        MZLog.MZStabilityLog("KjtcLayerSettingsAdapter，加载快捷图层中矢量图层");
    }

    public ArrayList<StatusLayerBean> getData() {
        return dataLayers;
    }

    /**
     * Stores the given list itself rather than a copy and forwards it to the companion view; it
     * does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<StatusLayerBean> data) {
        this.dataLayers = data;
        if (null != statusLayerSetting) {
            statusLayerSetting.setData(data);
        }
    }

    @Override
    public int getCount() {
        return dataLayers.size();
    }

    /**
     * Returns the boxed position rather than the bean, so callers must use getData to reach a
     * row's layer.
     */
    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated with no parent, which is why init sets AbsListView layout params on
        // it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.title_item_shortcut_layer_setting, null);
            init(convertView);
            convertView.setTag(viewHolder);
            convertView.setVisibility(View.VISIBLE);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Re-read on every bind; dataLayers.get(position) and this list's get(position) both need
        // a matching index, and a shorter map list throws IndexOutOfBoundsException.
        dataILayers = MapzoneApplication.getInstance().getGeoMap()
                .getDataLayers();

        initViewContent(dataLayers.get(position), dataILayers.get(position),
                position);

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView imLayerType;
        public TextView tvLayersName;
        public ImageButton ibVisible;
        public ImageButton ibSelectable;
        public ImageButton ibLabelVisible;
        public ImageButton ibEditable;
    }

    /**
     * Buttons switched off in APPConfiguration are hidden: the edit button uses GONE and gives up
     * its space, while the others use INVISIBLE and keep the row's spacing.
     */
    private void init(View view) {
        viewHolder.imLayerType = (ImageView) view
                .findViewById(R.id.im_layer_type_layer_item);
        viewHolder.tvLayersName = (TextView) view
                .findViewById(R.id.layer_shortcut_content);
        viewHolder.ibVisible = (ImageButton) view
                .findViewById(R.id.layer_show_shortcut_layer_setting);
        viewHolder.ibLabelVisible = (ImageButton) view
                .findViewById(R.id.layer_labelling_shortcut_layer_setting);
        viewHolder.ibEditable = (ImageButton) view
                .findViewById(R.id.layer_edit_shortcut_layer_setting);
        viewHolder.ibSelectable = (ImageButton) view
                .findViewById(R.id.layer_select_shortcut_layer_setting);

        if (!APPConfiguration.ShortCutLayer.layerIsVisible) {
            viewHolder.ibVisible
                    .setVisibility(View.INVISIBLE);
        }
        if (!APPConfiguration.ShortCutLayer.layerIsDimension) {
            viewHolder.ibLabelVisible
                    .setVisibility(View.INVISIBLE);
        }
        if (!APPConfiguration.ShortCutLayer.layerIsEdit) {
            viewHolder.ibEditable
                    .setVisibility(View.GONE);
        }
        if (!APPConfiguration.ShortCutLayer.layerIsSelected) {
            viewHolder.ibSelectable
                    .setVisibility(View.INVISIBLE);
        }
        // Row height is 0.8 of Constance.getItemHeight, truncated to int; for example an item
        // height of 125 gives 100. Without an Activity context the inflated height is kept.
        if (context instanceof Activity) {
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (Constance
                    .getItemHeight((Activity) context) * 0.8)));
        }
    }

    /**
     * Name, type icon, visibility and selectability images are set for every row; the edit and
     * label images and the click wiring are applied only when the row's table name is non-empty
     * and the table exists.
     */
    private void initViewContent(StatusLayerBean statusLayerBean,
                                 ILayer layer, int position) {
        viewHolder.tvLayersName.setText(statusLayerBean.getName());
        // The resource from ViewUtils must be a bitmap drawable, or this cast throws
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) context.getResources()
                .getDrawable(
                        ViewUtils.getBackgroundResource(statusLayerBean
                                .getGeometryType()));
        viewHolder.imLayerType.setBackgroundDrawable(bd);

        setBackgroundWithSelectState(viewHolder.ibVisible,
                statusLayerBean.isVisible());
        setBackgroundWithSelectState(viewHolder.ibSelectable,
                statusLayerBean.isSelect());

        // A recycled view still holds the listeners of the row it showed before; they are dropped
        // here, so a row that returns below (no table name, or a missing table) has no wiring, as
        // a new row's buttons have none.
        viewHolder.ibVisible.setOnClickListener(null);
        viewHolder.ibSelectable.setOnClickListener(null);
        viewHolder.ibEditable.setOnClickListener(null);
        viewHolder.ibLabelVisible.setOnClickListener(null);

        String tableName = statusLayerBean.getTableName();
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        // 判断图形是否锁定
        // 1属性编辑锁定
        // 2图形编辑锁定
        // 0不锁定
        Table table = DataManager.getInstance().getTable(tableName);
        if (null == table) {
            return;
        }
        String isDataClock = table.getStructInfo().getIsDataClockValue();
        // A lock value of "1" or "2" forces the edit button to the normal image whatever the bean
        // says, matching the click handler's refusal to toggle editing.
        if (isDataClock.equals("1")
                || isDataClock.equals("2")) {
            // 属性或者图形被锁定
            // 设置锁定按钮的状态
            setBackgroundWithSelectState(viewHolder.ibEditable, false);
        } else {
            setBackgroundWithSelectState(viewHolder.ibEditable,
                    statusLayerBean.isEditable());
        }
        setBackgroundWithSelectState(viewHolder.ibLabelVisible,
                statusLayerBean.isLabelVisible());

        // Tags carry the row position to the shared listener and are set before the listener is
        // attached.
        viewHolder.ibVisible.setTag(position);
        viewHolder.ibVisible.setOnClickListener(onClickListener);

        viewHolder.ibSelectable.setTag(position);
        viewHolder.ibSelectable.setOnClickListener(onClickListener);

        viewHolder.ibEditable.setTag(position);
        viewHolder.ibEditable.setOnClickListener(onClickListener);

        viewHolder.ibLabelVisible.setTag(position);
        viewHolder.ibLabelVisible.setOnClickListener(onClickListener);

    }

    /**
     * 根据状态设置背景图片
     */
    private void setBackgroundWithSelectState(ImageView imageView,
                                              boolean selectState) {
        // Chooses between two images: the selected image for true and the normal image for false.
        imageView
                .setImageResource(selectState ? R.drawable.btn_shortcut_item_selected
                        : R.drawable.btn_shortcut_item_normal);
    }

    /**
     * Toggles a key's presence, so an even number of clicks cancels out; for example clicking
     * visibility on row 2 twice puts and then removes "2-1".
     */
    private void updateSettingChangeInfo(String title) {
        if (settingChangeInfo.containsKey(title)) {
            settingChangeInfo.remove(title);
        } else {
            settingChangeInfo.put(title, 0);
        }
    }

    /**
     * True after any drop, or while at least one toggle has been clicked an odd number of times.
     */
    public boolean isSettingChanged() {
        return isItemDragged || settingChangeInfo.size() != 0;
    }

    /**
     * 将列表中的图层状态应用到地图图层
     */
    public void handleLayerStatusConfirm() {
        MapControl mainMapControl = MapzoneApplication.getInstance()
                .getMainMapControl();
        GeoMap geoMap = mainMapControl.getGeoMap();
        int size = dataLayers.size();
        for (int i = 0; i < size; i++) {
            StatusLayerBean statusLayerBean = dataLayers.get(i);
            String name = statusLayerBean.getName();
            FeatureLayer featureLayer = geoMap
                    .getFeatureLayer(name);
            featureLayer.setLayerVisible(statusLayerBean.isVisible());
            featureLayer.setLabelVisible(statusLayerBean.isLabelVisible());
            featureLayer.setIsSelectable(statusLayerBean.isSelect());
            featureLayer.setEditable(statusLayerBean.isEditable());
        }
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Also gives the companion view a reference back to this adapter.
     */
    public void setStatusLayerSetting(StatusLayerSetting statusLayerSetting) {
        this.statusLayerSetting = statusLayerSetting;
        if (null != this.statusLayerSetting) {
            this.statusLayerSetting.setShortcutLayerAdapter(this);
        }
    }

    /**
     * The body runs inside TryRunMethod's run_try with an empty action info.
     */
    @Override
    public void onItemDrop(ListView parent, View view,
                           final int startPosition, final int endPosition, long id) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("");
                // 交换 基础 集合的顺序
                StatusLayerBean remove = dataLayers.remove(startPosition);
                dataLayers.add(endPosition, remove);

                // 交换 layer集合中的图层顺序
                List<ILayer> listLayer = MapzoneApplication.getInstance()
                        .getGeoMap().getDataLayers();
                // Finds the map layer with the dragged row's name, removes it, then looks for the
                // dragged row's new neighbour above it in dataLayers.
                for (int i = 0; i < listLayer.size(); i++) {
                    String s = listLayer.get(i).getName();
                    if (s.equals(remove.getName())) {

                        ILayer remove1 = listLayer.remove(i);
                        boolean movedToFirst = false;
                        String remove_index = "";
                        for (int j = 0; j < dataLayers.size(); j++) {
                            // 找到被拖拽项在列表中的新位置
                            if (dataLayers.get(j).getName().equals(remove.getName())) {
                                // 如果拖拽到了第一位
                                if (j == 0) {
                                    // 将layer拖拽到第一位
                                    listLayer.add(0, remove1);
                                    // A row dropped at index 0 has no predecessor, so its layer
                                    // goes to the front of the map list and the search ends.
                                    movedToFirst = true;
                                    break;
                                }
                                // 取得这个索引前的name
                                remove_index = dataLayers.get(j - 1).getName();
                            }
                        }
                        // Leaves the outer loop right away, since the layer has already been
                        // reinserted.
                        if (movedToFirst) {
                            break;
                        }
                        // Continuing the example, D now sits after A in the rows, so remove_index
                        // is "A" and D's layer is inserted just after A's layer in the map list.
                        for (int j = 0; j < listLayer.size(); j++) {
                            // 如果和 index相同
                            if (listLayer.get(j).getName().equals(remove_index)) {
                                listLayer.add(j + 1, remove1);
                                break;
                            }
                        }
                    }
                }
                // Marks the order as changed, then reapplies every row's flags and redraws.
                isItemDragged = true;
                handleLayerStatusConfirm();
            }
        };
    }

    @Override
    public int getDragHandler() {
        // Id of the view inside each row that must be touched to start a drag.
        return R.id.fl_drag_view_layer_item;
    }

    /**
     * Starting a drag does nothing here; all reordering happens on drop.
     */
    @Override
    public void onItemDrag(ListView parent, View view, int position, long id) {

    }
}
