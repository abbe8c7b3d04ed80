/*
 * One interface shared by the grid and tree pickers. The panel can control input, the keyboard and
 * the int choice mode without knowing which picker is shown.
 */
package com.draderio.mapzone.mzform.panel;

import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

/**
 * 字典选择视图（网格或树形）
 */
public interface IDictionaryView {
    /**
     * 清空输入
     */
    void clear();

    /**
     * 切换字母/数字键盘
     */
    void switchKeyboard();

    /**
     * 设置单选/多选
     */
    void setChoiceMode(int choiceMode);

    /**
     * 多选的结果变化了
     */
    void onMultipleValueChange(ArrayList<DictionaryItem> multipleResult);

    int getKeyboardHeight();
}
