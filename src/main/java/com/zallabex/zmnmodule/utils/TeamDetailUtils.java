/*
 * Fetches a teammate's details by mobile number or user ID and shows name, sex and phone in a
 * popup inside XHMainActivity. showTeamDetails checks the input and the isRequestingTeamDetail
 * flag, then calls the network layer. The response callbacks clear the flag, and on success
 * showTeamLayout parses the JSON array and inflates the popup. The context passed in must be an
 * XHMainActivity for the popup to open or close.
 */
package com.zallabex.zmnmodule.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;

public class TeamDetailUtils {
    private Context context;


    /**
     * showTeamDetails only reads this flag and the callbacks clear it; it is set to true only
     * through setRequestingTeamDetail or direct access.
     */
    public boolean isRequestingTeamDetail = false;

    public TeamDetailUtils(Context context) {
        this.context = context;

    }

    public void setRequestingTeamDetail(boolean requestingTeamDetail) {
        isRequestingTeamDetail = requestingTeamDetail;
    }

    /**
     * 根据用户登录名获取我的队友信息
     *
     * @param trimText       调用方法时文本框中的信息
     * @param resultIsMobile 是否是手机号
     */
    public void showTeamDetails(String trimText, boolean resultIsMobile) {
        // Empty input shows a dialog naming the missing field, "手机号" (mobile number) or "用户ID"
        // (user ID), depending on resultIsMobile, and sends no request.
        if (TextUtils.isEmpty(trimText)) {
            String stative = (resultIsMobile) ? "手机号不能为空" : "用户ID不能为空";
            AlertDialogs.showCustomViewDialog(context,
                    "查看失败" + stative + "!");
            return;
        }
        // While the flag is true the call is dropped silently, with no dialog.
        if (isRequestingTeamDetail) {
            return;
        }

        String userToken = UserManager.getInstance().getUserToken();
        NetManager.getInstance().getUserForRequest().getMateDetails(userToken, trimText, resultIsMobile, new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String errorCode, String response) {
                Log.d(StringUtils.TAG, "我的队友详情获取成功：" + response);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的队友详情获取成功：" + response);
                showTeamLayout(response);
                isRequestingTeamDetail = false;
            }

            @Override
            public void onActionResponse(String response) throws IOException {
                isRequestingTeamDetail = false;

            }

            @Override
            public void onFailure(String errorMsg) {
                // The flag is cleared before the error dialog so the user can try again.
                isRequestingTeamDetail = false;

                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的队友详情获取失败，服务器返回错误：" + errorMsg);

                AlertDialogs.showCustomViewDialog(context,
                        "我的队友详情获取失败，服务器返回错误：" + errorMsg);
            }
        });
    }
    /**
     * 显示我的队友详情
     *
     * @param resultBody 接口返回的数据--我的队友详情数据
     */
    private void showTeamLayout(String resultBody) {
        // A leading "0" is removed before parsing, so "0[{...}]" is parsed as "[{...}]". A null or
        // empty array returns without showing a popup.
        String jsontoparse =  (resultBody.startsWith("0")) ? resultBody.substring(1) : resultBody;

        JSONArray rows = JSON.parseArray(jsontoparse);
        if (rows == null || rows.size() <= 0) {
            return;
        }
        // Only the first row is used; any further matches are ignored.
        JSONObject mobileitem = (JSONObject) rows.get(0);

        String name = mobileitem.getString("name");//用户名称
        String sex = mobileitem.getString("sex");// 性别
        String nation = mobileitem.getString("nation");//民族
        String tel = mobileitem.getString("tel");//电话
        String emergencyContactPhone = mobileitem.getString("emergencyContactPhone");//紧急联系人电话
        String education = mobileitem.getString("education");//文化程度
        String sMS = mobileitem.getString("SMS");//短信
        String maritalStatus = mobileitem.getString("maritalStatus");//婚姻状况
        // Missing fields become empty strings so the TextViews never receive null.
        name = (TextUtils.isEmpty(name)) ? "" : name;
        sex = (TextUtils.isEmpty(sex)) ? "" : sex;
        nation = (TextUtils.isEmpty(nation)) ? "" : nation;
        tel = (TextUtils.isEmpty(tel)) ? "" : tel;

        View layout = LayoutInflater.from(context).inflate(R.layout.xh_map_popup_teammate, null);
        TextView titleCloseView = layout.findViewById(R.id.team_info_title_close);
        TextView nameView = layout.findViewById(R.id.teammate_name);
        TextView sexView = layout.findViewById(R.id.teammate_sex);
        TextView telView = layout.findViewById(R.id.teammate_phone);

        nameView.setText(name);
        // The numeric sex code is shown as text through getAliasNameByCode.
        sexView.setText(getAliasNameByCode(sex));
        telView.setText(tel);

        titleCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs a context of type XHMainActivity; the null check guards only
                // against a null context.
                XHMainActivity xhMainActivity = (XHMainActivity) context;
                if (xhMainActivity != null) {
                    xhMainActivity.closeTeamInfoLayout();
                }
            }
        });

        XHMainActivity xhMainActivity = (XHMainActivity) context;
        if (xhMainActivity != null) {
            xhMainActivity.openTeamInfoLayout(layout);
        }
    }

    /**
     * 将性别编码转化为汉字
     *
     * @param sexCode 性别编码
     * @return String 汉字
     */
    private String getAliasNameByCode(String sexCode) {
        // "1" maps to 女 (female) and "2" to 男 (male); any other value, including null, maps to 未知
        // (unknown).
        String aliasName = "未知";
        if ("1".equalsIgnoreCase(sexCode)) {
            aliasName = "女";
        } else if ("2".equalsIgnoreCase(sexCode)) {
            aliasName = "男";
        }
        return aliasName;
    }

}
