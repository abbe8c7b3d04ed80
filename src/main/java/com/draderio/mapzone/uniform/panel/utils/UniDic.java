/*
 * Filters the dictionary items of a form field by prefix. Each item is matched as "code-name"
 * against the typed text, the matches are pushed into a Uni_DictTreeAdapter, and the rest of the
 * first match is returned for completion. dictionaryFilter narrows the adapter's current items.
 * undoByCode starts again from the full dictionary of the field bound to the TextView, so it can
 * widen a list that earlier filtering narrowed.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_DictTreeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿透类型控件的集合类
 *
 */
public class UniDic {

    /**
     * @param keyword 输入的值
     * @param myListviewAdapter 字典树适配器
     * @return 第一个匹配项在输入值之后的剩余部分
     */
    public static String dictionaryFilter(String keyword, Uni_DictTreeAdapter myListviewAdapter) {
        List<DictionaryItem> initDatas = myListviewAdapter.getItems();
        List<DictionaryItem> list = new ArrayList<DictionaryItem>();
        String data = "";
        for (DictionaryItem item : initDatas) {
            // For code "11" and name "Forest" the string is "11-Forest". The keyword "11-F" then
            // matches and the method returns "orest".
            String str = item.code + "-" + item.name;
            String temp = "";
            try {
                // If the keyword is longer than str, substring throws and temp stays "", so the
                // item does not match. An empty keyword matches every item and returns the whole
                // first string.
                temp = str.substring(0, keyword.length());
            } catch (Exception e) {
            }
            if (keyword.equals(temp)) {
                list.add(item);
                if (data.equals("")) {
                    data = str.substring(keyword.length());
                }
            }
        }
        // With no match the adapter keeps its current list and "" is returned.
        if (list.size() > 0) {
            myListviewAdapter.refreshTreeList(list);
        }
        return data;
    }

    /**
     * 下拉搜索输入框模糊查询方法，进行过滤的结果
     */
    public static String undoByCode(String code, Uni_DictTreeAdapter myListviewAdapter, TextView textView) {
        // Starts from the field's full dictionary rather than the adapter's current items.
        List<DictionaryItem> initDatas = getDictionaryItems(textView);
        List<DictionaryItem> list = new ArrayList<DictionaryItem>();
        String data = "";
        for (DictionaryItem item : initDatas) {
            String str = item.code + "-" + item.name;
            String temp = "";
            try {
                temp = str.substring(0, code.length());
            } catch (Exception e) {
            }
            if (code.equals(temp)) {
                list.add(item);
                if (data.equals("")) {
                    data = str.substring(code.length());
                }
            }
        }
        if (list.size() > 0) {
            myListviewAdapter.refreshTreeList(list);
        }
        return data;
    }


    /**
     * 获取控件所绑定字段的字典项
     *
     * @return 字典项列表
     */
    public static List<DictionaryItem> getDictionaryItems(TextView textView) {
        // The view's tag must be a UniValueCell naming a table and field. Its dictionary is then
        // found through DataManager.
        UniValueCell valueCell = (UniValueCell) textView.getTag();
        StructField structField = DataManager.getInstance()
                .getTable(valueCell.getTable())
                .getStructField(valueCell.getField());
        List<DictionaryItem> dictionaryItems = DataManager.getInstance()
                .getDictionary(structField)
                .getDictionaryItems();
        return dictionaryItems;
    }


}
