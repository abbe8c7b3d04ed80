package com.velreria.data_update;

/**
 * Marks the classes of the configuration update and export (they share its package's file
 * conventions: 数据更新 folder, mzupdateconfig_<n>.xml, DbUpdate.mzz).
 */
public interface UpdateConstants {
}
