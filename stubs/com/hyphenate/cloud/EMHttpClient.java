/* Stand-in for the hyphenate chat SDK (not served by any registry): a plain local client with no chat server, only the members this program calls. */
package com.hyphenate.cloud;

import android.util.Pair;

import com.hyphenate.exceptions.HyphenateException;


/**
 * There is no chat cloud here: every request is refused with an exception.
 */
public class EMHttpClient {
    public static final String GET = "GET";
    private static final EMHttpClient instance = new EMHttpClient();

    public static EMHttpClient getInstance() {
        return instance;
    }

    public Pair<Integer, String> sendRequestWithToken(String url, String body, String method) throws HyphenateException {
        throw new HyphenateException(300, "no chat server: " + method + " " + url);
    }
}
