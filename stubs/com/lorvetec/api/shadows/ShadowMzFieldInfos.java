// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzFieldInfos
// that the program calls (see Zdb.Fields).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzFieldInfos;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzFieldInfos.class, isInAndroidSdk = false)
public class ShadowMzFieldInfos {

    static Zdb.Fields fs(long h) {
        return Handles.get(h, Zdb.Fields.class);
    }

    @Implementation
    protected long mzFieldInfos_Create() {
        return Handles.put(new Zdb.Fields());
    }

    @Implementation
    protected void mzFieldInfos_Destroy(long ptr) {
        Handles.remove(ptr);
    }

    /** The list keeps its own copy of the field. */
    @Implementation
    protected int mzFieldInfos_AddFieldInfo(long ptr, long pFieldInfo) {
        Zdb.Fields fs = fs(ptr);
        Zdb.Field f = Handles.get(pFieldInfo, Zdb.Field.class);
        if (fs == null || f == null || f.name.isEmpty() || fs.byName(f.name) != null) return 0;
        fs.list.add(f.copy());
        return 1;
    }

    @Implementation
    protected int mzFieldInfos_GetFieldInfoCount(long ptr) {
        Zdb.Fields fs = fs(ptr);
        return fs == null ? 0 : fs.list.size();
    }

    @Implementation
    protected long mzFieldInfos_GetFieldInfoByIndex(long ptr, int nIndex) {
        Zdb.Fields fs = fs(ptr);
        return fs == null || nIndex < 0 || nIndex >= fs.list.size() ? 0 : Handles.put(fs.list.get(nIndex));
    }

}
