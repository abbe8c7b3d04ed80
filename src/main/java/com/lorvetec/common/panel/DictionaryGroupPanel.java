/*
 * Lets the user fill an ordered chain of dictionary fields one level at a time, with one tab per
 * field. The single-choice list shows the items for the active field, loaded asynchronously from
 * an IDictionaryModel. Picking an item stores it, clears all later fields, notifies the
 * GroupPanelListen, and then moves to the next tab, or closes the panel after the last field. The
 * model must be set before the group listener, because setting the listener starts the first load.
 * Responses that arrive after the adapter has been replaced are dropped, and failed loads are
 * retried until the field's error count reaches three.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.adapter.SingleChoiceAdapter;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzField;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.calvira.dradavo.listen.MzOnTabSelectedListener;

import java.util.LinkedHashMap;
import java.util.List;

public class DictionaryGroupPanel<selectListener> extends BasePanel implements ItemSelectChangeListen {

    /**
     * Index of the active field. It drives which tab is selected, what loadData fetches, and which
     * field selection callbacks update.
     */
    private int position;
    private IDictionaryModel dictionaryModel;
    private SingleChoiceAdapter adapter;
    private final TabLayout mTabLayout;
    private final RecyclerView recyclerView;
    private final TextView tvErrorView;
    private final List<MzField> mzFields;
    private IDataBean dataBean;

    private GroupPanelListen groupPanelListen;

    private MzOnTabSelectedListener selectListener = new MzOnTabSelectedListener() {

        @Override
        public void onTabSelected_try(TabLayout.Tab tab) {
            // Switching tabs reloads the list for that field. loadData refuses to load if any
            // earlier field is still empty.
            int position = tab.getPosition();
            // 如果切换目录之前没有选中设定的字典值，应该给出相应的提示
            loadData(position);
        }

        @Override
        public void onTabUnselected_try(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected_try(TabLayout.Tab tab) {

        }
    };

    public DictionaryGroupPanel(Context context, List<MzField> mzFields,
                                         IDataBean iDataBean) {
        // The base constructor has already run this class's initView, getContentViewId and
        // getHeight overrides before these assignments.
        super(context);
        this.mzFields = mzFields;
        this.dataBean = iDataBean;
        mTabLayout = findViewById(R.id.tl_table_layout_base_grou_panel);
        refreshTitle();
        recyclerView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        tvErrorView = findViewById(R.id.tv_show_error_group_panel_layout);
        GridLayoutManager layoutManager = new GridLayoutManager(context, getSpanCount());
        recyclerView.addItemDecoration(new MarginDecoration(context));
        recyclerView.setLayoutManager(layoutManager);
        // Confirm is hidden because a choice is committed by tapping an item.
        tvConfirm.setVisibility(View.GONE);
        mTabLayout.addOnTabSelectedListener(selectListener);
    }

    private void refreshTitle() {
        // The listener is detached while tabs are rebuilt, so addTab with selected=true does not
        // trigger a load.
        mTabLayout.removeOnTabSelectedListener(selectListener);
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mzFields.size(); i++) {
            MzField titles = mzFields.get(i);
            boolean selected = i == position;
            // An empty field shows its title, and a filled field shows its name.
            TabLayout.Tab tab = mTabLayout.newTab().setText(titles.isEmpty() ? titles.getTitle() : titles.getName());
            mTabLayout.addTab(tab, selected);
        }
        mTabLayout.addOnTabSelectedListener(selectListener);
    }

    @Override
    protected void initView() {
        super.initView();
        tvCancel.setText("关闭");
    }

    /**
     * At least two columns, otherwise as many 200dp columns as fit. For example, 1080px at density
     * 3 gives 1080/600 = 1, so 2 columns; 2560px at density 2 gives 6.
     */
    private int getSpanCount() {
        int column = 2;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int minWidth = (int) (200 * dm.density);
        return Math.max(column, dm.widthPixels / minWidth);
    }

    public void setDictionaryModel(IDictionaryModel model) {
        dictionaryModel = model;
    }

    private void loadData(final int p) {
        // An index past the last field is ignored, and position is left unchanged.
        if (p >= mzFields.size()) {
            // 最后一项就全部选中
            return;
        }
        position = p;
        // position is updated first, so even when an earlier field is empty, later selection
        // callbacks target this field while the error text is shown.
        for (int i = 0; i < position; i++) {
            MzField cell = mzFields.get(i);
            if (cell.isEmpty()) {
                showError("请先选择" + cell.getTitle());
                return;
            }
        }

        final MzField cell = mzFields.get(p);
        tvErrorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A fresh adapter is created for each load. Its identity is what lets stale responses be
        // detected.
        adapter = new SingleChoiceAdapter(getContext(), true);
        adapter.setSelectChangeListen(this);
        adapter.setValue(cell.getCode());
        recyclerView.setAdapter(adapter);
        getDictionarySync(cell, dataBean);
    }

    private void refresh(final Dictionary dictionary) {
        adapter.setItems(dictionary.getItems());
        adapter.notifyDataSetChanged();
    }

    private void getDictionarySync(final MzField cell, final IDataBean dataBean) {
        // Without a model, the list stays empty and no error is shown.
        if (dictionaryModel == null) {
            return;
        }
        // Captured so that callbacks can check whether the panel has since moved to another load.
        final SingleChoiceAdapter requestAdapter = adapter;
        dictionaryModel.getDictionary(cell, dataBean, new ResponseCallback<Dictionary>() {

            @Override
            public void success(final Dictionary dictionary) {
                // Both callbacks post to the RecyclerView, so view updates run on the UI thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestAdapter != adapter) {
                            return;
                        }
                        cell.setErrorCount(0);
                        // An empty dictionary shows the error text but still goes through refresh,
                        // so the adapter receives the empty item list.
                        if (dictionary.isEmpty()) {
                            showError("未获取到 " + cell.getTitle() + " 相关的字典项");
                        } else {
                            dictionary.sortByInitial();
                        }
                        refresh(dictionary);
                    }
                });
            }

            @Override
            public void fail(final String msg) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestAdapter != adapter) {
                            return;
                        }
                        // The error count is reset only on success. Any result below three issues
                        // the same request again, so counts of 1, 2 and 3 give two retries and
                        // then the message.
                        int errorCount = cell.errorCountAdd();
                        if (errorCount >= 3) {
                            showError(cell.getTitle() + "获取字典失败：" + msg);
                        } else {
                            getDictionarySync(cell, dataBean);
                        }
                    }
                });
            }
        });
    }

    private void showError(String msg) {
        recyclerView.setVisibility(View.INVISIBLE);
        tvErrorView.setVisibility(View.VISIBLE);
        tvErrorView.setText(msg);
    }

    /**
     * Builds an insertion-ordered map from dataKey to code for the first number fields. When
     * number is zero it returns null rather than an empty map.
     */
    private static LinkedHashMap<String, String> getFilter(List<MzField> mzFields, int number) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < number; i++) {
            MzField cell = mzFields.get(i);
            p.put(cell.getDataKey(), cell.getCode());
        }
        return p.isEmpty() ? null : p;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_base_group_panel_layout;
    }

    @Override
    protected int getHeight(DisplayMetrics outMetrics) {
        return outMetrics.heightPixels / 2;
    }

    @Override
    public void onClickConfirmButton() {

    }

    @Override
    public boolean beforeSelectChange(DictionaryItem item, boolean select) {
        if (groupPanelListen != null) {
            MzField field = mzFields.get(position);
            return groupPanelListen.beforeValueChange(field, mzFields);
        }
        return false;
    }

    @Override
    public boolean onItemSelectChange(DictionaryItem item, boolean isSelected) {
        final MzField cell = mzFields.get(position);
        // A deselection stores null as the field's value.
        cell.setValue(isSelected ? item : null);
        if (isSelected) {
            mTabLayout.getTabAt(position).setText(item.toString());
            // Later fields depend on this choice, so they are cleared before the listener sees the
            // list.
            for (int i = position + 1; i < mzFields.size(); i++) {
                mzFields.get(i).setValue(null);
            }

            if (groupPanelListen != null) {
                groupPanelListen.onSelectData(cell, mzFields);
            }

            // Choosing a value for the last field closes the panel. Otherwise the next tab is
            // selected and loaded.
            if (position + 1 == mzFields.size()) {
                dismiss();
            } else {
                position++;
                refreshTitle();
                loadData(position);
            }
        } else {
            // Deselecting clears this field and every later field, then rebuilds the tabs without
            // moving position.
            for (int i = position; i < mzFields.size(); i++) {
                mzFields.get(i).setValue(null);
            }

            refreshTitle();
        }

        // Always returns false, whatever the selection outcome.
        return false;
    }

    public void setGroupPanelListen(GroupPanelListen listener) {
        groupPanelListen = listener;
        // Setting the listener starts loading the first field, so setDictionaryModel must be
        // called before this. Passing null stores it without loading.
        if (groupPanelListen != null) {
            loadData(0);
        }
    }

    public interface GroupPanelListen {
        boolean beforeValueChange(MzField field, List<MzField> data);
        boolean onSelectData(MzField field, List<MzField> data);
    }

}
