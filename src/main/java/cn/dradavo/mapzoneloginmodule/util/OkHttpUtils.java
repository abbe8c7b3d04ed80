/*
 * Lazily creates one OkHttpClient from NetUtil and shares it with every Builder's Call. It also
 * offers shortcuts to the Builder factories.
 */
package cn.dradavo.mapzoneloginmodule.util;

import com.calvira.dradavo.utils.NetUtil;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient okHttpClient;

    public static OkHttpClient getInstance() {
        if ( okHttpClient ==null)
        okHttpClient = NetUtil.getOkHttpClient();

        return okHttpClient ;
    }

    public static Builder post() {
        return Builder.post();
    }

    public static Builder get() {
        return Builder.get();
    }
}
