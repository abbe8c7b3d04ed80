/*
 * Minimal in-memory IDynamicFormBusiness: data classes and templates created through it are kept
 * in two lists on this instance and handed back by getDataClasses and getTemplates. Each callback
 * is completed synchronously inside the method that receives it. getFormId returns one fixed id
 * for any argument, getDataBean always supplies a new empty MapDataBean, and the remaining hooks
 * return false or null or do nothing.
 */
package com.lorvetec.common.formview.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MapDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 动态表单业务类实现
 */
public class DynamicFormBusinessDemo extends IDynamicFormBusiness {
    /**
     * Filled by createDataClasses and handed to getDataClasses callbacks as this same list
     * instance, so later additions show up in a list a caller already holds.
     */
    private List<DataClasses> dataClasses = new ArrayList<>();
    /**
     * Filled by createTemplate; getTemplates returns this whole list whatever structId or
     * dataClassId is given.
     */
    private List<Template> templates = new ArrayList<>();

    @Override
    public String getFormId(String formId) {
        // Ignores formId, so every form gets this same layout id.
        return "8420D5B1-4674-475B-909D-D88F7CB9B84A";
    }

    @Override
    public void getDataBean(String dataClassId, String templateId, ResponseCallback<IDataBean> callback) {
        // 表单数据对象可以用MapDataBean
        callback.success(new MapDataBean());
    }

    @Override
    public IDictionaryProvider getDictionaryProvider(String formId) {
        return null;
    }

    @Override
    public boolean refresh() {
        return false;
    }

    /**
     * structId and formId are ignored; every data class created so far is returned.
     */
    @Override
    public void getDataClasses(String structId, String formId, ResponseCallback<List<DataClasses>> callback) {
        callback.success(dataClasses);
    }

    @Override
    public void getTemplates(String structId, String dataClassId, ResponseCallback<List<Template>> callback) {
        callback.success(templates);
    }

    /**
     * 新建数据结构
     *
     * @param context
     * @param structId
     * @param name
     * @param relation
     * @param back
     * @return false 表示使用系统默认的新建数据结构界面，true 表示使用自定义的新建界面，自定义界面需要回调back
     */
    @Override
    public boolean createDataClasses(Context context, String structId, String name, String relation, UniCallBack<Boolean> back) {
        // The third constructor argument is left empty. The entry is stored before back is called
        // with code 0, an empty message and true; returning true tells the caller, per the
        // base-class contract, that this path handled creation and called back itself.
        DataClasses dataClasses = new DataClasses(structId, name, "", relation);
        this.dataClasses.add(dataClasses);
        back.onResult(0, "", true);
        return true;
    }

    /**
     * With these flags false, per the base-class docs, the data class name can be neither entered
     * nor edited, and the import-template entry is hidden.
     */
    @Override
    public boolean isCreateDataClasses() {
        return false;
    }

    @Override
    public boolean isEditDataClasses() {
        return false;
    }

    @Override
    public boolean isShowImportTemplate() {
        return false;
    }

    /**
     * false selects the system's default edit screen, per the base-class contract.
     */
    @Override
    public boolean updateTemplate(DataClasses dataClasses) {
        return false;
    }

    @Override
    public void createTemplate(String structId, String name, List<MzCell> fieldCfgList, UniCallBack<String> back) {
        // A random UUID gives each template a distinct id. back receives this id.
        String templateId = UUID.randomUUID().toString();
        // The template is added to the list before back receives its id, so a getTemplates call
        // made inside back already sees it.
        Template template = new Template(templateId, structId, "", name, 0);
        template.setFields(fieldCfgList);
        templates.add(template);
        back.onResult(0, "", templateId);
    }

    /**
     * false means no custom field is used, per the base-class docs.
     */
    @Override
    public boolean onDataClassesCreateField(Context context, DataClasses dataClasses, MzCell cell) {
        return false;
    }

    @Override
    public boolean beforeValueChange(FormContract.View formView, String dataKey, String value) {
        return false;
    }

    @Override
    public void afterValueChange(FormContract.View formView, String dataKey, String value) {
    }

    @Override
    public void beforeFormLoadData(FormContract.View formView, IDataBean dataBean) {
    }

    @Override
    public HashMap<String, String> setWMContent() {
        return null;
    }

    @Override
    public View createCustomView(Context context, ViewGroup parentView, MzCell cell) {
        return null;
    }

    @Override
    public void bindCustomView(View customView, MzCell cell, IDataBean dataBean) {

    }

    @Override
    public void onAdjunctAdd(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public String getAdjunctTempSavePath() {
        return null;
    }

    @Override
    public void onLoadDictionaryModel(FragmentActivity fragmentActivity, String dataKey, IDataBean dataBean, IDictionaryModel dictionaryModel) {

    }
}
