// Stand-in for the native GIS engine (its libraries cannot be had): the change-tracking natives of
// mzMCDBDataManager that the program calls (see Replica).
package com.lorvetec.api.shadows;

import com.lorvetec.api.replica.mzMCDBDataManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzMCDBDataManager.class, isInAndroidSdk = false)
public class ShadowMzMCDBDataManager {

    private interface Step {
        void run(Zdb.Db db);
    }

    /** Runs step on the connection's database; 1, or 0 with the error kept. */
    private static int run(long ptr, long connPtr, Step step) {
        Replica.Manager m = Handles.get(ptr, Replica.Manager.class);
        Replica.Connection c = ShadowMzReplicaConnection.c(connPtr);
        if (m == null) return 0;
        if (c == null || c.db == null) {
            m.error = "no open connection";
            return 0;
        }
        try {
            step.run(c.db);
            m.error = "";
            return 1;
        } catch (RuntimeException e) {
            m.error = String.valueOf(e.getMessage());
            return 0;
        }
    }

    @Implementation
    protected void IMZMCDBDataManager_Destory(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected int IMZMCDBDataManager_BeginTransaction(long ptr, long connPtr) {
        return run(ptr, connPtr, db -> db.db.beginTransaction());
    }

    @Implementation
    protected int IMZMCDBDataManager_CommitTransaction(long ptr, long connPtr) {
        return run(ptr, connPtr, db -> {
            db.db.setTransactionSuccessful();
            db.db.endTransaction();
        });
    }

    @Implementation
    protected int IMZMCDBDataManager_RollbackTransaction(long ptr, long connPtr) {
        return run(ptr, connPtr, db -> db.db.endTransaction());
    }

    /** Attaches the database file stableName under the name mtableName. */
    @Implementation
    protected int IMZMCDBDataManager_AttachTables(long ptr, long connPtr, String stableName, String mtableName) {
        return run(ptr, connPtr, db -> db.db.execSQL("ATTACH DATABASE ? AS " + Zdb.q(mtableName), new Object[]{stableName}));
    }

    @Implementation
    protected int IMZMCDBDataManager_DetachTables(long ptr, long connPtr, String stableName) {
        return run(ptr, connPtr, db -> db.db.execSQL("DETACH DATABASE " + Zdb.q(stableName)));
    }

    @Implementation
    protected int IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(long ptr, long connPtr, long replicaPtr) {
        return run(ptr, connPtr, Replica::makeClient);
    }

    /** Copies one table's changes into the attached package; 1 on success, else 0. */
    @Implementation
    protected short IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(long ptr, long connPtr, String stableName, String fieldName, long replicaPtr) {
        return (short) run(ptr, connPtr, db -> Replica.packTable(db, stableName, fieldName));
    }

    @Implementation
    protected int IMZMCDBDataManager_UpdateSysParamTagValue(long ptr, long connPtr, String szTagValue) {
        return run(ptr, connPtr, db -> Replica.setTag(db, szTagValue));
    }

    @Implementation
    protected int IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(long ptr, long connPtr) {
        return run(ptr, connPtr, db -> Replica.setState(db, null, mzMCDBDataManager.MRecord_Editing));
    }

    @Implementation
    protected int IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(long ptr, long connPtr, int MTableState) {
        return run(ptr, connPtr, db -> Replica.deleteState(db, MTableState));
    }

    @Implementation
    protected String IMZMCDBDataManager_GetLastError(long ptr) {
        Replica.Manager m = Handles.get(ptr, Replica.Manager.class);
        return m == null ? "" : m.error;
    }
}
