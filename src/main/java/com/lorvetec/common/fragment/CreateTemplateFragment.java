/*
 * Builds a screen for defining a new form template. onCreate prepares a default form business, a
 * data bean and a one-page empty DetailsForm, and onCreateView binds all three to an MzFormView.
 * The bottom bar and the form's add-field request append a type-100 placeholder cell.
 * onCreateField inserts the real field before the first placeholder and records a type label in
 * the data bean. save() reads the name, open type and cells and hands them to
 * formBusiness.createTemplate. initData must run before initView, since initView reads every field
 * it sets.
 */
package com.lorvetec.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MapDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IDynamicFormBusiness;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.DynamicCellViewListen;
import com.lorvetec.common.formview.view.MzFormView;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CreateTemplateFragment extends Fragment {

    // 表单数据
    private IDynamicFormBusiness formBusiness;
    /**
     * Holds a single MzForm, and only that first page is shown.
     */
    private DetailsForm detailsForm;
    /**
     * Maps each created field's data key to its type label from getTypeName.
     */
    private MapDataBean dataBean;
    // UI组件
    private MzFormView formView;
    private RadioGroup rgOpenType;
    private EditText etTemplateName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        formBusiness = FormBusinessManager.getInstance().getDefaultDynamicFormBusiness();
        dataBean = new MapDataBean();

        // 初始化一个空表单
        detailsForm = createEmptyForm();
    }

    private DetailsForm createEmptyForm() {
        DetailsForm form = new DetailsForm("create_template", "create_template");
        // Adds one empty page so that getForm(0) in initView has a form to show.
        form.addForm(new MzForm());
        return form;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragmet_create_template_layout, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        rgOpenType = root.findViewById(R.id.rg_open_type_create_template_fragment);
        etTemplateName = root.findViewById(R.id.et_template_name_create_template_fragment);
        View bottomBar = root.findViewById(R.id.btn_add_field_dynamic_bar);
        bottomBar.setOnClickListener(viewListen);
        formView = root.findViewById(R.id.fv_form_view_dynamic_form_fragment);
        formView.setFormListen(formBusiness);
        formView.setDynamicCellViewListen(dynamicFormListen);
        formView.setDataBean(dataBean);
        formView.setForm(detailsForm.getForm(0));
    }

    /**
     * Only onCreateField and addEditFieldView act. The other callbacks return false, an empty list
     * or nothing, so data classes, template import and the add button stay off.
     */
    private DynamicCellViewListen dynamicFormListen = new DynamicCellViewListen() {
        @Override
        public boolean onCreateField(Context context, String fieldName, int type, UniCallBack callBack) {
            MzCell cell = createField(formView, fieldName, type);
            // The cell's data key is fieldName, because createField passes it as both title and
            // key. For example, a type-3 field named "price" stores the numeric label under
            // "price".
            dataBean.setValue(cell.getDataKey(), getTypeName(type));
            // Reports success with code 0, an empty message and no data.
            callBack.onResult(0, "", null);
            return true;
        }

        @Override
        public boolean onTemplateChange(Context context, String templateId) {
            return false;
        }

        @Override
        public void addEditFieldView(Context context) {
            addEditCell(formView);
        }

        @Nullable
        @Override
        public List<DataClasses> getDataClasses(Context context) {
            return new ArrayList<>();
        }

        @Override
        public boolean isCreateDataClasses() {
            return false;
        }

        @Override
        public boolean isShowImportTemplate() {
            return false;
        }

        @Override
        public void getTemplates(Context context, ResponseCallback<List<Template>> callback) {

        }

        @Override
        public boolean isShowAddButton() {
            return false;
        }

        @Override
        public void importTemplate(Context context) {

        }
    };

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addEditCell(formView);
        }
    };

    /**
     * Appends a type-100 cell with an empty title, state 0 and a random UUID key. refreshForm is
     * needed so the new cell appears. createField later looks for type 100 as the insertion
     * marker.
     */
    public void addEditCell(MzFormView formView) {
        List<MzCell> cells = formView.getForm().getCells();
        MzCell cell = new MzCell(100, "", UUID.randomUUID().toString());
        cell.setState(0);
        cell.setTitle("");
        cells.add(cell);
        formView.refreshForm();
    }

    /**
     * Creates a cell with state 2 that is flagged as an extend field. It goes before the first
     * type-100 cell, or at the end if there is none. For example, cells [A, B, placeholder] give
     * insert = 2, which produces [A, B, new, placeholder].
     */
    public MzCell createField(MzFormView formView, String fieldName, int type) {
        MzCell cell = new MzCell(type, fieldName, fieldName);
        cell.setState(2);
        cell.setExtendField(true);
        List<MzCell> cells = formView.getForm().getCells();
        int insert = cells.size();
        // 新字段插在"添加字段"单元格之前
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).getType() == 100) {
                insert = i;
                break;
            }
        }
        cells.add(insert, cell);
        return cell;
    }

    /**
     * 获取模板名称
     */
    public String getTemplateName() {
        return etTemplateName.getText().toString();
    }

    /**
     * 获取模板类型
     */
    public String getTemplateType() {
        // Returns "1" only when the public button is checked. The private button, or no selection
        // at all, gives "0".
        int checkedId = rgOpenType.getCheckedRadioButtonId();
        String result = "0";
        if (checkedId != R.id.rb_private_template_create_template_fragment
                && checkedId == R.id.rb_public_template_create_template_fragment) {
            result = "1";
        }
        return result;
    }

    /**
     * 获取模板的字段列表
     */
    public List<MzCell> getFields() {
        // Passed to createTemplate unfiltered, so any type-100 placeholder cells in the form are
        // included.
        return formView.getForm().getCells();
    }

    public void save(UniCallBack<String> callback) {
        String name = getTemplateName();
        // A null or empty name shows a toast and returns without calling the callback.
        if (TextUtils.isEmpty(name)) {
            showMessage("请填写模板名称。");
            return;
        }
        String type = getTemplateType();
        List<MzCell> fields = getFields();
        formBusiness.createTemplate(name, type, fields, callback);
    }

    private void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Type 3 maps to the numeric label and type 8 to the date label. Type 0 and every other value
     * keep the text label.
     */
    private String getTypeName(int type) {
        String result = "文本";
        switch (type) {
            case 0:
            default:
                break;
            case 3:
                result = "数值";
                break;
            case 8:
                result = "日期";
                break;
        }
        return result;
    }
}
