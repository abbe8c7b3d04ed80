/*
 * Keeps the current XhUser and login token in one shared instance and fills them from the server's
 * login JSON. parseLoginParams reads the token, server address and version strings from the first
 * element of the response array and passes them to LoginSet, ServerInfo, BusinessManager and
 * Constances. The updateXhUser methods copy profile fields from the same array shape onto the
 * cached user and persist it with insertOrUpdateUserInfo, returning false when a required key is
 * missing. The cached user is loaded lazily from the database and is never null when read through
 * getXhUser.
 */
package com.zallabex.zmnmodule.helper.user_status;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.server_status.ServerInfo;
import com.zallabex.zmnmodule.utils.db.DBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Created lazily by getInstance under a lock on the class and checked again inside the lock,
     * so two first calls cannot each create one.
     */
    private static UserManager userStatus;
    /**
     * The cached current user; the update methods change this same object in place before
     * persisting it.
     */
    private XhUser xhUser;
    private String userToken;

    private UserManager() {

    }

    /**
     * DoubleCheck单例模式保持唯一
     *
     * @return UserManager对象
     */
    public static UserManager getInstance() {
        if (null == userStatus) {
            synchronized (UserManager.class) {
                if (null == userStatus) {
                    userStatus = new UserManager();
                }
            }
        }
        return userStatus;
    }

    /**
     * @return XhUser
     * @method ：getXhUser
     * @Description ：如果xhUser为空就重新赋值
     */
    public XhUser getXhUser() {
        // Falls back to the first user row, then to an empty XhUser, so callers always get a
        // non-null object; the empty one is cached as well.
        if (xhUser == null) {
            xhUser = DBManager.getInstance().getUserOperations().selectFirst();
        }
        if (xhUser == null) {
            xhUser = new XhUser();
        }
        return xhUser;

    }

    /**
     * @return : (void)
     * @method ：setXhUser
     * @Description ：设置用户信息
     */
    public void setXhUser(XhUser xhUser) {
        this.xhUser = xhUser;
    }


    /**
     * @return : (void)
     * @method ：saveToken
     * @Description ：保存token
     */
    public void saveToken(String token) {
        // Writes to the field directly rather than through getXhUser, so if no user is cached yet,
        // only userToken keeps the token; the update methods copy it onto the user later.
        this.userToken = token;
        if (null != xhUser) {
            xhUser.setToken(token);
            // Also copies the phone and password into the user and pwd fields.
            xhUser.setUser(xhUser.getUser_phone_num());
            xhUser.setPwd(xhUser.getUser_password());
        }
    }

    /**
     * @return : (String)
     * @method ：getUserToken
     * @Description ：获得用户token
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     * @return : (boolean)
     * @method ：parseLoginParams
     * @Description ：登录成功后解析json字符串
     */
    public boolean parseLoginParams(String json) {
        try {
            // All four values are read before anything is stored, so a non-array body, an empty
            // array or a missing key throws JSONException and returns false with no state changed.
            JSONArray array = new JSONArray(json);
            JSONObject object = (JSONObject) array.get(0);
            String token = object.get("token").toString();
            String server_address = object.getString("server_address");
            String submit_rules = object.getString("submit_rules");
            String business_version = object.getString("business_version");
            //保存token
            UserManager.getInstance().saveToken(token);
            //保存用户信息
            XhUser xhUser = UserManager.getInstance().getXhUser();
            LoginSet.userLogin.setLoginInfo(xhUser);
            //保存服务器IP地址
            ServerInfo.getInstance().setServerAddresses(server_address);
            //保存模型版本号
            BusinessManager.getInstance().saveStrBussiness(business_version);
            //保存提交规则版本号
            BusinessManager.getInstance().saveStrSubmitRules(submit_rules);
            if (server_address.contains("http://")) {
                Constances.setSERVICE_IP(server_address.split("http://")[1]);
            } else {
                Constances.setSERVICE_IP(server_address);
            }
            //设置登录成功状态
            LoginStatus.getInstance().setCurrentLoginStatus(LoginStatus.LOGIN_STATUS_ONLINE);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据登录接口返回的json更新用户信息
     */
    public boolean updateXhUserFromJson(String json) {
        // The ten keys from user_id to position are required; a missing one throws and returns
        // false, but setters that already ran on the cached user keep their new values. Whenever
        // org_id is present, the org block also needs org_bh, org_name and layer_version.
        try {
            JSONArray array = new JSONArray(json);
            JSONObject object = (JSONObject) array.get(0);
            XhUser xhUser = UserManager.getInstance().getXhUser();
            if (null == xhUser) {
                xhUser = new XhUser();
            }
            xhUser.setUser_id(object.getString("user_id"));
            xhUser.setReal_name(object.getString("real_name"));
            xhUser.setUser_department(object.getString("user_department"));
            xhUser.setSos_sms_phone(object.getString("sos_sms_phone"));
            xhUser.setSos_call_phone(object.getString("sos_call_phone"));
            xhUser.setSex(object.getString("sex"));
            xhUser.setEducation(object.getString("education"));
            xhUser.setNation(object.getString("nation"));
            xhUser.setMaritalStatus(object.getString("maritalStatus"));
            xhUser.setPosition(object.getString("position"));

            if (object.has("org_id")) {
                xhUser.setOrg_id(object.getString("org_id"));
                xhUser.setOrg_bh(object.getString("org_bh"));
                xhUser.setOrg_name(object.getString("org_name"));
                xhUser.setLayer_version(object.getString("layer_version"));

            }
            if (object.has("zqcode")) {
                xhUser.setZqcode(object.getString("zqcode"));
            }
            if (object.has("zqInfo")) {
                xhUser.setZqInfo(object.getString("zqInfo"));
            }
            //用户角色
            if (object.has("user_role")) {
                xhUser.setUser_role(object.getString("user_role"));
            }
            if (object.has("function_list")) {
                //机构配置 json
                xhUser.setFunction_list(object.getString("function_list"));
            }
            if (object.has("tdt_tk")) {
                //天地图tk
                xhUser.setTianditu_tk(object.getString("tdt_tk"));
            }
            // user, pwd and userName are derived from the phone, password and real_name, and the
            // token comes from the last saveToken call.
            xhUser.setUser(xhUser.getUser_phone_num());
            xhUser.setPwd(xhUser.getUser_password());
            xhUser.setToken(UserManager.getInstance().getUserToken());
            xhUser.setUserName(xhUser.getReal_name());

            UserManager.getInstance().setXhUser(xhUser);
            // Any exception, including one from this database write, is caught below and turns
            // into false, after the cache already holds the updated user.
            DBManager.getInstance().getUserOperations().insertOrUpdateUserInfo(xhUser);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 单独更新layerversion用
     *
     * @param layer_version 图层版本号
     * @return 是否更新成功
     */
    public boolean updateXhUserLayerversion(String layer_version) {
        // Updates only the layer version on the cached user, then writes the whole user back.
        try {
            XhUser xhUser = UserManager.getInstance().getXhUser();
            if (null == xhUser) {
                xhUser = new XhUser();
            }
            xhUser.setLayer_version(layer_version);
            UserManager.getInstance().setXhUser(xhUser);
            DBManager.getInstance().getUserOperations().insertOrUpdateUserInfo(xhUser);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据登录接口返回的json更新用户信息，图层版本号使用传入的旧版本号
     */
    public boolean updateXhUserFromJsonUseOldLayerV(String json, String old_layerversion) {
        // Works like updateXhUserFromJson, except that layer_version comes from old_layerversion
        // (still only when org_id is present) and drawingReviewNo is also copied when it is sent.
        try {
            JSONArray array = new JSONArray(json);
            JSONObject object = (JSONObject) array.get(0);
            XhUser xhUser = UserManager.getInstance().getXhUser();
            if (null == xhUser) {
                xhUser = new XhUser();
            }
            xhUser.setUser_id(object.getString("user_id"));
            xhUser.setReal_name(object.getString("real_name"));
            xhUser.setUser_department(object.getString("user_department"));
            xhUser.setSos_sms_phone(object.getString("sos_sms_phone"));
            xhUser.setSos_call_phone(object.getString("sos_call_phone"));
            xhUser.setSex(object.getString("sex"));
            xhUser.setEducation(object.getString("education"));
            xhUser.setNation(object.getString("nation"));
            xhUser.setMaritalStatus(object.getString("maritalStatus"));
            xhUser.setPosition(object.getString("position"));

            if (object.has("org_id")) {
                xhUser.setOrg_id(object.getString("org_id"));
                xhUser.setOrg_bh(object.getString("org_bh"));
                xhUser.setOrg_name(object.getString("org_name"));
                xhUser.setLayer_version(old_layerversion);

            }
            if (object.has("zqcode")) {
                xhUser.setZqcode(object.getString("zqcode"));
            }
            if (object.has("zqInfo")) {
                xhUser.setZqInfo(object.getString("zqInfo"));
            }
            //用户角色
            if (object.has("user_role")) {
                xhUser.setUser_role(object.getString("user_role"));
            }
            if (object.has("function_list")) {
                //机构配置 json
                xhUser.setFunction_list(object.getString("function_list"));
            }
            if (object.has("tdt_tk")) {
                //天地图tk
                xhUser.setTianditu_tk(object.getString("tdt_tk"));
            }
            if (object.has("drawingReviewNo")) {
                //驳回数
                xhUser.setDrawingReviewNo(object.getString("drawingReviewNo"));
            }
            xhUser.setUser(xhUser.getUser_phone_num());
            xhUser.setPwd(xhUser.getUser_password());
            xhUser.setToken(UserManager.getInstance().getUserToken());
            xhUser.setUserName(xhUser.getReal_name());

            UserManager.getInstance().setXhUser(xhUser);
            DBManager.getInstance().getUserOperations().insertOrUpdateUserInfo(xhUser);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
