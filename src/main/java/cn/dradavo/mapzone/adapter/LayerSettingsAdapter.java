/*
 * Backs a draggable list of map feature layers, one row per StatusLayerBean. Each row has four
 * toggle buttons that flip visibility, selectability, editability and label visibility, both on
 * the bean and on the FeatureLayer of the same name in the main map. Each row's buttons carry
 * their row position as a tag, and the shared click listeners use it to find the bean in data. A
 * per-row menu opens the layer's field, label, renderer, property or attribute-table screens.
 * Dropping a dragged row reorders both data and the map's data layers, then
 * handleLayerStatusConfirm copies every bean's flags to its layer and redraws the map from cache.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSetting_new;
import cn.dradavo.mapzone.activity.FeatureLayerLabelActivity;
import cn.dradavo.mapzone.activity.FeatureLayerRendererActivity;
import cn.dradavo.mapzone.activity.LayerFieldActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.activity.PropertyTableActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LayerSettingsAdapter extends BaseAdapter implements OnItemDragDropListener {
    /**
     * Time of the last accepted click in milliseconds. Both click listeners share it, so a tap on
     * any row button or menu button counts against the same 130 ms window.
     */
    private long lastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 130;
    /**
     * Backing list held by reference, so reordering in onItemDrop also changes the caller's list;
     * every bind and click reads beans from it by position.
     */
    private List<StatusLayerBean> data;
    private Context context;
    /**
     * Set through setStatusLayerSetting. onClickListener calls its initViewStatus after every
     * toggle click on an unlocked layer, so it must be set before rows are tapped.
     */
    private StatusLayerSetting statusLayerSetting;

    public LayerSettingsAdapter(Context context, List<StatusLayerBean> data) {
        this.data = data;
        this.context = context;
    }

    public List<StatusLayerBean> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the list shows the new rows only after notifyDataSetChanged is
     * called.
     */
    public void setData(ArrayList<StatusLayerBean> pData) {
        this.data = pData;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public StatusLayerBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder stored as the view's
        // tag spares repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.title_item_shortcut_layer_setting, parent,
                    false);
            holder = init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding also runs for recycled rows, so tags, icons and text are refreshed for the
        // current position every time.
        initViewContent(holder, position);
        return convertView;
    }

    private ViewHolder init(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.tvLayersName = (TextView) convertView.findViewById(R.id.layer_shortcut_content);
        holder.ibVisible = (ImageButton) convertView.findViewById(R.id.layer_show_shortcut_layer_setting);
        holder.ibLabelVisible = (ImageButton) convertView.findViewById(R.id.layer_labelling_shortcut_layer_setting);
        holder.ibEditable = (ImageButton) convertView.findViewById(R.id.layer_edit_shortcut_layer_setting);
        holder.ibSelectable = (ImageButton) convertView.findViewById(R.id.layer_select_shortcut_layer_setting);
        holder.list_menu = (ImageButton) convertView.findViewById(R.id.mlist_item_more);
        // The more-menu button is set visible on every row this adapter creates.
        holder.list_menu.setVisibility(View.VISIBLE);
        return holder;
    }

    private void initViewContent(ViewHolder holder, final int position) {
        final StatusLayerBean layerStatusBean = data.get(position);
        holder.tvLayersName.setText(layerStatusBean.getName());
        // Takes the geometry-type icon chosen by ViewUtils and casts it to BitmapDrawable, so that
        // resource must be a bitmap.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) (context.getResources()
                .getDrawable(ViewUtils.getBackgroundResource(layerStatusBean.getGeometryType())));
        Bitmap bb = bitmapDrawable.getBitmap();
        // setCompoundDrawables only draws within bounds that are already set, so the bounds are
        // sized to the bitmap's own pixel size.
        bitmapDrawable.setBounds(new Rect(0, 0, bb.getWidth(), bb.getHeight()));
        holder.tvLayersName.setCompoundDrawables(bitmapDrawable, null, null, null);
        // Each button shows the selected or normal image from its bean flag; after a toggle these
        // images change only because notifyDataSetChanged rebinds the row.
        setBackgroundWithSelectState(holder.ibVisible, layerStatusBean.isVisible());
        setBackgroundWithSelectState(holder.ibSelectable, layerStatusBean.isSelect());
        setBackgroundWithSelectState(holder.ibEditable, layerStatusBean.isEditable());
        setBackgroundWithSelectState(holder.ibLabelVisible, layerStatusBean.isLabelVisible());
        // The position tag is how both listeners find the bean. It is reset on every bind because
        // a recycled button still carries its old position.
        holder.ibVisible.setTag(position);
        holder.ibVisible.setOnClickListener(onClickListener);
        holder.ibSelectable.setTag(position);
        holder.ibSelectable.setOnClickListener(onClickListener);
        holder.ibEditable.setTag(position);
        holder.ibEditable.setOnClickListener(onClickListener);
        holder.ibLabelVisible.setTag(position);
        holder.ibLabelVisible.setOnClickListener(onClickListener);

        // 列表popmenu
        holder.list_menu.setOnClickListener(moreOnClickListener);
        holder.list_menu.setTag(position);
    }

    private void setBackgroundWithSelectState(ImageView imageView, boolean isSelect) {
        int resId = isSelect ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal;
        imageView.setImageResource(resId);
    }

    private MzOnClickListener moreOnClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {

            long currentTime = System.currentTimeMillis();
            // Accepts the click only if more than 130 ms passed since the last accepted click of
            // either listener. For example, with the last click at 1000, a tap at 1100 is dropped
            // and lastClickTime stays 1000.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
            } else {
                return;
            }

            StatusLayerBean layerStatusBean = data.get((int) view.getTag());
            showListPopMenu(view, layerStatusBean);
        }
    };
    private MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            long currentTime = System.currentTimeMillis();
            // A tap within 130 ms is dropped and also moves lastClickTime forward. So after an
            // accepted tap, further taps 100 ms apart keep being dropped, since each one restarts
            // the window.
            if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                return;
            }
            lastClickTime = currentTime;
            int id = v.getId();
            int position = (int) v.getTag();
            StatusLayerBean layerStatusBean = data.get(position);

            // Locked layers ignore toggles entirely and also skip the initViewStatus refresh at
            // the end.
            if (layerStatusBean.isLocked()) {// 不可更改状态s
                return;
            }
            // The map layer is looked up by the bean's name, so bean names must match feature
            // layer names in the main map.
            FeatureLayer layer = MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                    .getFeatureLayer(layerStatusBean.getName());
            // While the layer is being edited nothing is toggled, but initViewStatus still runs.
            if (!MainPageStateBiz.getInstance().isEditing(layer.getName(), context)) {// 正在编辑不可更改样式
                // The clicked button's id decides which flag to flip. The bean is flipped first
                // and the layer is then set from it, which keeps the two equal.
                if (id == R.id.layer_show_shortcut_layer_setting) {
                    layerStatusBean.setVisible(!layerStatusBean.isVisible());
                    layer.setLayerVisible(layerStatusBean.isVisible());
                } else if (id == R.id.layer_select_shortcut_layer_setting) {
                    layerStatusBean.setSelect(!layerStatusBean.isSelect());
                    layer.setIsSelectable(layerStatusBean.isSelect());
                } else if (id == R.id.layer_edit_shortcut_layer_setting) {
                    layerStatusBean.setEditable(!layerStatusBean.isEditable());
                    layer.setEditable(layerStatusBean.isEditable());
                } else if (id == R.id.layer_labelling_shortcut_layer_setting) {
                    layerStatusBean.setLabelVisible(!layerStatusBean.isLabelVisible());
                    layer.setLabelVisible(layerStatusBean.isLabelVisible());
                }
                // Rebinds the rows so the new button image shows, then redraws the map from its
                // cache so the layer change is visible.
                LayerSettingsAdapter.this.notifyDataSetChanged();
                MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
            }

            statusLayerSetting.initViewStatus();
        }

    };

    /**
     * Caches one row's views; getView stores it as the row's tag.
     */
    private static class ViewHolder {
        public TextView tvLayersName;
        public ImageButton ibVisible;
        public ImageButton ibLabelVisible;
        public ImageButton ibEditable;
        public ImageButton ibSelectable;
        public ImageButton list_menu;
    }

    /**
     * Builds the more-menu from two lists that must stay index-aligned: icon i belongs to title i,
     * and the item click maps the position back to a title string.
     */
    private void showListPopMenu(View view, StatusLayerBean bean) {
        ArrayList<Integer> list_img = new ArrayList<>();
        list_img.add(R.drawable.ic_field_pressed);
        list_img.add(R.drawable.ic_label_pressed);
        list_img.add(R.drawable.ic_class_symbol_pressed);
        list_img.add(R.drawable.ic_layer_property_pressed);
        list_img.add(R.drawable.ic_property_detail_pressed);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("字段");
        titles.add("标注");
        titles.add("分类符号");
        titles.add("图层属性");
        titles.add("属性表");

        MListPopupWindow list = new MListPopupWindow(context, view, list_img, titles, true,
                new MzOnItemClickListener() {

                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent;
                        Toast toast;
                        // The action is chosen by title text, so each title string here must
                        // exactly match its case label.
                        String title = titles.get(position);
                        switch (title) {
                            case "字段":
                                intent = new Intent(context, LayerFieldActivity.class);
                                // Sends the table name of the layer's feature class along with the
                                // layer name.
                                intent.putExtra("TableName",
                                        MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                                                .getFeatureLayer(bean.getName()).getFeatureClass().getName());
                                intent.putExtra("FeatureLayerName", bean.getName());
                                context.startActivity(intent);
                                break;
                            case "标注":
                                intent = new Intent(context, FeatureLayerLabelActivity.class);
                                intent.putExtra("FeatureLayerName", bean.getName());
                                context.startActivity(intent);
                                break;
                            case "分类符号":
                                intent = new Intent(context, FeatureLayerRendererActivity.class);
                                FeatureLayer oFeatureLayer = MapzoneApplication.getInstance()
                                        .getMainMapControl().getGeoMap().getFeatureLayer(bean.getName());
                                // Before the renderer screen opens, a layer with any other
                                // renderer gets a new UniqueValueFeatureRender built with an empty
                                // argument. So just choosing this item changes the layer's
                                // renderer.
                                if (!(oFeatureLayer.getFeatureRenderer() instanceof UniqueValueFeatureRender)) {
                                    oFeatureLayer.setFeatureRenderer(new UniqueValueFeatureRender(""));
                                }
                                intent.putExtra("FeatureLayerName", bean.getName());
                                context.startActivity(intent);
                                break;
                            case "图层属性":
                                intent = new Intent(context, LayerSettingActivity.class);
                                intent.putExtra("FeatureLayerName", bean.getName());
                                context.startActivity(intent);
                                break;
                            case "高级设置":
                                intent = new Intent(context, FeatureLayerAdvancedSetting_new.class);
                                intent.putExtra("FeatureLayerName", bean.getName());
                                intent.putExtra("TableName", bean.getTableName());
                                context.startActivity(intent);
                                break;
                            case "属性表":
                                if(bean==null){
                                    return;
                                }
                                // Uses the bean's table name rather than the layer name; if it is
                                // empty or null, nothing opens and no message is shown.
                                String layerName = bean.getTableName();// 表名
                                if (TextUtils.isEmpty(layerName)) {
                                    return;
                                }
                                intent = new Intent(context, PropertyTableActivity.class);
                                intent.putExtra("tableName", layerName);
                                intent.putExtra("filter", "");
                                intent.putExtra("back_activity", 1);
                                context.startActivity(intent);
                                break;
                            // Any title without a matching case shows a long toast.
                            default:
                                toast = Toast.makeText(context, "无操作", 1);
                                toast.show();
                        }
                    }
                });
    }

    /**
     * Copies all four flags from every bean onto the feature layer with the bean's name, then
     * redraws once. Every bean name must resolve to a feature layer in the main map.
     */
    public void handleLayerStatusConfirm() {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        GeoMap geoMap = mapControl.getGeoMap();
        int layerNum = data.size();
        for (int i = 0; i < layerNum; i++) {
            StatusLayerBean layerStatusBean = data.get(i);
            FeatureLayer layer = geoMap.getFeatureLayer(layerStatusBean.getName());
            layer.setLayerVisible(layerStatusBean.isVisible());
            layer.setLabelVisible(layerStatusBean.isLabelVisible());
            layer.setIsSelectable(layerStatusBean.isSelect());
            layer.setEditable(layerStatusBean.isEditable());
        }
        mapControl.getGeoMap().reRedrawUseCache();
    }

    public void setStatusLayerSetting(StatusLayerSetting statusLayerSetting) {
        this.statusLayerSetting = statusLayerSetting;
    }

    @Override
    public void onItemDrop(ListView mlistView, View item, final int position, final int curPosition, long id) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context pContext) throws Exception {
                setActionInfo("");
                // Moves the bean within data. For example, [A, B, C] with position 2 and
                // curPosition 0 becomes [C, A, B].
                StatusLayerBean oStatusLayerBean = data.remove(position);// 先从列表中删除
                data.add(curPosition, oStatusLayerBean);
                // 更改图层的顺序
                List<ILayer> pLayers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
                // The map's data layer list is reordered by matching names. The dragged layer is
                // removed, then put back at the front if it is first in data, or otherwise right
                // after the layer named by its predecessor in data.
                for (int i = 0; i < pLayers.size(); i++) {
                    if (pLayers.get(i).getName().equals(oStatusLayerBean.getName())) {
                        ILayer mFeatureLayer = pLayers.remove(i);// 先删除掉
                        // 找到应该插入的位置
                        String sPreItemName = "";
                        boolean bfinish = false;
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getName().equals(oStatusLayerBean.getName())) {
                                if (j == 0) {
                                    bfinish = true;
                                    pLayers.add(0, mFeatureLayer); // 放到集合的0下标位置，
                                    break;
                                } else {
                                    // For example, dragging A from 0 to 2 in [A, B, C] gives [B,
                                    // C, A]. A's predecessor is C, so A is inserted directly after
                                    // C in the map list.
                                    sPreItemName = data.get(j - 1).getName();
                                }

                            }
                        }
                        if (bfinish) {// 已经移动了图层顺序
                            break;
                        }
                        // 根据前一个图层，来将当前图层插入到前一个图层后面
                        for (int j = 0; j < pLayers.size(); j++) {
                            if (pLayers.get(j).getName().equals(sPreItemName)) {
                                pLayers.add(j + 1, mFeatureLayer);
                                break;
                            }
                        }
                    }
                }
                // Applies every bean's flags again and redraws, so the new layer order shows on
                // the map.
                handleLayerStatusConfirm();
            }
        };

    }

    @Override
    public int getDragHandler() {
        // The view id this adapter hands to the drag-drop list as its drag handle.
        return R.id.title_item_shortcut_layer_setting;
    }

    @Override
    public void onItemDrag(ListView listView, View view, int i, long l) {

    }

}
