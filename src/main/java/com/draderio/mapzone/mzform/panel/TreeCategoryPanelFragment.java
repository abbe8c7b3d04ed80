/*
 * Provides the editing panel for the tree-species proportion field: a ten-row
 * TreeCategoryListAdapter list plus a numeric keypad. Digit keys pass their own label to the
 * adapter as the selected row's number, and the clear key empties the selected row. On commit the
 * adapter validates and serialises the rows. The code value is then stored together with readable
 * text built from the dictionary names. The dictionary has to be set through setDictionary before
 * the view is created, because initView hands it to the adapter.
 */
package com.draderio.mapzone.mzform.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 树种成数编辑面板
 */
public class TreeCategoryPanelFragment extends BasePanelFragment {
    private TreeCategoryListAdapter adapter;
    private Dictionary dictionary;
    private int showType;
    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {

            int id = v.getId();
            if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3 ||
                    id == R.id.num4 || id == R.id.num5
                    || id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9
                    || id==R.id.num10) {
                // The button's own label, 0 to 10, is the number entered for the selected row.
                adapter.updateNumber(Integer.valueOf(((TextView) v).getText().toString()));
            }else if (id == R.id.clear_input) {
                adapter.clearCurrentChoice();
            }
        }
    };

    @Override
    public void onCreateView(ViewGroup container) {
        setContentView(R.layout.fragment_treecategorg_panel);
        initView();
        setClearVisible(View.VISIBLE);
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    private void initView() {
        this.contentView.findViewById(R.id.btn_save_base_panel_fragment).setVisibility(
                View.VISIBLE);
        ListView listView = this.contentView.findViewById(R.id.treecateg_lv);
        // initValue is the cell's current value; the adapter parses it into its rows.
        this.adapter = new TreeCategoryListAdapter(this.getActivity(), this.initValue,
                this.dictionary);

        listView.setAdapter(this.adapter);

        int[] numIds = {R.id.num0, R.id.num1, R.id.num2, R.id.num3,
                R.id.num4, R.id.num5, R.id.num6, R.id.num7,
                R.id.num8, R.id.num9, R.id.num10,R.id.backspace,R.id.clear_input
        };
        findViewAndSetListen(this.contentView, numIds,
                this.viewListen);
    }

    @Override
    public void commit() {
        String treeCategoryValue = this.adapter
                .checkChoiceValid();
        // A null result means validation failed and the adapter has already shown a toast, so the
        // panel stays open and nothing is saved.
        if (treeCategoryValue==null) {
            return;
        }
        super.commit();
        // The saved value keeps dictionary codes; the shown text swaps each code for its name.
        String textValue = cellValueToTextValue(treeCategoryValue);
        setValue(treeCategoryValue,textValue);
        InputTemplate.closeLastPanel();
    }

    private String cellValueToTextValue(String cellValue) {
        if (TextUtils.isEmpty(cellValue)) {
            return "";
        }
        // Each "num_code" pair adds its number and then the species name, with no separator; for
        // example "3_A,7_B" becomes "3" + name of A + "7" + name of B.
        String[] split = cellValue.split(",");
        StringBuilder builder = new StringBuilder();
        for (String temp : split) {
            String[] singleValues=temp.split("_");
            DictionaryItem dicItemByCode = dictionary.getDicItemByCode(singleValues[1]);
            builder.append(singleValues[0]).append(dicItemByCode.name);
        }


        return builder.toString();
    }

    /**
     * Resets every row of the adapter and empties the cached input.
     */
    protected void clear() {
        if (adapter!=null) {
            adapter.clearAllChoice();
        }
        this.setInputCache("");
    }

    public void setFieldShowType(int field_show_type) {
        showType = field_show_type;
    }
}
