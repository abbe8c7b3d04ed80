/*
 * Shows a confirmation dialog with a title, a message, yes and no buttons and a check box. Setters
 * only store strings and listeners; onCreate, which Dialog runs on the first show, copies any
 * non-null strings onto the views, so they must be set before that show to appear.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;

public class PromptDialog extends BaseDialog {
    private TextView titleTv, messageTv;
    private String messageStr;
    private String titleStr;
    private Button yesBtn, noBtn;
    private String yesStr, noStr;
    private CheckBox unShowDialog;


    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    /**
     * 设置确定按钮的显示内容和监听
     */
    public void setYesOnclickListener(String text, onYesOnclickListener onYesOnclickListener) {
        // A null text keeps the earlier label, or the layout's own when none was set.
        if (text != null) {
            yesStr = text;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    /**
     * 设置取消按钮的显示内容和监听
     */
    public void setNoOnclickListener(String text, onNoOnclickListener onNoOnclickListener) {
        if (text != null) {
            noStr = text;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public PromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views in this layout, so it must come after setContentView.
        setContentView(R.layout.dialog_select_no_field_warning);
        //按空白处不能取消动画
        setCanceledOnTouchOutside(false);
        //初始化界面控件
        initView();
        //初始化界面数据
        initData();
        //初始化界面控件的事件
        initEvent();
    }

    private void initEvent() {
        //点击事件
        yesBtn.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // The yes button never dismisses the dialog itself; the listener must do so when
                // needed.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }

            }
        });
        noBtn.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Without a no listener the dialog just closes; with one, closing is left to the
                // listener.
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });
        //选择事件
        unShowDialog.setOnCheckedChangeListener(new MzCOnCheckedChangeListener() {
            @Override
            public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    private void initData() {
        // Each view keeps its layout text when the matching string is null.
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yesBtn.setText(yesStr);
        }
        if (noStr != null) {
            noBtn.setText(noStr);
        }
    }

    private void initView() {
        yesBtn = (Button) findViewById(R.id.yes_dialog_prompt);
        noBtn = (Button) findViewById(R.id.no_dialog_prompt);
        titleTv = (TextView) findViewById(R.id.title_dialog_prompt);
        messageTv = (TextView) findViewById(R.id.message_dialog_prompt);
        unShowDialog = (CheckBox) findViewById(R.id.cb_un_show_dialog);
    }

    public void setTitle(String message) {
        // Only stores the string for initData; this String overload does not forward to Dialog's
        // CharSequence setTitle, so calling it after the first show changes nothing visible.
        titleStr = message;
    }

    public void setMessage(String message) {
        messageStr = message;
    }
}
