package cn.dradavo.mapzoneloginmodule;

/**
 * The single user login, as reached through Login.getInstance().
 */
public class Login {
    public static LoginCAS getInstance() {
        return LoginSet.userLogin;
    }
}
