/*
 * Builds an AlertDialog whose whole body is one inflated custom layout holding a title, a content
 * area and either a confirm/cancel pair or a single confirm button, chosen in the constructor. The
 * builder's message, view and button setters are overridden to write into that layout instead of
 * the platform's own fields. Button clicks are routed through stored DialogInterface listeners.
 * create() keeps the built dialog so those listeners can receive and dismiss it. Message, buttons
 * and listeners must be set before create(), since they all edit the shared dialogView.
 */
package com.lorvetec.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;

/**
 * 描述:对话框构建类
 */

public class AlertDialogBuild extends AlertDialog.Builder {

    //对话框的类型，只有一个确定按钮或者又一个确定按钮和一个取消按钮
    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0;
    /**
     * Any dialogType other than this one, such as DIALOG_TYPE_CONFIRM_AND_CANCEL, shows the
     * confirm/cancel pair.
     */
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM = 1;
    /**
     * The dialog handed to button listeners and dismissed by the click handlers; it is assigned
     * only in create(), and only when a button listener was replaced.
     */
    private AlertDialog dialog;
    //控制按钮事件的处理
    private DialogInterface.OnClickListener EmptyListen = new  DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    /**
     * setSingleButtonText and setPositiveButton both write this one field, so whichever was called
     * last decides what both confirm buttons run.
     */
    private DialogInterface.OnClickListener positiveButtonListen = EmptyListen;
    private DialogInterface.OnClickListener negativeButtonListen = EmptyListen;

    /**
     * Inflated once in the constructor; every setter looks up its child views inside it.
     */
    private final View dialogView;//自定义的对话框中View

    public AlertDialogBuild(Context context, String title, int dialogType){
        super(context);

        dialogView = LayoutInflater.from(context).inflate(R.layout.mz_dialog_container_view, null);
        TextView mTv=(TextView)dialogView.findViewById(R.id.dialog_title_tv);
        // Exactly one button row stays visible; the other is GONE, so it takes no space.
        if (dialogType == DIALOG_TYPE_ONLY_SHOW_CONFIRM){
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.GONE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.VISIBLE);
        }else {
            dialogView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.GONE);
        }

        // A null or empty title hides the title view instead of showing a blank line.
        if (!TextUtils.isEmpty(title))
            mTv.setText(title);
        else
            mTv.setVisibility(View.GONE);
        // Calls super.setView because this class's setView appends into the content area; routing
        // through the override would add the container to itself.
        super.setView(dialogView);
        setCancelable(true);
    }

    /**
     * 除了系统提供的可以让用户在对话框中加载自定义的控件外，
     * 这里定义了可以让用户在对话框中的自定义控件
     * @param view 让用户加载的自定义控件
     * @return 创建对话框的对象
     */
    @Override
    public AlertDialogBuild setView(View view) {

        // A null view is ignored; repeated calls stack views in the content area in call order.
        if(view != null) {
            ((LinearLayout) dialogView.findViewById(R.id.dialog_content_ll)).addView(view);
        }
        return this;
    }
    /**
     * 重写父类方法，实现对话框中显示以内容
     * @param messageId 显示的消息
     * @return 创建对话框的内容
     */
    @Override
    public AlertDialogBuild setMessage(int messageId) {
        // Resolves the resource text, then delegates to the CharSequence overload.
        return setMessage(getContext().getResources().getText(messageId));
    }
    /**
     * 重写父类方法，实现对话框中显示以内容
     * @param message 显示的消息
     * @return 创建对话框的内容
     */
    @Override
    public AlertDialogBuild setMessage(CharSequence message) {
        // Showing a message hides the custom content area, so the message wins over any setView
        // content whatever the call order.
        dialogView.findViewById(R.id.dialog_content_ll).setVisibility(View.GONE);
        TextView mTv=(TextView)dialogView.findViewById(R.id.dialog_message_tv);
        mTv.setVisibility(View.VISIBLE);
        mTv.setText(message);
        return this;
    }

    /**
     * 设置对话框中显示确定按钮的名称
     * @param singleText 显示的按钮名称
     * @param onClickListener 显示按钮的事件监听器
     * @return 当前创建的对话框对象
     */
    public AlertDialogBuild setSingleButtonText(String singleText, final DialogInterface.OnClickListener onClickListener){

        // The single button is dialog_sure_btn in the only-confirm row, not the dialog_sure view
        // used by setPositiveButton.
        Button dialog_single_btn = (Button) dialogView.findViewById(R.id.dialog_sure_btn);
        // An empty label keeps the text defined in the layout.
        if(!TextUtils.isEmpty(singleText))
            dialog_single_btn.setText(singleText);
        positiveButtonListen = onClickListener;
        dialog_single_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a later setPositiveButton changes this button
                // too; the view id, not a DialogInterface button constant, is passed as which, and
                // the listener must dismiss the dialog itself.
                if(AlertDialogBuild.this.positiveButtonListen!=null)
                    AlertDialogBuild.this.positiveButtonListen.onClick(AlertDialogBuild.this.dialog, v.getId());
                else {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Replaces the click handlers of all three buttons with one View listener, bypassing the
     * stored DialogInterface listeners; a later button setter overwrites it again.
     */
    public void setButtonListen(View.OnClickListener view){
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(view);
        dialogView.findViewById(R.id.dialog_sure).setOnClickListener(view);

        dialogView.findViewById(R.id.dialog_sure_btn).setOnClickListener(view);
    }

   @Override
   public AlertDialogBuild setPositiveButton(int textId, final DialogInterface.OnClickListener listener){
       // Resolves the resource text, then delegates to the CharSequence overload.
       return setPositiveButton(getContext().getResources().getText(textId),listener);
   };

    @Override
    public AlertDialogBuild setPositiveButton(CharSequence text, final DialogInterface.OnClickListener onClickListener) {
        TextView asure = (TextView)dialogView.findViewById(R.id.dialog_sure);
        if(!TextUtils.isEmpty(text))
            asure.setText(text);
        this.positiveButtonListen = onClickListener;
        asure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-null listener the dialog stays open unless the listener dismisses it.
                if(AlertDialogBuild.this.positiveButtonListen!=null)
                    AlertDialogBuild.this.positiveButtonListen.onClick(AlertDialogBuild.this.dialog, v.getId());
                else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public AlertDialogBuild setNegativeButton(int textId, final DialogInterface.OnClickListener listener){
       return setNegativeButton(getContext().getResources().getText(textId),listener);
    }

    @Override
    public AlertDialogBuild setNegativeButton(CharSequence text, final DialogInterface.OnClickListener onClickListener) {
        TextView acancel = (TextView)dialogView.findViewById(R.id.dialog_cancel);
        if(!TextUtils.isEmpty(text))
            acancel.setText(text);
        this.negativeButtonListen = onClickListener;
        acancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the confirm button, cancel always dismisses after running its listener,
                // including when the listener is null.
                if(AlertDialogBuild.this.negativeButtonListen!=null)
                    AlertDialogBuild.this.negativeButtonListen.onClick(AlertDialogBuild.this.dialog, v.getId());
                dialog.dismiss();
            }
        });
        return this;
    }
    

    @Override
    public AlertDialog create() {
        AlertDialog alert = super.create();
        // Identity comparison: any call to a button setter, even with a null listener, replaces
        // the sentinel.
        if(this.positiveButtonListen!=EmptyListen || this.negativeButtonListen!=EmptyListen){
            this.dialog = alert;
        }
        // Outside taps never close the dialog, though the constructor's setCancelable(true) still
        // lets the back key do so unless the caller changes it.
        alert.setCanceledOnTouchOutside(false);
        return  alert;
    }

    /**
     * Only the label changes; the click handler is left as it was.
     */
    public AlertDialogBuild setCancelText(String cancelText) {
        TextView acancel = (TextView)dialogView.findViewById(R.id.dialog_cancel);
        if(!TextUtils.isEmpty(cancelText))
            acancel.setText(cancelText);
        return this;
    }

    public AlertDialogBuild setConfirmText(String confirmString) {
        TextView asure = (TextView)dialogView.findViewById(R.id.dialog_sure);
        if(!TextUtils.isEmpty(confirmString))
            asure.setText(confirmString);
        return this;
    }

    /**
     * Lets callers reach child views of the custom layout directly.
     */
    public View getDialogView(){
        return dialogView;
    }
}
