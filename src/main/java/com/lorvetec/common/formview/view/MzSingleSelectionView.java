/*
 * Cell view for picking one dictionary entry. The stored value is a single item code, and the
 * shown text is that item's name, or the code itself when no dictionary or matching item is
 * available. initData stores the code and model and starts an asynchronous dictionary load. On
 * success the dictionary is kept, pushed into any panel still open, and the code is redisplayed. A
 * click or continueEditing opens a SingleChoicePanel; a selection is stored, reported to
 * cellViewListen and followed by clearing every cell down the child chain.
 */
package com.lorvetec.common.formview.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.panel.SingleChoicePanel;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.NetUtil;
import com.calvira.dradavo.view.AlertDialogs;

public class MzSingleSelectionView extends MzCellView {

    /**
     * Null until a load succeeds; the panel may be opened while it is still null.
     */
    protected Dictionary dictionary;

    /**
     * 初始值
     */
    protected String initValue;
    /**
     * 获取字典结束？
     */
    private boolean getDictionaryEnd;
    private IDictionaryModel dictionaryModel;
    private IDataBean dataBean;
    /**
     * Held only while a panel is open, so that a dictionary arriving later can be handed to it;
     * cleared on dismiss.
     */
    private SingleChoicePanel panel;

    public MzSingleSelectionView(Context context, int type) {
        super(context, type);
        initView();
    }

    public MzSingleSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void continueEditing() {
        showSelectPanel(getContext());
    }

    /**
     * A true answer from beforeEditCellView cancels opening. Otherwise the panel preselects
     * initValue and opens whether or not the dictionary has arrived.
     */
    private void showSelectPanel(Context context) {
        if (cellViewListen != null) {
            if (cellViewListen.beforeEditCellView(this)) {
                return;
            }
        }
        panel = new SingleChoicePanel(context, getDataKey(), getTitle());
        panel.initData(dictionary, initValue);
        panel.setPanelListen(getSelectListen());
        panel.show();
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                panel = null;
                if (cellViewListen != null) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    /**
     * Checks the connection first, then the INTERNET permission. If either fails, it shows an
     * alert and returns false; otherwise it returns true.
     */
    private boolean checkNetWork(Activity activity) {
        if (!NetUtil.isConnected(activity)) {
            AlertDialogs.showAlertDialog(activity, "请检查网络是否可用。");
            return false;
        }

        int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            AlertDialogs.showAlertDialog(activity, "没有网络权限。");
            return false;
        }

        return true;
    }

    public MzSingleSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_dictionary;
    }

    private void initView() {
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
    }

    @Override
    public void setValue(String value) {
        // initValue also holds the current value. Each setValue overwrites it, so the next panel
        // and later redisplays use the latest code.
        this.initValue = value;
        setText(getName(this.initValue));
    }

    public SingleChoicePanel.SingleChoicePanelListen getSelectListen() {
        return selectListen;
    }

    /**
     * An empty code gives an empty string. Otherwise it returns the matching item's toString,
     * falling back to the code when there is no dictionary or no match.
     */
    private String getName(String itemCode) {
        final String name = "";

        if (TextUtils.isEmpty(itemCode)) {
            // code为空，返回空字符串
            return name;
        }

        if (dictionary == null) {
            // 无法获取字典的情况
            return itemCode;
        }

        DictionaryItem item = dictionary.getDictionaryItemByCode(itemCode);
        if (item != null) {
            return item.toString();
        }

        return itemCode;
    }

    public void initData(String value, IDictionaryModel dictionaryModel) {
        initData(value, dictionaryModel, null);
    }

    /**
     * @param value           默认值
     * @param dictionaryModel 字典模型
     * @param dataBean        info数据
     */
    public void initData(String value, IDictionaryModel dictionaryModel, IDataBean dataBean) {
        this.dictionaryModel = dictionaryModel;
        this.initValue = value;
        this.dataBean = dataBean;
        getDictionary(false);
        setValue(value);
    }

    /**
     * Hides the error view first. With no model it returns at once, leaving getDictionaryEnd as it
     * was.
     */
    protected void getDictionary(final boolean showError) {
        tvErrorView.setVisibility(View.GONE);

        if (dictionaryModel == null) {
            return;
        }
        getDictionaryEnd = false;

        dictionaryModel.getDictionary(cell, dataBean, new ResponseCallback<Dictionary>() {

            @Override
            public void success(Dictionary dictionary) {
                // The flag and the dictionary field are set on the callback's thread; only the
                // panel update and the redisplay are posted to the UI thread.
                getDictionaryEnd = true;
                MzSingleSelectionView.this.dictionary = dictionary;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A panel opened before the load finished receives the dictionary now.
                        if (panel != null) {
                            panel.setDictionary(MzSingleSelectionView.this.dictionary);
                        }
                        // 显示
                        setValue(initValue);
                    }
                });

            }

            @Override
            public void fail(final String message) {
                getDictionaryEnd = true;
                // Errors are shown only when asked for; initData passes false.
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

    @Override
    public int getType() {
        return 5;
    }
    // ================================特殊控件处理==============================================

    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            if (cell.isUnEnabled()) {
                showEditWarning(v.getContext());
                return;
            }
            showSelectPanel(v.getContext());
        }
    };
    private SingleChoicePanel.SingleChoicePanelListen selectListen = new SingleChoicePanel.SingleChoicePanelListen() {


        @Override
        public boolean beforeSelectChange(String s, DictionaryItem dictionaryItem) {
            if (cellViewListen != null) {
                // A cleared selection is reported as an empty code.
                String code = dictionaryItem == null ? "" : dictionaryItem.getCode();
                return cellViewListen.beforeValueChange(s, code);
            }
            return false;
        }

        @Override
        public boolean onSelectItems(String s, DictionaryItem dictionaryItem) {
            String code = dictionaryItem == null ? "" : dictionaryItem.getCode();
            // Stored and displayed first, then reported to the listener.
            setValue(code);

            if (cellViewListen != null) {
                cellViewListen.onValueChange(s, code);

                // 清空级联子单元格的值
                MzCell childCell = MzSingleSelectionView.this.cell.getChildCell();
                // Reports each descendant's data key with an empty value: for a chain A → B → C, a
                // selection in A reports B and C as cleared. This runs only when a listener is
                // set.
                while (childCell != null) {
                    cellViewListen.onValueChange(childCell.getDataKey(), "");
                    childCell = childCell.getChildCell();
                }
            }

            return false;
        }
    };
}
