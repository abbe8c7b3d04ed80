/*
 * Builds a list popup of every given feature layer, each with a geometry-type icon and the layer
 * name, opened above its anchor view. Unlike the editable-layer popup it applies no filter: every
 * list entry becomes a row. The rows are collected into the inherited icon and name lists, which
 * decide the popup height and feed the list adapter. Clicks go to the listener passed in.
 * getSelectName maps a clicked position back to a layer name, and showReslut opens the popup only
 * when there are rows.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/**
 * 显示可编辑的图层
 */
public class ShowLayersPopupWindow extends MListPopupWindow {

    /**
     * Defaults to 0. It is set only when a layer visible in the current map view has the name
     * currentLayerName.
     */
    private int currentLayerPosition;

    private String currentLayerName; //当前选中图层的名字.

    /**
     * Row width in units that are multiplied by density. The second constructor replaces it with a
     * dimension resource value before the width is computed.
     */
    private int widthUintWithPx = 220;

    private int heightUintWithPx = 45;

    private int itemMaxCount = 5;

    /**
     * @param context           上下文对象;
     * @param listLayer         图层数据
     * @param listener          选择后回调监听
     */
    public ShowLayersPopupWindow(Context context, View showEdietableView, List<FeatureLayer> listLayer,
                                 AdapterView.OnItemClickListener listener) {
        super(context, showEdietableView, listener);
        getEditableLayers(listLayer);
        this.width = (int) (widthUintWithPx * density);
        this.maxheight = (int) (itemMaxCount * heightUintWithPx * density);
        // Height is rows × 45 × density, capped at five rows. For example, at density 2, four
        // layers give 360 px, and any count above five gives 450 px.
        this.height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(createContentView());
    }

    public ShowLayersPopupWindow(Context context, String currentLayerName, View showEdietableView, List<FeatureLayer> listLayer,
                                 AdapterView.OnItemClickListener listener) {
        super(context, showEdietableView, listener);
        // Reads the width from a dimension resource. This value is still multiplied by density
        // below.
        widthUintWithPx = context.getResources().getDimensionPixelOffset(R.dimen.sketch_create_menu_width_px);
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
     * Only stores the name. The row position was already derived during construction.
     */
    public void setCurrentLayerName(String currentLayerName) {
        this.currentLayerName = currentLayerName;
    }

    /****
     * 获取要显示的图层
     *
     * @param listLayer 图层集合
     */
    private void getEditableLayers(List<FeatureLayer> listLayer) {
        // 判断图层是否为空
        if (listLayer != null) {
            // 初始化图标列表
            imag = new ArrayList<Integer>();
            // 初始化数据列表
            data = new ArrayList<String>();

            // Counts every layer in order, so i always equals the row index in data and imag.
            int i = 0;
            for (FeatureLayer layer : listLayer) {
                // 添加当前图层的样式
                int backgroundId = ViewUtils.getBackgroundResource(layer.getGeometryType());
                imag.add(backgroundId);
                // A layer becomes the current position only if it is visible in the current map
                // view and its name equals currentLayerName. If names repeat, the last match wins.
                if (layer.getLayerVisibleByMVTForm(MapzoneApplication.getInstance().getMainMapControl().getMapTransform())) {
                    // 获取当前地图中正在选中的图层,用于设置默认选中
                    if (this.currentLayerName != null && this.currentLayerName.equals(layer.getName())) {
                        currentLayerPosition = i;
                    }
                }

                // 添加数据
                data.add(layer.getName());
                i++;
            }
        }
    }

    /**
     * Keeps the window at full opacity rather than dimming it, and anchors the popup's left edge
     * to the anchor's left edge.
     */
    @Override
    public void show() {
        // 设置背景颜色变化
        ViewUtils.setWindowAlpha(1.0f, (Activity) context);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 48 dp in pixels. The popup is lifted by this amount plus its own height. For example, at
        // density 2 with height 270, the y offset is −(96 + 270) = −366.
        int moveHeight = (int) (metrics.density * 48);
        // 设置PopupWindow显示的位置
        showAsDropDown(parent, 0, (-(moveHeight + height)));
    }

    /**
     * Returns the row count and opens the popup only when it is above zero.
     */
    public int showReslut() {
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
        lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);

        ShowLayersListAdapter adapter = new ShowLayersListAdapter(context, imag, data);
        lv_group.setAdapter(adapter);
        // Clicks are forwarded to the listener given to the constructor. Their positions index
        // into data through getSelectName.
        lv_group.setOnItemClickListener(this.getOnItemClickListener());

        // 设置监听器，用于在POPUPWindow窗口关闭时设置其他空间
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets window opacity back to 1.0 on dismiss, matching the value used in show.
                ViewUtils.setWindowAlpha(1.0f, (Activity) context);
            }
        });
        return contentView;
    }

    /**
     * Returns the layer name for a clicked row. The position must be within 0 to data.size() − 1.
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
        private final LayoutInflater inflater;

        /**
         * 布局间隔;
         */
        private int paddingLeft = 0;

        /**
         * Computes a 2 mm padding through SymbolUtils.applyDimension.
         */
        public ShowLayersListAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
            super(context, image, data);
            inflater = LayoutInflater.from(context);
            this.paddingLeft = (int) SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5 * 0.4f);
        }

        /**
         * Uses the ViewHolder pattern: it inflates item_show_layer_adapter only when convertView
         * is null, and otherwise reuses the holder stored in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_show_layer_adapter, parent, false);
                holder = new ViewHolder();

                holder.ivArrow = (CheckBox) convertView.findViewById(R.id.pop_item_selectedidentify);
                holder.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);
                holder.pop_text = (TextView) convertView.findViewById(R.id.pop_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Integer iconId = image.get(position);

            // The icon is set only for a non-null, positive resource id.
            if (iconId != null && iconId > 0) {
                holder.pop_iv.setImageResource(iconId);
                Drawable drawable = holder.pop_iv.getDrawable();
                // Clears any color filter on the loaded drawable, so the icon is drawn in its own
                // colors.
                drawable.clearColorFilter();
            }
            holder.pop_text.setText(ShowLayersPopupWindow.this.data.get(position));

            return convertView;
        }

        /**
         * Holds the row's icon, text and check box, found once at inflation.
         */
        class ViewHolder {
            private ImageView pop_iv;
            private TextView pop_text;
            private CheckBox ivArrow;
        }
    }
}
