/*
 * Shows a cascading group of dictionary fields as one comma-separated text and edits them through
 * a DictionaryGroupPanel. initData stores the dictionary model, then setDataBean rebuilds a cache
 * of dictionaries keyed by field and parent value and redraws the text. Dictionaries load
 * asynchronously; each success is stored in dicCache and triggers a redraw on the UI thread, so
 * codes shown raw at first can turn into item names later. Selections from the panel are reported
 * per sub-field to cellViewListen, converted through the registered DictionaryBusiness when there
 * is one, and the text is rebuilt from the item names.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzField;
import com.lorvetec.common.formview.business.DictionaryBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.panel.DictionaryGroupPanel;

import java.util.HashMap;
import java.util.List;

/**
 * 上下级的 单元显示控件
 */
public class MzGroupCellView extends MzCellView implements DictionaryGroupPanel.GroupPanelListen {

    /**
     * 值或名称为空时显示的文本
     */
    public static String EMPTY_VALUE = "空值";

    public MzGroupCellView(Context context, int cellWidth) {
        super(context, cellWidth);

        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
        // Long texts are cut at the start, so the end of the joined text stays visible.
        tvValue.setEllipsize(TextUtils.TruncateAt.START);
    }

    /**
     * A disabled cell shows a warning; otherwise the group panel opens.
     */
    private final View.OnClickListener listen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cell.isUnEnabled()) {
                showEditWarning(getContext());

            } else {
                showPanel();
            }
        }
    };

    @Override
    protected void continueEditing() {
        showPanel();
    }

    private void showPanel() {

        //触发失去焦点
        if (null != cellViewListen) {
            cellViewListen.beforeEditCellView(this);
        }

        List<MzField> mzFieldList = cell.getGroupCells();
        // A cell with no group fields is treated as a configuration error and no panel opens.
        if (null == mzFieldList || mzFieldList.size() <= 0) {
            showError("表单配置错误。");
            return;
        }

        // The panel receives the current dataBean and dictionaryModel, both null until initData
        // has run.
        DictionaryGroupPanel panel = new DictionaryGroupPanel(getContext(), mzFieldList, dataBean);
        panel.setDictionaryModel(dictionaryModel);
        panel.setGroupPanelListen(this);
        panel.show();
        // The dismiss listener is attached after show(); closing the panel clears the form's
        // current focus.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cellViewListen) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    /**
     * 此控件不支持单值设置
     */
    @Override
    public void setValue(String value) {
        throw new RuntimeException("请调用 setValue(String gps_x,String gps_y)方法。");
    }


    @Override
    public boolean onSelectData(MzField field, List<MzField> values) {
        if (null != cellViewListen) {
            DictionaryBusiness dictionaryBusiness = FormBusinessManager.getInstance().getDictionaryBusiness();
            // Each sub-field reports its code, unless DictionaryBusiness maps the selected item to
            // a non-null value, which is reported instead.
            for (MzField subField : values) {
                String showCode = subField.getCode();
                if (dictionaryBusiness != null) {
                    String tempCode = dictionaryBusiness.dictionaryItem2Value(subField,
                            subField.getValue());
                    if (tempCode != null) {
                        showCode = tempCode;
                    }
                }
                cellViewListen.onValueChange(subField.getDataKey(), showCode);
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Names are joined with commas and blank names become EMPTY_VALUE; for example names "A",
        // "" and "C" give "A,空值,C".
        for (int i = 0, size = values.size(); i < size; i++) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            String name = values.get(i).getName();

            if (TextUtils.isEmpty(name)) {
                name = EMPTY_VALUE;
            }
            stringBuilder.append(name);
        }
        setText(stringBuilder.toString());
        return false;
    }

    @Override
    public boolean beforeValueChange(MzField field, List<MzField> values) {
        if (null != cellViewListen) {
            // Only the group field's own data key and code are checked; without a listener the
            // result is false.
            return cellViewListen.beforeValueChange(field.getDataKey(), field.getCode());
        }
        return false;
    }


    private IDataBean dataBean;

    public void setDataBean(IDataBean dataBean) {
        this.dataBean = dataBean;
        // Dictionaries are requested before refresh, so refresh draws with whatever is already
        // cached and later callbacks redraw again.
        initDictionary();
        refresh();
    }

    private void refresh() {
        setText(getShowText(dataBean));
    }

    private HashMap<String, Dictionary> dicCache = new HashMap<>();

    private void initDictionary() {
        // A new map drops dictionaries cached under earlier parent values.
        dicCache = new HashMap<>();
        List<MzField> mzFieldList = cell.getGroupCells();
        if (null == dataBean || null == mzFieldList) {
            return;
        }

        for (MzField field : mzFieldList) {
            String parent = field.getParentFiled();
            // Root fields are requested directly; a child field is requested only when its parent
            // already has a value, since its dictionary id includes that value.
            if (TextUtils.isEmpty(parent)) {//没有父级字段
                //获取字典，从缓存字典中设置单元控件的显示
                getDictionarySync(field, dataBean, false);

            } else {
                String parentValue = dataBean.getValue(parent);//所对应的父级字段
                if (!TextUtils.isEmpty(parentValue)) {
                    //获取字典，从缓存字典中设置单元控件的显示
                    getDictionarySync(field, dataBean, false);
                }
            }
        }
    }

    private String getShowText(IDataBean dataBean) {
        String showValue = "";
        List<MzField> mzFieldList = cell.getGroupCells();
        if (null == dataBean || null == mzFieldList) {
            return showValue;
        }

        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (MzField field : mzFieldList) {
            if (index != 0) {
                builder.append(",");
            }
            index++;
            // Each field shows the dictionary item for its stored code, the raw code when no
            // cached dictionary or matching item exists, or EMPTY_VALUE when blank; for example
            // code "01" shows "01" until its dictionary arrives, then the item's text.
            String value = dataBean.getValue(field.getDataKey());
            if (TextUtils.isEmpty(value)) { //值为空时,显示“空值”
                builder.append(EMPTY_VALUE);
                continue;
            }

            Dictionary dictionary = getDictionaryByCache(getDictionaryId(field));
            if (null != dictionary) {
                DictionaryItem item = dictionary.getDictionaryItemByCode(value);
                if (null != item) {
                    //记录已选中的字典子项
                    field.setValue(item);
                    //展示字典子项代表的值
                    builder.append(item.toString());
                } else {
                    //字典子项无法与value对应时，直接展示value
                    builder.append(value);
                }
            } else {
                //获取不到字典时直接展示value
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /**
     * 从缓存中获取字典
     *
     * @param dictionaryId
     * @return
     */
    private Dictionary getDictionaryByCache(String dictionaryId) {
        return dicCache.get(dictionaryId);
    }

    private void getDictionarySync(final MzField field, final IDataBean dataBean, final boolean isError) {
        // Without a model nothing is requested, and the text keeps showing raw codes.
        if (null == dictionaryModel) {
            return;
        }
        // The id is computed once, before the request is sent.
        final String dictionaryId = getDictionaryId(field);
        dictionaryModel.getDictionary(field, dataBean, new ResponseCallback<Dictionary>() {

            @Override
            public void success(Dictionary response) {
                // A success resets the failure counter, so later requests get their full number of
                // tries again.
                field.setErrorCount(0);

                // The id comes from the parent's value at the time of the request, not at the
                // time of the callback.
                dicCache.put(dictionaryId, response);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void fail(final String msg) {
                //失败时重试，累计失败3次后停止
                if (field.errorCountAdd() >= 3) {
                    if (isError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(field.getTitle() + "获取字典失败：" + msg);
                            }
                        });
                    }
                } else {
                    getDictionarySync(field, dataBean, isError);
                }
            }
        });
    }

    /**
     * Root fields use their data key alone, while a child appends the parent's current value, so
     * key "city" with parent value "310000" gives "city310000" and each parent value caches its
     * own dictionary.
     */
    private String getDictionaryId(MzField field) {
        if (TextUtils.isEmpty(field.getParentFiled())) {
            return field.getDataKey();
        } else {
            String value = dataBean.getValue(field.getParentFiled());
            return field.getDataKey() + value;
        }
    }

    private IDictionaryModel dictionaryModel;

    /**
     * 初始化显示数据
     *
     * @param dataBean        关联的“主体信息”对象；
     * @param dictionaryModel 用于访问“字典库”的 Model；
     */
    public void initData(IDataBean dataBean, IDictionaryModel dictionaryModel) {
        // The model must be set before setDataBean, which requests dictionaries through it.
        this.dictionaryModel = dictionaryModel;

        //设置主体信息，重绘；
        setDataBean(dataBean);
    }

    @Override
    public int getType() {
        return 15;
    }
}
