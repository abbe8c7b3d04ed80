/*
 * Wraps a native module record, reached through a long handle, behind read-only getters. A wrapper
 * either creates its own native record or adopts a handle, such as one returned by mzDradavoAuth,
 * with a flag saying whether it owns it. dispose destroys an owned record once and zeroes the
 * handle; finalize is empty, so release happens only through dispose.
 */
package com.lorvetec.api.superauthority;

public class mzModuleInfo {

	/**
	 * Native handle; 0 after an owning dispose.
	 */
	protected long m_ptr;
	/**
	 * Makes repeated dispose calls no-ops.
	 */
	protected boolean m_disposed;
	/**
	 * When false, dispose leaves the native record alone and only sets m_disposed.
	 */
	protected boolean m_bDispose;
	/**
	 * Creates and owns a new native record.
	 */
	public mzModuleInfo()
	{
		m_ptr = 0;
		m_disposed = false;
		m_ptr = mzModuleInfo_Create();
		m_bDispose = true;
	}
	/**
	 * Adopts xNativePointer; bDispose decides whether dispose destroys it.
	 */
	public mzModuleInfo(long xNativePointer, boolean bDispose)
	{
		m_ptr = 0;
		m_disposed = false;
		m_ptr = xNativePointer;
		m_bDispose = bDispose;
	}
	/**
	 * Empty, so an owned record is never freed by garbage collection.
	 */
	@Override
	protected void finalize() throws Throwable
	{
	}

	public final long GetHandle()
	{
		return m_ptr;
	}

	public void dispose()
	{
		dispose(true);
	}
	/**
	 * The handle is zeroed only on the owning branch; a non-owning wrapper keeps its handle after
	 * dispose.
	 */
	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzModuleInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	/**
	 * Each getter passes m_ptr straight to native code; after an owning dispose that value is 0.
	 */
	public String GetModuleName()
	{
		return this.ModuleInfo_GetModuleName(m_ptr);
	}
	public String GetSubModuleName()
	{
		return this.ModuleInfo_GetSubModuleName(m_ptr);
	}
	public int GetModuleID()
	{
		return this.ModuleInfo_GetModuleID(m_ptr);
	}
	public int GetSubModuleID()
	{
		return this.ModuleInfo_GetSubModuleID(m_ptr);
	}
	public String GetDeviceCode()
	{
		return this.ModuleInfo_GetDeviceCode(m_ptr);
	}

	public int GetLicenseType()
	{
		return this.ModuleInfo_GetLicenseType(m_ptr);
	}

	public int GetLicenseStatus()
	{
		return this.ModuleInfo_GetLicenseStatus(m_ptr);
	}

	/**
	 * Start and stop times come back as strings whose format is decided natively.
	 */
	public String GetStartTime()
	{
		return this.ModuleInfo_GetStartTime(m_ptr);
	}

	public String GetStopTime()
	{
		return this.ModuleInfo_GetStopTime(m_ptr);
	}

	public int GetUseTimes()
	{
		return this.ModuleInfo_GetUseTimes(m_ptr);
	}

	public int GetReserved()
	{
		return this.ModuleInfo_GetReserved(m_ptr);
	}

	
	private native String ModuleInfo_GetDeviceCode(long handle);
	private native String ModuleInfo_GetModuleName(long handle);
	private native String ModuleInfo_GetSubModuleName(long handle);
	private native int ModuleInfo_GetModuleID(long handle);
	private native int ModuleInfo_GetSubModuleID(long handle);
	private native int ModuleInfo_GetLicenseType(long handle);
	private native int ModuleInfo_GetLicenseStatus(long handle);
	private native String ModuleInfo_GetStartTime(long handle);
	private native String ModuleInfo_GetStopTime(long handle);
	private native int ModuleInfo_GetUseTimes(long handle);
	private native int ModuleInfo_GetReserved(long handle);

	private native long mzModuleInfo_Create();
	private native void mzModuleInfo_Destroy(long handle);

}
