/*
 * Full-screen popup for editing one form cell's text: it shows a title and an input, checks the
 * text length against the cell's maximum as the user types, and reports the result to an
 * OnEditListener. The cell's error handling picks the policy: "intercept" blocks saving
 * over-length text with an alert, anything else asks whether to force the save. setOperaData must
 * be called before the user closes or confirms, since those handlers read cell and listener.
 * showAtLocation shows the popup, can replace the text, and then focuses the input with the
 * keyboard.
 */
package com.lorvetec.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;

/**
 * 描述:form的编辑框对话框
 */

public class PopueWindowForEdit extends PopupWindow implements View.OnClickListener{
    private final EditText edtInputcontent;
    private final TextView txtErrorHint;
    private final TextView txtInputTitle;
    /**
     * Both are set by setOperaData; until listener is set, the confirm button does nothing.
     */
    protected  OnEditListener listener;
    protected MzCell cell;

    /**
     * input is the initial text, inpteTex the title shown above the input.
     */
    public PopueWindowForEdit(Context context,int DailogType,String input,String inpteTex) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_content, null);//加载布局文件

        edtInputcontent=(EditText)view.findViewById(R.id.edt_input_content);//输入框
        txtErrorHint = (TextView) view.findViewById(R.id.txt_error_hint);//错误提示
        txtInputTitle = (TextView) view.findViewById(R.id.txt_input_title);
        TextView  txtSureBtn = (TextView) view.findViewById(R.id.txt_sure_btn);

        // Closing is also a save path: in intercept mode the user is asked whether to save,
        // otherwise showDialog_MS(true) saves valid text and closes, or asks to force over-length
        // text.
        view.findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {//关闭相关的操作
            @Override
            public void onClick(View v) {
                if ("intercept".equals(cell.getErrorHandling())) {
                   showCancleDialog();
                } else {
                    showDialog_MS(true);
                }
            }
        });
        txtSureBtn.setOnClickListener(this);
        edtInputcontent.addTextChangedListener(new TextWatcher() {//文本内容改变，检测是否超过了最大限制
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the length on every edit, so the error hint tracks the current text.
                vertifyMaxLenError(s.length());
            }
        });

        // Setting the text fires the watcher, but cell is not yet set so no check runs;
        // showSoftEdit checks again after the popup is shown.
        edtInputcontent.setText(input);
        txtInputTitle.setText(inpteTex);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));//设置背景透明
        // Each call replaces the previous mode, so the window ends up with adjust-resize, letting
        // the layout shrink above the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    public void setOperaData(MzCell cell,OnEditListener cl){
        this.cell = cell;
        this.listener = cl;
        // Cell type 1 allows five visible lines, any other type two; a null cell keeps the
        // layout's setting.
        if(this.cell!=null){
            if(this.cell.getType()== 1) {
                edtInputcontent.setMaxLines(5);
            }else {
                edtInputcontent.setMaxLines(2);
            }
        }

    }
    /**
     * 返回输入框中的内容
     * */
    public String getInputContent(){
        return edtInputcontent.getText().toString();
    }

    /**
     * 返回错误提示框中的内容
     * */
    public String getErrorMsg(){
        return txtErrorHint.getText().toString();
    }
    /**
     * 验证文本内容是否超过了最大限制
     * */
    private boolean vertifyMaxLenError(int textLen){
        // Returns true and leaves the hint alone when no cell is set, and skips the check when
        // maxLen is zero or less; with maxLen 10 and 12 characters the hint becomes the cell title
        // plus "最多允许输入10个字符" and it returns false.
        if(cell==null) return  true;
        int maxLen = cell.getMaxLen();
        if(maxLen>0){
            if(textLen>maxLen){
                String errorHint=cell.getTitle()+"最多允许输入"+maxLen+"个字符";
                txtErrorHint.setText(errorHint);
                return false;
            }
        }
        // Clearing the hint on success means getErrorMsg returns "" for valid text.
        txtErrorHint.setText("");
        return true;
    }

    /**
     * 点击确定按钮的处理
     * */
    @Override
    public void onClick(View v) {

        if (listener!= null) {

             // With a null cell the non-intercept path is taken, and the length check passes.
             if(cell!=null && "intercept".equals(cell.getErrorHandling())){
                 showInterreptDialog();
             }else{
                 showDialog_MS(false);
             }
        }
    }

    /**
     * Offers to save or discard; discarding closes both the alert and the popup, and saving runs
     * the same check as the confirm button.
     */
    private void showCancleDialog() {
        String messageString = "是否保存 "+txtInputTitle.getText().toString()+" 中输入的内容？";
        String titleStr = BigDecimalUtil.getAppName(getContentView().getContext());
        AlertDialogBuild alertDialogBuild=new AlertDialogBuild(getContentView().getContext(), titleStr,AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        alertDialogBuild.setMessage(messageString).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismiss();
            }
        }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("intercept".equals(cell.getErrorHandling())) {
                    showInterreptDialog();
                } else {
                    showDialog_MS(false);
                }
            }
        }).setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuild.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 拦截型提示用户信息
     * */
    private void showInterreptDialog(){

        // Valid text closes the popup and reports the text with an empty error message.
        if (vertifyMaxLenError(getInputContent().length())){
            dismiss();
            listener.onSure(getInputContent(),getErrorMsg());
            return;
        }

        String titleStr = BigDecimalUtil.getAppName(getContentView().getContext());
        // Over-length text cannot be saved in this mode; the alert only acknowledges, and the
        // popup stays open for editing.
        String messageString = getErrorMsg()+"\n 不可保存当前值，请重新输入！";
        AlertDialogBuild alertDialogBuild=new AlertDialogBuild(getContentView().getContext(), titleStr,AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        AlertDialog alertDialog = alertDialogBuild.setMessage(messageString).setSingleButtonText("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /**
     * 提示用户检查输入框中的信息
     * */
    private void showDialog_MS(final boolean isCancel){

        // Valid text closes the popup and reports it with an empty error message, without asking.
        if (vertifyMaxLenError(getInputContent().length())){
            dismiss();
            listener.onSure(getInputContent(),getErrorMsg());
            return;
        }

        // For over-length text, confirming saves anyway and passes the error message so the caller
        // can see the value broke the limit.
        String messageString = getErrorMsg()+"\n 是否需要强制保存当前值？";
        String titleStr = BigDecimalUtil.getAppName(getContentView().getContext());
        AlertDialogBuild alertDialogBuild=new AlertDialogBuild(getContentView().getContext(), titleStr,AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        alertDialogBuild.setMessage(messageString).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From the close button, cancel closes the popup too; from the confirm button only
                // the alert closes, because the builder's cancel handler always dismisses it.
                if(isCancel) {
                    dialog.dismiss();
                    dismiss();
                }
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismiss();
                listener.onSure(getInputContent(),getErrorMsg());
            }
        }).setCancelable(false);
        AlertDialog alertDialog = alertDialogBuild.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 设置输入框获取焦点，并且显示软箱盘
     * */
    private void showSoftEdit(){
        // Runs 100 ms later, after showAtLocation has returned, then focuses the input, opens the
        // keyboard, re-checks the length now that cell may be set, and moves the cursor to the
        // end.
        edtInputcontent.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtInputcontent.setFocusable(true);
                edtInputcontent.setFocusableInTouchMode(true);
                edtInputcontent.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)getContentView().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputManager!=null)
                    inputManager.showSoftInput(edtInputcontent,0);
                int len = edtInputcontent.getText().length();
                vertifyMaxLenError(len);
                edtInputcontent.setSelection(len);
            }
        },100);
    }

    /**
     * The popup is shown before the text is replaced; a null inpte keeps the constructor's text.
     */
    public void showAtLocation(View parent, int gravity, int x, int y,String inpte) {
        super.showAtLocation(parent, gravity, x, y);
        if (inpte!=null)
            edtInputcontent.setText(inpte);

        showSoftEdit();

    }

    /**
     * errorMsg is empty when the text passed the length check and holds the hint when the user
     * forced an over-length save.
     */
    public interface  OnEditListener{
         void onSure(String value,String errorMsg);
    }
}
