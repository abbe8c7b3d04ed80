/*
 * Holds one process-wide map from a string id to a UniActionListen, so one part of the code can
 * register a listener and another can fetch it by the same id until it is unregistered.
 */
package com.calvira.dradavo.biz;

import java.util.HashMap;

public class UniActionListenManager {
    private static UniActionListenManager instance = new UniActionListenManager();

    private HashMap<String, UniActionListen> actionListenMap;

    private UniActionListenManager() {
        actionListenMap = new HashMap<>();
    }

    public static UniActionListenManager getInstance() {
        return instance;
    }

    public void registerActionList(String uniqueId, UniActionListen actionListen) {

        // Registering again under an existing id replaces the earlier listener, and
        // getActionListen returns null for an id that was never registered or was removed.
        actionListenMap.put(uniqueId, actionListen);
    }

    public void unRegisterActionList(String uniqueId) {

        actionListenMap.remove(uniqueId);
    }

    public UniActionListen getActionListen(String uniqueId) {

        return actionListenMap.get(uniqueId);
    }
}
