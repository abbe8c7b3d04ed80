// Stand-in for the native GIS engine (its libraries cannot be had): the replica connection natives
// that the program calls (see Replica).
package com.lorvetec.api.shadows;

import com.lorvetec.api.replica.mzReplicaConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzReplicaConnection.class, isInAndroidSdk = false)
public class ShadowMzReplicaConnection {

    static Replica.Connection c(long h) {
        return Handles.get(h, Replica.Connection.class);
    }

    @Implementation
    protected long mzReplicaConnection_Create() {
        return Handles.put(new Replica.Connection());
    }

    @Implementation
    protected void mzReplicaConnection_Delete(long ptr) {
        mzReplicaConnection_Close(ptr);
        Handles.remove(ptr);
    }

    @Implementation
    protected String mzReplicaConnection_GetPath(long ptr) {
        Replica.Connection c = c(ptr);
        return c == null ? "" : c.path;
    }

    @Implementation
    protected int mzReplicaConnection_Close(long ptr) {
        Replica.Connection c = c(ptr);
        if (c == null || c.db == null) return 0;
        c.db.close();
        c.db = null;
        return 1;
    }

    /** Opens an existing database file. */
    @Implementation
    protected int mzReplicaConnection_Connect(long ptr, String szPath) {
        Replica.Connection c = c(ptr);
        if (c == null || szPath == null) return 0;
        if (c.db != null) c.db.close();
        c.db = Zdb.Db.open(szPath, false);
        c.path = c.db == null ? "" : szPath;
        return c.db == null ? 0 : 1;
    }
}
