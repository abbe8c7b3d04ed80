/*
 * Mutable bean for one entry of a tree-species composition, pairing a species DictionaryItem with
 * its integer share.
 */
package com.draderio.mapzone.uniform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

/**
 * 树种组成中的一项：树种（字典项）及其成数
 */
public class TreeCategoryBean {
    /**
     * Null until setTreeDictionary is called.
     */
    private DictionaryItem treeDictionary;
    /**
     * Defaults to 0 until set.
     */
    private int treeSacle;

    public DictionaryItem getTreeDictionary() {
        return treeDictionary;
    }

    public void setTreeDictionary(DictionaryItem treeDictionary) {
        this.treeDictionary = treeDictionary;
    }

    public int getTreeSacle() {
        return treeSacle;
    }

    public void setTreeSacle(int treeSacle) {
        this.treeSacle = treeSacle;
    }
}
