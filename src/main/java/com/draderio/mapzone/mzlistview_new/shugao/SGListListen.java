/*
 * Lets the caller adjust or replace a new record before saving.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import com.draderio.mapzone.data.core.DataRow;

public interface SGListListen {

    DataRow onCreateDataRow(DataRow dataRow);
}
