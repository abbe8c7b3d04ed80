/*
 * Callback interfaces for list-item taps with position and item data, for item and location taps
 * by position, and for returning a type and value pair.
 */
package com.zallabex.zmnmodule.listener;

import com.zallabex.zmnmodule.bean.ItemBean;

public interface MzInterfaces {
    public interface MzListItemOnClickListener {
        void itemClick(int position, ItemBean data);
    }

    public interface MzOnItemClickListener {
        void itemClick(int position);
        void locationClick(int position);
    }

    public interface MzOnStringValueClickListener {
        void onBackClick(String type, String value);
    }
}
