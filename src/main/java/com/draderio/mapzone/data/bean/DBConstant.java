/*
 * Holds the system table-metadata table name in a non-final static field. init has an empty body.
 */
package com.draderio.mapzone.data.bean;

public class DBConstant {
    //sys_tbl
    public static String TN_TABLEMETADATA = "FL_SYS_TABLEMETADATA";

    public static void init() {
    }
}
