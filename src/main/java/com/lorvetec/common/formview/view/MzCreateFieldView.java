/*
 * Edits a new form field in place: the user types a name and picks a type, and saving validates
 * both and asks a DynamicCellViewListen to create the real field. The typed name is mirrored into
 * the cell's title and the chosen type into the cell's state, which saveField reads back.
 * initData(formView, listener) must be called before saving or deleting, because both go through
 * formView's form, and without a listener no field is created. After a successful create, and on
 * the delete button, this placeholder cell is removed from the form and the form is refreshed.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.contract.FormContract;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

/**
 * 动态表单属性配置面板
 */
public class MzCreateFieldView extends MzCellView {

    private EditText etFieldName;
    private Spinner spFieldType;
    private FormContract.View formView;
    private DynamicCellViewListen dynamicCellViewListen;


    public MzCreateFieldView(Context context) {
        // Style 1 is passed but getLayoutId is overridden, so the create-field layout is inflated;
        // initData then binds its widgets after the superclass has inflated it.
        super(context, 1);
        initData();
    }

    /**
     * Field initializers run after the super constructor returns, so this listener exists before
     * the constructor body wires it up in initData.
     */
    private OnClickListener viewListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.im_delete_field_cell_view) {
                deleteCell();
            } else if (viewId == R.id.im_save_field_icon_cell_view) {
                saveField();
            }
        }
    };


    /**
     * Left empty because this layout has its own widgets; base fields such as tvValue stay null,
     * which the base class's null checks tolerate.
     */
    @Override
    public void initView(Context context) {
    }

    /**
     * 保存修改新增的字段。
     */
    private void saveField() {
        String title = cell.getTitle();

        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getContext(), "请填写字段名称", Toast.LENGTH_SHORT).show();
            return;
        }


        // The typed name is compared with existing data keys, not with titles.
        if (fieldExists(title)) {
            Toast.makeText(getContext(), "字段名称不允许重复。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The spinner stores -1 when no type is chosen, so a negative value means unselected.
        int type = cell.getState();
        if (type < 0) {
            Toast.makeText(getContext(), "请选择字段类型", Toast.LENGTH_SHORT).show();
            return;
        }


        addField(title, type, new UniCallBack() {
            @Override
            protected void onResult_try(int rst, String msg, Object tag) throws Exception {
                // A non-negative result removes this placeholder once the real field exists; a
                // negative one leaves it open for correction.
                if (rst >= 0) {
                    deleteCell();
                }
            }
        });


    }

    /**
     * 判断是否存在fieldName字段。
     */
    private boolean fieldExists(String fieldName) {
        MzForm form = this.formView.getForm();
        List<MzCell> cells = form.getCells();
        for (MzCell c : cells) {

            // 跳过类型为100的单元
            if (100 == c.getType()) {
                continue;
            }


            // Matching ignores case, so "Name" and "name" count as duplicates; cells of type 100
            // were skipped just above.
            String dataKey = c.getDataKey();
            if (dataKey.equalsIgnoreCase(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过回调新增字段
     *
     * @param fieldName 字段名称
     * @param fieldType 字段类型
     */
    private void addField(String fieldName, int fieldType, UniCallBack uniCallBack) {
        // Without a listener nothing is created and the callback never runs, so the panel stays
        // open.
        if (dynamicCellViewListen != null) {
            this.dynamicCellViewListen.onCreateField(getContext(),
                    fieldName, fieldType, uniCallBack);
        }
    }

    /**
     * 手动删除字段
     */
    private void deleteCell() {
        //关闭输入软键盘
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before removal, while etFieldName is still attached and has a
        // window token.
        manager.hideSoftInputFromWindow(etFieldName.getWindowToken(), 0);


        String dataKey = this.cell.getDataKey();
        // The placeholder is found by its data key and removed, then the form is redrawn without
        // it.
        this.formView.getForm().removeCell(dataKey);
        this.formView.refreshForm();
    }

    private void initData() {
        etFieldName = (EditText) findViewById(R.id.et_field_name_cell_view);
        spFieldType = (Spinner) findViewById(R.id.sp_field_type_cell_view);
        ImageView imSave = (ImageView) findViewById(R.id.im_save_field_icon_cell_view);
        ImageView imDeleteField = (ImageView) findViewById(R.id.im_delete_field_cell_view);


        imSave.setOnClickListener(viewListen);
        imDeleteField.setOnClickListener(viewListen);


        etFieldName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Each edit copies the text straight into the cell title, which saveField later
                // validates.
                cell.setTitle(str);
            }
        });

        spFieldType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int type;
                // Spinner position maps to type: 0 gives -1 (none), 1 gives 0, 2 gives 3, 3 gives
                // 8; getSelectType performs the reverse mapping.
                switch (position) {
                    case 0:
                        //第一项未选择类型
                        type = -1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 8;
                        break;
                    default:
                        //不识别的
                        type = -1;
                        break;
                }

                cell.setState(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etFieldName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next action saves the field directly.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveField();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_create_field_cell_view_layout;
    }

    public void setCell(MzCell cell) {
        super.setCell(cell);
        // Setting the text fires the watcher, which writes the same title back into the cell.
        this.etFieldName.setText(cell.getTitle());
        int selectItem = getSelectType(cell.getState());
        // Selecting the item fires onItemSelected, which rewrites the cell state with the mapped
        // type, e.g. state 3 selects position 2, which maps back to 3.
        this.spFieldType.setSelection(selectItem, true);
    }

    /**
     * 初始化数据
     */
    public void initData(FormContract.View formView, DynamicCellViewListen dynamicCellViewListen) {
        this.formView = formView;
        this.dynamicCellViewListen = dynamicCellViewListen;
    }

    /**
     * 根据字段属性，返回需要选中的按钮索引
     *
     * @param state 属性
     */
    private int getSelectType(int state) {
        int selectItem;
        // Unknown states, including -1, fall back to position 0, the unselected entry.
        switch (state) {
            case 0:
                selectItem = 1;
                break;
            case 3:
                selectItem = 2;
                break;
            case 8:
                selectItem = 3;
                break;
            default:
                selectItem = 0;
                break;
        }
        return selectItem;
    }


    /**
     * Left empty so errors are not drawn in this panel; saveField reports problems by toast
     * instead.
     */
    @Override
    public void showError(String msg) {
    }
}
