/*
 * Collects errors and warnings reported during an action as two separate lists of ErrorBean, each
 * carrying an action name, a code and a message. Callers add entries, then ask whether any exist
 * or read them back. getAllMessage returns errors first, then warnings, and getFirstErrorMessage
 * builds on that order.
 */
package com.lorvetec.common.bean;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage {
    private static ErrorMessage EMPTY_OBJECT = new ErrorMessage();
    private List<ErrorBean> errorList = new ArrayList<>();
    private List<ErrorBean> warmList = new ArrayList<>();

    // 添加警告
    public void addWarm(String action, int code, String errorMessage) {
        warmList.add(new ErrorBean(action, code, errorMessage));
    }

    // 添加错误
    public void addError(String action, int code, String errorMessage) {
        errorList.add(new ErrorBean(action, code, errorMessage));
    }

    public List<ErrorBean> getErrorList() {
        return errorList;
    }

    public List<ErrorBean> getWarmList() {
        return warmList;
    }

    /**
     * 返回新的空实例
     */
    public static ErrorMessage getEmpty() {
        // A new empty instance is returned on every call, so no two holders share their lists.
        return new ErrorMessage();
    }

    private void clear() {
        errorList.clear();
        warmList.clear();
    }

    public boolean hasError() {
        return !errorList.isEmpty();
    }

    public boolean hasWarm() {
        return !warmList.isEmpty();
    }

    public boolean hasMessage() {
        return errorList.size() > 0 || warmList.size() > 0;
    }

    /**
     * Returns a new list, so changing it does not change the stored lists.
     */
    public List<ErrorBean> getAllMessage() {
        ArrayList<ErrorBean> errorBeans = new ArrayList<>();
        errorBeans.addAll(errorList);
        errorBeans.addAll(warmList);
        return errorBeans;
    }

    /**
     * Returns the first error's message, or the first warning's if there are no errors, or an
     * empty string when both lists are empty.
     */
    public String getFirstErrorMessage() {
        List<ErrorBean> allErrorBeans = getAllMessage();

        String message = "";
        if (!allErrorBeans.isEmpty()) {
            ErrorBean errorBean = allErrorBeans.get(0);
            message = errorBean.getMessage();
        }

        return message;
    }

    /**
     * Not static, so each ErrorBean is tied to an enclosing ErrorMessage instance.
     */
    public class ErrorBean {
        private String action;
        private int code;
        private String message;

        public ErrorBean(String action, int code, String message) {
            this.action = action;
            this.code = code;
            this.message = message;
        }

        public String getAction() {
            return action;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // For action "save", code 3 and message "failed" this gives save(3):failed.
            return action + "(" + code + "):" + message;
        }

        public String getMessage() {
            return message;
        }
    }
}
