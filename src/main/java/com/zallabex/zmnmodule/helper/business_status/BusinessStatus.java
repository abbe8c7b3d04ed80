/*
 * Encodes a record's add, delete and update states plus its current action as one string of four
 * parts joined by underscores, such as "1_-2_-2_3". The constructor splits that string into four
 * fields, and each setter writes its field and then rebuilds the joined string, keeping string and
 * fields in step. All three operations share the same codes: -1 failure, -2 not done, 0 doing, 1
 * success. Actions are 1 add, 2 delete and 3 update.
 */
package com.zallabex.zmnmodule.helper.business_status;

import android.text.TextUtils;

import java.io.Serializable;

public class BusinessStatus implements Serializable {
    public static final String STATUS_ADD_FAILURE = "-1";
    public static final String STATUS_DELETE_FAILURE = "-1";
    public static final String STATUS_UPDATE_FAILURE = "-1";

    public static final String STATUS_DELETE_NOT_DO = "-2";
    public static final String STATUS_UPDATE_NOT_DO = "-2";

    public static final String STATUS_ADD_DOING = "0";
    public static final String STATUS_DELETE_DOING = "0";
    public static final String STATUS_UPDATE_DOING = "0";

    public static final String STATUS_ADD_SUCCESS = "1";
    public static final String STATUS_DELETE_SUCCESS = "1";
    public static final String STATUS_UPDATE_SUCCESS = "1";

    public static final String ACTION_ADD = "1";
    public static final String ACTION_DELETE = "2";
    public static final String ACTION_UPDATE = "3";

    /**
     * Default for a new record: add failed, delete and update not done, action add, giving
     * "-1_-2_-2_1".
     */
    String status = STATUS_ADD_FAILURE + "_" + STATUS_DELETE_NOT_DO + "_" + STATUS_UPDATE_NOT_DO + "_" + ACTION_ADD;
    String addStatus;
    String deleteStatus;
    String updateStatus;
    String currentAction;

    public static BusinessStatus getInitialStatus() {
        return new BusinessStatus(STATUS_ADD_FAILURE + "_" + STATUS_DELETE_NOT_DO + "_" + STATUS_UPDATE_NOT_DO + "_" + ACTION_ADD);
    }

    /**
     * An empty or null string gives the default. Extra parts are ignored, so "1_-2_-2_3_9" keeps
     * the first four. Fewer than four parts throws inside the try, and the catch resets everything
     * to the default. Example: "1_0" sets addStatus and deleteStatus, fails at updateStatus, and
     * then all four fields are reset.
     */
    public BusinessStatus(String status) {
        try {
            this.status = status;
            if (!TextUtils.isEmpty(status)) {
                String[] strs = status.split("_");
                addStatus = strs[0];
                deleteStatus = strs[1];
                updateStatus = strs[2];
                currentAction = strs[3];
            } else {
                this.status = STATUS_ADD_FAILURE + "_" + STATUS_DELETE_NOT_DO + "_" + STATUS_UPDATE_NOT_DO + "_" + ACTION_ADD;
                String[] strs = this.status.split("_");
                addStatus = strs[0];
                deleteStatus = strs[1];
                updateStatus = strs[2];
                currentAction = strs[3];
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.status = BusinessStatus.STATUS_ADD_FAILURE + "_" + BusinessStatus.STATUS_DELETE_NOT_DO + "_" + BusinessStatus.STATUS_UPDATE_NOT_DO + "_" + ACTION_ADD;
            String[] strs = this.status.split("_");
            addStatus = strs[0];
            deleteStatus = strs[1];
            updateStatus = strs[2];
            currentAction = strs[3];
        }
    }

    /**
     * 设置当前操作(增删改)
     * @param action
     */
    public void setCurrentAction(String action) {
        currentAction = action;
        setStatus(addStatus, deleteStatus, updateStatus, currentAction);
    }

    /**
     * 获取当前操作(增删改)
     * @return
     */
    public String getCurrentAction() {
        return currentAction;
    }

    /**
     * 获取当前状态
     * @return
     */
    public String getStatusString() {
        // Rebuilds the string from the fields on every call, so it reflects every setter.
        status = addStatus+"_"+deleteStatus+"_"+updateStatus+"_"+currentAction;
        return status;
    }

    /**
     * Parses a joined string into the fields; unlike the constructor it has no fallback, so input
     * with fewer than four parts throws.
     */
    private void setStatus(String status) {
        this.status = status;
        String[] strs = status.split("_");
        addStatus = strs[0];
        deleteStatus = strs[1];
        updateStatus = strs[2];
        currentAction = strs[3];
    }

    private void setStatus(String addStatus, String deleteStatus, String updateStatus, String currentAction) {
        // Only rebuilds the string; the caller must set the fields beforehand.
        this.status = addStatus + "_" + deleteStatus + "_" + updateStatus + "_" + currentAction;

    }

    public String getAddStatus() {
        return addStatus;
    }

    public void setAddStatus(String addStatus) {
        this.addStatus = addStatus;

        setStatus(addStatus, deleteStatus, updateStatus, currentAction);
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
        setStatus(addStatus, deleteStatus, updateStatus, currentAction);
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
        setStatus(addStatus, deleteStatus, updateStatus, currentAction);
    }
}
