/*
 * Runs the overlay-analysis setup screen: it picks a polygon layer, loads its analysis conditions
 * and value fields from a caller bean, the newest history entry or an empty default, and shows
 * them in two flex-wrapped lists. Tapping statistics intersects the first selected map object with
 * the target layer's features, area-weights the chosen value fields, and saves each piece into an
 * "ANALYSIS_" + target-table layer. That layer is created on first use and emptied before each
 * run. On success the settings are joined into one string, saved to history and passed to a
 * full-screen activity. initMainTables must run before the default bean is chosen, because the
 * default table comes from its lists.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AnalyzeFullScreenActivity;
import cn.dradavo.mapzone.adapter.AnalyzeConditionRecyclerAdapter;
import cn.dradavo.mapzone.adapter.AnalyzeContentRecyclerAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OverlayerAnalyzeHistoryUtils;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnMenuItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTLayer;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

//叠加分析条件设置的fragment
public class AnalyzeContentFragment extends MzTryFragment {
    // 可能查找的图层
    private ArrayList<Table> tables = new ArrayList<>();
    /**
     * Subset of tables that DataProperties reports as queryable; the layer popup and the default
     * table prefer this list and fall back to tables only when it is empty.
     */
    private ArrayList<Table> mayQueryTabls = new ArrayList<>();

    /**
     * Both lists use a wrapping flex layout and share one SpaceItemDecoration instance.
     */
    private RecyclerView analyze_filter_rv, analyze_content_rv;
    /**
     * Counters shown as "n/6" for conditions and "n/3" for value fields.
     */
    private TextView analyze_filter_num, analyze_content_num;

    // 切换table的popupmenu
    private LinearLayout analyze_table_name_ll;
    /**
     * Shows the alias name of targetTable, while targetTable itself holds the real table name used
     * for lookups.
     */
    private TextView analyze_table_name_tv;    // 当前选择的table的名字

    // 分析条件与分析的值
    private TextView analyze_content_sfilter_tv;
    //  分析要素
    private TextView analyze_content_tv;
    // 是否显示总和所在行
    private ImageView query_setting_qform_lv_item_iv;
    // 本次切换后展示的图层
    private String targetTable = "";
    //进入分析子fragment时需要的bean
    private TemplateAnalyzeBean targetTemplateAnalyzeBean;


    //分析条件：分析过滤条件
    private List<String> analyzeFilters = new ArrayList<>();
    /**
     * Built on first initViewData and refreshed in place after that, so a table switch reuses the
     * adapter instead of replacing it.
     */
    private AnalyzeConditionRecyclerAdapter analyzeConditionRecyclerAdapter;

    //分析内容：计算值
    private List<String> analyzeContents = new ArrayList<>();
    /**
     * Reuses the same pattern as the condition adapter: it is created once and then updated with
     * the new field list, table name and bean.
     */
    private AnalyzeContentRecyclerAdapter analyzeContentRecyclerAdapter;


    //是否显示总和所在行
    private String isShowTotal = "否";


    /**
     * Root of the inflated layout; every findViewById in this class searches under it, so it must
     * be set before initView runs.
     */
    private View parentView;
    /**
     * May be passed in by a constructor; when absent, onCreate_try fills it from getActivity().
     */
    private Activity activity;
    /**
     * Stored by setParameter; nothing else in this class reads it.
     */
    private HashMap<String, String> canshu;

    //创建的分析临时图层表名
    private String analyzeTableName;

    /**
     * Supplies only the host activity, so the starting settings come from history or from an empty
     * default.
     */
    public AnalyzeContentFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also supplies a bean; getAnalyzeHistoryFilterBean then prefers it over history, so a caller
     * can reopen this screen with settings it edited.
     */
    public AnalyzeContentFragment(Activity activity, TemplateAnalyzeBean targetTemplateAnalyzeBean) {
        this.activity = activity;
        this.targetTemplateAnalyzeBean = targetTemplateAnalyzeBean;
    }

    /**
     * No-argument form for framework recreation; onCreate_try then takes the activity from
     * getActivity().
     */
    public AnalyzeContentFragment() {
    }

    /**
     * Covers the no-argument constructor, which leaves activity null until this point.
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }


    /**
     * Data is loaded before the views are bound, because initView ends in initViewData, which
     * reads targetTable and both lists.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_analyze_content_fg, container, false);

        initData();
        initView();

        return parentView;
    }


    /**
     * Order matters: getAnalyzeHistoryFilterBean may fall back to getDefaultAnalyzeFilterTable,
     * which reads the lists that initMainTables fills.
     */
    private void initData() {
        initMainTables();
        initAnalyzeFilterBean(getAnalyzeHistoryFilterBean());

    }

    //将要分析的分析逻辑关系关系初始化
    private void initAnalyzeFilterBean(TemplateAnalyzeBean analyzeFilterBean) {
        // Keeps the clone returned by clone() rather than the given bean. The two lists are
        // cleared and refilled in place, so the list objects already handed to the adapters stay
        // the ones in use.
        targetTemplateAnalyzeBean = (TemplateAnalyzeBean) analyzeFilterBean.clone();
        this.analyzeFilters.clear();
        this.analyzeContents.clear();

        this.targetTable = targetTemplateAnalyzeBean.getTargetTable();
        this.analyzeFilters.addAll(targetTemplateAnalyzeBean.getAnalyzeConditions());
        this.analyzeContents.addAll(targetTemplateAnalyzeBean.getAnalyzeFields());
        this.isShowTotal = targetTemplateAnalyzeBean.getIsShowTotal();
    }

    //默认先读取分析历史中最新的一个条件，如果没有记录则从可以分析的图层中选取第一个来作为初始的表，并且条件和分析的值都为空
    private TemplateAnalyzeBean getAnalyzeHistoryFilterBean() {
        // Priority order: a bean given to the constructor, then the last history entry, then an
        // empty default. Once initAnalyzeFilterBean has run, this field is non-null, so later
        // calls return the current bean.
        if (targetTemplateAnalyzeBean != null) {
            return targetTemplateAnalyzeBean;
        }
        List<TemplateAnalyzeBean> analyzeHistories = OverlayerAnalyzeHistoryUtils.getInstance().getAnalyzeHistory();
        if (analyzeHistories.size() > 0) {
            return analyzeHistories.get(analyzeHistories.size() - 1);
        }

        // With no layers at all this yields a bean whose target table is "".
        return getDefaultAnalyzeFilterBean(getDefaultAnalyzeFilterTable());
    }

    /**
     * The default has empty condition and field lists and shows the total ("是"), unlike the field
     * initializer "否", which this bean overwrites.
     */
    private TemplateAnalyzeBean getDefaultAnalyzeFilterBean(String defaultAnalyzeFilterTable) {
        TemplateAnalyzeBean analyzeFilterBean = new TemplateAnalyzeBean();
        analyzeFilterBean.setTargetTable(defaultAnalyzeFilterTable);
        analyzeFilterBean.setAnalyzeFields(new ArrayList<String>());
        analyzeFilterBean.setAnalyzeConditions(new ArrayList<String>());
        analyzeFilterBean.setIsShowTotal("是");

        return analyzeFilterBean;
    }

    //初始化所有可能可以查询的面状图层
    private void initMainTables() {
        // Both lists are cleared first, so calling this again rebuilds them from the map's current
        // layers without duplicates.
        this.mayQueryTabls.clear();
        this.tables.clear();

        // Keeps only layers that have a table, are polygon tables, and whose name does not contain
        // "ANALYSIS_". The last rule keeps result layers made by this screen out of the choices.
        // Queryable tables are then copied into mayQueryTabls in the same order.
        DataProperties dataProperties = DataManager.getInstance().getProperties();
        for (FeatureLayer dst_featureLayer : MapzoneApplication.getInstance().getGeoMap().getFeatureLayers()) {
            Table dst_table = dst_featureLayer.getTable();
            if (dst_table == null) {
                continue;
            }
            String tableName = dst_table.getTableName();
            //1、去除系统分析临时表，2、去除非面类型数据
            if (!tableName.contains("ANALYSIS_") //
                    && isPolygonFeatureLayer(dst_table)) {
                tables.add(dst_table);
            }
        }

        for (int i = 0; i < tables.size(); i++) {
            Table table = tables.get(i);
            if (dataProperties.isQueryableTable(table)) {
                mayQueryTabls.add(table);
            }
        }
    }

    /**
     * Checks the table entity's type, not the layer's geometry type.
     */
    public boolean isPolygonFeatureLayer(Table table) {
        return table.tableEntity.tableType == DataTypes.TableType.TablePolygon;
    }

    /**
     * Example: with queryable tables [A, B] this returns A's name; with none queryable but tables
     * [C] it returns C's name; with no layers it returns "".
     */
    private String getDefaultAnalyzeFilterTable() {
        if (mayQueryTabls != null && mayQueryTabls.size() > 0) {
            return mayQueryTabls.get(0).getTableName();
        }
        if (tables != null && tables.size() > 0) {
            return tables.get(0).getTableName();
        }

        return "";
    }

    /**
     * A new manager is made per call because a RecyclerView needs its own layout manager; items
     * flow in rows and wrap onto new lines.
     */
    private FlexboxLayoutManager getLayoutManager() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        return layoutManager;
    }

    /**
     * The view fields must all be found before initViewData runs, since it writes to them.
     */
    private void initView() {
        analyze_table_name_ll = (LinearLayout) parentView.findViewById(R.id.analyze_table_name_ll);
        analyze_table_name_tv = (TextView) parentView.findViewById(R.id.analyze_table_name_tv);

        analyze_content_sfilter_tv = (TextView) parentView.findViewById(R.id.analyze_content_sfilter_tv);
        analyze_filter_rv = parentView.findViewById(R.id.analyze_filter_rv);
        analyze_filter_rv.setLayoutManager(getLayoutManager());
        //添加自定义分割线
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(6);
        analyze_filter_rv.addItemDecoration(spaceItemDecoration);
        analyze_filter_num = parentView.findViewById(R.id.analyze_filter_number);

        analyze_content_tv = (TextView) parentView.findViewById(R.id.analyze_content_sfields_tv);
        analyze_content_rv = parentView.findViewById(R.id.analyze_content_rv);
        analyze_content_rv.setLayoutManager(getLayoutManager());
        //添加自定义分割线
        analyze_content_rv.addItemDecoration(spaceItemDecoration);
        analyze_content_num = parentView.findViewById(R.id.analyze_content_number);

        query_setting_qform_lv_item_iv = (ImageView) parentView.findViewById(R.id.query_setting_qform_lv_item_iv);

        // Every id here must exist under parentView, otherwise decisionFindViewAndSetListen fails
        // on a null view; the four toggle ids all route to the same show-total branch.
        int[] ids = new int[]{
                R.id.analyze_table_name_ll,
                R.id.analyze_content_sfilter_select,
                R.id.analyze_content_sfields,
                R.id.analyze_fragment_history_tv,
                R.id.analyze_fragment_statistical_tv,
                R.id.ll_analyze_result_is_show_sum,
                R.id.query_setting_qform_lv_item_tv,
                R.id.query_setting_qform_lv_item_iv_ll,
                R.id.query_setting_qform_lv_item_iv};
        decisionFindViewAndSetListen(analyzeContentListener, ids);

        initViewData();
    }

    /**
     * Also called after a table switch, so each step either creates or refreshes its widget. It
     * reports type 2 with the label "叠加分析" to the static listener in AnalyzeFragment.
     */
    public void initViewData() {
        AnalyzeFragment.statisticsFragmentListen.setStatisticsFragmentCurrentType(2, "叠加分析");

        // The alias is shown only when the table exists; for an unknown name such as "" the label
        // keeps its previous text.
        Table table = DataManager.getInstance().getTable(targetTable);

        if (DataManager.getInstance().getTable(targetTable) != null) {
            analyze_table_name_tv.setText(table.getTableAliasName());
        }

        if (analyzeConditionRecyclerAdapter == null) {
            analyzeConditionRecyclerAdapter = new AnalyzeConditionRecyclerAdapter(activity, analyzeFilters, targetTable, targetTemplateAnalyzeBean, this);
            analyze_filter_rv.setAdapter(analyzeConditionRecyclerAdapter);
        } else {
            analyzeConditionRecyclerAdapter.updateAnalyzeConditions(analyzeFilters, targetTable, targetTemplateAnalyzeBean);
            analyzeConditionRecyclerAdapter.notifyDataSetChanged();
        }

        // The joined text lists one condition per line; with empty lists it becomes "" and the
        // counter reads "0/6".
        String filerstemp = StringUtils.join(analyzeFilters, "\n");
        analyze_content_sfilter_tv.setText(filerstemp);
        analyze_filter_num.setText((analyzeFilters == null ? 0 : analyzeFilters.size()) + "/6");

        if (analyzeContentRecyclerAdapter == null) {
            analyzeContentRecyclerAdapter = new AnalyzeContentRecyclerAdapter(activity, analyzeContents, targetTable, targetTemplateAnalyzeBean, this);
            analyze_content_rv.setAdapter(analyzeContentRecyclerAdapter);
        } else {
            analyzeContentRecyclerAdapter.updateAnalyzeFields(analyzeContents, targetTable, targetTemplateAnalyzeBean);
            analyzeContentRecyclerAdapter.notifyDataSetChanged();
        }

        // Same layout for the value fields, with a maximum of 3 in the counter text.
        String fieldstemp = StringUtils.join(analyzeContents, "\n");
        analyze_content_tv.setText(fieldstemp);
        analyze_content_num.setText((analyzeContents == null ? 0 : analyzeContents.size()) + "/3");

        //数据非空且不为否时，tag设置为true
        boolean in = !TextUtils.isEmpty(isShowTotal) && !"否".equalsIgnoreCase(isShowTotal);
        // The tag holds the current toggle state as a Boolean, and the click branch reads it back
        // by casting. Any value other than empty or "否" counts as on, while the image is selected
        // only for exactly "是".
        query_setting_qform_lv_item_iv.setTag(in);
        if (!TextUtils.isEmpty(isShowTotal) && isShowTotal.equals("是")) {
            setBackgroundWithSelectState(true);
        } else {
            setBackgroundWithSelectState(false);
        }
    }

    /**
     * Only swaps the drawable; the caller keeps the tag and isShowTotal in step.
     */
    private void setBackgroundWithSelectState(boolean up) {
        query_setting_qform_lv_item_iv.setImageResource(up ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
    }

    /**
     * One listener serves every id registered in initView and dispatches on the view id.
     */
    private View.OnClickListener analyzeContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            // Table switching goes through the popup, whose handler reloads conditions for the
            // newly chosen table.
            if (viewId == R.id.analyze_table_name_ll) {//点击切换要分析的table
                showLayerPopMenu(view);
            } else if (viewId == R.id.analyze_content_sfilter_select) {//增加分析的过滤条件
                // Mode 1 opens the condition editor and mode 2 the value-field editor; both get
                // the current bean, and each one replaces this screen in the shared container.
                FragmentTransaction mFragmentsTransaction = getFragmentManager().beginTransaction();
                AnalyzeFilterContentFragment adf = new AnalyzeFilterContentFragment(activity, 1, targetTemplateAnalyzeBean);
                mFragmentsTransaction.replace(R.id.analyze_fragment_content_fl, adf).commitAllowingStateLoss();
            } else if (viewId == R.id.analyze_content_sfields) {//分析结果的字段
                FragmentTransaction mFragmentsTransaction = getFragmentManager().beginTransaction();
                AnalyzeFilterContentFragment adf = new AnalyzeFilterContentFragment(activity, 2, targetTemplateAnalyzeBean);
                mFragmentsTransaction.replace(R.id.analyze_fragment_content_fl, adf).commitAllowingStateLoss();
            } else if (viewId == R.id.analyze_fragment_history_tv) {//分析结果的历史记录
                // History replaces this screen in the same container as the editors above.
                FragmentTransaction mFragmentsTransaction = getFragmentManager().beginTransaction();
                AnalyzeHistoryFragment adf = new AnalyzeHistoryFragment(activity);
                mFragmentsTransaction.replace(R.id.analyze_fragment_content_fl, adf).commitAllowingStateLoss();
            } else if (viewId == R.id.analyze_fragment_statistical_tv) {//分析结果的统计按钮
                // Checks the bean's own lists, not this fragment's copies, so edits made through
                // the bean count here.
                if (targetTemplateAnalyzeBean.getAnalyzeConditions() == null || targetTemplateAnalyzeBean.getAnalyzeConditions().size() == 0
                        || targetTemplateAnalyzeBean.getAnalyzeFields() == null || targetTemplateAnalyzeBean.getAnalyzeFields().size() == 0) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(activity, "分析条件或分析值必须选择");
                    return;
                }
                // Only the first selected object is used as the overlay shape later; the check
                // here just requires at least one.
                GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
                List<MapSelectedObject> mapSelectedObjects = geoMap.getMapSelectedObjects();
                if (mapSelectedObjects.size() == 0) {
                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(activity, "没有选择分析要素");
                    return;
                }
                // Each target table has its own result table, so a later run on the same table
                // reuses and empties it. The name is kept in a field because getAnalyzeFilters
                // appends it.
                analyzeTableName = "ANALYSIS_" + targetTable;
                // MzCommonTask runs doingOperate and hands its return code to resultOperate: 0 is
                // success, -1 means no selection, -2 means the temp table is missing, and -3 means
                // the target layer is not a polygon layer.
                new MzCommonTask(activity, "数据叠加分析中...", new CommonTaskListener() {
                    @Override
                    public Object doingOperate() throws Exception {
                        // Repeats the earlier selection check, since the list is read again when
                        // the task runs.
                        if (mapSelectedObjects.size() <= 0) return -1;
                        // The return value is not used; the existence check on the next line
                        // decides whether to go on.
                        createAnalyzeTable(analyzeTableName);
                        if (DataManager.getInstance().getTable(analyzeTableName) == null) return -2;
                        // Old rows are deleted through an edit command and finished with
                        // "CommandFinish" before new rows are added, so results from earlier runs
                        // do not mix with this one.
                        EditCommand ec = new EditCommand(MapzoneApplication.getInstance().getMainMapControl());
                        //清除图层之前的内容
                        RecordSet records = DataManager.getInstance().getTable(analyzeTableName).Query("", "");
                        if (records.size() > 0) {
                            ec.startDeleteFeatureEdit(records.getDataRows());
                            ec.doSubCommand("CommandFinish");
                        }

                        // The overlay shape is the geometry of the first selected object only.
                        IGeometry geomsk = (IGeometry) mapSelectedObjects.get(0).getDataRow().getGeometry();
                        // Looks the layer up by targetTable, which the popup changes; it must
                        // match the table the temp layer was created from.
                        FeatureLayer featureLayer = geoMap.getFeatureLayerByTableName(targetTable);

                        GeometryType sourceType = featureLayer.getGeometryType();

                        // Any of the four point or line types stops the run with -3; every other
                        // type is treated as polygons.
                        if (sourceType == GeometryType.GeometryTypeMultiPoint) return -3;
                        else if (sourceType == GeometryType.GeometryTypeMultiPolyline) return -3;
                        else if (sourceType == GeometryType.GeometryTypePoint) return -3;
                        else if (sourceType == GeometryType.GeometryTypePolyline) return -3;
                        else {
                            // The same exclude list is used when the temp table's fields are
                            // built, so the columns skipped here also do not exist in that table.
                            ArrayList<String> excludeFields = getExcludeFields();
                            // Collects the target layer's rows that intersect the shape. Each row
                            // is split into intersection pieces, and every piece becomes one saved
                            // row.
                            List<DataRow> otherDataRows = SketchPretreatment.getIntersectData(featureLayer, geomsk);
                            int otherTotal = otherDataRows.size();
                            // The source row's full area is the weighting base for every piece cut
                            // from it.
                            for (int i = 0; i < otherTotal; i++) {
                                DataRow dataRow = otherDataRows.get(i);
                                IGeometry objgeo = (IGeometry) dataRow.getGeometry();
                                //计算原始图层圈定要素面积
                                double totalArea = getArea(objgeo);
                                // One shape may yield several pieces, for example when it crosses
                                // a feature twice; each piece gets its own row with its own area.
                                List<IGeometry> newgeos = SpatialAnylize.Intersect(geomsk, objgeo);
                                int cnt = newgeos.size();
                                for (int j = 0; j < cnt; j++) {
                                    // A new row for the temp table; field names are written in
                                    // upper case to match getTargetTableStructFields.
                                    DataRow newRow = new DataRow(analyzeTableName);
                                    //计算面积
                                    double area = getArea(newgeos.get(j));
                                    //原始值
                                    JSONObject objJson = dataRow.getJSON();
                                    // Copies every non-excluded source field as a string. Keys are
                                    // compared in lower case, so only lowercase entries in
                                    // analyzeContents are picked out for weighting.
                                    Iterator<String> iter_keys = objJson.keys();
                                    String key, valueStr;
                                    try {
                                        while (iter_keys.hasNext()) {
                                            key = iter_keys.next();
                                            // Fields such as pk_uid and geometry are skipped, so
                                            // each new row gets its own key and its own piece
                                            // geometry.
                                            if (excludeFields.contains(key.toLowerCase())) {
                                                continue;
                                            }
                                            // 不知道新创建的字段类型，全部使用字符串类型
                                            if (analyzeContents.contains(key.toLowerCase())) {
                                                // A value field starts with its raw string; the next
                                                // block may replace it with the weighted number.
                                                valueStr = objJson.getString(key);
                                            } else {
                                                valueStr = objJson.getString(key);
                                                newRow.setValue(key.toUpperCase(), valueStr);
                                                continue;
                                            }
                                            //根据面积加权
                                            try {
                                                // Example: a source area of 200, a piece area of 50
                                                // and a value of 40 give 40 * 50 / 200 = 10,
                                                // formatted to 6 digits. If the piece area is 0 or
                                                // the value is not numeric, the raw string is kept.
                                                if (area > 0) {
                                                    double dou = objJson.getDouble(key);
                                                    valueStr = FileUtils.doubleToString(dou * area / totalArea, 6, true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Written after weighting, so the stored value is
                                            // either the weighted number or the original text.
                                            newRow.setValue(key.toUpperCase(), valueStr);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A JSON error stops only the field copy; the row is still
                                    // saved with mian_ji, which is the piece area multiplied by
                                    // 0.0015 and formatted to 6 digits.
                                    newRow.setValue("mian_ji", "" + FileUtils.doubleToString(area * 0.0015, 6, true));
                                    newRow.save();
                                }
                            }
                            return 0;
                        }// end else面要素
                    }

                    // Polygons and multipolygons are measured with ZoneType3; any other geometry
                    // counts as 0, which turns off weighting for that piece.
                    private double getArea(IGeometry objgeo) {
                        if (objgeo instanceof GeoPolygon) {
                            GeoPolygon polygon = (GeoPolygon) objgeo;
                            return polygon.getAreaEx(ZoneType.ZoneType3);
                        } else if (objgeo instanceof GeoMultiPolygon) {
                            GeoMultiPolygon polygon = (GeoMultiPolygon) objgeo;
                            return polygon.getAreaEx(ZoneType.ZoneType3);
                        }
                        return 0;
                    }

                    @Override
                    public boolean resultOperate(Context context, Object resultObj) throws Exception {
                        // The cast to int holds because doingOperate only returns the int codes 0,
                        // -1, -2 or -3.
                        int result = (int) resultObj;
                        switch (result) {
                            case 0:
                                //保存本次分析条件到历史
                                String analyzeFilters = getAnalyzeFilters();
                                // Saved to history before the result screen opens, so the newest
                                // history entry matches the settings that were just run.
                                OverlayerAnalyzeHistoryUtils.getInstance().saveAnalyzeFilter(analyzeFilters);
                                //传递分析条件，进行统计计算
                                Intent intent = new Intent(activity, AnalyzeFullScreenActivity.class);
                                // The result activity gets the whole settings string under
                                // "ANALYZE_FILTER"; its format is the one built by
                                // getAnalyzeFilters.
                                intent.putExtra("ANALYZE_FILTER", analyzeFilters);
                                startActivity(intent);
                                break;
                            // Each failure code shows a dialog and leaves this screen open.
                            case -1:
                                AlertDialogs.getInstance();
                                AlertDialogs.showCustomViewDialog(activity, "请先选择一个叠加的图像");
                                break;
                            case -2:
                                AlertDialogs.getInstance();
                                AlertDialogs.showCustomViewDialog(activity, "分析临时表创建失败！");
                                break;
                            case -3:
                                AlertDialogs.getInstance();
                                AlertDialogs.showCustomViewDialog(activity, "现在只支持使用面图形分析");
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void resultCancel(Context context) throws Exception {

                    }
                }).execute();
            } else if (viewId == R.id.ll_analyze_result_is_show_sum || viewId == R.id.query_setting_qform_lv_item_tv
                    || viewId == R.id.query_setting_qform_lv_item_iv_ll || viewId == R.id.query_setting_qform_lv_item_iv) {
                //切换图像，同时设置Tag为切换后的值
                boolean up = !(boolean) query_setting_qform_lv_item_iv.getTag();
                // Flips the state read from the tag, which initViewData must have set first. The
                // image, isShowTotal, the bean and the tag are all updated so they stay in step.
                setBackgroundWithSelectState(up);
                isShowTotal = up ? "是" : "否";

                // Writing to the bean lets the statistics check and the editor fragments see the
                // new choice.
                targetTemplateAnalyzeBean.setIsShowTotal(isShowTotal);
                query_setting_qform_lv_item_iv.setTag(up);
            }
        }
    };

    //选择分析table
    private void showLayerPopMenu(View view) {
        // Menu item ids are index + 1, so the click handler maps an id back with id - 1. It uses
        // the same list choice (mayQueryTabls when non-empty), which relies on both lists being
        // unchanged between show and click.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        Menu menu = popupMenu.getMenu();
        if (mayQueryTabls.size() > 0) {
            for (int index = 0; index < mayQueryTabls.size(); index++) {
                Table table = mayQueryTabls.get(index);
                menu.add(0, index + 1, index, table.getTableAliasName());
            }
        } else {
            for (int index = 0; index < tables.size(); index++) {
                Table layer = tables.get(index);
                menu.add(0, index + 1, index, layer.getTableAliasName());
            }
        }

        popupMenu.setOnMenuItemClickListener(new MzOnMenuItemClickListener(getActivity()) {
            @Override
            public void onMenuItemClick_try(MenuItem item) throws Exception {
                // This local shadows the field; the field is compared below and is changed only
                // through updateAnalyzeCondition.
                String targetTable = "";
                int itemId = item.getItemId();
                //弹窗选择之后，选中的table重新定义为targetTable
                //更新了targetTable后需要更新两个condition recyclerview
                if (mayQueryTabls.size() > 0) {
                    targetTable = mayQueryTabls.get(itemId - 1).getTableName();
                    analyze_table_name_tv.setText(mayQueryTabls.get(itemId - 1).getTableAliasName());
                } else {
                    targetTable = tables.get(itemId - 1).getTableName();
                    analyze_table_name_tv.setText(tables.get(itemId - 1).getTableAliasName());
                }
                //表变化时候（选择不一样表后），更新分析条件与分析内容
                if (!TextUtils.isEmpty(targetTable) && !targetTable.equalsIgnoreCase(AnalyzeContentFragment.this.targetTable)) {
                    updateAnalyzeCondition(targetTable);
                }
            }
        });

        popupMenu.show();
    }

    /**
     * Loads the history entry for the chosen table, or an empty default, then resets the lists and
     * refreshes both adapters and counters.
     */
    private void updateAnalyzeCondition(String targetTable) {
        TemplateAnalyzeBean targetFilterBean = OverlayerAnalyzeHistoryUtils.getInstance().getAnalyzeHistoryByTableName(targetTable);
        //该表没有分析历史时，使用空条件的默认bean
        if (targetFilterBean == null) {
            targetFilterBean = getDefaultAnalyzeFilterBean(targetTable);
        }
        //更新展示分析条件
        initAnalyzeFilterBean(targetFilterBean);
        //根据新的条件刷新界面
        initViewData();
    }

    /**
     * Queries features whose envelope meets the sketch's envelope, keeps those whose geometry
     * contains the sketch, and loads their full rows by pk_uid. Returns null when the cursor or
     * the record set is null.
     */
    public static List<DataRow> getIntersectData(FeatureLayer layer, IGeometry sketch) {
        IFeatureClass featureClass = layer.getFeatureClass();
        Table table = layer.getTable();
        Envelope skentchEnv = sketch.getEnvelope();
        IFeatureCursor featureCursor = featureClass.rendererQuery(new QueryFilter("", "", skentchEnv, -1.0),
                (ICancel) null);
        if (featureCursor == null) {
            return null;
        }
        // Ids are gathered into "pk_uid in(...)". Example: ids 3 and 7 give "pk_uid in(3,7)". If
        // none match, the clause becomes "pk_uid in()".
        IFeature feature = featureCursor.getNext();
        //记录包含的feature的ObjectId，然后筛选feature
        StringBuilder where = new StringBuilder("pk_uid in(");
        while (feature != null) {
            String oid = feature.getId();

            IGeometry objgeo = feature.getGeometry();
            if (IsContains(objgeo, sketch)) {
                where.append(oid).append(",");
            }
            // The trailing comma after the last id is removed before the list is closed.
            feature = featureCursor.getNext();
        }
        //执行查询，获取RecordSet
        if (where.charAt(where.length() - 1) == ',') {
            where.deleteCharAt(where.length() - 1);
        }
        where.append(")");
        // The cursor is closed before the table query, once all ids have been read.
        featureCursor.close();
        // "*" asks for every column; the filter is the id list built above.
        RecordSet rs = table.Query("*", where.toString());
        if (rs != null) return rs.getDataRows();
        return null;
    }

    /**
     * Tests whether geomA contains geomB. Returns false when either internal object is not an
     * mzGeometry.
     */
    public static boolean IsContains(IGeometry geomA, IGeometry geomB) {

        CoordinateSystem srcCoordinateSystem = geomA.getCoordinateSystem();
        CoordinateSystem dstCoordinateSystem = geomB.getCoordinateSystem();
        // Works on a clone of A so that converting the coordinate system does not change the
        // caller's geometry.
        IGeometry dstGeom = geomA.Clone();

        // A is moved into B's coordinate system only when the SRIDs differ; otherwise the clone is
        // used as is.
        if (srcCoordinateSystem.getSrid() != dstCoordinateSystem.getSrid()) {
            CoordinateSystem.getTransformer(srcCoordinateSystem, dstCoordinateSystem).transform(dstGeom);
        }
        boolean bIntersect = false;
        Object objA = dstGeom.getInternalObject();
        Object objB = geomB.getInternalObject();
        // Both internal objects are cloned as well, and the test uses A's tolerance.
        if (objA instanceof mzGeometry && objB instanceof mzGeometry) {
            mzGeometry geogeomA = ((mzGeometry) objA).clone();
            mzGeometry geogeomB = ((mzGeometry) objB).clone();

            bIntersect = mzSpatialAnylize.IsContains(geogeomA, geogeomB, geogeomA.getTolerance());
        }

        return bIntersect;
    }

    //创建分析结果的临时表
    private boolean createAnalyzeTable(String analyzeTableName) {

        // An existing table is reused as is, so its columns stay as they were when first created
        // even if the target table's fields change later.
        if (isHaveTable(analyzeTableName)) {
            return true;
        }

        boolean result = createLayerInExistentMap(analyzeTableName);

        return result;
    }

    /**
     * Asks the temp data provider, which must be a SQLiteDataProvider for this cast to succeed.
     */
    private boolean isHaveTable(String dbtableName) {
        //检查临时表是否已存在
        boolean isHavedotable = ((SQLiteDataProvider) DataManager.getInstance().getTempDataProvider()).isHaveTable(dbtableName);

        return isHavedotable;
    }

    /**
     * Builds the temp layer from the target layer's geometry type and coordinate system, plus the
     * target table's fields without excluded columns, and creates it in the database at the
     * configured "ZDBPATH".
     */
    private boolean createLayerInExistentMap(String analyzeTableName) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        FeatureLayer dataLayer = mapControl.getGeoMap().getFeatureLayerByTableName(targetTable);
        GeometryType geoType = dataLayer.getGeometryType();

        CoordinateSystem coord = dataLayer.getCoordinateSystem();

        // 定义一个新图层
        ArrayList<StructField> fields = getTargetTableStructFields();
        // The temp table name is used as both the table name and the alias.
        DTLayer dtLayer = new DTLayer(analyzeTableName, analyzeTableName,
                coord, geoType);
        // Points every copied field at the new table before the fields are attached to the layer.
        setDbTableName(fields, analyzeTableName);
        dtLayer.setFields(fields);

        String sZDBPath = MapzoneConfig.getInstance().getString("ZDBPATH");
        boolean isCreated = createFeatureClassInProject(activity, dtLayer,
                sZDBPath, mapControl);

        return isCreated;
    }

    /**
     * Returns false when the path is empty or the file does not exist. On success it
     * re-initializes the XML map manager's data manager with the same path and workspace, and the
     * caller then looks the new table up through DataManager.
     */
    public static boolean createFeatureClassInProject(Context context,
                                                      DTLayer dtLayer, String sZDBPath, MapControl mapControl) {
        boolean isCreated = false;

        if (TextUtils.isEmpty(sZDBPath)) {
            return isCreated;
        }

        File file = new File(sZDBPath);
        if (!file.exists()) {
            return isCreated;
        }

        // The workspace comes from a shared object pool, keyed by the database path.
        IFeatureWorkspace featureWorkspace = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(sZDBPath);
        FeatureLayer featureClass = DTCreator.createFeatureClass(
                featureWorkspace, dtLayer);
        isCreated = featureClass != null;

        if (isCreated) {
            XmlMapManager xmlMapManager = XmlMapManager.getInstance(context);
            xmlMapManager.initDataManager(context, sZDBPath,
                    featureWorkspace);
        }

        return isCreated;
    }

    //targetTable没有excludeFields剔除,从分析条件与分析内容中剔除
    private ArrayList<StructField> getTargetTableStructFields() {
        // Sets each kept StructField taken from the table to an upper-case name in place, and
        // drops the excluded system columns, which are compared in lower case.
        ArrayList<String> excludeFields = getExcludeFields();
        ArrayList<StructField> structFieldsResult = new ArrayList<>();
        Table table = DataManager.getInstance().getTableByName(targetTable);
        if (table != null) {
            ArrayList<StructField> structFields = table.getStructFields();
            for (int i = 0, len = structFields.size(); i < len; i++) {
                StructField structField = structFields.get(i);
                String sFieldName = structField.sFieldName;
                if (!excludeFields.contains(sFieldName.toLowerCase())) {
                    structField.sFieldName = sFieldName.toUpperCase();
                    structFieldsResult.add(structField);
                }
            }
        }

        return structFieldsResult;
    }

    /**
     * Lowercase system column names; callers lower-case the field name before checking it against
     * this list.
     */
    private ArrayList<String> getExcludeFields() {
        ArrayList<String> result = new ArrayList<>();
        result.add("pk_uid");
        result.add("mzlength");
        result.add("mzarea");
        result.add("geometry");
        result.add("mzguid");
        result.add("extblob");
        result.add("objectid");
        result.add("shape_length");
        result.add("shape_area");
        return result;
    }

    //拼接分析条件：表名*分析条件;分析值;是否显示总和;临时表名
    private String getAnalyzeFilters() {

        StringBuilder builder = new StringBuilder();
        builder.append(targetTable + "*");
        String values = "";
        for (int i = 0; i < analyzeFilters.size(); i++) {
            String filter = analyzeFilters.get(i);
            // Joins with commas by checking whether anything has been added yet; an empty first
            // entry therefore does not produce a leading comma.
            if (TextUtils.isEmpty(values)) {
                values = filter;
            } else {
                values = values + "," + filter;
            }
        }
        values += ";";
        builder.append(values);

        values = "";
        for (int i = 0; i < analyzeContents.size(); i++) {
            String content = analyzeContents.get(i);
            if (TextUtils.isEmpty(values)) {
                values = content;
            } else {
                values = values + "," + content;
            }
        }
        values += ";";
        builder.append(values);
        // analyzeTableName is set by the statistics click before the task runs, so it is filled in
        // when this string is built on success.
        builder.append(isShowTotal + ";" + analyzeTableName);

        return builder.toString();
    }

    /**
     * Makes a layer in the main map's origin coordinate system and copies each source field into a
     * new StructField, with upper-case name and alias, sTableID "linshi", and the data type worked
     * out from the database type.
     */
    private boolean createLayerInExistentMap(String dbTableName, String tableName, FeatureLayer dataLayer) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        int coordId = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getOriginCoordinateSystem().getSrid();
        GeometryType geoType = dataLayer.getGeometryType();
        CoordinateSystem coord = CoordinateSystem.create(coordId);

        String tableAliasName = tableName;

        // 定义一个新图层
        DTLayer dtLayer = new DTLayer(dbTableName, tableAliasName,
                coord, geoType);

        // 获取源图层的表
        String sourcetableName = dataLayer.getTable().getTableName();
        Table sourcedatatable = DataManager.getInstance().getTable(sourcetableName);
        ArrayList<StructField> newstructFields = new ArrayList<>();

        ArrayList<StructField> srcstructFields = sourcedatatable.getStructFields();
        //去除源图层的id字段
        for (int i = 1, len = srcstructFields.size(); i < len; i++) {
            StructField sourceField = srcstructFields.get(i);
            //用源头字段，配置新的fieldname和剩余配置
            String sFieldName = sourceField.sFieldName;
            StructField field = new StructField();
            field.sTableID = "linshi";
            field.dbTableName = dbTableName;
            field.sFieldName = sFieldName.toUpperCase();
            field.sFieldAliasName = sourceField.sFieldAliasName.toUpperCase();
            field.dbFieldType = sourceField.dbFieldType;
            field.dataType = getFieldDataType(sourceField.dbFieldType);
            field.iMaxLen = sourceField.iMaxLen;
            field.iDecimalDigits = sourceField.iDecimalDigits;
            field.configDictionaryName = sourceField.configDictionaryName;
            field.setRelationGroup(sourceField.getsRelationGroup());
            field.setiRelationIndex(sourceField.iRelationIndex);
            field.sCodeTablePK = sourceField.sCodeTablePK;
            field.sCodeTableWhere = sourceField.sCodeTableWhere;
            newstructFields.add(field);
        }

        dtLayer.setFields(newstructFields);

        boolean isCreated = false;

        String sZDBPath = MapzoneConfig.getInstance().getString("ZDBPATH");
        // Calls DTCreator's version rather than the static one in this class. The map XML is saved
        // afterwards whether or not creation worked.
        isCreated = DTCreator.createFeatureClassInProject(activity.getBaseContext(), dtLayer,
                sZDBPath, mapControl);

        XmlMapManager manager = XmlMapManager.getInstance(activity);
        manager.saveXml(mapControl);

        return isCreated;
    }

    /**
     * Changes each StructField in place; it does not make copies.
     */
    private void setDbTableName(List<StructField> fields, String dbTableName2) {
        for (StructField structField : fields) {
            structField.dbTableName = dbTableName2;
        }

    }

    /**
     * Maps each database column type to the matching field type; any type not listed, or added
     * later, becomes a string.
     */
    public DataTypes.FieldType getFieldDataType(DataTypes.DBFieldType dbFieldType) {
        DataTypes.FieldType dataType;
        switch (dbFieldType) {
            case DB_FIELDTYPE_DATETIME:
                dataType = DataTypes.FieldType.FIELD_TYPE_DATE_AND_TIME;
                break;
            case DB_FIELDTYPE_TIME:
                dataType = DataTypes.FieldType.FIELD_TYPE_TIME;
                break;
            case DB_FIELDTYPE_DATE:
                dataType = DataTypes.FieldType.FIELD_TYPE_DATE;
                break;
            case DB_FIELDTYPE_STRING:
                dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
            case DB_FIELDTYPE_DOUBLE:
                dataType = DataTypes.FieldType.FIELD_TYPE_DOUBLE;
                break;
            case DB_FIELDTYPE_BLOB:
                dataType = DataTypes.FieldType.FIELD_TYPE_BLOB;
                break;
            case DB_FIELDTYPE_INTEGER:
                dataType = DataTypes.FieldType.FIELD_TYPE_INTEGER;
                break;
            default:
                dataType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
        }
        return dataType;
    }

    /**
     * 获得状态栏的高度
     *
     */
    public int getStatusBarHeight() {

        // Looks up the system "status_bar_height" dimension and returns 0 if it is not defined.
        int statusHeight = 0;
        Resources res = getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }


        boolean need = false;
        String deviceId = Build.DEVICE;
        String[] strings = new String[]{"mx3", "mx4pro"};

        // Triples the height when Build.DEVICE equals one of the listed device names.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(deviceId)) {
                need = true;
            }
        }


        if (need) {
            statusHeight *= 3;
        }

        return statusHeight;
    }

    /**
     * The real display height minus the usable height. If the reflection call fails, the real
     * height reads as 0 and the difference is negative.
     */
    public int getNavigationBarHeight() {
        return getHasVirtualKey() - getNoHasVirtualKey();
    }

    /**
     * Calls Display.getRealMetrics through reflection and returns the full pixel height, including
     * system bars.
     */
    private int getHasVirtualKey() {
        int dpi = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * The display height reported by the default display.
     */
    public int getNoHasVirtualKey() {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Sets the whole window's alpha and turns on dimming behind it.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Slides a view from one full width of itself to the right back to its own place, over 300 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300L);
        return mHiddenAction;
    }

    /**
     * Every id must resolve under parentView, otherwise setOnClickListener is called on null.
     */
    public void decisionFindViewAndSetListen(View.OnClickListener listener, int[] viewid) {
        for (int id : viewid) {
            View view = parentView.findViewById(id);
            view.setOnClickListener(listener);
        }
    }

    /**
     * Does nothing when the fragment is not attached to a FragmentManager; the removal is allowed
     * even after state has been saved.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    //本类列表项中使用的自定义分割线
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel inset added on all four sides, so two neighbouring items end up 2 * space apart.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Keeps the given map reference as is.
     */
    public void setParameter(HashMap<String, String> canshu) {
        this.canshu = canshu;
    }
}
