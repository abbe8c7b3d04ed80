/*
 * Static wrappers over native routines that copy shapefile data (a .shp plus its .dbf) into a zdb
 * table and export a table back out, and that report a shapefile's shape type, a dbf's field list
 * and a progress string. Each public method forwards its arguments to one private native method,
 * adding only defaults and null handling. The "Pointer" variants take an already open database
 * handle, hDb, in place of a zdb path. No state is kept in Java, so any progress that
 * GetProgressInfo reports is held on the native side.
 */
package com.lorvetec.api.spatialdatabase;

public class mzShapeIO {
	/**
	 * Status codes as listed in their own comments; SHPIO_ParamError is the only negative value,
	 * -1.
	 */
	static public final int SHPIO_OK = 0,                  // 操作成功
            SHPIO_PATHERROR = 1,           // 路径错误(文件不存在)
            SHPIO_OPENSHP = 2,             // 读取shp文件出错
            SHPIO_OPENDBF = 3,             // 读取dbf文件出错
            SHPIO_OBJERROR = 4,            // 读写数据错误
            SHPIO_SQLERROR = 5,            // 存取数据库错误
            SHPIO_DBERROR = 6,             // 打开数据库错误
            SHPIO_EXPORTNULL = 7,          // 导出数据库表为空
            SHPIO_PRJERROR = 8,            // 空间参考系统错误
            SHPIO_DATATYPEERROR = 9,       // 数据类型不对应
            SHPIO_ParamError = -1;

	/**
	 * Shape type numbers follow a fixed offset: Z variants are the base type plus 10 and M
	 * variants the base plus 20, e.g. POLYGON 5, POLYGONZ 15, POLYGONM 25. NULL (0) and MULTIPATCH
	 * (31) have no variants.
	 */
	public static final int SHPT_NULL = 0;				//空类型，没有形体
	public static final int SHPT_POINT = 1;				//点类型
	public static final int SHPT_POINTZ = 11;			//点类型
	public static final int SHPT_POINTM = 21;			//点类型


	public static final int SHPT_ARC = 3;				//线类型
	public static final int SHPT_ARCZ = 13;				//线类型
	public static final int SHPT_ARCM = 23;				//线类型

	public static final int SHPT_POLYGON = 5;			//面类型
	public static final int SHPT_POLYGONZ = 15;			//面类型
	public static final int SHPT_POLYGONM = 25;			//面类型
	public static final int SHPT_MULTIPOINT = 8;		//点集类型
	public static final int SHPT_MULTIPOINTZ = 18;		//点集类型
	public static final int SHPT_MULTIPOINTM = 28;		//点集类型
	public static final int SHPT_MULTIPATCH = 31;		//独立面类型


	/**
	 * Choices for a target table that already exists, passed to the import methods as nSameType.
	 */
	public static final int COVEREXIST_RETURN				=0;		//如果已经存在则直接返回
	public static final int COVEREXIST_DELETE				=1;		//如果已经存在则删除
	public static final int COVEREXIST_ADD					=2;		//如果已经存在则追加


	/**
	 * Short overload: fixes nSameType to COVEREXIST_ADD and passes an empty geometry column name,
	 * the same value a null geoCol becomes in the long overload.
	 */
	public static int ShapeToZdb(String shpPath, String dbfPath, String zdbPath, String tableName, int nSrid)
	{
		return mzShapeIO_ShapeToZdb(shpPath, dbfPath, zdbPath, tableName, nSrid, COVEREXIST_ADD, "");
	}

	public static int ShapeToZdb(String shpPath, String dbfPath, String zdbPath, String tableName, int nSrid, int nSameType, String geoCol)
	{
		// A null geoCol is turned into the same empty string the short overload sends, so the
		// native call never receives null here.
		if (geoCol == null)
			geoCol = "";
		return mzShapeIO_ShapeToZdb(shpPath, dbfPath, zdbPath, tableName, nSrid, nSameType, geoCol);
	}

	public static int ShapeToZdbPointer(String shpPath, long hDb, String dbfPath, String tableName, int nSrid, int nSameType, String geoCol)
	{
		if (geoCol == null)
			geoCol = "";
		return mzShapeIO_ShapeToZdbPointer(shpPath, hDb, dbfPath, tableName, nSrid, nSameType, geoCol);
	}

    /**
     * Unlike the import methods, geoCol is passed through unchanged, null included; bCodeUtf8 is
     * handed to native code as is.
     */
    public static int ZdbToShape(String shpPath, String tableName, String dbfPath, String newTableName, String geoCol, boolean bCodeUtf8)
	{
		return mzShapeIO_ZdbToShape(shpPath, tableName, dbfPath, newTableName, geoCol, bCodeUtf8);
	}

    public static int ZdbPointerToShape(long hDb, String tableName, String dbfPath, String newTableName, String geoCol, boolean bCodeUtf8)
	{
		return mzShapeIO_ZdbPointerToShape(hDb, tableName, dbfPath, newTableName, geoCol, bCodeUtf8);
	}

	public static String GetProgressInfo()
	{
		return mzShapeIO_GetProgressInfo();
	}

	public static int GetShpType(String shpPath)
	{
		return mzShapeIO_GetShpType(shpPath);
	}

	/**
	 * A native result of 0 yields null instead of a wrapper; any other value is wrapped with true
	 * as the second constructor argument.
	 */
	public static mzDbfFieldInfos GetDbfFieldInfos(String dbfPath)
	{
		long pFieldInfos = mzShapeIO_GetDbfFieldInfos(dbfPath);
		return pFieldInfos == 0 ? null : new mzDbfFieldInfos(pFieldInfos, true);
	}

	/**
	 * Static natives, unlike those in mzSpatialReferenceFactory, so no instance of this class is
	 * ever needed.
	 */
	private static native int mzShapeIO_ShapeToZdb(String shpPath, String dbfPath, String zdbPath, String tableName, int nSrid, int nSameType, String geoCol);
	private static native int mzShapeIO_ShapeToZdbPointer(String shpPath, long hDb, String dbfPath, String tableName, int nSrid, int nSameType, String geoCol);

	private static native int mzShapeIO_ZdbToShape(String shpPath, String tableName, String dbfPath, String newTableName, String geoCol, boolean bCodeUtf8);
	private static native int mzShapeIO_ZdbPointerToShape(long hDb, String tableName, String dbfPath, String newTableName, String geoCol, boolean bCodeUtf8);
	private static native String mzShapeIO_GetProgressInfo();
	private static native int mzShapeIO_GetShpType(String shpPath);
	private static native long mzShapeIO_GetDbfFieldInfos(String dbfPath);

}
