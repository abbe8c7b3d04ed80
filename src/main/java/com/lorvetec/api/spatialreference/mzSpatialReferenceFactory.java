/*
 * Forwards spatial reference queries to native code: classifying a SRID, mapping between
 * geographic and projected SRIDs by zone and zone width, converting between degrees and
 * degree-minute-second values, and converting between SRIDs and WKT or PROJ.4 strings. Java keeps
 * only a cached factory instance; every query method is a direct pass-through.
 */
package com.lorvetec.api.spatialreference;

public class mzSpatialReferenceFactory {

	/**
	 * Shared instance handed out by GetSpatialReferenceFactory, created on its first call.
	 */
	private static mzSpatialReferenceFactory g_manager = null;
	public mzSpatialReferenceFactory()
	{

	}
	/**
	 * An instance method, so the caller must already hold a factory to get the shared one; the
	 * public constructor still allows separate instances.
	 */
	public mzSpatialReferenceFactory GetSpatialReferenceFactory()
	{
		if (g_manager != null)
			return g_manager;
		g_manager = new mzSpatialReferenceFactory();
		return g_manager;
	}
	/**
	 * Values GetCoordinateSysType can report, per their comments.
	 */
	static public final int mzCoordinateSystemUnKnown = 0x00000000;	// 未知坐标系统
	static public final int mzCoordinateSystemGeographic = 0x00000001;	// 地理坐标系统
	static public final int mzCoordinateSystemProjected = 0x00000002;	// 投影坐标系统

	public int GetCoordinateSysType(int srid)
	{
		return mzSpatialReferenceFactory_GetCoordinateSysType(srid);
	}

	public int GetGeoSRIDByProjSRID(int nSrid)
	{
		return mzSpatialReferenceFactory_GetGeoSRIDByProjSRID(nSrid);
	}

	public int GetProjSRIDByGeoSRID(int nSrid, int zone, int zoneWidth)
	{
		return mzSpatialReferenceFactory_GetProjSRIDByGeoSRID(nSrid, zone, zoneWidth);
	}

	/**
	 * Seconds are an int, so fractional seconds cannot be passed in.
	 */
	public double DDMMSSToDegree(int d, int m, int s)
	{
		return mzSpatialReferenceFactory_DDMMSSToDegree(d, m, s);
	}

	
	public int[] DegreeToDDMMSS(double degree)
	{
		return mzSpatialReferenceFactory_DegreeToDDMMSS(degree);
	}

	public final String GetProj4String(int srid)
	{
		return mzSpatialReferenceFactory_GetProj4String(srid);
	}

	public final int GetSridByWKTString(String wktString)
	{
		return mzSpatialReferenceFactory_GetSridByWKTString(wktString);
	}
	public final int GetSridByProj4String(String proj4)
	{
		return mzSpatialReferenceFactory_GetSridByProj4String(proj4);
	}
	public final String GetWKTString(int srid)
	{
		return mzSpatialReferenceFactory_GetWKTString(srid);
	}

	/**
	 * Instance natives, so each query needs a factory object even though none reads Java state.
	 */
	private native int mzSpatialReferenceFactory_GetCoordinateSysType(int nSrid);
	private native int mzSpatialReferenceFactory_GetGeoSRIDByProjSRID(int nSrid);
	private native int mzSpatialReferenceFactory_GetProjSRIDByGeoSRID(int nSrid, int zone, int zoneWidth);
	private native double mzSpatialReferenceFactory_DDMMSSToDegree(int d, int m, int s);
	private native int[] mzSpatialReferenceFactory_DegreeToDDMMSS(double degree);
	private native String mzSpatialReferenceFactory_GetProj4String(int nSrid);
	private native int mzSpatialReferenceFactory_GetSridByWKTString(String wktString);
	private native int mzSpatialReferenceFactory_GetSridByProj4String(String proj4);
	private native String mzSpatialReferenceFactory_GetWKTString(int nSrid);

}
