/*
 * Static converters between mzGeometry objects and WKT text or binary blobs, plus a size query.
 * The conversions that produce a geometry pass the returned native address to
 * mzGeometry.CreateGeometry with ownership, so the caller must dispose the result. A zero address
 * yields null.
 */
package com.lorvetec.api.geometry;

public final class mzConverter {
    /**
     * A null g throws NullPointerException when its handle is read, before any native call.
     */
    public static String mzGeom2WKT(mzGeometry g){return mzConverter_mzGeom2WKT(g.GetHandle());}

    public static mzGeometry WKT2mzGeom(String pWKT){
        long addres= mzConverter_WKT2mzGeom(pWKT);
        return (addres == 0)?  null : mzGeometry.CreateGeometry(addres, true);
    }

    public static int GetGeoSize(mzGeometry g){return mzConverter_GetGeoSize(g.GetHandle());}

    public static mzGeometry Blob2mzGeom(byte[] buff)
            {
                // The full array length is sent as the blob size. A null buff throws when its
                // length is read.
                long addres = mzConverter_Blob2mzGeom(buff, buff.length);
            return (addres == 0)? null: mzGeometry.CreateGeometry(addres, true);
            }

    /**
     * The version value is handed to native code unchanged. The returned array comes straight from
     * native code.
     */
    public static byte[] mzGeom2Blob(mzGeometry g, int version){return mzConverter_mzGeom2Blob(g.GetHandle(), version);}

    private static native String mzConverter_mzGeom2WKT(long ptr);
    private static native long mzConverter_WKT2mzGeom(String pWKT);
    private static native int mzConverter_GetGeoSize(long ptr);

    //计算有效几何对象的WKT字符串占用的内存空间（字节数）
    private static native int mzConverter_GetWKTSize(long ptr);
    //Blob2mzGeom
    private static native long mzConverter_Blob2mzGeom(byte[] buff, int szBlob);
    //mzGeom2Blob
    private static native byte[] mzConverter_mzGeom2Blob(long ptr, int version);

};
