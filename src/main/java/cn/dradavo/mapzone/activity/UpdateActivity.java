/*
 * Shows the update screen with a transparent status bar that the page content draws beneath.
 * onCreate_try sets the layout, then initTheme makes the status bar transparent on Android 5.0 and
 * later. initHeadTitle sizes two spacer views to the status bar height so the title sits below it,
 * and initView hooks the back button, toolbar back and title text to one listener that closes the
 * screen.
 */
package cn.dradavo.mapzone.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

public class UpdateActivity extends MzTryActivity {

    private TextView tv_translucent_head_title;
    private TextView tv_state_bar_height;



    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // All three clickable views do the same thing, closing the activity; any other id is
            // ignored.
            switch (view.getId()) {
                case R.id.btn_title_update_activity:
                case R.id.tool_bar_back:
                case R.id.tv_title_base_activity:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // The layout must be set before initHeadTitle and initView, since both look up views in
        // it.
        setContentView(R.layout.activity_update);
        initTheme();
        initHeadTitle();
        initView();

        MZLog.MZStabilityLog("UpdateActivity，更新界面");
    }

    /**
     * 共用titlebar初始化Title
     */
    @Override
    public void initHeadTitle() {
        tv_translucent_head_title = (TextView) findViewById(R.id.tv_translucent_head_title);
        tv_state_bar_height = (TextView) findViewById(R.id.tv_state_bar_height);


        //5.0沉浸式代码
        ViewGroup.LayoutParams layoutParames1 = tv_translucent_head_title.getLayoutParams();
        // The spacer takes the status bar's height, or 0 when the system dimension is not found,
        // in which case it collapses.
        layoutParames1.height = getStatusBarHeight();
        tv_translucent_head_title.setLayoutParams(layoutParames1);

        ViewGroup.LayoutParams layoutParames2 = tv_state_bar_height.getLayoutParams();
        layoutParames2.height = getStatusBarHeight();
        tv_state_bar_height.setLayoutParams(layoutParames2);
        // The spacers are made visible only on API 21+, matching initTheme, which only then lets
        // content draw under the status bar; on older versions their visibility stays as the
        // layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_translucent_head_title.setVisibility(View.VISIBLE);
            tv_state_bar_height.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取通知栏高度
     */
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it does not exist, which leaves the result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置沉浸式效果状态栏
     */
    public void initTheme() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout flags let the content extend under the status bar, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        ImageButton btn_title_update_activity = (ImageButton) findViewById(R.id.btn_title_update_activity);
        TextView tv_title_base_activity = (TextView) findViewById(R.id.tv_title_base_activity);

        btn_title_update_activity.setOnClickListener(onClickListener);
        findViewById(R.id.tool_bar_back).setOnClickListener(onClickListener);
        tv_title_base_activity.setOnClickListener(onClickListener);

    }
}
