/*
 * Opens the form for business key ATTENDANCE in "add" mode, together with location text that
 * either names the user's place or says why no place was found. showKaoQinForm reads the current
 * GPS position from MapStatusManager. Invalid coordinates or no network open the form at once with
 * a fixed message. Otherwise the position is reverse-geocoded through the Tianditu geocoder via
 * HttpHelper, and the form opens from the response callback. The constructor registers itself as
 * the static instance, so getInstance returns null until an object has been built.
 */
package com.zallabex.zmnmodule.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.utils.net.HttpHelper;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.weight.FormView;

import java.io.IOException;

public class KaoQinUtils {
    private Context context;

    /**
     * Each construction replaces the static instance, so getInstance returns the newest object and
     * its context.
     */
    public KaoQinUtils(Context context) {
        this.context = context;
        instance = this;
    }

    public static KaoQinUtils getInstance() {
        return instance;
    }

    /**
     * Location text handed to the form; each geocode response first resets it to the no-location
     * message and then refines it.
     */
    String localMsg = "";
    public static KaoQinUtils instance;

    public void showKaoQinForm() {
        double gpsx = MapStatusManager.getInstance().getGpsx();
        double gpsy = MapStatusManager.getInstance().getGpsy();


        // A value of 0 or -1 in either coordinate means no fix. For example, gpsx = 0 opens the
        // form with the no-location message without sending any request.
        if (gpsx==0||gpsx==-1|| gpsy==0|| gpsy==-1) {
            localMsg = "未获取有效位置";
            BusinessContentBean businessContentBean = new BusinessContentBean();
            businessContentBean.setBnusinessKey("ATTENDANCE");
            FormView.showFormView(context, businessContentBean, "add", localMsg);

        } else {
            if (!NetworkUtils.isConnected()) {
                localMsg = "没有网络";
                BusinessContentBean businessContentBean = new BusinessContentBean();
                businessContentBean.setBnusinessKey("ATTENDANCE");
                FormView.showFormView(context, businessContentBean, "add", localMsg);

            } else {
                // Builds the query body with single-quoted keys, sending gpsx as longitude and
                // gpsy as latitude: gpsx 116.4 and gpsy 39.9 give 'lon':116.4,'lat':39.9,'ver':1.
                String postStr = "'lon':" + gpsx + "," + "'lat':" + gpsy+",'ver':1";


                // The body is wrapped in braces inside the query string, and the key comes from
                // the TIANDITU_TOKEN string resource.
                String url = "http://api.tianditu.gov.cn/geocoder?" + "postStr={" + postStr + "}" + "&type=geocode" + "&tk=" + context.getString(R.string.TIANDITU_TOKEN);

                // The form is opened from the two-argument onActionResponse callback.
                HttpHelper.getInstance().getLocalMsg(url, new ZenveTroExpandListener() {
                    @Override
                    public void onActionResponse(String str) throws IOException {

                    }

                    @Override
                    public void onActionResponse(String code, String msg) {
                        localMsg = "未获取有效位置";
                        // On code "200" with status "0", the address comes from
                        // result.formatted_address, and an empty address keeps the no-location
                        // message. A response without status, with another status, or without
                        // result or formatted_address puts the raw response text in localMsg.
                        if (code.equals("200")) {
                            if (!TextUtils.isEmpty(msg)) {
                                try {
                                JSONObject jsonObject = JSONObject.parseObject(msg);
                                if (jsonObject.containsKey("status")) {
                                    // The cast expects status to be a JSON string; a numeric
                                    // status throws into the catch below, leaving the no-location
                                    // message.
                                    if (((String) jsonObject.get("status")).equals("0")) {
                                        if (jsonObject.containsKey("result")) {
                                            JSONObject resultJsonObject = (JSONObject) jsonObject.get("result");
                                            if (resultJsonObject.containsKey("formatted_address")) {
                                                String formatted_address = (String) resultJsonObject.get("formatted_address");
                                                if (!TextUtils.isEmpty(formatted_address)) {
                                                    localMsg = formatted_address;
                                                }
                                            } else {
                                                localMsg = msg;
                                            }
                                        } else {
                                            localMsg = msg;
                                        }

                                    } else {
                                        localMsg = msg;

                                    }


                                } else {
                                    localMsg = msg;

                                }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // For any other code, the response text is shown, unless it contains
                            // one of the known error phrases; these are checked in order and each
                            // maps to a more specific no-location hint.
                            if (!TextUtils.isEmpty(msg)) {
                                localMsg = msg;
                                if (msg.contains("非法Key")||msg.contains("{请到API控制台重新申请Key")){
                                    localMsg = "未获取有效位置,请检查天地图秘钥配置";

                                }else if (msg.contains("no Route matched with those values")){
                                    localMsg = "未获取有效位置,天地图接口路径不对";

                                }else if (msg.contains("IP不匹配")){
                                    localMsg = "未获取有效位置,请检查天地图控制台配置的ip白名单";

                                }else if (msg.contains("权限类型错误")){
                                    localMsg = "未获取有效位置,请使用浏览器端访问";

                                }
                            }
                        }
                        // Runs for every call of this callback, so the form opens whether or not
                        // geocoding produced an address.
                        BusinessContentBean businessContentBean = new BusinessContentBean();
                        businessContentBean.setBnusinessKey("ATTENDANCE");
                        FormView.showFormView(context, businessContentBean, "add", localMsg);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }
    }


}
