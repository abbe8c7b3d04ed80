// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzFieldInfo that
// the program calls (see Zdb.Field).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzFieldInfo.class, isInAndroidSdk = false)
public class ShadowMzFieldInfo {

    static Zdb.Field f(long h) {
        Zdb.Field f = Handles.get(h, Zdb.Field.class);
        return f == null ? new Zdb.Field() : f;
    }

    @Implementation
    protected long mzFieldInfo_Create() {
        return Handles.put(new Zdb.Field());
    }

    @Implementation
    protected void mzFieldInfo_Destroy(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected String mzFieldInfo_GetFieldName(long ptr) { return f(ptr).name; }

    @Implementation
    protected void mzFieldInfo_SetFieldName(long ptr, String val) { f(ptr).name = val == null ? "" : val; }

    @Implementation
    protected String mzFieldInfo_GetFieldAliasName(long ptr) { return f(ptr).alias; }

    @Implementation
    protected void mzFieldInfo_SetFieldAliasName(long ptr, String val) { f(ptr).alias = val == null ? "" : val; }

    @Implementation
    protected int mzFieldInfo_GetFieldType(long ptr) { return f(ptr).type; }

    @Implementation
    protected void mzFieldInfo_SetFieldType(long ptr, int val) { f(ptr).type = val; }

    @Implementation
    protected int mzFieldInfo_GetFieldSize(long ptr) { return f(ptr).size; }

    @Implementation
    protected void mzFieldInfo_SetFieldSize(long ptr, int val) { f(ptr).size = val; }

    @Implementation
    protected int mzFieldInfo_GetPrecision(long ptr) { return f(ptr).precision; }

    @Implementation
    protected void mzFieldInfo_SetPrecision(long ptr, int val) { f(ptr).precision = val; }

    @Implementation
    protected int mzFieldInfo_IsEditable(long ptr) { return f(ptr).editable ? 1 : 0; }

    @Implementation
    protected void mzFieldInfo_SetIsEditable(long ptr, int val) { f(ptr).editable = val == 1; }
}
