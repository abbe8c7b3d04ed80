/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.base;

import java.util.HashMap;
import java.util.Map;

public class EaseCallKitConfig {
    private long callTimeOut;
    private String agoraAppId;
    private boolean enableRTCToken;
    private String defaultHeadImage;
    private String ringFile;
    private final Map<String, String> userInfo = new HashMap<>();

    public void setCallTimeOut(long callTimeOut) {
        this.callTimeOut = callTimeOut;
    }

    public void setAgoraAppId(String agoraAppId) {
        this.agoraAppId = agoraAppId;
    }

    public void setEnableRTCToken(boolean enableRTCToken) {
        this.enableRTCToken = enableRTCToken;
    }

    public void setDefaultHeadImage(String defaultHeadImage) {
        this.defaultHeadImage = defaultHeadImage;
    }

    public void setRingFile(String ringFile) {
        this.ringFile = ringFile;
    }

    public void setUserInfo(String userName, String headImage) {
        userInfo.put(userName, headImage);
    }
}
