/*
 * Shows the measuring screens' dialogs: a confirm-only prompt, a result message, a text input
 * prefilled with a stored height, a two-way choice, a second prompt and a live angle readout. Five
 * of them reuse one Dialog field, built on the first call with that call's context and refilled
 * with a freshly inflated layout on each show, so cancel and isShow act on whichever was shown
 * last. The angle readout instead gets its own Dialog, and its TextView is kept in a field that
 * setGroundText writes to and isShowSlope tests. Choices go back to callers through click
 * listeners or the two interfaces declared here.
 */
package com.calvira.dradavo.treeheight.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.R;

public class SGDialogUtil {

    /**
     * Shared by every show method except putGroundGetValue, and kept with the first context even
     * when later calls pass another.
     */
    private Dialog mDialog;
    /**
     * Set when putGroundGetValue shows its dialog and cleared when that dialog's cancel view is
     * clicked.
     */
    private TextView groundText;

    /**
     * SHOW PROMPT
     *
     * @param context
     */
    public void showPromptDialog(final Context context) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sg_style_dialog);
        }
        // A new view is inflated on each call, and setContentView replaces whatever the shared
        // dialog showed before.
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_measure_help, null);
        Button dialog_confirm_button = (Button) view.findViewById(R.id.dialog_confirm_button);
        dialog_confirm_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stores "1" under SHARE_ISSHOW_NOTE through SGSharePreUtil before closing.
                SGSharePreUtil.save(context, "SHARE_ISSHOW_NOTE", "1");
                cancel();
            }
        });
        mDialog.setCancelable(true);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * SHOW REUSLT
     *
     * @param context
     * @param reuslt
     * @param mReSpotOnClickListener
     */
    public void showResultDialog(final Context context, String reuslt, final View.OnClickListener mReSpotOnClickListener) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sg_style_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_measure_result, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_textview);
        title.setText("测量结果");
        content.setText(reuslt);
        Button dialog_confirm_button = (Button) view.findViewById(R.id.dialog_confirm_button);
        dialog_confirm_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The caller's listener runs before closing and must not be null; with cancel
                // disabled, the user can close this dialog only through this button.
                mReSpotOnClickListener.onClick(view);
                cancel();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * SHOW INPUT
     *
     * @param context
     * @param mOnclickListener
     */
    public void showInputDialog(final Context context, final SKOnObjectBackClickListener mOnclickListener) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sg_style_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_measure_input, null);
        final EditText mTextView = (EditText) view.findViewById(R.id.dialog_input);
        // SGSharePreUtil.get returns "" for an absent key, so a missing or empty stored height
        // both show 1.7.
        mTextView.setText(TextUtils.isEmpty(SGSharePreUtil.get(context, "SHARE_CAMERA_HEIGHT")) ? "1.7" : SGSharePreUtil.get(context, "SHARE_CAMERA_HEIGHT"));
        Button dialog_left = (Button) view.findViewById(R.id.dialog_left);
        Button dialog_right = (Button) view.findViewById(R.id.dialog_right);
        dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        dialog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then hands the raw, unparsed text to the listener as one argument;
                // with a null listener the dialog just closes.
                cancel();
                if (mOnclickListener != null) {
                    mOnclickListener.onBackResult(mTextView.getText().toString());
                }
            }
        });
        mDialog.setCancelable(true);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * camera select
     *
     * @param context
     * @param mOnPNClickListener
     */
    public void showSelectDialog(final Context context, final SKOnPNClickListener mOnPNClickListener) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sg_style_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_measure_type, null);
        TextView dialog_height = (TextView) view.findViewById(R.id.dialog_height);
        TextView dialog_angle = (TextView) view.findViewById(R.id.dialog_angle);
        dialog_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The height view maps to onNegative and the angle view to onPositive; since the
                // dialog is not cancelable, one of the two must be picked.
                mOnPNClickListener.onNegative();
                cancel();
            }
        });
        dialog_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnPNClickListener.onPositive();
                cancel();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();
    }


    /**
     * get gound value
     *
     * @param context
     * @param mOnClickListener
     */
    public void putGroundGetValue(Context context, final View.OnClickListener mOnClickListener) {
        // This local Dialog shadows the field, so cancel and isShow neither see nor close it; only
        // its own cancel view dismisses it.
        final Dialog mDialog = new Dialog(context, R.style.sg_style_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_ground_value, null);
        // Set here and cleared when the cancel button closes this dialog.
        // setGroundText throws NullPointerException if called before this method or after that close.
        groundText = (TextView) view.findViewById(R.id.dialog_value);
        TextView dialog_cancle = (TextView) view.findViewById(R.id.dialog_cancle);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first, then the dialog closes and groundText is
                // cleared so isShowSlope turns false.
                mOnClickListener.onClick(view);
                mDialog.dismiss();
                groundText = null;
            }
        });
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * set ground value
     *
     * @param value
     */
    public void setGroundText(int value) {
        // Appends a degree sign, so 35 shows as "35°".
        groundText.setText(value + "°");
    }


    /**
     * is show slope
     *
     * @return
     */
    public boolean isShowSlope() {
        return groundText != null;
    }

    /**
     * show Angle tips
     *
     * @param context
     */
    public void showAngleHelp(final Context context) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.sg_style_dialog);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.sg_view_dialog_angle_help, null);
        TextView dialog_cancle = (TextView) view.findViewById(R.id.dialog_cancle);
        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores "1" under SHARE_ISSHOW_ANNOTE, as showPromptDialog does for
                // SHARE_ISSHOW_NOTE.
                SGSharePreUtil.save(context, "SHARE_ISSHOW_ANNOTE", "1");
                cancel();
            }
        });
        mDialog.setCancelable(true);
        mDialog.setContentView(view);
        mDialog.show();
    }

    public boolean isShow() {
        // False until a shared dialog exists; the putGroundGetValue dialog is never counted.
        return mDialog != null && mDialog.isShowing();
    }

    // select interface
    public interface SKOnPNClickListener {
        void onPositive();

        void onNegative();
    }

    //backResult interface
    public interface SKOnObjectBackClickListener {
        /**
         * showInputDialog passes exactly one String here, the typed text.
         */
        void onBackResult(Object... objects);
    }

    public void cancel() {
        // Does nothing before any shared dialog is built; the Dialog object is kept for the next
        // show.
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

}
