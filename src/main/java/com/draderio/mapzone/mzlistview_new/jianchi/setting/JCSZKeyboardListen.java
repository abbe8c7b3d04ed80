/*
 * Turns the KeyboardListen callbacks into a single filter-text hook. Subclasses implement
 * onInputChange, which receives the new filter text. Every other callback left here is a no-op or
 * returns false.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.KeyboardListen;

public abstract class JCSZKeyboardListen implements KeyboardListen {


    /**
     * Starts empty, so getFilterStr returns an empty string rather than null before any input
     * arrives.
     */
    private String filter = "";

    @Override
    public void afterFilterFirstItem(DictionaryItem dictionaryItem) {

    }

    @Override
    public String getFilterStr() {
        return filter;
    }

    @Override
    public boolean onFilterChange(String s) {


        // The field is stored before the callback, so getFilterStr already returns the new text
        // while onInputChange runs.
        this.filter = s;
        onInputChange(filter);

        return false;
    }

    public abstract void onInputChange(String input);

    @Override
    public void close() {

    }

    @Override
    public void onKeyboardChange() {

    }

    @Override
    public boolean isLastInput() {
        return false;
    }

    @Override
    public void next() {

    }

    @Override
    public void onSizeChange() {

    }
}
