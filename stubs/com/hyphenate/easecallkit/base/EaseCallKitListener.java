/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.base;

import android.content.Context;

import com.hyphenate.easecallkit.EaseCallKit;

import org.json.JSONObject;

public interface EaseCallKitListener {
    void onInviteUsers(Context context, String[] users, JSONObject ext);

    void onEndCallWithReason(EaseCallType callType, String channelName, EaseCallEndReason reason, long callTime);

    void onGenerateToken(String userName, String channelName, String appKey, EaseCallKitTokenCallback callback);

    void onReceivedCall(EaseCallType callType, String fromUserId, JSONObject ext);

    void onCallError(EaseCallKit.EaseCallError errorType, int errorCode, String description);

    void onInViteCallMessageSent();

    void onRemoteUserJoinChannel(String channelName, String userName, int uid, EaseGetUserAccountCallback callback);
}
