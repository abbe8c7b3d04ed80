/* Stand-in for the hyphenate call kit (not served by any registry): it holds the configuration and the classes the program registers and starts the call screen; no call is carried. */
package com.hyphenate.easecallkit.base;

import java.util.List;

public interface EaseGetUserAccountCallback {
    void onUserAccount(List<EaseUserAccount> accounts);

    void onSetUserAccountError(int error, String errorMsg);
}
