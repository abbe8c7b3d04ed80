/*
 * Listener that receives the clicked view and its CellMenu and returns a boolean to the caller.
 */
package com.lorvetec.common.formview.bean;

import android.view.View;

public interface ICellMenuListen {
    boolean onMenuClick(View view, CellMenu menu);
}
