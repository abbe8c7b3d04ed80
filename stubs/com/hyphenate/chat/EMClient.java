/* Stand-in for the hyphenate chat SDK (not served by any registry): a plain local client with no chat server, only the members this program calls. */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.Set;

/**
 * Accounts are kept in this process; login succeeds for an account made here with createAccount.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();
    private final Set<String> accounts = new HashSet<>();
    private EMOptions options = new EMOptions();
    private String currentUser;
    private boolean debugMode;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    public EMOptions getOptions() {
        return options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void createAccount(String user, String pwd) throws HyphenateException {
        if (!accounts.add(user)) {
            throw new HyphenateException(203, "User already exist");
        }
    }

    public void login(String user, String pwd, EMCallBack callBack) {
        synchronized (this) {
            if (!accounts.contains(user)) {
                callBack.onError(204, "User dosn't exist");
                return;
            }
            currentUser = user;
        }
        callBack.onSuccess();
    }

    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMGroupManager groupManager() {
        return new EMGroupManager();
    }

    public EMChatManager chatManager() {
        return new EMChatManager();
    }

    public static class EMGroupManager {
        public void loadAllGroups() {
        }
    }

    public static class EMChatManager {
        public void loadAllConversations() {
        }
    }
}
