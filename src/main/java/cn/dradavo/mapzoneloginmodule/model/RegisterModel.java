/*
 * Handles the network side of registration: requesting an SMS code, checking whether a phone
 * number is taken, and submitting the registration itself. doRegister stores the phone number,
 * code, password and listener in fields, then fetches an RSA public key. When the key arrives,
 * encrypt reverses and RSA-encrypts the password, and register posts the form, reporting through
 * registerListener. Settings from the caller's bundle are copied into fields that keep their
 * earlier values when no bundle is given. Each request uses OkHttpUtils with a MyCallback and
 * parses replies with Gson.
 */
package cn.dradavo.mapzoneloginmodule.model;

import android.os.Bundle;

import cn.dradavo.mapzoneloginmodule.Interface.OnResultListener;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.RSAUtil;
import cn.dradavo.mapzoneloginmodule.biz.BusinessManager;
import cn.dradavo.mapzoneloginmodule.biz.RegisterBusiness;
import cn.dradavo.mapzoneloginmodule.util.Builder;
import cn.dradavo.mapzoneloginmodule.util.HttpUrlConfig;
import cn.dradavo.mapzoneloginmodule.util.MyCallback;
import cn.dradavo.mapzoneloginmodule.util.OkHttpUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import zenvetro.ZenveTroAttachListener;

public class RegisterModel implements ZenveTroAttachListener {
    private String service;
    private OnResultListener listener;
    /**
     * Kept apart from listener, so registration results still reach the registering caller even
     * after getVerify replaces listener.
     */
    private OnResultListener registerListener;
    /**
     * 手机号码
     */
    private String phoneNum;
    /**
     * 验证码
     */
    private String verify;
    /**
     * 密码
     */
    private String pwd;
    private String publicKey = "";

    /*
     * 请求参数用
     */
    private String version = "1001";
    /**
     * Defaults used when the bundle lacks the matching key or no bundle is passed.
     */
    private int actionVersion = 1001;
    private int projectParamVersion = 1001;

    private String projectId = ""; //部落项目ID;
    private String beputyId = "YOUR_BEPUTY_ID";

    @Override
    public void onNetAttachListener(String action, String url) throws IOException {
        if ("getUserInfo".equals(action)) {

        }
    }


    /**
     * Only starts the chain of requests. The result arrives later through the listener, from
     * getPublicKey, encrypt or register.
     */
    public void doRegister(Bundle bundle, final String phoneNum, final String verify, final String pwd, OnResultListener listener) {
        // Without a bundle the previous values stay, so settings from an earlier call on the same
        // instance carry over. service has no default and becomes null when its key is absent.
        if (bundle != null) {
            service = bundle.getString(LoginCAS.SERVICE);
            version = bundle.getString(LoginCAS.VERSION, "1001");
            actionVersion = bundle.getInt(LoginCAS.ACTIONVERSION, 1001);
            projectParamVersion = bundle.getInt(LoginCAS.PROJECTVERSION, 1001);
            projectId = bundle.getString(LoginCAS.PROJECTID, "");
        }

        // encrypt reads these fields only when the key response arrives, so another doRegister on
        // this instance before then changes what gets sent.
        this.phoneNum = phoneNum;
        this.verify = verify;
        this.pwd = pwd;
        this.listener = listener;
        this.registerListener = listener;

        getPublicKey(listener);
    }


    /**
     * Replaces the shared listener field.
     */
    public void getVerify(final String phoneNum, OnResultListener listener) {
        this.listener = listener;

        // Posts the phone number as utel. A reply whose success flag is false becomes a failure
        // message, and a null parse result fires no callback.
        String url = HttpUrlConfig.getServiceIP() + "/mobile/sendPhoneCode";
        OkHttpUtils.post()
                .url(url)
                .addParams("utel", phoneNum)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResultSuccess(String response) {
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean != null) {
                            if (bean.success) {
                                listener.onSuccess("验证码已经发送");
                            } else {
                                listener.onFailed("验证码发送失败");
                            }
                        }
                    }

                    @Override
                    public void onResultFailed(IOException e) {
                        listener.onFailed("验证码获取失败");
                    }
                });
    }


    /**
     * 检查手机号码是否已经注册
     */
    public void verifyPhoneNum(final String phoneNum, final OnResultListener listener) {
        // Here success means the number is still free, and a false success flag is reported as
        // already registered. On a network error the IOException message is appended to the
        // failure text.
        String url = HttpUrlConfig.getServiceIP() + "/checkTel";
        OkHttpUtils.post()
                .url(url)
                .addParams("utel", phoneNum)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResultSuccess(String response) {
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean != null) {
                            if (bean.success) {
                                listener.onSuccess("可以注册");
                            } else {
                                listener.onFailed("手机号已注册");
                            }
                        }
                    }

                    @Override
                    public void onResultFailed(IOException e) {
                        listener.onFailed("验证手机号失败:" + e.getMessage());
                    }
                });
    }


    /**
     * Sends the same request as getVerify but uses its own messages and leaves the listener field
     * unchanged.
     */
    private void netGetVerify(final String phoneNum, final OnResultListener listener) {

        String url = HttpUrlConfig.getServiceIP() + "/mobile/sendPhoneCode";
        OkHttpUtils.post()
                .url(url)
                .addParams("utel", phoneNum)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResultSuccess(String response) {
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean != null) {
                            if (bean.success) {
                                listener.onSuccess("验证码获取成功");
                            } else {
                                listener.onFailed("验证码获取失败");
                            }
                        }
                    }

                    @Override
                    public void onResultFailed(IOException e) {
                        listener.onFailed("验证码获取失败");
                    }
                });
    }


    /**
     * 获取公钥
     */
    private void getPublicKey(final OnResultListener listener) {
        // A GET request whose reply must have success set to true and non-null datas; otherwise
        // the caller gets a failure that includes the url. Parsing exceptions are caught and
        // reported the same way.
        String url = HttpUrlConfig.getServiceIP() + "/mobile/getPublicKey";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResultSuccess(String response) {
                        try {
                            PublicKeyBean bean = new Gson().fromJson(response, PublicKeyBean.class);
                            if (bean != null && bean.success) {
                                if (bean.datas != null) {
                                    // The hex modulus and exponent are read from the datas fields
                                    // as the reply names them, then passed to encrypt in
                                    // modulus-then-exponent order.
                                    String expoent = bean.datas.empoent;
                                    String module = bean.datas.module;

                                    encrypt(module, expoent);
                                } else {
                                    listener.onFailed("获取公钥失败。" + "\n url=" + url);
                                }

                            } else {
                                listener.onFailed("获取公钥失败。" + "\n url=" + url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFailed("获取公钥失败:" + e.getMessage() + "\n url=" + url);
                        }
                    }

                    @Override
                    public void onResultFailed(IOException e) {
                        listener.onFailed(e.getMessage() + "\n url=" + url);
                    }
                });
    }


    /**
     * Reads pwd, phoneNum and verify from fields. An empty result from encryptPwd signals an
     * encryption error, so it becomes a failure instead of being sent.
     */
    private void encrypt(String module, String exponent) {
        try {
            String encryptPwd = encryptPwd(pwd, module, exponent);
            if (encryptPwd.isEmpty()) {
                registerListener.onFailed("注册失败");
                return;
            }
            register(phoneNum, verify, encryptPwd);
        } catch (Exception e) {
            registerListener.onFailed("注册失败");
            e.printStackTrace();
        }
    }


    private void register(final String phoneNum, final String verify, final String encryptPwd) {
        // The hook is fetched for each request so it can append form fields to the builder before
        // build is called. Without a hook, only utel, telcode and upwd are sent.
        RegisterBusiness registerBusiness = BusinessManager.getInstance().getRegisterBusiness();
        Builder builder = OkHttpUtils.post()
                .url(HttpUrlConfig.getServiceIP() + "/mobile/apply")
                .addParams("utel", phoneNum)
                .addParams("telcode", verify)
                .addParams("upwd", encryptPwd);

        if (registerBusiness != null)
            registerBusiness.onAddRegisterParams(builder);

        builder
                .build().execute(new MyCallback() {
            @Override
            public void onResultSuccess(String response) {
                // On failure the server's msg is used when present, otherwise a generic message. A
                // null parse result or a network error also gives the generic message.
                CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                if (bean != null) {
                    if (bean.success) {
                        registerListener.onSuccess("注册成功");
                    } else {
                        if (bean.msg != null) {
                            registerListener.onFailed("" + bean.msg);
                        } else {
                            registerListener.onFailed("注册失败");
                        }
                    }
                } else {
                    registerListener.onFailed("注册失败");
                }
            }

            @Override
            public void onResultFailed(IOException e) {
                registerListener.onFailed("注册失败");
            }
        });
    }


    /**
     * 利用public_key对pwd进行加密
     */
    public static String encryptPwd(String pwd, String module, String exponent) {
        // Module and exponent are parsed as hex strings, and their two's-complement byte arrays
        // are handed to RSAUtil to build the key.
        String encrypt = "";
        try {
            BigInteger moduIntger = new BigInteger(module, 16);
            BigInteger exp = new BigInteger(exponent, 16);

            RSAPublicKey publicKey = RSAUtil.generateRSAPublicKey(moduIntger.toByteArray(), exp.toByteArray());
            // pwd.getBytes uses the platform default charset, and data has the same length so it
            // can receive the bytes in reverse order.
            byte[] data = new byte[pwd.getBytes().length];
            byte[] plaintext = pwd.getBytes();
            // 密码字节倒序后再加密
            for (int i = 0; i < plaintext.length; i++) {
                // The index mirrors i: for a 3-byte password, i=0 goes to index 2 and i=2 to index
                // 0, so "ab1" is encrypted as "1ba".
                data[(data.length - i) - 1] = plaintext[i];
            }

            // The ciphertext is returned as the string produced by RSAUtil.bytesToHexString.
            encrypt = RSAUtil.bytesToHexString(RSAUtil.encrypt(publicKey, data));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return encrypt;
    }
}
