/*
 * Login settings screen with two rows that toggle the "automatic_login" and "remember_password"
 * flags in the "user_info" SharedPreferences. Both checkboxes start from the stored values, which
 * default to false. Tapping a row flips its checkbox and commits the new value at once. Both rows
 * share the one Editor created in onCreate_try before initView runs.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.R;

public class UserSettingActivity extends MzTitleBarActivity {

    private SharedPreferences xhPreferences;
    private SharedPreferences.Editor edit;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle("登录设置");
        setActionInfo("登录设置");
        MZLog.MZStabilityLog("TianDiTuTokenSettingActivity，登录设置");
        xhPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // One shared editor serves both toggles, so it must be created before initView attaches
        // the listeners.
        edit = xhPreferences.edit();
        initView();
    }


    /**
     * 初始化view
     */
    private void initView() {
        LinearLayout ll_zddl = (LinearLayout) findViewById(R.id.ll_zddl);
        final CheckBox cb_zddl = (CheckBox) findViewById(R.id.cb_zddl);
        cb_zddl.setChecked(xhPreferences.getBoolean("automatic_login", false));
        LinearLayout ll_jzmm = (LinearLayout) findViewById(R.id.ll_jzmm);
        final CheckBox cb_jzmm = (CheckBox) findViewById(R.id.cb_jzmm);
        cb_jzmm.setChecked(xhPreferences.getBoolean("remember_password", false));
        ll_zddl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row acts as the toggle, and the stored flag always follows the
                // checkbox's new state.
                if (cb_zddl.isChecked()) {
                    cb_zddl.setChecked(false);
                } else {
                    cb_zddl.setChecked(true);
                }
                edit.putBoolean("automatic_login", cb_zddl.isChecked());
                // commit writes synchronously, so the choice is saved even if the screen closes
                // right after the tap.
                edit.commit();
            }
        });
        ll_jzmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_jzmm.isChecked()) {
                    cb_jzmm.setChecked(false);
                } else {
                    cb_jzmm.setChecked(true);
                }
                edit.putBoolean("remember_password", cb_jzmm.isChecked());
                edit.commit();
            }
        });
    }
}
