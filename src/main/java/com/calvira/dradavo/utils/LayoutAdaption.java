/*
 * Rescales the app's and the current activity's density so a design width in dp fills the real
 * screen width, choosing a phone or tablet design profile from the physical screen diagonal.
 * setCustomDensity drives the flow: getSW and getWidthDp derive the target dp width, then the
 * Application and Activity DisplayMetrics are overwritten with the new density, scaled density and
 * densityDpi. Static state is shared across calls: the first original densities are captured once,
 * the real DisplayMetrics are cached by getSW, and a log StringBuilder is rebuilt by getWidthDp
 * and later shown or written to a file. An optional IAdaptionParams can override the phone test
 * and the per-model screen size.
 */
package com.calvira.dradavo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.calvira.dradavo.bean.IAdaptionParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * @Title: LayoutAdaption
 * @Description: 通过修改 density 进行屏幕适配
 */
public class LayoutAdaption {

    /**
     * When true, setCustomDensity shows the collected adaptation log in a dialog.
     */
    public static boolean IS_SHOW_INFO = false;


    //判断为手机的最大尺寸
    public static float PHONE_MAX_SCREEN_SIZE = 7.5f;

    /**
     * 是否进行适配
     */
    public static boolean isDoAction;

    /**
     * Design resolution in px for the phone profile; together with SCREEN_SIZE it defines the
     * design density.
     */
    public static int SCREEN_WIDTH = 1200;
    public static int SCREEN_HEIGHT = 1920;

    //默认屏幕尺寸
    public static float SCREEN_SIZE = 5.0f;
    public static float HD_SCREEN_SIZE = 8.5f;


    /**
     * Design resolution in px for the tablet profile, paired with HD_SCREEN_SIZE.
     */
    public static int HD_SCREEN_WIDTH = 1200;
    public static int HD_SCREEN_HEIGHT = 1920;

    /**
     * Set only when the last setCustomDensity call applied a density, so isDoAction() reports
     * whether adaptation is actually in effect.
     */
    private static boolean used = false;

    //竖屏是否进行适配
    public static boolean PORTRAIT_SCREEN_DO_ACTION = true;

    //手机认定的最大宽度
    public static int PHONE_MAX_SMALL_WIDTH = 420;

    private static StringBuilder log;

    /**
     * Real-size DisplayMetrics cached by the first getSW call and reused by setRealScreenSize.
     */
    private static DisplayMetrics dm;

    private static float realScreenSize;
    /**
     * Pixels per inch derived from realScreenSize; 0 means unknown, and getters then fall back to
     * the captured system values.
     */
    private static float realDensityDpi;

    //SW 适配器接口
    private static IAdaptionParams adaptionParams;


    /**
     * 更改px->dp
     */
    public static void setCustomDensity(Activity activity) {
        // Each call rebuilds and overwrites the metrics, so it is meant to run per activity,
        // before its views are inflated.
        if (!isDoAction) {
            return;
        }
        if (!PORTRAIT_SCREEN_DO_ACTION) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
        }
        int sw = LayoutAdaption.getSW(activity);
        float widthDp = getWidthDp(activity, sw);

        // A non-positive width would give an infinite or negative density, so nothing is changed
        // and used is cleared.
        if (widthDp <= 0) {
            used = false;
            return;
        }

        // Captured before the override so the log can compare before and after values.
        String sInfo = getInfo(activity);
        used = true;
        Application application = activity.getApplication();
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();

        // Only the first call records the unmodified densities; later calls would otherwise read
        // back already overridden values.
        if (0 >= sNonCompatDensity) {
            sNonCompatDensity = displayMetrics.density;
            sNonCompatScaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // A font-size change alters scaledDensity, so the stored value is refreshed
                    // for the next targetScaledDensity.
                    if (configuration != null && configuration.fontScale > 0) {
                        sNonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        int targetWidthPx = getWidthPixels(activity);

        // Example: widthDp 424.0 on a 1080 px wide screen gives 1080 / 424.0 ≈ 2.547, and
        // densityDpi below is (int)(160 × 2.547) = 407.
        float targetDensity = targetWidthPx / widthDp;
        log.append("targetDensity = " + targetWidthPx + "/" + widthDp + "\n");
        log.append("targetDensity = " + targetDensity + "\n");
        // Keeps the user's font scale ratio; with original density 2.75 and scaledDensity 3.025
        // (ratio 1.1) the target becomes 2.547 × 1.1 ≈ 2.80.
        float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);

        int targetDensityDpi = (int) (160 * targetDensity);

        //---------------------------------------------------------------------------------------------------
        //设置最初的参数
        if (density <= 0) {
            density = displayMetrics.density;
            scaledDensity = displayMetrics.scaledDensity;
            densityDpi = displayMetrics.densityDpi;
        }
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;


        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        // The activity has its own Resources, so its metrics must be changed as well as the
        // application's for layouts to use the new density.
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;


        log.append("适配前：\n" + sInfo + "\n"
                + "sw = " + sw + "\n"
                + "\n"
                + "适配后:\n" + getInfo_a(activity) + "\n" + " getScreenSize:" + getScreenSize(Build.MODEL));

        String logText = log.toString();

        if (IS_SHOW_INFO) {
            new AlertDialog.Builder(activity).setTitle("适配信息：").setMessage(logText).setPositiveButton("确定", null).show();
        }


        String configFile = LayoutAdaption.getConfigPath();
        File configF = new File(configFile);
        // The file is written only once; later runs keep the first log.
        if (!configF.exists()) {
            saveFile(logText, configF);
        }


    }

    /**
     * 设置SW 适配器接口
     */
    public static void setAdaptionParams(IAdaptionParams adaptionParams) {
        LayoutAdaption.adaptionParams = adaptionParams;
    }

    private static void saveFile(String log1, File configF) {
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(configF);
            printWriter.print(log1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }


    private static float sNonCompatDensity;

    private static float sNonCompatScaledDensity;

    //系统原始的 density
    private static float density;
    private static float scaledDensity;
    private static float densityDpi;


    /**
     * 获取适配前的原始密度
     */
    public static float getSrcDensity() {
        return density;
    }


    /**
     * Prefers the density implied by the real screen size (dpi / 160) and falls back to the
     * captured original density.
     */
    public static float getRealDensity() {
        if (realDensityDpi > 0) {
            return realDensityDpi / 160;
        }
        return density;
    }

    public static boolean isDoAction() {
        return isDoAction && used;
    }

    public static void setRealScreenSize(float realScreenSize) {
        LayoutAdaption.realScreenSize = realScreenSize;
        // If getSW has not cached dm yet this stores 0, and getSW later recomputes it from the
        // stored realScreenSize.
        realDensityDpi = getDensityDpi(dm, realScreenSize);
    }

    public static float getRealScaledDensity() {

        return scaledDensity;
    }

    /**
     * 获取dpi
     */
    public static float getDensityDpi(DisplayMetrics metrics, float realScreenSize) {

        float realDensityDpi = 0;
        if (realScreenSize > 0 && metrics != null) {
            // Diagonal pixels divided by diagonal inches; e.g. 1080×2340 px on 6.5 inches gives
            // sqrt(6642000) / 6.5 ≈ 396.5 dpi.
            realDensityDpi = (float) (Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / realScreenSize);
        }
        return realDensityDpi;
    }

    public static float getRealDensityDpi() {
        if (realDensityDpi > 0) {
            return realDensityDpi;
        }

        return densityDpi;
    }

    private static int getWidthPixels(Activity activity) {
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * 根据设计尺寸计算当前方向的宽度 dp
     */
    private static float getWidthDp(Activity activity, int sw) {
        // The log is recreated here on every adaptation, so setCustomDensity must call this before
        // appending to it.
        log = new StringBuilder();
        float screenSize;
        String deviceName = Build.MODEL;
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        log.append("适配方向：" + "isPortrait :" + isPortrait + "\n");
        if (isMobile(activity, deviceName)) {
            screenSize = getScreenSize(deviceName);

            log.append("适配方向尺寸:" + "screenSize" + screenSize + "\n");

            // Example: 1200×1920 px on 5.0 inches gives 2264.15 / 5 ≈ 452.8 dpi, density ≈ 2.830,
            // and portrait width 1200 / 2.830 ≈ 424.0 dp.
            double dpi = Math.sqrt((SCREEN_WIDTH * SCREEN_WIDTH + SCREEN_HEIGHT * SCREEN_HEIGHT)) / screenSize;

            log.append("SCREEN_WIDTH=" + SCREEN_WIDTH + "\n");
            log.append("SCREEN_HEIGHT=" + SCREEN_HEIGHT + "\n");
            log.append("DPI =" + dpi + "\n");

            float density = (float) (dpi / 160);
            log.append("density=" + density + "\n");

            // In landscape the longer design side becomes the width, so the height value is used.
            float widthDp = (isPortrait ? SCREEN_WIDTH : SCREEN_HEIGHT) / density;
            log.append("WidthDp = " + (isPortrait ? SCREEN_WIDTH : SCREEN_HEIGHT) + "/" + density + "\n");
            log.append("WidthDp = " + widthDp + "\n");
            return widthDp;
        } else {
            log.append("适配平板尺寸" + "\n");
            screenSize = getHdScreenSize(deviceName);

            log.append("适配方向尺寸:" + "screenSize" + screenSize + "\n");

            // Example: 1200×1920 px on 8.5 inches gives ≈ 266.4 dpi, density ≈ 1.665, and portrait
            // width ≈ 720.8 dp.
            double dpi = Math.sqrt((HD_SCREEN_WIDTH * HD_SCREEN_WIDTH + HD_SCREEN_HEIGHT * HD_SCREEN_HEIGHT)) / screenSize;

            log.append("SCREEN_WIDTH=" + HD_SCREEN_WIDTH + "\n");
            log.append("SCREEN_HEIGHT=" + HD_SCREEN_HEIGHT + "\n");
            log.append("DPI =" + dpi + "\n");

            float density = (float) (dpi / 160);
            log.append("density=" + density + "\n");

            float widthDp = (isPortrait ? HD_SCREEN_WIDTH : HD_SCREEN_HEIGHT) / density;
            log.append("WidthDp = " + (isPortrait ? HD_SCREEN_WIDTH : HD_SCREEN_HEIGHT) + "/" + density + "\n");
            log.append("WidthDp = " + widthDp + "\n");
            return widthDp;
        }

    }


    /**
     * 判断是否是手机
     */
    private static boolean isMobile(Activity activity, String deviceName) {
        // Physical diagonal in inches below PHONE_MAX_SCREEN_SIZE (7.5) counts as a phone; an
        // installed IAdaptionParams receives this result and has the final say.
        boolean isSmall = getPhysicsScreenSize(activity) < PHONE_MAX_SCREEN_SIZE;

        if (adaptionParams != null) {
            return adaptionParams.isMobile(deviceName, isSmall);
        }

        return isSmall;

    }

    /**
     * 根据机型获取 平板/专业手持的屏幕尺寸
     */
    private static float getHdScreenSize(String deviceName) {
        float tempScreenSize = HD_SCREEN_SIZE;
        if (adaptionParams != null) {
            tempScreenSize = adaptionParams.getScreenSize(deviceName, tempScreenSize);
        }

        return tempScreenSize;
    }

    /**
     * 根据机型获取屏幕尺寸
     */
    private static float getScreenSize(String deviceName) {
        float tempScreenSize = SCREEN_SIZE;
        if (adaptionParams != null) {
            tempScreenSize = adaptionParams.getScreenSize(deviceName, tempScreenSize);
        }

        return tempScreenSize;
    }

    /**
     * 获取物理尺寸
     */
    public static double getPhysicsScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);

        // Pixels divided by pixels per inch on each axis, then Pythagoras gives the diagonal in
        // inches.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 获取SW
     */
    public static int getSW(Context context) {
        if (dm == null) {
            dm = getDisplayMetrics(context);
            realDensityDpi = getDensityDpi(dm, realScreenSize);
        }
        // Takes the shorter side so the result does not depend on orientation, e.g. 1080 px / 2.75
        // ≈ 392.
        int heightDp = Math.min(dm.widthPixels, dm.heightPixels);
        float density = dm.density;

        if (realDensityDpi > 0) {
            density = realDensityDpi / 160;

        }


        return (int) (heightDp / density);
    }

    /**
     * 获取真实的尺寸
     * <p>
     * 真实Dm
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = null;

        // getMetrics supplies densities and xdpi/ydpi, while widthPixels and heightPixels are
        // replaced with the full display size, which on API 17 and later comes from getRealSize.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int widthPixels = 0;
        int heightPixels = 0;
        Point point = new Point();

        dm = new DisplayMetrics();
        display.getMetrics(dm);
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }

        widthPixels = point.x;
        heightPixels = point.y;
        dm.widthPixels = widthPixels;
        dm.heightPixels = heightPixels;
        return dm;
    }

    /**
     * Reads the display's own metrics rather than the context's resources, so it reports values
     * unaffected by the density override.
     */
    public static String getInfo(Context context) {
        context.getResources().getDisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int widthPixels = 0;
        int heightPixels = 0;
        Point point = new Point();

        DisplayMetrics dm = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
            display.getRealMetrics(dm);
        } else {
            display.getSize(point);
            display.getMetrics(dm);
        }

        widthPixels = point.x;
        heightPixels = point.y;

        double x = widthPixels / dm.xdpi;
        double y = heightPixels / dm.ydpi;
        double size = Math.sqrt(x * x + y * y);
        return "x = " + widthPixels + "\n"
                + " y = " + heightPixels + "\n"

                + " density = " + dm.density + "\n"
                + " densityDpi = " + dm.densityDpi + "\n"
                + " xdpi = " + dm.xdpi + "\n"
                + " ydpi = " + dm.ydpi + "\n"
                + " size = " + size;
    }

    /**
     * Reads the context's resource metrics, so after setCustomDensity it shows the overridden
     * density.
     */
    public static String getInfo_a(Context context) {
        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int widthPixels;
        int heightPixels;

        DisplayMetrics dm = disp;

        widthPixels = disp.widthPixels;
        heightPixels = disp.heightPixels;

        double x = widthPixels / dm.xdpi;
        double y = heightPixels / dm.ydpi;
        double size = Math.sqrt(x * x + y * y);
        return "x = " + widthPixels + "\n"
                + " y = " + heightPixels + "\n"

                + " density = " + dm.density + "\n"
                + " densityDpi = " + dm.densityDpi + "\n"
                + " xdpi = " + dm.xdpi + "\n"
                + " ydpi = " + dm.ydpi + "\n"
                + " size = " + size;
    }


    /**
     * True for the large and xlarge screen layout size buckets.
     */
    public static boolean isPad(Context context) {
        //平板模式
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Log file path under the root path of the shared config singleton.
     */
    public static String getConfigPath() {
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String gpsbasePath = mapzoneConfig.getMZRootPath();

        return gpsbasePath + File.separator + "适配信息.txt";
    }

}
