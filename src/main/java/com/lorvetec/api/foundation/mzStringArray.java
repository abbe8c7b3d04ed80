/*
 * Wraps a native string array handle and reads its count and its elements by index through native
 * calls. Ownership is set at construction. When bDispose is true, dispose destroys the native
 * array and clears the handle. SuppressDisopse turns ownership off, so dispose then only marks the
 * wrapper as done.
 */
package com.lorvetec.api.foundation;

public class mzStringArray {
    public mzStringArray(long pArray, boolean bDispose) {m_pArray = pArray; m_bDispose = bDispose;}

    public final void  dispose() {dispose(true);}
    /**
     * The m_disposed flag makes repeat calls no-ops, so an owned array is destroyed at most once.
     */
    protected void dispose(boolean disposing) {
        if (!m_disposed) {
            if (m_bDispose) {
                mzStringArray_Destroy(m_pArray);
                m_pArray = 0;
            }

            m_disposed = true;
        }
    }

    public final long GetHandle() {
        return m_pArray;
    }

    public final void SuppressDisopse() {m_bDispose = false;}

    public final int GetCount() {return mzStringArray_GetCount(m_pArray);}

    /**
     * The index goes straight to native code; nothing in Java checks it against GetCount.
     */
    public final String GetAt(int nAt)
    {return mzStringArray_GetAt(m_pArray, nAt);}

    /**
     * The finalizer is empty, so an owned array is freed only by an explicit call to dispose.
     */
    protected void finalize() throws Throwable {
    }

    private long m_pArray=0;  // handle of string array
    private boolean m_disposed=false;
    private boolean m_bDispose = true;// indicates the class will manage string array memory

    private static native void mzStringArray_Destroy(long pArray);
    private static native int mzStringArray_GetCount(long pArray);
    private static native String mzStringArray_GetAt(long pArray, int nAt);
}
