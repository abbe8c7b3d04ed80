/*
 * Manages attachment records in an FS_DOCUMENT table that is kept in two stores. One is a local
 * SQLite file reached through AdjunctSqliteDatabaseHelper. The other is the ZDB data provider
 * reached through AjunctDBHelper. Adds, deletes and updates write to SQLite first and then to the
 * provider, and the boolean they return comes from the provider step. Reads and counts use SQLite,
 * except queryAdjunctsByZdb, which reads the provider. Batch adds and condition searches are
 * queued on one background thread, and registered IAdjunctListen objects are told about adds and
 * deletes through a copy of the listener list.
 */
package main.java.com.mz_map_adjunct;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdjunctManager {
    private static final String TAG = "AdjunctManager";
    /**
     * Guarded by the synchronized methods of this instance; equal listeners are stored once
     * because registration checks contains first.
     */
    private ArrayList<IAdjunctListen> adjunctChangelistens = new ArrayList<>();
    private AdjunctConfig adjunctConfig;
    private static AdjunctManager instance;
    /**
     * Created on first getHelper call and replaced by reset; volatile so a helper stored by one
     * thread is seen by the others.
     */
    private static volatile AjunctDBHelper helper;
    /**
     * Static but assigned in the private constructor, so it stays null until getInstance has run
     * once; getHelper does not create it.
     */
    private static AdjunctSqliteDatabaseHelper sqliteHelper;
    /**
     * A single-thread executor, so tasks queued by addAdjuncts and getAdjuncts run one at a time
     * in the order they were submitted.
     */
    private ExecutorService executeThread;

    private AdjunctManager(){
        // Opening the SQLite helper creates adjunct.zdb and the FS_DOCUMENT table if they are
        // missing, so the first getInstance call does file I/O.
        sqliteHelper=new AdjunctSqliteDatabaseHelper();
    }

    public static AdjunctManager getInstance() {
        // The second null check under the class lock stops two threads that both saw null from
        // each building a manager.
        if (instance == null) {
            synchronized (AdjunctManager.class) {
                if (instance == null) {
                    instance = new AdjunctManager();
                }
            }
        }
        return instance;
    }

    /**
     * The AjunctDBHelper constructor issues CREATE TABLE through the current provider, so the
     * first call here also makes sure the provider table exists.
     */
    public static AjunctDBHelper getHelper() {
        if (helper == null) {
            synchronized (AdjunctManager.class) {
                if (helper == null) {
                    helper = new AjunctDBHelper();
                }
            }
        }
        return helper;
    }

    private ExecutorService getExecuteThread() {
        if (executeThread == null) {
            synchronized (AdjunctManager.class) {
                executeThread = Executors.newSingleThreadExecutor();
            }
        }
        return executeThread;
    }

    public AdjunctConfig getAdjunctConfig() {
        return adjunctConfig;
    }

    public void setAdjunctConfig(AdjunctConfig adjunctConfig) {
        this.adjunctConfig = adjunctConfig;
    }

    public synchronized void registerAdjunctChangeListen(IAdjunctListen iAdjunctListen) {
        if (!adjunctChangelistens.contains(iAdjunctListen)) {
            adjunctChangelistens.add(iAdjunctListen);
        }
    }

    public synchronized void removeAdjunctChangeListen(IAdjunctListen iAdjunctListen) {
        if (adjunctChangelistens.contains(iAdjunctListen)) {
            adjunctChangelistens.remove(iAdjunctListen);
        }
    }

    /**
     * Listeners are called on a copy taken under the lock, so a listener that registers or removes
     * itself during a callback does not change the list being iterated.
     */
    private synchronized ArrayList<IAdjunctListen> snapshotListens() {
        return new ArrayList<>(adjunctChangelistens);
    }

    /**
     * 增加附件
     *
     * @param adjunctBean 附件信息对象
     */
    public boolean addAdjunct(AdjunctBean adjunctBean) {
        boolean isAdd = addAdjunctN(adjunctBean);
        if (isAdd) {
            // Listeners hear about a single add only when both stores accepted the row.
            onAddAdjunct(adjunctBean);
        }
        return isAdd;
    }

    /**
     * Writes nothing and returns false for an invalid bean. The column list from getFieldNames and
     * the value list from toString are spliced into one INSERT, so their item counts and order
     * must match. The result is true only when the SQLite insert did not throw and the provider's
     * execSql returned true.
     */
    private boolean addAdjunctN(AdjunctBean adjunctBean) {
        boolean isOk = false;

        if (adjunctBean.isValid()) {
            String fieldName=adjunctBean.getFieldNames();
            try {
                sqliteHelper.insert(fieldName,adjunctBean.toString());
            }catch (Exception e){
                e.printStackTrace();
                // A SQLite failure is rethrown by the helper as a RuntimeException and ends up
                // here, so the provider is never written when the local insert failed.
                return false;
            }
            // When no provider is available, the row already written to SQLite stays, and the two
            // stores then hold different rows.
            if (!getHelper().isOpen()) {
                return false;
            }
            return getHelper()
                    .insert(fieldName,
                            adjunctBean.toString());
        } else {
            return isOk;
        }
    }

    private void onAddAdjunct(AdjunctBean adjunctBean) {
        try {
            // The try surrounds the whole loop, so an exception from one listener skips all
            // listeners after it.
            for (IAdjunctListen listen : snapshotListens()) {
                listen.onAddAdjunctListen(adjunctBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the inserts run later on the executor thread, and addListener is also
     * called on that thread.
     */
    public void addAdjuncts(final ArrayList<AdjunctBean> adjuncts, final AdjunctAddListener addListener) {
        getExecuteThread().execute(new Runnable() {
            @Override
            public void run() {
                // Counts only beans that were written to both stores; for three beans where the
                // second is invalid, onAddFinish receives 2.
                int count = 0;
                try {
                    if (adjuncts != null && adjuncts.size() != 0) {
                        for (int i = 0, size = adjuncts.size(); i < size; i++) {
                            final AdjunctBean adjunctN = adjuncts.get(i);
                            boolean adjunctAdd = addAdjunctN(adjunctN);
                            if (adjunctAdd) {
                                count++;
                            }
                        }
                    } else {
                        MZLog.i("写入附件记录： 没有需要写入的附件记录。");
                    }
                } catch (Exception e) {
                    // An exception stops the loop, and count keeps the successes made before it.
                    MZLog.i("写入附件记录失败：\n" + Log.getStackTraceString(e));
                } finally {

                    try {
                        if (addListener != null) {
                            addListener.onAddFinish(count);
                        }
                    } catch (Exception e) {
                        MZLog.i("写入附件记录调用回调 发生错误：\n"
                                + Log.getStackTraceString(e));
                    }

                    // Runs in finally, so listeners always get the whole input list, including
                    // failed beans, and also get it when the list is null or empty.
                    onAddAdjuncts(adjuncts);
                }
            }
        });
    }

    private void onAddAdjuncts(ArrayList<AdjunctBean> adjunctBeans) {
        try {
            for (IAdjunctListen listen : snapshotListens()) {
                listen.onAddAdjunctsListen(adjunctBeans);
            }
        } catch (Exception e) {
            MZLog.i("写入附件记录调用回调 发生错误：\n"
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * 根据条件获取附件集合
     *
     * @param condition      附件条件对象
     * @param operateListener 附件操作接口
     * @param params  自定义参数
     */
    public void getAdjuncts(final Condition condition, final AdjunctSearchListener operateListener, final Object params) {
        getExecuteThread().execute(new Runnable() {
            @Override
            public void run() {
                // The callback can receive null when the query threw or the cursor could not be
                // read, and an empty list when no row matched.
                ArrayList<AdjunctBean> adjunctBeans = queryAdjuncts(
                        condition);
                try {
                    if (operateListener != null) {
                        // params is passed back unchanged so a caller can match results to its own
                        // request.
                        operateListener.onSearchFinish(adjunctBeans, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询符合条件的附件对象
     *
     * @param whereCause 查询条件
     */
    public ArrayList<AdjunctBean> queryAdjuncts(String whereCause) {
        ArrayList<AdjunctBean> adjuncts = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The clause is raw SQL and is appended verbatim; for example "PROJECT_ID='p1'" gives
            // "select * from FS_DOCUMENT where PROJECT_ID='p1'". An empty or null clause selects
            // every row.
            sb.append("select * from ").append("FS_DOCUMENT").append(" ");
            if (!TextUtils.isEmpty(whereCause)) {
                sb.append("where ").append(whereCause);
            }
            adjuncts = analysisCursor(
                    sqliteHelper.rawQuery(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adjuncts;
    }

    /**
     * 查询符合条件的附件对象
     *
     * @param whereCause 查询条件
     */
    public   ArrayList<AdjunctBean> queryAdjunctsByZdb(String whereCause) {
        // Reads the provider copy rather than SQLite. It returns an empty list, never null, when
        // no provider is available or no row matches, and exceptions from the provider are not
        // caught here.
        ArrayList<AdjunctBean> adjuncts = new ArrayList<AdjunctBean>();
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("FS_DOCUMENT").append(" ");
        if (!TextUtils.isEmpty(whereCause)) {
            sb.append("where ").append(whereCause);
        }
        String sql = sb.toString();
        IDataProvider provider = DataManager.getInstance().getZDBDataProvider();
        if (provider == null) {
            return adjuncts;
        }
        RecordSet recordSet = provider.rawQuery(sql);
        if (recordSet != null && recordSet.size() > 0) {
            ArrayList<DataRow> rows = recordSet.getDataRows();
            for (DataRow dataRow : rows) {
                AdjunctBean adjunctBean = new AdjunctBean();
                adjunctBean.setAdjunctType(dataRow.getIntValue("ADJUNCT_TYPE"));
                adjunctBean.setAdjunctAuth(dataRow.getValue("ADJUNCT_AUTH"));
                adjunctBean.setAdjunctInfo(dataRow.getValue("ADJUNCT_INFO"));
                adjunctBean.setAdjunctInfo(dataRow.getValue("ADJUNCT_INFO"));
                adjunctBean.setAdjunctLat(dataRow.getDoubleValue("ADJUNCT_LAT"));
                adjunctBean.setAdjunctLon(dataRow.getDoubleValue("ADJUNCT_LON"));
                adjunctBean.setAdjunctName(dataRow.getValue("ADJUNCT_NAME"));
                adjunctBean.setAdjunctNameFormat(dataRow.getValue("ADJUNCT_NAME_FORMAT"));
                adjunctBean.setAdjunctPath(dataRow.getValue("ADJUNCT_PATH"));
                adjunctBean.setAdjunctTime(dataRow.getValue("ADJUNCT_TIME"));
                adjunctBean.setMainBodyGuid(dataRow.getValue("MAIN_BODY_GUID"));
                adjunctBean.setMainBodyTableId(dataRow.getValue("MAIN_BODY_TABLE_ID"));
                adjunctBean.setMZGUID(dataRow.getValue("MZGUID"));
                adjunctBean.setPkUid(dataRow.getIntValue("PK_UID"));
                adjunctBean.setProjectId(dataRow.getValue("PROJECT_ID"));
                adjunctBean.setProjectName(dataRow.getValue("PROJECT_NAME"));
                adjuncts.add(adjunctBean);
            }
        }
        return adjuncts;
    }

    /**
     * 查询符合条件的附件对象
     *
     * @param condition 查询条件对象
     */
    public  ArrayList<AdjunctBean> queryAdjuncts(Condition condition) {
        ArrayList<AdjunctBean> adjuncts = null;
        try {
            // A null where clause selects every row; otherwise the clause's toString text is used
            // verbatim. A null condition throws inside the try, so the method returns null.
            String whereCause = condition.getWhereCause() == null ? "" : condition
                    .getWhereCause().toString();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append("FS_DOCUMENT").append(" ");
            if (!TextUtils.isEmpty(whereCause)) {
                sb.append("where ").append(whereCause);
            }

            adjuncts = analysisCursor(
                    sqliteHelper.rawQuery(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adjuncts;
    }

    /**
     * 查询符合条件的个数
     *
     * @param condition 查询条件对象
     */
    public int getCount(Condition condition) {
        // Returns -1 when the count query throws or its result is not a plain digit string.
        int count = -1;
        try {
            count = converge("COUNT", "*",
                    condition);
        } catch (Exception e) {
            Log.i(TAG, "Exception-->" + e.getMessage());
        }
        return count;
    }

    /**
     * 删除符合条件的附件记录
     *
     * @param condition 查询条件对象
     * @return true删除成功
     */
    public boolean deleteAdjuncts(Condition condition) {
        boolean delete = false;
        try {
            DataManager.getInstance().getZDBDataProvider();
            String whereCause = condition.getWhereCause() == null ? "" : condition
                    .getWhereCause().toString();
            // With no clause the method returns false before deleting or notifying, so an empty
            // condition never clears the table.
            if (TextUtils.isEmpty(whereCause)) {
                return delete;
            }
            // The SQLite delete catches and prints its own errors, so the provider delete still
            // runs and only its result is returned.
            sqliteHelper.delete(whereCause);
            delete = getHelper().delete(whereCause);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Listeners are told about a delete whenever a non-empty clause was given, even if one or
        // both deletes failed.
        onDeleteChange();
        return delete;
    }

    private void onDeleteChange() {
        try {
            for (IAdjunctListen listen : snapshotListens()) {
                listen.onDeleteAdjuncts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 汇总具体项统计
     *
     * @param type      汇总操作类型（数据库）
     * @param fieldName 统计的字段
     * @param condition 统计条件
     */
    private   int converge(String type, String fieldName,
                                  Condition condition) {
        // For type "COUNT", field "*" and clause "PROJECT_ID='p1'", the query is "select COUNT(*)
        // from FS_DOCUMENT where PROJECT_ID='p1'"; five matching rows give "5", which parses to 5.
        int converge = -1;
        StringBuffer query = new StringBuffer();
        // 得到select查询语句
        query.append("select ").append(type).append("(").append(fieldName)
                .append(")").append(" from ").append("FS_DOCUMENT").append(" ");
        // 如果条件不为空，则加上
        if (!TextUtils.isEmpty(condition.getWhereCause())) {
            query.append("where ").append(condition.getWhereCause());
        }
        Cursor cursor = sqliteHelper
                .rawQuery(query.toString());
        try {
            if (cursor.moveToNext()) {
                String convergeValue = cursor.getString(0);
                // A value with a sign or decimal point, such as "-3" or "2.5", fails isDigitsOnly,
                // and the result stays -1.
                if (TextUtils.isDigitsOnly(convergeValue)) {
                    converge = Integer.valueOf(convergeValue);
                }
            }
        } finally {
            // Closes the cursor even when reading the value throws.
            cursor.close();
        }
        return converge;
    }

    /**
     * 更新符合条件的附件信息
     *
     * @param whereCondition 更新条件
     * @param valueCondition 修改的值
     */
    public boolean updateAdjuncts(Condition whereCondition,
                                  Condition valueCondition) {
        boolean updated = false;
        try {

            // The value condition's clause becomes the SET list and the where condition's clause
            // the WHERE text. A null where clause is concatenated as "where null", which matches
            // no rows. An exception from the SQLite update skips the provider update, and the
            // method returns false.
            sqliteHelper.update(valueCondition.getWhereCause().toString(), whereCondition.getWhereCause() == null ? null : whereCondition.getWhereCause().toString());
            updated =
                    getHelper().update(valueCondition.getWhereCause().toString(), whereCondition.getWhereCause() == null ? null : whereCondition.getWhereCause().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 解析附件对象，解析出错时返回null
     */
    public static  ArrayList<AdjunctBean> analysisCursor(
            Cursor cursor) {
        // A null cursor gives null.
        ArrayList<AdjunctBean> adjuncts = null;
        if (cursor != null) {
            adjuncts = new ArrayList<AdjunctBean>();
            try {
                // Columns are looked up by name on each row, so the column order of the select
                // does not matter.
                while (cursor.moveToNext()) {
                    AdjunctBean adjunctBean = new AdjunctBean();
                    adjunctBean.setAdjunctType(cursor.getInt(cursor
                            .getColumnIndex("ADJUNCT_TYPE")));
                    adjunctBean.setAdjunctAuth(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_AUTH")));
                    adjunctBean.setAdjunctInfo(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_INFO")));
                    adjunctBean.setAdjunctInfo(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_INFO")));
                    adjunctBean.setAdjunctLat(cursor.getDouble(cursor
                            .getColumnIndex("ADJUNCT_LAT")));
                    adjunctBean.setAdjunctLon(cursor.getDouble(cursor
                            .getColumnIndex("ADJUNCT_LON")));
                    adjunctBean.setAdjunctName(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_NAME")));
                    adjunctBean.setAdjunctNameFormat(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_NAME_FORMAT")));
                    adjunctBean.setAdjunctPath(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_PATH")));
                    adjunctBean.setAdjunctTime(cursor.getString(cursor
                            .getColumnIndex("ADJUNCT_TIME")));
                    adjunctBean.setMainBodyGuid(cursor.getString(cursor
                            .getColumnIndex("MAIN_BODY_GUID")));
                    adjunctBean.setMainBodyTableId(cursor.getString(cursor
                            .getColumnIndex("MAIN_BODY_TABLE_ID")));
                    adjunctBean.setMZGUID(cursor.getString(cursor
                            .getColumnIndex("MZGUID")));
                    adjunctBean.setPkUid(cursor.getInt(cursor
                            .getColumnIndex("PK_UID")));
                    adjunctBean.setProjectId(cursor.getString(cursor
                            .getColumnIndex("PROJECT_ID")));
                    adjunctBean.setProjectName(cursor.getString(cursor
                            .getColumnIndex("PROJECT_NAME")));

                    adjuncts.add(adjunctBean);
                }
            } catch (Exception e) {
                // Any failure while reading rows discards the rows read so far and gives null, not
                // a partial list.
                Log.e(TAG, "Exception:" + e.getMessage());
                adjuncts = null;
            } finally {
                // The cursor is closed here in every case, so callers must not use it afterwards.
                cursor.close();
            }
        }
        return adjuncts;
    }

    /**
     * Gives onSearchFinish an empty body, so an add caller only has to implement onAddFinish.
     */
    public abstract static class AdjunctAddListener implements IAdjunctOperateListener {
        @Override
        public void onSearchFinish(ArrayList<AdjunctBean> adjuncts, Object params) {

        }
    }

    /**
     * Gives onAddFinish an empty body, so a search caller only has to implement onSearchFinish.
     */
    public abstract static  class AdjunctSearchListener implements IAdjunctOperateListener{
        @Override
        public void onAddFinish(int count) {
            
        }
    }

    /**
     * Swaps in a new provider helper without the lock; its constructor reruns CREATE TABLE IF NOT
     * EXISTS through whatever provider DataManager returns now. The SQLite helper and the
     * listeners are kept.
     */
    public static void reset() {
        helper = new AjunctDBHelper();
    }
}
