package com.velreria.data_update;

/**
 * Told when a configuration/data update has been applied: the update folder, the updated
 * folder, the update's version and its result code (0 done).
 */
public interface UpdateDataCallback {
    void onFinish(String resultMessage, String projectName, int downloadStatus, int upgradeStatus);
}
