/*
 * Signs a user in through three chained requests: fetch an RSA public key, authenticate with the
 * name and the encrypted password, then fetch the user's details with the returned token. Two
 * modes exist. In the asynchronous mode, ZenveTro calls back into onActionResponse, which
 * dispatches on the step name and fires the next request. In the blocking NotOpenThread mode, each
 * OkHttp Response is read directly and every step returns a boolean. Both modes share the user,
 * pwd, loginInfo and listener fields, and init must run first because every request URL is built
 * from service. Asynchronous results go through onResult, either straight to AutoLoginListen or
 * via the Handler, which persists credentials to MapzoneConfig.
 */
package cn.dradavo.mapzoneloginmodule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import zenvetro.MzCASRequest;
import zenvetro.ZenveTro;
import zenvetro.ZenveTroAttachListener;
import zenvetro.ZenveTroListener;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request listener and attach listener, so one instance should run only one login
 * at a time: each step reads fields written by the previous one.
 */
public class LoginCAS implements ZenveTroListener, ZenveTroAttachListener {
    public static final String LOGIN_INFOR = "loginInfor";
    public final static int LOGIN_SUCCESS = 1;
    public final static int LOGIN_ERROR = 0;
    /**
     * Reported when the server's auth status is -1 or a failure message contains the user-name or
     * password error text; callers can use it to tell bad credentials apart from other failures.
     */
    public final static int LOGIN_ERROR_USER_PASSWORD = -1;//用户名、密码错误
    private final static String EXCEPTION_MSG = "EXCEPTION_MSG";
    /**
     * Per-instance MapzoneConfig key under which the encoded LoginInfo is stored after a
     * successful login; it is replaced by the constructor argument.
     */
    public String LOGININFO_ENCRYPT_JSON = "LOGININFO_ENCRYPT_JSON";
    public static String SERVICE = "SERVICE";//网络请求服务器配置
    public static String VERSION = "VERSION";//网络请求版本配置
    public static String ACTIONVERSION = "ACTIONVERSION";//网络请求action版本配置
    public static String PROJECTVERSION = "PROJECTVERSION";//网络请求param版本配置
    public static String PROJECTID = "PROJECTID";//网络请求project id配置
    public static String MD5VERSION = "MD5VERSION";//用户名密码传递md5校验的方法版本号
    public static String ISCLOSE = "ISCLOSE";

    public static String LOGININFO = "LOGININFO";//跳转保存用户信息页面的配置信息
    public static String LOGIN_ACTIVITY = "/login/LoginCASActivity";//跳转登陆页面的配置信息
    private LoginInfo loginInfo;
    /**
     * Static, so one hook is shared by every LoginCAS instance; when its onParseResult returns
     * true for a step, the built-in handling of that step stops.
     */
    private static LoginCallback callback;
    private int actionVersion;
    private int projectParamVersion;
    private String service;
    private String version;
    private String projectId;
    private String beputyId;
    private String encryptionPassword;
    private String user, pwd;
    /**
     * Static and overwritten by each parsed public key, so all instances see the modulus and
     * exponent from the most recent key response.
     */
    private static String module, empoent;
    /**
     * Selects where onResult sends results: true routes them to autoLoginListen, false to the
     * Handler and then loginResultListener.
     */
    private boolean isAutoLogin;
    private LoginResultListener loginResultListener;

    public static void setCallback(LoginCallback callback) {
        LoginCAS.callback = callback;
    }

    public static LoginCallback getCallback() {
        return callback;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * The key given here replaces the default LOGININFO_ENCRYPT_JSON value and is used by both the
     * Handler and the blocking path when saving login info.
     */
    public LoginCAS(String param_LOGININFO_ENCRYPT_JSON) {
        this.LOGININFO_ENCRYPT_JSON = param_LOGININFO_ENCRYPT_JSON;
    }

    /**
     * Must be called before any request: service is used as a prefix and endpoint names such as
     * getPublicKey.do are appended to it directly, so it needs its own trailing separator.
     */
    public void init(String service, String version, int actionVersion, int projectParamVersion, String projectId) {
        this.service = service;
        this.version = version;
        this.actionVersion = actionVersion;
        this.projectParamVersion = projectParamVersion;
        this.projectId = projectId;

    }

    /**
     * Starts the same asynchronous chain as getPublicKey, but with isAutoLogin set, so every
     * result reaches autoLoginListen directly instead of passing through the Handler;
     * loginResultListener is left unchanged.
     */
    public void autoLogin(String user, String pwd, AutoLoginListen autoLoginListen) {
        try {
            this.autoLoginListen = autoLoginListen;
            this.isAutoLogin = true;
            this.user = user;
            this.pwd = pwd;

            MzCASRequest.Builder builder = new MzCASRequest.Builder();
            builder.service(service + "getPublicKey.do")
                    .actionVersion(actionVersion)
                    .projectParamVersion(projectParamVersion)
                    .projectId(projectId)
                    .beputyId(beputyId)
                    .listener(this);

            MzCASRequest request = builder.build();
            request.setMzProjectAttachListener(this);
            request.setVersion(version);
            ZenveTro net = new ZenveTro();
            net.call(request);
        } catch (Exception e) {
            onResult(LOGIN_ERROR, "登录失败:" + e);
        }
    }

    /**
     * Asynchronous entry point. It returns as soon as the key request is issued, and the rest of
     * the chain continues in onActionResponse. The return value is whatever ZenveTro.call gives,
     * or 0 if building or sending the request throws (in that case the error also goes to
     * onResult).
     */
    public int getPublicKey(String user, String pwd, LoginResultListener loginResultListener) {
        try {
            this.isAutoLogin = false;
            this.user = user;
            this.pwd = pwd;
            this.loginResultListener = loginResultListener;

            MzCASRequest.Builder builder = new MzCASRequest.Builder();
            builder.service(service + "getPublicKey.do")
                    .actionVersion(actionVersion)
                    .projectParamVersion(projectParamVersion)
                    .projectId(projectId)
                    .beputyId(beputyId)
                    .listener(this);

            MzCASRequest request = builder.build();
            request.setMzProjectAttachListener(this);
            request.setVersion(version);
            ZenveTro net = new ZenveTro();
            return net.call(request);
        } catch (Exception e) {
            onResult(LOGIN_ERROR, "登录失败:" + e);
            return 0;
        }
    }

    /**
     * Takes the publicKey field of the key response (itself a JSON string), encrypts the stored
     * pwd with it and fires the auth request. Any parse or encryption exception is reported as
     * LOGIN_ERROR.
     */
    private void auth1001(String publicKeyJson) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(publicKeyJson);
            module = jsonObject.getString("module");
            empoent = jsonObject.getString("empoent");

            String encryptionPassword = encryptPwd(pwd, module, empoent);

            loginByEncryptionPassword(user, encryptionPassword, loginResultListener);
        } catch (Exception e) {
            onResult(LOGIN_ERROR, "登录失败:" + e);
        }

    }

    private void loginByEncryptionPassword(String loginName, String encryptionPassword, LoginResultListener loginResultListener) {
        try {
            // Kept so the Handler can save the encrypted password after a non-auto login succeeds.
            this.encryptionPassword = encryptionPassword;
            this.loginResultListener = loginResultListener;
            MzCASRequest.Builder builder = new MzCASRequest.Builder();
            builder.service(service + "auth.do").actionVersion(actionVersion)
                    .projectParamVersion(projectParamVersion)
                    .projectId(projectId)
                    .beputyId(beputyId)
                    .addActionData("name", loginName)
                    .addActionData("password", encryptionPassword)
                    .listener(this);
            MzCASRequest request = builder.build();
            request.setMzProjectAttachListener(this);
            request.setVersion(version);
            ZenveTro net = new ZenveTro();
            net.call(request);
        } catch (Exception e) {
            onResult(LOGIN_ERROR, "登录失败:" + e);
        }
    }

    /**
     * Turns hex strings into the RSA modulus and exponent, reverses the password's bytes, encrypts
     * them and returns the result as a hex string. For example, "abc" gives bytes 61 62 63, which
     * are encrypted as 63 62 61. Any exception, including a null pwd or non-hex input, is printed
     * and yields an empty string; that empty string is then sent as the password.
     */
    public static String encryptPwd(String pwd, String mod, String exp) {
        String str = "";
        try {
            BigInteger bi_modulus = new BigInteger(mod, 16);
            BigInteger bi_exponent = new BigInteger(exp, 16);
            // BigInteger.toByteArray is two's-complement, so a modulus with its top bit set gains
            // a leading zero byte here.
            RSAPublicKey key = RSAUtil.generateRSAPublicKey(bi_modulus.toByteArray(), bi_exponent.toByteArray());

            // 密码字节倒序后再加密
            byte[] passByte = new byte[pwd.getBytes().length];
            // getBytes uses the platform default charset, so the server must decode with the same
            // encoding when it reverses the bytes back.
            byte[] passwdBytes = pwd.getBytes();
            for (int i = 0; i < passwdBytes.length; i++) {
                passByte[pwd.getBytes().length - i - 1] = passwdBytes[i];
            }
            passwdBytes = passByte;

            byte[] encryptBytes = RSAUtil.encrypt(key, passwdBytes);
            str = RSAUtil.bytesToHexString(encryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Issues the final asynchronous step. Its reply arrives in onActionResponse under
     * "getUserInfo". Returns the ZenveTro.call value, or 0 after printing an exception.
     */
    private int getUserInfo1001(String token) {
        try {
            MzCASRequest.Builder builder = new MzCASRequest.Builder();
            builder.service(service + "getUserInfo.do").actionVersion(actionVersion)
                    .projectParamVersion(projectParamVersion)
                    .projectId(projectId)
                    .beputyId(beputyId)
                    .addActionData("token", token)
                    .listener(this);
            MzCASRequest request = builder.build();
            request.setMzProjectAttachListener(this);
            request.setVersion(version);
            ZenveTro net = new ZenveTro();
            return net.call(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onFailure(String s) {
        // Matches the server's user-name-or-password error text as a substring to pick the
        // credential-specific code; any other failure text maps to LOGIN_ERROR.
        if (s.contains("用户名或者密码出错"))
            onResult(LOGIN_ERROR_USER_PASSWORD, s);
        else
            onResult(LOGIN_ERROR, s);
    }

    @Override
    public void onActionResponse(String s) throws IOException {
        // Responses arrive as "step~json": res[0] selects the case and only res[1] is parsed, so
        // the JSON part is expected to contain no tilde.
        String[] res = s.split("~");

        JSONObject jsonObject;
        String status, version, msg, token;
        try {
            switch (res[0]) {
                case "publicKey":
                    jsonObject = new JSONObject(res[1]);
                    status = jsonObject.getString("status");
                    msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                    if (!"1".equals(status)) {
                        onResult(LOGIN_ERROR, msg);
                    } else {
                        version = jsonObject.getString("version");
                        String publicKey = jsonObject.getString("publicKey");

                        // At this point the key has been validated, but a callback that returns
                        // true takes over and auth1001 is never called.
                        if (callback != null && callback.onParseResult(res[0], jsonObject)) {
                            break;
                        }

                        // Only key format "1001" is understood; for any other version the chain
                        // stops here without reporting a result.
                        if ("1001".equals(version)) {
                            auth1001(publicKey);
                        }
                    }
                    break;
                case "auth":
                    jsonObject = new JSONObject(res[1]);
                    status = jsonObject.getString("status");
                    msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                    if (!"1".equals(status)) {
                        // Status -1 on the auth step means rejected credentials. Every other non-1
                        // status is a generic error.
                        if ("-1".equals(status)) {
                            onResult(LOGIN_ERROR_USER_PASSWORD, msg);
                        } else {
                            onResult(LOGIN_ERROR, msg);
                        }
                    } else {
                        version = jsonObject.getString("version");
                        token = jsonObject.getString("token");

                        // loginInfo is created here, after auth and before user info, so isLogin
                        // already becomes true once the token is set. The getUserInfo step and
                        // onNetAttachListener rely on this object existing.
                        loginInfo = new LoginInfo();
                        loginInfo.setUser(user);
                        loginInfo.setPwd(pwd);
                        loginInfo.setToken(token);

                        if (callback != null && callback.onParseResult(res[0], jsonObject)) {
                            break;
                        }

                        if ("1001".equals(version)) {
                            getUserInfo1001(token);
                        }
                    }
                    break;
                case "getUserInfo":
                    jsonObject = new JSONObject(res[1]);
                    status = jsonObject.getString("status");
                    msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                    if (!"1".equals(status)) {
                        onResult(LOGIN_ERROR, msg);
                    } else {
                        version = jsonObject.getString("version");
                        if (callback != null && callback.onParseResult(res[0], jsonObject)) {
                            break;
                        }
                        if ("1001".equals(version)) {
                            // zqCode, zqName, userName and userId are required: a missing key
                            // throws JSONException and the whole login is reported as failed,
                            // while userTel is optional.
                            loginInfo.setZqcode(jsonObject.getString("zqCode"));
                            loginInfo.setZqInfo(jsonObject.getString("zqName"));
                            loginInfo.setUserName(jsonObject.getString("userName"));
                            loginInfo.setUserID(jsonObject.getString("userId"));
                            if (jsonObject.has("userTel")) {
                                loginInfo.setUserTel(jsonObject.getString("userTel"));
                            }
                            loginInfo.setActionData(jsonObject.toString());
                            loginInfo.setLastLoginTime(System.currentTimeMillis());

                            // Reported before the offline record below is saved. In the Handler
                            // path it is only posted, so the save below still finishes before
                            // handleMessage runs on the Handler's looper.
                            onResult(LOGIN_SUCCESS, "");

                            //保存用户登录信息
                            AppSettingsConfig appSettingsConfig = AppSettingsConfig.getInstance();
                            // The full user-info JSON, plus the user, password and token, is
                            // stored under LOGIN_INFOR only when both the auto-login and
                            // offline-login settings are on.
                            if (appSettingsConfig.isAutoLogin() && appSettingsConfig.isOfflineLgoin()) {
                                jsonObject.put("user", loginInfo.getUser());
                                jsonObject.put("pwd", loginInfo.getPwd());
                                jsonObject.put("token", loginInfo.getToken());
                                MapzoneConfig.getInstance().putString(LOGIN_INFOR, jsonObject.toString());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResult(LOGIN_ERROR, "登录失败:" + e);
        }
    }

    /**
     * True once the auth step has stored a non-empty token, even if the user-info step has not
     * finished or later failed.
     */
    public boolean isLogin() {
        LoginInfo info = getLoginInfo();
        return info != null && !TextUtils.isEmpty(info.getToken());
    }

    /**
     * In auto-login mode the result is delivered synchronously on whatever thread invoked the
     * callback. Otherwise it is wrapped in a Message (code in what, text in a Bundle) so that
     * handleMessage runs on the Handler's looper thread.
     */
    private void onResult(int what, String exception) {
        if (isAutoLogin) {
            if (autoLoginListen != null) {
                autoLoginListen.onResult(what, exception);
            }
        } else {
            Message message = new Message();
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putString(EXCEPTION_MSG, exception);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onNetAttachListener(String action, String projectData) throws IOException {
        // Only the getUserInfo action's project data is kept, and it is written onto the loginInfo
        // created during the auth step.
        if ("getUserInfo".equals(action)) {
            loginInfo.setProjectData(projectData);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // Messages are posted only while isAutoLogin was false, so this re-check reads
                    // the flag's current value. The plain password and encrypted password are
                    // saved only for interactive logins.
                    if (!isAutoLogin) {
                        MapzoneConfig.getInstance().setLoginName(user);
                        MapzoneConfig.getInstance().setLoginPass(pwd);
                        MapzoneConfig.getInstance().putString("ENCRYPTION_PASSWORD", encryptionPassword);
                    }

                    //存储账号信息
                    MapzoneConfig.getInstance().setLoginName(user);
                    // infoDes3Json produces the stored form of the whole LoginInfo, including the
                    // token and the user-info fields filled in by the last step.
                    MapzoneConfig.getInstance().putString(LOGININFO_ENCRYPT_JSON, loginInfo.infoDes3Json());

                    if (loginResultListener != null) {
                        loginResultListener.onLoginResult(LOGIN_SUCCESS, "");
                    }
                    break;
                case LOGIN_ERROR:
                    if (loginResultListener != null) {
                        Bundle data = msg.getData();
                        // The error text is taken from the Bundle attached by onResult under
                        // EXCEPTION_MSG.
                        loginResultListener.onLoginResult(LOGIN_ERROR, data.getString(EXCEPTION_MSG));
                    }
                    break;
                case LOGIN_ERROR_USER_PASSWORD:
                    if (loginResultListener != null) {
                        Bundle data = msg.getData();
                        loginResultListener.onLoginResult(LOGIN_ERROR_USER_PASSWORD, data.getString(EXCEPTION_MSG));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * 获取公钥，不开启线程
     *
     * @return 是否登录成功
     */
    public boolean getPublicKeyNotOpenThread(String user, String pwd, LoginResultListener loginResultListener) {
        try {
            this.isAutoLogin = false;
            this.user = user;
            this.pwd = pwd;
            this.loginResultListener = loginResultListener;

            MzCASRequest.Builder builder = new MzCASRequest.Builder();
            builder.service(service + "getPublicKey.do")
                    .actionVersion(actionVersion)
                    .projectParamVersion(projectParamVersion)
                    .projectId(projectId)
                    .beputyId(beputyId)
                    .listener(this);

            MzCASRequest request = builder.build();
            request.setMzProjectAttachListener(this);
            request.setVersion(version);
            ZenveTro net = new ZenveTro();
            Response response = net.callNotOpenThread(request);
            if (response == null) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取公钥失败：response=null");
                return false;
            }

            // Non-200 responses are closed explicitly because their body is never read. When the
            // body is read, OkHttp's string() consumes and closes it.
            if (response.code() != 200) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取公钥失败：code=" + response.code());
                response.close();
                return false;
            }

            String responseText = "";
            try {
                responseText = response.body().string();
                // The reply has two layers: an outer status, and an actionData string that is
                // parsed again as JSON with its own status, version and publicKey.
                JSONObject jsonObject = getLoginJson(responseText);

                String status = jsonObject.getString("status");
                String msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                if (!"1".equals(status)) {
                    this.loginResultListener.onLoginResult(LOGIN_ERROR, "服务器返回错误 msg: " + msg);
                    return false;
                }
                String actionData = jsonObject.getString("actionData");
                jsonObject = new JSONObject(actionData);
                status = jsonObject.getString("status");
                msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                if (!"1".equals(status)) {
                    this.loginResultListener.onLoginResult(LOGIN_ERROR, msg);
                    return false;
                }
                String version = jsonObject.getString("version");
                String publicKey = jsonObject.getString("publicKey");
                // For any key version other than "1001", execution falls through to the final
                // return false without notifying the listener.
                if ("1001".equals(version)) {
                    return auth1001NotOpenThread(publicKey);
                }
            } catch (IOException e) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取公钥失败：" + e.toString());
                return false;
            } catch (JSONException e) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取公钥json解析失敗：" + e.toString() + "\n" + responseText);
                return false;
            }

        } catch (Exception e) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "登录遇到未知错误，登录失败：" + e.toString());
            return false;
        }
        return false;
    }

    /**
     * 根据公钥登录，不开启线程
     */
    private boolean auth1001NotOpenThread(String publicKey) {
        try {
            JSONObject jsonObject = new JSONObject(publicKey);
            module = jsonObject.getString("module");
            empoent = jsonObject.getString("empoent");
        } catch (JSONException e) {
            e.printStackTrace();
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "公钥json解析失敗：" + e.toString() + "\n" + publicKey);
            return false;
        }
        // An encryption failure is not detected here; the empty string from encryptPwd is sent and
        // the server's reply decides the outcome.
        String encryptionPassword = encryptPwd(pwd, module, empoent);
        return loginByEncryptionPasswordNotOpenThread(user, encryptionPassword);
    }

    /**
     * 根据加密密码，用户名，不开启线程
     *
     * @return 是否登录成功
     */
    private boolean loginByEncryptionPasswordNotOpenThread(String loginName, String encryptionPassword) {
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        builder.service(service + "auth.do").actionVersion(actionVersion)
                .projectParamVersion(projectParamVersion)
                .projectId(projectId)
                .beputyId(beputyId)
                .addActionData("name", loginName)
                .addActionData("password", encryptionPassword)
                .listener(this);
        MzCASRequest request = builder.build();
        request.setMzProjectAttachListener(this);
        request.setVersion(version);
        ZenveTro net = new ZenveTro();
        Response response = net.callNotOpenThread(request);

        if (response == null) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "登录验证失败：response=null");
            return false;
        }

        if (response.code() != 200) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "登录验证失败：code=" + response.code());
            response.close();
            return false;
        }

        String responseText = "";
        try {
            responseText = response.body().string();
            JSONObject jsonObject = getLoginJson(responseText);

            String status = jsonObject.getString("status");
            String msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            if (!"1".equals(status)) {
                if ("-1".equals(status)) {
                    this.loginResultListener.onLoginResult(LOGIN_ERROR_USER_PASSWORD, "服务器返回错误 msg: " + msg);
                } else {
                    this.loginResultListener.onLoginResult(LOGIN_ERROR, "服务器返回错误 msg: " + msg);
                }
                return false;
            } else {
                String actionData = jsonObject.getString("actionData");
                jsonObject = new JSONObject(actionData);

                status = jsonObject.getString("status");
                msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                if (!"1".equals(status)) {
                    this.loginResultListener.onLoginResult(LOGIN_ERROR, msg);
                    return false;
                } else {
                    String version = jsonObject.getString("version");
                    String token = jsonObject.getString("token");

                    // Replaces any previous loginInfo before the user-info step, which reads it.
                    // The constructor argument loginName is used here rather than the user field.
                    loginInfo = new LoginInfo();
                    loginInfo.setUser(loginName);
                    loginInfo.setPwd(pwd);
                    loginInfo.setToken(token);

                    // Only token version "1001" continues to the user-info step; any other version
                    // returns false without a listener call.
                    return "1001".equals(version) ? getUserInfo1001NotOpenThread(token) : false;
                }
            }
        } catch (IOException e) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "登录验证失败：" + e.toString());
            return false;
        } catch (JSONException e) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "解析登录返回json失败：" + e.toString() + "\n" + responseText);
            return false;
        }
    }

    /**
     * 根据token获取用户信息，不开启线程。
     *
     * @return 是否登录成功
     */
    public boolean getUserInfo1001NotOpenThread(String token) {
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        builder.service(service + "getUserInfo.do").actionVersion(actionVersion)
                .projectParamVersion(projectParamVersion)
                .projectId(projectId)
                .beputyId(beputyId)
                .addActionData("token", token)
                .listener(this);

        MzCASRequest request = builder.build();
        request.setMzProjectAttachListener(this);
        request.setVersion(version);
        ZenveTro net = new ZenveTro();
        Response response = net.callNotOpenThread(request);
        if (response == null) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取用户信息失败：response=null");
            return false;
        }

        if (response.code() != 200) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取用户信息：code=" + response.code());
            response.close();
            return false;
        }

        String responseText = "";
        try {
            responseText = response.body().string();
            JSONObject jsonObject = getLoginJson(responseText);

            String status = jsonObject.getString("status");
            String msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            if (!"1".equals(status)) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, "服务器返回错误 msg: " + msg);
                return false;
            }
            String actionData = jsonObject.getString("actionData");
            jsonObject = new JSONObject(actionData);
            status = jsonObject.getString("status");
            msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
            if (!"1".equals(status)) {
                this.loginResultListener.onLoginResult(LOGIN_ERROR, msg);
                return false;
            } else {
                loginInfo.setZqcode(jsonObject.getString("zqCode"));
                loginInfo.setZqInfo(jsonObject.getString("zqName"));
                loginInfo.setUserName(jsonObject.getString("userName"));
                loginInfo.setUserID(jsonObject.getString("userId"));
                if (jsonObject.has("userTel")) {
                    loginInfo.setUserTel(jsonObject.getString("userTel"));
                }
                loginInfo.setActionData(jsonObject.toString());
                loginInfo.setLastLoginTime(System.currentTimeMillis());

                //存储账号信息
                MapzoneConfig.getInstance().setLoginName(user);
                // The account is persisted before the success callback, so a listener that reads
                // MapzoneConfig already sees the new login.
                MapzoneConfig.getInstance().putString(LOGININFO_ENCRYPT_JSON, loginInfo.infoDes3Json());

                this.loginResultListener.onLoginResult(LOGIN_SUCCESS, "");
                return true;
            }
        } catch (IOException e) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "获取用户信息失败：" + e.toString());
            return false;
        } catch (JSONException e) {
            this.loginResultListener.onLoginResult(LOGIN_ERROR, "解析用户信息json失败：" + e.toString() + "\n" + responseText);
            return false;
        }
    }

    /**
     * 解析登录返回的script，截取出json串并解析
     */
    private JSONObject getLoginJson(String scriptRes) throws JSONException {
        scriptRes = scriptRes.trim();
        if (scriptRes.startsWith("\"")) {
            scriptRes = scriptRes.substring(1);
        }
        if (scriptRes.endsWith("\"")) {
            // endsWith has just confirmed the final character is a quote, so lastIndexOf points at
            // it and exactly that one character is dropped.
            scriptRes = scriptRes.substring(0, scriptRes.lastIndexOf("\""));
        }
        // The regex matches a backslash followed by a quote, which turns escaped quotes into plain
        // quotes before parsing.
        scriptRes = scriptRes.replaceAll("\\\\\"", "\"");

        // If there is no '{', indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException instead of JSONException.
        scriptRes = scriptRes.substring(scriptRes.indexOf("{"));
        return new JSONObject(scriptRes);
    }

    public void setLoginResultListener(LoginResultListener loginResultListener) {
        this.loginResultListener = loginResultListener;
    }

    /**
     * Sent with every request of both modes; it must be set before the login starts to take
     * effect.
     */
    public void setBeputyId(String beputyId) {
        this.beputyId = beputyId;
    }

    public int register(String user, String pwd) {
        return 0;
    }

    /**
     * Receives every result of autoLogin directly, with the same LOGIN_* codes, and never passes
     * through the Handler.
     */
    public interface AutoLoginListen {
        void onResult(int result, String message);
    }

    private AutoLoginListen autoLoginListen;


}
