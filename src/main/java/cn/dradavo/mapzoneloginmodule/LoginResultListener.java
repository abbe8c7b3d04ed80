package cn.dradavo.mapzoneloginmodule;

/**
 * Told the outcome of a login: LoginCAS.LOGIN_SUCCESS, LOGIN_ERROR or LOGIN_ERROR_USER_PASSWORD,
 * with the message.
 */
public interface LoginResultListener {
    void onLoginResult(int result, String msg);
}
