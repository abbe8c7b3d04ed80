/*
 * Shows and edits one table record in a detail form. It reads the table name, record id and form
 * id from its arguments, then looks up the table's business hook and form definition. It then
 * loads the record, or creates a new one, as a LocalDataBean and binds it to an MzFormView, which
 * calls back into this fragment for dictionaries, data and GPS. onCreate_try must run before
 * onCreateView_try, because initView reads form, formBusiness and tabs. Tabs switch pages either
 * by loading another form by id or by page index. On pause, changed data is saved and GPS is
 * unregistered; each later resume refreshes the view.
 */
package cn.dradavo.mapzone.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseDetailsActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.common.bean.TabBean;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.util.ToolBoxHelper;

import com.google.android.material.tabs.TabLayout;
import com.lorvetec.common.bean.GPSListener;
import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.MzFormView;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.Utils;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.List;
import java.util.UUID;

/**
 * 窗体的通用fragment。
 *
 */

public class FormFragment extends MzTryFragment implements IDictionaryProvider, IGPSProvider,
        FormContract.Model {

    /**
     * 是否是第一次加载。
     */
    private boolean isFirst = true;

    /**
     * 表名。
     */
    private String tableName;

    /**
     * 主键id。
     */
    private String dataId;

    /**
     * 窗体id。
     */
    private String formId;

    /**
     * 数据。
     */
    private LocalDataBean dataBean;

    /**
     * Table-specific hook, looked up by the upper-cased table name; it may be null, so each use
     * checks it first.
     */
    private IFormBusiness formBusiness;

    /**
     * 窗体。
     */
    private DetailsForm form;

    /**
     * Created in initView; onResume, onPause and isModification read it, so they depend on the
     * view already existing.
     */
    private MzFormView formView;

    /**
     * Set after a picture is started and reset in initDate; isModification treats it as a change
     * even when no field was edited.
     */
    private boolean isTakePhoto;

    /**
     * Page index of a multi-page form; setTabForm updates it, but switching tabs on a version 1
     * form leaves it unchanged.
     */
    private int tabIndex;

    /**
     * Handed to the form view only once, in initView, so it must be set before the view is created
     * to have any effect.
     */
    private List<String> errorFields;

    /**
     * Filled only for a missing or version 1 form when a business hook exists; otherwise it stays
     * null.
     */
    private List<TabBean> tabs;

    /**
     * Non-null only between registerGPS and unRegisterGPS.
     */
    private GPSHelper gpsHelper;

    /**
     * The arguments go into a Bundle so they are restored if the fragment is recreated; formId may
     * be empty, and is then worked out in onCreate_try.
     */
    public static FormFragment createInstance(String tableName, String dataId, String formId) {
        FormFragment fragment = new FormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tableName", tableName);
        bundle.putString("dataId", dataId);
        bundle.putString("formId", formId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MzFormView getFormView() {
        return formView;
    }

    public LocalDataBean getDataBean() {
        return dataBean;
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        Bundle bundle = getArguments();
        tableName = bundle.getString("tableName");
        if (!TextUtils.isEmpty(tableName)) {
            // Upper-casing makes the business lookup and later table queries use one key, e.g.
            // "plot" becomes "PLOT".
            tableName = tableName.toUpperCase();
        }
        formBusiness = FormBusinessManager.getInstance().getFormBusinessById(tableName);
        dataId = bundle.getString("dataId");
        formId = bundle.getString("formId", "");
        if (TextUtils.isEmpty(formId)) {
            // Falls back to the business hook's form id, or else to the table name.
            formId = getFormId();
        }

        initDate();
    }

    /**
     * For a missing or version 1 form, the first business tab replaces the form. E.g. tabs [A, B]
     * set formId to A's id and load that form. An empty dataId then means a new record; any other
     * value loads the stored one.
     */
    private void initDate() {
        tabIndex = 0;
        isTakePhoto = false;
        form = FormManager.getInstance().getFormById(formId);
        if (form == null || form.getVersion() == 1) {
            if (formBusiness != null) {
                // The cast requires the hook to implement FormBusiness; otherwise it throws
                // ClassCastException.
                tabs = ((FormBusiness) formBusiness).getTabs(tableName);
                if (tabs != null && tabs.size() > 0) {
                    formId = tabs.get(0).formId;
                    form = FormManager.getInstance().getFormById(formId);
                }
            }
        }

        if (TextUtils.isEmpty(dataId)) {
            dataBean = createDataBean();
        } else {
            dataBean = loadData();
        }
    }

    /**
     * The business hook may return a prefilled bean, given an empty id. Otherwise the bean wraps
     * an empty DataRow for the table.
     */
    private LocalDataBean createDataBean() {
        LocalDataBean bean = null;
        if (formBusiness != null) {
            bean = (LocalDataBean) formBusiness.getDataBean(tableName, "");
        }
        if (bean == null) {
            DataRow row = new DataRow(tableName);
            bean = new LocalDataBean(row);
        }

        // Forms that allow photos need an MZGUID so that pictures can be attached. A random UUID
        // is filled in unless the bean already has one.
        if (form != null && form.isTakePhoto()) {
            if (TextUtils.isEmpty(bean.getValue("MZGUID"))) {
                bean.setValue("MZGUID", UUID.randomUUID().toString());
            }
        }
        return bean;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // The first resume skips the refresh because initView has just loaded the data; later
        // resumes, e.g. after returning from the camera, reload it.
        if (!isFirst) {
            formView.refreshData();
        }
        isFirst = false;
    }

    /**
     * Queries by the table's auto-increment field. E.g. dataId "12" with field OBJECTID gives
     * OBJECTID='12'. Only the first row is used; with no row, an alert is shown and null is
     * returned.
     */
    private LocalDataBean loadData() {
        LocalDataBean dataBean = null;
        if (!TextUtils.isEmpty(dataId)) {
            Table table = DataManager.getInstance().getTableByName(tableName);
            // 转义单引号，防止拼接进查询条件时被注入
            String safeId = dataId.replace("'", "''");
            RecordSet recordSet = table.Query("*", table.getAutoIncrementField() + "='" + safeId + "'");
            if (recordSet != null && recordSet.getDataRows().size() > 0) {
                DataRow dataRow = recordSet.get(0);
                dataBean = new LocalDataBean(dataRow);
            }

            if (dataBean == null) {
                AlertDialogs.showAlertDialog(getActivity(), "警告！", "获取记录失败,请检查FL_SYS_TABLEMETADATA中注册的字段，在实体表中是否都存在。");
            }
        }
        return dataBean;
    }

    /**
     * Defaults to the table name; the business hook may swap in another id, and an empty reply
     * keeps the table name.
     */
    private String getFormId() {
        if (TextUtils.isEmpty(formId)) {
            formId = tableName;

            if (formBusiness != null) {
                String id = formBusiness.getFormId(formId);
                if (!TextUtils.isEmpty(id)) {
                    formId = id;
                }
            }
        }
        return formId;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_form, container, false);
        initView(view);
        return view;
    }

    /**
     * Tabs are built first. The view is then wired to this fragment as dictionary, data and GPS
     * provider. beforeFormLoadData runs after setForm so the hook sees the form in place. A
     * hosting CommonFormActivity is told once the view is ready.
     */
    private void initView(View view) {
        initTabLayout(view);
        formView = view.findViewById(R.id.fv_form_view_base_form_fragment);
        formView.setDictionaryProvider(this);
        formView.setModel(this);
        formView.setGpsProvider(this);
        formView.setFormListen(formBusiness);
        if (form != null) {
            formView.setForm(form.getForm(tabIndex));
            if (formBusiness != null) {
                formBusiness.beforeFormLoadData(formView, formView.getDataBean());
            }
        } else {
            Toast.makeText(getContext(), "获取表单失败！", Toast.LENGTH_LONG).show();
        }

        formView.setErrorFields(errorFields);

        FragmentActivity activity = getActivity();
        if (activity instanceof CommonFormActivity) {
            ((CommonFormActivity) activity).onInitFormView(this, formView);
        }
    }

    public void setErrorFields(List<String> errorFields) {
        this.errorFields = errorFields;
    }

    /**
     * For a version 1 form with tabs, there is one tab per TabBean; otherwise a multi-page form
     * gets one tab per page. A single-page form leaves the tab bar hidden. A null form adds no
     * tabs.
     */
    private void initTabLayout(View view) {
        if (form == null) {
            return;
        }
        if (form.getVersion() == 1 && tabs != null && tabs.size() > 0) {
            view.findViewById(R.id.v_split_line_common_form_activity).setVisibility(View.VISIBLE);
            TabLayout tabLayout = view.findViewById(R.id.tl_tab_layout_dc_form_activity);
            tabLayout.setVisibility(View.VISIBLE);

            for (TabBean tabBean : tabs) {
                tabLayout.addTab(tabLayout.newTab().setText(tabBean.title));
            }

            tabLayout.addOnTabSelectedListener(tabListen);
        } else {
            if (form.isMultiPage()) {
                view.findViewById(R.id.v_split_line_common_form_activity).setVisibility(View.VISIBLE);
                TabLayout tabLayout = view.findViewById(R.id.tl_tab_layout_dc_form_activity);
                tabLayout.setVisibility(View.VISIBLE);

                for (MzForm mzForm : form.getTabs()) {
                    tabLayout.addTab(tabLayout.newTab().setText(mzForm.getTitle()));
                }

                tabLayout.addOnTabSelectedListener(tabListen);
            }
        }
    }

    /**
     * Tab positions match the order in which initTabLayout added them, so the position picks
     * either a TabBean's form id (version 1) or a page index.
     */
    private TabLayout.OnTabSelectedListener tabListen = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int indexForm = tab.getPosition();
            if (form.getVersion() == 1) {
                String formId = tabs.get(indexForm).formId;
                setFormById(formId);
            } else {
                setTabForm(indexForm);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * An empty name is passed on; the two-argument overload doesn't use the name.
     */
    @Override
    public Dictionary getDictionary(String field) {
        return getDictionary(field, "");
    }

    /**
     * With no bean, the field's plain dictionary is used; with a bean, the current row is passed,
     * so the dictionary can depend on other values in the record.
     */
    @Override
    public Dictionary getDictionary(String field, String name) {
        Dictionary dictionary = null;
        StructField structField = getStructField(field);
        if (dataBean == null) {
            dictionary = DictionaryUtil.getNormalDictionary(structField);
        } else {
            dictionary = DictionaryUtil.getDictionary(dataBean.getDataRow(), structField);
        }
        return dictionary;
    }

    private StructField getStructField(String field) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            return table.getStructField(field);
        }
        return null;
    }

    /**
     * A stored record is re-read on every call and replaces dataBean, so values saved meanwhile
     * appear after a refresh; a new record returns the bean held in memory.
     */
    @Override
    public void getData(ResponseCallback<IDataBean> callback) {
        if (!TextUtils.isEmpty(dataId)) {
            dataBean = loadData();
        }
        callback.success(dataBean);
    }

    @Override
    public void onPause_try() throws Exception {
        // Saves only when the view reports edits, after first calling the view's own onPause.
        if (formView.isModification()) {
            formView.onPause();
            formView.saveData();
        }

        // GPS is released on every pause, so a listener never outlives the visible form.
        unRegisterGPS();

        super.onPause_try();
    }

    /**
     * Returns false only when the application has no location service. A new helper is created for
     * each call.
     */
    private boolean registerGPS(String srid, GPSListener gpsListener) {
        boolean success = false;
        LocationService locationService = getLocationService();
        if (locationService != null) {
            success = true;
            gpsHelper = new GPSHelper(srid, tableName, gpsListener);

            locationService.registerGPSChangeListen(gpsHelper);
        }

        return success;
    }

    private void unRegisterGPS() {
        if (gpsHelper != null) {
            // The helper is closed before it is removed from the service, and the field is cleared
            // so that a second call does nothing.
            gpsHelper.close();

            LocationService locationService = getLocationService();
            if (locationService != null) {
                locationService.unRegisterGPSChangeListen(gpsHelper);
            }

            gpsHelper = null;
        }
    }

    private LocationService getLocationService() {
        // Needs an attached activity whose application is a MapzoneApplication; otherwise the cast
        // fails.
        MapzoneApplication application = (MapzoneApplication) getActivity().getApplication();
        return application.getLocationService();
    }

    /**
     * 浏览照片。
     */
    public void browsePictures() {
        String mzguid = getAdjunctMzguid();
        // An empty MZGUID leads to one of two messages. "No MZGUID field" is shown only when the
        // table is found and lacks the column; in every other case the value is reported as empty.
        if (TextUtils.isEmpty(mzguid)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null && table.getStructField("MZGUID") == null) {
                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), "当前表没有MZGUID 字段");
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), "当前记录 MZGUID 的值为空");
            }
        } else {
            ToolBoxHelper.browsePictures(getActivity(), tableName, mzguid);
        }
    }

    /**
     * 拍照。
     */
    public void takePhoto() {
        String mzguid = getAdjunctMzguid();
        if (TextUtils.isEmpty(mzguid)) {
            Table table = DataManager.getInstance().getTable(tableName);
            if (table != null && table.getStructField("MZGUID") == null) {
                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), "当前表没有MZGUID 字段");
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), "当前记录 MZGUID 的值为空");
            }
        } else {
            DataRow dataRow = getDataRow();
            ToolBoxHelper.takePicture(getActivity(), mzguid, tableName, dataRow);
            // Marks the record as changed so that isModification returns true even if no field was
            // edited.
            isTakePhoto = true;
        }
    }

    public DataRow getDataRow() {
        return dataBean.getDataRow();
    }

    /**
     * 获取业务表里该记录的mzguid的值。
     */
    public String getAdjunctMzguid() {
        return dataBean.getValue("MZGUID");
    }

    /**
     * Scans every cell on every page and joins the titles of required cells that are empty. E.g.
     * with empty A and B it adds one message, "【A】,【B】". Returns true if any value is missing.
     */
    public boolean checkRequired(List<String> errorMessages) {
        boolean hasCheck = false;
        StringBuilder message = new StringBuilder();
        for (MzForm mzForm : form.getTabs()) {
            for (MzCell cell : mzForm.getCells()) {
                if (cell.isRequired()) {
                    String value = dataBean.getValue(cell.getDataKey());
                    if (TextUtils.isEmpty(value)) {
                        if (hasCheck) {
                            message.append(",");
                        }
                        message.append("【").append(cell.getTitle()).append("】");
                        hasCheck = true;
                    }
                }
            }
        }

        if (hasCheck && errorMessages != null) {
            errorMessages.add(message.toString());
        }
        return hasCheck;
    }

    /**
     * 是否更改过数据。（拍照或者在表单更改过数据才算更改过数据）
     */
    public boolean isModification() {
        return isTakePhoto || formView.isModification();
    }

    /**
     * Skips the bean's required-field check and writes the row as it is.
     */
    public boolean mandatorySave() {
        return dataBean.mandatorySave();
    }

    /**
     * 切换窗口(有些表的明细面板有多个tab，切换窗体在此处理)
     */
    private void setTabForm(int indexForm) {
        tabIndex = indexForm;
        if (form != null && formView != null) {
            formView.setForm(form.getForm(indexForm));
            if (formBusiness != null) {
                formBusiness.beforeFormLoadData(formView, formView.getDataBean());
            }
        }
    }

    /**
     * Shows page 0 of the form found by id, and then gives the business hook the same pre-load
     * call as setTabForm.
     */
    private void setFormById(String formId) {
        if (form != null && formView != null) {
            DetailsForm detailsForm = FormManager.getInstance().getFormById(formId);
            formView.setForm(detailsForm.getForm(0));
            if (formBusiness != null) {
                formBusiness.beforeFormLoadData(formView, formView.getDataBean());
            }
        }
    }

    @Override
    public boolean registerGpsLister(String title, String srid, GPSListener gpsListener, List<String> errors) {
        // The permission check comes first, then the GPS switch. Each failure appends a readable
        // message to errors and returns false without registering.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            errors.add("程序没有获取GPS的权限。");
            return false;
        }

        if (!Utils.gpsIsOpen(getContext())) {
            errors.add("请打开设备的GPS开关。");
            return false;
        }

        return registerGPS(srid, gpsListener);
    }

    /**
     * The argument is ignored; whichever helper is current is removed.
     */
    @Override
    public void unRegisterGpsLister(GPSListener gpsListener) {
        unRegisterGPS();
    }

    public void checkData() {
        Table table = DataManager.getInstance().getTable(tableName);
        String fid = table.getAutoIncrementField();
        // Builds the condition from the auto-increment field, e.g. OBJECTID = 12, and passes it on
        // for a data check.
        BaseDetailsActivity.doDataCheck(getActivity(), tableName, fid + " = " + dataId, 2);
    }

    public boolean onMenuClick(MzMenu mzMenu) {
        // Returns false when there is no business hook, so the caller can handle the menu item
        // itself.
        return formBusiness != null && formBusiness.onMenuClick(formView, mzMenu);
    }

    public String getTableName() {
        return tableName;
    }

    public String getDataId() {
        return dataId;
    }

    public IFormBusiness getFormBusiness() {
        return formBusiness;
    }

    public DetailsForm getForm() {
        return form;
    }

    public boolean isTakePhoto() {
        return isTakePhoto;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public List<TabBean> getTabs() {
        return tabs;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public List<String> getErrorFields() {
        return errorFields;
    }
}
