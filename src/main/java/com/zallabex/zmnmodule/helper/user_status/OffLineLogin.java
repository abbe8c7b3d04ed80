/*
 * Checks a phone number and password against the user stored in the local database, so a user can
 * sign in without the server. login returns one of the OFFLINE_LOGIN codes. On success it marks
 * the status offline and makes the stored user current in UserManager.
 */
package com.zallabex.zmnmodule.helper.user_status;

import android.text.TextUtils;

import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.utils.db.DBManager;

/**
 * 离线登录类
 */
public class OffLineLogin {
    public static final int OFFLINE_LOGIN_NAME_NULL = 1;
    public static final int OFFLINE_LOGIN_PASSWORD_NULL = 2;
    public static final int OFFLINE_LOGIN_PASSWORD_ERROR = 3;
    public static final int OFFLINE_LOGIN_SUCCESS = 0;
    public static final int OFFLINE_LOGIN_USER_NULL = 4;
    private String mNameUI;
    private String mPasswordUI;

    public OffLineLogin(String nameUI, String passwordUI) {
        this.mNameUI = nameUI;
        this.mPasswordUI = passwordUI;
    }

    /**
     * 与本地数据库中保存的用户比对手机号和密码
     *
     * @return 登录结果码
     */
    public int login() {
        if (TextUtils.isEmpty(mNameUI)) {
            return OFFLINE_LOGIN_NAME_NULL;
        }
        // A null user here covers a missing table, no matching row and any exception during
        // lookup; all of these are reported as OFFLINE_LOGIN_USER_NULL (4).
        XhUser xhUserDB = getUserFromDB(mNameUI);
        if (xhUserDB == null) {
            return OFFLINE_LOGIN_USER_NULL;
        }
        String dbUserId = xhUserDB.getUser_phone_num();
        String userPassword = xhUserDB.getUser_password();
        if (TextUtils.isEmpty(mNameUI)) {
            return OFFLINE_LOGIN_NAME_NULL;
        } else if (TextUtils.isEmpty(mPasswordUI)) {
            return OFFLINE_LOGIN_PASSWORD_NULL;
        } else if (mNameUI.equals(dbUserId)) {
            if (mPasswordUI.equals(userPassword)) {
                LoginStatus.getInstance().setCurrentLoginStatus(LoginStatus.LOGIN_STATUS_OFFLINE);
                UserManager.getInstance().setXhUser(xhUserDB);
                return OFFLINE_LOGIN_SUCCESS;
            } else {
                return OFFLINE_LOGIN_PASSWORD_ERROR;
            }
        } else {
            return OFFLINE_LOGIN_PASSWORD_ERROR;
        }
    }

    /**
     * 根据手机号从本地数据库查询用户
     */
    private XhUser getUserFromDB(String phoneNumber) {
        // Exceptions are printed and swallowed, so callers only ever see null.
        XhUser xhUser = null;
        try {
            // Checks the table first, so a database without a user table yields null instead of
            // running a query on it.
            boolean tableIsExist = DBManager.getInstance().getUserOperations().tableIsExist();
            if (tableIsExist) {
                xhUser = DBManager.getInstance().getUserOperations().selectByUserPhone(phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xhUser;
    }
}
