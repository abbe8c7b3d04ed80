package com.lorvetec.camera.util;

import java.io.File;

/**
 * File helpers of the camera.
 */
public class FileUtil {

    /**
     * @return true when the file is gone afterwards (deleted, or there was none)
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
