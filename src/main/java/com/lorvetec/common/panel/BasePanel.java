/*
 * Shows a bottom-anchored dialog panel built from a fixed frame layout, with a title, a content
 * container and cancel and confirm buttons. The constructor inflates the frame, reads the screen
 * metrics from the Activity's window manager, sizes the window, and then looks up the views, in
 * that order. Subclasses supply their body through the overridden setContentView, which inflates
 * into the container. Subclasses must implement the confirm action. They may override the layout
 * id, the height and the view setup, but these hooks run inside the base constructor. IPanelListen
 * wraps value callbacks so that an exception is reported through ErrorHintUtil and does not
 * propagate.
 */
package com.lorvetec.common.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.calvira.dradavo.error.ErrorHintUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

public abstract class BasePanel extends Dialog {

    //region variable

    protected IPanelListen panelListen;
    private FrameLayout contentLayout;// 自定义布局容器
    protected TextView tvCancel;// 取消
    protected TextView tvConfirm;// 确定
    private TextView tvTitle;

    protected String dataKey;

    /**
     * Both buttons share this listener, and it dispatches by view id. Cancel returns early, so a
     * click never reaches both handlers.
     */
    protected MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            int id = view.getId();
            if (id == R.id.tv_cancel_button_base_panel) { // 取消按钮
                onClickCancelButton();
                return;
            }
            if (id == R.id.tv_confirm_button_base_panel) { // 确定按钮
                onClickConfirmButton();
            }
        }
    };

    //endregion variable

    //region construct

    public BasePanel(Context context) {
        // super.setContentView is called directly because the override below inflates into
        // contentLayout, which is still null at this point.
        super(context, R.style.PanelDialog);
        super.setContentView(getContentViewId());
        //获取屏幕宽度
        Activity mActivty = (Activity) context;
        WindowManager wm = mActivty.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // initWindow and initView run from here, inside the base constructor, so subclass
        // overrides of getHeight, initView and getContentViewId execute before the subclass's own
        // fields are assigned.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //初始化界面
        initWindow(outMetrics);
        //初始化视图
        initView();
    }

    //endregion construct

    //region public method

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    protected int getContentViewId() {
        return R.layout.panel_base_panel_layout;
    }

    public void setTitleVisibility(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    /**
     * contentLayout must be found here before any setContentView call, because the override
     * inflates into it.
     */
    protected void initView() {
        initTitle();
        contentLayout = findViewById(R.id.fl_content_layout_base_panel);
        initCancelConfirm();
    }

    protected void initTitle() {
        tvTitle = findViewById(R.id.tv_title_base_panel);
    }

    protected void initCancelConfirm() {
        tvCancel = findViewById(R.id.tv_cancel_button_base_panel);
        tvConfirm = findViewById(R.id.tv_confirm_button_base_panel);
        tvCancel.setOnClickListener(viewListen);
        tvConfirm.setOnClickListener(viewListen);
    }

    /**
     * Inflates the layout as a child of the content container and attaches it, so the title and
     * buttons stay in place. Each call adds another child and does not replace the earlier ones.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResID, contentLayout, true);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCancelButtonText(String title) {
        tvCancel.setText(title);
    }

    public void setConfirmButtonText(String title) {
        tvConfirm.setText(title);
    }

    public void setPanelListen(IPanelListen listen) {
        panelListen = listen;
    }

    public void close() {
        dismiss();
    }

    /**
     * Each listener owns one ActionInfo. The type and message set on it persist, and they are
     * reused for every error that either wrapper reports.
     */
    public static abstract class IPanelListen {

        private Context context;
        private ErrorHintUtil.ActionInfo mActionInfo;

        public IPanelListen(Context context) {
            this.context = context;
            mActionInfo = new ErrorHintUtil.ActionInfo();
        }
        public void setContext(Context context) {
            this.context = context;
        }

        public void setErrorHandleType(int type) {
            mActionInfo.setType(type);
        }

        public void setActionInfo(String info) {
            mActionInfo.setActionMsg(info);
        }

        /**
         * Runs the subclass hook. On any exception it prints the trace, stores it in the
         * ActionInfo, hands it with the context to ErrorHintUtil.handleError, and returns false,
         * so nothing is intercepted.
         */
        @Deprecated
        public final boolean beforeValueChange(String dataKey, String initValue) {
            boolean intercept;
            try {
                intercept = beforeValueChange_try(dataKey, initValue);
            } catch (Exception e) {
                e.printStackTrace();
                mActionInfo.setE(e);
                ErrorHintUtil.handleError(mActionInfo, context);
                intercept = false;
            }
            return intercept;
        }

        public abstract boolean beforeValueChange_try(String dataKey, String initValue);

        /**
         * 选择之后的回调
         */
        @Deprecated
        public final boolean onValueChange(String dataKey, String value) {
            // This works the same way as beforeValueChange, and a failure yields false for the
            // show result.
            boolean show;
            try {
                show = onValueChange_try(dataKey, value);
            } catch (Exception e) {
                e.printStackTrace();
                mActionInfo.setE(e);
                ErrorHintUtil.handleError(mActionInfo, context);
                show = false;
            }

            return show;
        }

        public abstract boolean onValueChange_try(String dataKey, String value);
    }


    //endregion public method

    //region private method

    protected int getHeight(DisplayMetrics outMetrics) {
        // The metrics argument is ignored; the height comes from getPanelHeight using the dialog
        // context.
        return getPanelHeight(getContext());
    }

    /**
     * By default cancel only closes the dialog. Subclasses can override it to add behaviour.
     */
    protected void onClickCancelButton() {
        dismiss();
    }

    public abstract void onClickConfirmButton();

    /**
     * This pins the window to the bottom, sets its size from the metrics, and lets a touch outside
     * the window cancel it.
     */
    protected void initWindow(DisplayMetrics outMetrics) {
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Leaves 16dp of total horizontal margin. For example, 1080px wide at density 3 gives 1080
        // - 48 = 1032px.
        lp.width = outMetrics.widthPixels - (int) (16 * outMetrics.density);
        int height = getHeight(outMetrics);
        // A zero or negative height from getHeight means the window wraps its content instead of
        // using a fixed size.
        if (height <= 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = height;
        }
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Half the screen height, clamped between 260dp and 320dp. For example, 2340px at density 3
     * gives 1170, which is capped at 960; 1280px at density 2 gives 640, which stays within [520,
     * 640].
     */
    public static int getPanelHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int minHeight = (int) (260 * dm.density), maxHeight = (int) (320 * dm.density);
        final int SCREEN_PERCENT = 1;

        dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        height *= SCREEN_PERCENT;
        height /= 2;
        height = Math.min(height, maxHeight);
        height = Math.max(height, minHeight);

        return height;
    }

    //endregion private method

}
