/*
 * A login screen built on the CAS login activity. After a successful login it stores the login
 * info as JSON in config, starts the application's main activity and finishes itself after a
 * delay. Pressing back exits the app when login is required, and otherwise goes to the main
 * activity the same way.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginCASActivity;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MapzoneConfig;

public class AutoLoginActivity extends LoginCASActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loginSuccessful() {
        // TryRunMethod runs run_try for this context.
        new TryRunMethod(this) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("登录成功");
                Toast.makeText(AutoLoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
                //在此处添加登录成功后的操作。
                MapzoneConfig.getInstance().putString(LoginCAS.LOGININFO, LoginSet.userLogin.getLoginInfo().toJsonString());
                toMainActivity();
                // Finish is posted 500 ms after the main activity is started, not called at once.
                delayFinish();
            }
        };
    }

    @Override
    protected void login(String username, String password) {
        // Hides the soft keyboard before the base class performs the login.
        hideInput();
        super.login(username, password);
    }

    @Override
    public void barBack(View view) {
        new TryRunMethod(this) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("返回登录");
                if (AppSettingsConfig.getInstance().isMustLogin()) {
                    MapzoneApplication application = (MapzoneApplication) AutoLoginActivity.this.getApplication();
                    application.exitApp(AutoLoginActivity.this);
                } else {
                    toMainActivity();
                    delayFinish();
                }
            }
        };
    }

    private void delayFinish() {
        View decorView = getWindow().getDecorView();
        decorView.postDelayed(new MzRunnable(AutoLoginActivity.this) {
            @Override
            public void run_try(Context context) throws Exception {
                AutoLoginActivity.this.finish();
            }
        }, 500);
    }

    protected void hideInput() {
        InputMethodManager v_imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView can be null when no window decor exists yet; in that case the keyboard is
        // left as is.
        View v_currentFocus = getWindow().peekDecorView();
        if (v_currentFocus != null) {
            v_imm.hideSoftInputFromWindow(v_currentFocus.getWindowToken(), 0);
        }
    }


    /**
     * 跳入系统主界面
     */
    private void toMainActivity() {
        MapzoneApplication application = (MapzoneApplication) getApplication();
        Class mainActivity = application.getMainActivityClass();

        // Throws when the application has no main activity class set.
        if (mainActivity == null)
            throw new NullPointerException("请在 Application.onCreate()方法中调用setMainActivityClass(项目MainActivity.class)");

        startActivity(new Intent(AutoLoginActivity.this, mainActivity));
    }
}
