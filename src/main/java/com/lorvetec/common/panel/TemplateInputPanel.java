/*
 * Shows a list of text templates, one per row, and lets a TemplateInputPanelListen use the
 * selected template's content. Confirm passes that content to onSelectItems, and cancel passes it
 * to appendValue; in both cases false closes the panel, and no selection shows a toast instead.
 * initData stores the templates, the history key and the empty-value flag, then refresh loads the
 * adapter. When the field value is empty, refresh hides both buttons and selecting a row confirms
 * at once. The add and edit buttons open TextTemplateActivity, and the static getHistoryData
 * merges a list with HistoryManager's entries for a key.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.TextTemplateActivity;
import com.lorvetec.common.formview.adapter.TemplateInputAdapter;
import com.lorvetec.common.formview.bean.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板输入面板
 */
public class TemplateInputPanel extends BasePanel implements TemplateInputAdapter.TemplateSelectListen {

    /**
     * Without a listener, confirm and cancel just dismiss the panel.
     */
    private TemplateInputPanelListen panelListen;

    private String field;

    private List<Template> templates;

    private final RecyclerView recyclerView;

    private TemplateInputAdapter adapter;

    private String historyKey;

    private final View btnEdit;

    /**
     * Set by initData; true hides cancel and confirm and makes a row selection confirm at once.
     */
    private boolean valueIsEmpty;

    public TemplateInputPanel(Context context, String field, String title) {
        super(context);

        this.field = field;
        // The caller's title is shown wrapped inside a fixed label.
        this.setTitle("模板列表（" + title + "）");

        View btnClose = this.findViewById(R.id.btn_close);
        View btnAdd = this.findViewById(R.id.btn_add);
        btnEdit = this.findViewById(R.id.btn_edit);

        btnClose.setOnClickListener(btnListen);
        btnAdd.setOnClickListener(btnListen);
        btnEdit.setOnClickListener(btnListen);


        recyclerView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        View btnClearHistory = this.findViewById(R.id.im_btn_clear_history_input_panel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        recyclerView.addItemDecoration(new MarginDecoration(context));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TemplateInputAdapter(context);
        adapter.setSelectChangeListen(this);
        recyclerView.setAdapter(adapter);

        // Not every layout has this button, hence the null check.
        if (btnClearHistory != null) {
            btnClearHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateInputPanel.this.clearHistory();
                }
            });
        }
    }

    /**
     * Clears HistoryManager's entries for historyKey, then refresh loads the stored templates into
     * the adapter again.
     */
    private void clearHistory() {
        HistoryManager historyManager = HistoryManager.getInstance();

        historyManager.clearHistory(historyKey);

        this.refresh();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_template_input_panel_layout;
    }

    /**
     * 设置面板回调
     * @param panelListen
     */
    public void setPanelListen(TemplateInputPanelListen panelListen) {
        this.panelListen = panelListen;
    }

    private final View.OnClickListener btnListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three header buttons share this listener and are told apart by view id.
            if (view.getId() == R.id.btn_close) {

                TemplateInputPanel.this.close();
            } else if (view.getId() == R.id.btn_add) {

                TemplateInputPanel.this.addTemplate(getContext());
            } else if (view.getId() == R.id.btn_edit) {

                TemplateInputPanel.this.editTemplate(getContext());
            }
        }
    };

    /**
     * Opens the template screen with a plain intent that carries no extras.
     */
    private void addTemplate(Context context) {
        Intent intent = new Intent(context, TextTemplateActivity.class);

        context.startActivity(intent);
    }

    /**
     * Requires a selected template; without one only a toast is shown.
     */
    private void editTemplate(Context context) {
        Template bean = adapter.getSelectBean();

        if (bean != null) {
            Intent intent = new Intent(context, TextTemplateActivity.class);

            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请先选择一个需要编辑的模板", Toast.LENGTH_SHORT).show();
        }
    }

    public interface TemplateInputPanelListen {

        /**
         * 追加数据到字段，点击取消按钮时调用，让调用者可以处理追加动作，如果处理完成要求关闭面板请返回false
         * @param fieldName
         * @param value
         * @return
         */
        boolean appendValue(String fieldName, String value);

        /**
         * 面板点击确认后会回调选择内容到这个方法，请注意根据需要处理，如果处理完成要求关闭面板请返回false
         * @param fieldName
         * @param value
         * @return
         */
        boolean onSelectItems(String fieldName, String value);

        /**
         * 选择发生变化前
         * @param fieldName
         * @param value
         * @return
         */
        boolean beforeSelectChange(String fieldName, String value);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Waits 300 ms after start, then redraws the list from the adapter's current items.
        long delayMillis = 300L;
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, delayMillis);
    }

    /**
     * 初始化面板数据，初始化数据的时候具备影响面板的显示行为
     * @param templates 模板列表
     * @param historyKey 历史记录的键
     * @param valueIsEmpty 当前字段值是否为空，为空时选择后立即关闭面板
     */
    public void initData(List<Template> templates, String historyKey, boolean valueIsEmpty) {
        // All three values must be set before refresh, which reads templates and valueIsEmpty.
        this.templates = templates;
        this.historyKey = historyKey;
        this.valueIsEmpty = valueIsEmpty;

        this.refresh();
    }

    private void refresh() {
        // Hides cancel and confirm only when the flag is true; a false flag leaves their
        // visibility as it was.
        if (valueIsEmpty) {
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvConfirm.setText("确定");
        }

        adapter.setItems(this.templates);

        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the given items first, then history entries not already present. Example: items [A, B]
     * and history [B, C, C] give [A, B, C]; either list may be null.
     */
    public static List<String> getHistoryData(List<String> items, String historyKey) {
        HistoryManager historyManager = HistoryManager.getInstance();
        List<String> historyItems = historyManager.getHistorys(historyKey);

        items = mergeData(items, historyItems);

        return items;
    }

    private static List<String> mergeData(List<String> items, List<String> historyItems) {
        List<String> res = new ArrayList<>();

        // Items are copied as given, so duplicates within items are kept; only history entries are
        // checked with contains.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                res.add(items.get(i));
            }
        }

        if (historyItems != null) {
            for (int i = 0; i < historyItems.size(); i++) {
                String data = historyItems.get(i);
                if (!res.contains(data)) {
                    res.add(data);
                }
            }
        }

        return res;
    }

    @Override
    protected int getHeight(DisplayMetrics displaymetrics) {
        // Ignores the metrics and uses a dimension resource, truncated to whole pixels.
        return (int) this.getContext().getResources().getDimension(R.dimen.template_input_panel_height);
    }

    @Override
    public void onClickConfirmButton() {
        // With a listener but no selection, a toast is shown and the panel stays open.
        if (panelListen != null) {
            Template bean = adapter.getSelectBean();

            if (bean == null) {
                Toast.makeText(this.getContext(), "请先选择一个模板。", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!panelListen.onSelectItems(this.field, bean.getContent())) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    protected void onClickCancelButton() {
        // Cancel acts as "append": the selected content goes to appendValue rather than
        // onSelectItems, with the same selection check.
        if (panelListen != null) {
            Template bean = adapter.getSelectBean();

            if (bean == null) {
                Toast.makeText(this.getContext(), "请先选择一个模板。", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!panelListen.appendValue(this.field, bean.getContent())) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Only when the field value is empty does a selection confirm immediately; otherwise it just
     * marks the row and waits for a button. Always returns false.
     */
    @Override
    public boolean onItemSelectChange(Template bean) {
        if (valueIsEmpty) {
            // 如果向字段写的是空值，则只要选择一个值后立即关闭面板，即单选模式
            this.onClickConfirmButton();
        }

        return false;
    }
}
