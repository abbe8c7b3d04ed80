/*
 * Adapts an old-style IFormBusiness to the FormBusiness type that FormBusinessManager stores, by
 * holding the wrapped instance and forwarding calls to it. Most methods forward unchanged; the
 * adjunct callbacks, initDictionaryModel, getAdjunctTempSavePath, the three-argument saveData and
 * setWMContent never reach the wrapped object and instead do nothing or return null or false.
 */
package com.lorvetec.common.formview.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;

import java.util.HashMap;
import java.util.List;

/**
 * 兼容老版FormBusiness，实现IFormBusiness代理类.
 */
public class CompaFormBusiness extends FormBusiness {
    /**
     * Receives every forwarded call; the constructor does not check it, so a null value throws
     * NullPointerException on the first forwarded call.
     */
    private IFormBusiness formBusiness;

    public CompaFormBusiness(IFormBusiness formBusiness) {
        this.formBusiness = formBusiness;
    }

    @Override
    public String getFormId(String structId) {
        return formBusiness.getFormId(structId);
    }

    @Override
    public IDataBean getDataBean(String structId, String formId) {
        return formBusiness.getDataBean(structId, formId);
    }

    @Override
    public boolean saveData(IDataBean formData) {
        return formBusiness.saveData(formData);
    }

    @Override
    public List<MzMenu> getMenus(String structId) {
        return formBusiness.getMenus(structId);
    }

    /**
     * Returns the wrapped result unchanged: per IFormBusiness, true means the menu was handled,
     * and false leaves menu.getCmd() to the caller.
     */
    @Override
    public boolean onMenuClick(MzFormView formView, MzMenu menu) {
        return formBusiness.onMenuClick(formView, menu);
    }

    @Override
    public IDictionaryProvider getDictionaryProvider(String structId) {
        return formBusiness.getDictionaryProvider(structId);
    }

    @Override
    public IGPSProvider getGpsProvider() {
        return formBusiness.getGpsProvider();
    }

    @Override
    public FormContract.Model getDataModel(String structId, String formId) {
        return formBusiness.getDataModel(structId, formId);
    }

    @Override
    public boolean beforeValueChange(FormContract.View view, String dataKey, String value) {
        return formBusiness.beforeValueChange(view, dataKey, value);
    }

    @Override
    public void afterValueChange(FormContract.View view, String dataKey, String value) {
        formBusiness.afterValueChange(view, dataKey, value);
    }

    @Override
    public void beforeFormLoadData(FormContract.View view, IDataBean dataBean) {
        formBusiness.beforeFormLoadData(view, dataBean);
    }

    @Override
    public View createCustomView(Context context, ViewGroup parentView, MzCell cell) {
        return formBusiness.createCustomView(context, parentView, cell);
    }

    @Override
    public void bindCustomView(View customView, MzCell cell, IDataBean dataBean) {
        formBusiness.bindCustomView(customView, cell, dataBean);
    }

    /**
     * Adjunct add and delete events stop here and are not passed on.
     */
    @Override
    public void onAdjunctAdd(AdjunctFormBean bean) {
    }

    /**
     * Left empty, so an initDictionaryModel written in the wrapped business is not run through
     * this adapter.
     */
    @Override
    public void initDictionaryModel(String formId, IDictionaryModel dictionaryModel) {
    }

    /**
     * Returns null whatever the wrapped business would return.
     */
    @Override
    public String getAdjunctTempSavePath() {
        return null;
    }

    @Override
    public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {
    }

    /**
     * Returns false without calling the wrapped business, so its own three-argument saveData is
     * not reached through this adapter.
     */
    @Override
    public boolean saveData(Activity activity, IDataBean formData, MzFormView formView) {
        return false;
    }

    /**
     * Returns null instead of asking the wrapped business.
     */
    @Override
    public HashMap<String, String> setWMContent() {
        return null;
    }
}
