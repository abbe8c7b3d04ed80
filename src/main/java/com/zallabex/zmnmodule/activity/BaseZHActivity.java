/*
 * Base screen that keeps each instance on the application's activity stack from creation until
 * destruction and closes its loading dialog on destroy. It also offers a reusable loading dialog,
 * typed view lookup with optional click binding, and a close that hides the soft keyboard before
 * finishing.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

/**
 * @decribe 封装基类
 **/
public abstract class BaseZHActivity extends MzTitleBarActivity {

    /**
     * Created on the first showLoadingDialog call and reused after that, so it stays null until a
     * dialog has been requested.
     */
    private CustomProgressDialog2 dialog;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        MapzoneApplication.getInstance().addStack(this);
        super.onCreate_try(savedInstanceState);
    }

    @Override
    protected void onDestroy_try() throws Exception {
        MapzoneApplication.getInstance().removeStack(this);
        // A dialog that is still showing is closed before the rest of teardown runs in
        // super.onDestroy_try.
        dismissLoadingDialog();
        super.onDestroy_try();
    }

    /**
     * @Description 展示弹窗
     **/
    public void showLoadingDialog(String mesger) {
        if (dialog == null) {
            // The dialog is built on the activity the application reports as currently shown, with
            // the waiting text as its default content.
            dialog = new CustomProgressDialog2(MapzoneApplication.getInstance().getShowActivity(), "等待...", R.anim.frame);
        }
        // A null or empty message keeps whatever content the dialog already has.
        if (!TextUtils.isEmpty(mesger)) {
            dialog.setContent(mesger);
        }
        // Any exception from show is swallowed, so a failed show leaves no dialog and reports
        // nothing.
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * @Description 关闭弹窗
     **/
    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * @Description 查找View并设置点击事件
     * @Param resId 资源id 事件处理接口
     **/
    protected <T extends View> T findViewByIdAndClick(int resId, View.OnClickListener l) {
        View retView = findViewById(resId);
        if (l != null) {
            retView.setOnClickListener(l);
        }
        // The cast is unchecked, so a type that does not match the real view fails with
        // ClassCastException where the caller assigns the result.
        return (T) retView;
    }

    protected <T extends View> T findViewByIdAndClick(int resId) {
        return findViewByIdAndClick(resId, null);
    }

    /**
     * @Description 关闭键盘关闭当前界面
     **/
    public void close() {
        HideKeyboard();
        finish();
    }

    protected void HideKeyboard() {
        BaseZHActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without a focused view there is no window token to pass, so the keyboard is left
                // as it is.
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

}
