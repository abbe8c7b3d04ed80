/*
 * Sets one detail-form cell's state to a stored value; execute looks the cell up by dataKey in the
 * details form and reports true only when that cell exists, otherwise nothing changes.
 */
package com.lorvetec.common.formview.relate.action;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;

public class YNAction extends RelateAction {
	private int ynState;
	private String dataKey;

	public YNAction(String dataKey, int ynState) {
		super(0);
		this.dataKey = dataKey;
		this.ynState = ynState;
	}

	@Override
	public boolean execute(IDataBean used, MzForm form) {
		MzCell mzCell = form.getCellFromDetailsForm(dataKey);
		boolean isOK = false;
		if (mzCell != null) {
			mzCell.setState(ynState);
			isOK = true;
		}
		return isOK;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public int getYnState() {
		return ynState;
	}

	public void setYnState(int ynState) {
		this.ynState = ynState;
	}
}
