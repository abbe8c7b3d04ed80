/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.utils;

import android.content.Context;

import java.io.File;

public class EaseFileUtils {
    /** Where the kit keeps a model file (head image, ring tone) of the given name. */
    public static String getModelFilePath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }
}
