package com.zallabex.zmnmodule.utils;

/**
 * The tag that the patrol module's log lines start with.
 */
public class TagUtils {
    private static final TagUtils instance = new TagUtils();
    private final String TAG = "[巡护] ";

    public static TagUtils getInstance() {
        return instance;
    }

    public String getTAG() {
        return TAG;
    }
}
