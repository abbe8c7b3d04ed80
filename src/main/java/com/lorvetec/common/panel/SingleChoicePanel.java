/*
 * Shows a dictionary's items in a grid with a filter box and reports a single choice to a
 * SingleChoicePanelListen. Typing in the filter refills the adapter with Dictionary.getFilterItems
 * applied to the full item list. The adapter calls beforeSelectChange so the listener can refuse a
 * selection, and then onItemSelectChange. That in turn runs onClickConfirmButton, which looks up
 * the adapter's current code in the dictionary and passes the item, or null, to the listener.
 * Because a pick confirms at once, the confirm button is hidden.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.adapter.SingleChoiceAdapter;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.List;

public class SingleChoicePanel extends BasePanel implements ItemSelectChangeListen {

    /**
     * Passed back to the listener as the field name with every callback.
     */
    private String field;

    private Dictionary dictionary;

    /**
     * Kept so setDictionary can apply the same selected code again when the dictionary is
     * replaced.
     */
    private String value;

    private final RecyclerView listView;

    private final SingleChoiceAdapter adapter;

    private final EditText etFilter;

    private SingleChoicePanelListen panelListen;


    public SingleChoicePanel(Context context, String field, String title) {
        super(context);

        tvConfirm.setVisibility(View.GONE);

        this.field = field;
        this.setTitle(title);

        this.listView = this.findViewById(R.id.lv_list_view_multiple_choice_panel);
        this.etFilter = this.findViewById(R.id.et_input_multiple_choice_panel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, HistoryInputPanel.getSpanCount(context));
        listView.addItemDecoration(new MarginDecoration(context));
        listView.setLayoutManager(layoutManager);
        adapter = new SingleChoiceAdapter(context, true);
        adapter.setSelectChangeListen(this);
        listView.setAdapter(adapter);

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Always filters the dictionary's full item list, so deleting filter text brings
                // items back. While no dictionary is set, typing changes nothing.
                String key = s.toString();
                if (dictionary != null) {
                    List<DictionaryItem> items = dictionary.getItems();
                    items = Dictionary.getFilterItems(items, key);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_multiple_choice_panel_layout;
    }

    public void setPanelListen(SingleChoicePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * With a null dictionary, only the fields are stored and the adapter keeps the items it
     * already had.
     */
    public void initData(Dictionary dictionary, String value) {
        this.dictionary = dictionary;
        this.value = value;

        if (dictionary != null) {
            adapter.setItems(dictionary.getItems());
            adapter.setValue(value);
        }
    }

    @Override
    public void onClickConfirmButton() {
        if (panelListen != null) {
            String currentValue = adapter.getValue();
            DictionaryItem item = null;

            // The item stays null when the adapter has no value or no dictionary is set, and the
            // listener receives that null.
            if (!TextUtils.isEmpty(currentValue) && dictionary != null) {
                item = dictionary.getDictionaryItemByCode(currentValue);
            }

            // Following the listener contract, false closes the panel; true keeps it open.
            if (!panelListen.onSelectItems(this.field, item)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Rebuilds the list from the new dictionary and reapplies the stored value; null only clears
     * the field and leaves the list as it was.
     */
    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;

        if (dictionary != null) {
            this.initData(dictionary, value);

            adapter.notifyDataSetChanged();
        }
    }

    public interface SingleChoicePanelListen {

        /**
         * 面板选择后会回调选择内容到这个方法，请注意根据需要处理，如果处理完成要求关闭面板请返回false
         *
         * @param fieldName
         * @param value
         * @return
         */
        boolean onSelectItems(String fieldName, DictionaryItem value);

        /**
         * 选择发生变化前
         * @param fieldName
         * @param value
         * @return
         */
        boolean beforeSelectChange(String fieldName, DictionaryItem value);
    }

    @Override
    public boolean beforeSelectChange(DictionaryItem item, boolean checked) {
        // Only checking an item is offered to the listener; unchecking, or having no listener,
        // returns false without asking.
        if (checked) {
            if (panelListen != null) {
                return panelListen.beforeSelectChange(this.field, item);
            }
        }

        return false;
    }

    /**
     * The checked flag is ignored, so any selection change, including an uncheck, runs
     * onClickConfirmButton at once.
     */
    @Override
    public boolean onItemSelectChange(DictionaryItem item, boolean checked) {
        // 单选模式，只要选择一个后立即关闭面板
        this.onClickConfirmButton();

        return false;
    }

    /**
     * Flips the CheckBox kept as the row view's tag and records the new state in the adapter for
     * position i.
     */
    private MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> adapterView, View view, int i, long l) {
            CheckBox checkBox = (CheckBox) view.getTag();

            boolean checked = !checkBox.isChecked();
            adapter.setItemState(i, checked);

            checkBox.setChecked(checked);
        }
    };


}
