package com.lorvetec.api;

/**
 * Loads the native libraries of the GIS engine, before any com.lorvetec.api class is used.
 */
public class InitialSo {

	/**
	 * Loads the engine's libraries in the order they depend on each other (the same order as
	 * InitGISCore.LoadLib).
	 */
	public static void LoadLib() {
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
}
