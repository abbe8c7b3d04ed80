/*
 * Lists the saved overlay-analysis conditions and lets the user reopen one, delete one or clear
 * them all. The entries come from one config string, stored under a key from
 * OverlayerAnalyzeHistoryUtils and split on '#' into analyzeHistoryItems; the adapter renders each
 * entry with table and field aliases from DataManager. Delete and clear write a new string back,
 * rerun initData and refresh the adapter, which keeps the array and the store in step. Picking an
 * entry swaps this page for an AnalyzeContentFragment built from it. Helpers also copy a layer's
 * fields into a new feature class, map field types and measure system bars.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.util.OverlayerAnalyzeHistoryUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.lang.reflect.Method;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class AnalyzeHistoryFragment extends MzTryFragment {
    private Activity activity;
    private View parentView;
    /**
     * 需要去除的字段pk_uid、mzarea、mzlength、geometry、mzguid、extblob
     */
    private ArrayList<String> surplusfields = new ArrayList<>();
    private String analyzHistoryName;
    /**
     * Null when nothing is stored; otherwise one element per '#'-separated segment, and a list
     * row's position is its index here.
     */
    private String[] analyzeHistoryItems;
    private HistoryLvAdapter historyLvAdapter;

    public AnalyzeHistoryFragment(Activity activity) {
        this.activity = activity;
        // Registered at construction rather than in onCreate; onDestroy_try removes it again, and
        // AnalyzeFragment reads this stack when cancel is pressed.
        MapzoneApplication.getInstance().addStack(this);
    }

    public AnalyzeHistoryFragment() {
        // With no activity given, onCreate_try falls back to getActivity.
        this(null);
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_analyze_history_fg, container, false);
        // initData runs before initView so analyzeHistoryItems is filled before the adapter is
        // attached and asked for its count.
        initData();
        initView();
        return parentView;
    }

    private void initData() {
        // Delete and clear write back under this same key.
        analyzHistoryName = OverlayerAnalyzeHistoryUtils.getInstance().getAnalyzHistoryName();
        surplusfields.clear();
        surplusfields.add("pk_uid");
        surplusfields.add("mzarea");
        surplusfields.add("mzlength");
        surplusfields.add("geometry");
        surplusfields.add("mzguid");
        surplusfields.add("extblob");
        // Returns "" when nothing is stored, which leads to null items and an empty list.
        // String.split drops trailing empty segments, so "A#B#" yields two entries, while "A##B"
        // keeps an empty middle one that getView shows blank.
        String analyzeHistoryString = MapzoneConfig.getInstance().getString(analyzHistoryName, "");
        if (!TextUtils.isEmpty(analyzeHistoryString)) {
            analyzeHistoryItems = analyzeHistoryString.split("#");
        } else {
            analyzeHistoryItems = null;
        }
    }

    private void initView() {
        ListView listView = parentView.findViewById(R.id.analyze_history_fragment_lv);
        View clearLl = parentView.findViewById(R.id.analyze_history_fragment_clear);
        historyLvAdapter = new HistoryLvAdapter();
        listView.setAdapter(historyLvAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes analyzeHistoryItems directly because the adapter's rows map one
                // to one onto that array.
                String selectPostionInfo = analyzeHistoryItems[position];
                TemplateAnalyzeBean histroyItem = OverlayerAnalyzeHistoryUtils.getInstance().getHistoryItem(selectPostionInfo);
                // An entry whose parsed target table is empty is not opened; the user gets a
                // message instead.
                if (!TextUtils.isEmpty(histroyItem.getTargetTable())) {
                    // Uses the manager that hosts this page and the same container id that
                    // AnalyzeFragment fills, so the chosen entry's content page takes this page's
                    // place.
                    FragmentTransaction transaction = AnalyzeHistoryFragment.this.getFragmentManager().beginTransaction();
                    AnalyzeContentFragment analyzeContentFragment = new AnalyzeContentFragment(activity, histroyItem);
                    transaction.replace(R.id.analyze_fragment_content_fl, analyzeContentFragment).commitAllowingStateLoss();
                } else {
                    AlertDialogs.showCustomViewDialog(activity, "当前历史分析条件有问题，没有分析表的名称");
                }
            }
        });
        clearLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnalyzeHistory();
            }
        });
        // 1 表示当前显示历史分析条件页面
        AnalyzeFragment.statisticsFragmentListen.setStatisticsFragmentCurrentType(1, "历史分析条件");
    }

    private void clearAnalyzeHistory() {
        AlertDialogs.getInstance().showCustomViewDialog(getContext(), "删除提醒", "确定要删除叠加分析所有的历史分析条件？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                // The dialog is dismissed before the button check so either button closes it; only
                // the confirm path wipes the stored string.
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel) {
                    return;
                }
                MapzoneConfig.getInstance().putString(analyzHistoryName, "");
                // With an empty string initData sets the items to null, so after the refresh
                // getCount reports 0.
                initData();
                historyLvAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a new layer definition from an existing FeatureLayer and creates it as a feature
     * class in the project found at config key ZDBPATH. The coordinate system comes from the main
     * map's original SRID and the geometry type from the source layer. Returns whether creation
     * succeeded; the map XML is saved whether or not it did.
     */
    private boolean createLayerInExistentMap(String targetLayerName, String existLayerName, FeatureLayer layer) {
        //地图原始坐标系的编号
        int currentCoordinateSetId = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem().getSrid();
        //原图层的类型
        GeometryType geometryType = layer.getGeometryType();
        //地图的创建坐标系
        CoordinateSystem coordinateSystem = CoordinateSystem.create(currentCoordinateSetId);
        //创建一个DTLayer
        DTLayer dtLayer = new DTLayer(targetLayerName, existLayerName, coordinateSystem, geometryType);
        String layerName = layer.getTable().getTableName();
        //原图层的所有的字段
        ArrayList<StructField> structFields = DataManager.getInstance().getTable(layerName).getStructFields();
        //新图层的所有的字段
        ArrayList<StructField> newFields = new ArrayList<>();
        int count = structFields.size();
        // Starts at index 1, so the first struct field of the source table is not copied; each
        // other field keeps its type, length and precision.
        for (int i = 1; i < count; i++) {
            //依次地取出字段
            StructField structField = structFields.get(i);
            //取出字段的名称
            String sFieldName = structField.sFieldName;
            StructField newField = new StructField();
            newField.dbTableName = targetLayerName;
            // Names and aliases are upper-cased, so a source field "name" becomes "NAME" in the
            // new table.
            newField.sFieldName = sFieldName.toUpperCase();
            newField.sFieldAliasName = structField.sFieldAliasName.toUpperCase();
            newField.dbFieldType = structField.dbFieldType;
            newField.dataType = getFieldDataType(structField.dbFieldType);
            newField.iMaxLen = structField.iMaxLen;
            newField.iDecimalDigits = structField.iDecimalDigits;
            // Dictionary, code-table and relation settings are reset to empty so the new fields
            // carry none of the source's lookups.
            newField.configDictionaryName = "";
            newField.sCodeTablePK = "";
            newField.sCodeTableWhere = "";
            newField.setRelationGroup("");
            newField.setiRelationIndex(0);
            newFields.add(newField);
        }
        //将原图层的字段映射到新图层
        dtLayer.setFields(newFields);
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // 在当前工程下创建要素类
        String projectPath = MapzoneConfig.getInstance().getString("ZDBPATH");
        boolean b = DTCreator.createFeatureClassInProject(activity.getBaseContext(), dtLayer, projectPath, mapControl);
        XmlMapManager.getInstance(activity).saveXml(mapControl);
        return b;
    }

    /**
     * 获取当前字段的类型
     * 对应的映射关系：
     * DB_FIELDTYPE_BLOB——> FIELD_TYPE_BLOB
     * DB_FIELDTYPE_DATE——> FIELD_TYPE_DATE
     * DB_FIELDTYPE_TIME——> FIELD_TYPE_TIME
     * DB_FIELDTYPE_DATETIME——> FIELD_TYPE_DATE_AND_TIME
     * DB_FIELDTYPE_DOUBLE——> FIELD_TYPE_DOUBLE
     * DB_FIELDTYPE_INTEGER——> FIELD_TYPE_INTEGER
     * DB_FIELDTYPE_STRING——> FIELD_TYPE_STRING
     * 默认全部转成字符串类型
     */
    public DataTypes.FieldType getFieldDataType(DataTypes.DBFieldType dbType) {
        DataTypes.FieldType dataType;
        // Switching on a null enum throws NullPointerException, so dbType must not be null.
        switch (dbType) {
            case DB_FIELDTYPE_BLOB:
                dataType = DataTypes.FieldType.FIELD_TYPE_BLOB;
                break;
            case DB_FIELDTYPE_DATE:
                dataType = DataTypes.FieldType.FIELD_TYPE_DATE;
                break;
            case DB_FIELDTYPE_TIME:
                dataType = DataTypes.FieldType.FIELD_TYPE_TIME;
                break;
            case DB_FIELDTYPE_DATETIME:
                dataType = DataTypes.FieldType.FIELD_TYPE_DATE_AND_TIME;
                break;
            case DB_FIELDTYPE_DOUBLE:
                dataType = DataTypes.FieldType.FIELD_TYPE_DOUBLE;
                break;
            case DB_FIELDTYPE_INTEGER:
                dataType = DataTypes.FieldType.FIELD_TYPE_INTEGER;
                break;
            case DB_FIELDTYPE_STRING:
                dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
            default:
                dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
        }
        return dataType;
    }

    public static TranslateAnimation moveToViewLocation() {
        // Moves from one view width to the right back to the view's own place in 300 ms, with no
        // vertical change.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 设置窗口的透明度
     */
    public void setBackgroundAlpha(float f) {
        // Changes to the attributes object apply only after setAttributes; with f = 0.3 the window
        // is 30% opaque.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//everything behind this window will be dimmed.
        activity.getWindow().setAttributes(layoutParams);
    }

    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy_try() {
        // Pairs with the addStack call in the constructor.
        MapzoneApplication.getInstance().removeStack(this);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is absent, which leaves the height at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        String deviceName = Build.DEVICE;

        String[] models = {"mx3", "mx4pro"};

        // On the listed device names the looked-up height is tripled; for example 24 px becomes 72
        // px.
        for (int i = 0; i < models.length; i++) {
            if (models[i].equals(deviceName)) {
                result = result * 3;
                break;
            }
        }
        return result;
    }

    /**
     * 获取底部虚拟按键高度
     *
     * @return 当有虚拟按键时，为实际高度 ，否则为0
     */
    public int getNavigationBarHeight() {
        // Full display height minus usable height; for example 1920 - 1800 gives 120 px, and 0
        // when no bar takes space.
        return getHasVirtualKey() - getNoHasVirtualKey();
    }

    //有虚拟按键的屏幕高度
    private int getHasVirtualKey() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int heightPixels = 0;
        try {
            // Display.getRealMetrics is reached by reflection; if the call throws, heightPixels
            // stays 0.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            heightPixels = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightPixels;
    }

    //没有虚拟按键的屏幕高度
    public int getNoHasVirtualKey() {
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        // getHeight gives the display's usable height, which leaves out the area taken by system
        // decorations such as a navigation bar.
        int noHasVirtualKey = display.getHeight();
        return noHasVirtualKey;
    }


    class HistoryLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int total = 0;
            // Null items mean nothing is stored, so the list shows no rows.
            if (analyzeHistoryItems == null) {
                total = 0;
            } else {
                total = analyzeHistoryItems.length;
            }
            return total;
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound straight from analyzeHistoryItems in getView, so no item object or
            // stable id is supplied.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs once per
            // inflated row.
            if (view == null) {
                view = View.inflate(activity, R.layout.liebiao_statistics_history_item, null);
                viewHolder = new ViewHolder();
                viewHolder.statistics_history_item_title_tv = view.findViewById(R.id.statistics_history_item_title_tv);
                viewHolder.statistics_history_lvitem_iv = view.findViewById(R.id.statistics_history_lvitem_iv);
                viewHolder.statistics_history_item_content_tv = view.findViewById(R.id.statistics_history_item_content_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each entry has the form table*analysisFields;statisticFields;result, with fields
            // separated by commas. For example, "T*A,B;C;1" shows table T, conditions A and B,
            // field C and subtotal 1. Empty entries, or entries whose table is not loaded, return
            // the view with its text cleared and its delete tag set to this row.
            if (analyzeHistoryItems.length > 0) {
                String analyzeHistoryItem = analyzeHistoryItems[position];
                viewHolder.statistics_history_item_title_tv.setText("");
                viewHolder.statistics_history_item_content_tv.setText("");
                // The delete control stores the row position in its tag, and the shared listener
                // reads it back to know which entry to drop.
                viewHolder.statistics_history_lvitem_iv.setTag(position);
                viewHolder.statistics_history_lvitem_iv.setOnClickListener(listener);
                if (TextUtils.isEmpty(analyzeHistoryItem)) {
                    return view;
                }
                String[] split = analyzeHistoryItem.split("\\*");
                String tableName = split[0];
                if (DataManager.getInstance().getTable(tableName) == null) {
                    return view;
                }
                String[] split_fields = split[1].split("\\;");
                String[] analyzeFields = split_fields[0].split("\\,");
                String[] statisticFields = split_fields[1].split("\\,");
                String result = split_fields[2];
                // The title uses the table's alias; each field name is then swapped for its struct
                // field alias, and names with no struct field in the table are left out.
                String alias = DataManager.getInstance().getTable(tableName).getTableAliasName();
                viewHolder.statistics_history_item_title_tv.setText(alias);
                String content = "分析条件：";
                Table table = DataManager.getInstance().getTable(tableName);
                // Example: with aliases 甲 and 乙 for A and B and 丙 for C, the entry T*A,B;C;1
                // becomes 分析条件：甲，乙, then 分析字段：丙, then 分析结果显示小计：1, with a blank line between
                // blocks.
                for (int j = 0; j < analyzeFields.length; j++) {
                    String dbField = analyzeFields[j];
                    Object searchField = table.getStructField(dbField);
                    if (searchField != null) {
                        dbField = ((StructField) searchField).sFieldAliasName;
                        // The separator is chosen by index, so only the field at index 0 is
                        // written without a leading "，".
                        if (j == 0) {
                            content = content + dbField;
                        } else {
                            content = content + "，" + dbField;
                        }
                    }
                }
                content = content + "\n\n分析字段：";
                for (int j = 0; j < statisticFields.length; j++) {
                    String dbField = statisticFields[j];
                    Object searchField = table.getStructField(dbField);
                    if (searchField != null) {
                        dbField = ((StructField) searchField).sFieldAliasName;
                        if (j == 0) {
                            content = content + dbField;
                        } else {
                            content = content + "，" + dbField;
                        }
                    }
                }
                content = content + "\n\n分析结果显示小计：" + result;
                viewHolder.statistics_history_item_content_tv.setText(content);
                viewHolder.statistics_history_lvitem_iv.setTag(position);
                viewHolder.statistics_history_lvitem_iv.setOnClickListener(listener);
            }
            return view;
        }
    }

    /**
     * Shared by every row's delete control; the row position comes from the view tag set in
     * getView.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.statistics_history_lvitem_iv) {
                final int position = (int) view.getTag();
                AlertDialogs.getInstance().showCustomViewDialog(getContext(), "删除提醒", "确定要删除当前的历史分析条件？", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        String result = "";
                        // Rebuilds the stored string from every entry except the chosen one,
                        // joined with '#'; deleting index 1 from A, B, C stores "A#C".
                        for (int i = 0; i < analyzeHistoryItems.length; i++) {
                            if (i != position) {
                                String item = analyzeHistoryItems[i];
                                if (TextUtils.isEmpty(result)) {
                                    result = item;
                                } else {
                                    result += "#" + item;
                                }
                            }
                        }
                        // Writing back and rerunning initData keeps analyzeHistoryItems in step
                        // with the stored string before the list refreshes.
                        MapzoneConfig.getInstance().putString(analyzHistoryName, result);
                        initData();
                        historyLvAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Holds a row's three views and lives in the row's tag between getView calls.
     */
    class ViewHolder {
        TextView statistics_history_item_title_tv;
        LinearLayout statistics_history_lvitem_iv;
        TextView statistics_history_item_content_tv;
    }

}
