/*
 * Starts a download of server data for the logged-in user, and also parses a user record from
 * JSON. Each public downloadData overload first lets DownloadConditionUtils stop the run on
 * network grounds. It then checks that a user with an id exists, and either asks for confirmation
 * (isUpdate true) or goes straight to the matching private updateData. updateData looks the user
 * up again by login user, hands its ids, codes and the service address to ZMNDataTransmission, and
 * registers a listener whose success branch refreshes the business database. getUser builds an
 * XhUser from the first element of a JSON array.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.ZMNDataTransmission;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadDataUtil {
    //  下载或更新数据
    public static void downloadData(final Context context, boolean isUpdate) {
        // A true result means the network condition is not acceptable, and nothing further
        // happens.
        boolean applyExternal = DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(context);
        if (applyExternal) return;
        // This overload finds the user in the local database by the login user's phone. A null
        // user or empty user id stops the download with a long toast.
        XhUser user = DBManager.getInstance().getUserOperations().selectByUserPhone(LoginSet.userLogin.getLoginInfo().getUser());
        if (user == null || TextUtils.isEmpty(user.getUser_id())) {
            AlertDialogs.showLongToast(context, "获取用户信息失败");
            return;
        }
        if (isUpdate) {
            // With isUpdate true the download waits on a dialog. Any button dismisses it first,
            // and only a button other than dialog_cancel starts updateData.
            AlertDialogs.showCustomViewDialog(context, "下载或更新数据", "服务器数据有更新，确定将本地缓存数据更新成最新数据吗？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View v, Dialog dialog) throws Exception {
                    dialog.dismiss();
                    // Cancel does nothing beyond the dismiss above.
                    if (v.getId() == R.id.dialog_cancel) {
                    } else {
                        updateData(context);
                    }
                }
            });
        } else {
            updateData(context);
        }
    }

    /**
     * Same flow as the two-argument overload, but remoteVersion is carried into updateData so a
     * successful download also stores it as the user's layer version.
     */
    public static void downloadData(final Context context, boolean isUpdate, final int remoteVersion) {
        boolean applyExternal = DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(context);
        if (applyExternal) return;
        // Here the user comes from UserManager rather than from a database lookup. The null and
        // empty-id check is the same.
        XhUser user = UserManager.getInstance().getXhUser();
        if (user == null || TextUtils.isEmpty(user.getUser_id())) {
            AlertDialogs.showLongToast(context, "获取用户信息失败");
            return;
        }
        if (isUpdate) {
            AlertDialogs.showCustomViewDialog(context, "下载或更新数据", "服务器数据有更新，确定将本地缓存数据更新成最新数据吗？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View v, Dialog dialog) throws Exception {
                    dialog.dismiss();
                    if (v.getId() == R.id.dialog_cancel) {
                    } else {
                        updateData(context, remoteVersion);
                    }
                }
            });
        } else {
            updateData(context, remoteVersion);
        }
    }

    /**
     * The user is read again from the database via LoginSet.userLogin.getUser(), which is a
     * different accessor from the one the caller checked. If it is not found the method returns
     * silently, so passing the caller's check does not guarantee a download.
     */
    private static void updateData(Context context, final int remoteVersion) {
        XhUser user = DBManager.getInstance().getUserOperations().selectByUserPhone(LoginSet.userLogin.getUser());
        if (user == null) return;
        String userId = user.getUser_id();
        String orgId = user.getOrg_id();
        String orgCode = user.getOrg_bh();
        String zqCode = user.getZqcode();
        String serviceIp = Constances.getSERVICE_IP();
        String userPhone = user.getUser_phone_num();
        // 开启更新数据
        ZMNDataTransmission.getInstance().downloadData(context, orgId, userId, orgCode, zqCode, serviceIp, userPhone);
        // The listener is set on the instance returned by ZMNDataTransmission.getInstance(), not
        // passed with the download request itself.
        ZMNDataTransmission.getInstance().setUploadDataMessageListener(new ZMNDataTransmission.UploadDataMessageListener() {

            @Override
            public void uploadDataFail(String message, Object object) {
                // Failure is only logged; neither the business database nor the user's layer
                // version is touched.
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "数据下载失败，服务器返回错误：" + message);
            }

            @Override
            public void uploadDataSuccess(String message, Object object) {
                // On success the business database is refreshed first. Then the user's layer
                // version is set to remoteVersion as text (12 becomes "12"), and completion is
                // logged last.
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "数据下载成功");
                // 更新业务流程的数据库
                BusinessManager.getInstance().updateBusinessDb();
                //更新user表的图层版本
                UserManager.getInstance().updateXhUserLayerversion(remoteVersion + "");
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "更新用户数据库完成");
            }
        });
    }

    /**
     * Same as the overload above, except that success only refreshes the business database and
     * leaves the stored layer version as it was.
     */
    private static void updateData(Context context) {
        XhUser user = DBManager.getInstance().getUserOperations().selectByUserPhone(LoginSet.userLogin.getUser());
        if (user == null) return;
        String userId = user.getUser_id();
        String orgId = user.getOrg_id();
        String orgCode = user.getOrg_bh();
        String zqCode = user.getZqcode();
        String serviceIp = Constances.getSERVICE_IP();
        String userPhone = user.getUser_phone_num();
        // 开启更新数据
        ZMNDataTransmission.getInstance().downloadData(context, orgId, userId, orgCode, zqCode, serviceIp, userPhone);
        ZMNDataTransmission.getInstance().setUploadDataMessageListener(new ZMNDataTransmission.UploadDataMessageListener() {

            @Override
            public void uploadDataFail(String message, Object object) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "数据下载失败，服务器返回错误：" + message);
            }

            @Override
            public void uploadDataSuccess(String message, Object object) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "数据下载成功");
                // 更新业务流程的数据库
                BusinessManager.getInstance().updateBusinessDb();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "更新用户数据库完成");
            }
        });
    }

    /**
     * Parses the first object of a JSON array. On bad JSON, an empty array or a missing required
     * key the exception is caught and null is returned.
     */
    public static XhUser getUser(String data) {
        XhUser user = new XhUser();
        JSONObject userInfoObject;
        try {
            // A string that is not a JSON array throws here and ends in the null return.
            JSONArray jsonArray = new JSONArray(data);
            // Only the first element is read and any further ones are ignored. A non-object
            // element fails the cast, and the catch turns that into null as well.
            userInfoObject = (JSONObject) jsonArray.get(0);
            // 用户ID
            user.setUser_id(userInfoObject.getString("user_id"));
            // 真实姓名
            user.setReal_name(userInfoObject.getString("real_name"));
            // Android's JSONObject.getString coerces non-string values, so a numeric value such as
            // 1 is stored as "1".
            user.setUser_department(userInfoObject.getString("user_department"));
            // 紧急短信电话
            user.setSos_sms_phone(userInfoObject.getString("sos_sms_phone"));// 紧急短信电话
            // 紧急电话
            user.setSos_call_phone(userInfoObject.getString("sos_call_phone"));// 紧急电话
            user.setSex(userInfoObject.getString("sex"));
            user.setEducation(userInfoObject.getString("education"));
            user.setNation(userInfoObject.getString("nation"));
            user.setMaritalStatus(userInfoObject.getString("maritalStatus"));
            user.setPosition(userInfoObject.getString("position"));
            // The presence of org_id alone gates four keys. If org_id is there but org_bh,
            // org_name or layer_version is missing, getString throws and the whole result becomes
            // null.
            if (userInfoObject.has("org_id")) {
                //机构代码
                user.setOrg_id(userInfoObject.getString("org_id"));
                //机构编号
                user.setOrg_bh(userInfoObject.getString("org_bh"));
                //机构名称
                user.setOrg_name(userInfoObject.getString("org_name"));//机构名称
                //图层版本
                user.setLayer_version(userInfoObject.getString("layer_version"));//图层版本
            }
            // Each remaining optional key is read only when present. When it is absent, the field
            // keeps whatever new XhUser() left in it.
            if (userInfoObject.has("zqcode")) {
                //政区编码
                user.setZqcode(userInfoObject.getString("zqcode"));
            }
            if (userInfoObject.has("zqInfo")) {
                //区域信息
                user.setZqInfo(userInfoObject.getString("zqInfo"));
            }
            if (userInfoObject.has("user_role")) {
                //用户角色
                user.setUser_role(userInfoObject.getString("user_role"));
            }
            if (userInfoObject.has("function_list")) {
                //用户权限
                user.setFunction_list(userInfoObject.getString("function_list"));
            }
            if (userInfoObject.has("tdt_tk")) {
                //天地图key
                user.setTianditu_tk(userInfoObject.getString("tdt_tk"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "解析用户信息失败：" + e.getMessage());
            // The partly filled user is dropped, so callers get either a complete parse or null.
            return null;
        }

        return user;
    }
}
