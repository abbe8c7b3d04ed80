/*
 * Lets the logged-in user change their password. It checks the three input fields against the
 * cached user's stored password and a strength pattern, then sends an update request with the user
 * token. A "0" response writes the new password to the cached user and the local database, then
 * closes the activity.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.IOException;

public class XhResetPasswordActivity extends BaseZHActivity {

    /**
     * Hint text shown under the fields, listing the special characters the pattern accepts.
     */
    private String specialValue = "密码支持字母、数字、特殊字符!#$%^&*.+-_,:;";
    EditText print_old_psw;
    EditText print_new_psw;
    EditText print_new_psw_again;
    Button xh_change_psw;
    /**
     * Filled by initdata from the cached user; if no user is cached it stays null, and any typed
     * old password then fails the equality check.
     */
    private String userOldPsw;
    private String userId;
    /**
     * Kept as a field so the success callback can store it on the cached user.
     */
    private String newPsw;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.xh_activity_reset_password);
        setTitle("修改密码");
        print_old_psw = findViewById(R.id.print_old_psw);
        print_new_psw = findViewById(R.id.print_new_psw);
        print_new_psw_again = findViewById(R.id.print_new_psw_again);
        xh_change_psw = findViewById(R.id.xh_change_psw);
        TextView tv_specialvalue = findViewById(R.id.tv_specialvalue);
        tv_specialvalue.setText(specialValue);
        xh_change_psw.setOnClickListener(clickListener);
        initdata();
    }

    private void initdata() {
        XhUser xhUser = UserManager.getInstance().getXhUser();
        if (xhUser == null) {
            return;
        }
        userOldPsw = xhUser.getUser_password();
        userId = xhUser.getUser_id();
    }

    public MzOnClickListener clickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.xh_change_psw) {
                changePsw();
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with a dialog. The typed old password is
     * checked against the cached one before either new field is examined.
     */
    public void changePsw() {
        hideInput();
        String old_psw = print_old_psw.getText().toString().trim();
        newPsw = print_new_psw.getText().toString().trim();
        String new_psw_again = print_new_psw_again.getText().toString().trim();
        if (TextUtils.isEmpty(old_psw)) {
            AlertDialogs.showAlertDialog(this, "您输入的旧密码为空！");
        } else if (!old_psw.equals(userOldPsw)) {
            AlertDialogs.showAlertDialog(this, "您输入的旧密码错误！");
        } else if (StringUtils.stringIsNullOrEmpty(newPsw) || StringUtils.stringIsNullOrEmpty(new_psw_again)) {
            AlertDialogs.showAlertDialog(this, "新密码不能为空，请输入新密码！");
        } else if (!newPsw.equals(new_psw_again)) {
            AlertDialogs.showAlertDialog(this, "您输入的两次新密码不一致!");
        } else if (newPsw.equals(old_psw)) {
            AlertDialogs.showAlertDialog(this, "新密码不能与旧密码一致");
        } else if (!checkPassword(new_psw_again)) {
            AlertDialogs.showAlertDialog(this, "新密码必须是8位到16位，且包含字母，字符，数字");
        } else {
            handleHttpResetPassword();
        }
    }

    public boolean checkPassword(String password) {
        // Requires 8 to 16 characters with at least one digit, one lowercase letter and one listed
        // special character; uppercase is accepted but not required. For example, "abc12345" fails
        // for lack of a special character, while "abc1234!" passes.
        String pattern = "^(?=.*\\d)(?=.*[a-z])(?=.*[!#$%^&*.+\\-_,:;'])[\\da-zA-Z!#$%^&*.+-_,:;']{8,16}$";
        if (password.matches(pattern)) {
            return true;
        }
        return false;
    }

    /**
     * 修改巡护密码
     */
    private void handleHttpResetPassword() {
        // When the network check returns true, no request is sent.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(context)) {
            return;
        }

        // The cached old password goes out, which by now equals the typed one; the new password is
        // read again from its field.
        NetManager.getInstance().getUserForRequest().updateUserPwd(UserManager.getInstance().getUserToken()
                , userOldPsw, print_new_psw.getText().toString().trim(), new ZenveTroExpandListener() {
                    @Override
                    public void onActionResponse(String responseString, String jsonObject) {
                        // Only codes "0" and "2" are handled; any other code leaves the screen as
                        // it is without feedback.
                        switch (responseString) {
                            case "0":
                                // Both password fields of the cached user are updated before it is
                                // saved, so later local checks see the new value.
                                UserManager.getInstance().getXhUser().setPwd(newPsw);
                                UserManager.getInstance().getXhUser().setUser_password(newPsw);
                                AlertDialogs.showLongToast(XhResetPasswordActivity.this, "密码修改成功!");
                                DBManager.getInstance().getUserOperations().insertOrUpdateUserInfo(UserManager.getInstance().getXhUser());
                                finish();
                                break;
                            case "2":
                                AlertDialogs.showAlertDialog(XhResetPasswordActivity.this, "您输入的原始密码错误!");
                                break;
                        }
                    }

                    @Override
                    public void onActionResponse(String responseString) throws IOException {

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        AlertDialogs.showAlertDialog(XhResetPasswordActivity.this, "密码修改失败，服务器返回：" + errorMsg);
                    }
                });
    }

    protected void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView can return null before the window has a decor view, in which case the
        // keyboard is left alone.
        View v = this.getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
