/*
 * Abstract Service base that lazily creates one ZmnBinder wrapping itself and returns that same
 * binder on every bind.
 */
package com.zallabex.zmnmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ZmnService extends Service {

    /**
     * Package-private, so ZmnLocationService's onBind override shares this single binder.
     */
    ZmnBinder binder = null;

    @Override
    public IBinder onBind(Intent intent) {

        if(binder == null){
            binder = new ZmnBinder(this);
        }
        return binder;
    }

}
