/*
 * Keeps the in-memory list of offline tile download tasks and mirrors it to the offline_task table
 * in two SQLite databases. One is a task database opened from the path given to init; the other is
 * a public database opened from the configured offline map path, from which only finished tasks
 * are loaded and marked public. init must run first, since it opens the databases and fills
 * taskList from them. Later changes go through save, which inserts or updates rows in whichever
 * database getDataBaseByTask picks for the task. makeGeometry trims a new task's area against
 * other tasks of the same tile source, and rows whose layer or geometry can't be resolved are
 * dropped on load.
 */
package cn.dradavo.mapzone.offline.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;

import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoConverter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskDataHelper;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzOfflineTaskManager {

    /**
     * Application context, set only by the two-argument init; the three-argument init never
     * assigns it.
     */
    private Context context;

    /**
     * Eagerly created singleton returned by getInstance; the private constructor keeps it the only
     * instance.
     */
    private static final MzOfflineTaskManager instance = new MzOfflineTaskManager();

    /**
     * Loaded with private tasks first, then finished public ones, each group oldest first, and
     * addTask appends. The lookup and filter methods read only this list, never the databases.
     */
    private ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<MzOfflineDownloadTask>();

    private HashMap<Long, TaskTilesDataHelper> taskDataBaseMap = new HashMap<Long, TaskTilesDataHelper>();


    /**
     * Database for this device's own tasks; opened on the first init whose path exists, then
     * reused.
     */
    private SQLiteDatabase taskDatabase;
    // 公共的离线地图
    private SQLiteDatabase publicDataBase;

    private MzOfflineTaskManager() {

    }

    /**
     * Reads the map's web tile layers and the configured offline map path and hands them to the
     * three-argument init inside TryRunMethod's run_try.
     */
    public void init(Context context, MapControl mapControl) {
        this.context = context.getApplicationContext();
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                List<MzWebTileLayer> mzWebTileLayerList = mapControl.getGeoMap().getWebTileLayers();
                String offlineMapPath = MapzoneConfig.getInstance().getOfflineMapPath();
                MzOfflineTaskManager.this.init(context, mzWebTileLayerList,offlineMapPath);
            }
        };
    }

    /**
     * Returns at once when offlineMapPath doesn't exist on disk, so no database is opened and
     * taskList stays as it was.
     */
    public void init(Context context, List<MzWebTileLayer> mzWebTileLayerList,String offlineMapPath) {
        if(!new File(offlineMapPath).exists()){
            return;
        }
        if (taskDatabase == null) {
            MzOfflineTaskDataHelper helper = new MzOfflineTaskDataHelper(
                    context, offlineMapPath);
            taskDatabase = helper.getWritableDatabase();
        }
        if(publicDataBase == null) {
            // public offline map
            offlineMapPath = MapzoneConfig.getInstance().getOfflineMapPath();
            if(!TextUtils.isEmpty(offlineMapPath)){
                MzOfflineTaskDataHelper helper = new MzOfflineTaskDataHelper(context,offlineMapPath);
                try {
                    publicDataBase = helper.getWritableDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                    MZLog.MZStabilityLog("-------------------------------------------------  离线地图初始化报错：------------------------------------------------- \n" +"offlineMapPath = " + offlineMapPath + "\n" + Log.getStackTraceString(e));

                }
            }
        }
        // Tasks are read once: a later init with a non-empty list keeps the in-memory state
        // instead of reloading from the databases.
        if (taskList == null || taskList.isEmpty()) {
            taskList = getAllTask(mzWebTileLayerList);
        }
    }


    /**
     * Public tasks are flagged so that save and deleteTaskInDB route them back to publicDataBase
     * rather than taskDatabase.
     */
    private ArrayList<MzOfflineDownloadTask> getAllTask(List<MzWebTileLayer> mzWebTileLayerList) {
        ArrayList<MzOfflineDownloadTask> result = getMzOfflineDownloadTasks(mzWebTileLayerList,taskDatabase);
        if(publicDataBase != null) {
            List<MzOfflineDownloadTask> downloadTasks = getMzOfflineDownloadTasks(mzWebTileLayerList,publicDataBase);
            for (MzOfflineDownloadTask downloadTask : downloadTasks) {
                if(downloadTask.isDownloadFinish()) {
                    downloadTask.setIsPublicTask(true);
                    result.add(downloadTask);
                }
            }
        }
        return result;
    }

    public SQLiteDatabase getPublicDatabase(){
        return publicDataBase;
    }

    private ArrayList<MzOfflineDownloadTask> getMzOfflineDownloadTasks(List<MzWebTileLayer> mzWebTileLayerList, SQLiteDatabase database) {
        ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<MzOfflineDownloadTask>();

        // Rows come back oldest first; a row whose conversion throws or yields null is skipped
        // instead of aborting the whole load.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM offline_task ORDER BY CREATE_TIME ASC", null);
        while (cursor.moveToNext()) {
            MzOfflineDownloadTask task = null;

            try {
                task = cursorToTask(cursor, mzWebTileLayerList);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if (task != null) {
                taskList.add(task);
            }
        }
        cursor.close();
        return taskList;
    }

    private MzOfflineDownloadTask cursorToTask(Cursor cursor, List<MzWebTileLayer> mzWebTileLayerList) {
        int id = cursor.getInt(cursor.getColumnIndex("ID"));

        long createTime = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));

        String taskName = cursor.getString(cursor.getColumnIndex("TASK_NAME"));

        String url = cursor.getString(cursor.getColumnIndex("URL"));

        String downloadPath = cursor.getString(cursor.getColumnIndex("DOWNLOAD_PATH"));

        String sourceKey = cursor.getString(cursor.getColumnIndex("SOURCE_KEY"));

        byte[] blob = cursor.getBlob(cursor.getColumnIndex("GEOMETRY"));

        IGeometry geom = null;
        try {
            geom = GeoConverter.Blob2Geom(blob);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // A blob that fails to parse makes the row unusable, so the task is dropped rather than
        // loaded without an area.
        if (geom == null) {
            return null;
        }

        // The source key must match a loaded layer exactly, case included; a task whose layer is
        // not in the list is not loaded.
        MzWebTileLayer am = getWebTileLayer(mzWebTileLayerList, sourceKey);
        if (am == null) {
            return null;
        }

        TileSchema tileSchema = am.getTileSchema();
        if (tileSchema != null) {
            geom.setCoordinateSystem(tileSchema.getCoordinateSystem());
        }

        long tileTotal = cursor.getLong(cursor.getColumnIndex("TILE_TOTAL"));
        String levelStr = cursor.getString(cursor.getColumnIndex("LEVELS"));
        // For example LEVELS 12,13,14 gives {12, 13, 14}; a malformed or null value throws, and
        // getMzOfflineDownloadTasks then skips the row.
        int[] levels = getLevelsArray(levelStr);

        // Waiting, downloading and exception states left over from a previous run become paused,
        // and tile counting becomes paused counting, so nothing reloads as still running.
        int state = cursor.getInt(cursor.getColumnIndex("STATE"));

        // 读取时仍处于进行中状态的任务视为异常
        if (state == MzOfflineDownloadTask.TASK_STATE_DOWNLOADING
                || state == MzOfflineDownloadTask.TASK_STATE_WAITING
                || state == MzOfflineDownloadTask.TASK_STATE_EXCEPTION_INTERRUPT
                || state == MzOfflineDownloadTask.TASK_STATE_SERVICE_EXCEPTION
        ) {
            Log.e("offline", "读取离线下载任务，发现任务状态异常：taskId = " + id);
            state = MzOfflineDownloadTask.TASK_STATE_PAUSE;

        }else if(state == MzOfflineDownloadTask.TASK_STATE_CALC_TILES){
            state = MzOfflineDownloadTask.TASK_STATE_PAUSE_CALC;
        }

        MzOfflineDownloadTask task = new MzOfflineDownloadTask(id, taskName,
                url, sourceKey, downloadPath, levels, tileSchema, geom,
                createTime, tileTotal, state);
        return task;
    }

    /**
     * Same exact source-key match as getWebTileLayer, returning only the layer's schema, or null
     * when no layer matches.
     */
    private TileSchema getTileSchema(List<MzWebTileLayer> mzWebTileLayerList, String webTileLayerName) {
        for (MzWebTileLayer am : mzWebTileLayerList) {
            if (am.getSourceKey().equals(webTileLayerName)) {
                return am.getTileSchema();
            }
        }
        return null;
    }

    /**
     * Entries are not trimmed, so a value with spaces after the commas fails to parse.
     */
    private int[] getLevelsArray(String levelStr) {
        String[] levelStrArray = levelStr.split(",");
        int[] levels = new int[levelStrArray.length];
        for (int i = 0; i < levelStrArray.length; i++) {
            levels[i] = Integer.parseInt(levelStrArray[i]);
        }
        return levels;
    }

    public static MzOfflineTaskManager getInstance() {
        return instance;
    }

    /**
     * save runs first so a task without a positive id is inserted and receives its row id before
     * it joins the list.
     */
    public void addTask(MzOfflineDownloadTask task) {
        save(task);
        taskList.add(task);
    }

    public void addTaskList(List<MzOfflineDownloadTask> taskList) {
        for (MzOfflineDownloadTask task : taskList) {
            addTask(task);
        }
    }


    /**
     * Compares the task's area with every other loaded task of the same source key and returns
     * what is left to download, or null when another task already covers it. Example: if task B
     * lies inside the new area A, B is deleted and A is kept whole; if A lies inside B, the loop
     * stops and A is deleted; for a partial overlap the shared part is cut out of the remaining
     * area.
     */
    public IGeometry makeGeometry(MzOfflineDownloadTask task) {
        IGeometry srcGeometry = task.getGeometry();
        IGeometry resultGeometry = srcGeometry;

        // The loop walks the separate list built by getWebTileLayerTasks, so deleteTask removing
        // entries from taskList does not disturb it.
        for (MzOfflineDownloadTask current : getWebTileLayerTasks(task.getSourceKey())) {
            if (current.getId() == task.getId()) {
                continue;
            }

            IGeometry curGeometry = current.getGeometry();
            if (!SpatialAnylize.IsIntersect(curGeometry, resultGeometry)) {
                // 不相交，略过
                continue;
            }

            // 相交，提出相交区，得到剩余的下载区域
            if (SpatialAnylize.IsContains(curGeometry, resultGeometry)) {
                // 正在准备的地图范围在其它地图范围内，移除
                resultGeometry = null;
                break;
            }

            // Containment is tested against the original area, not the trimmed one, so another
            // task is merged away only when the requested area covers it fully.
            if (SpatialAnylize.IsContains(srcGeometry, curGeometry)) {
                // 正在准备的下载范围包含了其它地图范围，将其它地图移除，合并
                deleteTask(current);
                continue;
            }

            // 切割图斑
            resultGeometry = SpatialAnylize.Difference(resultGeometry, current.getGeometry());
        }

        // A fully covered task is removed from memory and its database; otherwise the task takes
        // the trimmed area.
        if (resultGeometry == null) {
            deleteTask(task);
        } else {
            task.updateGeometry(resultGeometry);
        }
        return resultGeometry;
    }

    /**
     * Unfinished tasks in list order; getFinishedTask returns the complement.
     */
    public ArrayList<MzOfflineDownloadTask> getDownloadingTask() {
        ArrayList<MzOfflineDownloadTask> taskingList = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {
            if (!task.isDownloadFinish()) {
                taskingList.add(task);
            }
        }
        return taskingList;
    }

    public ArrayList<MzOfflineDownloadTask> getFinishedTask() {
        ArrayList<MzOfflineDownloadTask> finishedTaskList = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {
            if (task.isDownloadFinish()) {
                finishedTaskList.add(task);
            }
        }
        return finishedTaskList;
    }

    public MzOfflineDownloadTask getTask(long id) {
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * Case-insensitive match, unlike the exact match used when tasks are loaded.
     */
    public ArrayList<MzOfflineDownloadTask> getWebTileLayerTasks(String webTileLayerName) {
        ArrayList<MzOfflineDownloadTask> webTileLayerTaskList = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getSourceKey().equalsIgnoreCase(webTileLayerName)) {
                webTileLayerTaskList.add(task);
            }
        }
        return webTileLayerTaskList;
    }

    /**
     * Walks backwards so removing by index does not skip entries. Every entry with this id is
     * removed. TASK_STATE_DELETE makes any later save() a no-op.
     */
    public void deleteTask(MzOfflineDownloadTask task) {
        long id = task.getId();
        for (int i = taskList.size() - 1; i >= 0; i--) {
            if (taskList.get(i).getId() == id) {
                MzOfflineDownloadTask removeTask = taskList.remove(i);
                removeTask.setState(MzOfflineDownloadTask.TASK_STATE_DELETE);
            }
        }
        deleteTaskInDB(task);
    }

    /**
     * Deletes only the row; deleteTask handles the in-memory list. Nothing happens when the task's
     * database is not open.
     */
    public void deleteTaskInDB(MzOfflineDownloadTask task) {
        SQLiteDatabase db = getDataBaseByTask(task);
        if(db == null){
            return;
        }
        db.delete("offline_task", "ID=?", new String[]{Long.toString(task.getId())});
    }

    /**
     * Public tasks go to publicDataBase, which may be null; a null task or any other task maps to
     * taskDatabase.
     */
    private SQLiteDatabase getDataBaseByTask(MzOfflineDownloadTask task){
        if(task == null){
            return taskDatabase;
        }
        if (task.isPublicTask()) {
            return publicDataBase;
        }
        return  taskDatabase;
    }

    public void save(MzOfflineDownloadTask task) {
        // 已删除的任务不再保存
        if(task.getState() == MzOfflineDownloadTask.TASK_STATE_DELETE) {
            return;
        }
        // Ids come from insertTask, so a positive id means the row already exists.
        if (task.getId() > 0) {
            updateTask(task);
        } else {
            insertTask(task);
        }
    }

    /**
     * Writes only the geometry blob, a column updateTask never writes.
     */
    public void saveGeometry(MzOfflineDownloadTask task) {
        SQLiteDatabase db = getDataBaseByTask(task);
        if(db == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("GEOMETRY", task.getBlob());
        db.update("offline_task", values, "ID=?",
                new String[]{Long.toString(task.getId())});
    }

    /**
     * Returns -1 when no database is open or when the insert fails; the id is set only for a
     * positive row id, so after a failure the id stays unset and the next save inserts again.
     */
    public long insertTask(MzOfflineDownloadTask task) {
        SQLiteDatabase db = getDataBaseByTask(task);
        if(db == null){
            return -1;
        }
        ContentValues valuesTile = new ContentValues();
        valuesTile.put("URL", task.getUrl());
        valuesTile.put("DOWNLOAD_PATH", task.getDownloadPath() );
        valuesTile.put("SOURCE_KEY", task.getSourceKey());
        valuesTile.put("HDPI", task.getHDPI());
        valuesTile.put("TASK_NAME", task.getTaskName());
        valuesTile.put("STATE", task.getState());
        valuesTile.put("LEVELS", task.getLevelStr());
        valuesTile.put("TILE_TOTAL", task.getTileCount());
        valuesTile.put("GEOMETRY", task.getBlob());
        valuesTile.put("CREATE_TIME", task.getCreateTime());
        long taskId = db.insert("offline_task", null,
                valuesTile);
        if (taskId > 0) {
            task.setId(taskId);
        } else {
            Log.e("offline", "离线任务插入数据库失败");
        }
        return taskId;

    }


    /**
     * Only STATE and TILE_TOTAL are written; other columns keep their inserted values unless
     * saveGeometry rewrites the geometry.
     */
    private void updateTask(MzOfflineDownloadTask task) {
        SQLiteDatabase db = getDataBaseByTask(task);
        if(db == null){
            return;
        }
        ContentValues valuesTile = new ContentValues();
        valuesTile.put("STATE", task.getState());
        valuesTile.put("TILE_TOTAL", task.getTileCount());
        db.update("offline_task", valuesTile, "ID=?",
                new String[]{Long.toString(task.getId())});
    }

    /**
     * Checks the whole list, public tasks included, ignoring case.
     */
    public boolean hasSameTaskName(String taskName) {
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getTaskName().equalsIgnoreCase(taskName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First layer whose source key equals the given one exactly, or null.
     */
    private MzWebTileLayer getWebTileLayer(List<MzWebTileLayer> mzWebTileLayerList, String webTileLayerSourceKey) {
        for (MzWebTileLayer am : mzWebTileLayerList) {
            if (am.getSourceKey().equals(webTileLayerSourceKey)) {
                return am;
            }
        }
        return null;
    }
}
