/*
 * A popup the full width of the screen, shown at the bottom and inflated from the navigation input
 * layout. While shown it is registered as a map selection listener and as an entry on the
 * application's window stack. show() adds both registrations; onDismiss removes them and puts the
 * main page back into MAP_STATE_SELECT. The selection and transform callbacks do nothing.
 */
package cn.dradavo.mapzone.view;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;

import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;

public class NavigationInputWindow extends PopupWindow implements PopupWindow.OnDismissListener, IGeoMapListener {

    private FragmentActivity context;
    private int selectEventCode = -1;
    private EditCommand editCommand;
    private MzOnClickListener closePopListner = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            closePopWindow();
        }
    };
    private int itemHeight;

    @SuppressWarnings("deprecation")
    public NavigationInputWindow(FragmentActivity context) {
        super();
        this.context = context;
        itemHeight = Constance.getItemHeight(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 整个场景的宽度
        Display display = context.getWindowManager().getDefaultDisplay();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        // Width is the display's full pixel width; height is 9.5 times the margin_20 dimension,
        // e.g. 40 px gives 380 px.
        int screenWidth = screenPoint.x;
        // 设置高
        int popHeight = (int) ((9.5) * context.getResources().getDimension(R.dimen.margin_20));
        // // 设置SelectPopWindow弹出窗体的宽
        this.setWidth(screenWidth);
        // // 设置SelectPopWindow弹出窗体的高
        this.setHeight(popHeight);
        // // 设置SelectPopWindow弹出窗体可点击
        this.setFocusable(true);
        // Focusable so it receives keys and the soft keyboard, while touches outside it do not
        // dismiss it.
        this.setOutsideTouchable(false);

        // // 设置透明背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // The second call replaces the first background; Color.alpha(0) yields 0, so the result is
        // a fully transparent ColorDrawable.
        this.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View content = createContentView();
        // // 设置SelectPopWindow弹出窗体的内容
        this.setContentView(content);
        this.setOnDismissListener(this);

        // The EditCommand is tied to the main map control when the window is constructed.
        editCommand = new EditCommand(MapzoneApplication.getInstance().getMainMapControl());
    }

    private View createContentView() {
        View contentView = View.inflate(context, R.layout.navigation_input_layout, null);


        return contentView;
    }

    /**
     * Takes the window off the stack and dismisses it, which also triggers onDismiss.
     */
    private void closePopWindow() {
        MapzoneApplication.getInstance().removeStack(this);
        this.dismiss();
    }

    /**
     * Each call registers the selection listener and pushes onto the stack. onDismiss removes the
     * listener and the stack entry.
     */
    public void show() {
        MapzoneApplication.getInstance().getGeoMap().addSelectionChangedListener(this);
        MapzoneApplication.getInstance().addStack(this);
        // Reapplies the resize soft-input mode on every show, so the keyboard shrinks the window
        // instead of covering it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 页面底部显示操作框

        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }


    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal path, so the listener and stack entry added in show() are always
        // undone here.
        MapzoneApplication.getInstance().getGeoMap().removeSelectionChangedListener(this);
        MapzoneApplication.getInstance().removeStack(this);
        closePop();
        // Whatever state the main page had, closing this window returns it to map selection mode.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    private void closePop() {
    }

    @Override
    public void onTransformChanged() {
    }

    @Override
    public void onTransformFinish() {
    }
}
