package com.tornelor.utils;

/**
 * Field types of exchanged tables. The names are written as column types into SQLite and as
 * type names into the exchanged JSON.
 */
public enum ExDataServiceDataType {
    INT64, INTEGER, DATE, DATETIME, TEXT, DOUBLE, REAL, BLOB, BYTEARRAY, NoDefault
}
