/*
 * Cell view for picking several dictionary entries at once. The stored value is a comma-joined
 * string of item codes, and the visible text is built from the dictionary items that match those
 * codes. initData stores the codes and the model, starts an asynchronous dictionary load and shows
 * the codes straight away. When the load succeeds, the view redisplays them as names. A click or
 * continueEditing opens a MultipleChoicePanel preselected from the stored codes, and the selection
 * is turned back into a code string, stored with setValue and reported to cellViewListen.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.panel.MultipleChoicePanel;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class MzMultipleChoiceView extends MzCellView {

    /**
     * Null until a load succeeds. While it is null, getName shows the raw codes and showPanel
     * refuses to open.
     */
    private Dictionary dictionary;

    /**
     * 初始值
     */
    private String value;

    /**
     * 获取字典结束？
     */
    private boolean getDictionaryEnd;

    private IDictionaryModel dictionaryModel;

    /**
     * Joins codes in items2value and splits them in getInitValues and getName. String.split reads
     * it as a regular expression, and for a comma that matches the comma itself.
     */
    private String splitChar = ",";

    private IDataBean dataBean;

    public MzMultipleChoiceView(Context context, int type) {
        super(context, type);
        init();
    }

    public MzMultipleChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void continueEditing() {
        showPanel(this.getContext());
    }

    /**
     * Lets cellViewListen cancel the edit first, ending here when beforeEditCellView answers true.
     * After that it either reports that the dictionary is not ready or opens the panel.
     */
    private void showPanel(Context context) {
        if (this.cellViewListen != null) {
            if (this.cellViewListen.beforeEditCellView(this)) {
                return;
            }
        }

        // getDictionaryEnd false means a load is still running. True with no dictionary means the
        // last load failed, so a new load is started, this time with errors shown. In both cases
        // the toast appears and no panel opens.
        if (dictionary == null) {
            if (getDictionaryEnd) {
                // 说明获取字典的那个过程，获取失败
                getDictionary(true);
            }
            // 说明第一次调用，获取字典中（正在获取字典）
            Toast.makeText(this.getContext(), "获取字典中……，请稍后再试。", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipleChoicePanel panel = new MultipleChoicePanel(context, getDataKey(),getTitle());
        // Preselection comes from the stored codes, e.g. value "01,03" gives ["01", "03"].
        panel.initData(dictionary, getInitValues(value));
        panel.setPanelListen(new MultipleChoicePanel.MultipleChoicePanelListen() {
            @Override
            public boolean onSelectItems(String s, List<DictionaryItem> list) {
                // Stored before setValue so the field and the displayed names stay in step; the
                // listener gets the same joined string.
                value = items2value(list);
                // 这里不能用setText显示，要用setValue
                MzMultipleChoiceView.this.setValue(value);
                if (cellViewListen != null) {
                    cellViewListen.onValueChange(s, value);
                }

                return false;
            }

            @Override
            public boolean beforeValueChange(String code, List<DictionaryItem> list) {
                if (cellViewListen != null) {
                    // The candidate list is joined the same way as a final selection, and the
                    // listener's answer is passed back to the panel; with no listener it returns
                    // false.
                    return cellViewListen.beforeValueChange(code, items2value(list));
                }
                return false;
            }
        });
        panel.show();
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListen != null) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    /**
     * Joins the selected items' codes with splitChar in list order: codes "01" and "03" give
     * "01,03". A null or empty list gives an empty string.
     */
    private String items2value(List<DictionaryItem> list) {
        String item2value = "";
        if (list == null || list.isEmpty()) {
            return item2value;
        }

        StringBuilder sb = new StringBuilder();
        int k = 0;
        for (DictionaryItem dictionaryItem : list) {
            // k counts the items already seen, so the separator goes before every item except the
            // first.
            if (k++ != 0) {
                sb.append(splitChar);
            }
            sb.append(dictionaryItem.getCode());
        }

        return sb.toString();
    }

    /**
     * Splits a stored code string into a list without trimming. A null or empty string gives an
     * empty list, and String.split drops trailing empty parts, so "01," gives ["01"].
     */
    private List<String> getInitValues(String values) {
        List<String> initValues = new ArrayList<>();

        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split(splitChar);
            for (String str : split) {
                initValues.add(str);
            }
        }
        return initValues;
    }

    public MzMultipleChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 重要：这里传递的是code字符串
     * 用于展示名称
     */
    @Override
    public void setValue(String code) {
        // Stores codes, not names; the text is derived through getName, so the display follows
        // whatever dictionary is loaded at that moment.
        this.value = code;
        setText(getName(value));
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_dictionary;
    }

    private void init() {
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
    }

    /**
     * Maps each trimmed code to its dictionary item's toString and keeps unknown codes as they
     * are. With item 01 known and 99 not, "01, 99" gives the item's text, a comma, then "99". With
     * no dictionary the whole string comes back unchanged.
     */
    private String getName(String textCode) {
        String s = "";
        if (TextUtils.isEmpty(textCode)) {
            return s;
        }

        if (dictionary == null) {
            // 无法获取字典的情况
            return textCode;
        }

        StringBuilder sb = new StringBuilder();

        String[] split = textCode.split(splitChar);

        for (int i = 0; i < split.length; i++) {
            String code = split[i].trim();
            DictionaryItem item = dictionary.getDictionaryItemByCode(code);

            if (i != 0) {
                sb.append(splitChar);
            }

            if (item != null) {
                sb.append(item.toString());
            } else {
                sb.append(code);
            }
        }

        return sb.toString();
    }

    /**
     * Clears the end flag and hides the error view, then asks dictionaryModel for this cell's
     * dictionary. showError decides whether a failure is reported in the view.
     */
    private void getDictionary(final boolean showError) {
        getDictionaryEnd = false;
        tvErrorView.setVisibility(View.GONE);

        dictionaryModel.getDictionary(cell, dataBean, new ResponseCallback<Dictionary>() {

            @Override
            public void success(final Dictionary dictionary) {
                // Stored on the UI thread, dictionary before the end flag, then redisplayed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MzMultipleChoiceView.this.dictionary = dictionary;
                        getDictionaryEnd = true;
                        // 显示
                        setValue(value);
                    }
                });
            }

            @Override
            public void fail(final String message) {
                // Set on the callback's thread; this flag is what lets the next showPanel call
                // retry the load.
                getDictionaryEnd = true;
                if (showError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError("【" + cell.getTitle() + "】获取字典失败：" + message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化数据
     *
     * @param value
     * @param dictionaryModel
     */
    public void initData(String value, IDictionaryModel dictionaryModel) {
        // Delegates with no data bean.
        initData(value, dictionaryModel, null);
    }

    /**
     * 初始化数据
     *
     * @param value
     * @param dictionaryModel
     * @param dataBean
     */
    public void initData(String value, IDictionaryModel dictionaryModel, IDataBean dataBean) {
        this.dictionaryModel = dictionaryModel;
        this.value = value;
        this.dataBean = dataBean;
        // The load is started before setValue, so the codes show at once and are replaced by names
        // when success calls setValue again.
        getDictionary(false);
        setValue(value);
    }

    @Override
    public int getType() {
        return 6;
    }

    // ================================特殊控件处理==============================================
    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // A disabled cell shows a warning instead of the panel.
            if (cell.isUnEnabled()) {
                showEditWarning(v.getContext());
                return;
            }
            showPanel(v.getContext());
        }
    };
}
