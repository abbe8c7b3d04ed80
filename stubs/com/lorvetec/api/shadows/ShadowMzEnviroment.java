// Stand-in for the native GIS engine (its libraries cannot be had): the engine's environment
// settings (mzEnviroment natives), kept in memory.
package com.lorvetec.api.shadows;

import com.lorvetec.api.foundation.mzEnviroment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzEnviroment.class, isInAndroidSdk = false)
public class ShadowMzEnviroment {
    /** Version text of this stand-in. */
    static final String VERSION = "stand-in 1.0";
    private static String backupPath = "";
    private static String rootPath = "";

    @Implementation
    protected void mzEnviroment_SetSpatialReferenceConfigFilePath(String strFilePath) {
        Srs.configPath = strFilePath;
    }

    @Implementation
    protected String mzEnviroment_GetSpatialReferenceConfigFilePath() {
        return Srs.configPath == null ? "" : Srs.configPath;
    }

    @Implementation
    protected String mzEnviroment_GetVersion() {
        return VERSION;
    }

    @Implementation
    protected String mzEnviroment_GetDataBackupPath() {
        return backupPath;
    }

    @Implementation
    protected void mzEnviroment_SetDataBackupPath(String path) {
        backupPath = path == null ? "" : path;
    }

    @Implementation
    protected String mzEnviroment_GetRootPath() {
        return rootPath;
    }

    @Implementation
    protected void mzEnviroment_SetRootPath(String path) {
        rootPath = path == null ? "" : path;
    }
}
