/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.base;

public class EaseUserAccount {
    private final int uid;
    private final String userName;

    public EaseUserAccount(int uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }
}
