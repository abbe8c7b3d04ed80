/*
 * Forwards a system ID to native code and reads a password string back; Java keeps no state, so
 * any link between the two calls lives natively.
 */
package com.lorvetec.api.spatialdatabase;

public class mzSqliteDbDecryptManager
{
	public static void setSyetemID(int systemID)
	{
		mzSqliteDbDecryptManager_SetSystemID(systemID);
	}
	public static String getPassword()
	{
		return mzSqliteDbDecryptManager_GetPassword();
	}

	private static native void mzSqliteDbDecryptManager_SetSystemID(int nSystemID);
	private static native String mzSqliteDbDecryptManager_GetPassword();
}
