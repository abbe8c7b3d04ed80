/*
 * Shows an input panel along the bottom of the activity, into which subclasses place their own
 * content. show() finds a parent FrameLayout, falling back to the activity content view or the
 * decor view. It hides the keyboard, sizes the panel to full width and 38% of the parent height
 * with a floor of 220dp, adds a container with frameLayoutId, and replaces this fragment into it.
 * onCreateView_try inflates the shared layout with a hint and close, save and clear buttons, then
 * lets the subclass add a weighted body. Edits go through setInputCache, which the listener can
 * veto; save, close and next also ask the listener before acting.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.draderio.R;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.lang.reflect.Method;

/**
 * <h4>简述</h4>
 * <li>抽象页面容器类(BasePanelFragment基类)实现
 *
 * <h4>详细描述</h4>
 * <li>用于显示各类输入窗口
 *
 * <h4>使用方法</h4>
 * <li>可通过继承本类和编写布局对窗口内容进行修改和替换
 *
 */
public abstract class BasePanelFragment extends MzTryFragment implements IBasePanel {

    /** 震动时间,毫秒 */
    public static final int VIBRATOR_TIME = 40;
    /**用于显示当前字段设置的文本域 */
    protected TextView tvHint;
    /**根布局*/
    protected ViewGroup contentView = null;

    /**fragment根布局id*/
    private int frameLayoutId = android.R.id.widget_frame;

    /** fragment显示的Layout */
    private FrameLayout frameLayout;
    /**面板父容器，该对象为整个应用的跟布局*/
    private FrameLayout panelParent;
    /** 面板在父容器上布局尺寸 */
    private FrameLayout.LayoutParams panelLayoutParams;

    /** 基础按钮面板中显示的标题值 */
    protected String title;

    /** APP面板事件监听类 */
    protected IBasePanelListen panelListen;
    /**面板初始值 */
    protected String initValue;
    /**
     * Set in onCreate_try; vibrate relies on it, so clicks must come after onCreate.
     */
    private Vibrator vibrator;
    /** 输入内容的缓存值 */
    protected String inputCache = "";

    /** 是否继续进行下一步操作 */
    protected boolean isNext = false;
    /** 清除、提交按钮 */
    private View btnClear;
    private View btnCommit;
    /**
     * Each click vibrates first. Close removes the panel without saving, save runs commit, and
     * clear calls the subclass hook.
     */
    private MzOnClickListener baseViewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            vibrate();
            int id = v.getId();
            if (id == R.id.btn_close_base_panel_fragment) {
                closePanel();
            } else if (id == R.id.btn_save_base_panel_fragment) {
                commit();
            } else if (id == R.id.btn_clear_base_panel_fragment) {
                clear();
            }
        }
    };

    /**
     * The panel is removed only when save reports success.
     */
    public void commit() {
        if (save()) {
            closePanel();
        }
    }

    /**
     * 保存并检查
     * @return
     */
    public boolean save() {
        // onTextChange returning true counts as a rejection, so save gives false. With no
        // listener, save always succeeds.
        return this.panelListen != null ? !panelListen.onTextChange(getInputCache(), "") : true;
    }

    /**
     * Empty by default; subclasses override it to reset their own input.
     */
    protected void clear() {
    }

    /**
     * <h4>简述</h4>
     * <li>初始化震动器
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void setShowLaoutId(int contentViewId) {
        // Ids of zero or below are ignored, keeping android.R.id.widget_frame as the default
        // container id.
        if (contentViewId > 0)
            this.frameLayoutId = contentViewId;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*这里使用inflate(resource, root, attachToRoot)
          attachToRoot为true：立即加入到root中。
    　　  attachToRoot为false：不会立即加入root中。
    　　  设置为null：层次最浅，但没有设置参数layout_height、layout_width。。。等一些属性，其实就是使用root的那些属性。 */
        contentView = (ViewGroup) inflater.inflate(R.layout.panel_layout_base_fragment, container, false);
        // The shared header is wired before the subclass hook, so subclasses can already use
        // tvHint and the buttons in onCreateView.
        initTile(contentView);
        onCreateView(contentView);

        return contentView;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void onCreateView(ViewGroup contentView);

    /**
     * <h4>简述</h>
     * <li>按给定的id查找View并设置点击监听
     *
     * @param view
     * @param ids
     * @param listener
     */
    public void findViewAndSetListen(View view, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View anniu = view.findViewById(id);
            if (anniu != null) {
                anniu.setOnClickListener(listener);
            }
        }
    }


    protected void setContentView(View contentView_base) {
        // 将继承类的排版，填充到父布局的中间位置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // A height of 0 with weight 1 makes the subclass body take all the vertical space left
        // over beside the shared header and buttons.
        params.weight = 1;
        this.contentView.addView(contentView_base, params);
    }

    /**
     * 提供给子类查找View，看起来更方便
     *
     * @param id
     * @return
     */
    public View findViewById(int id) {
        // Works only after onCreateView_try has set contentView; before that, contentView is null.
        return contentView.findViewById(id);
    }

    /**
     * 设置继承类的排版，返回填充后的View
     * <pre>
     * {@code
     *   View view = setContentView(R.layout.xxx);
     *   view.findViewById();
     * }
     * </pre>
     * @param resource
     * @return
     */
    protected View setContentView(int resource) {
        // The view is inflated against contentView but not attached; setContentView then attaches
        // it with its own weighted params in place of the XML root's params.
        View view = LayoutInflater.from(getContext()).inflate(resource, contentView, false);
        setContentView(view);
        return view;
    }

    /**
     * <h4>简述</h>
     * <li>初始化提示文本和按钮，减少重复编写
     */
    private void initTile(View contentView) {
        // The base layout must contain all four ids, because the three buttons get listeners
        // without a null check.
        tvHint = (TextView) contentView.findViewById(R.id.tv_hint_base_panel_fragment);
        View view_btnClose_basePanelFragment = contentView.findViewById(R.id.btn_close_base_panel_fragment);
        btnCommit = contentView.findViewById(R.id.btn_save_base_panel_fragment);
        btnClear = contentView.findViewById(R.id.btn_clear_base_panel_fragment);
        view_btnClose_basePanelFragment.setOnClickListener(baseViewListen);
        btnCommit.setOnClickListener(baseViewListen);
        btnClear.setOnClickListener(baseViewListen);
    }

    @Override
    public void setTile(String title) {
        this.title = title;
    }

    /**
     * 设置面板容器。
     *
     * @param panelParent 将面板显示在给定的面板容器中。
     */
    @Override
    public void setPanelParent(FrameLayout panelParent) {
        this.panelParent = panelParent;
    }

    @Override
    public void setInitValue(String initValue) {
        this.initValue = initValue;
        // Resetting the cache means uncommitted edits always start from the initial value.
        this.inputCache = initValue;
    }
    public void setClearVisible(int visible){
        // Usable only after the view is created, because btnClear is assigned in initTile.
        btnClear.setVisibility(visible);
    }

    public void setCommitVisible(int visible){
        btnCommit.setVisibility(visible);
    }

    @Override
    public void setPanelListen(IBasePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * 获得面板监听类
     * @return
     */
    public IBasePanelListen getPanelListen(){
        return panelListen;
    }

    @Override
    public void show(FragmentActivity fragmentActivity) {
        // 执行初始化，隐藏键盘，确定大小，添加布局
        initData(fragmentActivity, panelParent);
        //将面板尺寸传递给监听
        if (panelListen != null) {
            // panelLayoutParams was just computed by initData, so the listener receives the size
            // the container is given.
            panelListen.onPanelSizeChange(this.panelLayoutParams.width, this.panelLayoutParams.height);
        }
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // The fragment goes into the container that addPanelFragment created with frameLayoutId.
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        fragmentManager.beginTransaction().replace(frameLayoutId, this).commitAllowingStateLoss(); // 将Fragment显示出来
    }

    /**
     * 获取当前fragment所存储的值
     * 注意，getInputCache获取的是修改未提交的值
     * @return
     */
    public String getInputCache() {
        return inputCache;
    }

    /**
     * <h4>简述</h>
     * <li>更新输入缓存，监听拒绝时恢复原值
     *
     * @param inputCache
     * @return true 说明已经更新成功
     */
    public boolean setInputCache(String inputCache) {
        String oldValue = this.inputCache;
        this.inputCache = inputCache;
        //通知并更新
        if (this.panelListen != null) {
            // The cache already holds the new value while the listener runs. If the cache was "a",
            // setting "b" and getting false puts "a" back and returns false.
            boolean succeed = panelListen.onPanelInput(this, oldValue, inputCache);
            if (!succeed) {
                this.inputCache = oldValue;
            }
            return succeed;
        }
        return true;
    }

    public void setValue(String fieldLabel, String fieldValue) {
        if (panelListen != null) {
            // Forwards the pair without changing the cache, and ignores the listener's result.
            panelListen.onTextChange(fieldLabel, fieldValue);
        }
    }

    /**
     * <h4>简述</h4>
     * <li>保存and关闭
     *
     * @return
     */
    @Override
    public boolean saveAndClose() {
        // Returns close's result as it is.
        return close();
    }

    /**
     * <h4>简述</h>
     * <li>关闭前通知监听，监听未拦截则关闭面板
     *
     * @return
     */
    @Override
    public boolean close() {
        // Without panelListen the panel simply closes. A true return from beforePanelClose keeps
        // the panel open.
        boolean beforePanelClose = panelListen != null && panelListen.beforePanelClose(this, getInputCache());
        // true from beforePanelClose keeps the panel open and makes close return false.
        if (!beforePanelClose){
            closePanel();
            return true;
        }
        return false;
    }

    public void closePanel(){
        // getActivity is null once the fragment is detached; in that case nothing is removed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void setErrorInfo(final String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            // The colour changes only for a non-empty message; an empty or null message just
            // clears the text.
            tvHint.setTextColor(0xFFFF4081);
        }
        tvHint.setText(errorInfo);
    }

    /** 初始化面板
     * @param fragmentActivity 面板所显示的Activity
     * @param panelParent 父容纳器，该对象为整个应用的跟布局
     */
    private void initData(FragmentActivity fragmentActivity, FrameLayout panelParent) {
        //获取父布局
        if (panelParent == null) {
            // This assigns the parameter, not the field, so the fallback parent applies to this
            // call only and is looked up again on every show.
            final View viewById = fragmentActivity.findViewById(android.R.id.content);
            if (viewById != null && viewById instanceof FrameLayout) {
                panelParent = (FrameLayout) viewById;
            } else {
                panelParent = (FrameLayout) fragmentActivity.getWindow().getDecorView();
            }
        }
        //隐藏键盘
        hideInputWindow(fragmentActivity);
        //获取面板高度
        panelLayoutParams = initPanelSize(fragmentActivity, panelParent.getWidth(), panelParent.getHeight());
        //添加panel
        addPanelFragment(fragmentActivity, panelParent);
    }

    /** 将指定布局对象添加到的指定父布局*/
    private void addPanelFragment(FragmentActivity fragmentActivity, FrameLayout panelParent) {
        // Removing an existing view with the same id stops repeated show calls from stacking
        // containers. removeViewInLayout does not itself request a new layout pass.
        final View viewById = panelParent.findViewById(frameLayoutId);
        if (viewById != null) {
            panelParent.removeViewInLayout(viewById);
        }
        frameLayout = new FrameLayout(fragmentActivity);
        frameLayout.setId(frameLayoutId);
        panelParent.addView(frameLayout, panelLayoutParams);

    }

    /**
     * 获取面板在父容器中显示的位置及尺寸。
     *
     * @param fragmentActivity 面板所属Activity
     * @param width 所指定的父类布局宽
     * @param height 所指定的父类布局高
     * @return
     */
    private FrameLayout.LayoutParams initPanelSize(FragmentActivity fragmentActivity, int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        // Gravity BOTTOM pins the panel to the bottom edge of the parent FrameLayout.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = width;
        layoutParams.height = getPanelHeight(fragmentActivity.getBaseContext(), height);
        return layoutParams;
    }

    /**
     * 计算面板的高度
     * @param baseContext 用于获取像素密度
     * @param totalPanelHeight 整体高度
     * @return 底部面板输入控件高度
     */
    private int getPanelHeight(Context baseContext, int totalPanelHeight) {
        //计算面板的高度
        double height = totalPanelHeight * 0.38;
        // 38% of the parent height with a floor of 220dp. For a 1000px parent at density 2.0, 380
        // is below 440, so the result is 440; a 2000px parent gives 760.
        return (int) Math.max(height, baseContext.getResources().getDisplayMetrics().density * 220);
    }

    /**
     * 判断当前屏幕是否为横屏
     *
     * @param activity 所属Activity
     * @return 是否为横屏
     */
    private static boolean isBaseScreenLandscape(Activity activity) {
        int ori = activity.getResources().getConfiguration().orientation; //获取屏幕方向
        // Compares the current configuration's orientation with the landscape constant.
        return ori == Configuration.ORIENTATION_LANDSCAPE; //横屏
    }

    /**
     * 隐藏输入窗口
     *
     * @param fragmentActivity 当前的Activity
     */
    private void hideInputWindow(Activity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        // peekDecorView can be null before the window is set up; without a decor view or window
        // token there is no keyboard to hide.
        View decorView = fragmentActivity.getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }


    /** 获取当前手机设备，虚拟按钮的高度 */
    private int getVirtualBarHeigh(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            // getRealMetrics is called by reflection, and the result is the full display height
            // minus the usable height; any failure leaves the value at 0.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * Each step runs only if the one before it succeeded: a failed save shows a toast, a vetoed
     * close stops the chain, and only then is the listener's next called.
     */
    @Override
    public void next() {
        //1. 保存,如果成功
        if (save()) {
            //2. 关闭当前面板，关闭成功（返回值为ture）
            if (close()) {
                //3. 继续
                if (panelListen != null) {
                    panelListen.next();
                }
            }
        } else {
            Toast.makeText(getContext(), "当前字段值保存失败，无法进行下一步！", Toast.LENGTH_LONG).show();
        }
    }

    /** 手机震动,震动40毫秒 */
    public void vibrate() {
        vibrator.vibrate(VIBRATOR_TIME);
    }

    /** Fragment销毁时调用*/
    @Override
    public void onDestroy_try() {
        // Tells InputTemplate about this panel when the fragment is destroyed.
        InputTemplate.closePanel(this);
    }

    public static int getDefaultHeight(Activity activity) {
        Point size =new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // 38% of the display height with no 220dp floor; for example, a 2000px display gives 760.
        int defaultHeight = (int)(size.y*0.38);
        return defaultHeight;
    }

    public boolean isNext() {
        // Starts false, and nothing in this class sets it.
        return isNext;
    }

}
