/*
 * Builds and drives a dynamic form made of a base form plus the extension fields of a selected
 * data class, and exports those fields and their values as JSON. initData resolves the table's
 * business object and fetches the data bean asynchronously; on success it loads the table's data
 * classes and selects the class whose id is stored in the bean. initFormView binds the view, and
 * each later class switch, template import or class creation rebuilds the form through
 * refreshDataClasses. The instance state (bean, class list, current class, view) is shared by the
 * async callbacks and the view listener. UI work only runs once a view with an Activity context is
 * attached.
 */
package com.lorvetec.common.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.IFillRulesActuator;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.dictionary.source.DefaultDictionaryModel;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.FillRule;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IDynamicFormBusiness;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.DynamicCellViewListen;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.listen.DynamicFormListen;
import com.lorvetec.common.view.SelectTemplateDialog;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.ListUtils;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFormHelper {

  /**
   * Same text as the key makeStructData writes the exported template under.
   */
  public static String TEMPLATE_BODY_NAME = "template_body";
  public static final String DATACLASSES_NAME = "数据分类";
  /**
   * Bean key that stores the selected data class id; the selector cell built in initTemplateForm
   * also uses it as its dictionary key.
   */
  public static String FN_XB_DATACLASSES_ID = "c_dataclass_id";
  public static String FN_XB_DATACLASS_NAME = "c_dataclass_name";
  /**
   * Compared case-insensitively when deciding whether fields may be added or templates imported;
   * getEmptyDataClasses matches it as a name prefix.
   */
  public static final String DEFAULT_DATACLASSES_NAME = "默认分类";
  /**
   * Used both as the create dialog's title and as a sentinel id that onTemplateChange treats as a
   * request to create a class.
   */
  public static final String CREATE_DATACLASSES_TITLE = "新建数据分类";
  public static final String SELECT_DATACLASSES_TITLE = "选择数据分类";

  /**
   * Set by initFormView; until then getContext and getActivity return null, so every posted UI
   * runnable is dropped.
   */
  private MzFormView formView;
  private String tableId;
  private String appId;
  private IDynamicFormBusiness formBusiness;
  /**
   * Null until setDataClassesId finds a matching class; reset to null when an empty id is
   * selected.
   */
  private DataClasses currentDataClasses;
  private String dataId;
  /**
   * List from the most recent getDataClasses success; all id and name lookups scan it, and it
   * stays null before the first load.
   */
  private List<DataClasses> dataClasses;
  private boolean isReadOnly;
  /**
   * Last form built by refreshDataClasses, exposed through getDetailsForm.
   */
  private DetailsForm detailsForm;
  private DynamicFormListen formListen;
  /**
   * Assigned by the async success in initData; most methods dereference it without a null check,
   * so they rely on that fetch having completed.
   */
  protected IDataBean dataBean;
  /**
   * Copied from the business and forced to true when the loaded class list is empty.
   */
  private boolean isCreateDataClasses;
  private boolean isShowImportTemplate;

  public void setFormListen(DynamicFormListen formListen) {
    this.formListen = formListen;
  }

  /**
   * Stores the ids and resolves the business object by table id. With no business object nothing
   * is fetched and dataBean stays null. The flags are copied before the fetch, so the view
   * listener reads the business settings as soon as this returns.
   */
  public void initData(String appId, String tableId, String dataId, boolean isReadOnly) {
    this.isReadOnly = isReadOnly;
    this.appId = appId;
    this.tableId = tableId;
    this.dataId = dataId;
    this.formBusiness = FormBusinessManager.getInstance().getDynamicFormBusinessById(tableId);

    if (formBusiness != null) {
      isShowAddButton = formBusiness.isEditDataClasses();
      isCreateDataClasses = formBusiness.isCreateDataClasses();
      isShowImportTemplate = formBusiness.isShowImportTemplate();
      formBusiness.getDataBean(tableId,
          dataId,
          new ResponseCallback<IDataBean>() {

            @Override
            public void success(IDataBean data) {
              dataBean = data;
              // A null bean ends the chain here, so data classes are never loaded and no class
              // gets selected.
              if (dataBean == null) {
                return;
              }
              loadDataClasses();
            }

            @Override
            public void fail(String errorMsg) {
              showDialog("获取动态表单失败：" + errorMsg);
            }
          });
    }
  }

  /**
   * The dialog gets the view listener so it can fetch templates through getTemplates. A chosen
   * template is merged into the current class, code 0 is reported at once, and the form is rebuilt
   * so the new extension fields appear.
   */
  public void showImportTemplateDialog(Context context) {
    SelectTemplateDialog dialog = new SelectTemplateDialog(context, dynamicFormListen);
    dialog.setSelectListen(new SelectTemplateDialog.ISelectListen() {
      @Override
      public void onSelectTemplate(Template template, UniCallBack<String> callBack) {
        importTemplate(context, currentDataClasses, template, callBack);
        callBack.onResult(0, "", "");
        refreshDataClasses();
      }
    });
    dialog.show();
  }

  /**
   * Adds only the template fields whose data key, ignoring case, is not already present; existing
   * fields win and template duplicates are added once. Example: existing keys "Name", template
   * keys "NAME", "age", "AGE" add only "age". The business is notified with the helper's own
   * current class field rather than the parameter; from the dialog both refer to the same object.
   */
  public boolean importTemplate(
      Context context,
      DataClasses currentDataClasses,
      Template template,
      UniCallBack<String> callBack) {
    List<MzCell> orignalFieldsAll = currentDataClasses.getFields();
    Map<String, MzCell> fields = new HashMap<>();
    if (!ListUtils.isEmpty(orignalFieldsAll)) {
      for (MzCell field : orignalFieldsAll) {
        // Upper-casing the key makes "name" and "NAME" collide, so the map gives case-insensitive
        // matching.
        fields.put(field.getDataKey().toUpperCase(), field);
      }
    }
    List<MzCell> templateFieldsAll = template.getFields();
    List<MzCell> newFieldsAll = new ArrayList<>();
    if (!ListUtils.isEmpty(templateFieldsAll)) {
      for (MzCell field : templateFieldsAll) {
        if (!fields.containsKey(field.getDataKey().toUpperCase())) {
          newFieldsAll.add(field);
          // Recording the added key also stops later template fields with the same key from being
          // added twice.
          fields.put(field.getDataKey().toUpperCase(), field);
        }
      }
    }
    // 导入模板
    currentDataClasses.addFields(newFieldsAll);
    if (formBusiness != null) {
      // A null field tells the business the whole class changed rather than one new field.
      formBusiness.onDataClassesCreateField(context, DynamicFormHelper.this.currentDataClasses, null);
    }
    return true;
  }

  /**
   * Callbacks the form view uses to create fields, switch or create classes, import templates and
   * decide which buttons to show; each reads the helper's shared state.
   */
  private DynamicCellViewListen dynamicFormListen = new DynamicCellViewListen() {

    @Override
    public boolean onCreateField(
        final Context context, final String fieldAliasName, final int cellType,
        final UniCallBack callBack) {
      // The cell is inserted into the form first; the task then adds it to the current class,
      // notifies the business, and only afterwards reports code 0 to the caller.
      final MzCell field = createField(formView, fieldAliasName, cellType);
      new MzCommonTask(context, "新建字段中") {

        @Override
        protected Object doingOperate() throws Exception {
          currentDataClasses.addField(field);
          if (formBusiness != null) {
            formBusiness.onDataClassesCreateField(context, currentDataClasses, field);
          }
          return null;
        }

        @Override
        protected boolean resultOperate(Context context, Object t) throws Exception {
          callBack.onResult(0, "", null);
          return super.resultOperate(context, t);
        }
      }.execute();
      return true;
    }

    @Override
    public List<DataClasses> getDataClasses(Context context) {
      return dataClasses;
    }

    @Override
    public void getTemplates(
        Context context, ResponseCallback<List<Template>> callback) {
      if (formBusiness != null) {
        // getType maps the table id to a type code; tables other than the three known ones send an
        // empty type.
        formBusiness.getTemplates(tableId, getType(tableId), callback);
      }
    }

    @Override
    public boolean onTemplateChange(Context context, String dataClassesId) {
      if (CREATE_DATACLASSES_TITLE.equals(dataClassesId)) {
        createDataClasses(context);
        return true;
      }
      setDataClassesId(dataClassesId);
      return false;
    }

    @Override
    public void addEditFieldView(Context context) {
      if (TextUtils.isEmpty(dataBean.getValue(FN_XB_DATACLASSES_ID))) {
        createDataClasses(context);
      } else {
        if (currentDataClasses.getDataClassesName().equalsIgnoreCase(DEFAULT_DATACLASSES_NAME)) {
          createDataClasses(context);
        } else{
          addEditCell(formView);
        }
      }
    }

    @Override
    public boolean isShowAddButton() {
      // Read-only mode hides the button whatever the business allows.
      if (isReadOnly) {
        return false;
      }
      return isShowAddButton;
    }

    // With no class or the default class selected, importing first asks for a new class.
    @Override
    public void importTemplate(Context context) {
      if (currentDataClasses == null
          || currentDataClasses.getDataClassesName().equalsIgnoreCase(DEFAULT_DATACLASSES_NAME)) {
        createDataClasses(context);
      } else {
        // The dialog is built with the view's context, not the one passed in.
        showImportTemplateDialog(getContext());
      }
    }

    @Override
    public boolean isCreateDataClasses() {

      if (isReadOnly) {
        return false;
      }

      return isCreateDataClasses;
    }

    @Override
    public boolean isShowImportTemplate() {
      return isShowImportTemplate;
    }
  };

  private int errorCount = 0;
  /**
   * Defaults to true, but initData overwrites it with the business setting whenever a business
   * object exists.
   */
  private boolean isShowAddButton = true;

  /**
   * The business may redirect to another form id; the source form comes from FormManager, or an
   * empty one-sheet form, and is cloned before use. Only the class's extension fields are appended
   * to the first sheet, then the dictionary model is attached and the separator cell inserted.
   */
  private DetailsForm makeDynamicForm(DataClasses dataClasses) {

    String currentTableId = tableId;
    if (formBusiness != null) {
      String formId = formBusiness.getFormId(tableId);
      // An empty form id from the business keeps the table id.
      if (!TextUtils.isEmpty(formId)) {
        currentTableId = formId;
      }
    }

    DetailsForm baseFormSource = FormManager.getInstance().getFormById(currentTableId);

    if (baseFormSource == null) {
      baseFormSource = getEmptyForm();
    }

    DetailsForm form = baseFormSource.clone();
    MzForm baseForm = form.getForm(0);
    List<MzCell> cells = baseForm.getCells();
    if (dataClasses != null) {
      List<MzCell> dataclassesFields = dataClasses.getFields();
      if (!ListUtils.isEmpty(dataclassesFields)) {
        for (MzCell cell : dataclassesFields) {
          if (cell.isExtendField()) {
            cells.add(cell);
          }
        }
      }
    }
    IDictionaryModel dictionaryModel = makeDictionaryModel(dataClasses, form);

    form.setDictionaryModel(dictionaryModel);
    initTemplateForm(baseForm);
    return form;
  }

  /**
   * Starts from the class's own dictionary model, or a default one when there is no class or it
   * has none. The base form's "form" source is renamed "baseForm" and added so base fields keep
   * their lists, then the business may add more. getActivity is null when no view is attached.
   */
  private IDictionaryModel makeDictionaryModel(DataClasses dataClasses, DetailsForm baseForm) {
    IDictionaryModel dictionaryModel = new DefaultDictionaryModel();
    if (dataClasses == null) {
    } else {
      dictionaryModel = dataClasses.getDictionaryModel();
      if (dictionaryModel == null) {
        dictionaryModel = new DefaultDictionaryModel();
      }
    }
    IDictionaryModel dm = baseForm.getDictionaryModel();
    if (dm != null) {
      IDictionarySource ds = dm.getDictionarySource("form");
      if (ds != null) {
        ds.setSourceId("baseForm");
        dictionaryModel.addDictionarySource(ds);
      }
    }
    if (formBusiness != null) {
      formBusiness.onLoadDictionaryModel(getActivity(), tableId, dataBean, dictionaryModel);
    }
    return dictionaryModel;
  }

  /**
   * Inserts an empty type-102 cell just before the first extension field, or at the end when there
   * is none. Example: cells [a, b, ext1] become [a, b, 102, ext1]; [a, b] becomes [a, b, 102].
   */
  private void initTemplateForm(MzForm form) {
    List<MzCell> cells = form.getCells();
    MzCell templateCell =
        new MzCell(101, DATACLASSES_NAME, FN_XB_DATACLASSES_ID);
    templateCell.setDictionaryKey(FN_XB_DATACLASSES_ID);
    templateCell.setHint("选择数据分类");
    templateCell.setState(2);

    int extendIndex = -1;
    for (int index = 0; index < cells.size(); index++) {
      if (cells.get(index).isExtendField()) {
        extendIndex = index;
        break;
      }
    }

    MzCell reference = new MzCell(102, "", "");
    if (extendIndex == -1) {
      cells.add(reference);
    } else {
      cells.add(extendIndex, reference);
    }
  }

  /**
   * Must be called for anything to show: it binds the business as form listener and the view
   * listener, hands over the bean as it stands at this call, and builds the first form.
   */
  public void initFormView(MzFormView formView) {
    this.formView = formView;
    formView.setFormListen(formBusiness);
    formView.setDynamicCellViewListen(dynamicFormListen);
    formView.setDataBean(dataBean);
    refreshDataClasses();
  }

  /**
   * Blanks in the bean every extension field of the given form, so values from the previous class
   * do not carry over.
   */
  private void clearLastTemplateData(MzForm lastForm, IDataBean dataBean) {
    if (lastForm != null) {
      List<MzCell> lastCells = lastForm.getCells();
      for (MzCell mzCell : lastCells) {
        if (mzCell.isExtendField()) {
          dataBean.setValue(mzCell.getDataKey(), "");
        }
      }
    }
  }

  /**
   * Called after the bean loads and after a class is created. An empty result enables class
   * creation. The class id stored in the bean is then selected if the list contains it; otherwise
   * the current class and form stay as they are.
   */
  private void loadDataClasses() {
    if (formBusiness != null) {
      formBusiness.getDataClasses(tableId,
          getType(tableId),
          new ResponseCallback<List<DataClasses>>() {
            @Override
            public void success(List<DataClasses> data) {
              dataClasses = data;
              if (ListUtils.isEmpty(dataClasses)) {
                isCreateDataClasses = true;
              }
              // For a newly created class this id was written just before the reload, so the new
              // class gets selected.
              String dataclassId = dataBean.getValue(FN_XB_DATACLASSES_ID);
              if (TextUtils.isEmpty(dataclassId)) {
                return;
              }
              DataClasses dataClasses_ = getDataClasses(dataclassId);
              if (dataClasses_ == null) {
                return;
              }
              setDataClassesId(dataClasses_.getDataClassesId());
            }

            @Override
            public void fail(String errorMsg) {
              showDialog("获取模板失败：" + errorMsg);
            }
          });
    }
  }

  /**
   * Case-insensitive lookup by id; empty ids and an empty or null list give null.
   */
  private DataClasses getDataClasses(String dataClassesId) {
    if (TextUtils.isEmpty(dataClassesId)) {
      return null;
    }
    DataClasses dataClasses = null;
    if (this.dataClasses != null && this.dataClasses.size() > 0) {
      for (DataClasses model : this.dataClasses) {
        if (model.getDataClassesId().equalsIgnoreCase(dataClassesId)) {
          dataClasses = model;
          break;
        }
      }
    }
    return dataClasses;
  }

  /**
   * Returns the first class whose name starts with the default name, so "默认分类2" also matches; null
   * when none does.
   */
  private DataClasses getEmptyDataClasses(List<DataClasses> dataClasses) {
    DataClasses emptyModel = null;
    if (dataClasses != null && dataClasses.size() > 0) {
      for (DataClasses model : dataClasses) {
        if (model.getDataClassesName().startsWith(DEFAULT_DATACLASSES_NAME)) {
          emptyModel = model;
          break;
        }
      }
    }
    return emptyModel;
  }

  /**
   * Combines app id and table type, e.g. "app1" with the point table gives "app1-dataClasses-3".
   */
  private String getSpKey() {
    return appId + "-dataClasses-" + getType(tableId);
  }


  /**
   * Margins of 32 density-independent units are converted to pixels, e.g. 64 at density 2.0. The
   * confirm button and the keyboard's next action apply the same checks: a non-empty name not
   * already used, ignoring case.
   */
  private void createDataClasses(Context context) {
    int padding =
        (int) (32 * context.getResources().getDisplayMetrics().density);
    EditText editText = new EditText(context);
    editText.setHint("请输入数据分类名称");
    // 设置EditText的显示方式为单行文本输入
    editText.setMaxLines(1);
    editText.setSingleLine(true);
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    final EditText nameEditText = editText;
    AlertDialog dialog =
        AlertDialogs.showCustomViewDialog(context, editText, CREATE_DATACLASSES_TITLE,
            new AlertDialogs.DialogOnClickListener() {

              public void onClickListener_try(View v, Dialog dialog) throws Exception {
                // Only the confirm button acts here; other clicks pass through.
                if (v.getId() == R.id.dialog_sure) {
                  String dataClassesName = nameEditText.getText()
                      .toString();
                  if (TextUtils.isEmpty(dataClassesName)) {
                    Toast.makeText(v.getContext(), "请填写数据分类名称", Toast.LENGTH_SHORT)
                        .show();
                    return;
                  }
                  boolean exists = nameExists(dataClassesName);
                  if (exists) {
                    Toast.makeText(v.getContext(), "数据分类名称已存在，不允许重复创建。", Toast.LENGTH_SHORT)
                        .show();
                    return;
                  }
                  createDataClasses(v.getContext(), dataClassesName);
                  dialog.dismiss();
                }
              }
            });
    // The cast relies on the dialog having placed the EditText in a LinearLayout, which is why the
    // margins are set after the dialog is built.
    LinearLayout.LayoutParams layoutParams =
        (android.widget.LinearLayout.LayoutParams) editText.getLayoutParams();
    layoutParams.setMargins(padding, 0, padding, 0);
    editText.setLayoutParams(layoutParams);
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          String dataClassesName = nameEditText.getText().toString();
          // 处理回车键事件的逻辑
          if (TextUtils.isEmpty(dataClassesName)) {
            Toast.makeText(v.getContext(), "请填写数据分类名称", Toast.LENGTH_SHORT).show();
            // Returning false keeps the dialog open so the name can be corrected.
            return false;
          }
          if (nameExists(dataClassesName)) {
            Toast.makeText(v.getContext(), "数据分类名称已存在，不允许重复创建。", Toast.LENGTH_SHORT).show();
            return false;
          }
          createDataClasses(v.getContext(), dataClassesName);
          dialog.dismiss();
          return true;
        }
        return false;
      }
    });

  }

  /**
   * Case-insensitive and untrimmed, so "A" matches "a" but not "A ". An empty or null list always
   * gives false.
   */
  private boolean nameExists(String name) {
    if (ListUtils.isEmpty(dataClasses)) {
      return false;
    }
    boolean exist = false;
    for (DataClasses model : dataClasses) {
      if (model.getDataClassesName().equalsIgnoreCase(name)) {
        exist = true;
        break;
      }
    }
    return exist;
  }

  /**
   * The new class id is generated here as a random UUID. Extension values of the form on screen
   * are blanked before the request. On code 0 the id is stored in the bean and the classes are
   * reloaded so the new one is selected; other codes show a failure dialog. The result is posted
   * through the view's context cast to an Activity.
   */
  private void createDataClasses(Context context, final String name) {
    if (formBusiness != null) {
      final String templateId = UUID.randomUUID().toString();
      // 创建数据分类，之前先把动态表单扩展字段数据至空
      if (formView != null) {
        MzForm form = formView.getForm();
        clearExtendData(dataBean, form);
      }

      String type = getType(tableId);
      formBusiness.createDataClasses(context,
          templateId,
          name,
          type,
          new UniCallBack<Boolean>() {

            @Override
            protected void onResult_try(final int code, String message, Boolean result)
                throws Exception {
              ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  if (code == 0) {
                    // 本地存储模板ID
                    dataBean.setValue(FN_XB_DATACLASSES_ID, templateId);
                    // 刷新数据分类
                    loadDataClasses();
                  } else {
                    AlertDialogs.showCustomViewDialog(getContext(), "新建数据分类失败。");
                  }
                }
              });
            }
          });
    }
  }

  /**
   * Maps the three survey tables to type codes "3", "4" and "5"; any other id gives "".
   */
  private String getType(String tableId) {
    switch (tableId) {
      case "SURVEYCLOUD_POINT_T":
        return "3";
      case "SURVEYCLOUD_POLYLINE_T":
        return "4";
      case "SURVEYCLOUD_POLYGON_T":
        return "5";

      default:
        return "";
    }
  }

  /**
   * Selects a class by id, notifies the listener, and runs fill rules only when the id differs
   * from the one stored in the bean, so restoring the stored class does not rerun them. Extension
   * values of the form on screen are blanked after the rules run. The bean's class id is not
   * written here. An unknown id changes nothing but still rebuilds the form.
   */
  private void setDataClassesId(String dataClassesId) {
    if (!TextUtils.isEmpty(dataClassesId)) {
      DataClasses model = getDataClassesById(dataClassesId);
      if (model != null) {
        currentDataClasses = model;
        if (formListen != null) {
          formListen.onDataClassChange(currentDataClasses);
        }

        // 当前分类改变时，执行填报规则
        if (!dataClassesId.equalsIgnoreCase(dataBean.getValue(FN_XB_DATACLASSES_ID))) {
          DetailsForm detailsForm = currentDataClasses.getDetailsForm();
          executionRules(detailsForm, dataBean);
        }

        MzFormView formView = this.formView;
        if (formView != null) {
          clearLastTemplateData(formView.getForm(), dataBean);
        }
      }

    } else {
      currentDataClasses = null;
    }

    refreshDataClasses();
  }

  /**
   * Runs the default actuator on each cell of the first sheet that has a fill rule and saves the
   * bean once if any run reports a change. Example: three cells, two with rules, one returning
   * true gives exactly one save.
   */
  private void executionRules(DetailsForm detailsForm, IDataBean dataBean) {
    MzForm form = detailsForm.getForm(0);
    if (form != null) {
      List<MzCell> cells = form.getCells();
      if (!ListUtils.isEmpty(cells)) {
        IFillRulesActuator actuator = FormBusinessManager.getInstance().getDefaultFillRulesActuator();
        if (actuator != null) {
          boolean isChange = false;
          for (MzCell cell : cells) {
            FillRule fillRule = cell.getFillRule();
            if (fillRule != null) {
              boolean result = actuator.execute(detailsForm, fillRule, dataBean);
              if (result) {
                isChange = true;
              }
            }
          }
          if (isChange) {
            dataBean.save();
          }
        }
      }
    }
  }

  /**
   * Builds the form on the calling thread, then installs its dictionary, read-only flag and first
   * sheet on the UI thread and lets the business react. Without an attached view the posted
   * runnable never runs.
   */
  private void refreshDataClasses() {
    detailsForm = makeDynamicForm(currentDataClasses);
    if (detailsForm == null) {
      return;
    }
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (formView != null) {
          // 加载字段对应数据字典，用于控制下拉列表的数据源
          IDictionaryModel dictionaryModel = detailsForm.getDictionaryModel();
          formView.setDictionaryModel(dictionaryModel);
          detailsForm.setReadonly(isReadOnly);
          formView.setForm(detailsForm.getForm(0));
          if (formBusiness != null) {
            formBusiness.onLoadForm(detailsForm, dataBean, dictionaryModel);
          }
        }
      }
    });
  }

  /**
   * Same fallbacks as makeDictionaryModel but without adding the base form's dictionary source.
   */
  private IDictionaryModel getDictionaryModel(DataClasses dataclass) {
    IDictionaryModel dictionaryModel = null;
    if (dataclass == null) {
      dictionaryModel = new DefaultDictionaryModel();
    } else {
      dictionaryModel = dataclass.getDictionaryModel();
    }

    if (dictionaryModel == null) {
      dictionaryModel = new DefaultDictionaryModel();
    }
    if (formBusiness != null) {
      formBusiness.onLoadDictionaryModel(getActivity(), tableId, dataBean, dictionaryModel);
    }
    return dictionaryModel;
  }

  /**
   * Like getDataClasses but without the empty-id guard; returns the first case-insensitive match.
   */
  private DataClasses getDataClassesById(String dataClassId) {
    if (this.dataClasses != null) {
      for (DataClasses model : this.dataClasses) {
        if (model.getDataClassesId().equalsIgnoreCase(dataClassId)) {
          return model;
        }
      }
    }
    return null;
  }


  /**
   * Errors raised before a view is attached are dropped, since no activity can show them.
   */
  private void showDialog(final String msg) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialogs.showAlertDialog(getContext(), msg);
      }
    });
  }

  public IDataBean getDataBean() {
    return dataBean;
  }

  /**
   * Gives one empty sheet so getForm(0) in makeDynamicForm has something to return; the table id
   * is passed for both constructor arguments.
   */
  private DetailsForm getEmptyForm() {
    DetailsForm form = new DetailsForm(tableId, tableId);
    MzForm mzForm = new MzForm();
    form.addForm(mzForm);
    return form;
  }

  private Context getContext() {
    return formView != null ? formView.getContext() : null;
  }

  public final void runOnUiThread(Runnable run) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(run);
    }
  }

  /**
   * The cast needs the view's context to be a FragmentActivity; any other context type throws
   * ClassCastException.
   */
  private FragmentActivity getActivity() {
    return (FragmentActivity) getContext();
  }

  /**
   * Appends an untitled type-100 edit row with a random UUID key; createField later inserts new
   * fields just above this row.
   */
  public void addEditCell(MzFormView formView) {
    MzForm form = formView.getForm();
    List<MzCell> cells = form.getCells();
    MzCell mzCell = new MzCell(100, "", UUID.randomUUID()
        .toString());
    mzCell.setState(0);
    mzCell.setTitle("");
    cells.add(mzCell);
    formView.refreshForm();
  }

  /**
   * Uses the alias as both title and data key and marks the cell as an extension field. It goes
   * before the first type-100 row, e.g. [a, ext1, 100] becomes [a, ext1, new, 100]; with no such
   * row the cell is returned but not added to the form.
   */
  public MzCell createField(MzFormView formView, final String fieldAliasName, int type) {
    //建一个新的cell
    MzCell addCell = new MzCell(type, fieldAliasName, fieldAliasName);
    addCell.setExtendField(true);
    MzForm form = formView.getForm();
    //新建的cell加在添加行的cell上面
    List<MzCell> cells = form.getCells();
    for (int j = 0; j < cells.size(); j++) {
      if (100 == cells.get(j)
          .getType()) {
        cells.add(j, addCell);
        break;
      }
    }
    return addCell;
  }

  /**
   * Exports only extension cells, skipping the edit row, with their type, title and key. Returns
   * null if any JSON write fails.
   */
  public JSONObject formToTemplate(MzForm mzForm) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("struct_version", mzForm.getStructVersion());
      jsonObject.put("form_id", mzForm.getFormId());
      List<MzCell> cells = mzForm.getCells();
      JSONArray ja = new JSONArray();
      for (MzCell cell : cells) {
        JSONObject jo = new JSONObject();
        if (cell.getType() == 100) {
          continue;
        }
        if (!cell.isExtendField()) {
          continue;
        }
        jo.put("type", cell.getTypeStr());
        jo.put("title", cell.getTitle());
        jo.put("data_key", cell.getDataKey());
        // Non-extension cells were skipped above, so this is always "是".
        jo.put("is_extend_field", cell.isExtendField() ? "是" : "否");
        ja.put(jo);
      }
      jsonObject.put("views", ja);
      return jsonObject;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Maps each extension field's key to its bean value; a repeated key keeps the last value, and a
   * null value leaves the key out.
   */
  public JSONObject getExtendData(MzForm mzForm, IDataBean data) {
    JSONObject jsonObject = new JSONObject();
    List<MzCell> cells = mzForm.getCells();
    try {
      for (MzCell cell : cells) {
        if (cell.isExtendField()) {
          String dataKey = cell.getDataKey();
          String value = data.getValue(dataKey);
          jsonObject.put(dataKey, value);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Combines the template and the values; if formToTemplate returned null, the template key is
   * left out.
   */
  public JSONObject makeStructData(MzForm mzForm, IDataBean data) {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONObject formJsonObject = formToTemplate(mzForm);
      JSONObject dataJsonObject = getExtendData(mzForm, data);
      jsonObject.put("template_body", formJsonObject);
      jsonObject.put("data", dataJsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * Same blanking as clearLastTemplateData; a null form does nothing.
   */
  public void clearExtendData(IDataBean dataBean, MzForm form) {
    if (form == null) {
      return;
    }
    // clear data
    for (MzCell cell : form.getCells()) {
      if (cell.isExtendField()) {
        dataBean.setValue(cell.getDataKey(), "");
      }
    }
  }

  /**
   * True once setDataClassesId has selected a matching class.
   */
  public boolean hasDataClasses() {
    return currentDataClasses != null;
  }

  public String getDataId() {
    return dataId;
  }

  public DetailsForm getDetailsForm() {
    return detailsForm;
  }

}
