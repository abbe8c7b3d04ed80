/*
 * Sets up and drives the instant-messaging client and the call kit. initEMOptions configures
 * EMClient and initEaseCallKit registers the call activities and a listener. The listener answers
 * the kit's requests for tokens and user names by building query URLs and fetching them with
 * AsyncTask through EMHttpClient. It parses the JSON reply on the main thread and passes the
 * result or an error back to the kit's callback. initEMlogin logs out, tries to create the account
 * on a background thread, then posts a delayed message whose handler logs in with the stored phone
 * number and password.
 */
package com.zallabex.zmnmodule.utils.hxim;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.cloud.EMHttpClient;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallEndReason;
import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallKitTokenCallback;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.base.EaseGetUserAccountCallback;
import com.hyphenate.easecallkit.base.EaseUserAccount;
import com.hyphenate.easecallkit.utils.EaseFileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.MultipleVideoActivity;
import com.zallabex.zmnmodule.activity.VideoCallActivity;
import com.zallabex.zmnmodule.helper.user_status.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EMUtils {
    /**
     * Set by the constructor, so getInstance returns null until an object is built, and each new
     * construction replaces the previous one.
     */
    public static EMUtils instance;
    public Context context;
    private String tokenUrl = "https://a1.easemob.com/token/rtcToken/v1";
    private String uIdUrl = "https://a1.easemob.com/channel/mapper";
    private String user_phone_num = "";
    private String user_password = "<em-password>";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs EMUtils. Any
     * message it receives triggers a login with the field values that initEMlogin filled in
     * beforehand.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Goes through getInstance, so the login runs on the most recently constructed object
            // rather than necessarily this one.
            EMUtils.getInstance().login(user_phone_num, user_password);
        }
    };


    public EMUtils(Context context) {
        this.context = context;
        instance = this;
    }

    public static EMUtils getInstance() {

        return instance;
    }

    /**
     * 初始化配置
     */
    public void initEMOptions() {
        // Invitations are not auto-accepted, read acks are requested and delivery acks are off;
        // the app key comes from string resources. EMClient must be initialised here before login
        // or any other client call.
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(false);
        options.setFpaEnable(true);
        options.setAppKey(context.getString(R.string.easemobAppkey));
        Log.e("initEMOptions", context.getString(R.string.easemobAppkey));

        EMClient.getInstance().init(context, options);
        EMClient.getInstance().setDebugMode(true);

    }

    /**
     * 初始化声网SDK
     */
    public void initEaseCallKit() {
        //EaseCallKit Init
        EaseCallKitConfig config = new EaseCallKitConfig();

        // 30 * 1000 = 30000 ms, so an unanswered call times out after 30 seconds.
        config.setCallTimeOut(30 * 1000);//timeout
        config.setAgoraAppId(context.getString(R.string.agoraAppId));
        Log.e("initEMOptions", context.getString(R.string.agoraAppId));
        // With RTC tokens enabled, tokens are supplied through onGenerateToken in the listener
        // registered below.
        config.setEnableRTCToken(true);

        config.setDefaultHeadImage(EaseFileUtils.getModelFilePath(context, "video_header.png"));
        config.setRingFile(EaseFileUtils.getModelFilePath(context, "phonering.mp3"));

        // Both call activities are registered before init, so the kit has them when a call starts.
        EaseCallKit.getInstance().registerVideoCallClass(VideoCallActivity.class);
        EaseCallKit.getInstance().registerMultipleVideoClass(MultipleVideoActivity.class);
        EaseCallKit.getInstance().init(context, config);
        addCallkitListener();

    }

    private void addCallkitListener() {
        EaseCallKitListener callKitListener = new EaseCallKitListener() {
            @Override
            public void onInviteUsers(Context context, String[] users, JSONObject ext) {

                Log.e("EaseCallKitListener", "onInviteUsers: ");
            }

            @Override
            public void onEndCallWithReason(EaseCallType callType, String channelName, EaseCallEndReason reason, long callTime) {
                Log.e("EaseCallKitListener", "onEndCallWithReason: ");
            }

            @Override
            public void onGenerateToken(String userName, String channelName, String appKey, EaseCallKitTokenCallback callback) {
                // Builds tokenUrl?userAccount=<user>&channelName=<channel>&appkey=<key>, with the
                // values concatenated exactly as given.
                String url = tokenUrl + "?";
                url += "userAccount=";
                url += userName;
                url += "&channelName=";
                url += channelName;
                url += "&appkey=";
                url += appKey;

                getRtcToken(url, callback);
            }

            @Override
            public void onReceivedCall(EaseCallType callType, String fromUserId, JSONObject exitJxt) {
                Log.e("EaseCallKitListener", "onReceivedCall: ");

                // Acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on at that
                // moment. It is released straight after, so the lock is not held beyond that
                // wakeup.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                //判断屏幕是否亮屏
                boolean screenOn = pm.isScreenOn();
                Log.e("EaseCallKitListener", "屏幕状态: " + screenOn);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                //点亮屏幕
                wl.acquire();
                //释放
                wl.release();

            }

            @Override
            public void onCallError(EaseCallKit.EaseCallError errorType, int errorCode, String description) {
                Log.e("EaseCallKitListener", "onCallError: ");
            }

            @Override
            public void onInViteCallMessageSent() {
                Log.e("EaseCallKitListener", "onInViteCallMessageSent: ");
            }

            @Override
            public void onRemoteUserJoinChannel(String channelName, String userName, int uid, EaseGetUserAccountCallback callback) {
                Log.e("EaseCallKitListener", "onRemoteUserJoinChannel: ");
                // A known user name is answered at once with a single account for this uid.
                // Otherwise the server is asked for the channel's uid-to-name mapping, using the
                // current user and the configured app key.
                if (!TextUtils.isEmpty(userName)) {
                    setEaseCallKitUserInfo(userName);
                    EaseUserAccount account = new EaseUserAccount(uid, userName);
                    List<EaseUserAccount> accountList = new ArrayList<>();
                    accountList.add(account);
                    callback.onUserAccount(accountList);
                } else {
                    String url = uIdUrl + "?";
                    url += "channelName=";
                    url += channelName;
                    url += "&userAccount=";
                    url += EMClient.getInstance().getCurrentUser();
                    url += "&appkey=";
                    url += EMClient.getInstance().getOptions().getAppKey();
                    getUserIdAgoraUid(uid, url, callback);
                }
            }
        };
        EaseCallKit.getInstance().setCallKitListener(callKitListener);

    }

    /**
     * The GET runs in doInBackground on a worker thread. onPostExecute runs on the main thread,
     * where the callback is invoked.
     */
    private void getUserIdAgoraUid(int uId, String url, EaseGetUserAccountCallback easeGetUserAccountCallback) {
        new AsyncTask<String, Void, Pair<Integer, String>>() {
            @Override
            protected Pair<Integer, String> doInBackground(String... strings) {

                try {
                    return EMHttpClient.getInstance().sendRequestWithToken(url, null, EMHttpClient.GET);

                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // A HyphenateException yields null, which onPostExecute reports as error code 100,
                // "response is null".
                return null;
            }

            @Override
            protected void onPostExecute(Pair<Integer, String> responsePair) {
                if (responsePair != null) {
                    try {
                        // Only status 200 with a non-empty body is parsed. Any other status, or an
                        // empty body, passes the status and raw body to onSetUserAccountError.
                        if (responsePair.first == 200) {
                            String res = responsePair.second;
                            List<EaseUserAccount> accountList = new ArrayList<>();
                            if (res != null && res.length() > 0) {
                                try {
                                    JSONObject object = new JSONObject(res);
                                    JSONObject resultObj = object.getJSONObject("result");

                                    // The result object maps uid strings to user names. For
                                    // example, {"result":{"1234":"user_a"}} yields one account
                                    // (1234, "user_a"). A key that is not an integer throws
                                    // NumberFormatException, which is caught below and reported
                                    // with its message.
                                    Iterator iterators = resultObj.keys();
                                    while (iterators.hasNext()) {
                                        String key = iterators.next().toString();
                                        int i = Integer.valueOf(key);
                                        String userName = resultObj.optString(key);
                                        // setUserInfo
                                        if (i == uId) {
                                            setEaseCallKitUserInfo(userName);
                                        }
                                        accountList.add(new EaseUserAccount(i, userName));
                                    }

                                    easeGetUserAccountCallback.onUserAccount(accountList);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                    easeGetUserAccountCallback.onSetUserAccountError(responsePair.first, e.getMessage());
                                }

                            } else {
                                easeGetUserAccountCallback.onSetUserAccountError(responsePair.first, responsePair.second);
                            }
                        } else {
                            easeGetUserAccountCallback.onSetUserAccountError(responsePair.first, responsePair.second);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    easeGetUserAccountCallback.onSetUserAccountError(100, "response is null");
                }

            }

        }.execute(url);
    }

    /**
     * Follows the same flow as getUserIdAgoraUid, but reads the accessToken and agoraUserId
     * fields. If either is missing, a JSONException is thrown and reported through onGetTokenError
     * with status 200 and the exception message.
     */
    private void getRtcToken(String url, EaseCallKitTokenCallback callback) {

        new AsyncTask<String, Void, Pair<Integer, String>>() {
            @Override
            protected Pair<Integer, String> doInBackground(String... strings) {
                try {
                    return EMHttpClient.getInstance().sendRequestWithToken(url, null, EMHttpClient.GET);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Pair<Integer, String> responsePair) {
                if (responsePair != null) {
                    try {
                        if (responsePair.first == 200) {
                            String res = responsePair.second;
                            if (res != null && res.length() > 0) {
                                try {
                                    JSONObject obj = new JSONObject(res);
                                    String token = obj.getString("accessToken");
                                    int agoraUid = obj.getInt("agoraUserId");
                                    // The token is masked in the log, which shows only whether it
                                    // is empty.
                                    Log.e("getRtcToken", "token->" + (TextUtils.isEmpty(token) ? "empty" : "***"));
                                    // setUserInfo

                                    setEaseCallKitUserInfo(EMClient.getInstance().getCurrentUser());
                                    // The current user's info is set on the kit before the token
                                    // and Agora uid are handed over.
                                    callback.onSetToken(token, agoraUid);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                    callback.onGetTokenError(responsePair.first, e.getMessage());
                                }

                            } else {
                                callback.onGetTokenError(responsePair.first, responsePair.second);
                            }
                        } else {
                            callback.onGetTokenError(responsePair.first, responsePair.second);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onGetTokenError(100, "response is null");
                }


            }

        }.execute(url);

    }

    /**
     * Sets the kit's user info for this name, passing null as the second argument.
     */
    private void setEaseCallKitUserInfo(String name) {
        EaseCallKit.getInstance().getCallKitConfig().setUserInfo(name, null);
    }


    /**
     * An empty phone number or password skips the login and only logs, with the password masked.
     * Exceptions thrown synchronously are printed; the asynchronous outcome arrives in the
     * EMCallBack.
     */
    public void login(String iphone, String passWord) {
        Log.e("initEMlogin", "login: ");
        if (!TextUtils.isEmpty(iphone) && !TextUtils.isEmpty(passWord)) {
            try {
                EMClient.getInstance().login(iphone, passWord, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // 登录成功后的处理逻辑
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Log.d("main", "登录聊天服务器成功！");
                        MZLog.MZStabilityLog(" 登录聊天服务器成功");
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                        Log.d("main", "登录聊天服务器失败！" + code + "    " + message);
                        MZLog.MZStabilityLog("登录聊天服务器失败！" + code + "    " + message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MZLog.MZStabilityLog("userName>" + iphone + "   passWord>" + (TextUtils.isEmpty(passWord) ? "empty" : "***") + "    账号或者密码为空，登录环信EM失败。");
            Log.e("EMlogin", "userName>" + iphone + "   passWord>" + (TextUtils.isEmpty(passWord) ? "empty" : "***"));
        }
    }

    public void loginOut() {
        EMClient.getInstance().logout(true);
    }


    public void initEMlogin() {
        // Logging out first means a previous session is not left active when the new account logs
        // in.
        loginOut();
        Log.e("initEMlogin", "initEMlogin: ");
        // The password is reset here, and the handler later reads both fields through getInstance.
        user_phone_num = UserManager.getInstance().getXhUser().getUser_phone_num();
        user_password = "<em-password>";

        if (!TextUtils.isEmpty(user_phone_num) && !TextUtils.isEmpty(user_password)) {
            new Thread() {
                @Override
                public void run() {

                    try {
                        // createAccount is a blocking network call, so it runs on this new thread.
                        // Any failure, including an account that already exists, is logged, and
                        // the flow continues to the login anyway.
                        EMClient.getInstance().createAccount(user_phone_num, user_password);
                        Log.e("initEMlogin", "isCreateSuccess:");
                    } catch (HyphenateException e) {
                        Log.e("initEMlogin", "createAccount:" + e.getDescription() + "      e:" + e.toString());
                        MZLog.MZStabilityLog("initEMlogin   createAccount:" + e.getDescription() + "      e:" + e.toString());
                        if (e.getDescription().trim().equals("User already exist")) {
                            MZLog.MZStabilityLog("initEMlogin   User already exist:");
                        }

                        e.printStackTrace();
                    }
                    MZLog.MZStabilityLog("initEMlogin   afterCreate:");

                    // After a delay of 1000 ms, the handler on the constructing thread performs
                    // the login. handleMessage ignores the what value of 1.
                    mHandler.sendEmptyMessageDelayed(1, 1000);


                }
            }.start();

        }
    }
}
