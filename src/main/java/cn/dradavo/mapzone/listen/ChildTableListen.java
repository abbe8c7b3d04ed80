package cn.dradavo.mapzone.listen;

import android.app.Activity;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TableRelation;

import java.util.List;

/**
 * Set by a program (MapzoneApplication.setChildTableListen) to handle child tables itself. Each
 * method that returns true tells the caller that the listener did the job.
 */
public interface ChildTableListen {
    boolean openChildTable(Activity activity, String tableName, DataRow dataRow, List<TableRelation> relations);

    boolean onClickAddChildButton(Activity activity, String tableName, String primaryKeyFieldName, String primaryKeyValue);

    void onCreateChild(String tableName, DataRow dataRow);

    boolean openTableTools(Activity activity, String tableName, String mzguid);
}
