package com.tornelor;

/**
 * One changed record of a table's increment (_M) table: its modify type (1 insert, 2 update,
 * 3 delete), MZGUID and tag.
 */
public class DiffRow {
    public int modifyType;
    public String GUID;
    public String strTag;
}
