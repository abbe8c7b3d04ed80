/*
 * Wraps a Context and a current root view, the context view, to inflate layouts and attach one
 * click listener to many child views by id. The inflate, setContextView and three-argument
 * constructor calls replace that root, and findViewAndSetListens and findViewAndSetListen(int)
 * search it, so a root must be set before either of those two runs. Each listener-taking method
 * also stores its listener so findViewAndSetListen(int) can reuse it later. Static helpers cache
 * child lookups in a view's tag, pick a geometry icon and dim the window.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dradavo.mapzone.R;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

public class ViewHelper
{
	/**
	 * Holds the last listener passed to a listener-taking method or to setFindViewListen, and
	 * stays null until one of them runs; findViewAndSetListen(int) attaches whatever is stored
	 * here.
	 */
	private View.OnClickListener findViewListen;

	private View mContextView;

	private Context context;

	public ViewHelper(Context context)
	{
		this.context = context;
	}

	public ViewHelper(Context context, View contextView)
	{
		this.context = context;
		this.mContextView = contextView;
	}

	public ViewHelper(Context context, int layId)
	{
		this.context = context;
		// Inflating with a null parent means the layout root's own layout params are not applied.
		mContextView = LayoutInflater.from(context).inflate(layId, null);
	}

	public View inflate(int resId, ViewGroup root)
	{
		return inflate(resId, root, false);
	}

	public View inflate(int resId, ViewGroup root, boolean isSetContext)
	{
		// Passing root with attachToRoot false lets root supply layout params without adding the
		// new view to it.
		View add = LayoutInflater.from(context).inflate(resId, root, false);
		if (isSetContext)
		{
			mContextView = add;
		}
		return add;
	}

	public void findViewAndSetListens(int[] ids,
			View.OnClickListener listener)
	{
		this.findViewListen = listener;
		for (int i : ids)
		{
			// Each id must exist under the context view, because a null result from findViewById
			// makes this call throw.
			mContextView.findViewById(i).setOnClickListener(listener);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View mContextView, int id)
	{
		// The view's tag must be either unset or this cache, because any other tag object makes
		// this cast throw ClassCastException.
		SparseArray<View> cachedViews = (SparseArray<View>) mContextView.getTag();
		if (cachedViews == null)
		{
			cachedViews = new SparseArray<View>();
			mContextView.setTag(cachedViews);
		}

		View view = cachedViews.get(id);
		if (view == null)
		{
			view = mContextView.findViewById(id);
			// A lookup that finds nothing stores null, so the next call for that id searches the
			// hierarchy again.
			cachedViews.put(id, view);
		}

		return (T) view;
	}

	public void findViewAndSetListen(View view, View.OnClickListener listener,
			int[] ids)
	{
		this.findViewListen = listener;
		for (int i : ids)
		{
			view.findViewById(i).setOnClickListener(listener);
		}
	}

	public View findViewAndSetListen(int layId,
			View.OnClickListener listener, int[] ids)
	{
		this.findViewListen = listener;
		View view = LayoutInflater.from(context).inflate(layId, null);
		for (int i : ids)
		{
			view.findViewById(i).setOnClickListener(listener);
		}
		return view;
	}

	public View findViewAndSetListen(int resId)
	{
		View view = mContextView.findViewById(resId);
		// Attaches the stored listener; if none has been stored, null is set and the view is left
		// with no click listener.
		view.setOnClickListener(findViewListen);
		return view;
	}

	public View getContextView()
	{
		return mContextView;
	}

	public void setContextView(View contextView)
	{
		this.mContextView = contextView;
	}

	public View setContextView(int resId)
	{
		mContextView = LayoutInflater.from(context).inflate(resId, null);
		return mContextView;
	}

	public void setFindViewListen(View.OnClickListener findViewListen)
	{
		this.findViewListen = findViewListen;
	}

	/**
	 * 根据图形类别返回不同的背景资源
	 */
	public static int getBackgroundResource(GeometryType geometryType)
	{
		// Polygon is the fallback for any type not matched below.
		int resID = R.drawable.ic_geometry_polygon;
		switch (geometryType)
		{
			case GeometryTypePoint:
				resID = R.drawable.ic_geometry_point;
				break;
			case GeometryTypePolyline:
				resID = R.drawable.ic_geometry_polyline;
				break;
			case GeometryTypePolygon:
				resID = R.drawable.ic_geometry_polygon;
				break;
			// Multi variants reuse the icon of their single form, e.g. GeometryTypeMultiPoint
			// gives the point icon.
			case GeometryTypeMultiPoint:
				resID = R.drawable.ic_geometry_point;
				break;
			case GeometryTypeMultiPolyline:
				resID = R.drawable.ic_geometry_polyline;
				break;
			case GeometryTypeMultiPolygon:
				resID = R.drawable.ic_geometry_polygon;
				break;
			default:
				break;
		}
		return resID;
	}

	/**
	 * 设置screenAlpha，结束时设置成1
	 */
	public static void setWindowAlpha(float screenAlpha, Activity activity)
	{
		Window w = activity.getWindow();
		WindowManager.LayoutParams layoutParams = w.getAttributes();
		layoutParams.alpha = screenAlpha;
		// The comparison is exact, so only 1.0f clears the dim flag and a value such as 0.99f
		// still dims.
		if (screenAlpha == 1.0f)
		{
			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else
		{
			w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// Attributes edited in place take effect only once they are passed back here.
		w.setAttributes(layoutParams);
	}
}
