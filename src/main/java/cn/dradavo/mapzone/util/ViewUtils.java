/*
 * Static view helpers provide a cached child lookup per view, bulk click-listener wiring, a
 * geometry-type icon choice and window dimming, plus screen measurements. Status bar height comes
 * from the platform dimension resource. Navigation bar height is the real display height, read
 * through reflection, minus the height the default display reports. A system property is read
 * through reflection, and dialogs are resized only in landscape. The methods keep no state and
 * work only from the Context, Activity, Dialog or View they are given.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.dradavo.mapzone.R;

import java.lang.reflect.Method;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

public class ViewUtils
{

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View findView, int itemID)
    {
        // The cache is stored as the view's tag, so the tag must not hold any other object, or
        // this cast throws.
        SparseArray<View> cachedViews = (SparseArray<View>) findView.getTag();
        if (cachedViews == null)
        {
            cachedViews = new SparseArray<View>();
            findView.setTag(cachedViews);
        }

        View view = cachedViews.get(itemID);
        if (view == null)
        {
            view = findView.findViewById(itemID);
            cachedViews.put(itemID, view);
        }

        return (T) view;
    }

    public static void findViewAndSetListen(View findView, int[] ids, View.OnClickListener listener)
    {
        for (int i : ids)
        {
            // Each id must resolve under findView, or the null result makes this call throw.
            findView.findViewById(i).setOnClickListener(listener);
        }
    }

    /**
     * 根据图形类别返回不同的背景资源
     */
    public static int getBackgroundResource(GeometryType geometryType)
    {
        // The polygon icon is the fallback for unlisted types, and multi types reuse the icon of
        // their single form.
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
        // Only exactly 1.0f clears the dim flag, while any other alpha, e.g. 0.5f, dims what lies
        // behind the window.
        if (screenAlpha == 1.0f)
        {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else
        {
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        w.setAttributes(layoutParams);
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context)
    {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name, where an identifier of 0 means not found and
        // leaves the height at 0.
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = 0;
        if (resourceId > 0)
        {
            statusHeight = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        // 以下机型的状态栏高度按三倍计算
        final String DEVICE = android.os.Build.DEVICE;

        // When Build.DEVICE equals one of these names exactly, including case, the resource value
        // is tripled, e.g. 24 px becomes 72 px.
        String[] arrays = new String[]{"mx3", "mx4pro"};
        for (int x = 0; x < arrays.length; x++)
        {
            if (arrays[x].equals(DEVICE))
            {
                statusHeight = statusHeight * 3;
                break;
            }
        }

        return statusHeight;
    }

    /**
     * 获取屏幕高度，不包括底部虚拟键
     */
    public static int getNoHasVirtualKey(Context context)
    {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Gives the pixel height the default display reports for the app, adjusted for the current
        // rotation and not counting system decorations such as the navigation bar.
        return display.getHeight();
    }

    public static int getNavigationBarHeight(Context context)
    {
        int screenRealHeight = getHasVirtualKey(context);
        int screenHeight = getNoHasVirtualKey(context);
        // E.g. a real height of 2400 and a reported height of 2280 give 120 px; if the reflective
        // read fails it returns 0, so the result is the negative of the reported height.
        return screenRealHeight - screenHeight;
    }

    public static int getHasVirtualKey(Context context)
    {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try
        {
            // Display.getRealMetrics is called reflectively, and heightPixels then holds the full
            // display height including system bars, in the current rotation.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e)
        {
            // Any failure is only logged, and dpi stays 0.
            e.printStackTrace();
        }
        return dpi;
    }

    public static String getNavBarOverride()
    {
        String sNavBarOverride = null;
        // Below KITKAT no lookup is attempted and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                // android.os.SystemProperties is not part of the public SDK, so it is reached by
                // reflection and its get method is made accessible.
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e)
            {
                // Catching Throwable stops missing classes, missing methods and access errors from
                // escaping, and the caller gets null instead.
                sNavBarOverride = null;
            }
        }
        return sNavBarOverride;
    }

    public static void adaptiveAialogHeight(Dialog dialog, int height) {
        Context context = dialog.getContext();
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向

        //根据dp设置dialog横屏时的高度
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            // Only landscape is handled, and in portrait the dialog's window is left unchanged.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // height is taken in dp and scaled by screen density, e.g. 300 dp at density 2.0 gives
            // 600 px.
            lp.height = (int) (height * context.getResources().getDisplayMetrics().density);
            // The decor background is set to white whenever the landscape height is applied.
            dialog.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            dialog.getWindow().setAttributes(lp);
        }
    }
}
