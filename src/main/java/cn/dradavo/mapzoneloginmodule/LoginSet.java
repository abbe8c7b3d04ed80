package cn.dradavo.mapzoneloginmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * The logins the program holds: the user's login to the login server and the login to the tile
 * server, each kept under its own stored-info key.
 */
public class LoginSet {
    public static LoginCAS userLogin = new LoginCAS("USER_LOGININFO_ENCRYPT_JSON");
    public static LoginCAS tileLogin = new LoginCAS("TILE_LOGININFO_ENCRYPT_JSON");
    /**
     * When true the tile login is not used and the user login counts for tiles too.
     */
    public static boolean isTileLoginInvalid = true;
    /**
     * Login states of further services shown in the settings list.
     */
    public static List<LoginUserState> otherUserStates = new ArrayList<>();
    public static boolean isUseWorkingRange = false;
    public static String workingRangeCode = "";
}
