/*
 * Opens data sources through native code, either from a file path or from a connection-info
 * object, with one of the mzEngine codes selecting the engine. Both factories return null when
 * native code yields a zero handle. Otherwise they return an mzDataSource built with true as its
 * ownership argument.
 */
package com.lorvetec.api.spatialdatabase;

public class mzProviderManager
{
	private native static long mzprovidermanager_CreateMZDataSourceBySqlLite(int EngineType,  String PathName);
	private native static long mzprovidermanager_CreateMZDataSource(int EngineType,  long hMzDsConnInfo);    

	public static final int mzEngineNone = -1;
	public static final int mzEngineSDE_Oracle = 13;
	public static final int mzEngineSDE_MySQL = 14;
	public static final int mzEngineSqlite = 12;
	public static final int mzEngineSpatiaLite = 11;


	public static mzDataSource CreateMZDataSourceBySqlLite(int eEngineType, String bstrPathName){
		long hDs = mzprovidermanager_CreateMZDataSourceBySqlLite(eEngineType, bstrPathName);
		if (hDs == 0){
			return null;
		}
		return new mzDataSource(hDs, true);
	}

	public static mzDataSource CreateMZDataSource(int eEngineType, mzDsConnInfo hMzDsConnInfo){
		// hMzDsConnInfo must be non-null, or GetHandle throws NullPointerException before native
		// code runs.
		long hDs = mzprovidermanager_CreateMZDataSource(eEngineType, hMzDsConnInfo.GetHandle());
		if (hDs == 0){
			return null;
		}
		return new mzDataSource(hDs, true);
	}
}
