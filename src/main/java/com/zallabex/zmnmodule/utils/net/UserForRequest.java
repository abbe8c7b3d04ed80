/*
 * Builds and sends the app's user, teammate, organization, address-book and task requests to its
 * HTTP backend. Each method fills a fresh NetRequest.Builder with a service root, the
 * ROOT_PROJECT_SERVICE project path, an action name, form parameters and the caller's
 * ZenveTroExpandListener. It then builds the request, hands it to the HttpHelper singleton and
 * returns the int that call gives back. The class keeps no state besides constants, so its methods
 * can be called in any order. login may encrypt the account and hashes the password, and
 * updateUserPwd hashes both passwords.
 */
package com.zallabex.zmnmodule.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.utils.DesUtils;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;
import com.zallabex.zmnmodule.utils.string.StringUtils;

public class UserForRequest {


    /**
     * Action names that a builder's actionService appends after the project service path; every
     * one but the login action ends in .do.
     */
    public static final String XH_WEB_FUNCTION_UPDATE_USER_PASSWORD = "updatePassword.do";

    /**
     * This is the only action given as a path segment, and login pairs it with ROOT_IP_PORT where
     * every other method uses ROOT_IP_PORT_ROOT.
     */
    public static final String XH_LOGIN = "sthly-v1/userLogin";

    // 获取用户信息
    public static final String XH_REGISTER_GET_USER_INFO = "getLoginUserInfo.do";


    public static final String XH_QUERY_HLY_ONLINE_INFO_BY_CIRCLE = "queryHlyOnlineInfoByCircle.do";
    public static final String XH_GET_MATE_DETAILS = "getMateDetails.do";
    public static final String XH_GET_MATE_DETAILS_BY_ID = "getMateDetailsById.do";
    public static final String XH_GET_HLY_POSITION = "getHlyPosition.do";
    public static final String XH_WEB_FUNCTION_UPDATE_USER_INFO = "updateLoginUserInfo.do";

    public static final String XH_GET_ADDRESS_LIST = "getAddressList.do";

    public static final String XH_GET_ORG_LEVEL_LIST = "getOrgLevelList.do";


    /**
     *@desriptor  用户登录
     */
    public int login(String account, String psd, ZenveTroExpandListener zenveTroExpandListener) {

        //账号长度超过11位时，进行DES加密传参
        if (account.length() > 11) {
            // An account of 11 characters or fewer, such as an 11-digit mobile number, skips this
            // block and is sent as typed, while a 12-character account is DES-encrypted first. A
            // null account throws at the length check before any request is built.
            String tempAccount = null;
            try {
                tempAccount = DesUtils.encrypt(account, "DES_KEY_PLACEHOLDER");
                Log.i(StringUtils.TAG, account + "  加密后: " + tempAccount);
            } catch (Exception e) {
                // A failed encryption is only printed, so tempAccount stays null, the check below
                // keeps the plain account, and the login still goes out.
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(tempAccount)) {
                account = tempAccount;
            }
        }

        // 登录
        NetRequest.Builder builder = new NetRequest.Builder();
        // The password is not sent as typed: CryptographyUtil.getMD5 replaces it with its MD5
        // digest, the same hashing updateUserPwd applies to both of its passwords.
        builder
                .service(HttpConstatnt.ROOT_IP_PORT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_LOGIN)
                .addParams("userName", account)
                .addParams("password", CryptographyUtil.getMD5(psd))
                .listener(zenveTroExpandListener);
        NetRequest netRequest = builder.build();
        // The log line is written before the request is handed off, so it marks the attempt rather
        // than any response.
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "用户开始登录");
        return HttpHelper.getInstance().postForForm(netRequest);
    }


    /**
     *@desriptor   根据token登录获取用户信息
     */

    public int getUserInfo(String token, ZenveTroExpandListener netListener) {

        // The token is the only form parameter sent to getLoginUserInfo.do.
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_REGISTER_GET_USER_INFO)
                .addParams("token", token)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息");
        return HttpHelper.getInstance().postForForm(netRequest);
    }


    /**
     *@desriptor   根据token登录获取用户信息
     */
    public int getUserInfo(String token, String clientType, ZenveTroExpandListener netListener) {

        // Produces the same request as the two-argument overload: the same root, action, token
        // parameter, listener and log line.
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_REGISTER_GET_USER_INFO)
                .addParams("token", token)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "获取用户信息");
        return HttpHelper.getInstance().postForForm(netRequest);
    }


    /**
     *@desriptor   修改密码
     */
    public int updateUserPwd(String token, String oldPwd, String newPwd, ZenveTroExpandListener netListener) {
        // Both passwords are MD5-hashed before the request is built, as login does, and unlike
        // most methods here no stability log line is written.
        String oldPwdToMD = CryptographyUtil.getMD5(oldPwd);
        String newPwdToMD = CryptographyUtil.getMD5(newPwd);
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_WEB_FUNCTION_UPDATE_USER_PASSWORD)
                .addParams("token", token)
                .addParams("oldPassword", oldPwdToMD)
                .addParams("newPassword", newPwdToMD)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        return HttpHelper.getInstance().postForForm(netRequest);
    }


    public int updateUserInfo(String token, String userName, String age, String mobilePhone,
                              String jobTitles, String sex, String proid, String email,
                              String remarks, String address, ZenveTroExpandListener netListener) {
        // Each argument is added under the form key beside it, in the order of the parameter list,
        // and nothing here filters null or empty values before addParams.
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_WEB_FUNCTION_UPDATE_USER_INFO)
                .addParams("token", token)
                .addParams("name", userName)
                .addParams("sex", age)
                .addParams("tel", mobilePhone)
                .addParams("education", jobTitles)
                .addParams("nation", sex)
                .addParams("maritalStatus", proid)
                .addParams("position", email)
                .addParams("SMS", remarks)
                .addParams("emergencyContactPhone", address)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    // 查询朋友在线情况（默认一个用户附近10000米实时的位置）
    public int queryHlyOnlineInfoByCircle(String token, String tel, String x, String y, String distance, ZenveTroExpandListener netListener) {
        // A null or empty distance falls back to a radius of 10000, so passing "" gives the same
        // query as passing "10000"; any non-empty value, even a non-numeric one, is forwarded
        // unchanged.
        if (TextUtils.isEmpty(distance))
            distance = "10000";
        NetRequest.Builder builder = new NetRequest.Builder();
        // The tel argument travels as hlyId and distance as radius.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_QUERY_HLY_ONLINE_INFO_BY_CIRCLE)
                .addParams("token", token)
                .addParams("hlyId", tel)
                .addParams("x", x)
                .addParams("y", y)
                .addParams("radius", distance)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始我的附近队友接口");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    /**
     * @param token
     * @param mobile
     * @param flag        false:根据id获取用户详情
     * @param netListener
     * @return
     */
    public int getMateDetails(String token, String mobile, boolean flag, ZenveTroExpandListener netListener) {
        // The defaults pick the by-id lookup: with flag false the value in mobile is sent as
        // i_userid to getMateDetailsById.do, and with flag true it is sent as tel to
        // getMateDetails.do. These literals equal XH_GET_MATE_DETAILS_BY_ID and
        // XH_GET_MATE_DETAILS.
        String isTel = "i_userid";
        String action = "getMateDetailsById.do";
        if (flag) {
            isTel = "tel";
            action = "getMateDetails.do";
        }
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(action)
                .addParams("token", token)
                .addParams(isTel, mobile)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始我的队友详情接口");
        // Unlike every other method here, this one goes through HttpHelper's get rather than
        // postForForm.
        return HttpHelper.getInstance().get(netRequest);
    }


    // 组织机构队员位置查询（聚合数据）
    public int queryPersonPositionAggregationDistribute(String token, String bh, String extent, String zoom, ZenveTroExpandListener netListener) {
        NetRequest.Builder builder = new NetRequest.Builder();
        // The organization number bh goes out as org_bh, with extent and zoom exactly as passed.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_GET_HLY_POSITION)
                .addParams("token", token)
                .addParams("org_bh", bh)
                .addParams("extent", extent)
                .addParams("zoom", zoom)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始我的队员（聚合数据）接口");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    // 分页展示通讯录
    public int queryAddressList(String token, String orgcode, String page, String rows, ZenveTroExpandListener netListener) {
        NetRequest.Builder builder = new NetRequest.Builder();
        // page and rows are forwarded as pagenum and rowsnum without parsing or range checks, so
        // no paging bounds are enforced on this side.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_GET_ADDRESS_LIST)
                .addParams("token", token)
                .addParams("c_orgbh", orgcode)
                .addParams("pagenum", page)
                .addParams("rowsnum", rows)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始请求通讯录");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    // 根据组织机构编号获取下级组织机构列表
    public int getOrgLevelList(String token, String bh, ZenveTroExpandListener netListener) {
        NetRequest.Builder builder = new NetRequest.Builder();
        // The parent organization number is sent as c_orgbh, the same key queryAddressList uses
        // for its orgcode.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(XH_GET_ORG_LEVEL_LIST)
                .addParams("token", token)
                .addParams("c_orgbh", bh)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始请求组织机构级别");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    // 检查任务是否有过修改
    public int checkTaskIsUpdate(String token, String bh, String zdbName, ZenveTroExpandListener netListener) {
        NetRequest.Builder builder = new NetRequest.Builder();
        // The task requests take their action names from HttpConstatnt and send no token key: the
        // first argument travels as systemCode, the second as userId and the third as updateTime.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(HttpConstatnt.XH_TASK_IS_HAVE_NEW)
                .addParams("systemCode", token)
                .addParams("userId", bh)
                .addParams("updateTime", zdbName)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始请求任务是否有更新");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

    // 获取任务
    public int getTaskPageList(String token, String bh, String zdbName, String time, String endTime, String beiyong, ZenveTroExpandListener netListener) {
        NetRequest.Builder builder = new NetRequest.Builder();
        // Arguments are sent by position: token as systemCode, bh as userId, zdbName as pageSize,
        // time as pageName, endTime as startTime and beiyong as endTime.
        builder.service(HttpConstatnt.ROOT_IP_PORT_ROOT)
                .projectService(HttpConstatnt.ROOT_PROJECT_SERVICE)
                .actionService(HttpConstatnt.XH_TASK_PAGES)
                .addParams("systemCode", token)
                .addParams("userId", bh)
                .addParams("pageSize", zdbName)
                .addParams("pageName", time)
                .addParams("startTime", endTime)
                .addParams("endTime", beiyong)
                .listener(netListener);
        NetRequest netRequest = builder.build();
        // This log text is the same one checkTaskIsUpdate writes, so the two requests look alike
        // in the stability log.
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始请求任务是否有更新");
        return HttpHelper.getInstance().postForForm(netRequest);
    }

}
