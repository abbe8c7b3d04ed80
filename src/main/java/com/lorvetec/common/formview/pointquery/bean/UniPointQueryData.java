/*
 * Adapts a DetailsForm and its data to IPointQueryData, taking title and field lists from the
 * form's FormSetting when it has one.
 */
package com.lorvetec.common.formview.pointquery.bean;

import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;

import java.util.List;

/**
 * IPointQueryData 默认实现
 */
public class UniPointQueryData implements IPointQueryData {


    private DetailsForm form;
    private IDataBean dataBean;
    private FormSetting formSettings;

    /**
     * form must be non-null; its settings are read once here, so later changes to the form's
     * settings are not seen.
     */
    public UniPointQueryData(DetailsForm form, IDataBean dataBean) {
        this.form = form;
        formSettings = form.getFormSettings();
        this.dataBean = dataBean;
    }

    /**
     * Without settings, the form's own name is the title.
     */
    @Override
    public String getTitle() {
        if (formSettings != null) {
            return formSettings.getTableName();
        } else {
            return form.getFormName();
        }
    }

    /**
     * Both field-list getters return null, not an empty list, when the form has no settings.
     */
    @Override
    public List<String> getPoliticalFields() {
        return formSettings != null ? formSettings.getPoliticalFields() : null;
    }

    @Override
    public List<String> getPriorityShownFields() {
        return formSettings != null ? formSettings.getPriorityShownFields() : null;
    }

    @Override
    public DetailsForm getForm() {
        return form;
    }

    @Override
    public IDataBean getData() {
        return dataBean;
    }
}
