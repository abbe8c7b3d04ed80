/*
 * Extends a single-selection cell so its choices are data classes supplied by a
 * DynamicCellViewListen, optionally headed by a "新建数据分类" entry. initData stores that listener
 * before getDictionary builds the dictionary from it, then applies the project id as the value.
 * Picking an item shows a progress dialog except for the create entry. It then asks the listener,
 * on a posted runnable, to switch template.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.graphics.Color;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.panel.SingleChoicePanel;
import com.lorvetec.common.view.MzProgressDialog;
import com.calvira.dradavo.utils.ListUtils;

import java.util.List;

public class SelectTemplateView extends MzSingleSelectionView {

    private DynamicCellViewListen dynamicCellView;
    private FormContract.View formView;

    public SelectTemplateView(Context context, int line) {
        super(context, line);
    }

    public void initData(String projectId, FormContract.View level,
                         DynamicCellViewListen dynamicCellViewListen) {
        this.initValue = projectId;
        this.formView = level;
        // Must be assigned before getDictionary, which calls into this listener.
        this.dynamicCellView = dynamicCellViewListen;
        getDictionary(false);
        setValue(projectId);
        tvValue.setHintTextColor(Color.RED);
    }

    @Override
    protected void getDictionary(boolean isRefresh) {
        Dictionary dictionary = new Dictionary("类别");


        boolean isCreateDataClasses = dynamicCellView.isCreateDataClasses();
        if (isCreateDataClasses) {
            // Code and name share this literal, which onSelectItems compares against to skip the
            // progress dialog.
            DictionaryItem dictionaryItemNew = new DictionaryItem("新建数据分类", "新建数据分类");
            dictionary.addDictionaryItem(dictionaryItemNew);
        }

        List<DataClasses> dataClasses = dynamicCellView.getDataClasses(getContext());
        if (!ListUtils.isEmpty(dataClasses)) {
            for (int i = 0; i < dataClasses.size(); i++) {
                DataClasses dataClasse = dataClasses.get(i);
                // The data-class id becomes the item code and its name the displayed label.
                DictionaryItem dictionaryItem = new DictionaryItem(dataClasse.getDataClassesId(), dataClasse.getDataClassesName());
                dictionary.addDictionaryItem(dictionaryItem);
            }
        }

        // Replaces the dictionary field inherited from the single-selection view.
        this.dictionary = dictionary;
    }

    private SingleChoicePanel.SingleChoicePanelListen selectTemplate = new SingleChoicePanel
            .SingleChoicePanelListen() {
        @Override
        public boolean beforeSelectChange(String dictionaryCode, DictionaryItem value) {
            return false;
        }

        @Override
        public boolean onSelectItems(String dictionaryCode, final DictionaryItem value) {
            if (value == null) {
                return false;
            }

            final MzProgressDialog dialog;
            // For the create entry the dialog stays null, so the dismiss below is skipped.
            if (!value.getCode().equals("新建数据分类")) {
                dialog = new MzProgressDialog(getContext(), "切换模板中");
                dialog.show();
            } else {
                dialog = null;
            }

            // The template switch runs later on the view's message queue, after the dialog has
            // been shown.
            post(new Runnable() {
                @Override
                public void run() {
                    if(value==null){
                        dynamicCellView.onTemplateChange(getContext(), "");
                        setText("");
                    }else if (!dynamicCellView.onTemplateChange(getContext(), value.getCode())) {
                        setText(value.getName());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Returns false on every path, including after a template switch.
            return false;
        }
    };

    @Override
    public SingleChoicePanel.SingleChoicePanelListen getSelectListen() {
        return selectTemplate;
    }


}
