/*
 * Shows a bottom popup listing the map's feature layers into which the first selected map feature
 * can be created, and runs the copy when the user confirms. The constructor filters the layers and
 * sizes the window, then builds the list. Tapping a row stores its position and redraws the list
 * so only that row shows a checked box and a create button. That button checks the layer lock,
 * then opens an options dialog whose confirm sets CopyLayerOperation's copy type, runs the copy
 * and dismisses the popup. Every dismissal resets the main page state to MAP_STATE_SELECT.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyLayerOperation;

/**
 * 选择一个图层创建的弹出view
 */
public class CreateBySelectWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context context;
    private Activity activity;
    /**
     * Anchor view: show() places the popup at the bottom of its window, and the constructor reads
     * its height.
     */
    private View parent;

    /**
     * Row height in px, used both to force each list row's height and to compute the window
     * height, so the two stay consistent.
     */
    private int itemHeight;
    private int width;
    private int height;
    /**
     * Caps the list part of the window at three rows, set in the constructor as itemHeight * 3.
     */
    private int maxheight;
    private int parentHeight;
    private float density;
    /**
     * Horizontal margin in px kept on each side of the screen when computing width.
     */
    private int windowSpace = 2;

    /**
     * Backed by the same list instance as layers, so the filtering done in the constructor is what
     * the adapter shows.
     */
    private SelectSplitListAdapter adapter;
    private ListView listView;
    // 可选择图层
    List<FeatureLayer> layers = new ArrayList<>();
    // 选中的位置
    private int selectPosition = -1;

    MzOnClickListener closePopListner = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };


    /**
     * Attached only to the button of the currently selected row, so selectPosition is the row the
     * user pressed create on; the -1 branch guards the case where it is reached with nothing
     * chosen.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (selectPosition == -1) {
                Toast.makeText(context, "请选择创建到哪一个图层", Toast.LENGTH_SHORT).show();
            } else if (selectPosition >= 0) {
                // isLayerLocked shows its own message when the target table is locked; returning
                // here leaves the popup open so another layer can be picked.
                if (isLayerLocked(adapter.getItem(selectPosition).getFeatureClass().getName())) {
                    return;
                }

                // The create flag stays set while the options dialog is open and is cleared at the
                // end of the dialog listener once a button has closed it.
                CopyLayerOperation.setIsCreate(true);
                // 创建选项对话框
                View dialogView = View.inflate(context, R.layout.create_by_select_dialog, null);

                CheckBox copy_geometry = dialogView.findViewById(R.id.copy_geometry);
                CheckBox copy_geometry_property = dialogView.findViewById(R.id.copy_geometry_property);
                LinearLayout copy_geometry_ll = dialogView.findViewById(R.id.copy_geometry_ll);
                LinearLayout copy_geometry_property_ll = dialogView.findViewById(R.id.copy_geometry_property_ll);

                // copy_geometry 选项行点击时的处理，两个选项互斥
                copy_geometry_ll.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        if (copy_geometry.isChecked()) {
                            copy_geometry.setChecked(false);
                        } else {
                            copy_geometry.setChecked(true);
                            copy_geometry_property.setChecked(false);
                        }
                    }
                });
                // copy_geometry_property 选项行点击时的处理，两个选项互斥
                copy_geometry_property_ll.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {

                        if (copy_geometry_property.isChecked()) {
                            copy_geometry_property.setChecked(false);
                        } else {
                            copy_geometry_property.setChecked(true);
                            copy_geometry.setChecked(false);
                        }
                    }
                });

                // 确定 取消提示
                AlertDialogs.DialogOnClickListener dialogListener = new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        // Any button other than dialog_sure is treated as cancel and only closes
                        // the dialog.
                        int id = view.getId();
                        // 确定按钮
                        if (id == R.id.dialog_sure) {
                            // With neither option checked, a message is shown and the options
                            // dialog stays open so the user can pick one.
                            if (!copy_geometry.isChecked() && !copy_geometry_property.isChecked()) {
                                AlertDialogs.getInstance().showCustomViewDialog(context, "没有选择项！");
                                return;
                            }
                            dialog.dismiss();

                            // copy_geometry maps to copy type 1 and copy_geometry_property to type
                            // 2; the check at 136 guarantees one branch runs.
                            if (copy_geometry.isChecked()) {
                                CopyLayerOperation.setCopyType(1);
                            } else if (copy_geometry_property.isChecked()) {
                                CopyLayerOperation.setCopyType(2);
                            }

                            // The map is put in select state before the copy runs.
                            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                            // Copies the selected feature into the chosen target layer on the main
                            // map control; the boolean result only picks which message is shown.
                            boolean execute = EditToolHelper.executeCopyLayer(activity, adapter.getItem(selectPosition),
                                    MapzoneApplication.getInstance().getMainMapControl());

                            String info = execute ? "执行创建到已完成，创建成功!" : "创建过程出错，复制失败!";

                            AlertDialogs.getInstance().showCustomViewDialog(context, info);

                            // Dismissing the popup fires onDismiss, which sets the select state
                            // again.
                            CreateBySelectWindow.this.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                        CopyLayerOperation.setIsCreate(false);
                    }
                };

                AlertDialogs.getInstance().showCustomViewDialog(context, dialogView, MapzoneConfig.getInstance().getAppName(), dialogListener);
            }
        }
    };

    /**
     * Requires the context to be an Activity (it is cast) and the map to have at least one
     * selected object, since get(0) is read; only the first selected object decides the source
     * table and geometry type.
     */
    public CreateBySelectWindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;

        this.context = context;
        this.parent = parent;

        // The Activity is needed for the window manager and for the copy call.
        activity = (Activity) context;

        itemHeight = Constance.getItemHeight(activity);
        // getHeight returns 0 if the anchor has not been laid out yet.
        parentHeight = parent.getHeight();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 获取分辨率
        density = metrics.density;

        Point outSize = new Point();
        // 获取屏幕尺寸
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        // Example: a screen 1080 px wide with windowSpace 2 gives width 1080 - 4 = 1076.
        width = outSize.x - windowSpace * 2;
        maxheight = itemHeight * 3;

        // 获取地图中的要素图层
        List<FeatureLayer> featureLayers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
        // 被选中要素的数据行
        DataRow parentDataRow = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects()
                .get(0).getDataRow();
        // 被选中要素的 几何类型
        GeometryType selectedGeoType = MapzoneApplication.getInstance().getGeoMap()
                .getMapSelectedObjects().get(0).getGeometry().getGeometryType();
        // 筛除被选中要素所在的图层、不可编辑的图层和几何类型不符的图层
        for (FeatureLayer layer : featureLayers) {
            // 筛除被选中要素所在的图层
            if (layer.getFeatureClass().getName().equals(parentDataRow.getTableName())) {
                // Skips the layer whose table holds the selected feature, so a feature is never
                // created into its own layer.
                continue;
            }
            // 筛除不可编辑的
            if (!layer.isEditable()) {
                continue;
            }
            // 筛除不同几何类型图层
            if (!isGeometryType(selectedGeoType, layer.getGeometryType())) {
                continue;
            }
            // Kept layers retain the map's layer order, which is the list order shown.
            layers.add(layer);
        }

        // One extra row is added to the layer count before capping; with itemHeight 120, one layer
        // gives min(240, 360) = 240, while five layers give min(720, 360) = 360.
        height = Math.min((layers.size() + 1) * itemHeight, maxheight);

        this.setWidth(width);

        // 加上标题等其他部分的高度(px)
        height += 165;
        // Example: a capped list of 360 px yields a window height of 360 + 165 = 525 px.
        this.setHeight(height);

        // 设置能获得焦点
        this.setFocusable(true);
        // 点击窗口外部区域不关闭
        this.setOutsideTouchable(false);
        // 实例化一个透明的ColorDrawable作为背景
        this.setBackgroundDrawable(new ColorDrawable());
        // 软键盘弹出时调整窗口大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置内容视图
        this.setContentView(createContentView());
        // 设置popwindow的dismiss监听器
        this.setOnDismissListener(this);
    }

    // 判断图层几何类型与指定几何类型是否可用
    // selectedGeoType 被选中要素的 几何类型
    // typeFromLayer 所要判断的图层的 几何类型
    private boolean isGeometryType(GeometryType selectedGeoType, GeometryType typeFromLayer) {
        // Point, polyline and polygon each form a family where single and multi types match each
        // other; any other selected type matches only the identical layer type. Example: a
        // selected MultiPolyline accepts a Polyline layer but rejects a Polygon layer.
        if (selectedGeoType.equals(GeometryType.GeometryTypePoint)
                || selectedGeoType.equals(GeometryType.GeometryTypeMultiPoint)) {
            return (typeFromLayer.equals(GeometryType.GeometryTypePoint)
                    || typeFromLayer.equals(GeometryType.GeometryTypeMultiPoint));
        } else if (selectedGeoType.equals(GeometryType.GeometryTypePolyline)
                || selectedGeoType.equals(GeometryType.GeometryTypeMultiPolyline)) {
            return (typeFromLayer.equals(GeometryType.GeometryTypePolyline)
                    || typeFromLayer.equals(GeometryType.GeometryTypeMultiPolyline));
        } else if (selectedGeoType.equals(GeometryType.GeometryTypePolygon)
                || selectedGeoType.equals(GeometryType.GeometryTypeMultiPolygon)) {
            return (typeFromLayer.equals(GeometryType.GeometryTypePolygon)
                    || typeFromLayer.equals(GeometryType.GeometryTypeMultiPolygon));
        } else if (selectedGeoType.equals(typeFromLayer)) {
            return true;
        }
        return false;
    }

    /**
     * Called once from the constructor after layers is filled, so the adapter starts with the
     * complete filtered list.
     */
    private View createContentView() {
        // 窗口布局
        View moreview = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
        TextView title = (TextView) moreview.findViewById(R.id.editpop_layout_title);
        title.setText("选择一个选中图斑要创建到的目标图层 。");
        ImageButton btnClose = (ImageButton) moreview.findViewById(R.id.editpop_close);
        btnClose.setOnClickListener(closePopListner);

        listView = (ListView) moreview.findViewById(R.id.lv_custom_popup_merge);
        adapter = new SelectSplitListAdapter(layers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Tapping the already selected row does nothing; otherwise notifyDataSetChanged
                // rebinds every visible row so the checkbox and create button move to the new row.
                if (selectPosition != position) {
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return moreview;
    }

    /**
     * Renders each layer as a row with a checkbox labelled with the layer name and a create button
     * that only the selected row shows.
     */
    private class SelectSplitListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FeatureLayer> data;

        public SelectSplitListAdapter(List<FeatureLayer> data) {
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            private CheckBox ivArrow;
            private Button btnSelect;
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // A null list counts as empty.
            return data == null ? 0 : data.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public FeatureLayer getItem(int position) {
            return data.get(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose
         *                 row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position through selectPosition
            // instead.
            return 0;
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         * You can either create a View manually or inflate it from an XML layout file.
         * When the View is inflated, the parent View (GridView, ListView...) will apply
         * layout parameters defined in the XML file. You can also specify the width,
         * height and GridView location of the View.
         *
         * @param position    The position of the item within the adapter's data set of
         *                    the item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.btnSelect = convertView.findViewById(R.id.editpop_item_select);
                viewHolder.ivArrow = convertView.findViewById(R.id.editpop_item_arrow);
                convertView.setTag(viewHolder);
                // Because the row is inflated with the ListView as parent, it gets AbsListView
                // layout params, and its height is forced to itemHeight to match the window height
                // calculation.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                convertView.setLayoutParams(layoutParams);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FeatureLayer layer = data.get(position);
            // 当前选中对象的checkbox复选框选中,右边出现执行按钮
            if (selectPosition == position) {
                viewHolder.ivArrow.setChecked(true);
                viewHolder.btnSelect.setVisibility(View.VISIBLE);
                viewHolder.btnSelect.setOnClickListener(onClickListener);
                viewHolder.btnSelect.setText("创建");
            } else {
                viewHolder.ivArrow.setChecked(false);
                viewHolder.btnSelect.setVisibility(View.INVISIBLE);
            }

            // 设置名称
            viewHolder.ivArrow.setText(layer.getName());

            return convertView;
        }
    }

    @Override
    public void onDismiss() {
        // Runs for every dismissal path: close button, successful create, or any other dismiss.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    public void closePopWindow() {
        dismiss();
    }

    /**
     * Shown at the bottom of the anchor's window with no offset; the window size was fixed in the
     * constructor.
     */
    public void show() {
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示窗口
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 锁定弹出提示
     */
    private boolean isLayerLocked(String tableName) {
        // 判断图层是否被锁定
        MZLog.MZStabilityLog("");
        // A missing table or struct is treated as unlocked.
        Table tableFromInfo = DataManager.getInstance().getTable(tableName);
        Struct struct = tableFromInfo == null ? null : tableFromInfo.getStructInfo();
        // Locked means the struct's value is present and not "0"; in that case a dialog names the
        // layer and the caller aborts.
        if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue())
                && !struct.getIsDataClockValue().equals("0")) {
            // The layer is looked up by table name only to get its display name for the message.
            FeatureLayer layer = MapzoneApplication.getInstance().getGeoMap()
                    .getFeatureLayerByTableName(tableName);
            String layerName = layer.getName();
            AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
                    "“" + layerName + "”" + "图层被锁定，无法编辑");
            return true;
        }

        return false;
    }
}
