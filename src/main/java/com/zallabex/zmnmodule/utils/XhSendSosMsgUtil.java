/*
 * Shows an SOS choice dialog for the signed-in user and, on confirm, places a call, sends a text,
 * or both. sendSosMsg first checks the SMS and call permissions, then reads both numbers from the
 * current user held by UserManager, and stops with an alert if either number is missing. It fills
 * a custom layout with the numbers and two checkboxes, disabling the text option when StringUtils
 * reports no usable SIM, and passes that layout to AlertDialogs. The click listener captures the
 * final checkboxes and numbers, so their checked state at click time decides which actions run.
 */
package com.zallabex.zmnmodule.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvetec.common.view.contacts.Utils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

/** 用于求救；可直接调用用于调起求救窗口对话框
 *
 */
public class XhSendSosMsgUtil {
    public final static int GET_ADJUNCT_TAG = 1000;

    /**
     * Permissions are checked in array order by sendSosMsg; each entry added here is one more gate
     * before the dialog can appear.
     */
    private static String[] CAMERAS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.CALL_PHONE,
    };

    /** 各业务模块可直接调用用于调起求救窗口对话框
     */
    public static void sendSosMsg(Context context){
        for (int i = 0; i < CAMERAS.length; i++) {
            // The context is cast to Activity, so a non-Activity context throws ClassCastException
            // here; the first permission reported missing ends the call with no dialog, and
            // GET_ADJUNCT_TAG is passed along as the request code.
            if (!Utils.checkHasPermission((Activity)context, CAMERAS[i], GET_ADJUNCT_TAG)){//判断权限是否具有
                return;
            }
        }
        XhUser user = UserManager.getInstance().getXhUser();
        if (user == null || TextUtils.isEmpty(user.getSos_call_phone())){
            AlertDialogs.showAlertDialog(context, "没有获取您的求救电话，请联系管理员！");
            return;
        }
        final String callNumberStr = user.getSos_call_phone();
        final String sendMsgNumberStr = user.getSos_sms_phone();
        if (user == null || TextUtils.isEmpty(sendMsgNumberStr)){
            AlertDialogs.showAlertDialog(context, "没有获取您的发送短信电话，请联系管理员！");
            return;
        }


        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.xh_main_page_sos_type_select, null);
        TextView xh_main_page_sos_type_phone_number = (TextView)dialogContent.findViewById(R.id.xh_main_page_sos_type_phone_number);
        TextView xh_main_page_sos_type_message_number = (TextView)dialogContent.findViewById(R.id.xh_main_page_sos_type_message_number);
        final CheckBox cb_phone = (CheckBox)dialogContent.findViewById(R.id.xh_main_page_sos_type_phone);
        final CheckBox cb_message = (CheckBox)dialogContent.findViewById(R.id.xh_main_page_sos_type_message);

        if (!StringUtils.stringIsNullOrEmpty(callNumberStr)){
            xh_main_page_sos_type_phone_number.setText("(将拨打电话:" + callNumberStr + ")");
            cb_phone.setEnabled(true);
        }else {
            xh_main_page_sos_type_phone_number.setText("没有获取求救电话！");
            cb_phone.setChecked(false);
            cb_phone.setEnabled(false);
        }
        // SIM availability is checked before the SMS number, so with no SIM the text option stays
        // disabled and unchecked even when a number is set.
        if (!StringUtils.isCanUseSim(context)){
            xh_main_page_sos_type_message_number.setText("无SIM卡，不可用");
            cb_message.setEnabled(false);
            cb_message.setChecked(false);
        }else {
            if (!StringUtils.stringIsNullOrEmpty(sendMsgNumberStr)){
                xh_main_page_sos_type_message_number.setText("(将发送短信到:" + sendMsgNumberStr + ")");
                cb_message.setEnabled(true);
            }else {
                xh_main_page_sos_type_message_number.setText("没有获取发送短信电话！");
                cb_message.setChecked(false);
                cb_message.setEnabled(false);
            }
        }

        AlertDialogs.showCustomViewDialog(context, dialogContent, "求救选择", new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) throws Exception {
                // The dialog closes first for every button; only dialog_cancel stops here, and any
                // other view id goes on to the ticked actions.
                dialog.dismiss();
                if (v.getId() == R.id.dialog_cancel){
                    return;
                }
                // The call and text blocks are independent, so with both boxes ticked a call is
                // attempted and a text is then sent in the same click.
                if (cb_phone.isChecked()){
                    if (!StringUtils.isCanUseSim(context)){
                        // Without a SIM, a number that StringUtils accepts as mobile or landline
                        // only gets a warning, while any other number is still passed to
                        // callSpecialPhone.
                        if (StringUtils.isMobile(callNumberStr) || StringUtils.isPhone(callNumberStr)){
                            AlertDialogs.showCustomViewDialog(context, "当前设备没有找到可用的SIM卡!");
                        }else {
                            StringUtils.callSpecialPhone(context, callNumberStr);
                        }
                    }else {
                        // && short-circuits: callSpecialPhone runs only when callPhone returns
                        // false, and the warning shows only when both return false.
                        if (!StringUtils.callPhone(context, callNumberStr) &&
                                !StringUtils.callSpecialPhone(context, callNumberStr)){
                            AlertDialogs.showCustomViewDialog(context, "没有找到求救电话，或求救电话不符合手机号码规范！");
                        }
                    }
                }
                if (cb_message.isChecked()){
                    // sendMessge receives only the number, not the context; true shows a long
                    // toast, false shows the warning dialog.
                    if (!StringUtils.sendMessge(sendMsgNumberStr)){
                        AlertDialogs.showCustomViewDialog(context, "没有找到求救电话，或求救电话不符合手机号码规范！");
                    }else {
                        AlertDialogs.showLongToast(context, "求救短信已发送");
                    }
                }
            }
        });
    }

}
