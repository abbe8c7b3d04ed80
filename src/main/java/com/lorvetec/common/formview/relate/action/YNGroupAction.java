/*
 * Applies a list of YNAction state changes in one pass, setting each action's state on its
 * detail-form cell directly instead of calling the action's execute.
 */
package com.lorvetec.common.formview.relate.action;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;

import java.util.List;

public class YNGroupAction extends RelateAction {
	List<YNAction> actions;

	public YNGroupAction(List<YNAction> actions) {
		super(0);
		this.actions = actions;
	}

	@Override
	public boolean execute(IDataBean used, MzForm form) {
		boolean isOK = false;
		if (actions != null) {
			YNAction act = null;
			MzCell cell = null;
			for (int i = 0; i < actions.size(); i++) {
				act = actions.get(i);
				cell = form.getCellFromDetailsForm(act.getDataKey());
				if (cell != null) {
					cell.setState(act.getYnState());
					// True once any cell is found; missing cells are skipped, and a null list
					// gives false.
					isOK = true;
				}
			}
		}
		
		return isOK;
	}
}
