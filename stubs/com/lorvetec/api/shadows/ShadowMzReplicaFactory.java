// Stand-in for the native GIS engine (its libraries cannot be had): the replica factory natives that
// the program calls (see Replica).
package com.lorvetec.api.shadows;

import com.lorvetec.api.replica.mzReplicaFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzReplicaFactory.class, isInAndroidSdk = false)
public class ShadowMzReplicaFactory {

    /** A replica description; the stand-in keeps nothing in it. */
    public static final class ReplicaInfo {
    }

    @Implementation
    protected static long mzReplicaFactory_CreateReplica() {
        return Handles.put(new ReplicaInfo());
    }

    @Implementation
    protected static long mzReplicaFactory_CreateMCDBDataManager() {
        return Handles.put(new Replica.Manager());
    }
}
