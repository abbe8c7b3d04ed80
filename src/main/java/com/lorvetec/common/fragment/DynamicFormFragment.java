/*
 * Hosts a dynamic form whose loading and state live in DynamicFormHelper. createInstance stores
 * the app, table and data ids and the read-only flag in fields. onCreate passes them once to the
 * helper's initData, after registering the fragment as its DynamicFormListen. onCreateView
 * inflates the layout and gives the MzFormView to the helper. The setters therefore only matter
 * before onCreate, and the getters need onCreate to have created formHelper.
 */
package com.lorvetec.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.biz.DynamicFormHelper;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.listen.DynamicFormListen;

public class DynamicFormFragment extends Fragment implements DynamicFormListen {

    public static final String DEFAULT_DATACLASSES_NAME = "默认分类";
    public static final String CREATE_DATACLASSES_TITLE = "新建数据分类";

    private DynamicFormHelper formHelper;
    private MzFormView formView;

    private boolean isReadOnly = false;
    private String appId = "";
    private String tableId;
    private String dataId;

    /**
     * The values are kept only in fields and are read once in onCreate.
     */
    public static DynamicFormFragment createInstance(String appId, String tableId, String dataId, boolean isReadOnly) {
        DynamicFormFragment fragment = new DynamicFormFragment();
        fragment.setAppId(appId);
        fragment.setTableId(tableId);
        fragment.setDataId(dataId);
        fragment.setReadOnly(isReadOnly);
        return fragment;
    }

    public void setAppId(String appId) {
        // A null or empty appId keeps the current value, which starts as "".
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formHelper = new DynamicFormHelper();
        formHelper.setFormListen(this);
        formHelper.initData(appId, tableId, dataId, isReadOnly);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragmet_dynamic_form_layout, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        formView = root.findViewById(R.id.fv_form_view_dynamic_form_fragment);
        formHelper.initFormView(formView);
    }

    public void showImportTemplateDialog(Activity activity) {
        formHelper.showImportTemplateDialog(activity);
    }

    @Override
    public void onDataClassChange(DataClasses dataClasses) {

    }

    /**
     * Delegates to the helper. Before onCreate, formHelper is null, so this and the getters below
     * throw a NullPointerException.
     */
    public IDataBean getDataBean() {
        return formHelper.getDataBean();
    }

    public boolean hasDataClasses() {
        return formHelper.hasDataClasses();
    }

    public String getDataId() {
        return formHelper.getDataId();
    }

    public DetailsForm getDetailsForm() {
        return formHelper.getDetailsForm();
    }
}
