/*
 * Exposes coordinate conversions to Java as thin wrappers: every public method passes its
 * arguments unchanged to a private static native counterpart and returns that call's array as-is,
 * with no checks or conversion on the Java side. Because the natives are static, results do not
 * depend on which mzCoordinate instance is used, and any effect of Password belongs to native code
 * shared by all instances. The native library must already be loaded in the process when any of
 * these run, or the call throws UnsatisfiedLinkError.
 */
package com.lorvetec.api.coordinate;

public class mzCoordinate {
    /**
     * Takes two long values; nothing on the Java side stores or checks them.
     */
    private static native void CoorPassword(long password1,long password2);

    public void Password(long password1,long password2) {
        CoorPassword(password1,password2);
    }

    // 五参数定义的平面直角计算：正反解
    public double[] CalculateByXY(double X[],double Y[],int iCount,double iLon0,double jLat0,double nDx,double nDy,int CalType,int saver) {
        // X and Y are separate arrays and iCount is given on its own, so keeping iCount within
        // both array lengths is left to the caller and the native code.
        return P5CALC_CalculateByXY( X,Y,iCount,iLon0, jLat0 ,nDx ,nDy,CalType,saver);
    }
    private static native double[] P5CALC_CalculateByXY(double X[],double Y[],int iCount,double iLon0,double jLat0,double nDx,double nDy,int CalType,int saver);

    // 五参数定义的平面直角计算：正解
    public double[] CalculateByBL(double B[], double L[], int iCount, double iLon0, double jLat0, double nDx, double nDy) {
        // Takes the same count, center and offset arguments as CalculateByXY but no trailing
        // flags.
        return P5CALC_CalculateByBL( B, L,iCount,iLon0, jLat0 ,nDx ,nDy);
    }
    private static native double[] P5CALC_CalculateByBL(double B[], double L[], int iCount, double iLon0, double jLat0, double nDx, double nDy);

    // 五参数定义的平面直角计算：正解
    public double[] CalculateByBL_XY(double B[], double L[], int iCount, double iLon0, double jLat0, double nDx, double nDy,int inCalType,int Outsaver) {
        // Forwards inCalType and Outsaver in the same trailing positions that CalculateByXY uses
        // for CalType and saver.
        return P5CALC_CalculateByBL_XY( B, L,iCount,iLon0, jLat0 ,nDx ,nDy,inCalType,Outsaver);
    }
    private static native double[] P5CALC_CalculateByBL_XY(double B[], double L[], int iCount, double iLon0, double jLat0, double nDx, double nDy,int inCalType,int Outsaver);

    // 五参数定义的平面直角计算：反解
    public double[] CalculateByXY_BL(double X[], double Y[], int iCount, double iLon0, double jLat0, double nDx, double nDy,int inCalType,int Outsaver) {
        // Same argument list as CalculateByBL_XY, with X and Y arrays in place of B and L.
        return P5CALC_CalculateByXY_BL( X,Y,iCount,iLon0, jLat0 ,nDx ,nDy,inCalType,Outsaver);
    }
    private static native double[] P5CALC_CalculateByXY_BL(double X[], double Y[], int iCount, double iLon0, double jLat0, double nDx, double nDy,int inCalType,int Outsaver);

    // 计算一个点（点位对象为LatLng时）： LatLng Point固定为X Y的形式
    public double[] ConvertPointXYZtoBLH_Point(double nx,double ny,double nh, double dx, double dy, double dz, double ax, double ay,double az,double scale, int czcodes,int toczcode){
        return P5PT_ConvertPointXYZtoBLH(nx,ny,nh, dx,dy,dz,ax,ay,az,scale,czcodes,toczcode);
    }
    private static native double[] P5PT_ConvertPointXYZtoBLH(double nx,double ny,double nh, double dx, double dy, double dz,double ax, double ay,double az,double scale, int czcodes,int toczcode);

    // 计算一个点（点位对象为点Point3D时）：
    public double[] ConvertPointXYZtoXYZ_Point(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale, int czcodes, int toczcode) {
        // czcodes and toczcode land in the native's enType and pgbCodeType slots, the names the
        // point-set methods use for their own last two arguments.
        return P5CPT_ConvertPointXYZtoXYZ(nx, ny, nh, dx, dy, dz, ax, ay, az, scale, czcodes, toczcode);
    }
    private static native double[] P5CPT_ConvertPointXYZtoXYZ(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType);

    // 计算一个点（点位对象为点Point3D时）：
    public double[] ConvertPointBLHtoXYZ_Point(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale, int czcodes, int toczcode) {
        return P5CPT_ConvertPointBLHtoXYZ(nx, ny, nh, dx, dy, dz, ax, ay, az, scale, czcodes, toczcode);
    }
    private static native double[] P5CPT_ConvertPointBLHtoXYZ(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType);

    // 计算一个点（点位对象为点Point3D时）：
    public double[] ConvertPointBLHtoBLH_Point(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale) {
        // Takes only the three coordinates and seven numeric values, with no trailing code
        // arguments.
        return P5CPT_ConvertPointBLHtoBLH(nx, ny, nh, dx, dy, dz, ax, ay, az, scale);
    }
    private static native double[] P5CPT_ConvertPointBLHtoBLH(double nx, double ny, double nh, double dx, double dy, double dz, double ax, double ay, double az, double scale);

    // 计算点集（点集声明为线对象Line、Surface点对象时):传入值为x1,y1,z1,x2,y2,z2.....和对应的个数,输出也为xyzxyz..........x1,y1,h1,和对应的个数
    public double[] ConvertPointsXYZtoBLH_Points(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType) {
        // nx is one flat array with iCount passed separately; under the interleaved layout
        // described above, 2 points mean 6 values in nx, and the wrapper does not compare the two.
        return P5CPTS_ConvertPointsXYZtoBLH(nx, iCount, dx, dy, dz, ax, ay, az, scale, enType, pgbCodeType);
    }
    private static native double[] P5CPTS_ConvertPointsXYZtoBLH(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType);

    // 计算点集（点集声明为线对象Line、Surface点对象时):传入值为x1,y1,z1,x2,y2,z2.....和对应的个数,输出也为xyzxyz..........x1,y1,h1,和对应的个数
    public double[] ConvertPointsXYZtoXYZ_Points(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType) {
        return P5CPTS_ConvertPointsXYZtoXYZ(nx, iCount, dx, dy, dz, ax, ay, az, scale, enType, pgbCodeType);
    }
    private static native double[] P5CPTS_ConvertPointsXYZtoXYZ(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType);

    // 计算点集（点集声明为线对象Line、Surface点对象时):传入值为x1,y1,z1,x2,y2,z2.....和对应的个数,输出也为xyzxyz..........x1,y1,h1,和对应的个数
    public double[] ConvertPointsBLHtoXYZ_Points(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType) {
        return P5CPTS_ConvertPointsBLHtoXYZ(nx, iCount, dx, dy, dz, ax, ay, az, scale, enType, pgbCodeType);
    }
    private static native double[] P5CPTS_ConvertPointsBLHtoXYZ(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale, int enType, int pgbCodeType);

    // 计算点集（点集声明为线对象Line、Surface点对象时):传入值为x1,y1,z1,x2,y2,z2.....和对应的个数,输出也为xyzxyz..........x1,y1,h1,和对应的个数
    public double[] ConvertPointsBLHtoBLH_Points(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale) {
        // Same flat layout as the other point-set methods but without enType and pgbCodeType.
        return P5CPTS_ConvertPointsBLHtoBLH(nx, iCount, dx, dy, dz, ax, ay, az, scale);
    }
    private static native double[] P5CPTS_ConvertPointsBLHtoBLH(double nx[], int iCount, double dx, double dy, double dz, double ax, double ay, double az, double scale);

// 以下七参数模型用于专业测绘和GIS的配准

    // 计算一个点
    public double[] Convert_Point(double nx, double ny, double nz, double[] Param){
        // Param is passed through whole; how many values it must hold is decided by the native
        // code.
        return P7CPT_Convert(nx,ny,nz,Param);
    }
    private static native double[] P7CPT_Convert(double nx, double ny, double nz, double[] Param);

    // 计算点集（点集声明为线对象、Surface点对象时):传入值为x1,y1,z1,x2,y2,z2..........和对应的个数。
    public double[] Convert_Points(double nx[],double[] Param, int iCount) {
        // Argument order here is array, Param, count, unlike the point-set methods above where the
        // count directly follows the array.
        return P7CPTS_Convert(nx,Param, iCount);
    }
    private static native double[] P7CPTS_Convert(double nx[], double[] Param, int iCount);

    // 根据二维控制点对，计算七参数
    public double[] Calculate(double Latlng1[], double Latlng2[], int iCount) {
        // Latlng1 and Latlng2 are read against one shared iCount, and the returned array comes
        // straight from the native call.
        return P7CALC_Calculate( Latlng1, Latlng2, iCount);
    }
    private static native double[] P7CALC_Calculate(double Latlng1[], double Latlng2[], int iCount);
}
