package com.lorvetec.common.formview.relate.action;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzForm;

/**
 * One action of a relate rule, run when the rule's condition holds.
 * type: 0 - yn (cell state), 1 - value (assignment).
 */
public abstract class RelateAction {
    private int type;

    public RelateAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * @return true when the action changed the form or the data
     */
    public abstract boolean execute(IDataBean used, MzForm form);
}
