/*
 * Supplies sample data hooks for BaseExcelActivity. The sheet gets no rows, every field gets the
 * same tree-species dictionary, and new beans are filled by copying cell value maps.
 */
package com.lorvetec.common.example;

import android.view.View;

import com.lorvetec.common.activity.BaseExcelActivity;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.excel.bean.ExcelConfig;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MapDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExcelActivity extends BaseExcelActivity {
    @Override
    protected List<IDataBean> getExcelData(ExcelConfig config, String excerptCode) {
        // Always empty whatever config and excerptCode are, so the sheet starts with no rows.
        List<IDataBean> list = new ArrayList<>();

        return list;
    }

    @Override
    public Dictionary getDictionary(String fieldName) {
        // Delegates with an empty excerpt code; the two-argument version ignores both parameters.
        return getDictionary(fieldName, "");
    }

    @Override
    public Dictionary getDictionary(String fieldName, String excerptCode) {
        // A new dictionary is built on each call, holding five entries with codes 101 to 105,
        // whatever field is asked for.
        Dictionary dictionary = new Dictionary("树种");
        dictionary.addDictionaryItem(new DictionaryItem("101", "云杉"));
        dictionary.addDictionaryItem(new DictionaryItem("102", "落叶松"));
        dictionary.addDictionaryItem(new DictionaryItem("103", "白杨"));
        dictionary.addDictionaryItem(new DictionaryItem("104", "水杉"));
        dictionary.addDictionaryItem(new DictionaryItem("105", "杨柳"));
        return dictionary;
    }

    @Override
    public boolean beforeClickCellView(View view, int rowIndex, int columnIndex, int position) {
        return false;
    }

    @Override
    public IDataBean createDataBean(ExcelConfig config, HashMap<String, String> valueMap) {
        // Every key of valueMap is copied into a new MapDataBean; an empty map gives an empty
        // bean.
        IDataBean bean = new MapDataBean();

        Set<String> keys = valueMap.keySet();
        for(String key : keys){
            bean.setValue(key, valueMap.get(key));
        }

        return bean;
    }
}
