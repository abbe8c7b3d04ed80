package com.lorvetec.api.geometry;

/**
 * Static wrappers over native geometry operations. Every method checks its object arguments first.
 * On null it returns a sentinel (-1, null or false) or does nothing, without calling native code.
 * Numeric arguments such as pixelSize, tolerances and type codes are passed through unchecked.
 */
public class mzSpatialAnylize {
	/************************************************************************/
	/* Const                                                               */
	/************************************************************************/
	public final static int mzDistanceNearest = 1;
	public final static int mzDistanceFarest = 2;
	public final static int mzDistanceAverage = 3;

	/**
	 * Flags for the hitType argument of HitTest. Each is a separate bit (1, 2, 4), so OR-ed
	 * combinations stay distinguishable, e.g. mzHitTestVertex | mzHitTestBoundary gives 6.
	 */
	public final static int mzHitTestSimple	=	0x0001;
	public final static int mzHitTestVertex	=	0x0002;
	public final static int mzHitTestBoundary	=	0x0004;
	
	/************************************************************************/
	/* native                                                               */
	/************************************************************************/
	private native static double mzSpatialAnylize_Distance(long src, long target, int distanceType);
	private native static long mzSpatialAnylize_Buffer(long g, long pBufferParameters, double bufferDistance);
	
	private native static long mzSpatialAnylize_Clip( long src, long clip, double pixelSize);
	private native static long mzSpatialAnylize_Cut( long src, long cut, double pixelSize);
	private native static long mzSpatialAnylize_Intersect( long left, long right, double pixelSize);
	private native static long mzSpatialAnylize_Union( long left, long right, double pixelSize);
	private native static long mzSpatialAnylize_Difference( long left, long right, double pixelSize);
	private native static long mzSpatialAnylize_PolygonTopoIntersect( long ptr, double pixelSize);
	private native static long mzSpatialAnylize_PolygonTopoUnion( long ptr, double pixelSize);
	private native static long mzSpatialAnylize_PolygonTopoDifference( long leftPolygon, long rightPolygon, double pixelSize);

	private native static int mzSpatialAnylize_IsEquals( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsIntersect( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsContains( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsDisjoint( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsTouches( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsCrosses( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsWithin( long left, long right, double pixelSize);
	private native static int mzSpatialAnylize_IsOverlaps( long left, long right, double pixelSize);
	private native static String mzSpatialAnylize_Relation( long left, long right, double pixelSize);

	private native static void mzSpatialAnylize_Move( long src, double dx, double dy);
	private native static void mzSpatialAnylize_Rotate( long src, double rotateAngle, double centerX, double centerY);
	private native static void mzSpatialAnylize_Scale( long src, double scaleX, double scaleY, double centerX, double centerY, boolean bRiasActual);
	private native static void mzSpatialAnylize_Mirror( long src, double centerX, double centerY, double ratio_x, double ratio_y);
	private native static int[] mzSpatialAnylize_ConcatenatePolygon( long ptr, long pOther, int[] IDArray);
	private native static long mzSpatialAnylize_Simplify( long ptr);
	private native static long mzSpatialAnylize_HitTest( long src, long pointPtr, double distance_Tolerance, int hitType);

	/************************************************************************/
	/* Method                                                               */
	/************************************************************************/
	/**
	 * @brief get distance from src to target
	 * @param src: an mzGeometry
	 * @param target: an mzGeometry
	 * @param distanceType:
	 * 			       mzDistanceNearest
	 *			       mzDistanceFarest
	 *			       mzDistanceAverage
	 * @return not negative: calculation is successful 
	 *         -1: error: "null" argument
	 *      */
	public static double Distance(mzGeometry src, mzGeometry target, int distanceType){
		// -1 marks a null argument. The documented successful result is never negative, so callers
		// should test for a negative value rather than expect an exception.
		if(src == null || target == null)
			return -1;
		
		return mzSpatialAnylize_Distance(src.GetHandle(), target.GetHandle(), distanceType);
	}

	/**
	 * @brief build src's  Buffer
	 * @param src: an mzGeometry
	 * @param parameters: an mzBufferParameters
	 * @param bufferDistance: buffer distance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry Buffer(mzGeometry src, mzBufferParameters parameters, double bufferDistance){
		mzGeometry result = null;
		
		if(src == null || parameters == null)
			return result;
		
		// A zero handle from native code leaves result null. That is the same return as for a null
		// argument, so callers cannot tell the two cases apart.
		long resultPtr = mzSpatialAnylize_Buffer(src.GetHandle(), parameters.GetHandle(), bufferDistance);
		// The dispose flag true hands the new native geometry to the returned object, and the
		// caller must dispose it.
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}

	/**
	 * @brief clip src by clip
	 * @param src:  an mzGeometry
	 * @param clip: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry Clip(mzGeometry src, mzGeometry clip, double pixelSize){
		mzGeometry result = null;
		
		if(src == null || clip == null)
			return result;
		
		long resultPtr = mzSpatialAnylize_Clip(src.GetHandle(), clip.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief cut "cut" from "src"
	 * @param src:  an mzGeometry
	 * @param cut: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return a geometry set and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometrySet Cut(mzGeometry src, mzGeometry cut, double pixelSize){
		mzGeometrySet result = null;
		
		if(src == null || cut == null)
			return result;
		
		long resultPtr = mzSpatialAnylize_Cut(src.GetHandle(), cut.GetHandle(), pixelSize);
		// Cut and Intersect wrap the native result as an mzGeometrySet instead of going through
		// CreateGeometry. The set owns the native result and the caller disposes it.
		if(resultPtr != 0)
			result = new mzGeometrySet(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate intersect of "left" and "right"
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return a geometry set and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometrySet Intersect(mzGeometry left, mzGeometry right, double pixelSize){
		mzGeometrySet result = null;
		
		if(left == null || right == null)
			return result;
		
		long resultPtr = mzSpatialAnylize_Intersect(left.GetHandle(), right.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = new mzGeometrySet(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate union of "left" and "right"
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry Union(mzGeometry left, mzGeometry right, double pixelSize){
		mzGeometry result = null;
		
		if(left == null || right == null)
			return result;
		
		long resultPtr = mzSpatialAnylize_Union(left.GetHandle(), right.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate Difference of "left" and "right"
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry Difference(mzGeometry left, mzGeometry right, double pixelSize){
		mzGeometry result = null;
		
		if(left == null || right == null)
			return result;
		
		long resultPtr = mzSpatialAnylize_Difference(left.GetHandle(), right.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate polygonTopo intersect 
	 * @param pGeometrySet: a mzGeometrySet which content is mzGeometry that type is mzPolygon
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry PolygonTopoIntersect(mzGeometrySet pGeometrySet, double pixelSize){
		// The topology operations expect sets whose members are polygons. Only nullness is checked
		// here, not member types.
		if(pGeometrySet == null)
			return null;
		
		mzGeometry result = null;
		long resultPtr = mzSpatialAnylize_PolygonTopoIntersect(pGeometrySet.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate polygonTopo Union 
	 * @param pGeometrySet: a mzGeometrySet which content is mzGeometry that type is mzPolygon
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry PolygonTopoUnion(mzGeometrySet pGeometrySet, double pixelSize){
		if(pGeometrySet == null)
			return null;
		
		mzGeometry result = null;
		long resultPtr = mzSpatialAnylize_PolygonTopoUnion(pGeometrySet.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief calculate polygonTopo Difference "leftPolygon - rightPolygon"
	 * @param leftPolygon:  an mzGeometrySet which content is mzGeometry that type is mzPolygon
	 * @param rightPolygon: an mzGeometrySet which content is mzGeometry that type is mzPolygon
	 * @param pixelSize: an tolerance
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry PolygonTopoDifference(mzGeometrySet leftPolygon, mzGeometrySet rightPolygon, double pixelSize){
		if(leftPolygon == null || rightPolygon == null)
			return null;
		
		mzGeometry result = null;
		// Argument order matters: the result is leftPolygon minus rightPolygon, so swapping the
		// sets changes the result.
		long resultPtr = mzSpatialAnylize_PolygonTopoDifference(leftPolygon.GetHandle(), rightPolygon.GetHandle(), pixelSize);
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief get relation is equals
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are equal
	 * 		    false: error: "null" argument or unequal
	 *      */
	public static boolean IsEquals(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		// Only a native result of 1 counts as true, so false covers both a null argument and any
		// other native result. The same holds for every predicate below.
		return mzSpatialAnylize_IsEquals(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is intersect
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are intersect
	 * 		    false: error: "null" argument or unintersect
	 *      */
	public static boolean IsIntersect(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsIntersect(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is left contains right
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are contained
	 * 		    false: error: "null" argument or not contained
	 *      */
	public static boolean IsContains(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		// Contains and Within are directional (left contains right, left within right), so
		// swapping the arguments asks a different question.
		return mzSpatialAnylize_IsContains(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is disjoint
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are disjoint
	 * 		    false: error: "null" argument or not disjoint
	 *      */
	public static boolean IsDisjoint(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsDisjoint(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is touches
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are touches
	 * 		    false: error: "null" argument or not touches
	 *      */
	public static boolean IsTouches(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsTouches(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is crosses
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are crosses
	 * 		    false: error: "null" argument or not crosses
	 *      */
	public static boolean IsCrosses(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsCrosses(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is left within right
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are within
	 * 		    false: error: "null" argument or not within
	 *      */
	public static boolean IsWithin(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsWithin(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation is overlaps
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return true: two geometrys are overlaps
	 * 		    false: error: "null" argument or not overlaps
	 *      */
	public static boolean IsOverlaps(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return false;
		
		return mzSpatialAnylize_IsOverlaps(left.GetHandle(), right.GetHandle(), pixelSize) == 1;
	}
	
	/**
	 * @brief get relation of two geometrys as a string
	 * @param left:  an mzGeometry
	 * @param right: an mzGeometry
	 * @param pixelSize: an tolerance
	 * @return relation string
	 * 		    null: error: "null" argument
	 *      */
	public static String Relation(mzGeometry left, mzGeometry right, double pixelSize){
		if(left == null || right == null)
			return null;
		
		// The native string is returned as is, with no conversion or check.
		return mzSpatialAnylize_Relation(left.GetHandle(), right.GetHandle(), pixelSize);
	}
	
	/**
	 * @brief move geometry
	 * @param src: an mzGeometry
	 * @param dx:  x offset
	 * @param dy:  y offset
	 *      */
	public static void Move(mzGeometry src, double dx, double dy)
	{
		// Move, Rotate, Scale and Mirror return nothing and act on src's handle, so they change
		// src itself. A null src is ignored silently.
		if(src == null)
			return;
		
		mzSpatialAnylize_Move(src.GetHandle(), dx, dy);
	}
	
	/**
	 * @brief rotate geometry
	 * @param src: an mzGeometry
	 * @param rotateAngle: rotate angle
	 * @param centerX: center offset x
	 * @param centerY: center offset y
	 *      */
	public static void Rotate(mzGeometry src, double rotateAngle, double centerX, double centerY){
		if(src == null)
			return;
		
		mzSpatialAnylize_Rotate(src.GetHandle(), rotateAngle, centerX, centerY);
	}
	
	/**
	 * @brief scale geometry
	 * @param src: an mzGeometry
	 * @param scaleX: x scale factor
	 * @param scaleY: y scale factor
	 * @param centerX: center point 
	 * @param centerY: center point 
	 * @param bRiasActual: 
	 * 			    true: caclu the actual coordinate after scale
	 * 			    false: caclu the offset coordinate
	 *      */
	public static void Scale(mzGeometry src, double scaleX, double scaleY, double centerX, double centerY, boolean bRiasActual){
		if(src == null)
			return;
		
		mzSpatialAnylize_Scale(src.GetHandle(), scaleX, scaleY, centerX, centerY, bRiasActual);
	}
	
	/**
	 * @brief mirror geometry
	 * @param src: an mzGeometry
	 * @param centerX: center point x
	 * @param centerY: center point y
	 * @param ratio_x: x mirror factor
	 * @param ratio_y: y mirror factor
	 *      */
	public static void Mirror(mzGeometry src, double centerX, double centerY, double ratio_x, double ratio_y){
		if(src == null)
			return;
		
		mzSpatialAnylize_Mirror(src.GetHandle(), centerX, centerY, ratio_x, ratio_y);
	}
	
	/**
	 * @brief concatenate polygons
	 * @param src: an target mzGeometry, actually it's an mzPolygon
	 * @param pOther: an source mzGeometry set, all it's Geometry's type are mzPolygon
	 * @param IDArray: id array passed to the native concatenation
	 * 
	 * @return id array returned by the native concatenation
	 * 		       null: error: "null" argument
	 *      */
	public static int[] ConcatenatePolygon(mzGeometry src, mzGeometrySet pOther, int[] IDArray){
		// IDArray is not null-checked and goes to native code as given. The returned array comes
		// straight from the native call.
		if(src == null || pOther == null)
			return null;
		
		return mzSpatialAnylize_ConcatenatePolygon(src.GetHandle(), pOther.GetHandle(), IDArray);
	}
	
	/**
	 * @brief simplify geometry
	 * @param ptr: an mzGeometry
	 * @return a geometry and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzGeometry Simplify(mzGeometry ptr){
		// The parameter named ptr is a geometry object, not a raw handle; its handle is taken
		// below.
		if(ptr == null)
			return null;
		
		mzGeometry result = null;
		long resultPtr = mzSpatialAnylize_Simplify(ptr.GetHandle());
		if(resultPtr != 0)
			result = mzGeometry.CreateGeometry(resultPtr, true);
		
		return result;
	}
	
	/**
	 * @brief hit test 
	 * @param geometryPtr: an mzGeometry
	 * @param pointPtr: an mzPoint
	 * @param distance_Tolerance: an tolerance
	 * @param hitType: hit type
	 * 			       mzHitTestSimple
	 *			       mzHitTestVertex
	 *			       mzHitTestBoundary
	 * @return hit info and caller has responsibility of dispose
	 * 		       null: error: "null" argument
	 *      */
	public static mzHitInfos HitTest(mzGeometry geometryPtr, mzGeometry pointPtr, double distance_Tolerance, int hitType){
		// pointPtr is typed mzGeometry, so any geometry passes the check here, not only points.
		if(geometryPtr == null || pointPtr == null)
			return null;
		
		mzHitInfos result = null;
		long ptr = mzSpatialAnylize_HitTest(geometryPtr.GetHandle(), pointPtr.GetHandle(), distance_Tolerance, hitType);
		// A zero native result gives null. Otherwise the returned mzHitInfos owns the native hit
		// data and the caller must dispose it.
		if(ptr != 0)
			result = new mzHitInfos(ptr, true);
		
		return result;
	} 
}
