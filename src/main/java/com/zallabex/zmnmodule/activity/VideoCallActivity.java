/*
 * Customizes the EaseCallKit incoming call screen. It lets the window show over the lock screen
 * and sets up status bar layout before the base class builds its views. It then sets the
 * invitation text by call type, and for calls that are not single video it gives the answer button
 * the pickup icon. The voice and video switch controls are hidden after initView and again on
 * every resume. The floating window hook is overridden with an empty body.
 */
package com.zallabex.zmnmodule.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.ui.EaseVideoCallActivity;
import com.zallabex.zmnmodule.R;

public class VideoCallActivity extends EaseVideoCallActivity {

    @Override
    public void initView() {

        // The lock screen flag and system window fitting are applied before super.initView builds
        // the call views.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setFitSystem(true);
        super.initView();
        TextView tv_call_state = (TextView) findViewById(R.id.tv_call_state);
        TextView tv_call_state_voice = (TextView) findViewById(R.id.tv_call_state_voice);
        //来电状态
        if (callType == EaseCallType.SINGLE_VIDEO_CALL) {
            Log.e("TAG", "EaseCallType.SINGLE_VIDEO_CALL");
            tv_call_state.setText("邀请你进行视频通话");
            tv_call_state_voice.setText("邀请你进行视频通话");
        } else {
            ImageButton ib_accept_call_normal = (ImageButton) findViewById(R.id.btn_answer_call);
            Drawable drawable = getResources().getDrawable(R.drawable.em_call_pickup);
            ib_accept_call_normal.setBackground(drawable);
            tv_call_state.setText("邀请你进行语音通话");
            tv_call_state_voice.setText("邀请你进行语音通话");
        }
        setVoiceTransVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the switch controls again on every resume, not only when the views are first
        // built.
        setVoiceTransVisible();
    }

    private void setVoiceTransVisible() {
        findViewById(R.id.bnt_video_transe).setVisibility(View.GONE);
        findViewById(R.id.tv_voice_trans).setVisibility(View.GONE);
        findViewById(R.id.bnt_video_transe_comming).setVisibility(View.GONE);
        findViewById(R.id.btn_voice_trans).setClickable(false);
        findViewById(R.id.tv_voice_trans).setClickable(false);
    }

    /**
     * The empty body means this screen does nothing when the base class asks for a floating
     * window.
     */
    @Override
    public void showFloatWindow() {
    }

    /**
     * 设置状态栏背景状态
     *
     * @param on 是否让内容布局适配系统窗口
     */
    public void setFitSystem(boolean on) {

        // Only on KitKat, from API 19 up to but not including 21, is the status bar made
        // translucent, because the path for 21 and later below clears that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (on) {
            // Marks the first child of the content frame to fit system windows, so the layout is
            // padded clear of the status bar.
            ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            View childView = parent.getChildAt(0);
            if (childView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                childView.setFitsSystemWindows(true);
            }
        }
        // From API 21 on, the content is laid out behind the status bar without the translucent
        // flag, and the window draws the bar's background itself.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

}
