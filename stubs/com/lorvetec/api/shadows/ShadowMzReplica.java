// Stand-in for the native GIS engine (its libraries cannot be had): the replica natives that the
// program calls (see Replica).
package com.lorvetec.api.shadows;

import com.lorvetec.api.replica.mzReplica;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzReplica.class, isInAndroidSdk = false)
public class ShadowMzReplica {

    @Implementation
    protected void IMZReplica_Destory(long ptr) {
        Handles.remove(ptr);
    }
}
