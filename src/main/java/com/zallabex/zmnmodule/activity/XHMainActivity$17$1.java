package com.zallabex.zmnmodule.activity;

import com.zallabex.zmnmodule.utils.EmailUtilsAPP;

class XHMainActivity$17$1 implements Runnable {
    final XHMainActivity$17 parent;

    XHMainActivity$17$1(XHMainActivity$17 parent) {
        this.parent = parent;
    }

    /**
     * Uploads the app log using the outer main activity's context.
     */
    public void run() {
        (new EmailUtilsAPP()).uploadAppLog(((XHMainActivity) this.parent.this$0).context);
    }
}
