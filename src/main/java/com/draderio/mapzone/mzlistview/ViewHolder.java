/*
 * Holds one list row's TextViews keyed by field name and refreshes them from the container's
 * DataRow at the row's position. setPosition must be called before refresh so that the right row
 * is read.
 */
package com.draderio.mapzone.mzlistview;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;

import java.util.HashMap;

/**
 * 每行一个holder
 *
 */

class ViewHolder {
    private IContainer container;
    private int position;
    private HashMap<String, TextView> childs = new HashMap<String, TextView>(10);

    public ViewHolder(IContainer container) {
        this.container = container;
    }

    public void addView(String fieldName, TextView text) {
        // A second view added for the same field name replaces the first.
        childs.put(fieldName, text);
    }

    public TextView getView(String fieldName) {
        return childs.get(fieldName);
    }

    public void refresh() {
        DataRow dr = container.getDataRow(position);
        if (dr == null) {
            //TODO 空行都没发创建新行
            return;
        }
        for (String fieldName : childs.keySet()) {
            TextView txtView = getView(fieldName);
            if (txtView != null) {
                // Each view's tag must be a Cell, because it is cast and passed with the row to
                // CreateHelper. When the container has no row at this position, nothing changes.
                Cell cell = (Cell) txtView.getTag();
                CreateHelper.updateCellViewValue(txtView, cell, dr);
            }
        }
    }

    public void refresh(String fieldName) {
        DataRow dr = container.getDataRow(position);
        if (dr == null) {
            //TODO 空行都没发创建新行
            return;
        }
        TextView txtView = getView(fieldName);
        if (txtView != null) {
            String value = dr.getValueName(fieldName);
            txtView.setText(value);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
