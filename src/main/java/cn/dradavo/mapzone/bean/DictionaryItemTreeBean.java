/*
 * Wraps a dictionary item as a node for a tree adapter, copying its name, parent id, numeric id
 * and level into the node's fields. One constructor builds a new item from a name, code and short
 * name. The no-argument constructor, followed by setDictionaryItem, adopts an existing item
 * instead. transform turns every item of a dictionary into a node of this kind and keeps the
 * dictionary's order.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典项树
 */

public class DictionaryItemTreeBean extends TreeAdapterBean {

    public int itemIndex;
    private DictionaryItem dictionaryItem;

    public DictionaryItemTreeBean(int id, int pId, String name, String showName, int level, String itemCode) {
        super(id, pId, name, showName, level);
        // The fields are assigned explicitly, so they hold the given values whatever the
        // DictionaryItem constructor does with its arguments.
        DictionaryItem item = new DictionaryItem(name, itemCode, showName);
        this.dictionaryItem = item;
        item.name = name;
        item.shortName = showName;
        item.code = itemCode;
    }


    public void setDictionaryItemCode(String itemCode) {
        dictionaryItem.code = itemCode;
    }

    public void setDictionaryItemName(String itemName) {
        dictionaryItem.name = itemName;
    }

    public void setDictionaryItemShortName(String shortName) {
        dictionaryItem.shortName = shortName;
    }

    public DictionaryItemTreeBean() {
        super(0, 0, null, null, 0);

    }

    public void setDictionaryItem(DictionaryItem dictionaryItem) {
        this.name = dictionaryItem.name;
        this.pId = dictionaryItem.parentId;
        this.dictionaryItem = dictionaryItem;
        // The node id is taken from getLID only when that text is all digits. Otherwise the id
        // keeps its earlier value, which is 0 for a node made by the no-argument constructor.
        if (TextUtils.isDigitsOnly(dictionaryItem.getLID())) {
            this.id = Integer.valueOf(dictionaryItem.getLID());
        }
        this.setLevel(dictionaryItem.nJb);
    }

    public DictionaryItem getDictionaryItem() {
        return this.dictionaryItem;
    }

    /**
     * Uses nothing from this instance. Each returned node is new, but it holds the same
     * DictionaryItem object as the dictionary, so edits through the setters change the
     * dictionary's item.
     */
    public List<DictionaryItemTreeBean> transform(Dictionary dictionary) {
        List<DictionaryItem> items = dictionary.getDictionaryItems();
        List<DictionaryItemTreeBean> itemTreeBeans = new ArrayList<>();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DictionaryItem item = items.get(i);
            DictionaryItemTreeBean itemTreeBean = new DictionaryItemTreeBean();
            itemTreeBean.setDictionaryItem(item);
            itemTreeBeans.add(itemTreeBean);
        }

        for (int i = 0; i < count; i++) {

        }
        return itemTreeBeans;
    }
}
