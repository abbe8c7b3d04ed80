package com.zallabex.zmnmodule.activity;

import android.app.Dialog;
import android.view.View;

import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;

class XHMainActivity$3$2 extends AlertDialogs.DialogOnClickListener {
    final XHMainActivity$3 parent;

    XHMainActivity$3$2(XHMainActivity$3 parent) {
        this.parent = parent;
    }

    /**
     * Only the confirm button acts here: it queries the state again and then closes the dialog.
     * Other buttons do nothing.
     */
    public void onClickListener_try(View v, Dialog d) throws Exception {
        if (v.getId() == R.id.dialog_sure) {
            this.parent.this$0.getQueryState();
            d.dismiss();
        }

    }
}
