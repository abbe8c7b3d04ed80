// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzQueryDef that
// the program calls (see Zdb.QueryDef).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzQueryDef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzQueryDef.class, isInAndroidSdk = false)
public class ShadowMzQueryDef {

    static Zdb.QueryDef q(long h) {
        Zdb.QueryDef q = Handles.get(h, Zdb.QueryDef.class);
        return q == null ? new Zdb.QueryDef() : q;
    }

    @Implementation
    protected long mzQueryDef_Create() {
        return Handles.put(new Zdb.QueryDef());
    }

    @Implementation
    protected void mzQueryDef_Destroy(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected void mzQueryDef_SetQueryType(long ptr, int sfQueryType) { q(ptr).type = sfQueryType; }

    @Implementation
    protected void mzQueryDef_SetQueryFilter(long ptr, String where) { q(ptr).filter = where == null ? "" : where; }

    @Implementation
    protected void mzQueryDef_AddQueryField(long ptr, String field) {
        if (field != null && !field.trim().isEmpty()) q(ptr).fields.add(field.trim());
    }

    @Implementation
    protected void mzQueryDef_SetQueryBounds(long ptr, long hMzEnvelope) {
        Geo.Env e = Handles.get(hMzEnvelope, Geo.Env.class);
        if (e == null) return;
        Zdb.QueryDef q = q(ptr);
        q.bounds.set(e.envelope());
        q.hasBounds = true;
    }

    @Implementation
    protected void mzQueryDef_SetQueryOption(long ptr, int val) { q(ptr).option = val; }
}
