/*
 * Static wrappers around native licensing routines: initialisation with a key, setting and reading
 * two device IDs, and looking up modules by index or by module and submodule ID. It also checks a
 * module with a flag string and asks whether a module has a restricted region and whether a
 * bounding box falls inside it. Module lookups return mzModuleInfo wrappers or null; Java keeps no
 * state, so no call order is enforced here.
 */
package com.lorvetec.api.superauthority;

public class mzDradavoAuth {
	static public void FSInit(String key)
	{
		mzDradavoAuth_FSInit(key);
	}

	static public void FSSetDeviceID0(String deviceID)
	{
		mzDradavoAuth_FSSetDeviceID0(deviceID);		
	}

	static public String FSGetDeviceID0()
	{
		return mzDradavoAuth_FSGetDeviceID0();	
	}

	static public void FSSetDeviceID(String deviceID)
	{
		mzDradavoAuth_FSSetDeviceID(deviceID);	
	}

	static public String FSGetDeviceID()
	{
		return mzDradavoAuth_FSGetDeviceID();	
	}

	static public int FSGetModuleCount()
	{
		return mzDradavoAuth_FSGetModuleCount();	
	}

	/**
	 * A native handle of 0 gives null; otherwise the wrapper is built with bDispose true, so
	 * calling dispose on it runs mzModuleInfo_Destroy on the native record.
	 */
	static public mzModuleInfo FSGetModuleByIndex(int index)
	{
		long nHandle = mzDradavoAuth_FSGetModuleByIndex(index);	
		return nHandle == 0 ? null : new mzModuleInfo(nHandle,true);
	}

	/**
	 * Same wrapping and null rule as FSGetModuleByIndex, keyed by the module and submodule ID
	 * pair.
	 */
	static public mzModuleInfo FSGetModule(int moduleID, int subModuleID)
	{
		long nHandle = mzDradavoAuth_FSGetModule(moduleID,subModuleID);	
		return nHandle == 0 ? null : new mzModuleInfo(nHandle,true);
	}

	/**
	 * Returns the native int result unchanged; no codes are interpreted in Java.
	 */
	static public int FSCheckModuleValid(int moduleID, int subModuleID, String moduleFlag)
	{
		return mzDradavoAuth_FSCheckModuleValid(moduleID,subModuleID,moduleFlag);	
	}

	static public boolean FSHasRestrictRegion(int moduleID)
	{
		return mzDradavoAuth_FSHasRestrictRegion(moduleID);	
	}
	
	/**
	 * The box is given as its lower and upper corners, in the order minx, miny, maxx, maxy.
	 */
	static public boolean FSIsInRestrictRegion(int moduleID, double minx, double miny, double maxx, double maxy)
	{
		return mzDradavoAuth_FSIsInRestrictRegion(moduleID,minx,miny,maxx,maxy);	
	}
	

	static private native void mzDradavoAuth_FSInit(String key);
	static private native void mzDradavoAuth_FSSetDeviceID0(String deviceID);	
	static private native String mzDradavoAuth_FSGetDeviceID0();
	static private native void mzDradavoAuth_FSSetDeviceID(String deviceID);
	static private native String mzDradavoAuth_FSGetDeviceID();
	static private native int mzDradavoAuth_FSGetModuleCount();	
	static private native long mzDradavoAuth_FSGetModuleByIndex(int index);
	static private native long mzDradavoAuth_FSGetModule(int moduleID, int subModuleID);
	static private native int mzDradavoAuth_FSCheckModuleValid(int moduleID, int subModuleID, String moduleFlag);
	static private native boolean mzDradavoAuth_FSHasRestrictRegion(int moduleID);
	static private native boolean mzDradavoAuth_FSIsInRestrictRegion(int moduleID, double minx, double miny, double maxx, double maxy);
	
	
}
