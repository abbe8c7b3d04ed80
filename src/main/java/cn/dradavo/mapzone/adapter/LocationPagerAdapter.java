/*
 * Shows query results as ViewPager pages, one per row, with the page count fixed at construction
 * from the query's total size. Each page shows the row's description text plus area or length
 * figures that depend on the geometry type, in units chosen in MapzoneConfig. The field
 * currentDataRow is shared state: instantiateItem and refreshView set it before calling
 * updateShowMessage, which replaces it with a full re-query by PK_UID, and the custom-text click
 * handler reads it again. Page views are cached per position in views, so destroyItem only
 * detaches a view and a later instantiateItem reuses it. The inner DataAdapter lays out a row's
 * fields two per line for a list view.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.NumberFormat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LocationPagerAdapter extends PagerAdapter {
    /**
     * Holds the row most recently prepared by instantiateItem or refreshView, not necessarily the
     * page on screen.
     */
    private DataRow currentDataRow;

    private Context context;
    private int count;
    private int currentPosition;
    private QueryData queryData;

    /**
     * Page views by position; entries are never removed, so a page's view is built once and
     * rebound afterwards.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Both custom text views open the brief-description editor for the current row's table,
     * passing the table's current description expression.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.tv_custom_top || id == R.id.tv_custom_bottom) {
                    String tableName = queryData.queryBean.tableName;
                    Table table = DataManager.getInstance().getTable(tableName);
                    Struct struct = table.getStructInfo();

                    String pkuid = currentDataRow.getValue("PK_UID");
                    // Reloads the row by its PK_UID with all columns and keeps the first match, so
                    // the editor works from a complete record.
                    currentDataRow = table.Query("*", "PK_UID ='" + pkuid + "'").get(0);
                    FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);

                    // Without structure info no editor is opened and the click does nothing
                    // further.
                    if (struct != null) {
                        Intent intent = new Intent();
                        //要素图层名称
                        intent.putExtra("FeatureLayerName", featureLayer.getName());
                        //默认开启编辑
                        intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                        //要素图表table
                        intent.putExtra("TableName", tableName);
                        //高级设置标题=简要信息定义
                        intent.putExtra("INTENTLAYERADVANCESETITLE", "简要信息定义");
                        //简要信息表达式
                        String descriptionExpression = struct.getDescriptionExpression();
                        intent.putExtra("INTENTLAYERADVANCESEVALUE", descriptionExpression);
                        intent.setClass(context, FeatureLayerAdvancedSettingItem_new.class);
                        context.startActivity(intent);
                    }
            }
        }
    };

    /**
     * The page count is read once from totalDataSize, so later changes to the query data do not
     * change getCount.
     */
    public LocationPagerAdapter(Context context, QueryData queryData) {
        this.context = context;
        this.queryData = queryData;
        this.count = queryData.queryBean.totalDataSize;
    }


    @Override
    public int getCount() {
        return count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Sets the shared row first because updateShowMessage reads currentDataRow rather than
        // taking it as a parameter.
        currentDataRow = queryData.getDataRow(position);
        View view = getItemView(position);
        updateShowMessage(view);

        // A missing row leaves the view cached but not attached, and null is returned to the
        // pager.
        if (currentDataRow != null) {
            initAreaOrLength(view, (IGeometry) currentDataRow.getGeometry());
            container.addView(view);
            return view;
        }

        return null;
    }

    /**
     * Zooms the main map to the row's feature, makes sure its layer is shown at a usable scale and
     * highlights only that feature.
     */
    public boolean locateAndSelFeature(DataRow current) {
        String tableName = current.getTableName();
        String id = current.getId();
        MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The zoom is requested before the layer lookup, so it runs even when no layer is found
        // for the table.
        mainMapControl.getGeoMap().zoomTo(tableName, id);

        ILayer layer = mainMapControl.getGeoMap().getFeatureLayerByTableName(tableName);
        if (layer == null) {
            Toast.makeText(context, "定位失败！", Toast.LENGTH_LONG).show();
            return false;
        }
        // An invisible layer only raises a notice; the scale change and selection still go ahead.
        if (!layer.getLayerVisible()) {
            Toast.makeText(context, "该图层为不可见状态，请更改设置。", Toast.LENGTH_LONG).show();
        }
        //缩放到图层的可见范围
        FeatureLayer featureLayer = (FeatureLayer) layer;
        double mapScale = mainMapControl.getMapScale();
        double maxVisibleScale = featureLayer.getMaxVisibleScale();
        // Example: with a map scale of 2000 and a layer maximum visible scale of 5000, the map
        // scale is set to 5000; if the map is already at 8000 it is left alone.
        if (maxVisibleScale > mapScale) {
            mainMapControl.getGeoMap().setMapScale(maxVisibleScale);
        }
        //选中要素
        featureLayer.clearSelections();
        featureLayer.select(id);
        mainMapControl.getGeoMap().refreshAsync();
        return false;
    }

    private View getItemView(int position) {
        // Returns the cached view for the position, inflating and caching one on first use.
        View view = views.get(position);

        if (null != view) {
            return view;
        } else {
            view = createItemView(position);
            views.put(position, view);
        }
        return view;
    }

    private View createItemView(int position) {
        // Both custom text views share one click listener, which tells them apart by view id.
        View view = LayoutInflater.from(context).inflate(R.layout.view_textview_location_data, null);
        view.findViewById(R.id.tv_custom_top).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_custom_bottom).setOnClickListener(onClickListener);

        return view;
    }

    public void refreshView() {
        // Uses the position last given to setCurrentPosition, so that must be called first, or
        // position 0 is used.
        currentDataRow = queryData.getDataRow(currentPosition);
        updateShowMessage(getItemView(currentPosition));
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private void updateShowMessage(View view) {
        TextView tv = (TextView) view
                .findViewById(R.id.tv_location_data_query_item_fragment);

        View topCustom = view.findViewById(R.id.tv_custom_top);
        View bottomCustom = view.findViewById(R.id.tv_custom_bottom);

        // Needs both the description view and a row; otherwise the page keeps whatever it showed
        // before.
        if(tv != null && currentDataRow != null) {

            String tableName = queryData.queryBean.tableName;
            Table table = DataManager.getInstance().getTable(tableName);
            Struct struct = table.getStructInfo();

            String pkuid = currentDataRow.getValue("PK_UID");
            // Replaces the shared row with the fully queried one, which the click handler later
            // relies on.
            currentDataRow = table.Query("*", "PK_UID ='" + pkuid + "'").get(0);
            String descriptionExpression = struct != null ? struct.getDescription(currentDataRow) : null;

            // An empty or missing description shows the bottom custom view and hides the top one;
            // otherwise the reverse.
            if (TextUtils.isEmpty(descriptionExpression)){
                topCustom.setVisibility(View.GONE);
                bottomCustom.setVisibility(View.VISIBLE);
            } else {
                topCustom.setVisibility(View.VISIBLE);
                bottomCustom.setVisibility(View.GONE);
            }

            tv.setText(descriptionExpression);
        }
    }

    /**
     * 设置面积和长度信息显示
     * */
    private void initAreaOrLength(View view, IGeometry geometry) {
        TextView areaTextView = (TextView) view.findViewById(R.id.tv_area_graphics_location_data);
        TextView lengthTextView = (TextView) view.findViewById(R.id.tv_length_graphics_location_data);
        // Polygons show area and perimeter, lines show only length, and any other geometry hides
        // both.
        if (geometry instanceof GeoMultiPolygon || geometry instanceof GeoPolygon) {
            areaTextView.setVisibility(View.VISIBLE);
            lengthTextView.setVisibility(View.VISIBLE);
        } else if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {
            areaTextView.setVisibility(View.GONE);
            lengthTextView.setVisibility(View.VISIBLE);
        } else {
            areaTextView.setVisibility(View.GONE);
            lengthTextView.setVisibility(View.GONE);
        }
        // Text is set even for hidden views, where both values are 0 from getAreaOrLength.
        double[] areaOrLength = getAreaOrLength(geometry);
        String areaStr = getAreaStr(areaOrLength[1]);
        String lengthStr = getLengthStr(areaOrLength[0]);
        areaTextView.setText(areaStr);
        lengthTextView.setText(lengthStr);
    }

    /**
     * 计算面积或者长度
     */
    private double[] getAreaOrLength(IGeometry geo) {
        // Index 0 holds length or perimeter and index 1 holds area; both stay 0 for geometry types
        // not matched below.
        double[] areaOrLength = new double[2];
        if (geo instanceof GeoLine) {
            GeoLine geoLine = (GeoLine) geo;
            double length = geoLine.getLengthEx(ZoneType.ZoneType3);
            areaOrLength[0] = length;
        } else if (geo instanceof GeoMultiLine) {
            GeoMultiLine geoMultiLine = (GeoMultiLine) geo;
            double length = geoMultiLine.getLengthEx(ZoneType.ZoneType3);
            areaOrLength[0] = length;
        } else if (geo instanceof GeoMultiPolygon) {
            GeoMultiPolygon polygon = (GeoMultiPolygon) geo;
            double parameter = polygon.getLengthEx(ZoneType.ZoneType3);
            double area = polygon.getAreaEx(ZoneType.ZoneType3);
            areaOrLength[0] = parameter;
            areaOrLength[1] = area;
        } else if (geo instanceof GeoPolygon) {
            GeoPolygon geoPolygon = (GeoPolygon) geo;
            double perimeter = geoPolygon.getLengthEx(ZoneType.ZoneType3);
            double area = geoPolygon.getAreaEx(ZoneType.ZoneType3);
            areaOrLength[0] = perimeter;
            areaOrLength[1] = area;
        }
        return areaOrLength;
    }

    /**
     * 转换面积
     */
    private String getAreaStr(double areaNumber) {
        // The unit index comes from the "areauint" setting, defaulting to 0 (square metres); any
        // other index returns an empty string.
        int position = 0;
        position = MapzoneConfig.getInstance().getIntValue("areauint", 0);
        String area = "";
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        switch (position) {
            case 0: // 平方米
                area = String.format("%s 平方米", FileUtils.doubleToString(areaNumber, 2, true));
                break;
            case 1: // 亩
                // Square metres to mu: 10000 m² becomes 10000 × 0.0015 = 15 亩.
                areaNumber = areaNumber * 0.0015;
                area = String.format("%s 亩", f.format(areaNumber));
                break;
            case 2: // 公顷
                // Square metres to hectares: 25000 m² becomes 2.5 公顷.
                areaNumber = areaNumber / 10000;
                area = String.format("%s 公顷", f.format(areaNumber));
                break;
        }
        // NumberFormat with grouping off prints 12345.5 rather than 12,345.5, with at most three
        // fraction digits by default.
        return area;
    }

    /***
     * 转换长度
     */
    private String getLengthStr(double lengthNumber) {
        int position = 0;
        // The unit index comes from the "lengthuint" setting, defaulting to 0 (metres); an
        // unmatched index leaves the result null.
        position = MapzoneConfig.getInstance().getIntValue("lengthuint", 0);
        String length = null;
        switch (position) {
            case 0: // 米
                length = String.format("%s 米", FileUtils.doubleToString(lengthNumber, 2, true));
                break;
            case 1: // 千米
                NumberFormat f = NumberFormat.getInstance();
                f.setGroupingUsed(false);
                // Metres to kilometres: 2500 becomes 2.5 公里.
                lengthNumber = lengthNumber / 1000;
                length = String.format("%s 公里", f.format(lengthNumber));
                break;
        }
        return length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        // Pages are identified by their view, which instantiateItem returns as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Takes the view from the cache rather than the passed object; it stays cached for reuse.
        View view = getItemView(position);
        container.removeView(view);
    }

    /**
     * Lays out one data row's fields in pairs of title and value, two fields per list line; fields
     * and titles are parallel arrays.
     */
    public class DataAdapter extends BaseAdapter {

        private String[] fields;
        private String[] titles;
        private DataRow mData;
        private Context context;

        private int itemCount;
        private int columns;
        private int dataCount;

        public DataAdapter(Context context, DataRow dataRow, String[] fields, String[] titles) {
            this.context = context;
            this.fields = fields;
            this.titles = titles;
            this.mData = dataRow;

            this.columns = 2;
            this.dataCount = fields.length;
            // Example: 5 fields across 2 columns gives ceil(2.5) = 3 lines, and the last line
            // holds only field 4.
            this.itemCount = (int) Math.ceil(dataCount * 1.0 / columns);
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public String getItem(int position) {
            // Indexes fields by field position, not by list line; getView calls it with the
            // computed field index.
            return fields[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_query_data_layout, parent, false);
            // With weightSum 4 and each text view weight 1, every title and value takes a quarter
            // of the width.
            itemLayout.setWeightSum(columns * 2);
            DataRow current = this.mData;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            for (int index = 0; index < columns; index++) {
                int nextPosition = position * columns + index;
                if (nextPosition < dataCount) {
                    String field = getItem(nextPosition);
                    itemLayout.addView(getTextView(context, getTitle(nextPosition) + ":", Gravity.CENTER_VERTICAL), params);
                    itemLayout.addView(getTextView(context, current.getValueName(field), Gravity.CENTER_VERTICAL), params);
                }
            }
            return itemLayout;
        }

        private String getTitle(int position) {
            return titles[position];
        }

        private TextView getTextView(Context context, String text) {
            return getTextView(context, text, Gravity.CENTER);
        }

        /**
         * Single-line black 12sp text, cut off with an ellipsis at the end when too long.
         */
        private TextView getTextView(Context context, String text, int gravity) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(gravity);
            textView.setText(text);
            return textView;
        }
    }
}
