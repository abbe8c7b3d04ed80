/*
 * Pairs one DataRow with a list of BusinessAction entries. The list starts empty and can be
 * replaced, and getActionList returns the stored list itself, so callers can add actions to it
 * directly.
 */
package com.draderio.mapzone.widget.listview;

import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

// 数据行+行为列表
public class ItemDataRow {
	private DataRow dataRow;
	private List<BusinessAction> actionList = new ArrayList<BusinessAction>();

	public ItemDataRow(DataRow dataRow) {
		super();
		this.dataRow = dataRow;
	}

	public DataRow getDataRow() {
		return dataRow;
	}

	public void setDataRow(DataRow dataRow) {
		this.dataRow = dataRow;
	}

	public List<BusinessAction> getActionList() {
		return actionList;
	}

	public void setActionList(ArrayList<BusinessAction> actionList) {
		this.actionList = actionList;
	}

}
