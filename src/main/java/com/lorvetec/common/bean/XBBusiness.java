/*
 * Implements the form business callbacks. Its only active behaviour is a single-entry menu and a
 * refresh after every value change. All other callbacks return null or false, or do nothing, so
 * the form gets no data model, form id, data bean, dictionary provider, custom view, GPS provider
 * or save handling from this class.
 */
package com.lorvetec.common.bean;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XBBusiness implements IFormBusiness {


    @Override
    public FormContract.Model getDataModel(String dataId, String tabId) {
        return null;
    }

    @Override
    public String getFormId(String tabId) {
        return null;
    }

    /**
     * Both saveData overloads return false.
     */
    @Override
    public boolean saveData(IDataBean dataBean) {
        return false;
    }

    @Override
    public IDataBean getDataBean(String dataId, String formId) {
        return null;
    }

    /**
     * Builds a new list on each call holding one menu with id 1, whatever formId is passed.
     */
    @Override
    public List<MzMenu> getMenus(String formId) {
        List<MzMenu> mzMenus = new ArrayList<MzMenu>();
        MzMenu mzMenu = new MzMenu(1, "计算");
        mzMenus.add(mzMenu);
        return mzMenus;
    }

    /**
     * Reads the view's context and tab id, then returns false for every menu, including the id-1
     * entry from getMenus.
     */
    @Override
    public boolean onMenuClick(MzFormView mzFormView, MzMenu mzMenu) {
        Context context = mzFormView.getContext();
        String tabId = mzFormView.getForm().getTabId();

        return false;
    }

    /**
     * Refreshes the same fixed field after any change, whatever fieldId or value arrives, so every
     * edit triggers that refresh.
     */
    @Override
    public void afterValueChange(FormContract.View mzFormView, String fieldId, String linkFillerValue) {
        mzFormView.refresh("部门");

    }

    @Override
    public boolean beforeValueChange(FormContract.View formView, String fieldId, String fieldValue) {
        return false;
    }

    @Override
    public IDictionaryProvider getDictionaryProvider(String fieldId) {
        return null;
    }

    @Override
    public void onAdjunctAdd(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public void beforeFormLoadData(FormContract.View formView, IDataBean dataBean) {

    }

    @Override
    public View createCustomView(Context context, ViewGroup parent, MzCell fieldInfo) {
        return null;
    }

    @Override
    public void bindCustomView(View customFormView, MzCell fieldInfo, IDataBean dataBean) {

    }

    @Override
    public String getAdjunctTempSavePath() {
        return null;
    }

    @Override
    public IGPSProvider getGpsProvider() {
        return null;
    }

    @Override
    public boolean saveData(Activity activity, IDataBean dataBean, MzFormView mainForm) {
        return false;
    }

    @Override
    public HashMap<String, String> setWMContent() {
        return null;
    }
}
