/*
 * Builds the advanced-settings preference screen for one table or feature layer, taking the layer
 * name, table name and Struct from the hosting FeatureLayerAdvancedSetting_new activity. Clicking
 * an entry opens an editor activity with the layer name, table name and current value as extras,
 * while incoming local broadcasts carry edited values into the Struct. Each broadcast that reaches
 * the end of the receiver, and each lock checkbox change, writes the Struct to the path from
 * FileUtils.getOpenStructPath; broadcasts also rebuild every entry's title and summary through
 * refreshView. Entries with no value show an empty title and a prompt summary, and entries are
 * hidden by APPConfiguration flags and, for tables that are not feature layers, by table type.
 */
package cn.dradavo.mapzone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AreaOrLengthFieldSettingActivity;
import cn.dradavo.mapzone.activity.AttributeAutoFillActivity;
import cn.dradavo.mapzone.activity.AutoGetCoordinateActivity;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSettingItem_new;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSetting_new;
import cn.dradavo.mapzone.activity.ForbidStrideBoundaryActivity;
import cn.dradavo.mapzone.activity.MultipleChoiceFieldActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.AutoGetCoordinateUtils;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.base.MzPreferenceFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/**
 * 高级设置Fragment
 */
public class AdvancedSettingFragment extends MzPreferenceFragment implements Preference.OnPreferenceClickListener {
    //自定义广播
    public static final String CUSTORM_SETTING_ACTION="custorm_setting";
    //附件命名广播监听
    public static final String ADJUNCT_SETTING_ACTION="adjunct_setting";
    //可区分标识广播监听
    public static final String DISTINGUISHABLE_SETTING_ACTION="distinguishable_setting";
    public static String REQUEST_CODE="requestcode";
    public static final int CUSTORM_SETTING=1;
    public static final int ADJUNCT_NAMED_SETTING=2;
    /**
     * Host activity cast in onCreate_try; it supplies the layer identity and Struct, is the
     * Context for intents, toasts and TryRunMethod, and sends the lock broadcast.
     */
    FeatureLayerAdvancedSetting_new activity;
    /**
     * Derived by initGeometryLockAndDataLockValue from the Struct's lock code; a data lock also
     * counts as a geometry lock.
     */
    private boolean isGeometryLocked;
    private boolean isDataLocked;
    /**
     * Bound by key in initPreference; refreshView and the listeners write into these, so they are
     * null until initPreference has run.
     */
    private Preference distinguishable_identify,forbid_stride_boundary,multiple_choice_field;
    private CheckBoxPreference geometry_lock,data_lock,disable_topology;

    /**
     * Area, length, coordinate and auto-fill entries, whose titles are built from beans rather
     * than plain strings.
     */
    private Preference advanced_setting_area,advanced_setting_length,auto_get_coordinate,
            setting_attribute_auto_fill;
    
    /**
     * Copied from the activity by initData; tableName picks the DataManager table, and struct
     * holds every setting shown and edited on this screen.
     */
    String featureLayerName;
    String tableName;
    Struct struct;
    /**
     * Name of the SharedPreferences file that backs this screen's persisted preference values; it
     * is applied before the XML is inflated.
     */
    String MAPZONE_3_ADVANCED_SETTING = "MAPZONE_3_ADVANCED_SETTING";
    

    //快速搜索显示字段预置属性名称
    Preference show_definition_field;//查询显示字段
    private Preference i_search_definition_label;//查询标签字段
    Preference query_field_definition;//查询条件字段
    private Preference photo_name_definition;//附件命名字段

    /**
     * Order matters: the preferences file name must be set before inflating so values persist
     * there; initData must precede initPreference, which reads tableName to drop entries for
     * non-feature tables; initPreference must precede refreshView, which writes into the bound
     * preferences. The receiver is registered first but only touches struct when a broadcast
     * arrives, which LocalBroadcastManager delivers later on the main thread.
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        activity = (FeatureLayerAdvancedSetting_new) getActivity();
        getPreferenceManager().setSharedPreferencesName(MAPZONE_3_ADVANCED_SETTING);
        addPreferencesFromResource(R.xml.advanced_setting_preferences);
        registReceiver();
        initData();
        initPreference();
        refreshView();
        MZLog.MZStabilityLog("AdvancedSettingFragment，执行高级配置");
    }

    /**
     * Removes the list's scrollbar, fading edge and left and right padding while keeping its top
     * and bottom padding; android.R.id.list is the ListView of the platform preference fragment
     * layout.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView_try(inflater, container, savedInstanceState);
        if (view != null) {
            View lv = view.findViewById(android.R.id.list);
            if (lv != null) {
                lv.setVerticalScrollBarEnabled(false);
                lv.setHorizontalFadingEdgeEnabled(false);
                lv.setPadding(0, lv.getPaddingTop(), 0, lv.getPaddingBottom());
            }
        }
        return view;
    }

    /**
     * Unregisters the receiver added in onCreate_try so a destroyed fragment no longer writes into
     * struct.
     */
    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Must run before initPreference and refreshView, which both depend on tableName,
     * featureLayerName and struct.
     */
    private void initData() {
        featureLayerName=activity.getFeatureLayerName();
        tableName=activity.getTableName();
        struct=activity.getStruct();
    }

    /**
     * Subscribes receiver to the three constant actions plus eight literal action strings; a
     * literal here must match its case label in onReceive, or the broadcast is either not
     * delivered or falls through every case straight to the save.
     */
    private void registReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(CUSTORM_SETTING_ACTION);
        intentFilter.addAction(ADJUNCT_SETTING_ACTION);
        intentFilter.addAction(DISTINGUISHABLE_SETTING_ACTION);
        intentFilter.addAction("FORBIDSTRIDEBOUNDARY");//禁止超边界字段广播事件
        intentFilter.addAction("面积");
        intentFilter.addAction("长度");
        intentFilter.addAction("查询显示字段");
        intentFilter.addAction("查询字段定义");
        intentFilter.addAction("可多选字段");
        intentFilter.addAction("自动获取坐标");
        intentFilter.addAction("属性自动填写");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Applies an edited value from an incoming local broadcast to struct, then saves and refreshes
     * through updateCustormSetting. The string actions read the INTENTLAYERADVANCESEVALUE extra
     * and, for the first four, replace null with an empty string before storing.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent data) {
            // A null intent is dropped before any Struct change or save.
            if (data == null) {
                return;
            }
            new TryRunMethod(activity) {

                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("广播接收信息");
                    // Any action that reaches this switch, including one with no matching case,
                    // goes on to the save and refresh after it.
                    switch (data.getAction()) {
                        case CUSTORM_SETTING_ACTION:
                            String descriptionExpresstion=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            descriptionExpresstion=descriptionExpresstion==null?"":descriptionExpresstion;
                            struct.setDescriptionExpression(descriptionExpresstion);
                            break;
                        case ADJUNCT_SETTING_ACTION:
                            String value=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            value=value==null?"":value;
                            struct.setAttachmentFileNameExpression(value);
                            break;
                        case DISTINGUISHABLE_SETTING_ACTION:
                            String distinguishableValue=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            distinguishableValue=distinguishableValue==null?"":distinguishableValue;
                            struct.setDistinguishableValue(distinguishableValue);
                            break;
                        case "FORBIDSTRIDEBOUNDARY":
                            String ForbidSuperBoundaryStr=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            ForbidSuperBoundaryStr=ForbidSuperBoundaryStr==null?"":ForbidSuperBoundaryStr;
                            struct.setForbidSuperBoundary(ForbidSuperBoundaryStr);
                            break;
                        // The extra is a list read by position: index 0 field, 1 unit, 2 count
                        // case, 3 projection coordinate, so it must hold at least four entries,
                        // each cast to String.
                        case "面积":
                            ArrayList<CharSequence> paramters=data.getCharSequenceArrayListExtra("面积");
                            AutofillAreaOrLengthBean areaBean=new AutofillAreaOrLengthBean();
                            areaBean.setSelectedField((String) paramters.get(0));
                            areaBean.setSelectedUnit((String) paramters.get(1));
                            areaBean.setCountCase((String)paramters.get(2));
                            areaBean.setProjectionCoordinate((String)paramters.get(3));
                            struct.setAutofillAreaValue(areaBean);
                            break;
                        // Same four-position layout as the area action, stored as the length
                        // setting instead.
                        case "长度":
                            ArrayList<CharSequence> paramtersLength=data.getCharSequenceArrayListExtra("长度");
                            AutofillAreaOrLengthBean lengthBean=new AutofillAreaOrLengthBean();
                            lengthBean.setSelectedField((String) paramtersLength.get(0));
                            lengthBean.setSelectedUnit((String) paramtersLength.get(1));
                            lengthBean.setCountCase((String)paramtersLength.get(2));
                            lengthBean.setProjectionCoordinate((String)paramtersLength.get(3));
                            struct.setAutofillLengthValue(lengthBean);
                            break;
                        // A null field list blanks the title at once; both the list and its
                        // comma-joined string are stored, and refreshView later rebuilds the title
                        // from the string alone.
                        case "查询显示字段":
                            String queryShowFieldStr=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            ArrayList<String> queyShowFields=data.getStringArrayListExtra("SHOWFIELDSFORQUERYRESULT");
                            if(queyShowFields==null){
                                show_definition_field.setTitle("");
                            }
                            struct.setFieldsInListView(queyShowFields);
                            struct.setFieldsInListViewStr(queryShowFieldStr);
                            break;
                        case "查询字段定义":
                            String queryDefinitionPreTypeFiledStr=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            data.getCharSequenceArrayListExtra("SHOWFIELDSFORQUERYRESULT");
                            // Empty or null text collapses to an empty string before it is stored.
                            queryDefinitionPreTypeFiledStr=TextUtils.isEmpty(queryDefinitionPreTypeFiledStr)?"":queryDefinitionPreTypeFiledStr;
                            struct.setQueryFieldsStr(queryDefinitionPreTypeFiledStr);
                            break;
                        // Mirrors the query display case: a null list blanks the title, and both
                        // the list and its string form are stored for refreshView.
                        case "可多选字段":
                            String fieldStr=data.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            ArrayList<String> fields=data.getStringArrayListExtra("MULTIPLECHOICEFIELD");
                            if(fields==null){
                                multiple_choice_field.setTitle("");
                            }
                            struct.setMultipleChoiceField(fields);
                            struct.setMultipleChoiceFieldStr(fieldStr);
                            break;
                        case "自动获取坐标":
                            // The Parcelable coordinate object is stored as received; refreshView
                            // then reads its field names through initAutoGetCoordinateValue.
                            CustomCoordinateObject customCoordinateObject=data.getParcelableExtra("AUTOGETCOORDINATEOBJECT");
                            struct.setCustomCoordinateObject(customCoordinateObject);
                            break;
                        // No value is read for this action; it still reaches the save and refresh
                        // below, so the title is rebuilt from the auto-fill list already held in
                        // struct.
                        case "属性自动填写":
                            break;
                    }
                    updateCustormSetting();
                }
            };
        }
    };

    /**
     * Saves before refreshing, so the file on disk and the titles on screen come from the same
     * Struct state.
     */
    private void updateCustormSetting() {
        struct.saveProperties(FileUtils.getOpenStructPath());
        refreshView();
    }

    /**
     * Rewrites every entry's title and summary from struct; called once at creation and after each
     * handled broadcast. Plain string settings go through initLabelValue, while comma-separated
     * field lists pass through parseReuslt first so each field name gains its alias.
     */
    private void refreshView() {
        initLabelValue(i_search_definition_label,struct.getDescriptionExpression());
        initLabelValue(photo_name_definition, struct.getAttachmentFileNameExpression());
        initLabelValue(distinguishable_identify,struct.getDistinguishableValue());
        initLabelValue(multiple_choice_field,parseReuslt(struct.getMultipleChoiceFieldStr()));
        initLabelValue(forbid_stride_boundary, struct.getForbidSuperBoundary());
        initLabelValue(show_definition_field,parseReuslt(struct.getFieldsInListViewStr()));
        initLabelValue(query_field_definition,struct.getQueryFieldsStr());

        initForbidTopologyValue(struct.getForbidTopology());
        initGeometryLockAndDataLockValue(struct.getIsDataClockValue());
        initLabelAreaOrLengthValue(advanced_setting_area,struct.getAutofillAreaValue());
        initLabelAreaOrLengthValue(advanced_setting_length,struct.getAutofillLengthValue());
        initAutoGetCoordinateValue(struct.getCustomCoordinateObject());
        initAttributeAutoFieldValue(struct.getAutoFillFieldValues());
    }

    /**
     * Joins the auto-fill field names as bracketed alias-plus-name items separated by commas,
     * skipping empty names. Example: names A, empty, B, where A has alias X and B none, give
     * "[XA],[B]". Only the last index omits its comma, so names A then empty first give "[XA],"
     * before the trim below.
     */
    private void initAttributeAutoFieldValue(List<AutoFillFieldValueBean> fieldValueList) {
        StringBuilder titleBuilder=new StringBuilder();
        int size = fieldValueList.size();
        for (int i = 0; i < size; i++) {
            AutoFillFieldValueBean fieldValueBean = fieldValueList.get(i);
            String fieldName = fieldValueBean.getFieldName();
            if(TextUtils.isEmpty(fieldName)){
                continue;
            }
            if(i==size-1){
                titleBuilder.append("["+getAliasName(fieldName)+fieldName+"]");
            }else{
                titleBuilder.append("["+getAliasName(fieldName)+fieldName+"],");
            }
        }
        String title=titleBuilder.toString();
        // Needed when the final entries have empty names: the last non-empty item then carries a
        // comma that no later item follows.
        if(title.endsWith(",")){
            title=title.substring(0,title.length()-1);
        }
        // With no usable names the entry shows the prompt summary instead of a title.
        if(TextUtils.isEmpty(title)){
            setting_attribute_auto_fill.setTitle("");
            setting_attribute_auto_fill.setSummary("点击设置");
        }else{
            setting_attribute_auto_fill.setTitle(title);
            setting_attribute_auto_fill.setSummary("");
        }
    }

    /**
     * Builds a multi-line title from the chosen X, Y and elevation fields, the projection method
     * and the coordinate system. The title is shown only when both X and Y are set or elevation is
     * set; otherwise the entry shows the prompt summary.
     */
    private void initAutoGetCoordinateValue(CustomCoordinateObject customCoordinateObject) {
        String fieldX = customCoordinateObject.getFieldX();
        String fieldY = customCoordinateObject.getFieldY();
        String fieldElevation = customCoordinateObject.getFieldElevation();
        String projectionMethod = customCoordinateObject.getProjectionMethod();
        String title="";
        if (!TextUtils.isEmpty(fieldX)) {
            title+="坐标X：  ["+getAliasName(fieldX)+fieldX+"]\n";
        }
        if (!TextUtils.isEmpty(fieldY)) {
            title+="坐标Y：  ["+getAliasName(fieldY)+fieldY+"]\n";
        }
        if (!TextUtils.isEmpty(fieldElevation)) {
            title+="高程：     ["+getAliasName(fieldElevation)+fieldElevation+"]\n";
        }

        if (!TextUtils.isEmpty(projectionMethod)) {
            //取值时要减去1
            int projectionMethodIndex = FileUtils.parseStringToInt(customCoordinateObject.getProjectionMethod());
            // Example: a stored method of "3" gives index 2, while "1" and "0" both give index 0,
            // so zero never produces a negative index.
            projectionMethodIndex=projectionMethodIndex==0?0:projectionMethodIndex-1;
            title+= AutoGetCoordinateUtils.getCoordinateProjectionMethod()[projectionMethodIndex]+"\n";
        }
        // Condition is X and Y together, or elevation alone. Example: with only X set the X line
        // is built, but the entry still shows the prompt.
        if((!TextUtils.isEmpty(fieldX)&&!TextUtils.isEmpty(fieldY))||!TextUtils.isEmpty(fieldElevation)){
            // The coordinate system name and the raw stored code are concatenated inside one
            // bracket pair.
            title+="投影坐标系：["+getCoordinateSystemName(customCoordinateObject)+customCoordinateObject.getCoordinateSystem()+"]";
            auto_get_coordinate.setTitle(title);
            auto_get_coordinate.setSummary("");
        }else{
            auto_get_coordinate.setTitle("");
            auto_get_coordinate.setSummary("点击设置");
        }
    }

    /**
     * Names the stored coordinate system code. When no projection method is set or the object
     * marks its value as an SRID, the name comes from CoordinateSystemRepository; otherwise it
     * comes from AutoGetCoordinateUtils relative to the layer's own system.
     */
    private String getCoordinateSystemName(CustomCoordinateObject customCoordinateObject) {
        FeatureLayer featureLayer=ToolBoxHelper.getMainFeatureLayerByTableName(tableName);
        // The layer is looked up by tableName; with no such layer WGS84 serves as the base system.
        CoordinateSystem currentCoordinateSystem = featureLayer!=null?featureLayer.getCoordinateSystem():CoordinateSystem.createWGS84();
        String projectionMethod = customCoordinateObject.getProjectionMethod();
        int coordinateSystem = FileUtils.parseStringToInt(customCoordinateObject.getCoordinateSystem());
        if(TextUtils.isEmpty(projectionMethod)||customCoordinateObject.isSridValue()){
            return CoordinateSystemRepository.getInstance().getSridName(coordinateSystem);
        }else{
            return AutoGetCoordinateUtils.getProjectionCoordinateSystemName(currentCoordinateSystem,coordinateSystem);
        }
    }

    /**
     * Decodes the lock code: "1" locks data and, with it, geometry; "2" locks geometry only;
     * anything else, including empty or null, locks neither. Example: "2" gives isDataLocked false
     * and isGeometryLocked true, so geometry_lock shows checked and stays enabled.
     */
    private void initGeometryLockAndDataLockValue(String value) {
        isDataLocked=!TextUtils.isEmpty(value)&&value.equals("1");
        isGeometryLocked=isDataLocked||(!TextUtils.isEmpty(value)&&value.equals("2"));

        if(isDataLocked){
            data_lock.setTitle("属性已锁定");
            data_lock.setChecked(true);
            // While data is locked the geometry checkbox is disabled, since the data lock already
            // implies a geometry lock.
            geometry_lock.setEnabled(false);
        }else{
            data_lock.setTitle("属性未锁定");
            data_lock.setChecked(false);
            geometry_lock.setEnabled(true);
        }

        if(isGeometryLocked){
            geometry_lock.setTitle("图形已锁定");
            geometry_lock.setChecked(true);
        }else{
            geometry_lock.setTitle("图形未锁定");
            geometry_lock.setChecked(false);
        }

    }

    /**
     * "1" marks topology as disabled and any other value shows it as enabled; equals is called on
     * the value, so it must be non-null.
     */
    private void initForbidTopologyValue(String value) {
        if(value.equals("1")){
            disable_topology.setChecked(true);
            disable_topology.setTitle("已禁用");
        }else{
            disable_topology.setChecked(false);
            disable_topology.setTitle("未禁用");
        }
    }


    /**
     * A null bean and a bean with both field and unit empty are treated alike and show the prompt;
     * once either part is set, the title shows field and unit together.
     */
    private void initLabelAreaOrLengthValue(Preference preference,AutofillAreaOrLengthBean autofillAreaOrLengthBean) {
        if(autofillAreaOrLengthBean!=null){
            String selectedField = autofillAreaOrLengthBean.getSelectedField();
            String selectedUnit = autofillAreaOrLengthBean.getSelectedUnit();
            if(TextUtils.isEmpty(selectedField)&&TextUtils.isEmpty(selectedUnit)){
                preference.setSummary("点击设置");
                preference.setTitle("");
            }else{
                preference.setSummary("");
                preference.setTitle("字段:"+selectedField+"      单位:"+selectedUnit);
            }
        }else {
            preference.setSummary("点击设置");
            preference.setTitle("");
        }
    }


    /**
     * Shared rule for plain entries: empty or null text gives an empty title with the prompt
     * summary; otherwise the text becomes the title and the summary is cleared.
     */
    private void initLabelValue(Preference preference,String labelStr) {
        if(TextUtils.isEmpty(labelStr)){
            preference.setTitle("");
            preference.setSummary("点击设置");
        }else{
            preference.setTitle(labelStr);
            preference.setSummary("");
        }
    }

    
    /**
     * Turns a comma-separated field list into bracketed alias-plus-name items. Example: "MJ,BH"
     * where MJ has alias Area and BH none gives "[AreaMJ],[BH]". Empty or null input returns an
     * empty string, which initLabelValue shows as the prompt.
     */
    private String parseReuslt(String fieldStr) {
        String result="";
        if(TextUtils.isEmpty(fieldStr)){
            return result;
        }
        StringBuilder stringBuilder=new StringBuilder();
        String[] split = fieldStr.split(",");
        for(int i=0;i<split.length;i++){
            String fieldName=split[i];
            if(i==(split.length-1)){
                stringBuilder.append("["+getAliasName(fieldName)+fieldName+"]");
            }else{
                stringBuilder.append("["+getAliasName(fieldName)+fieldName+"],");
            }
        }
        result = stringBuilder.toString();
        return result;
    }

    /**
     * Looks up the field alias in the table behind the named map layer, falling back to tableName
     * when the layer is not on the map, and returns an empty string when the field is unknown.
     * Each call fetches the layer and table again, so a title with many fields repeats these
     * lookups.
     */
    private String getAliasName(String fieldName) {
        String resultName="";
        FeatureLayer mFeatureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        DataManager dm=DataManager.getInstance();
        StructField structField;
        if(mFeatureLayer!=null){
            structField = dm.getTable(mFeatureLayer.getFeatureClass().getName()).getStructField(fieldName);
        }else{
            structField = dm.getTable(tableName).getStructField(fieldName);
        }
        if(structField!=null){
            resultName = structField.sFieldAliasName;
        }
        return resultName;
    }
    
    /**
     * Binds the preference fields by key, routes their clicks to onPreferenceClick and installs
     * change listeners for the lock and topology checkboxes. It then removes entries by their _pc
     * keys according to configuration and table type.
     */
    private void initPreference() {
        i_search_definition_label=findPreference("i_search_definition_label");//简要信息定义
        photo_name_definition=findPreference("photo_name_definition");//附件命名定义
        query_field_definition=findPreference("query_field_definition");//查询条件字段
        show_definition_field=findPreference("show_definition_field");//查询显示字段
        distinguishable_identify=findPreference("distinguishable_identify");//可区分标识定义
        data_lock=(CheckBoxPreference) findPreference("data_lock");//属性锁定
        disable_topology=(CheckBoxPreference) findPreference("disable_topology");//禁用拓扑
        forbid_stride_boundary=findPreference("forbid_stride_boundary");//禁止超边界字段
        // Kept only as a local; its clicks reach the same handler, which reports the feature as
        // not yet open.
        Preference forbid_intersect=findPreference("forbid_intersect");//禁止相交字段
        geometry_lock=(CheckBoxPreference) findPreference("geometry_lock");//几何锁定
        advanced_setting_area=findPreference("advanced_setting_area");//面积自动填写
        advanced_setting_length=findPreference("advanced_setting_length");//长度自动填写
        multiple_choice_field=findPreference("multiple_choice_field");//可多选字段
        auto_get_coordinate=findPreference("auto_get_coordinate");//自动获取坐标

        setting_attribute_auto_fill=findPreference("setting_attribute_auto_fill");//属性自动填写

        setting_attribute_auto_fill.setOnPreferenceClickListener(this);
        multiple_choice_field.setOnPreferenceClickListener(this);
        i_search_definition_label.setOnPreferenceClickListener(this);
        photo_name_definition.setOnPreferenceClickListener(this);
        query_field_definition.setOnPreferenceClickListener(this);
        show_definition_field.setOnPreferenceClickListener(this);
        distinguishable_identify.setOnPreferenceClickListener(this);
        data_lock.setOnPreferenceClickListener(this);
        disable_topology.setOnPreferenceClickListener(this);
        forbid_stride_boundary.setOnPreferenceClickListener(this);
        forbid_intersect.setOnPreferenceClickListener(this);
        advanced_setting_area.setOnPreferenceClickListener(this);
        advanced_setting_length.setOnPreferenceClickListener(this);
        auto_get_coordinate.setOnPreferenceClickListener(this);

        // Checking data lock stores "1" and forces the geometry box checked and disabled.
        // Unchecking stores "2", so the geometry lock stays in place and the box only becomes
        // editable again. Returning true lets the preference keep and persist the new checked
        // state.
        data_lock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((Boolean)newValue){
                    struct.setIsDataClockValue("1");
                    data_lock.setTitle("属性已锁定");
                    data_lock.setChecked(true);
                    //属性锁定时图形也锁定
                    geometry_lock.setTitle("图形已锁定");
                    geometry_lock.setChecked(true);
                    geometry_lock.setEnabled(false);

                }else{
                    struct.setIsDataClockValue("2");
                    data_lock.setTitle("属性未锁定");
                    data_lock.setChecked(false);
                    geometry_lock.setEnabled(true);
                }
                // Saved directly rather than through updateCustormSetting, so the other entries
                // are not rebuilt here.
                struct.saveProperties(FileUtils.getOpenStructPath());
                updateSendBroadcast();
                return true;
            }
        });
        // Toggles the lock code between "2" and "0". While data lock is on this box is disabled,
        // so the change only runs when the code is not "1".
        geometry_lock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((Boolean)newValue){
                    struct.setIsDataClockValue("2");
                    geometry_lock.setTitle("图形已锁定");
                    geometry_lock.setChecked(true);
                }else{
                    struct.setIsDataClockValue("0");
                    geometry_lock.setTitle("图形未锁定");
                    geometry_lock.setChecked(false);
                }
                struct.saveProperties(FileUtils.getOpenStructPath());
                updateSendBroadcast();
                return true;
            }
        });
        // Only shows a not-yet-open toast; returning false rejects the change, so the checkbox
        // keeps its current state.
        disable_topology.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AlertDialogs.getInstance();
                AlertDialogs.showShortToast(
                        AdvancedSettingFragment.this.getActivity(), "功能尚未开放");
                return false;
            }
        });
        // Each configuration flag that is off removes its matching entry from the screen.
        if(!APPConfiguration.AdvanceSettings.isShowBriefInfoSetting){
            getPreferenceScreen().removePreference(findPreference("i_search_definition_label_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowAdjucntNaming){
            getPreferenceScreen().removePreference(findPreference("photo_name_definition_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowQueryConditionField){
            getPreferenceScreen().removePreference(findPreference("query_field_definition_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowQueryResultField){
            getPreferenceScreen().removePreference(findPreference("show_definition_field_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowIdentitySetting){
            getPreferenceScreen().removePreference(findPreference("distinguishable_identify_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowDataLockSetting){
            getPreferenceScreen().removePreference(findPreference("data_geometry_lock_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowDisableTopologySetting){
            getPreferenceScreen().removePreference(findPreference("disable_topology_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowDisableBeyongBound){
            getPreferenceScreen().removePreference(findPreference("forbid_stride_boundary_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowDisableSelfIntersect){
            getPreferenceScreen().removePreference(findPreference("forbid_intersect_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowAreaAutoFillField){
            getPreferenceScreen().removePreference(findPreference("advanced_setting_area_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowLengthAutoFillField){
            getPreferenceScreen().removePreference(findPreference("advanced_setting_length_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowMultipleChoiceField){
            getPreferenceScreen().removePreference(findPreference("multiple_choice_field_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowCoorAutoFillField){
            getPreferenceScreen().removePreference(findPreference("auto_get_coordinate_pc"));
        }
        if(!APPConfiguration.AdvanceSettings.isShowAutoFillFields){
            getPreferenceScreen().removePreference(findPreference("auto_fill_field_value_setting"));
        }

        // Tables that are not feature layers also lose the map-specific entries; each lookup is
        // null-checked because a configuration flag above may already have removed that entry.
        if(!DataManager.getInstance().getTable(tableName).isFeatureLayer()){
            if(findPreference("show_definition_field_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("show_definition_field_pc"));
            }
            if(findPreference("i_search_definition_label_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("i_search_definition_label_pc"));
            }
            if(findPreference("distinguishable_identify_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("distinguishable_identify_pc"));
            }
            if(findPreference("data_geometry_lock_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("data_geometry_lock_pc"));
            }
            if(findPreference("advanced_setting_area_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("advanced_setting_area_pc"));
            }
            if(findPreference("advanced_setting_length_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("advanced_setting_length_pc"));
            }
            if(findPreference("forbid_stride_boundary_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("forbid_stride_boundary_pc"));
            }
            if(findPreference("query_field_definition_pc")!=null){
                getPreferenceScreen().removePreference(findPreference("query_field_definition_pc"));
            }
        }

    }

    /**
     * Announces a lock change for featureLayerName with the ISDATACLOCK action. It is sent as a
     * Context broadcast from the activity, not through the LocalBroadcastManager that carries
     * incoming settings.
     */
    private void updateSendBroadcast() {
        Intent intent=new Intent();
        intent.setAction("ISDATACLOCK");
        intent.putExtra("FeatureLayerName",featureLayerName);
        activity.sendBroadcast(intent);
    }

    /**
     * Dispatches by preference key. Most entries open an editor activity with the layer name,
     * table name, a title and the current Struct value, while the query condition and intersect
     * entries only show a not-yet-open toast. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        new TryRunMethod(activity) {

            @Override
            public void run_try(Context context) throws Exception {
                switch (preference.getKey()) {
                    // Brief info, attachment naming and identity definitions share
                    // FeatureLayerAdvancedSettingItem_new with the edit flag set; only the title
                    // and the Struct value passed differ.
                    case "i_search_definition_label":
                        Intent intent = new Intent();
                        intent.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
                        intent.putExtra("FeatureLayerName", featureLayerName);
                        intent.putExtra("TableName", tableName);
                        intent.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                        intent.putExtra("INTENTLAYERADVANCESETITLE","简要信息定义");
                        intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDescriptionExpression());
                        startActivity(intent);
                        break;
                    case "photo_name_definition":
                        Intent intent1=new Intent();
                        intent1.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
                        intent1.putExtra("TableName",tableName);
                        intent1.putExtra("FeatureLayerName",featureLayerName);
                        intent1.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                        intent1.putExtra("INTENTLAYERADVANCESETITLE", "附件命名定义");
                        intent1.putExtra("INTENTLAYERADVANCESEVALUE", struct.getAttachmentFileNameExpression());
                        startActivity(intent1);
                        break;
                    case "query_field_definition":
                        Toast.makeText(activity,"功能尚未开放",Toast.LENGTH_SHORT).show();
                        break;
                    // Uses the older FeatureLayerAdvancedSettingItem and passes neither the layer
                    // name nor the edit flag.
                    case "show_definition_field":
                        Intent intent3=new Intent();
                        intent3.setClass(activity,FeatureLayerAdvancedSettingItem.class);
                        intent3.putExtra("TableName",tableName);
                        intent3.putExtra("INTENTLAYERADVANCESETITLE","查询显示字段");
                        intent3.putExtra("INTENTLAYERADVANCESEVALUE",struct.getFieldsInListViewStr());
                        startActivity(intent3);

                        break;
                    case "distinguishable_identify":
                        Intent intent4=new Intent();
                        intent4.setClass(activity, FeatureLayerAdvancedSettingItem_new.class);
                        intent4.putExtra("FeatureLayerName", featureLayerName);
                        intent4.putExtra("INTENTLAYERADVANCESEISEDIT", true);
                        intent4.putExtra("TableName",tableName);
                        intent4.putExtra("INTENTLAYERADVANCESETITLE", "可区分标识定义");
                        intent4.putExtra("INTENTLAYERADVANCESEVALUE", struct.getDistinguishableValue());
                        startActivity(intent4);
                        break;
                    case "forbid_stride_boundary":
                        Intent intent6=new Intent();
                        intent6.setClass(activity, ForbidStrideBoundaryActivity.class);
                        intent6.putExtra("FeatureLayerName", featureLayerName);
                        intent6.putExtra("INTENTLAYERADVANCESEVALUE", struct.getForbidSuperBoundary());
                        intent6.putExtra("INTENTLAYERADVANCESETITLE", "禁止超边界");
                        startActivity(intent6);
                        break;
                    case "forbid_intersect":
                        Toast.makeText(activity,"功能尚未开放",Toast.LENGTH_SHORT).show();
                        break;

                    // Area and length share one activity, told apart by SETTING_CODE_KEY: 0 for
                    // area, 1 for length.
                    case "advanced_setting_area":
                        Intent intent8=new Intent();
                        intent8.setClass(activity, AreaOrLengthFieldSettingActivity.class);
                        intent8.putExtra(AreaOrLengthFieldSettingActivity.SETTING_LAYER_KEY, featureLayerName);
                        intent8.putExtra(AreaOrLengthFieldSettingActivity.SETTING_CODE_KEY, 0);
                        startActivity(intent8);
                        break;
                    case "advanced_setting_length":
                        Intent intent7=new Intent();
                        intent7.setClass(activity, AreaOrLengthFieldSettingActivity.class);
                        intent7.putExtra(AreaOrLengthFieldSettingActivity.SETTING_LAYER_KEY, featureLayerName);
                        intent7.putExtra(AreaOrLengthFieldSettingActivity.SETTING_CODE_KEY, 1);
                        startActivity(intent7);
                        break;
                    // Opens the editor only when getDictionaryFields finds at least one dictionary
                    // field; otherwise a long toast names the layer.
                    case "multiple_choice_field":
                        Intent multipleChoiceIntent = new Intent();
                        multipleChoiceIntent.setClass(activity, MultipleChoiceFieldActivity.class);
                        multipleChoiceIntent.putExtra("FeatureLayerName", featureLayerName);
                        multipleChoiceIntent.putExtra("TableName",tableName);
                        multipleChoiceIntent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getMultipleChoiceFieldStr());
                        multipleChoiceIntent.putExtra("INTENTLAYERADVANCESETITLE","可多选字段");
                        //判断选择字段的图层是否存在字典字段，有字典字段，则跳转，否则，提示没有字典字段
                        if(getDictionaryFields(featureLayerName).size()>0){
                            startActivity(multipleChoiceIntent);
                        }else{
                            Toast.makeText(activity, "“"+featureLayerName+"”图层没有可选的字典字段",Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Unlike the other editors, this intent carries only the layer and table
                    // names, with no current value.
                    case "auto_get_coordinate":
                        //判断选择图层是否存在数值字段，有数值字段则跳转，不存在则给出提示信息
                        ArrayList<StructField> numberFields = getNumberFields(featureLayerName);
                        if(numberFields.size()==0){
                            Toast.makeText(activity,"“"+featureLayerName+"”图层没有可选的数值字段", Toast.LENGTH_LONG).show();
                        }else{
                            Intent autoGetCoordinateActIntent = new Intent(activity,AutoGetCoordinateActivity.class);
                            autoGetCoordinateActIntent.putExtra("FeatureLayerName", featureLayerName);
                            autoGetCoordinateActIntent.putExtra("TableName", tableName);
                            startActivity(autoGetCoordinateActIntent);
                        }
                        break;
                        // Passes the layer name under the key layerName, not the FeatureLayerName
                        // key the other editors receive.
                        case "setting_attribute_auto_fill":
                            Intent settingAttributeFindIntent = new Intent(activity,AttributeAutoFillActivity.class);
                            settingAttributeFindIntent.putExtra("layerName", featureLayerName);
                            settingAttributeFindIntent.putExtra("TableName", tableName);
                            startActivity(settingAttributeFindIntent);
                            break;
                }
            }
        };
        return false;
    }
    /**
     * Collects fields whose input type is a level or non-level dictionary, taken from the table
     * behind the map layer or, when the layer is absent, from tableName. A null or empty field
     * list yields an empty result.
     */
    private ArrayList<StructField> getDictionaryFields(String featureLayerName){
        FeatureLayer mFeatureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        DataManager dm=DataManager.getInstance();
        ArrayList<StructField> fields;
        if(mFeatureLayer!=null){
            fields = dm.getTable(mFeatureLayer.getFeatureClass().getName()).getStructFields();
        }else{
            fields = dm.getTable(tableName).getStructFields();
        }
        if(fields == null || fields.size()==0){
            fields = new ArrayList<>();
        }
        ArrayList<StructField> dicFields = new ArrayList<>();
        for(int i = 0;i<fields.size();i++){
            UniInputType inputType = fields.get(i).getInputType();
            if(UniInputType.UniValueFormatLevelDictionary == inputType || UniInputType.UniValueFormatNoLevelDictionary == inputType){
                dicFields.add(fields.get(i));
            }
        }
        return dicFields;
    }
    /**
     * Keeps each field of the tableName table whose name is not one of five system names, compared
     * case-insensitively; a null or empty field list gives an empty result. Example: fields
     * MZAREA, mzguid and XJL yield only XJL.
     */
    private ArrayList<StructField> getNumberFields(String featureLayerName){
        DataManager dm=DataManager.getInstance();
        ArrayList<StructField> fields = dm.getTable(tableName).getStructFields();
        if(fields == null || fields.size()==0){
            fields = new ArrayList<StructField>();
        }
        ArrayList<StructField> tmpFields = new ArrayList<>();
        for(int i = 0;i<fields.size();i++){
            String fieldName = fields.get(i).sFieldName;
            if(!fieldName.equalsIgnoreCase("MZAREA")&&!fieldName.equalsIgnoreCase("MZLENGTH")&&!fieldName.equalsIgnoreCase("PK_UID")&&!fieldName.equalsIgnoreCase("MZGUID")&&!fieldName.equalsIgnoreCase("EXTBLOB")){
                 tmpFields.add(fields.get(i));
            }
           
        }
        return tmpFields;
    }


}
