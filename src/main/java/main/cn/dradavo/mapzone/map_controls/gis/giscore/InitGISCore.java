/*
 * Holds process-wide static state for a native GIS library: one Android Context and one shared
 * mzEnviroment object. Every path getter and setter, and the version query, goes through that
 * single environment object, and LoadLib loads the native libraries with System.loadLibrary.
 */
package main.cn.dradavo.mapzone.map_controls.gis.giscore;

import android.content.Context;

import com.lorvetec.api.foundation.mzEnviroment;

public class InitGISCore {

	static private Context context;

	/**
	 * Created once when the class is initialized, independently of LoadLib, and shared by every
	 * static path accessor below.
	 */
	static private mzEnviroment enviroment=new mzEnviroment();

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		InitGISCore.context = context;
	}

	/**
	 * Loads the libraries one by one in the listed order; System.loadLibrary throws
	 * UnsatisfiedLinkError for any library it cannot find, which stops the remaining loads.
	 */
	public static void LoadLib()
	{		
		System.loadLibrary("mzsqlite3");
		System.loadLibrary("mzfoundation");
		System.loadLibrary("mzmathlib");
		System.loadLibrary("topolib");
		System.loadLibrary("mzLayerCmps");
		System.loadLibrary("mzspatialreference");
		System.loadLibrary("mzgeometry");
		System.loadLibrary("mzspatialrelation");
		System.loadLibrary("mzspatialdatabase");
		System.loadLibrary("mzreplica");
		System.loadLibrary("mzsuperauthority");
		System.loadLibrary("mapzone_api");
	}

	public static void setSpatialRefPath(String filePath)
	{
		enviroment.setSpatialReferenceConfigFilePath(filePath);
	}

	public static String getSpatialRefPath()
	{
		return enviroment.getSpatialReferenceConfigFilePath();
	}

	public static void setDataBackupPath(String filePath)
	{
		enviroment.SetDataBackupPath(filePath);
	}

	public static String getDataBackupPath()
	{
		return enviroment.GetDataBackupPath();
	}

	public static void setRootPath(String filePath)
	{
		enviroment.SetRootPath(filePath);
	}

	public static String getRootPath()
	{
		return enviroment.GetRootPath();
	}

	public static String getMapzoneAPIVersion()
	{
		return enviroment.getVersion();
	}

}
