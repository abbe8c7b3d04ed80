/*
 * Holds process-wide login state: the current mode, plus a retry count and an in-progress flag,
 * none of which this class changes on its own.
 */
package com.zallabex.zmnmodule.helper.user_status;

/**
 * 登录状态类
 */
public class LoginStatus {
    private static LoginStatus mLoginStatus;
    public static final int LOGIN_STATUS_UN_LOGIN = -1;
    public static final int LOGIN_STATUS_ONLINE = 0;
    public static final int LOGIN_STATUS_OFFLINE = 1;
    /**
     * Starts as LOGIN_STATUS_UN_LOGIN (-1); other code moves it to ONLINE (0) or OFFLINE (1).
     */
    private int currentLoginStatus = LOGIN_STATUS_UN_LOGIN;
    private int onLoginNum = 0;//正在重试登录的次数
    private boolean isLogining = false;//当前正在登录的行为

    /**
     * Public, so instances other than the one from getInstance can exist; the login classes here
     * all go through getInstance.
     */
    public LoginStatus() {

    }

    public static LoginStatus getInstance() {
        if (null == mLoginStatus) {
            mLoginStatus = new LoginStatus();
        }
        return mLoginStatus;
    }

    public int getCurrentLoginStatus() {
        return currentLoginStatus;
    }

    public void setCurrentLoginStatus(int currentLoginStatus) {
        this.currentLoginStatus = currentLoginStatus;
    }

    public int getOnLoginNum() {
        return onLoginNum;
    }

    public void setOnLoginNum(int onLoginNum) {
        this.onLoginNum = onLoginNum;
    }

    public boolean isLogining() {
        return isLogining;
    }

    public void setLogining(boolean logining) {
        isLogining = logining;
    }
}
