/*
 * Keeps a process-wide registry mapping a string key to an Action, so one part of the app
 * registers a handler and another invokes it by key, passing a Param of a string, an object, an
 * int and a boolean.
 */
package cn.dradavo.mapzone.query;

import java.util.HashMap;

/**
 * 程序之间传递消息的帮助类，可以注册行为，也可以发送动作
 *
 */
public class MessageHelper {

    public static class Param {

        public String str;
        public Object obj;
        public int i;
        public boolean bool;
    }

    public interface Action {

        int ACTION_TYPE_ONE_TIME = 1;

        int getActionType();

        Param doAction(Param param);

    }

    private static MessageHelper instance = new MessageHelper();

    private MessageHelper() {
    }

    public static MessageHelper getInstance() {

        return instance;
    }

    private HashMap<String, Action> actions = new HashMap<String, Action>();

    public void registerAction(String actionType, Action action) {
        // A second registration under the same key replaces the first.
        actions.put(actionType, action);
    }

    public Action unRegisterAction(String actionType) {
        return actions.remove(actionType);
    }

    public Param sendMessage(String actionType, Param param) {
        Action action = actions.get(actionType);
        // Returns null when nothing is registered; a one-time action is removed as it runs, so a
        // second send finds nothing, while other actions stay for repeated calls.
        if (null != action) {
            if (action.getActionType() == Action.ACTION_TYPE_ONE_TIME) {
                return actions.remove(actionType).doAction(param);
            } else {
                return action.doAction(param);
            }
        }
        return null;

    }

}
