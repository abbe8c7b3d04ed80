/*
 * Builds a drop-down list of the layers the user can edit, each with a geometry-type icon and the
 * layer name, for picking the layer to work on. The constructors filter the given layers into the
 * parallel icon and name lists inherited from MListPopupWindow. The popup size is then derived
 * from the number of rows, and the list view is inflated over those same lists. While the popup is
 * open the host activity is dimmed, and dismissing it restores full opacity. Callers call
 * showReslut to open it and getSelectName to turn a clicked row position back into a layer name.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 显示可编辑的图层
 */
public class ShowEditableLayersPopupWindow extends MListPopupWindow {

    /**
     * Row index to highlight as the current layer; it stays -1 when no shown layer matches
     * currentLayerName, so no row is highlighted.
     */
    private int currentLayerPosition = -1;

    private String currentLayerName; //当前选中图层的名字.

    /**
     * Row width and height in density-independent units, scaled by density in the constructors. At
     * most itemMaxCount rows are fitted before the list has to scroll.
     */
    private int widthUintWithPx = 200;

    private int heightUintWithPx = 45;

    private int itemMaxCount = 5;

    /**
     * @param context           上下文对象;
     * @param showEdietableView popWindow 依赖的view
     * @param listLayer         图层数据
     * @param listener          选择后回调监听
     */
    public ShowEditableLayersPopupWindow(Context context, View showEdietableView, List<FeatureLayer> listLayer,
                                         AdapterView.OnItemClickListener listener) {
        super(context, showEdietableView, listener);
        // Must run before the size is computed, because the height depends on how many layers
        // passed the filter. Here currentLayerName is still null, so no row is highlighted.
        getEditableLayers(listLayer);
        this.width = (int) (widthUintWithPx * density);
        this.maxheight = (int) (itemMaxCount * heightUintWithPx * density);
        // Height is rows × 45 × density, capped at five rows. For example, at density 2 three
        // layers give 270 px, while seven layers give 630 px, which is capped to 450 px.
        this.height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(createContentView());
    }


    /**
     * Same as the first constructor, but the current layer's name is stored before filtering, so
     * the matching row can be highlighted.
     */
    public ShowEditableLayersPopupWindow(Context context, String currentLayerName, View showEdietableView, List<FeatureLayer> listLayer,
                                         AdapterView.OnItemClickListener listener) {
        super(context, showEdietableView, listener);
        this.currentLayerName = currentLayerName;
        getEditableLayers(listLayer);
        this.width = (int) (widthUintWithPx * density);
        this.maxheight = (int) (itemMaxCount * heightUintWithPx * density);
        this.height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(createContentView());
    }


    /**
     * Only stores the name. currentLayerPosition was already derived while filtering in the
     * constructor.
     */
    public void setCurrentLayerName(String currentLayerName) {
        this.currentLayerName = currentLayerName;
    }

    /****
     * 获取可编辑的图层
     *
     * @param listLayer 可编辑图层集合
     */
    private void getEditableLayers(List<FeatureLayer> listLayer) {
        MZLog.MZStabilityLog("");
        // 判断图层是否空
        if (listLayer != null) {
            // 初始化图标列表
            imag = new ArrayList<Integer>();

            // 初始化数据列表
            data = new ArrayList<String>();

            // 获取要显示的图层数据
            int i = 0;
            // The map transform is read once and used to test each layer's visibility at the
            // current map view.
            MapViewTransform mapViewTransform = MapzoneApplication.getInstance().getMainMapControl().getMapTransform();
            for (ILayer layer : listLayer) {
                // Layers are skipped if they are null, not a FeatureLayer, not editable, or
                // hidden. Skipped layers add no icon and no name, so the two lists stay the same
                // length and aligned.
                if (layer == null) continue;
                if (!(layer instanceof FeatureLayer)) continue;
                if (!layer.isEditable() || !layer.getLayerVisible()) continue;
                // 添加图标样式
                FeatureLayer featureLayer = (FeatureLayer) layer;
                int backgroundId = ViewUtils.getBackgroundResource(featureLayer.getGeometryType());
                imag.add(backgroundId);
                // The highlight also requires the layer to be visible in the current map view. If
                // two shown layers share the name, the later one wins.
                if (layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    // 获取当前地图中正在选中的图层,用于设置默认选中
                    if (this.currentLayerName != null && this.currentLayerName.equals(featureLayer.getName())) {
                        currentLayerPosition = i;
                    }
                }

                // 添加图层显示的文字数据
                data.add(featureLayer.getName());
                // i counts only the layers that were added, so currentLayerPosition is a row index
                // into data and imag, not an index into listLayer.
                i++;
            }
        }
    }

    /**
     * Dims the host window to 0.6 alpha, so context must be an Activity. The popup is then
     * anchored to parent with x offset parent width − popup width, which lines up its right edge
     * with the anchor's. The y offset of −height lifts it by its own height. For example, a 300 px
     * anchor and a 400 px popup give an x offset of −100.
     */
    @Override
    public void show() {
        // 设置背景颜色变化
        ViewUtils.setWindowAlpha(0.6f, (Activity) context);

        // 设置PopupWindow显示的位置
        showAsDropDown(parent, parent.getWidth() - width, -height);

    }

    /**
     * Returns the number of rows and opens the popup only when there is at least one. A return
     * value of 0 tells the caller that nothing was shown.
     */
    public int showReslut() {
        // 如果当前要显示的图层为0，则不显示
        int size = data == null ? 0 : data.size();
        if (size > 0) {
            show();
        }
        return size;
    }

    @Override
    protected View createContentView() {
        // 设置数据
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_lvadapter_layout, null);
        // The ListView is stored in the inherited lv_group field.
        lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
        ShowLayersListAdapter adapter = new ShowLayersListAdapter(context, imag, data);
        lv_group.setAdapter(adapter);
        // The item click listener passed to the constructor is handed to the list, so clicks
        // report row positions that getSelectName can resolve.
        lv_group.setOnItemClickListener(this.getOnItemClickListener());

        // 设置监听器，用于在POPUPWindow窗口关闭时设置其他空间
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Undoes the dimming done in show by restoring full window opacity.
            public void onDismiss() {
                ViewUtils.setWindowAlpha(1.0f, (Activity) context);
            }
        });
        return contentView;
    }

    /**
     * Maps a clicked row position back to the layer name, using the same order the rows were built
     * in.
     */
    public String getSelectName(int positon) {
        return data.get(positon);
    }

    /****
     * 图层显示的内部类
     * <p>
     * 显示地理数据图层列表
     */
    private class ShowLayersListAdapter extends PopAdapter {

        private LayoutInflater inflater;

        /**
         * 布局间隔;
         */
        private int paddingLeft = 0;

        public ShowLayersListAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
            super(context, image, data);
            // Passes true to the PopAdapter setBottom flag.
            setBottom(true);
            inflater = LayoutInflater.from(context);
            this.paddingLeft = context.getResources().getDimensionPixelOffset(
                    R.dimen.sketch_create_menu_padding);
        }

        /**
         * Reuses convertView and its tagged ViewHolder when given one, and inflates a new row only
         * otherwise. Icons come from the adapter's image list, and names come from the outer
         * window's data list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 判断convertView是否为空
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_layer_editable_adapter, parent, false);
                holder = new ViewHolder();
                holder.ivArrow = convertView.findViewById(R.id.pop_item_selectedidentify);
                holder.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);
                holder.pop_text = (TextView) convertView.findViewById(R.id.pop_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 为图层添加数据
            holder.pop_iv.setImageResource(image.get(position));
            holder.pop_text.setText(ShowEditableLayersPopupWindow.this.data.get(position));
            // Only the row at currentLayerPosition gets the blue marker, and every other row is
            // reset to white. This matters because recycled rows may carry an earlier state.
            holder.setChecked(position == currentLayerPosition);
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            private ImageView pop_iv;
            private TextView pop_text;
            private View ivArrow;

            public void setChecked(boolean checked) {
                ivArrow.setBackgroundColor(checked ? 0xFF1088EB : Color.WHITE);
            }
        }
    }
}
