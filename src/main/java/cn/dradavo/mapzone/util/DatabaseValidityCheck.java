/*
 * Runs two kinds of checks on an opened project database and reports each problem by adding a
 * ProjectCheckErrorBean to the caller's list. dataIntegrityCheck looks at the schema table and at
 * SQLite's quick_check, while usabilityCheck runs the configured SQL checks and then the optional
 * custom check. Both keep going after a failure, so one call can add several entries, and both
 * return false if any check failed. The SQL list and the custom check live on one shared instance
 * and must be set before usabilityCheck for them to take effect.
 */
package cn.dradavo.mapzone.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class DatabaseValidityCheck {
    
    /**
     * Created eagerly; its settings are shared by every caller of getInstance.
     */
    private static DatabaseValidityCheck instance = new DatabaseValidityCheck();
    
    public static DatabaseValidityCheck getInstance() {
        
        return instance;
    }
    
    // 数据有效性检查
    private List<SqlCheckBean> sqlCheckList;
    private CustomDataCheck customDataCheck;
    
    public void setSqlCheckList(List<SqlCheckBean> sqlCheckList) {
        
        this.sqlCheckList = sqlCheckList;
    }
    
    /**
     * 进行数据完整性检查，检查数据库是否损坏及是否能被打开
     *
     * @param db 当前检查的项目的数据库实例
     * @param projectCheckErrorBeanList 检查后的结果
     * @return 是否通过。
     */
    public boolean dataIntegrityCheck(SQLiteDatabase db, List<ProjectCheckErrorBean> projectCheckErrorBeanList) {
        
        // 只有 一条 sqlite_master 记录，说明数据已经损坏了
        boolean isNoError = true;
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master", null);
            
            // Fewer than two rows in sqlite_master counts as damaged: an empty database has zero
            // rows and gets code -200.
            if (cursor == null || cursor.getCount() <= 1) {
                isNoError = false;
                MZLog.MZStabilityLog("数据完整性、有效性检查:数据库已损坏:sqlite_master 没有记录");
                projectCheckErrorBeanList.add(
                        new ProjectCheckErrorBean("dataIntegrityCheck", "数据库已损坏:sqlite_master 没有记录", -200));
            }
            
            if (null != cursor) {
                cursor.close();
            }
        }
        catch (Exception e1) {
            if (null != cursor) {
                cursor.close();
            }
            isNoError = false;
            MZLog.MZStabilityLog("数据完整性、有效性检查:数据库已损坏:sqlite_master 没有记录");
            projectCheckErrorBeanList.add(new ProjectCheckErrorBean("dataIntegrityCheck", "数据库已损坏:sqlite_master 已损坏", -201));
            e1.printStackTrace();
        }
        
        // 检查数据库完整性
        cursor = db.rawQuery("PRAGMA quick_check;", null);
        
        // quick_check yields one row reading ok when it finds no problem. Otherwise each row
        // describes one problem and adds two entries, the general code -202 and the message itself
        // under -31.
        while (cursor.moveToNext()) {
            String message = cursor.getString(0);
            // 返回ok，说明数据库是完整的
            
            if (message.equalsIgnoreCase("ok")) {
                break;
            }
            
            isNoError = false;
            projectCheckErrorBeanList.add(new ProjectCheckErrorBean("dataIntegrityCheck", "数据库完整性错误", -202));
            projectCheckErrorBeanList.add(new ProjectCheckErrorBean("dataIntegrityCheck", message, -31));
        }
        
        cursor.close();
        
        return isNoError;
    }
    
    /**
     * 数据可用性检查
     */
    public boolean usabilityCheck(String mPrjFile, SQLiteDatabase db, List<ProjectCheckErrorBean> projectCheckErrorBeanList) {
        
        boolean isNoError = true;
        if (null != sqlCheckList && sqlCheckList.size() > 0) {
            
            // A null or empty list skips this loop, and blank SQL entries are skipped.
            for (SqlCheckBean sqlCheckBean : sqlCheckList) {
                String sql = sqlCheckBean.getSql();
                
                if (TextUtils.isEmpty(sql)) {
                    continue;
                }
                
                Cursor cursor = db.rawQuery(sql, null);
                // A check passes when its query returns at least one row; zero rows records its
                // errorInfo under -200.
                if (cursor.getCount() <= 0) {
                    MZLog.MZStabilityLog("数据可用性检查结果错误:" + sqlCheckBean.getErrorInfo());
                    projectCheckErrorBeanList
                            .add(new ProjectCheckErrorBean("数据可用性检查", sqlCheckBean.getErrorInfo(), -200));
                    isNoError = false;
                }
                cursor.close();
            }
        }
        
        // Runs after the SQL checks and may add its own entries; a false return marks the whole
        // check as failed.
        if (null != customDataCheck) {
            if (!customDataCheck.onCheckData(mPrjFile, db, projectCheckErrorBeanList)) {
                isNoError = false;
            }
        }
        
        return isNoError;
    }
    
    public void setCustomDataCheck(CustomDataCheck customDataCheck) {
        
        this.customDataCheck = customDataCheck;
    }
    
    public interface CustomDataCheck {
        
        public boolean onCheckData(String mPrjFile, SQLiteDatabase db, List<ProjectCheckErrorBean> projectCheckErrorBeanList);
    }
    
    /**
     * Pairs a check query with the message reported when that query returns no rows.
     */
    public static class SqlCheckBean {
        
        private String sql;
        private String errorInfo;
        
        public SqlCheckBean(String sql, String errorInfo) {
            
            this.sql = sql;
            this.errorInfo = errorInfo;
        }
        
        public String getSql() {
            
            return sql;
        }
        
        public String getErrorInfo() {
            
            return errorInfo;
        }
    }
    
    
}
