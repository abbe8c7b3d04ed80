/*
 * Handles taps on cell views and opens an input panel for the Cell stored in the tapped view's
 * tag. The click listener refuses everything when the whole list is read-only and asks any open
 * panel to close first. It then clears list focus and calls bindingPanel, which checks the cell's
 * YN state and lets an optional IListViewListen intercept. If nothing intercepts, it builds a
 * panel from the field metadata and the row's current value. The warning-write state goes through
 * a confirm dialog that re-enters bindingPanel with the check skipped. The layout id and parent
 * view set beforehand are given to every panel created.
 */
package com.draderio.mapzone.mzlistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * @ClassName: CellListen
 * @Description: 表格上列监听
 */
public class CellListen {
    private IListViewListen listListen;
    /**
     * List-wide flag checked before any per-cell YN state.
     */
    private boolean isReadOnly;
    private IListView listView;
    private PanelListen panelListen;
    private int showPanelLayoutId = -1;
    private FrameLayout panelParentView;

    public CellListen(IListView listView, PanelListen panelListen) {
        this.listView = listView;
        this.panelListen = panelListen;
    }

    public void setListListen(IListViewListen listListen) {
        this.listListen = listListen;
    }

    public MzOnClickListener clickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View source) throws Exception {
            if (isReadOnly) {
                Toast.makeText(source.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
                return;
            }
            IBasePanel currentPanel = InputTemplate.getCurrentPanel();
            if (currentPanel != null) {
                // If the open panel does not close (close returns false), the tap is dropped and
                // no new panel opens.
                if (!currentPanel.close()) {
                    return;
                }
            }
            listView.clearFocusView();
            bindingPanel(source, false);
        }
    };

    private void bindingPanel(View source, boolean preformShowPanel) {
        // Only TextView sources are handled, and their tag must be a Cell, or the cast fails.
        if (!(source instanceof TextView)) {
            return;
        }
        final TextView editText = (TextView) source;
        final Cell cell = (Cell) source.getTag();
        boolean showPanel = false;
        // True only when called from the warning dialog's confirm button, so the YN check is not
        // repeated and the dialog does not reappear.
        if (preformShowPanel) {
            showPanel = true;
        } else {
            showPanel = checkYNState(source, cell);
        }
        if (showPanel) {
            if (listListen != null) {
                // 把点击事件委托给listener处理，业务层要处理好是否弹出panel
                int returnResult = listListen.beforeShowPanel(this, source, cell);
                // A result of 1 cancels entirely, and 2 marks the view as current but shows no
                // panel; any other value goes on to the default panel.
                if (returnResult == 1) {
                    return;
                } else if (returnResult == 2) {
                    listView.setCurrentEditView(editText);
                    return;
                }
            }
            listView.setCurrentEditView(editText);
            StructField structField = cell.getStructField();
            panelListen.initData(editText, cell, structField);
            DataRow dataRow = cell.getListContainer().getDataRow(cell.getPosition());
            Dictionary dictionary = null;
            // A dictionary is fetched only for the two dictionary input types and the tree
            // category type; all other types pass null.
            if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary
                    || structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary
                    || structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
                dictionary = dataRow.getDictionary(structField);
            }
            Context context = editText.getContext();
            // By this point the view is already the current edit view and panelListen is
            // initialised, but without a FragmentActivity only a toast is shown.
            if (!(context instanceof FragmentActivity)) {
                Toast.makeText(context, "当前页面无法弹出面板,面板只能在FragmentActivity 显示", Toast.LENGTH_LONG).show();
                return;
            }
            FragmentActivity fragmentActivity = (FragmentActivity) editText.getContext();
            // 根据类型创建编辑框
            IBasePanel panel = InputTemplate.createPanel(context, structField, dataRow.getValue(structField.sFieldName),
                    panelListen, dictionary);
            panel.setPanelParent(panelParentView);
            // -1 is the value kept when setShowPanelLayoutId was never called.
            panel.setShowLaoutId(showPanelLayoutId);
            panel.show(fragmentActivity);
        }
    }

    /**
     * 验证字段的YN属性
     *
     * @param editView
     * @param cell
     * @return 是否可以弹出面板
     */
    private boolean checkYNState(View editView, Cell cell) {
        boolean visible = false;
        // Only NORMAL and NOTNULL return true. READONLY shows a toast, and WARNING_WRITE returns
        // false while its dialog may open the panel later.
        switch (cell.getYNState()) {
            case Cell.YNSTATE_NORMAL: { // 正常
                visible = true;
                break;
            }
            case Cell.YNSTATE_READONLY: {// 只读
                Toast.makeText(editView.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
                break;
            }
            case Cell.YNSTATE_NOTNULL: { // 非空
                visible = true;
                break;
            }
            case Cell.YNSTATE_WARNING_WRITE: {// 提示
                showDialog(editView);
                break;
            }
            default: {// 只读
                break;
            }
        }
        return visible;
    }

    /**
     * @Title: showDialog
     * @Description: 当字段存在提示可修改的字段的时候弹出dialog
     * @param source
     */
    private void showDialog(final View source) {
        AlertDialog.Builder builder = new AlertDialog.Builder(source.getContext());
        builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // true skips checkYNState, because the user has already confirmed the
                        // warning.
                        bindingPanel(source, true);
                    }
                });
        // The null listener means cancel just closes the dialog and opens no panel.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    public void setShowPanelLayoutId(int layoutId) {
        this.showPanelLayoutId = layoutId;
    }

    public void setPanelParentView(FrameLayout panelParentView) {
        this.panelParentView = panelParentView;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }
}
