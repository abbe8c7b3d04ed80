/*
 * An Android screen that loads a form definition named by its launching intent and shows it in an
 * MzFormView, with a save button at the bottom. The intent's form id is looked up first, and its
 * JSON form text is parsed only when that lookup finds nothing. onCreate_try runs initForm,
 * initTitle and initView in that order, because the view setup reads the form and business that
 * initForm stores. The dictionary model, GPS provider and data model each come from the
 * FormBusiness registered for the form id when it supplies one, and from a default otherwise.
 * Pause and resume events are forwarded to the form view.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DefaultGpsProvider;
import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.dictionary.source.DefaultDictionaryModel;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.CellMenu;
import com.lorvetec.common.formview.bean.DefaultAdjunctModel;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.ICellMenuListen;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.FormBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.util.FormParse;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class FormActivity extends MzTitleBarActivity {
    /**
     * Intent extra keys read by initForm; a missing read-only extra counts as false.
     */
    public static final String INTENT_KEY_FORM_ID = "formId";
    public static final String INTENT_KEY_JSON_FORM = "jsonForm";
    public static final String INTENT_KEY_JSON_DATA = "jsonData";
    public static final String INTENT_KEY_JSON_DATA_IS_READ_ONLY = "jsonDataIsReadOnly";

    /**
     * Suffix shown in red after the form name in the title; being public static and non-final,
     * changing it affects every instance.
     */
    public static String showContentWIsReadonly = "(属性已锁定)";

    protected DetailsForm form;
    protected String jsonData;
    protected boolean isReadOnly;
    /**
     * If this is already non-null when initForm runs, it is kept rather than rebuilt from the
     * intent JSON.
     */
    protected IDataBean dataBean;

    //表单视图
    protected MzFormView formView;
    //底部按钮的视图
    protected View btnFloatButton;
    //当前使用业务的实现类
    protected FormBusiness formBusiness;

    @Override
    protected boolean keycodeBack() {
        // Returns true only when an input panel is open and its close() reports true, so the back
        // press just closes that panel.
        IBasePanel basePanel = InputTemplate.getCurrentPanel();
        if (basePanel != null && basePanel.close()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The layout must be set before initData, because initView looks up its views by id.
        setContentView(getFormLayoutId());
        initData();
    }

    public int getFormLayoutId() {
        return R.layout.activity_base_form;
    }

    protected void initData() {
        // The boolean initForm returns is not used here; the null check below covers both of its
        // failure paths, which leave form unset after showing an alert.
        initForm();
        if (form == null) {
            setTitle("表单");
            return;
        }
        initTitle();
        initView(this);

        List<String> errorFields = new ArrayList<>();
        // The field name "date" is hard-coded into the error-field list handed to the form view.
        errorFields.add("date");

        formView.setErrorFields(errorFields);

        formView.setCellMenuListen(new ICellMenuListen() {
            @Override
            public boolean onMenuClick(View view, CellMenu item) {
                // Menu clicks on a cell only show the item title as a toast; returning false is
                // passed back to the form view.
                Toast.makeText(view.getContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    public void initTitle() {
        if (form == null) {
            setTitle("表单");
        } else {
            String str = form.getFormName();
            List<MzForm> forms = form.getTabs();
            // The red suffix appears only when there is exactly one tab and it is read-only; with
            // two read-only tabs the plain name is shown.
            if (forms.size() == 1 && forms.get(0).isReadonly()) {
                this.setTitle(Html.fromHtml(str + "<font color='red'>" + showContentWIsReadonly + "</font>"));
            } else {
                this.setTitle(str);
            }
        }
    }

    /**
     * Returns true when loading failed and an alert was shown, and false when form, formBusiness
     * and dataBean are set.
     */
    public boolean initForm() {
        DetailsForm tempForm = null;
        Intent intent = getIntent();
        if (intent != null) {
            String tempId = intent.getStringExtra(INTENT_KEY_FORM_ID);
            String tempJsonForm = intent.getStringExtra(INTENT_KEY_JSON_FORM);
            jsonData = intent.getStringExtra(INTENT_KEY_JSON_DATA);
            isReadOnly = intent.getBooleanExtra(INTENT_KEY_JSON_DATA_IS_READ_ONLY, false);
            if (!TextUtils.isEmpty(tempId)) {
                tempForm = FormManager.getInstance().getFormById(tempId);
            }
            if (tempForm == null && !TextUtils.isEmpty(tempJsonForm)) {
                ErrorMessage errorMessage = new ErrorMessage();
                tempForm = FormParse.parseForm(tempJsonForm, errorMessage);
                if (tempForm == null) {
                    // On a parse failure only the first collected error is shown, and form stays
                    // null.
                    AlertDialogs.showAlertDialog(this, errorMessage.getFirstErrorMessage());
                    return true;
                }
            }
        }
        if (tempForm == null) {
            AlertDialogs.showAlertDialog(this, "初始化表单失败，没有表单到表单");
            return true;
        }
        form = tempForm;
        // The intent's read-only flag is written onto the form, so a missing extra sets it to
        // false.
        form.setReadonly(isReadOnly);
        // This can be null when no business is registered; the getters below then fall back to
        // defaults.
        formBusiness = FormBusinessManager.getInstance().getFormBusinessById(form.getFormId());
        // A data bean set earlier is kept; otherwise one is built from the intent JSON, which may
        // be null, with the form's id and an adjunct model for its photo fields.
        if (this.dataBean == null) {
            this.dataBean = createDataBean(jsonData);
        }
        return false;
    }

    /**
     * Uses form's id, so it must only be called after form is set; json may be null.
     */
    public IDataBean createDataBean(String json) {
        JsonDataBean dataBean = new JsonDataBean(json);
        dataBean.setTableId(form.getFormId());
        dataBean.setAdjunctModel(new DefaultAdjunctModel());
        return dataBean;
    }

    public void initView(Context context) {
        //获取底部按钮视图
        btnFloatButton = findViewById(R.id.tv_bottom_button_base_form_activity);
        // This is the only place the click listener is attached, so the button works only when
        // submit-save is on and the intent is not read-only.
        if (form.isSubmitSave() && !isReadOnly) {
            btnFloatButton.setVisibility(View.VISIBLE);
            btnFloatButton.setOnClickListener(viewListen);
        }

        // Hides the button whenever the form reports read-only, even if the branch above just
        // showed it.
        if (form.getIsReadOnly()) {
            //只读
            btnFloatButton.setVisibility(View.GONE);
        }

        //获取表单视图
        formView = (MzFormView) findViewById(R.id.fv_form_view_form_activity);
        // Only the first tab is displayed.
        formView.setForm(form.getForm(0));
        formView.setDictionaryModel(getDictionaryModel());
        formView.setGpsProvider(getGpsProvider());
        formView.setModel(getDataModel());
        // formBusiness is passed as the listener even when it is null.
        formView.setFormListen(formBusiness);
    }

    public FormContract.Model getDataModel() {
        FormContract.Model dataModel = null;
        if (formBusiness != null) {
            // The business receives the form id and the raw intent JSON; a null result falls back
            // to defaultDataModel.
            dataModel = formBusiness.getDataModel(form.getFormId(), jsonData);
        }
        if (dataModel == null) {
            dataModel = defaultDataModel;
        }
        return dataModel;
    }
    public IGPSProvider getGpsProvider() {
        IGPSProvider gpsProvider = null;
        if (formBusiness != null) {
            gpsProvider = formBusiness.getGpsProvider();
        }
        if (gpsProvider == null) {
            gpsProvider = new DefaultGpsProvider();
        }
        return gpsProvider;
    }

    private IDictionaryModel getDictionaryModel() {
        // The business may initialise the dictionary model whether it came from the form or is the
        // default.
        IDictionaryModel dictionaryModel = form.getDictionaryModel();
        if (dictionaryModel == null) {
            dictionaryModel = new DefaultDictionaryModel();
        }
        if (formBusiness != null) {
            formBusiness.initDictionaryModel(form.getFormId(), dictionaryModel);
        }
        return dictionaryModel;
    }

    public void onFloatButtonClick(View v) {
        long curTime;
        // Debounce: a click within 3000 ms of the last accepted one is dropped without updating
        // the timestamp. For clicks at 0, 2000 and 3500 ms, the first saves, the second is
        // ignored, and the third saves and sets the timestamp to 3500.
        if (lastTimeClilk == 0) {
            lastTimeClilk = System.currentTimeMillis();
        } else {
            curTime = System.currentTimeMillis();
            if (curTime - lastTimeClilk < 3000) {
                return;
            } else {
                lastTimeClilk = curTime;
            }
        }
        if (null != formBusiness) {
            // saveData returning true closes the screen; without a business a click only updates
            // the timestamp.
            boolean isClose = formBusiness.saveData(FormActivity.this, dataBean, formView);
            if (isClose) {
                finish();
            }
        }
    }

    @Override
    public void onPause_try() throws Exception {
        super.onPause_try();
        // formView is only assigned once a form has loaded, hence the null check.
        if (formView != null) {
            formView.onPause();
        }
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        if (formView != null) {
            // Refreshes the view on every resume, including the first one after creation.
            formView.notifyDataSetChanged();
        }
    }

    /**
     * Zero means no click has been accepted yet.
     */
    private long lastTimeClilk = 0;
    //Listen
    public MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            onFloatButtonClick(v);
        }
    };

    public MzFormView getFormView() {
        return formView;
    }

    public IDataBean getDataBean() {
        return dataBean;
    }

    /********************************
     * 默认实现
     ********************************/
    public FormContract.Model defaultDataModel = new FormContract.Model() {
        @Override
        public void getData(ResponseCallback<IDataBean> dataBeanCallback) {
            dataBeanCallback.success(dataBean);
        }
    };
}
