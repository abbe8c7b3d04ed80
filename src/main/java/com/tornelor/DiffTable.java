package com.tornelor;

import java.util.ArrayList;
import java.util.List;

/**
 * The changed records of one table.
 */
public class DiffTable {
    public String tableName;
    public List<DiffRow> diffRowDatas = new ArrayList<DiffRow>();
}
