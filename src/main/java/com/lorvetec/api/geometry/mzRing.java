/*
 * Wraps a native ring held through the long handle m_ptr, and edits and queries it from Java.
 * Every method passes m_ptr to a static native function. Each int result is turned into a boolean
 * by testing it against 1, except the area, which is a double. Constructors either adopt an
 * existing handle with its dispose flag, or create a fresh native ring and set m_bDispose to true.
 * Point edits pass the handle of an mzPoint.
 */
package com.lorvetec.api.geometry;

public class mzRing extends mzPath {
	/************************************************************************/
	/* Construct                                                            */
	/************************************************************************/
	public mzRing(long handle, boolean bddispose)
	{
		super(handle, bddispose);
		this.m_ptr = handle;
		this.m_bDispose = bddispose;
	}
	public mzRing()
	{
		// The base constructor gets a zero handle and false; both fields are then overwritten, so
		// a fresh ring ends up with its native handle and m_bDispose true.
		super(0, false);
		this.m_ptr = mzRing_Create();
		this.m_bDispose = true;
	}
	public mzRing(int pointCount)
	{
		super(0, false);
		// pointCount is handed straight to the native creator; no range check is made in Java.
		this.m_ptr = mzRing_CreateI(pointCount);
		this.m_bDispose = true;
	}
	/************************************************************************/
	/* native                                                               */
	/************************************************************************/
	private native static long mzRing_Create();
	private native static long mzRing_CreateI(int PointCount);
	private native static int mzRing_IsClockwise(long ptr);  
	private native static double mzRing_GetArea(long ptr);  
	private native static int mzRing_IsAvailable(long ptr);  
	private native static int mzRing_AddNewSegment(long ptr, int pointCount);  
	private native static int mzRing_AddPoint(long ptr, long pointPtr);  
	private native static int mzRing_AddPoint_ByXY(long ptr, double x, double y);  
	private native static int mzRing_InsertPoint(long ptr, int pointIndex, long pointPtr);  
	private native static int mzRing_UpdatePoint(long ptr, int pointIndex, long pointPtr);
	private native static int mzRing_RemovePoint(long ptr, int pointIndex);
	
	/************************************************************************/
	/* public method                                                        */
	/************************************************************************/
	@Override
	public final boolean AddNewSegment(int pointCount) 
	{
		// Any native status other than 1, including an error code, becomes false.
		return mzRing_AddNewSegment(m_ptr, pointCount) == 1;
	}
	
	@Override
	public final boolean AddPoint(mzPoint point) 
	{
		// A null point yields false and the native ring is left unchanged.
		if(point == null)
			return false;
		
		return mzRing_AddPoint(this.m_ptr, point.GetHandle()) == 1;
	}
	
	@Override
	public final boolean AddPoint(double x, double y) 
	{
		return mzRing_AddPoint_ByXY(m_ptr, x, y) == 1;
	}
	
	@Override
	public final boolean InsertPoint(int pointIndex, mzPoint point){
		if(point == null)
			return false;
		
		return mzRing_InsertPoint(m_ptr, pointIndex, point.GetHandle()) == 1;
	}
	
	@Override
	public final boolean UpdatePoint(int pointIndex, mzPoint point){
		if(point == null)
			return false;
		
		return mzRing_UpdatePoint(m_ptr, pointIndex, point.GetHandle()) == 1;
	}
	
	@Override
	public final boolean RemovePoint(int pointIndex){
		return mzRing_RemovePoint(m_ptr, pointIndex) == 1;
	}
	
	public final boolean getIsClockwise() 
	{
		// A false result can mean counter-clockwise or a native failure; the code does not tell
		// them apart.
		return mzRing_IsClockwise(m_ptr) == 1;
	}
	
	public final double getArea() 
	{
		return mzRing_GetArea(m_ptr);
	}
	
	@Override
	public final boolean getIsAvailable() 
	{
		return mzRing_IsAvailable(m_ptr) == 1;
	}
}
