/*
 * Shows a bottom-anchored list of the map's selected features. The user can pick one row to
 * highlight that feature on the map, then delete it after a lock check and a confirmation dialog.
 * show() registers the window as a selection listener and puts it on the application's stack.
 * onDismiss() undoes both, clears any highlight and returns the main page to the select state. The
 * field selectPosition is shared by the item click handler and the adapter: only the row at that
 * index is checked and shows a delete button. A confirmed delete runs through the shared
 * EditCommand, notifies the delete listeners before and after, and removes the row from data.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.MapDeleteListene;

import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;

public class DeletePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, IGeoMapListener {
    private FragmentActivity context;
    private List<MapSelectedObject> data;
    /**
     * Index of the checked row, or -1 when none is checked. The adapter compares each row's
     * position to it, and it is reset to -1 after a delete so the remaining rows can be selected
     * again.
     */
    private int selectPosition = -1;
    private int selectEventCode = -1;
    private int position;
    private SelectListAdapter adapter;
    private MapSelectedObject selectedObject;

    private int width, height, maxheight, itemHeight;
    private float density;
    private ListView listView;
    private String selectionId;
    /**
     * The feature whose layer was highlighted by the previous row click. Its highlights are
     * cleared before a new row is highlighted.
     */
    private MapSelectedObject selectedLastObject;

    public DeletePopupWindow(FragmentActivity context, List<MapSelectedObject> data) {
        super();
        this.context = context;
        itemHeight = Constance.getItemHeight(this.context);
        this.density = this.context.getResources().getDisplayMetrics().density;
        this.data = data;
        Point point = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(point);
        this.width = point.x;
        this.maxheight = itemHeight * 5;
        // The cast truncates data.size() + 1.5, so the height is one row more than the item count,
        // capped at five rows. With 3 items it is 4 * itemHeight; with 4 or more items it stays at
        // maxheight.
        this.height = Math.min((int) (data.size() + 1.5) * itemHeight, maxheight);
        setWidth(this.width);
        setHeight(this.height);
        setFocusable(true);
        // 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        // Color.alpha(0) yields 0, so this background is fully transparent and only the inflated
        // layout is visible. It replaces the BitmapDrawable set on the line before.
        ColorDrawable dw = new ColorDrawable(Color.alpha(0));
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(createContentView());
        setOnDismissListener(this);
        // One EditCommand, bound to the main map control, is reused by every delete confirmed from
        // this window.
        editCommand = new EditCommand(MapzoneApplication.getInstance().getMainMapControl());
    }

    private MzOnClickListener closePopListner = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };
    private EditCommand editCommand;

    @SuppressWarnings("deprecation")
    private View createContentView() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
        TextView title = (TextView) popupView.findViewById(R.id.editpop_layout_title);
        title.setText("删 " + " " + "除 " + " " + "列 " + " " + "表");
        ImageButton close = (ImageButton) popupView.findViewById(R.id.editpop_close);
        close.setOnClickListener(closePopListner);

        listView = (ListView) popupView.findViewById(R.id.lv_custom_popup_merge);
        adapter = new SelectListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked object and its id are kept in fields so that closePop() can later
                // clear the highlight on its layer.
                selectedObject = data.get(position);
                selectionId = selectedObject.getId();
                // Clears the highlight left by the previous click, which may sit on a different
                // layer from the new one.
                if (selectedLastObject != null) {
                    ((FeatureLayer) selectedLastObject.getContainer()).clearHighlights();
                }
                // 实现单选
                if (selectPosition != position) {
                    selectPosition = position;
                    FeatureLayer featureLayer = (FeatureLayer) selectedObject.getContainer();
                    featureLayer.clearHighlights();
                    featureLayer.setHighLight(selectionId);
                    // If the layer holds no cached drawable for the feature, the map is moved to
                    // the feature's geometry. Otherwise a redraw from cache is enough to show the
                    // new highlight.
                    Object geometryDrawable = featureLayer.getGeometryDrawablesCache().get(selectionId);
                    if (geometryDrawable == null) {
                        IGeometry point = (IGeometry) selectedObject.getDataRow().getGeometry();
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(point);
                    } else {
                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
                    }
                    selectedLastObject = selectedObject;
                    // Rebinds the rows so the new selectPosition moves the check mark and the
                    // delete button to the clicked row.
                    adapter.notifyDataSetChanged();
                }
            }
        }));
        return popupView;
    }

    private void closePopWindow() {
        this.dismiss();
    }

    public void show() {
        // Registering here and unregistering in onDismiss() keeps onSelectionChanged() refreshing
        // the list only while the window is shown.
        MapzoneApplication.getInstance().getGeoMap().addSelectionChangedListener(this);
        MapzoneApplication.getInstance().addStack(this);
        this.selectEventCode = -1;
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the activity's decor view at the bottom-right with no offset. Because the
        // width equals the display width, the window spans the whole bottom edge.
        this.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Binds data to rows of editpop_item_layout. It reads the outer data field on every call, so
     * replacing that field through refreshData() or onSelectionChanged() is what changes the list.
     */
    class SelectListAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);

        void refreshData(List<MapSelectedObject> data) {
            DeletePopupWindow.this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields an empty list instead of an exception.
            return data == null ? 0 : data.size();
        }

        @Override
        public MapSelectedObject getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
                holder = new ViewHolder();
                holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
                holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
                // The button is made non-focusable so that row clicks still reach the ListView's
                // item click listener despite the button inside the row.
                holder.btnSelect.setFocusable(false);
                holder.btnSelect.setText("删除");
                convertView.setTag(holder);
                // Forces each row to the shared item height, so the window height computed in the
                // constructor matches the rows.
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                convertView.setLayoutParams(layoutParams);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MapSelectedObject selectedObject = data.get(position);
            holder.ivArrow.setText(selectedObject.toString());

            // Only the selected row gets a visible delete button and a click listener. Recycled
            // views for other rows are reset in the else branch, so a stale check or button does
            // not reappear.
            if (selectPosition == position) {
                holder.ivArrow.setChecked(true);
                holder.btnSelect.setVisibility(View.VISIBLE);
                holder.btnSelect.setOnClickListener(new MzOnClickListener() {

                    @Override
                    public void onClick_try(View v) throws Exception {
                        // onBeforeDelete can veto the delete for this row before any dialog is
                        // shown.
                        if (!MainPageStateBiz.getInstance().onBeforeDelete(selectedObject.getDataRow())) {
                            return;
                        }
                        Struct structInfo = ((FeatureLayer) selectedObject.getContainer()).getTable().getStructInfo();
                        // A non-empty lock value other than "0" means the layer is locked: only a
                        // notice is shown and nothing is deleted. A null Struct or an empty value
                        // counts as unlocked.
                        if (structInfo != null && !TextUtils.isEmpty(structInfo.getIsDataClockValue()) && !structInfo.getIsDataClockValue().equals("0")) {
                            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "图层被锁定，无法编辑");
                        } else {
                            final String curSelectName = selectedObject.toString();
                            String msg = "确定要删除" + "  " + curSelectName + "  " + "吗？";
                            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, msg, false, new AlertDialogs.DialogOnClickListener() {

                                @Override
                                public void onClickListener_try(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    // The dialog is dismissed on either button; only a button
                                    // other than dialog_cancel goes on to the delete.
                                    if (v.getId() == R.id.dialog_cancel) {
                                        return;
                                    }
                                    ArrayList deleteFeatureList;
                                    deleteFeatureList = new ArrayList<>();
                                    deleteFeatureList.add(selectedObject.getDataRow());
                                    List<MapDeleteListene> mapDeleteListenes = MainPageStateBiz.getInstance().getMapDeleteListenes();
                                    // Every registered delete listener hears about the row before
                                    // the edit command removes it. deleteAfter() runs at the very
                                    // end, once the list and selection have been updated.
                                    for (int i = 0; i < mapDeleteListenes.size(); i++) {
                                        mapDeleteListenes.get(i).deleteBefor(selectedObject.getDataRow());
                                    }
                                    // The feature is passed to the edit command as a one-item
                                    // delete list, and the CommandFinish sub-command ends that
                                    // edit.
                                    editCommand.startDeleteFeatureEdit(deleteFeatureList);
                                    editCommand.doSubCommand("CommandFinish");

                                    // Removes the deleted row from the local list and rebinds the
                                    // adapter.
                                    data.remove(selectedObject);
                                    adapter.refreshData(data);
                                    MainPageStateBiz.getInstance().setCurrentLayerName(selectedObject.getContainer().getName());
                                    MainPageStateBiz.getInstance().afterDo();
                                    // When the last row is gone the window dismisses itself, which
                                    // also runs onDismiss().
                                    if (data == null || data.isEmpty()) {
                                        closePopWindow();
                                    } else {
                                        //刷新后重启列表条目选择高亮功能
                                        selectPosition = -1;
                                    }
                                    ((BaseMainActivity) context).closeIdentifyFragment();
                                    // Fires the map's selection-changed notification after the
                                    // list and page state are updated.
                                    MapzoneApplication.getInstance().getGeoMap().onSelectionChanged();
                                    for (int i = 0; i < mapDeleteListenes.size(); i++) {
                                        mapDeleteListenes.get(i).deleteAfter();


                                    }

                                }
                            });
                        }

                    }
                });
            } else {
                holder.ivArrow.setChecked(false);
                holder.btnSelect.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            private Button btnSelect;
            private CheckBox ivArrow;
        }
    }

    /**
     * Uses the last clicked object, so only highlights on that object's layer are cleared before
     * the map redraws from cache. If no row was ever clicked, nothing is touched.
     */
    private void closePop() {
        // 清除所有样式
        if (selectedObject != null) {
            FeatureLayer featureLayer = ((FeatureLayer) selectedObject.getContainer());
            featureLayer.clearHighlights();
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
        }
    }


    @Override
    public void onDismiss() {
        // This reverses the registrations made in show(), then resets the main page state to
        // MAP_STATE_SELECT.
        MapzoneApplication.getInstance().removeStack(this);
        MapzoneApplication.getInstance().getGeoMap().removeSelectionChangedListener(this);
        closePop();
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

    }

    @Override
    public void onTransformFinish() {
    }

    @Override
    public void onTransformChanged() {
    }

    @Override
    public void onSelectionChanged() {
        // Replaces the list with the map's current selection. selectPosition is left as it is, so
        // it now refers to an index in the new list.
        data = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects();
        adapter.notifyDataSetChanged();
    }

}
