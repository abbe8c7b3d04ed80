package cn.dradavo.mapzoneloginmodule;

/**
 * One entry of the login list: a service's name and whether it is logged in (style 0), or a key
 * that is set or not (style 1).
 */
public class LoginUserState {
    private String type;
    private boolean login;
    private int style;
    private String keyValue;

    public LoginUserState(String type, boolean login) {
        this.type = type;
        this.login = login;
    }

    public String getType() {
        return type;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getStyle() {
        return style;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
