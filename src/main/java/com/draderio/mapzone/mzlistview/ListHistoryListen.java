/*
 * Opens a history panel for a list cell when the cell's text view is clicked. The click first
 * closes any open input panel, then records the view as the list's current edit view and hands the
 * view, cell and field structure to the PanelListen. It then builds a HistoryPanel keyed by table
 * and field, and shows it under the configured parent view and layout id. Call the two setters
 * before any click, because each panel is set up from their values at click time. The clicked view
 * is kept so that clearing the records can refresh that view's history.
 */
package com.draderio.mapzone.mzlistview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.HistoryPanel;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.CellEditText;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 历史panel
 */

public class ListHistoryListen {
    private final PanelListen panelListen;// 弹出panel的回调监听
    private CellEditText valueView;
    /**
     * Refreshes valueView, which is assigned only at the end of a click, so it always acts on the
     * most recently clicked cell view.
     */
    private HistoryPanel.ClearRecordListen clearListen = new HistoryPanel.ClearRecordListen() {
        @Override
        public void onClearRecords() {
            valueView.refreshHistory();
        }
    };
    private FrameLayout panelParentView;// 弹出panel依托的父view，一般为FrameLayout
    /**
     * Stays at -1 until setShowPanelLayoutId is called, and is passed to each panel unchanged.
     */
    private int showLayoutId = -1;// 弹出panel需要隐藏的view的id
    private final IListView listView;

    /**
     * @param listView：ListView的父容器
     * @param hPanelListen：panel的弹出消失回调监听
     */
    public ListHistoryListen(IListView listView, PanelListen hPanelListen) {
        this.listView = listView;
        panelListen = hPanelListen;
    }

    /**
     * Looks the table up by name through the DataManager singleton. Returns null when either the
     * table or the field is absent.
     */
    private StructField getStructField(String tableName, String fieldName) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            StructField structField = table.getStructInfo().getStructField(fieldName);
            if (structField != null) {
                return structField;
            }
        }
        return null;
    }

    public void setShowPanelLayoutId(int showLayoutId) {
        this.showLayoutId = showLayoutId;
    }

    public void setPanelParentView(FrameLayout panelParentView) {
        this.panelParentView = panelParentView;
    }

    public MzOnClickListener clickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            IBasePanel panel = InputTemplate.getCurrentPanel();
            // If a panel is open and refuses to close, the click is dropped, so at most one panel
            // is shown at a time.
            if (panel != null && !panel.close()) {
                return;
            }
            // Only text views are handled, and their tag must hold a Cell.
            if (!(v instanceof TextView)) {
                return;
            }
            TextView editText = (TextView) v;
            Cell cell = (Cell) v.getTag();
            listView.setCurrentEditView(editText);
            StructField structField = cell.getStructField();
            panelListen.initData(editText, cell, structField);

            // The history key joins table and field with a dash, so table "road" and field "name"
            // give "road-name".
            HistoryPanel hPanel = InputTemplate.createHistoryPanel(structField, cell.getTableName() + "-" + cell.getField());
            hPanel.setPanelListen(panelListen);
            hPanel.setClearListen(clearListen);
            hPanel.setPanelParent(panelParentView);
            hPanel.setShowLaoutId(showLayoutId);

            hPanel.show((FragmentActivity) v.getContext());
            // The view is stored after show, so an earlier clear callback still targets the
            // previous cell. The cast requires clickable views to be CellEditText.
            valueView = (CellEditText) editText;
        }
    };
}
