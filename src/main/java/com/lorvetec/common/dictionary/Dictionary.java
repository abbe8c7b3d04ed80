/*
 * Holds a named set of DictionaryItem entries in two structures, an ordered list and a code-keyed
 * map, which stay in step because every add goes through addDictionaryItem. The constructors and
 * setItems feed items in through that same path. Queries build new views: getFilterItems picks
 * items by a search word, filterItem and getitems select the direct children of a parent id, and
 * getLeafs builds a copy holding only items that no other item names as parent. That copy is
 * flagged as a leaf set, so calling getLeafs on it returns it unchanged.
 */
package com.lorvetec.common.dictionary;

import android.text.TextUtils;

import com.lorvetec.common.util.WordsFilterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <就是简单的管理 字典>
 */
public class Dictionary {

    /**
     * 字典ID
     */
    private String dictionaryId;
    /**
     * 字典名称
     */
    private String name;
    /**
     * 字典项
     */
    private List<DictionaryItem> items;

    /**
     * 快速查询字典
     */
    private HashMap<String, DictionaryItem> dicItemMap;

    /**
     * 是否字段的叶子节点
     */
    private boolean isLeaf;

    /**
     * Both collections are created before setItems runs, because setItems adds through
     * addDictionaryItem, which writes to the list and to the map.
     */
    public Dictionary(String dictionaryId, String name, List<DictionaryItem> items) {
        this.isLeaf = false;
        this.items = new ArrayList<>();
        this.dicItemMap = new HashMap<>();
        this.dictionaryId = dictionaryId;
        this.name = name;
        setItems(items);
    }

    public Dictionary(String dictionaryId) {
        this(dictionaryId, dictionaryId, new ArrayList<DictionaryItem>());
    }

    public Dictionary(String dictionaryId, String name) {
        this(dictionaryId, name, new ArrayList<DictionaryItem>());
    }

    /**
     * Builds an unnamed dictionary whose id and name are empty strings.
     */
    public Dictionary(List<DictionaryItem> items) {
        this("", "", items);
    }

    public void setDictionaryId(String dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public String getDictionaryId() {
        return dictionaryId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself; adding to it directly skips the code map, so
     * getDictionaryItemByCode will not find items added that way.
     */
    public List<DictionaryItem> getItems() {
        return items;
    }

    public void addDictionaryItem(DictionaryItem item) {
        this.items.add(item);
        // The map is keyed by code, so a second item with the same code replaces the first in the
        // map while both stay in the list.
        dicItemMap.put(item.getCode(), item);
    }

    public void addDictionaryItem(int index, DictionaryItem item) {
        this.items.add(index, item);
        dicItemMap.put(item.getCode(), item);
    }

    public void setItems(List<DictionaryItem> items) {
        // A null list leaves the dictionary as it was; otherwise the items are appended after any
        // existing ones rather than replacing them.
        if (items == null)
            return;
        for (DictionaryItem item : items)
            addDictionaryItem(item);
    }

    /**
     * 可快速查询字典项
     */
    public DictionaryItem getDictionaryItemByCode(String value) {
        // Returns null for a code that was never added.
        return dicItemMap.get(value);
    }

    /**
     * 按照字母排序顺序
     */
    public void sortByInitial() {
        // Reorders only the list, using DictionaryItem.compareTo; the map is keyed by code and is
        // unaffected.
        Collections.sort(this.items);
    }

    private static final Pattern numberPattern = Pattern.compile("[0-9]*");
    private static final Pattern letterPattern = Pattern.compile("[a-zA-Z]*");

    /**
     * 过滤可用数据
     *
     * @param items 所有字段或列表
     * @param word  过滤的字符串
     * @return 返回数据
     */
    public static List<DictionaryItem> getFilterItems(List<DictionaryItem> items, String word) {
        // An empty or null word returns the given list itself, not a copy.
        if (TextUtils.isEmpty(word)) {
            return items;
        }

        // 统一为小写字母
        word = word.toLowerCase();
        List<DictionaryItem> appItems = new ArrayList<>();
        char[] chars = word.toCharArray();
        int wordLen = chars.length;

        String fullName;
        // The branch is chosen by the whole lowercased word: digits only, e.g. "12", is matched
        // against codes; ASCII letters only, e.g. "bj", against the cached initial string;
        // anything else, such as Chinese text or a mix like "a1", against the lowercased display
        // name.
        if (numberPattern.matcher(word).matches()) {
            // 数字查询编码
            for (DictionaryItem item : items) {
                fullName = item.getCode();
                // Items whose text is shorter than the query are skipped before the matcher is
                // called.
                if (fullName.length() < wordLen) {
                    continue;
                }
                if (WordsFilterUtils.isMatcher(chars, fullName)) {
                    appItems.add(item);
                }
            }
        } else if (letterPattern.matcher(word).matches()) {
            // 字母找名称
            for (DictionaryItem item : items) {
                fullName = item.getInitialStr();
                if (fullName.length() < wordLen) {
                    continue;
                }
                if (WordsFilterUtils.isMatcher(chars, fullName)) {
                    appItems.add(item);
                }
            }
        } else {
            // 汉字查询
            for (DictionaryItem item : items) {
                fullName = item.toString().toLowerCase();
                if (fullName.length() < wordLen) {
                    continue;
                }
                if (WordsFilterUtils.isMatcher(chars, fullName)) {
                    appItems.add(item);
                }
            }
        }
        return appItems;
    }

    /**
     * 判断是否为空
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * 根据父id获取子节点
     * 只能获取直接子节点
     */
    public List<DictionaryItem> getitems(String parentId) {
        // Always returns a new list, which is empty when no item has this parent id.
        List<DictionaryItem> list = new ArrayList<>();
        for (DictionaryItem item : items) {
            if (item.getParentId().equals(parentId))
                list.add(item);
        }

        return list;
    }

    /**
     * 根据父Id 过滤
     */
    public Dictionary filterItem(String parentId) {
        // An empty or null parent id returns this dictionary itself rather than a filtered copy;
        // otherwise the copy keeps this id and name and takes only items whose parent id matches.
        if (TextUtils.isEmpty(parentId))
            return this;

        Dictionary dictionary = new Dictionary(dictionaryId, name);
        for (DictionaryItem item : items) {
            if (item.getParentId().equals(parentId))
                dictionary.addDictionaryItem(item);
        }

        return dictionary;
    }

    /**
     * 获取叶子节点
     */
    public Dictionary getLeafs() {
        // A dictionary already flagged as leaves is returned as is, without recomputing.
        if (isLeaf())
            return this;

        Dictionary dictionary = new Dictionary(dictionaryId, name);
        HashMap<String, DictionaryItem> hashMap = new HashMap<>();
        // Leaves are found by elimination: every item is first keyed by code, then every code that
        // some item uses as its parent id is dropped. For A (code 1, parent "") and B (code 2,
        // parent 1), removing "" and "1" leaves only B.
        for (DictionaryItem item : items) {
            hashMap.put(item.getCode(), item);
        }
        for (DictionaryItem item : items) {
            hashMap.remove(item.getParentId());
        }

        // Items are added in HashMap iteration order, not in the order of the source list.
        for (DictionaryItem leaf : hashMap.values()) {
            dictionary.addDictionaryItem(leaf);
        }
        // Flagging the copy makes a later getLeafs call on it return it directly.
        dictionary.setLeaf(true);
        return dictionary;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean leaf) {
        isLeaf = leaf;
    }
}
