/*
 * Dialog for picking several entries from a Dictionary, shown as a grid with a text filter above
 * it. initData supplies the dictionary and the codes already chosen. Each filter edit refilters
 * the full item list and replaces the adapter's items. On confirm the adapter's selected codes are
 * mapped back to DictionaryItem objects and passed to the MultipleChoicePanelListen callback,
 * which can veto the change or keep the dialog open.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.adapter.MultipleChoiceAdapter;
import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MultipleChoicePanel extends BasePanel {

    private static final Pattern numberPattern = Pattern.compile("[0-9]*");
    private static final Pattern letterPattern = Pattern.compile("[a-zA-Z]*");
    private final RecyclerView listView;
    private final MultipleChoiceAdapter adapter;
    private final EditText etFilter;
    private Dictionary dictionary;

    private MultipleChoicePanelListen panelListen;

    private String field;

    public MultipleChoicePanel(Context context, String field, String title) {
        super(context);

        this.field = field;
        setTitle(title);
        listView = (RecyclerView) findViewById(R.id.lv_list_view_multiple_choice_panel);
        etFilter = (EditText) findViewById(R.id.et_input_multiple_choice_panel);

        // Uses the same width-based column count and margins as HistoryInputPanel, so both grids
        // follow the same layout rules.
        GridLayoutManager layoutManager = new GridLayoutManager(context, HistoryInputPanel.getSpanCount(context));
        listView.addItemDecoration(new MarginDecoration(context));
        listView.setLayoutManager(layoutManager);

        adapter = new MultipleChoiceAdapter(context);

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
                // Filtering always starts from dictionary.getItems(), not the current list, so
                // deleting characters widens the result again; edits made before initData do
                // nothing.
                String filter = s.toString();
                if (dictionary != null) {
                    List<DictionaryItem> items = Dictionary.getFilterItems(
                            dictionary.getItems(), filter);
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

    public void setPanelListen(MultipleChoicePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * dictionary must not be null, because its items are read at once; values are item codes, not
     * labels.
     */
    public void initData(Dictionary dictionary, List<String> values) {

        this.dictionary = dictionary;
        adapter.setItems(dictionary.getItems());
        adapter.setValues(values);

    }

    @Override
    public void onClickConfirmButton() {
        if (panelListen != null) {
            List<DictionaryItem> value = getDictionaryItems(adapter.getValues());
            // A true return aborts the confirm entirely: onSelectItems is not called and the
            // dialog stays open.
            if (panelListen.beforeValueChange(field, value)) {
                return;
            }

            // This call is reached only after the veto check passes; a false return closes the
            // dialog.
            if (!panelListen.onSelectItems(field, value)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * 获取选择内容，注意：adapter.getValues拿到的是编码，需要转换成字典项
     */
    private List<DictionaryItem> getDictionaryItems(List<String> values) {
        // Codes without a matching item are logged and skipped, so the result can be shorter than
        // the input. The order follows the codes, and null or empty input gives an empty list.
        List<DictionaryItem> items = new ArrayList<>();
        if (values != null && !values.isEmpty()) {
            for (String value : values) {
                // Requires initData to have set dictionary whenever any code is present.
                DictionaryItem item = dictionary.getDictionaryItemByCode(value);
                if (item != null) {
                    items.add(item);
                } else {
                    Log.e(Utils.TAG, "MultipleChoicePanel.getDictionaryItems()"
                            + "出现异常：value =" + value);
                }
            }
        }
        return items;
    }

    /**
     * Both methods get the same converted list; the first acts as a veto, and the second decides
     * whether the dialog closes.
     */
    public interface MultipleChoicePanelListen {
        boolean beforeValueChange(String fieldName, List<DictionaryItem> items);

        /**
         * @return 是否拦截了确认事件，拦截了则不执行dismiss
         */
        boolean onSelectItems(String fieldName, List<DictionaryItem> items);
    }

    private MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view,
                                    int position, long id) {
            CheckBox cb = (CheckBox) view.getTag();
            boolean isChecked = !cb.isChecked();
            adapter.setItemState(position, isChecked);
            cb.setChecked(isChecked);
        }
    };

}
