/*
 * Builds a bottom-anchored popup that lists the map's feature layers the currently selected
 * feature can split, and runs the split on the layer the user picks. The constructor filters the
 * layers once, sizes the window from the row height, and gives the same list to the inner adapter.
 * Tapping a row records selectPosition and redraws the list so only that row shows its split
 * button. Pressing that button checks the layer's lock flag, runs
 * EditToolHelper.executeSelectSplit and dismisses the window. Every dismissal resets the page
 * state through onDismiss.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * 分割 图块选择面板
 */
public class SelectSplitWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private Context context;
    private Activity activity;
    private View parent;

    private SelectSplitListAdapter adapter;
    /**
     * This margin is subtracted twice from the screen width, once for each side.
     */
    private int windowSpace = 2;//左右间距
    /**
     * Filled only in the constructor and passed by reference to the adapter, so the rows shown are
     * exactly this list.
     */
    List<FeatureLayer> layers = new ArrayList<>();
    private ListView listView;

    private float density;
    private int parentHeight;
    private int itemHeight;
    private int maxheight;
    private int width;
    private int height;
    /**
     * Index into layers of the chosen row; -1 means no row is chosen yet.
     */
    private int selectPosition = -1;

    public SelectSplitWindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;

        this.context = context;
        this.parent = parent;
        activity = (Activity) context;
        itemHeight = Constance.getItemHeight(activity);
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;

        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // For example, a screen 1080 wide with windowSpace 2 gives a window 1076 wide.
        width = point.x - windowSpace * 2;

        // Caps the window at three row heights; longer lists scroll inside the ListView.
        maxheight = itemHeight * 3;

        List<FeatureLayer> featureLayers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
        // Requires at least one selected map object, and only the first one's table name is used.
        DataRow dataRow = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects()
                .get(0).getDataRow();
        for (FeatureLayer layer : featureLayers) {
            // Skips the layer that holds the selected feature, so a feature is never offered to
            // split its own layer.
            if (layer.getFeatureClass().getName().equals(dataRow.getTableName())) {
                continue;
            }
            GeometryType geometryType = layer.getGeometryType();
            // Point and multipoint layers are left out as well.
            if (GeometryType.GeometryTypePoint.equals(geometryType)
                    || GeometryType.GeometryTypeMultiPoint.equals(geometryType)) {
                continue;
            }
            layers.add(layer);
        }
        // Reserves one row height beyond the layer rows, then caps at maxheight: with itemHeight
        // 100, one layer gives min(200, 300) = 200, four layers give min(500, 300) = 300, and no
        // layers give 100.
        height = Math.min((layers.size() + 1) * itemHeight, maxheight);

        //设置窗口的宽度
        this.setWidth(width);
        //高度
        this.setHeight(height);
        //设置FOCUSABLE为true，使窗口获取焦点
        this.setFocusable(true);
        //点击事件
        this.setOutsideTouchable(false);
        //设置窗口的背景颜色
        this.setBackgroundDrawable(new ColorDrawable());
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The content must be built after layers is filled, because createContentView creates the
        // adapter from it.
        this.setContentView(createContentView());
        this.setOnDismissListener(this);
    }

    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);

        TextView title = view.findViewById(R.id.editpop_layout_title);
        title.setText("选择要使用选中图斑进行分割的目标图层");
        ImageButton closePop = view.findViewById(R.id.editpop_close);
        //关闭
        closePop.setOnClickListener(closePopListner);
        listView = view.findViewById(R.id.lv_custom_popup_merge);
        adapter = new SelectSplitListAdapter(layers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already chosen does nothing, which avoids a needless
                // redraw.
                if (selectPosition == position) {
                    return;
                }
                selectPosition = position;
                // The redraw makes getView move the check mark and the visible split button to the
                // new row.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    public void closePopWindow() {
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Every way of closing the window, including the close button and the split path, resets
        // the page state to MAP_STATE_SELECT here.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    MzOnClickListener closePopListner = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };

    public void show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchors the popup to the bottom of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断编辑图层是否有锁定
     *
     * @param logMessage 要判断的图层对应的表名
     */
    private boolean isLayerLocked(String logMessage) {
        MZLog.MZStabilityLog("");
        // Looks up the table by the layer's table name; a missing table or struct counts as
        // unlocked.
        Table table = DataManager.getInstance().getTable(logMessage);
        Struct struct = null;
        if (table != null) {
            struct = table.getStructInfo();
        }
        // Any non-empty lock value other than "0" marks the table as locked; the user then sees a
        // dialog naming the layer and the method returns true.
        if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue())
                && !struct.getIsDataClockValue().equals("0")) {
            String layerName = MapzoneApplication.getInstance().getGeoMap()
                    .getFeatureLayerByTableName(logMessage)
                    .getName();
            AlertDialogs.getInstance()
                    .showCustomViewDialog(
                            activity,
                            Constances.app_name,
                            "\u201C" + layerName + "\u201D图层被锁定，无法编辑"
                    );
            return true;
        }
        return false;
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // With no chosen row, a toast asks the user to pick a layer and the window stays open.
            if (selectPosition == -1) {
                Toast.makeText(context, "请选择使用哪一个图层分割", Toast.LENGTH_SHORT).show();
            } else if (selectPosition >= 0 && !isLayerLocked(adapter.getItem(selectPosition)
                    .getFeatureClass()
                    .getName())) {
                // The state is set before the split runs; dismiss then sets the same state again
                // through onDismiss.
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                EditToolHelper.executeSelectSplit(adapter.getItem(selectPosition),
                        MapzoneApplication.getInstance().getMainMapControl());
                // The window closes only after the lock check passes; a locked layer leaves it
                // open behind the dialog.
                dismiss();
            }
        }
    };

    private class SelectSplitListAdapter extends BaseAdapter {

        private List<FeatureLayer> data;
        private LayoutInflater inflater;

        public SelectSplitListAdapter(List<FeatureLayer> data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (data == null ? 0 : data.size());
        }

        @Override
        public FeatureLayer getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder tag and a forced height of itemHeight, so every row
            // matches the height used to size the window; recycled rows reuse their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                holder = new ViewHolder();
                holder.btnSelect = convertView.findViewById(R.id.editpop_item_select);
                holder.ivArrow = convertView.findViewById(R.id.editpop_item_arrow);
                convertView.setTag(holder);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                convertView.setLayoutParams(layoutParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeatureLayer itemLayer = data.get(position);
            // Checked state and button visibility are set on every call because recycled views
            // keep the settings of the row they last showed.
            if (selectPosition == position) {
                holder.ivArrow.setChecked(true);
                holder.btnSelect.setVisibility(View.VISIBLE);
                holder.btnSelect.setOnClickListener(onClickListener);
                holder.btnSelect.setText("分割");
            } else {
                holder.ivArrow.setChecked(false);
                // INVISIBLE rather than GONE keeps the button's space, so rows keep the same
                // layout whichever row is chosen.
                holder.btnSelect.setVisibility(View.INVISIBLE);
            }

            // The layer name is shown as the check box text.
            holder.ivArrow.setText(itemLayer.getName());
            return convertView;
        }

        class ViewHolder {

            private CheckBox ivArrow;
            private Button btnSelect;
        }
    }
}
