/*
 * Implements every FormBusiness hook as a no-op default. The save, menu-click and before-change
 * hooks all return false. The GPS, menu, view, dictionary, data bean and model lookups, along with
 * the temp path and watermark content, all return null. The adjunct, load and bind hooks do
 * nothing, and getFormId hands back its input unchanged. Callers that use this class must handle
 * null from each lookup.
 */
package cn.dradavo.mapzone.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.FormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;

import java.util.HashMap;
import java.util.List;

public class DefaultFormBusiness extends FormBusiness {
    @Override
    public boolean saveData(IDataBean dataBean) {
        // Returning false reports that no data was saved.
        return false;
    }

    @Override
    public IGPSProvider getGpsProvider() {
        return null;
    }

    @Override
    public boolean saveData(Activity activity, IDataBean dataBean, MzFormView formView) {
        return false;
    }

    @Override
    public String getAdjunctTempSavePath() {
        return null;
    }

    @Override
    public void onAdjunctAdd(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public boolean beforeValueChange(FormContract.View formView, String editTextTag, String cellValue) {
        // Returning false here applies to every tag and value the form passes in.
        return false;
    }

    @Override
    public void afterValueChange(FormContract.View formView, String editTextTag, String cellValue) {
        // The form id is read and then discarded, so the call has no effect beyond requiring a
        // non-null view and form.
        formView.getForm().getFormId();
    }

    @Override
    public void beforeFormLoadData(FormContract.View formView, IDataBean iDataBean) {

    }

    @Override
    public List<MzMenu> getMenus(String formId) {
        return null;
    }

    @Override
    public boolean onMenuClick(MzFormView mzFormView, MzMenu mzMenu) {
        return false;
    }

    @Override
    public View createCustomView(Context context, ViewGroup parent, MzCell mzCell) {
        // With null returned, no custom cell view is ever created, so bindCustomView below
        // receives nothing of its own.
        return null;
    }

    @Override
    public void bindCustomView(View view, MzCell mzCell, IDataBean bean) {

    }

    @Override
    public IDictionaryProvider getDictionaryProvider(String dictionaryKey) {
        return null;
    }

    @Override
    public void initDictionaryModel(String dictionaryKey, IDictionaryModel dictionaryModel) {

    }

    @Override
    public IDataBean getDataBean(String formId, String dataId) {
        return null;
    }

    @Override
    public FormContract.Model getDataModel(String formId, String dataId) {
        return null;
    }

    @Override
    public String getFormId(String raw) {
        // The raw id is passed through unchanged, with no mapping. For example, "abc" yields
        // "abc".
        return raw;
    }

    @Override
    public HashMap<String, String> setWMContent() {
        return null;
    }
}
