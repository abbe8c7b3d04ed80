/*
 * Lets the user create a new field or edit an existing one, either on a table registered in
 * DataManager or in the static CreateLayerActivity.structFields list used while a layer is being
 * built; the intent's open mode chooses which. initData resolves the target StructField and
 * starting type, initViews wires the widgets, and refreshView fills the form. Saving goes through
 * saveField: checkInputData validates the form and copies it onto structField (creating one if
 * needed), then each mode writes differently, with live creation altering the table, inserting a
 * metadata row and, for feature layers, adding a map field info. The dictionary dialog in
 * chooseDictionary fills sCodeTableWhere, groupName and groupIndex, which checkInputData later
 * copies onto the field. In live edit mode, arrow buttons swap the field with a neighbour in
 * memory and in the metadata table.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.dictionary.SelectDictionaryDialog;
import cn.dradavo.mapzone.view.DownwardPopupWindow;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFieldInfos;

public class StructFieldActivity extends MzTitleBarActivity {
    /**
     * Intent extra key for the open mode; its value is one of the four OPEN_WITH_ constants, and a
     * missing extra is read as OPEN_WITH_CREATE_FIELD.
     */
    public static final String OPEN_WITH_STATE = "openStatus";

    /**
     * Create a field on a DataManager table; saving runs ALTER TABLE and inserts a metadata row.
     */
    public static final int OPEN_WITH_CREATE_FIELD = 1;

    /**
     * Edit a field of a DataManager table; name, type and digits are locked, and the order arrows
     * are active.
     */
    public static final int OPEN_WITH_EDIT_FIELD = 2;

    /**
     * Create a field in CreateLayerActivity.structFields; saving only appends to that list.
     */
    public static final int OPEN_WITH_CREATE_CACHE_FIELD = 3;

    /**
     * Edit a field found in CreateLayerActivity.structFields by case-insensitive name.
     */
    public static final int OPEN_WITH_EDIT_CACHE_FIELD = 4;

    public static final String INTENT_KEY_TABLE_NAME = "tableName";

    public static final String INTENT_KEY_FIELD_NAME = "fieldName";

    /**
     * The back key runs the same leave check as the title bar close button.
     */
    @Override
    protected boolean keycodeBack() {
        checkInterruptCreate();
        return false;
    }

    private String tableName;//字段所在的图层
    /**
     * Name of the field to edit; only used to look the field up in edit modes.
     */
    private String fieldName;

    /**
     * "Save and continue" button; initOpenWith shows it only in create modes.
     */
    private TextView saveContinueAdd;

    private ListView lvShowDictionary;

    private EditText tvFieldName;
    private EditText tvFieldAlias;
    private TextView tvFieldType;
    private EditText tvFieldLength;
    private TextView tvFieldDictionary;
    private TextView tvFieldNumberDigits;
    private CheckBox cbUsedDictionary;

    /**
     * Type currently chosen; only setFieldType and initData assign it, and checkInputData copies
     * it onto structField.
     */
    private DataTypes.DBFieldType fieldType;
    /**
     * Becomes true once the alias box gains focus; until then each name change is mirrored into
     * the alias. Save-and-continue resets it.
     */
    private boolean etAliasHasFocus;
    /**
     * Set by edits to alias, length, type, digits or dictionary; checkInterruptCreate uses it to
     * decide whether leaving needs confirmation.
     */
    private boolean isEdited;
    private IDataProvider dataProvider;

    private int openWith;
    /**
     * Field being created or edited; null in create modes until checkInputData builds one, and set
     * back to null after save-and-continue.
     */
    public StructField structField;

    /**
     * Dictionary picked in the dialog or found by initDictionary; supplies sCodeTablePK on save
     * and the entries shown in the list.
     */
    private DoMainNameDic chooseDictionary;
    private TreeDictionaryAdapter adapter;
    /**
     * Shows the field's zero-based position in the table's field list; only set in live edit mode.
     */
    private TextView xuhao_tv;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_structfield_content);
        setActionInfo("执行字段属性");

        // initData must run before initViews, because initViews reads openWith, structField and
        // fieldType to lock widgets and fill the form.
        initData();
        initTitleBar();
        initViews();
        // Filling the form fires the text and checkbox listeners, which set isEdited, so the flag
        // is cleared afterwards; an untouched edit can then close without a prompt.
        this.isEdited = false;
        MZLog.MZStabilityLog("StructFieldActivity，执行字段属性");
    }

    /**
     * Defaults to string type when no existing field is found, which covers both create modes.
     */
    private void initData() {
        Intent intent = getIntent();
        openWith = intent.getIntExtra(OPEN_WITH_STATE, OPEN_WITH_CREATE_FIELD);
        tableName = intent.getStringExtra(INTENT_KEY_TABLE_NAME);
        fieldName = intent.getStringExtra(INTENT_KEY_FIELD_NAME);
        structField = getStructField();
        if(structField != null) {
            fieldType = structField.dbFieldType;
        }
        else {fieldType = DataTypes.DBFieldType.DB_FIELDTYPE_STRING;}

    }

    /**
     * Returns null in create modes, when the live table is not found, or when no cached field
     * matches the name.
     */
    private StructField getStructField() {
        StructField structField = null;
        if (isEditField()) {
            if (openWith == OPEN_WITH_EDIT_FIELD) {
                Table table = DataManager.getInstance().getTableByName(tableName);
                if (table != null) {
                    structField = table.getStructInfo().getStructField(fieldName);
                }
            } else if(openWith == OPEN_WITH_EDIT_CACHE_FIELD) {
                // The first cached field whose name matches regardless of case is used.
                for (StructField field : CreateLayerActivity.structFields) {
                    if (field.sFieldName.equalsIgnoreCase(fieldName)) {
                        structField = field;
                        break;
                    }
                }
            }
        }
        return structField;
    }

    /**
     * Finds and wires widgets, then runs mode setup and the form fill; the alias and length
     * watchers are attached before refreshView, which is why onCreate clears isEdited afterwards.
     */
    private void initViews() {

        saveContinueAdd = (TextView) findViewById(R.id.templayer_feild_add);
        tvFieldName = (EditText) findViewById(R.id.templayer_feildname);
        tvFieldAlias = (EditText) findViewById(R.id.templayer_feildalias);
        tvFieldType = (TextView) findViewById(R.id.templayer_feildtype);
        tvFieldLength = (EditText) findViewById(R.id.templayer_feildlength);
        tvFieldNumberDigits = (TextView) findViewById(R.id.templayer_feildnumberdigits);
        cbUsedDictionary = (CheckBox) findViewById(R.id.templayer_usedictionary);
        tvFieldDictionary = (TextView) findViewById(R.id.templayer_feilddictionary);
        cbUsedDictionary.setOnCheckedChangeListener(onCheckedChangeListener);

        lvShowDictionary = (ListView) findViewById(R.id.templayer_feild_showdiclist);
        tvFieldName.addTextChangedListener(etNameWatcher);
        tvFieldAlias.addTextChangedListener(textWatcher);
        tvFieldLength.addTextChangedListener(textWatcher);
        tvFieldAlias.setOnFocusChangeListener(focusChangeListen);

        ImageView reduceArrow = findViewById(R.id.reduce_arrow_iv);
        ImageView addArrow = findViewById(R.id.add_arrow_iv);
        xuhao_tv = findViewById(R.id.xuhao_tv);

        // Example: when the edited field is third in the table's list, the label shows 2.
        if (openWith == OPEN_WITH_EDIT_FIELD){
            reduceArrow.setOnClickListener(onClickListener);
            addArrow.setOnClickListener(onClickListener);
            Table table = DataManager.getInstance().getTable(tableName);
            int index = table.getStructInfo().getStructFields().indexOf(structField);
            xuhao_tv.setText(index + "");
        }

        //初始化字典列表
        adapter = new TreeDictionaryAdapter(getBaseContext(), null, 48, false, 24);
        lvShowDictionary.setAdapter(adapter);
        // initOpenWith runs before refreshView; refreshView calls setFieldType, which fills a
        // default length while the length box is still empty.
        initOpenWith();
        refreshView();
    }

    /**
     * The confirm button finishes only if saveField returns true, so a failed check keeps the
     * screen open with its toast.
     */
    private void initTitleBar() {
        this.setCloseListen(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                checkInterruptCreate();
            }
        });
        this.setTitle("字段属性");
        this.addMenuButton("确定", new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                if (saveField()) {
                    finish();
                }
            }
        });
    }

    /**
     * Returns false with nothing written when the form is invalid or the name or alias is already
     * taken; checkInputData has already updated structField by then. Cache edit mode has no case:
     * its changes exist only as the in-place updates checkInputData made to the listed object.
     */
    private boolean saveField() {
        setActionInfo("设置字段属性保存");
        boolean isValid = checkInputData();
        if (!isValid) {
            return false;
        }
        switch (openWith) {
            // Cache duplicate checks ignore case for both name and alias.
            case OPEN_WITH_CREATE_CACHE_FIELD:
                if(isContainField(CreateLayerActivity.structFields,structField.sFieldName)){
                    Toast.makeText(this, "字段名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(isContainFieldByAliasName(CreateLayerActivity.structFields,structField.sFieldAliasName)){
                    Toast.makeText(this, "字段别名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();;
                    return false;
                }
                CreateLayerActivity.structFields.add(structField);
                break;
            case OPEN_WITH_CREATE_FIELD:
                // Live duplicate checks: the name goes through the table's struct info lookup, the
                // alias through an exact, case-sensitive scan.
                if(isContainField(structField.sFieldName)){
                    Toast.makeText(this, "字段名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(isContainFieldByAliasName(structField.sFieldAliasName)){
                    Toast.makeText(this, "字段别名已存在，请修改后再保存。", Toast.LENGTH_SHORT).show();;
                    return false;
                }
                // Adds the column and metadata row and registers the field on the table's struct
                // info.
                addFieldInLayer(structField);
                // For feature layers, the field is also added to the field infos of the map layer
                // with this table name, built from the same name, alias, size and precision, with
                // the type converted by getMZFieldType.
                if(DataManager.getInstance().getTable(tableName).isFeatureLayer()) {
                    ZDBFieldInfos fieldInfos = (ZDBFieldInfos) MapzoneApplication.getInstance().getGeoMap()
                            .getFeatureLayerByTableName(tableName).getFeatureClass().getFieldInfos();
                    ZDBFieldInfo fieldInfoNew = new ZDBFieldInfo();
                    String fieldName = structField.sFieldName;
                    String fieldAliasName = structField.sFieldAliasName;
                    int fieldType = getMZFieldType(structField.dbFieldType);
                    int fieldSize = structField.iMaxLen;
                    int precision = structField.iDecimalDigits;

                    fieldInfoNew.setFieldName(fieldName);
                    fieldInfoNew.setFieldAliasName(fieldAliasName);
                    fieldInfoNew.setFieldType(fieldType);
                    fieldInfoNew.setFieldSize(fieldSize);
                    fieldInfoNew.setPrecision(precision);
                    fieldInfos.addFieldInfo(fieldInfoNew);
                }

                break;
            case OPEN_WITH_EDIT_FIELD:
                // Editing a live field only re-registers its info through the temp data provider;
                // no ALTER is issued, and initOpenWith locks name, type and digits in edit modes.
                structField.updateRegisterInfo(DataManager.getInstance().getTempDataProvider());
                break;
        }
        return true;
    }

    /**
     * A missing table counts as having no duplicate.
     */
    private boolean isContainField(String fieldName) {
        Table table = DataManager.getInstance().getTableByName(this.tableName);
        if (table != null && table.getStructInfo().getStructField(fieldName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison, unlike the list variant used for cached fields.
     */
    private boolean isContainFieldByAliasName(String fieldAliasName) {

        for(StructField structField:DataManager.getInstance().getTableByName(this.tableName).getStructFields()){
            if(structField.sFieldAliasName.equals(fieldAliasName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive scan; an empty list gives false.
     */
    private boolean isContainField (List<StructField> structFields, String fieldName){

        for(StructField structField : structFields){
            if(structField.sFieldName.equalsIgnoreCase(fieldName)){
                return true;
            }

        }
        return false;
    }

    /**
     * Case-insensitive alias scan; an empty list gives false.
     */
    private boolean isContainFieldByAliasName (List<StructField> structFields, String fieldAliasName){
        for(StructField structField : structFields){
            if(structField.sFieldAliasName.equalsIgnoreCase(fieldAliasName)){
                return true;
            }

        }
        return false;
    }

    /**
     * Create modes show save-and-continue; edit modes make name, type and digits neither focusable
     * nor clickable.
     */
    private void initOpenWith() {
        if (isCreateField()) {
            saveContinueAdd.setVisibility(View.VISIBLE);
            saveContinueAdd.setOnClickListener(onClickListener);
        }
        if (isEditField()) {
            tvFieldName.setFocusable(false);
            tvFieldName.setClickable(false);
            tvFieldType.setFocusable(false);
            tvFieldType.setClickable(false);
            tvFieldNumberDigits.setFocusable(false);
            tvFieldNumberDigits.setClickable(false);
        }
    }

    private boolean isEditField() {
        return openWith == OPEN_WITH_EDIT_FIELD || openWith == OPEN_WITH_EDIT_CACHE_FIELD;
    }

    private boolean isCreateField() {
        return openWith == OPEN_WITH_CREATE_FIELD || openWith == OPEN_WITH_CREATE_CACHE_FIELD;
    }

    /**
     * Applies the current type first, which may write a default length, then, when a field exists,
     * overwrites name, alias, length and digits from it and loads its dictionary; create modes
     * keep the blank form.
     */
    private void refreshView() {
        setFieldType(fieldType);
        if(structField != null) {
            tvFieldName.setText(structField.sFieldName);
            // Puts the cursor after the last character of the name.
            tvFieldName.setSelection(Math.max(0,structField.sFieldName.length()));
            tvFieldAlias.setText(structField.sFieldAliasName);
            tvFieldLength.setText(Integer.toString(structField.iMaxLen));
            tvFieldNumberDigits.setText(Integer.toString(structField.iDecimalDigits));
            initDictionary();
        }
    }

    /**
     * Label text for the chosen dictionary; the checkbox listener saves it when unchecked and
     * restores it when checked again.
     */
    public String dictionaryWhere = "";
    /**
     * Domain name of the chosen dictionary; set from the dialog or parsed from the stored
     * condition, and passed to the dialog as its preselection.
     */
    private String dictionaryName = "";

    private View.OnFocusChangeListener focusChangeListen = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            // Only gaining focus is recorded; losing focus never turns the flag back off.
            if (arg1)
                etAliasHasFocus = true;
        }
    };

    private TextWatcher etNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Setting the alias text here fires textWatcher, so typing a name also marks the form
            // edited.
            if (etAliasHasFocus == false)
                tvFieldAlias.setText(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Attached to alias and length; any change marks the form edited.
            isEdited = true;
        }
    };

    /**
     * 是否使用字典checkbox的点击事件
     */
    private MzCOnCheckedChangeListener onCheckedChangeListener = new MzCOnCheckedChangeListener() {
        @Override
        public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {

            // Checking restores dictionaryWhere or a placeholder label and shows the list;
            // unchecking first saves the label into dictionaryWhere, then clears and hides it.
            // INVISIBLE keeps the views' layout space.
            isEdited = true;
            View viewDicListBox = findViewById(R.id.templayer_feild_choesedic);
            if (isChecked) {
                if (TextUtils.isEmpty(dictionaryWhere)) {
                    tvFieldDictionary.setText("字典项目列表");
                } else {
                    tvFieldDictionary.setText(dictionaryWhere);
                }
                lvShowDictionary.setVisibility(View.VISIBLE);
                viewDicListBox.setVisibility(View.VISIBLE);
                tvFieldDictionary.setVisibility(View.VISIBLE);
            } else {
                dictionaryWhere = tvFieldDictionary.getText().toString();
                tvFieldDictionary.setText("");
                viewDicListBox.setVisibility(View.INVISIBLE);
                tvFieldDictionary.setVisibility(View.INVISIBLE);
                lvShowDictionary.setVisibility(View.INVISIBLE);
            }
        }
    };
    MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // Handles save-and-continue and the two order arrows of live edit mode.
            switch (v.getId()) {
                case R.id.templayer_feild_add:// 保存并继续添加
                    // After a successful save, structField is set to null so the next
                    // checkInputData builds a new StructField, and dictionary and group state is
                    // cleared so it does not carry over to the next field.
                    boolean result = saveField();
                    if (result) {
                        Toast.makeText(context, "增加字段成功", Toast.LENGTH_SHORT).show();
                        structField = null;
                        chooseDictionary = null;
                        dictionaryName = "";
                        dictionaryWhere = "";
                        filter = "";
                        groupName = "";
                        groupIndex = "";
                        sCodeTableWhere = "";
                        etAliasHasFocus = false;
                        // The length box is not cleared, so setFieldType keeps the previous length
                        // instead of writing its default.
                        setFieldType(DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
                        tvFieldName.setText("");
                        tvFieldAlias.setText("");
                        tvFieldDictionary.setText("");
                        tvFieldName.requestFocus();
                        cbUsedDictionary.setChecked(false);
                        adapter.setData(new ArrayList<DictionaryItem>());
                    }
                    break;
                // Moves the field up one place; at index 0, or when it is not in the list (-1),
                // nothing happens.
                case R.id.reduce_arrow_iv:
                    Table table = DataManager.getInstance().getTable(tableName);
                    int i = table.getStructInfo().getStructFields().indexOf(structField);
                    if(i <= 0){
                        return;
                    }
                    ArrayList<StructField> fields = table.getStructInfo().getStructFields();
                    // The neighbour's name is read before the list changes, since removal shifts
                    // the indexes.
                    String toUpperCase = fields.get(i - 1).sFieldName.toUpperCase();
                    table.getStructInfo().getStructFields().remove(structField);
                    table.getStructInfo().getStructFields().add(i - 1,structField);
                    xuhao_tv.setText((i - 1)+ "");

                    // Example: moving from index 3 to 2 sets the neighbour's I_FIELDID to 3 and
                    // this field's to 2, matching upper-cased names within this table id; the ELSE
                    // branch keeps other rows unchanged.
                    String sql = "UPDATE "+ DBConstant.TN_TABLEMETADATA+"  SET  I_FIELDID  =  CASE  ";
                    sql += " WHEN S_FIELDNAME = " + "'"+escapeSqlText(toUpperCase)+"'" + " THEN  '"+i+"'" ;
                    sql += " WHEN S_FIELDNAME = " + "'" + escapeSqlText(structField.sFieldName.toUpperCase())+ "'" + " THEN  '"+(i-1)+"'" ;
                    sql += "  ELSE  I_FIELDID END WHERE S_TABLEID =  " + "'"+escapeSqlText(table.tableEntity.tableId)+"'" ;
                    table.getDataProvider().execSql(sql);

                    break;
                // Moves the field down one place; at the last index a toast is shown instead.
                case R.id.add_arrow_iv:
                    Table table1 = DataManager.getInstance().getTable(tableName);
                    int i1 = table1.getStructInfo().getStructFields().indexOf(structField);
                    if(i1 == table1.getStructInfo().getStructFields().size() - 1){
                        Toast.makeText(StructFieldActivity.this, "已经是最后一个序号", Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        ArrayList<StructField> fields1 = table1.getStructInfo().getStructFields();
                        String toUpperCase1 = fields1.get(i1 + 1).sFieldName.toUpperCase();
                        table1.getStructInfo().getStructFields().remove(structField);
                        table1.getStructInfo().getStructFields().add(i1 + 1,structField);
                        xuhao_tv.setText((i1 + 1)+ "");

                        // Example: moving from index 2 to 3 sets the neighbour's I_FIELDID to 2
                        // and this field's to 3, the mirror of the move-up statement.
                        String sql1 = "UPDATE "+ DBConstant.TN_TABLEMETADATA+"  SET  I_FIELDID  =  CASE  ";
                        sql1 += " WHEN S_FIELDNAME = " + "'"+escapeSqlText(toUpperCase1)+"'" + " THEN  '"+i1+"'" ;
                        sql1 += " WHEN S_FIELDNAME = " + "'" + escapeSqlText(structField.sFieldName.toUpperCase())+ "'" + " THEN  '"+(i1 + 1)+"'" ;
                        sql1 += "  ELSE  I_FIELDID END WHERE S_TABLEID =  " + "'"+escapeSqlText(table1.tableEntity.tableId)+"'" ;
                        table1.getDataProvider().execSql(sql1);

                    }

                    break;
            }
        }
    };

    /**
     * Uses the field's own dbTableName and returns false without writing if that table is not
     * registered. Order: ALTER TABLE, then the table id and the next OBJECTID and I_FIELDID are
     * looked up, a metadata row is inserted, and the field is registered and added to the struct
     * info.
     */
    private boolean addFieldInLayer(StructField structField) {
        String tableName = structField.dbTableName;
        String fieldName = structField.sFieldName;
        String fieldType = getDBType(structField);

        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table == null) {
            return false;
        }
        IDataProvider dataProvider = table.getDataProvider();
        // 在表中增加列
        String sqlText = "ALTER TABLE '" + escapeSqlText(tableName) + "' ADD COLUMN \""
                + fieldName.replace("\"", "\"\"") + "\" " + fieldType;
        // The column name is wrapped in double quotes with inner double quotes doubled; the table
        // name is a single-quoted literal with single quotes doubled.
        dataProvider.execSql(sqlText);

        // 取得新增字段所在表的ID
        String tableId = getTableIdByName(dataProvider, tableName);
        // Both ids are the column's current maximum plus one, e.g. a largest OBJECTID of 41 gives
        // 42; with no result row getMaxValue returns 0, so the ids start at 1.
        String objectId = Integer.toString(getMaxValue(DBConstant.TN_TABLEMETADATA, "OBJECTID") + 1, 10);
        String fieldId = Integer.toString(getMaxValue(DBConstant.TN_TABLEMETADATA, "I_FIELDID") + 1, 10);
        // 别名为用户输入，单引号需转义
        String aliasName = structField.sFieldAliasName.replace("'", "''");
        // Type name string stored in S_DATATYPE.
        String dataType = structField.getFieldTypeName();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(DBConstant.TN_TABLEMETADATA);
        sb.append(" (");
        sb.append("OBJECTID,I_VERSION,S_TABLEID,S_FIELDNAME,I_FIELDID,S_FIELDALIASNAME,S_DATATYPE,S_ISAUTO,S_ISKEY,S_ALLOWNULL,S_READONLY,S_CANSHOW");
        sb.append(")");
        sb.append("  VALUES ");
        sb.append("(");
        sb.append(objectId);
        sb.append(",1,");
        sb.append('\'' + escapeSqlText(tableId) + '\'');
        sb.append(',');
        sb.append('\'' + escapeSqlText(fieldName) + '\'');
        sb.append(",");
        sb.append(fieldId);
        sb.append(",");
        sb.append('\'' + aliasName + '\'');
        sb.append(",");
        sb.append('\'' + escapeSqlText(dataType) + '\'');
        // The five trailing literals fill S_ISAUTO, S_ISKEY, S_ALLOWNULL, S_READONLY and S_CANSHOW
        // in column order: not auto, not key, nulls allowed, not read-only, shown.
        sb.append(",'否'");
        sb.append(",'否'");
        sb.append(",'是'");
        sb.append(",'否'");
        sb.append(",'是'");
        sb.append(")");
        String insertRowSql = sb.toString();
        dataProvider.execSql(insertRowSql);
        // Added to the struct info after registration, so later isContainField calls on this table
        // find it.
        structField.updateRegisterInfo(dataProvider);
        table.getStructInfo().addStructField(structField);
        return true;
    }

    /**
     * Types without a case, including string, map to FIELD_TYPE_STRING.
     */
    public DataTypes.FieldType getFieldDataType(DataTypes.DBFieldType type) {
        DataTypes.FieldType fieldType;
        switch (type) {
            case DB_FIELDTYPE_BLOB:
                fieldType = DataTypes.FieldType.FIELD_TYPE_BLOB;
                break;
            case DB_FIELDTYPE_DATE:
                fieldType = DataTypes.FieldType.FIELD_TYPE_DATE;
                break;
            case DB_FIELDTYPE_TIME:
                fieldType = DataTypes.FieldType.FIELD_TYPE_TIME;
                break;
            case DB_FIELDTYPE_DATETIME:
                fieldType = DataTypes.FieldType.FIELD_TYPE_DATE_AND_TIME;
                break;
            case DB_FIELDTYPE_DOUBLE:
                fieldType = DataTypes.FieldType.FIELD_TYPE_DOUBLE;
                break;
            case DB_FIELDTYPE_INTEGER:
                fieldType = DataTypes.FieldType.FIELD_TYPE_INTEGER;
                break;
            case DB_FIELDTYPE_STRING:
            default:
                fieldType = DataTypes.FieldType.FIELD_TYPE_STRING;
                break;
        }
        return fieldType;
    }

    /**
     * Runs MAX over the given column through the named table's provider, or the temp provider when
     * that table is not registered; returns 0 when there is no result row.
     */
    private int getMaxValue(String tableName, String row) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        IDataProvider dataProvider = table != null ? table.getDataProvider() : DataManager
                .getInstance().getTempDataProvider();
        String sql = "SELECT MAX(" + row + ") FROM [" + tableName + "]";
        RecordSet rcs = dataProvider.rawQuery(sql);
        if (rcs == null || rcs.size() <= 0) {
            return 0;
        }
        return rcs.get(0).getIntValue(0);
    }

    /**
     * Reads S_TABLEID from FL_SYS_DATAREG; when no row or a null row comes back, the table name
     * itself is returned as the id.
     */
    private String getTableIdByName(IDataProvider dataProvider, String tableName) {
        String sqlText = "SELECT S_TABLEID FROM FL_SYS_DATAREG WHERE S_TABLENAME=" + "'" + escapeSqlText(tableName) + "'";
        RecordSet recordSet = dataProvider.rawQuery(sqlText);
        if (recordSet != null && recordSet.size() > 0) {
            DataRow dr = recordSet.get(0);
            if (dr != null) {
                tableName = dr.getValue(0);
            }
        }
        return tableName;
    }

    /**
     * Doubles single quotes for SQL string literals, e.g. a'b becomes a''b; null passes through.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Date and datetime columns are VARCHAR(50); integer and double get their own types; string
     * and any other type use iMaxLen, e.g. 150 gives VARCHAR(150).
     */
    private String getDBType(StructField structField) {
        String dbType = "VARCHAR(50)";
        DataTypes.DBFieldType sDataFieldType = structField.dbFieldType;
        switch (sDataFieldType) {
            case DB_FIELDTYPE_INTEGER:
                dbType = "INTEGER";
                break;
            case DB_FIELDTYPE_DATE:
                dbType = "VARCHAR(50)";
                break;
            case DB_FIELDTYPE_DATETIME:
                dbType = "VARCHAR(50)";
                break;
            case DB_FIELDTYPE_DOUBLE:
                dbType = "DOUBLE";
                break;
            case DB_FIELDTYPE_STRING:
                // 使用字符串长度，目前不应该使用构造时候的默认值
                dbType = "VARCHAR(" + structField.iMaxLen + ")";
                break;
            default:
                // 同上
                dbType = "VARCHAR(" + structField.iMaxLen + ")";
                break;
        }
        return dbType;
    }

    /**
     * Only reached when structField is set. getDictionaryWhere also sets dictionaryName, which the
     * getDictionary lookup right after depends on, so the two calls must keep this order.
     */
    private void initDictionary() {
        boolean hasDic = structField.hasDictionary();
        // Setting the checkbox fires its listener, which shows or hides the dictionary views.
        cbUsedDictionary.setChecked(hasDic);

        if (hasDic) {
            sCodeTableWhere = structField.sCodeTableWhere;
            dictionaryWhere = getDictionaryWhere(structField);
            tvFieldDictionary.setText(dictionaryWhere);
            DoMainNameDic dictionary = getDictionary(dictionaryName);
            if (dictionary != null) {
                chooseDictionary = dictionary;
                updateDictionary(chooseDictionary);
            }
        }
    }

    private DoMainNameDic getDictionary(String name) {
        for (DoMainNameDic dic : DataManager.getInstance().getDictionarys().getDictionaryList()) {
            // Exact match on the domain name; null when no dictionary has it.
            if (name.equals(dic.getDoMainName())) {
                return dic;
            }
        }
        return null;
    }

    /**
     * Example: the condition [C_DOMAINNAME]=''Soil'' AND I_JB=2 splits on a case-insensitive AND
     * between spaces; the first part's value after '=' loses its quotes, giving Soil, which
     * becomes dictionaryName, and the second part with I_JB replaced by 级别 is appended directly,
     * giving Soil级别=2.
     */
    private String getDictionaryWhere(StructField structField) {
        String str = structField.sCodeTableWhere;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String[] names = str.split("(?i)\\sAND\\s");
        String name = "";
        if (names.length > 0) {
            String[] vs = names[0].trim().split("=");
            name = vs[1].replace("'", "");
            dictionaryName = name;
        }
        if (names.length > 1) {
            name += names[1].trim().replaceAll("(?i)I_JB", "级别");
        }
        return name;
    }

    /**
     * Empty name, empty alias or a length with non-digit characters shows a toast and returns
     * false before structField is touched. Otherwise the form values are copied onto structField,
     * creating it for new fields.
     */
    private boolean checkInputData() {
        String fieldName = tvFieldName.getText().toString().trim();
        String fieldAliasName = tvFieldAlias.getText().toString().trim();
        String textFieldLength = tvFieldLength.getText().toString().trim();

        if (TextUtils.isEmpty(fieldName)) {
            AlertDialogs.getInstance().showShortToast(this, "字段名不可以为空");
            return false;
        }
        if (TextUtils.isEmpty(fieldAliasName)) {
            AlertDialogs.getInstance().showShortToast(this, "字段别名不可以为空");
            return false;
        }
        if (!TextUtils.isDigitsOnly(textFieldLength)) {
            AlertDialogs.getInstance().showShortToast(this, "字段长度只可为数字");
            return false;
        }
        if (structField == null) {
            structField = new StructField();
            structField.dbTableName = tableName;
            structField.sTableID = getTableIdFromTableName(tableName);
        }
        structField.sFieldName = fieldName;
        structField.sFieldAliasName = fieldAliasName;
        structField.dbFieldType = fieldType;
        structField.dataType = getFieldDataType(fieldType);
        structField.iMaxLen = Integer.parseInt(textFieldLength);
        structField.iDecimalDigits = getNumberDigits();

        // The dictionary is kept only when the box is checked and a condition exists; otherwise
        // every dictionary and relation value on the field is cleared.
        boolean isChecked = cbUsedDictionary.isChecked();
        if (isChecked && !TextUtils.isEmpty(sCodeTableWhere)) {
            structField.isConfigDictionary = false;
            if (chooseDictionary != null) {
                structField.sCodeTablePK = chooseDictionary.getTableName();
            }
            structField.sCodeTableWhere = sCodeTableWhere;
            // Group values are applied only when both are set; groupIndex is parsed as an integer.
            if (!TextUtils.isEmpty(groupIndex) && !TextUtils.isEmpty(groupName)) {
                structField.setRelationGroup(groupName);
                structField.setiRelationIndex(Integer.valueOf(groupIndex));
            }
        } else {
            structField.configDictionaryName = "";
            structField.sCodeTablePK = "";
            structField.sCodeTableWhere = "";
            structField.setRelationGroup("");
            structField.setiRelationIndex(0);
        }
        return true;
    }

    /**
     * Live modes use the registered table id; cache modes use the table name in its place.
     */
    private String getTableIdFromTableName(String tableName) {
        if (openWith == OPEN_WITH_CREATE_FIELD || openWith == OPEN_WITH_EDIT_FIELD) {
            return DataManager.getInstance().getTable(tableName).tableEntity.tableId;
        }
        return tableName;
    }

    /**
     * Returns 0 when the digits text is empty or cannot be parsed.
     */
    private int getNumberDigits() {
        String numberdigitString = tvFieldNumberDigits.getText().toString().trim();
        if (!TextUtils.isEmpty(numberdigitString)) {
            try {
                return Integer.parseInt(numberdigitString);

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        return 0;
    }

    /**
     * Level clause appended to the dictionary condition, e.g. " AND I_JB>=2"; empty when no level
     * is chosen.
     */
    public String filter;
    /**
     * Relation group set by the dictionary dialog; used only together with groupIndex.
     */
    public String groupName;
    public String groupIndex;
    /**
     * Condition saved on the field; the domain name is enclosed in doubled single quotes.
     */
    private String sCodeTableWhere;

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
    }

    /**
     * Hides the keyboard first. With no dictionaries it offers a jump to dictionary management and
     * stops; otherwise it opens the picker preselected on dictionaryName.
     */
    public void chooseDictionary(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(tvFieldName.getWindowToken(), 0);

        // 提示跳转到字典管理
        int dicsCount = DataManager.getInstance().getDictionarys().getDictionaryList().size();
        if (dicsCount <= 0) {
            AlertDialogs.getInstance().showCustomViewDialog(view.getContext(), Constances.app_name, "当前数据中没有字典！是否进入字典管理页面",
                    false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) {
                            if (view.getId() == R.id.dialog_sure) {
                                startActivity(DictionaryManagerActivity.class);
                            }
                            dialog.dismiss();
                        }
                    });
            return;
        }

        SelectDictionaryDialog dialog = new SelectDictionaryDialog();
        dialog.setPositiveListen(new SelectDictionaryDialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final DoMainNameDic aChooseDictionary, final String relation,
                                final String jb) {
                new TryRunMethod(StructFieldActivity.this) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        setActionInfo("选择字典级别");
                        StructFieldActivity.this.isEdited = true;
                        if (aChooseDictionary != null) {
                            chooseDictionary = aChooseDictionary;
                            dictionaryName = aChooseDictionary.getDoMainName();
                            String name = dictionaryName;
                            filter = "";
                            // When relation or level is 空, no level filter is added and group
                            // values are taken from another field that already uses this
                            // dictionary, if one exists.
                            if ("空".equals(relation) || "空".equals(jb)) {
                                GroupInfo groupInfo = getGroupInfo(dictionaryName);
                                if (groupInfo != null) {
                                    StructFieldActivity.this.groupName = groupInfo.groupName;
                                    StructFieldActivity.this.groupIndex = groupInfo.groupIndex;
                                }
                            } else if (relation.equals("等于")) {
                                name = name + " 第" + jb + "级";
                                groupName = getNotRepeatGroupName(DataManager.getInstance().getTempDataProvider(),
                                        aChooseDictionary.getDoMainName(), jb);
                                groupIndex = jb;
                                filter = " AND I_JB=" + jb;
                            } else if (relation.equals("大于")) {
                                name = name + " 级别>" + jb;
                                filter = " AND I_JB>" + jb;
                            } else {
                                name = name + " 级别>=" + jb;
                                filter = " AND I_JB>=" + jb;
                            }
                            // Example: dictionary D with filter " AND I_JB=2" gives
                            // [C_DOMAINNAME]=''D'' AND I_JB=2.
                            sCodeTableWhere = "[C_DOMAINNAME]=''" + dictionaryName + "''" + filter;
                            dictionaryWhere = name;
                            tvFieldDictionary.setText(name);
                            updateDictionary(chooseDictionary);
                        }
                        dialogInterface.dismiss();
                    }
                };
            }
        });
        dialog.show(this, dictionaryName);
    }

    /**
     * Group name and index pair returned by getGroupInfo.
     */
    public class GroupInfo {
        public String groupName;
        public String groupIndex;
    }

    // 查询该字典已有的关联组信息
    private GroupInfo getGroupInfo(String dicName) {
        // Matches metadata rows whose condition contains the dictionary name as a substring and
        // whose relation group is not blank; the first row's group, made unique for this table,
        // and its index are returned, or null when no row matches.
        String sql = "SELECT " + "S_RELATIONGROUP,I_RELATIONINDEX FROM " + DBConstant.TN_TABLEMETADATA
                + " where S_CODETABLEWHERE like " + "'%" + escapeSqlText(dicName) + "%'"
                + " and S_RELATIONGROUP is not null and trim(S_RELATIONGROUP)<>''";
        IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
        RecordSet recordSet = dataProvider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
            String relationGroup = recordSet.get(0).getValue("S_RELATIONGROUP");
            String relationIndex = recordSet.get(0).getValue("I_RELATIONINDEX");
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.groupName = getNotRepeatGroupName(dataProvider, relationGroup, relationIndex);
            groupInfo.groupIndex = relationIndex;
            return groupInfo;
        }
        return null;
    }

    // 返回不重复的组名
    private String getNotRepeatGroupName(IDataProvider dataProvider, String relationGroup, String relationIndex) {
        // Without a structField the group is returned unchanged. Otherwise one letter from 'A'
        // onward is appended to the base until no row of this table has that group and index: base
        // G taken gives GA, then GB, each time on the original base.
        if (structField != null) {
            String newGroupName;
            String tableid = structField.sTableID;
            newGroupName = relationGroup;
            int i = 65;
            while (hasGroupName(dataProvider, tableid, newGroupName, relationIndex)) {
                newGroupName = relationGroup + (char) i;
                i++;
            }
            return newGroupName;
        }
        return relationGroup;
    }

    // 是否组名相同
    private boolean hasGroupName(IDataProvider dataProvider, String tableid, String relationGroup, String index) {
        // True when any metadata row of the table has this group and index; the index is inserted
        // as a bare number.
        String sql = "SELECT " + "* FROM " + DBConstant.TN_TABLEMETADATA + " where S_TABLEID=" + "'" + escapeSqlText(tableid) + "'"
                + " and S_RELATIONGROUP='" + escapeSqlText(relationGroup) + "' and I_RELATIONINDEX=" + index;
        RecordSet recordSet = dataProvider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
            return true;
        }
        return false;
    }

    private void updateDictionary(DoMainNameDic dic) {
        // Replaces the list content with the dictionary's brief entries.
        adapter.setData(dic.getBriefInformation(), true);
    }



    public void chooseFieldNumberDigits(View view) {
    }

    /**
     * Popup rows come from the same list the click position indexes, so names and types stay
     * aligned.
     */
    public void chooseFieldType(View v) {
        ArrayList<DataTypes.DBFieldType> types = getDbFieldTypes();
        ArrayList<String> typesString = getTypeNames(types);
        DownwardPopupWindow popupWindow = new DownwardPopupWindow(this,
                5, v, typesString, null,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        isEdited = true;
                        setFieldType(types.get(position));
                    }
                });
        popupWindow.show();
    }

    public void chooseFieldNumberdigits(View v) {
        final ArrayList<String> numberdigits = new ArrayList<String>();
        // Offers 1 through 8 digits.
        for (int i = 1; i < 9; i++) {
            numberdigits.add(i + "");
        }
        DownwardPopupWindow popupWindow = new DownwardPopupWindow(this,
                5, v, numberdigits, null,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        isEdited = true;
                        tvFieldNumberDigits.setText(numberdigits.get(position));
                    }
                });
        popupWindow.show();
    }

    private ArrayList<String> getTypeNames(ArrayList<DataTypes.DBFieldType> types) {
        ArrayList<String> typeNames = new ArrayList<String>();
        for (DataTypes.DBFieldType type : types) {
            typeNames.add(getFieldTypeName(type));
        }
        return typeNames;
    }

    /**
     * Sets the popup order; BLOB and TIME are not offered.
     */
    private ArrayList<DataTypes.DBFieldType> getDbFieldTypes() {
        ArrayList<DataTypes.DBFieldType> types = new ArrayList<DataTypes.DBFieldType>();
        types.add(DataTypes.DBFieldType.DB_FIELDTYPE_STRING);
        types.add(DataTypes.DBFieldType.DB_FIELDTYPE_INTEGER);
        types.add(DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE);
        types.add(DataTypes.DBFieldType.DB_FIELDTYPE_DATE);
        types.add(DataTypes.DBFieldType.DB_FIELDTYPE_DATETIME);
        return types;
    }

    /**
     * Non-string types uncheck the dictionary box, hiding its views. A default length is written
     * only into an empty box: 150 for string, 50 otherwise.
     */
    private void setFieldType(DataTypes.DBFieldType type) {
        this.fieldType = type;
        if (fieldType != DataTypes.DBFieldType.DB_FIELDTYPE_STRING) {
            cbUsedDictionary.setChecked(false);
        }
        tvFieldType.setText(getFieldTypeName(type));
        if (TextUtils.isEmpty(tvFieldLength.getText().toString())) {
            if (type == DataTypes.DBFieldType.DB_FIELDTYPE_STRING) {
                tvFieldLength.setText(String.valueOf(150));
            } else {
                tvFieldLength.setText(String.valueOf(50));
            }
        }
        // The digits row shows only for double, and choosing double resets digits to 2;
        // refreshView writes a stored field's digits after this call, so they are kept.
        if (type != DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE) {
            findViewById(R.id.templayer_numberdigits_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.templayer_numberdigits_ll).setVisibility(View.VISIBLE);
            tvFieldNumberDigits.setText("2");
        }
    }

    private String getFieldTypeName(DataTypes.DBFieldType type) {
        return StructField.fieldTypeToString(type);
    }

    /**
     * A new or edited field asks for confirmation unless name and alias are both blank; cancelling
     * keeps the screen open. An unchanged existing field closes directly.
     */
    private void checkInterruptCreate() {
        if (structField == null || isEdited) {
            String fieldName = tvFieldName.getText().toString().trim();
            String fieldAliasName = tvFieldAlias.getText().toString().trim();
            if (TextUtils.isEmpty(fieldName) && TextUtils.isEmpty(fieldAliasName)) {
                finish();
            } else {
                AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "字段编辑中，确认要返回吗？", false,
                        new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                dialog.dismiss();
                                if (view.getId() == R.id.dialog_cancel) {
                                    return;
                                }
                                finish();
                            }
                        });
            }
        } else {
            finish();
        }
    }

    /**
     * Converts the field type to the integer stored in ZDBFieldInfo; several types share a code,
     * and types without a case get 0.
     */
    private static int getMZFieldType(DataTypes.DBFieldType type) {
        int fieldType = 0;
        switch (type) {
            case DB_FIELDTYPE_BLOB:
                fieldType = 9;
                break;
            case DB_FIELDTYPE_DATE:
                fieldType = 10;
                break;
            case DB_FIELDTYPE_DATETIME:
                fieldType = 10;
                break;
            case DB_FIELDTYPE_DOUBLE:
                fieldType = 7;
                break;
            case DB_FIELDTYPE_INTEGER:
                fieldType = 4;
                break;
            case DB_FIELDTYPE_STRING:
                fieldType = 10;
                break;
            default:
                fieldType = 0;
                break;
        }
        return fieldType;
    }
}
