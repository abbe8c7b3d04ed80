package cn.dradavo.mapzoneloginmodule.util;

import android.text.TextUtils;

import com.calvira.dradavo.config.AppSettingsConfig;

public class HttpUrlConfig {

    /**
     * 公钥
     */

    public static final String GET_PUBLICKEY = "/mobile/getPublicKey";

    public static final String checkTel = "/checkTel";

    public static final String sendPhoneCode = "/mobile/sendPhoneCode";

    public static final String apply = "/mobile/apply";

    public static String REGISTER_HOST = "";
    private static String ip;
    public static String getServiceIP() {
        if (null ==ip) {
            if (TextUtils.isEmpty(REGISTER_HOST)){
                ip = AppSettingsConfig.getInstance().getUser_service_ip();
            }else ip = REGISTER_HOST;

            if (!ip.startsWith("http")) {
                ip = "http://" + ip;
            }
        }
        return ip;
    }


}
