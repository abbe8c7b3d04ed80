/*
 * Instance wrapper around settings kept by the native library: the spatial reference config file
 * path, the data backup path, the root path and a version string. The class has no fields. Every
 * getter returns whatever native code reports, and every setter hands its argument straight to
 * native code, so nothing is cached in the Java object.
 */
package com.lorvetec.api.foundation;

public class mzEnviroment {
    public void setSpatialReferenceConfigFilePath(String strFilePath){
        mzEnviroment_SetSpatialReferenceConfigFilePath(strFilePath);
    }

    public String getSpatialReferenceConfigFilePath(){
        return mzEnviroment_GetSpatialReferenceConfigFilePath();
    }

    public String getVersion(){
        return mzEnviroment_GetVersion();
    }

    public String GetDataBackupPath(){
        return mzEnviroment_GetDataBackupPath();
    }

    public void SetDataBackupPath(String path)
    {
        mzEnviroment_SetDataBackupPath(path);
    }


    public String GetRootPath(){
        return mzEnviroment_GetRootPath();
    }

    public void SetRootPath(String path){
        mzEnviroment_SetRootPath(path);
    }

    /**
     * These natives are instance methods, unlike the static ones in the other wrappers. A caller
     * therefore needs an mzEnviroment object, even though no handle or state is passed besides the
     * arguments.
     */
    private native void mzEnviroment_SetSpatialReferenceConfigFilePath(String strFilePath);

    private native String mzEnviroment_GetSpatialReferenceConfigFilePath();

    private native String mzEnviroment_GetVersion();

    private native String mzEnviroment_GetDataBackupPath();

    private native void mzEnviroment_SetDataBackupPath(String path);

    private native String mzEnviroment_GetRootPath();

    private native void mzEnviroment_SetRootPath(String path);
}
