/*
 * Dialog that shows a grid of quick-entry values: the given enum values first, then stored history
 * entries from HistoryManager that are not already listed. In single-choice mode the confirm
 * button is hidden and tapping an item confirms at once. In multiple-choice mode the last reported
 * selection is sent when confirm is pressed. The HistoryInputPanelListen callback can veto
 * selections, learns of history clears, and decides whether confirm closes the dialog.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.adapter.HistoryInputAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryInputPanel extends BasePanel implements HistoryInputAdapter.HistorySelectListen {

    private final RecyclerView recyclerView;
    private List<String> enums;
    private HistoryInputAdapter adapter;
    private String historyKey;
    private HistoryInputPanelListen panelListen;
    private boolean isMultipleChoice = false;
    private String field;
    private String selectValue;

    public HistoryInputPanel(Context context, String field, String title, boolean isMultipleChoice) {
        super(context);
        this.isMultipleChoice = isMultipleChoice;
        // Single choice confirms directly from onItemSelectChange, so no confirm button is shown.
        if (!isMultipleChoice) {
            tvConfirm.setVisibility(View.GONE);
        }
        this.field = field;
        setTitle("快速录入（" + title + "）");
        recyclerView = (RecyclerView) findViewById(R.id.lv_list_view_multiple_choice_panel);
        View imBtnClear = findViewById(R.id.im_btn_clear_history_input_panel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, getSpanCount(context));
        recyclerView.addItemDecoration(new MarginDecoration(context));
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HistoryInputAdapter(context, isMultipleChoice);
        adapter.setSelectChangeListen(this);

        recyclerView.setAdapter(adapter);
        // The clear button is optional in the layout; without it, history can't be cleared from
        // this panel.
        if (imBtnClear != null) {
            imBtnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearHistory();
                }
            });
        }
    }

    public static int getSpanCount(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float widthPixels = dm.widthPixels;
        float itemViewWidth = widthPixels / dm.density;
        // Screen width in dp divided by 200, with a minimum of 2. For example, 1080 px at density
        // 3 is 360 dp, and 1.8 truncates to 1 and is raised to 2; 1280 px at density 1 gives 6
        // columns.
        return Math.max(2, (int) (itemViewWidth / 200));
    }


    /**
     * Deletes the stored file for the current key, then rebuilds the list so only the enum values
     * remain.
     */
    private void clearHistory() {
        HistoryManager.getInstance().clearHistory(historyKey);
        refresh();
        if (panelListen != null) {
            panelListen.onClearHistory();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_history_input_panel_layout;
    }

    public void setPanelListen(HistoryInputPanelListen panelListen) {
        this.panelListen = panelListen;
    }

    public void initData(List<String> enums, String historyKey) {
        this.enums = enums;
        this.historyKey = historyKey;
        refresh();
    }

    /**
     * Re-reads history from its file on each call, so the grid reflects additions made since
     * initData.
     */
    private void refresh() {
        List<String> data = getHistoryData(enums, historyKey);
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取枚举值与历史数据合并后的列表，枚举值在前，历史数据去重后追加在后。
     */
    public static List<String> getHistoryData(List<String> enums, String historyKey) {
        List<String> history = HistoryManager.getInstance().getHistorys(historyKey);
        return mergeData(enums, history);
    }


    /**
     * Enums are copied in order with duplicates included, and history items are appended only if
     * not already present. For example, enums [A, B] and history [B, C, C] give [A, B, C]. Null
     * lists count as empty.
     */
    private static List<String> mergeData(List<String> enums, List<String> dicItems) {
        List<String> values = new ArrayList<>();

        if (enums != null) {
            for (int i = 0; i < enums.size(); i++) {
                values.add(enums.get(i));
            }
        }
        if (dicItems != null) {
            for (int j = 0; j < dicItems.size(); j++) {
                String item = dicItems.get(j);
                if (!values.contains(item)) {
                    values.add(item);
                }
            }
        }
        return values;
    }

    @Override
    public void onClickConfirmButton() {
        if (panelListen != null) {

            // selectValue is the last value reported by the adapter and is null if nothing has
            // been selected yet.
            if (!panelListen.onSelectItems(field, selectValue)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public boolean beforeSelectChange(String value) {
        if (panelListen != null) {
            return panelListen.beforeSelectChange(field, value);
        } else {
            return false;
        }
    }

    @Override
    public boolean onItemSelectChange(String value) {
        // Only the latest value is kept, even in multiple-choice mode.
        selectValue = value;
        if (!isMultipleChoice) {
            onClickConfirmButton();
        }
        return false;
    }

    public interface HistoryInputPanelListen {
        void onClearHistory();

        boolean beforeSelectChange(String fieldName, String content);

        /**
         * 返回true，确认事件被拦截，不会执行dismiss事件
         */
        boolean onSelectItems(String fieldName, String item);
    }

}
