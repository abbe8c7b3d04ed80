/*
 * Callbacks that the dictionary keyboard and list raise into their owner. onFilterChange returns a
 * boolean and getFilterStr returns the current filter. isLastInput and next let the keyboard step
 * through inputs.
 */
package com.draderio.mapzone.mzform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

/**
 * 字典面板键盘与列表的回调：过滤文字变化、选中项、下一项、关闭等
 */
public interface KeyboardListen {
    /**
     * 过滤文字变化
     */
    boolean onFilterChange(String filter);

    /**
     * 当前的过滤文字
     */
    String getFilterStr();

    /**
     * 过滤后的第一项
     */
    void afterFilterFirstItem(DictionaryItem dictionaryItem);

    void onItemClick(DictionaryItem dictionaryItem);

    /**
     * 是否是最后一个输入项
     */
    boolean isLastInput();

    /**
     * 转到下一个输入项
     */
    void next();

    void close();

    /**
     * 切换了键盘（字母/数字）
     */
    void onKeyboardChange();

    void onSizeChange();
}
