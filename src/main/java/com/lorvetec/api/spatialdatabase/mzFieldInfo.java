/*
 * Describes one field definition held on a native object reached through m_ptr. It covers the
 * name, alias, type code, size, precision, not-null and editable flags, default value and attached
 * dictionaries. Getters and setters pass straight through to JNI, with booleans carried as the
 * integers 1 and 0. The no-argument constructor creates and owns a fresh native definition; the
 * (ptr, bDispose) constructor wraps one held elsewhere, as mzFieldInfos does when it hands out
 * entries with false. dispose() destroys the native object at most once, and only when owned.
 */
package com.lorvetec.api.spatialdatabase;

    public class mzFieldInfo
    {
        /**
         * Type codes for GetFieldType and SetFieldType. The numbering has gaps (no 5, nothing from
         * 12 to 15) and mzFieldNText at 127 sits just below mzFieldGeometry at 128. Compare
         * against these constants rather than assuming a contiguous range.
         */
        public static final int mzFieldUnKnown = 0;
        public static final int mzFieldBoolean = 1;
        public static final int mzFieldByte = 2;
        public static final int mzFieldInt16 = 3;
        public static final int mzFieldInt32 = 4;
        public static final int mzFieldFloat = 6;
        public static final int mzFieldDouble = 7;
        public static final int mzFieldDate = 8;
        public static final int mzFieldBinary = 9;
        public static final int mzFieldVarchar = 10;
        public static final int mzFieldLongBinary = 11;
        public static final int mzFieldInt64 = 16;
        public static final int mzFieldChar = 18;
        public static final int mzFieldTime = 22;
        public static final int  mzFieldTimeStamp = 23;
        public static final int mzFieldGeometry = 128;
        public static final int  mzFieldNText = 127;
        
        
        
        
        private native long mzFieldInfo_Create();
        private native void mzFieldInfo_Destroy(long ptr);
        private native String mzFieldInfo_GetFieldName(long ptr);
        private native void mzFieldInfo_SetFieldName(long ptr,  String val);
        private native String mzFieldInfo_GetFieldAliasName(long ptr);
        private native void mzFieldInfo_SetFieldAliasName(long ptr,  String val);
        private native int mzFieldInfo_GetFieldType(long ptr);
        private native void mzFieldInfo_SetFieldType(long ptr,  int val);
        private native int mzFieldInfo_GetFieldSize(long ptr);
        private native void mzFieldInfo_SetFieldSize(long ptr,  int val);
        private native int mzFieldInfo_GetPrecision(long ptr);
        private native void mzFieldInfo_SetPrecision(long ptr,  int val);
        private native  int mzFieldInfo_IsNotNull(long ptr);
        private native void mzFieldInfo_SetIsNotNull(long ptr,  int val);
        private native int mzFieldInfo_IsEditable(long ptr);
        private native void mzFieldInfo_SetIsEditable(long ptr,  int val);
        private native String mzFieldInfo_GetDefaultValue(long ptr);
        private native void mzFieldInfo_SetDefaultValue(long ptr,  String val);
        private native long mzFieldInfo_GetDictionarys(long ptr);
        

	/**
	 * Handle used by every accessor; set to 0 after an owning dispose.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;
	
	public mzFieldInfo(){
		m_ptr = mzFieldInfo_Create();
		m_bDispose = true;
	}
	
	public mzFieldInfo(long ptr, boolean bDispose){
		m_ptr = ptr;
		m_bDispose = bDispose;
	}
	
	public final long GetHandle(){
		return m_ptr;
	}
	
	public void dispose(){
		dispose(true);
	}
	
	/**
	 * The m_disposed guard makes a second call return at once. A non-owning wrapper is marked
	 * disposed but keeps m_ptr and the native object.
	 */
	protected void dispose(boolean disposing){
		if (!m_disposed){
			if (m_bDispose) {
				mzFieldInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

    public String GetFieldName()
    {
        return mzFieldInfo_GetFieldName(m_ptr);
    }

    public void SetFieldName(String value)
    {
        mzFieldInfo_SetFieldName(m_ptr, value);
    }

    public String GetFieldAliasName()
    {           	
        return mzFieldInfo_GetFieldAliasName(m_ptr);
    }

    public void SetFieldAliasName(String value)
    {
        mzFieldInfo_SetFieldAliasName(m_ptr,  value);
    }

    public int GetFieldType()
    {
        return mzFieldInfo_GetFieldType(m_ptr);
    }

    public void SetFieldType(int value)
    {
        mzFieldInfo_SetFieldType(m_ptr, value);
    }

    public int GetFieldSize()
    {
        return mzFieldInfo_GetFieldSize(m_ptr);
    }

    /**
     * Size, and likewise precision, are forwarded to native code as given; no range check happens
     * in this class.
     */
    public void SetFieldSize(int value)
    {
    	mzFieldInfo_SetFieldSize(m_ptr, value);
    }

    public int GetPrecision()
    {
        return mzFieldInfo_GetPrecision(m_ptr);
    }

    public void SetPrecision(int value)
    {
    	mzFieldInfo_SetPrecision(m_ptr, value);
    }

    public boolean IsNotNull()
    {
    	// True only when native code returns exactly 1. For example, a result of 2 or -1 reads as
    	// false.
    	return (1== mzFieldInfo_IsNotNull(m_ptr)? true: false);
    }

    public void SetIsNotNull(boolean bValue)
    {
    	// Encodes the flag as 1 or 0, matching the exact comparison with 1 that IsNotNull makes
    	// when reading it back.
    	if (bValue)
    		mzFieldInfo_SetIsNotNull(m_ptr, 1);
    	else
    		mzFieldInfo_SetIsNotNull(m_ptr, 0);	
    }

    public boolean IsEditable()
    {
    	return (1== mzFieldInfo_IsEditable(m_ptr)? true: false);
    }

    public void SetIsEditable(boolean bValue)
    {
    	// Uses the same 1/0 encoding as SetIsNotNull, and IsEditable reads it back with the same
    	// exact check against 1.
    	if (bValue)	
    		mzFieldInfo_SetIsEditable(m_ptr, 1);
    	else
    		mzFieldInfo_SetIsEditable(m_ptr, 0);	
    }

    public String GetDefaultValue()
    {                	      
        return mzFieldInfo_GetDefaultValue(m_ptr);
    }

    public void SetDefaultValue(String Value)
    {            	 
        mzFieldInfo_SetDefaultValue(m_ptr,Value);
    }

    /**
     * A zero handle from native code becomes null. Otherwise the dictionaries are wrapped with
     * false as the ownership argument.
     */
    public mzDictionarys GetDictionarys()
    {
    	long hDicts = mzFieldInfo_GetDictionarys(m_ptr);
    	if (hDicts == 0){
    		return null;
    	}
    	return  new mzDictionarys(hDicts, false);
    }
          
	protected void finalize() throws Throwable{
	}

}
