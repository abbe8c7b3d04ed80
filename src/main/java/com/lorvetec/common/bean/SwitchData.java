/*
 * Two-state switch that pairs a boolean with one dictionary item per state; toggle flips the
 * state, and getSateData returns the item for the current one.
 */
package com.lorvetec.common.bean;

import com.lorvetec.common.dictionary.DictionaryItem;

public class SwitchData {
    private boolean state;
    private DictionaryItem onItem;
    private DictionaryItem offItem;

    public SwitchData(boolean state, DictionaryItem onItem, DictionaryItem offItem) {
        this.state = state;
        this.onItem = onItem;
        this.offItem = offItem;
    }

    public void toggle() {
        state = !state;
    }

    public DictionaryItem getSateData() {
        return state ? onItem : offItem;
    }
}
