/*
 * A base activity that wraps each lifecycle callback in a try/catch and sends any exception to
 * ErrorHintUtil together with the per-activity ActionInfo. The Android callbacks are final, so
 * subclasses put their logic in the matching *_try hooks, which run after the super call. During
 * onCreate the activity applies the configured screen orientation and LayoutAdaption density, then
 * registers itself with the Application when the Application implements IAppInterface. The same
 * IAppInterface gets onResume and back-key notifications and is removed from in onDestroy. The
 * class also has helpers for launching activities, binding click listeners, and measuring the
 * status bar and navigation bar.
 */
package com.calvira.dradavo.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvira.R;
import com.calvira.dradavo.Interface.IAppInterface;
import com.calvira.dradavo.Interface.ILocationService;
import com.calvira.dradavo.error.ErrorHintUtil;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.lang.reflect.Method;

public abstract class MzTryActivity extends FragmentActivity {

    /**
     * Error context passed to ErrorHintUtil.handleError; it is created in onCreate and set to null
     * at the end of onDestroy, so the setter methods below work only between those two callbacks.
     */
    private ErrorHintUtil.ActionInfo mActionInfo;

    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }

    public void setActionInfo(String actionMsg) {
        mActionInfo.setActionMsg(actionMsg);
    }

    /**
     * Set to this activity in onCreate, so it is null until then; the startActivity helpers build
     * their intents from it.
     */
    public Context context;


    /**
     * Extra key under which startActivity(Class, int) stores its int value.
     */
    public static final String KEY_DATA = "key_data";


    @Deprecated
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before the try block, so the catch block below can always use
        // mActionInfo.
        context = this;
        mActionInfo = new ErrorHintUtil.ActionInfo();
        Log.e("", "路径*******MzTryActivity********" + this.getLocalClassName());
        try {
            super.onCreate(savedInstanceState);
            // Order matters: orientation and density are applied before initData and onCreate_try,
            // so subclass code inflates layouts with them already in effect. If any step throws,
            // every later step is skipped and only the error handler runs.
            lockInitScreenOrientation();
            screenAdaptation();
            initData();
            onCreate_try(savedInstanceState);
        } catch (Exception e1) {
            e1.printStackTrace();
            mActionInfo.setE(e1);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    /**
     * 适配当前Act
     */
    public void screenAdaptation() {
        LayoutAdaption.setCustomDensity(this);
    }



    /**
     * Subclass hook that replaces onCreate; it runs last, after orientation, density and stack
     * registration.
     */
    protected void onCreate_try(Bundle savedInstanceState) {
    }

    /**
     * Adds this activity to the application's stack; it does nothing when the Application does not
     * implement IAppInterface.
     */
    private void initData() {
        IAppInterface app = getAppInterface();
        if (null != app) {
            app.addStack(this);
        }
    }

    @Deprecated
    @Override
    final protected void onRestart() {
        try {
            super.onRestart();
            onRestart_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    public void startActivity(Class<?> claz) {
        startActivity(new Intent(context, claz));
    }

    public void startActivityAndFinish(Class<?> claz) {
        startActivity(new Intent(context, claz));
        finish();
    }

    /**
     * 启动另一个带值的Activity
     */
    public void startActivity(Class<?> claz, int data) {
        // The receiver reads the value back with getIntExtra(KEY_DATA, default).
        Intent intent = new Intent(context, claz);
        intent.putExtra(KEY_DATA, data);
        startActivity(intent);
    }

    protected void onRestart_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onStart() {
        try {
            super.onStart();
            onStart_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    protected void onStart_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onResume() {
        // Re-entry guard: a call that arrives while a previous onResume is still running returns
        // at once, without calling super.onResume or the hooks.
        if (onResume_is_running) {
            return;
        }
        // The flag is cleared on both the normal path and the exception path, so one failure does
        // not block later resumes.
        onResume_is_running = true;
        try {
            super.onResume();
            // The application is told about the resume before the subclass hook runs.
            IAppInterface app = getAppInterface();
            if (null != app) {
                app.onResume();
            }
            onResume_try();
            onResume_is_running = false;
        } catch (Exception e) {
            onResume_is_running = false;
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    /**
     * 用来防止onResume被重复调用
     */
    private boolean onResume_is_running = false;

    protected void onResume_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onPause() {
        try {
            super.onPause();
            onPause_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    protected void onPause_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onStop() {
        try {
            super.onStop();
            onStop_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    protected void onStop_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onDestroy() {
        // Unregistering from the application stack comes first, so it still happens when
        // onDestroy_try throws. super.onDestroy is last and still runs if onDestroy_try
        // throws.
        try {
            IAppInterface app = getAppInterface();
            if (null != app) {
                app.removeStack(this);
            }
            try {
                onDestroy_try();
            } finally {
                super.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
        // After this, setErrorHandleType, setActionInfo and the setAction methods would
        // dereference null, so they must not be called once onDestroy has run.
        if (null != mActionInfo) {
            mActionInfo = null;
        }
    }

    protected void onDestroy_try() throws Exception {
    }

    @Deprecated
    @Override
    final protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            onNewIntent_try(intent);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    protected void onNewIntent_try(Intent intent) throws Exception {
    }

    @Deprecated
    @Override
    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            onActivityResult_try(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, this);
        }
    }

    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
    }


    /**
     * HINT_NO and HINT_DIALOG_UPLOAD_LOG select how ErrorHintUtil presents the next caught
     * exception; the message set here goes with it.
     */
    public void setNoAction(String actionMsg) {
        mActionInfo.setType(ErrorHintUtil.HINT_NO);
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setAction(String actionMsg) {
        mActionInfo.setType(ErrorHintUtil.HINT_DIALOG_UPLOAD_LOG);
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setAction(int type, String actionMsg) {
        mActionInfo.setType(type);
        mActionInfo.setActionMsg(actionMsg);
    }

    /**
     * 获取全局配置接口
     */
    protected IAppInterface getAppInterface() {
        // Returns null when the Application does not implement IAppInterface, and every caller in
        // this class checks for that.
        Application app = getApplication();
        if (app instanceof IAppInterface) {
            return (IAppInterface) app;
        }
        return null;
    }


    /**
     * 重置 屏幕方向
     */
    public void resetlockInitScreenOrientation() {
        // Reapplies the orientation only if the "screen_rotate_is_open" setting has changed since
        // the last lockInitScreenOrientation call; for example, it was true when cached and is now
        // false, so orientation switches from sensor landscape to fixed landscape.
        boolean b = MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false);
        if (isScreenRotateOpen == b) {
            return;
        }
        lockInitScreenOrientation();
    }


    //界面初始化时 是否开启了 屏幕旋转
    private boolean isScreenRotateOpen = true;

    /**
     * 在onCreate里调用 ,初始化屏幕方向
     */
    public void lockInitScreenOrientation() {
        boolean b = MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false);
        // Caches the setting for resetlockInitScreenOrientation to compare with later; the field's
        // initial value of true matters only if this method has not yet run.
        isScreenRotateOpen = b;
        // An "AppScreenOrientation" of 2, which is also the default, selects landscape and any
        // other value selects portrait; the rotate flag then chooses between sensor-driven and
        // fixed orientation within that axis.
        if (MapzoneConfig.getInstance().getIntValue("AppScreenOrientation", 2) == 2) {
            //横屏的配置
            if (b) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // 固定横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else//竖屏的配置
            if (b) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                // 固定竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
    }

    /**
     * 用来查找View,并给View设置监听
     */
    private View.OnClickListener findViewListen;

    /**
     * 用来查找View,并给View设置监听
     */
    public void findViewAndSetListen(View.OnClickListener findViewListen, int[] viewIds) {
        // Stores the listener so that later findViewAndSetListen(int) calls can reuse it; ids
        // whose view is not found are skipped silently.
        this.findViewListen = findViewListen;
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) view.setOnClickListener(findViewListen);
        }
    }

    /**
     * 用来查找View,并给View设置监听
     */
    public View findViewAndSetListen(View.OnClickListener findViewListen, int viewId) {
        // Also stores the listener for later findViewAndSetListen(int) calls, and returns the
        // view, which may be null.
        this.findViewListen = findViewListen;
        View view = findViewById(viewId);
        if (view != null) view.setOnClickListener(findViewListen);
        return view;
    }

    /**
     * 用来查找View,并给View设置监听
     */
    public void findViewAndSetListen(View rootView, View.OnClickListener findViewListen, int[] viewIds) {
        // Searches inside rootView instead of the activity, and unlike the other overloads does
        // not store the listener.
        for (int viewId : viewIds) {
            View view = rootView.findViewById(viewId);
            if (view != null) view.setOnClickListener(findViewListen);
        }
    }

    /**
     * 给View设置监听 参数来自 findViewAndSetListen 、 findViewById
     *
     * @param viewId ViewId
     */
    public View findViewAndSetListen(int viewId) {
        View view = findViewById(viewId);
        // The listener comes from the last findViewAndSetListen or setFindViewListen call; if none
        // has been set yet, the view is returned without a listener.
        if (view != null && null != findViewListen) view.setOnClickListener(findViewListen);
        return view;
    }

    /**
     * 给findViewAndSetListen 、setFindViewListen 赋值 findViewListen
     */
    public void setFindViewListen(View.OnClickListener findViewListen) {
        this.findViewListen = findViewListen;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        //按下退出键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN of a back press is handled here, because auto-repeat
            // events from a long press have a repeat count above 0.
            if (action == KeyEvent.ACTION_DOWN) {
                //非长按
                if (event.getRepeatCount() == 0) {
                    boolean consumed = keycodeBack();

                    // Two-stage handling: the subclass's keycodeBack gets the first chance, and
                    // the application's onBack is asked only if the subclass did not consume the
                    // event.
                    if (consumed == false) {
                        //给全局配置器处理
                        IAppInterface app = getAppInterface();
                        if (null != app) {
                            consumed = app.onBack(this, event);
                        }
                    }

                    if (consumed) {
                        //事件已经被消耗了
                        return true;
                    }
                }
            }
        }
        // Events that are not consumed, including ACTION_UP and repeats, go through the normal
        // dispatch, so the default back behaviour still applies.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Subclass hook for the back key; return true to consume the press and stop both the
     * application handler and the default back handling.
     */
    protected boolean keycodeBack() {
        return false;
    }


    /**
     * Returns null when the Application does not implement IAppInterface; otherwise returns
     * whatever the application supplies.
     */
    public ILocationService getBoundService() {
        IAppInterface app = getAppInterface();
        if (app != null) {
            return app.getBoundService();
        }
        return null;
    }

    /**
     * 用来关闭该Activity
     */
    protected void closeActivity() {
        this.finish();
    }

    /**
     * 是否允许关闭,子类有需要重写处理逻辑。
     *
     * @return true：关闭 ； false：不关闭。
     */
    public boolean beforeActivityFinish() {
        // Default answer is true; subclasses override it to veto closing.
        return true;
    }


    /**
     * 初始化系统栏【设置透明 假头部】
     */
    public void initHeadTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The content is laid out under a transparent status bar, so without the spacer set up
            // below, the top of the layout would be drawn beneath the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // The layout must contain a TextView with id tv_translucent_head_title; it is shown
            // and sized to the status-bar height so it acts as a spacer.
            TextView textView = (TextView) this.findViewById(R.id.tv_translucent_head_title);
            textView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            params.height = getStatusBarHeight();
            textView.setLayoutParams(params);
        }
    }


    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源id获取响应的尺寸值
            result = getResources().getDimensionPixelSize(resourceId);
            if (LayoutAdaption.isDoAction()) {
                // Rescales the system pixel size to the density LayoutAdaption has set; for
                // example, 72 px at a source density of 3 and a current density of 2 gives
                // round(72 / 3 * 2) = 48.
                result = Math.round(result / LayoutAdaption.getSrcDensity() * getResources().getDisplayMetrics().density);
            }
        }
        return result;
    }


    /**
     * 获取底部栏的高度
     */
    public int getNavigationBarHeight() {
        // Full physical height minus the usable display height; for example, 2340 − 2214 = 126 px.
        // If the reflective lookup fails it returns 0, which makes the result negative.
        return getHasVirtualKey() - getNoHasVirtualKey();
    }

    /**
     * 底部虚拟按键栏是否存在
     */
    private boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // The system bool resource gives the default answer; the "qemu.hw.mainkeys" property
        // overrides it, with "1" meaning no navigation bar and "0" meaning one is shown.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String navOverride = getNavBarOverride();
            if ("1".equals(navOverride)) {
                return false;
            } else if ("0".equals(navOverride)) {
                return true;
            }
            return hasNav;
        } else { // fallback
            // When the resource is missing, the device is treated as having a navigation bar only
            // if it has no permanent menu key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 获取不含虚拟按键的屏幕高度
     */
    public int getNoHasVirtualKey() {
        // Display.getHeight reports the height available to the app, which excludes a system
        // navigation bar.
        return this.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获取含虚拟按键的屏幕高度
     */
    private int getHasVirtualKey() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            // getRealMetrics is called through reflection; it fills dm with the full physical
            // display size, including any navigation bar. On failure the method returns 0.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    private String getNavBarOverride() {
        String sNavBarOverride = null;
        // Below KitKat, or if the reflective SystemProperties call fails, the method returns null,
        // so hasNavBar falls back to the resource value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sNavBarOverride;
    }

}
