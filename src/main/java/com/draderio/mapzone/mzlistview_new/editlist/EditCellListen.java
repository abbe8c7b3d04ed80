/*
 * Connects the base click flow to a list view. It builds its own PanelListen on the data provider
 * and also registers it as the panel listener. Values and dictionaries come from the provider,
 * focus changes go to the IListView, and the show-panel decision goes to an IListViewListen. Its
 * setters pass the list view and provider on to the PanelListen so both objects use the same
 * targets.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;

/**
 * 控件显示可编辑视图监听
 */
public class EditCellListen extends BaseCellListen {

	/**
	 * The same object receives the panel's callbacks, because the constructor registers it with
	 * the base class.
	 */
	private PanelListen panelListen;
	private IListViewListen listViewListen;
	private IListView listView;
	private MzListDataProvider dataProvider;
	
	public EditCellListen(Context context, MzListDataProvider dataProvider) {
		super();
		this.panelListen = new PanelListen(context, dataProvider);
		this.setPanelListen(panelListen);
		this.dataProvider = dataProvider;
	}

	public void setListViewListen(IListViewListen listViewListen) {
		this.listViewListen = listViewListen;
	}
		
	public void setListView(IListView listView) {
		this.listView = listView;
		// The PanelListen needs the view to report saved values and to move to the next cell.
		panelListen.setMzListView(listView);
	}	
	
	public void setDataProvider(MzListDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		panelListen.setDataProvider(dataProvider);
	}
	
	@Override
	public void onViewHasFocus(TextView textView, EditCell cell) {
		if (null != listView) {
			listView.setCurrentEditView(textView, cell);
		}
	}
	
	@Override
	public void editCellView(TextView textView, EditCell cell) {
		// Must run before the panel is bound, because PanelListen's callbacks read the cell, field
		// and rule that initData stores.
		panelListen.initData(textView, cell);
		if (null != listView) {
			listView.setCurrentEditView(textView, cell);
		}
	}
	
	@Override
	public int beforeShowPanel(TextView textView, EditCell cell) {
		if (null != listViewListen) {
			return listViewListen.beforeShowPanel(textView, cell);	
		}
		// With no listener, 0 means the panel is shown.
		return 0;
	}

	@Override
	public Dictionary getDictionary(Cell cell) {
		EditCell editCell = (EditCell) cell;
		// Prefers the row's own dictionary for the field; if the provider has no row for the cell,
		// it falls back to the global dictionary from DataManager.
		DataRow drag = dataProvider.getDataRow(cell);
		if (drag == null) {
			return DataManager.getInstance().getDictionary(editCell.getStructField());
		}else {
			return drag.getDictionary(editCell.getStructField());
		}
	}

	@Override
	public String getCellValue(Cell cell) {
		return dataProvider.getData(cell);
	}

}
