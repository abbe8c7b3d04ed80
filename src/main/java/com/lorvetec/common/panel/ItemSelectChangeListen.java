/*
 * Callback pair for dictionary item selection, called before a change and after it.
 */
package com.lorvetec.common.panel;

import com.lorvetec.common.dictionary.DictionaryItem;

public interface ItemSelectChangeListen {
    boolean beforeSelectChange(DictionaryItem item, boolean select);

    boolean onItemSelectChange(DictionaryItem item, boolean select);
}
