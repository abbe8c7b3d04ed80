/*
 * Application-level contract: add and remove objects on a stack, handle the back key for an
 * activity, exit, resume, and expose the bound ILocationService.
 */
package com.calvira.dradavo.Interface;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

public interface IAppInterface {
    void addStack(Object o);

    void removeStack(Object o);

    boolean onBack(FragmentActivity activity, KeyEvent keyEvent);

    void exitApp(Context context);

    void onResume();

    ILocationService getBoundService();
}
