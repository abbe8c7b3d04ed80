/*
 * Shows a full-width popup anchored at the bottom right, listing map objects picked by a long
 * press, with the last list entry standing for the pressed coordinate. Tapping a feature row
 * highlights that feature on its layer and either moves the map to it or redraws from cache.
 * Tapping a row's select button records an event code and the row, then dismisses. Every
 * dismissal, including one from the close button, runs onDismiss, which clears the tapped
 * feature's highlight and posts a LongPressEvent on EventBus for LongPressSelectBar. The adapter
 * and the click listener read the same outer list and selection fields.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;

//查询弹出框
public class LongPressSelectShowPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    /**
     * 列表选择的位置
     */
    private int selectPosition = -1;
    private View parent;
    private Context context;
    private SelectListAdapter adapter;
    /**
     * Code posted on dismissal; show resets it to -1 and a row's select button sets it just before
     * dismissing.
     */
    private int selectEventCode = -1;
    private int parentHeight;
    /**
     * Row whose select button was pressed, posted as selectPos; it keeps its last value (initially
     * 0) when the popup closes another way.
     */
    private int position;
    private float density;
    /**
     * selectedObject is the last tapped row of any kind; selectedLastObject is the last tapped
     * feature row, whose highlight the next tap clears.
     */
    private MapSelectedObject selectedObject, selectedLastObject;
    private int windowSpace = 2;
    // 避让后的宽
    private int width;
    // 避让后的高
    private int height;
    private ListView listView;

    /**
     * Id whose row is drawn checked and highlighted; starts as the value given to
     * setSelectPosition and changes on each row tap.
     */
    private String selectionId;
    private int maxheight;
    private ArrayList<MapSelectedObject> selectedObjects;
    private ArrayList<MapSelectedObject> data;
    private GeoPoint geoPoint;

    public LongPressSelectShowPopupWindow(Context context, View parent, ArrayList<MapSelectedObject> data, GeoPoint geoPoint) {

        this.context = context;
        this.parent = parent;
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        this.data = data;
        this.geoPoint = geoPoint;

        Point posSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(posSize);
        //默认左右留有2px的空隙
        width = posSize.x - windowSpace * 2;
        maxheight = (int) (215 * density);
        // Allows 48dp per entry plus one extra row, capped at 215dp: at density 2, 3 entries give
        // 4*96=384 pixels, while 5 entries give 576, which is cut to 430.
        height = (int) Math.min((data.size() + 1) * 48 * density, maxheight);
        //弹出框的宽度和高度
        this.setWidth(width);
        this.setHeight(height);

        // 弹出框不获取焦点
        this.setFocusable(false);

        // 弹出框外部不可触摸
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        // A transparent color drawable replaces the bitmap drawable set on the line above.
        this.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
        View contentView = createContentView();
        this.setContentView(contentView);
        // Routes every dismissal, whatever its cause, through onDismiss.
        this.setOnDismissListener(this);
    }

    private View createContentView() {
        // pop使用的布局文件
        View contentView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
        ((TextView) contentView.findViewById(R.id.editpop_layout_title)).setText("属  性");

        ImageButton btnDetails = (ImageButton) contentView.findViewById(R.id.editpop_close);
        btnDetails.setOnClickListener(closePopListner);

        listView = (ListView) contentView.findViewById(R.id.lv_custom_popup_merge);
        this.adapter = new SelectListAdapter(data);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // selectedObjects is the same list the adapter shows, so the tapped position
                // indexes it directly.
                selectedObject = selectedObjects.get(position);
                selectionId = selectedObject.getId();

                // Cast without a check; it holds only when this field was set, which happens only
                // in the feature branch below.
                if (selectedLastObject != null) {
                    FeatureLayer fl1 = (FeatureLayer) selectedLastObject.getContainer();
                    fl1.clearHighlights();
                }
                //点击的是查询坐标点
                if (position == parent.getCount() - 1) {
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                    MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                } else if (selectPosition != position) {
                    FeatureLayer fl = (FeatureLayer) selectedObject.getContainer();
                    fl.clearHighlights();
                    fl.setHighLight(selectionId);

                    // With no drawable cached for this id, the map moves to the feature's
                    // geometry; otherwise a cached redraw is enough to show the new highlight.
                    if (fl.getGeometryDrawablesCache().get(selectionId) == null) {
                        IGeometry geo = (IGeometry) selectedObject.getDataRow().getGeometry();
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(geo);
                    } else {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                    }
                    selectPosition = position;
                    selectedLastObject = selectedObject;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return contentView;
    }

    private MzOnClickListener closePopListner = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };

    private void closePopWindow() {
        // 将pop从MapzoneApplication中清除
        MapzoneApplication.getInstance().removeStack(this);

        this.dismiss();
    }

    /**
     * Only stores the id; it takes effect the next time rows are drawn.
     */
    public void setSelectPosition(String selectedPosition) {
        this.selectionId = selectedPosition;
    }

    public void show() {
        // Reset so a dismissal without a row button posts -1.
        selectEventCode = -1;
        // 软键盘弹出时调整布局
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置显示在指定的位置
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    private void closePop() {
        // 清除选择要素
        if (selectedObject == null) {
            return;
        }

        ILayer lay = selectedObject.getContainer();
        // The coordinate entry has no layer and is skipped here.
        if (lay != null) {
            FeatureLayer fl = (FeatureLayer) lay;
            fl.clearHighlights();
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
        }

    }

    @Override
    public void onDismiss() {
        closePop();
        // Carries the code of the row button that caused the dismissal, or -1, and its row.
        LongPressSelectBar.LongPressEvent event = new LongPressSelectBar.LongPressEvent(selectEventCode);
        event.selectPos = position;
        EventBus.getDefault().post(event);
    }

    /**
     * Rows come from the list given to the constructor; getItemId returns 0 for every row.
     */
    class SelectListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SelectListAdapter(ArrayList<MapSelectedObject> selectedObjects) {
            // Stores the list in the outer field that the click listener also reads; getCount
            // treats null as empty.
            LongPressSelectShowPopupWindow.this.selectedObjects = selectedObjects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return selectedObjects == null ? 0 : selectedObjects.size();
        }

        @Override
        public MapSelectedObject getItem(int position) {
            return selectedObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The last row is always inflated fresh and never reuses convertView, so its
            // coordinate text and handler never carry over.
            if (position == getCount() - 1) {
                convertView = getItemView(position, parent);
                ViewHolder holder = (ViewHolder) convertView.getTag();

                holder.ivArrow.setChecked(false);

                if (geoPoint != null) {
                    LocationPickObject point = new LocationPickObject(geoPoint);
                    holder.ivArrow.setText("(" + point.getDescription() + ")坐标");
                }

                if (position == getCount() - 1 && selectPosition == (getCount() - 1)) {
                    holder.ivArrow.setChecked(true);
                }

                holder.btnSelect.setOnClickListener(new MzOnClickListener() {

                    @Override
                    public void onClick_try(View v) throws Exception {
                        // Records its code and row before dismissing, because onDismiss posts
                        // whatever these fields hold at that moment.
                        selectEventCode = LongPressSelectBar.LongPressEvent.LONG_PRESS_EVENT_COORDICATION_SELECT;
                        LongPressSelectShowPopupWindow.this.position = position;
                        LongPressSelectShowPopupWindow.this.dismiss();
                    }
                });
                return convertView;
            }

            if (convertView != null) {
                ViewHolder vh = (ViewHolder) convertView.getTag();

                // Recycled views first inflated for the coordinate row, recognised by the position
                // stored at inflation, are not reused for feature rows.
                if (vh.getSelectPos() == (getCount() - 1)) {
                    convertView = null;
                }
            }

            if (convertView == null) {
                convertView = getItemView(position, parent);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            MapSelectedObject selected = selectedObjects.get(position);
            holder.ivArrow.setText(selected.toString());
            holder.ivArrow.setChecked(false);

            // Drawing the matching row also sets the highlight on its layer, so an id passed to
            // setSelectPosition takes effect on first display.
            if (selected.getId().equals(selectionId)) {
                FeatureLayer fl = (FeatureLayer) selected.getContainer();
                fl.setHighLight(selected.getId());
                holder.ivArrow.setChecked(true);
            }

            holder.btnSelect.setOnClickListener(new MzOnClickListener() {

                @Override
                public void onClick_try(View v) throws Exception {
                    // Same pattern as the coordinate row, but with the select code, so
                    // LongPressSelectBar opens this row's feature.
                    selectEventCode = LongPressSelectBar.LongPressEvent.LONG_PRESS_EVENT_SELECT;
                    LongPressSelectShowPopupWindow.this.position = position;
                    LongPressSelectShowPopupWindow.this.dismiss();
                }
            });
            return convertView;
        }

        /**
         * Inflates one 48dp row, matching the per-row height in the popup height sum, and stores
         * its holder as the tag.
         */
        private View getItemView(int position, ViewGroup parent) {
            View convertView;
            convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
            holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
            holder.btnSelect.setFocusable(false);

            holder.btnSelect.setText("选中");

            holder.setSelectPos(position);

            convertView.setTag(holder);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

            return convertView;
        }

        private class ViewHolder {
            private CheckBox ivArrow;
            private Button btnSelect;
            /**
             * Position the view was inflated for; it is not updated when the view is recycled.
             */
            private int selectPos;

            public int getSelectPos() {
                return selectPos;
            }

            public void setSelectPos(int selectPos) {
                this.selectPos = selectPos;
            }
        }
    }

}
