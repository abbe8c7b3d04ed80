/*
 * Keeps one shared in-memory list of offline tile download tasks and mirrors each task to a SQLite
 * row. init must run first. It opens a private task database and, when the offline path type is 1,
 * a second public one. It then loads the list once: all usable private tasks, plus the finished
 * public ones. Tasks that are loaded or added get this manager as their taskDBHelper. When their
 * stored tile count is not positive they are queued with CalcTileCountManager, whose callback
 * writes the count back through save. Deleted tasks are marked state 4 so later saves do nothing.
 * makeGeometry trims a new task's area against the other tasks of the same source.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoConverter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CalcTileCountManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.ICalcTileCountListen;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * The ITaskDBHelper methods save and saveGeometry are reached through each task's taskDBHelper
 * field, which is set when a task is loaded or added.
 */
public class MzOfflineTaskManager implements ITaskDBHelper, ICalcTileCountListen {
    /**
     * Opened once in init under the given path; used for every task whose public flag is false,
     * and for a null task.
     */
    private SQLiteDatabase taskDatabase;
    /**
     * Stays null unless the offline path type is 1 and the configured offline map path is
     * non-empty.
     */
    private SQLiteDatabase publicDataBase;

    /**
     * Invoked from onCalcTileCountFinish with the task id and final count; the shown code ignores
     * the returned value.
     */
    public interface ICalcTilesListen {
        /**
         * 计算瓦片数量完成
         */
        boolean onCalcTilesFinish(long taskId, long tileCount);
    }

    /**
     * Only the static instance below is ever created.
     */
    private MzOfflineTaskManager() {
    }

    /**
     * Stores the application context, which getTaskDataBase needs later, then loads from the
     * "离线地图" folder under the root path; any exception is logged through saveError instead of
     * being thrown.
     */
    public void init(Context context, MapControl mapControl) {
        try {
            this.context = context.getApplicationContext();
            init(context, mapControl.getGeoMap().getWebTileLayers(), MapzoneConfig.getInstance().getMZRootPath() + "/离线地图/");
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }


    /**
     * Each step runs only while its target is unset, so repeated calls neither reopen databases
     * nor reload a non-empty list; layers passed after the first successful load are ignored.
     */
    public void init(Context context, List<MzWebTileLayer> newLayers, String pathName) throws Exception {

        if (taskDatabase == null) {
            MzOfflineTaskDataHelper helper = new MzOfflineTaskDataHelper(context, pathName);
            taskDatabase = helper.getWritableDatabase();
        }
        if (publicDataBase == null && isSaveToPublicDir()) {

            String path = MapzoneConfig.getInstance().getOfflineMapPath();
            if (!TextUtils.isEmpty(path)) {
                publicDataBase = new MzOfflineTaskDataHelper(context, path).getWritableDatabase();
            }

        }
        // taskList starts as an empty list, so the first call always loads it.
        if (taskList == null || taskList.isEmpty()) {
            this.taskList = getAllTask(newLayers);
        }
    }

    /**
     * Private tasks come first, in CREATE_TIME order, followed by public tasks; only finished
     * public tasks are kept and each is flagged public so later writes go to the public database.
     */
    private ArrayList<MzOfflineDownloadTask> getAllTask(List<MzWebTileLayer> list) {
        ArrayList<MzOfflineDownloadTask> allList = new ArrayList<>();
        try {
            ArrayList<MzOfflineDownloadTask> taskList = getMzOfflineDownloadTasks(list, taskDatabase);

            allList.addAll(taskList);
            if (publicDataBase != null && isSaveToPublicDir()) {
                ArrayList<MzOfflineDownloadTask> publicTaskList = getMzOfflineDownloadTasks(list, publicDataBase);
                for (MzOfflineDownloadTask task : publicTaskList) {
                    if (task.isDownloadFinish()) {
                        task.setIsPublicTask(true);
                        allList.add(task);
                    }
                }
            }

        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return allList;
    }

    /**
     * True only when the configured offline path type equals 1; both init and getAllTask check it
     * again before touching the public database.
     */
    private boolean isSaveToPublicDir() {
        return MapzoneConfig.getInstance().getOfflinePathType() == 1;

    }

    public SQLiteDatabase getPublicDatabase() {
        return publicDataBase;
    }

    /**
     * Rows that cursorToTask rejects are skipped. The catch sits outside the loop, so an exception
     * on one row ends loading of that database, keeping the tasks read so far; the cursor is still
     * closed by the finally block.
     */
    private ArrayList<MzOfflineDownloadTask> getMzOfflineDownloadTasks(List<MzWebTileLayer> list, SQLiteDatabase dataBase) {
        ArrayList<MzOfflineDownloadTask> downloadTasks = new ArrayList<MzOfflineDownloadTask>();
        try {
            //读取数据库
            Cursor cursor = dataBase.rawQuery("SELECT * FROM offline_task ORDER BY CREATE_TIME ASC", null);
            try {
            while (cursor.moveToNext()) {
                MzOfflineDownloadTask downloadTask = cursorToTask(cursor, list);

                if (downloadTask == null) {
                    continue;
                }
                downloadTask.taskDBHelper = this;
                asyncCalcTileCount(downloadTask);
                downloadTasks.add(downloadTask);
            }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return downloadTasks;
    }

    /**
     * Returns null when the geometry blob cannot be parsed or no layer has exactly this source
     * key, so tasks for layers not passed in are dropped.
     */
    private MzOfflineDownloadTask cursorToTask(Cursor cursor, List<MzWebTileLayer> list) {
        int id = cursor.getInt(cursor.getColumnIndex("ID"));
        long create_time = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
        //读取任务名称
        String taskName = cursor.getString(cursor.getColumnIndex("TASK_NAME"));
        //读取url
        String url = cursor.getString(cursor.getColumnIndex("URL"));
        //读取写入路径
        String path = cursor.getString(cursor.getColumnIndex("DOWNLOAD_PATH"));
        //读取瓦片源Key
        String sourceKey = cursor.getString(cursor.getColumnIndex("SOURCE_KEY"));
        //读取几何面
        byte[] geo = cursor.getBlob(cursor.getColumnIndex("GEOMETRY"));
        //获取几何面
        IGeometry geometry;
        try {
            geometry = GeoConverter.Blob2Geom(geo);
        } catch (Exception e) {
            geometry = null;
            MapControl.saveError(e);
        }
        if (geometry == null) {
            return null;
        }
        MzWebTileLayer mzWebTileLayer = getWebTileLayer(list, sourceKey);
        if (mzWebTileLayer == null) {
            return null;
        }
        TileSchema tileSchema = mzWebTileLayer.getTileSchema();
        //设置TileScheme,使用源的CoorinateSystem
        if (tileSchema != null) {
            // The stored polygon is tagged with the coordinate system of the matching source's
            // tile schema.
            geometry.setCoordinateSystem(tileSchema.getCoordinateSystem());
        }
        //读取瓦片数量
        long tileCount = cursor.getLong(cursor.getColumnIndex("TILE_TOTAL"));
        //读取等级字符串
        String lString = cursor.getString(cursor.getColumnIndex("LEVELS"));
        // 读取状态
        int state = cursor.getInt(cursor.getColumnIndex("STATE"));
        // A stored state of 1 is logged as abnormal and the task is loaded with state 0.
        if (state == 1) {
            Log.e("offline", "读取离线下载任务，发现任务状态异常：taskId = " + id);
            state = 0;
        }
        MzOfflineDownloadTask task = new MzOfflineDownloadTask(id, taskName, url, sourceKey, path, getLevelsArray(lString), tileSchema, geometry, create_time, tileCount, state);
        return task;
    }

    /**
     * Exact, case-sensitive match on the source key; returns the first match's schema, or null.
     */
    private TileSchema getTileSchema(List<MzWebTileLayer> list, String sourceKey) {
        Iterator<MzWebTileLayer> iterator = list.iterator();
        while (iterator.hasNext()) {
            MzWebTileLayer mzWebTileLayer = iterator.next();
            if (mzWebTileLayer.getSourceKey().equals(sourceKey)) {
                return mzWebTileLayer.getTileSchema();
            }
        }
        return null;
    }


    /**
     * Example: "3,4,5" gives {3, 4, 5}. An empty or non-numeric piece makes parseInt throw, which
     * propagates to getMzOfflineDownloadTasks.
     */
    private int[] getLevelsArray(String s) {
        //以，分割
        String[] split = s.split(",");
        int[] levels = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            levels[i] = Integer.parseInt(split[i]);
        }
        return levels;
    }


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final MzOfflineTaskManager instance = new MzOfflineTaskManager();

    public static MzOfflineTaskManager getInstance() {
        return instance;
    }

    // 全部任务
    private ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<MzOfflineDownloadTask>();
    private ICalcTilesListen calcTilesListen;

    /**
     * save runs first so that a new task receives its row id before the tile-count job starts; the
     * count callback finds the task again by that id.
     */
    public void addTask(MzOfflineDownloadTask task) {
        save(task);
        task.taskDBHelper = this;
        taskList.add(task);
        //计算数量
        asyncCalcTileCount(task);
    }

    /**
     * Set only by init(Context, MapControl); the other init overload leaves it untouched.
     */
    private Context context;

    public void addTaskList(List<MzOfflineDownloadTask> taskList) {
        for (MzOfflineDownloadTask mzOfflineDownloadTask : taskList) {
            addTask(mzOfflineDownloadTask);
        }
    }

    /**
     * Walks the tasks that share this source key (case-insensitive). If another task's area
     * contains this one, this task is deleted and null is returned. Another task that lies inside
     * this task's original area is deleted. Any other overlap is subtracted from this task's area,
     * one task at a time. Example: a new rectangle that half-overlaps an existing one keeps only
     * its non-overlapping half, which is written through updateGeometry.
     */
    public IGeometry makeGeometry(MzOfflineDownloadTask mzOfflineDownloadTask) {

        //查询所有任务,相交的取差集,包含的删除任务。
        IGeometry geometry = mzOfflineDownloadTask.getGeometry();
        ArrayList<MzOfflineDownloadTask> allTask = getWebTileLayerTasks(mzOfflineDownloadTask.getSourceKey());
        IGeometry mzOfflineDownloadTask_geometry = geometry;

        for (MzOfflineDownloadTask task : allTask
        ) {
            // The task may already be in the list, so it is skipped by id to avoid comparing it
            // with itself.
            if (task.getId() == mzOfflineDownloadTask.getId()) {
                continue;
            }
            IGeometry task_geometry = task.getGeometry();
            if (SpatialAnylize.IsIntersect(task_geometry,
                    mzOfflineDownloadTask_geometry)) {

                //1.被包含
                if (SpatialAnylize.IsContains(task_geometry,
                        mzOfflineDownloadTask_geometry)) {
                    mzOfflineDownloadTask_geometry = null;
                    break;
                }
                //2.包含,删除其他任务
                else if (SpatialAnylize.IsContains(geometry,
                        task_geometry)) {
                    deleteTask(task);
                } else {
                    mzOfflineDownloadTask_geometry = SpatialAnylize.Difference(
                            mzOfflineDownloadTask_geometry, task.getGeometry());
                }
            }
        }
        // A fully covered task is removed from the list and from its database.
        if (mzOfflineDownloadTask_geometry == null) {
            deleteTask(mzOfflineDownloadTask);
        } else {
            mzOfflineDownloadTask.updateGeometry(mzOfflineDownloadTask_geometry);
        }
        return mzOfflineDownloadTask_geometry;
    }

    /**
     * 获取所有正在下载的任务
     *
     * @return 任务列表
     */
    public ArrayList<MzOfflineDownloadTask> getDownloadingTask() {
        ArrayList<MzOfflineDownloadTask> downloadingList = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {
            if (!task.isDownloadFinish()) {// 未下载完成的任务
                downloadingList.add(task);
            }
        }
        return downloadingList;
    }

    /**
     * 获取所有已下载完成的任务
     *
     * @return 任务列表
     */
    public ArrayList<MzOfflineDownloadTask> getFinishedTask() {
        ArrayList<MzOfflineDownloadTask> finishedList = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {

            if (task.isDownloadFinish()) { // 已经下载完成的任务
                finishedList.add(task);
            }
        }
        return finishedList;
    }

    /**
     * 获取任务实例
     *
     * @param offlineTaskId 任务id
     * @return 任务
     */
    public MzOfflineDownloadTask getTask(long offlineTaskId) {
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getId() == offlineTaskId) {
                return task;
            }
        }
        return null;
    }

    // 获取webTile的任务列表
    public ArrayList<MzOfflineDownloadTask> getWebTileLayerTasks(String sourceKey) {
        ArrayList<MzOfflineDownloadTask> list = new ArrayList<MzOfflineDownloadTask>();
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getSourceKey().equalsIgnoreCase(sourceKey)) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Cancels any pending count job, then removes every list entry with this id. The loop runs
     * backwards so removals don't skip entries. Each removed entry gets state 4, so later save
     * calls on it do nothing. Finally the row is deleted.
     */
    public void deleteTask(MzOfflineDownloadTask task) {

        long id = task.getId();

        CalcTileCountManager.getInstance().deleteTask(id);

        for (int i = taskList.size() - 1; i >= 0; i--) {
            if (taskList.get(i).getId() == id) {
                MzOfflineDownloadTask removeTask = taskList.remove(i);
                removeTask.state = 4;
            }
        }

        deleteTaskInDB(task);
    }

    /**
     * Deletes from whichever database the task's public flag selects, then zeroes the id; a later
     * save on a task not in state 4 would insert a new row.
     */
    public void deleteTaskInDB(MzOfflineDownloadTask task) {
        SQLiteDatabase dataBaseByTask = getDataBaseByTask(task);
        dataBaseByTask.delete("offline_task", "ID=?", new String[]{Long.toString(task.getId())});
        task.id = 0;

    }

    /**
     * A null task maps to the private database.
     */
    private SQLiteDatabase getDataBaseByTask(MzOfflineDownloadTask task) {
        if (task == null) {
            return taskDatabase;
        }
        return task.isPublicTask() ? publicDataBase : taskDatabase;
    }

    /**
     * A positive id means the row exists and only STATE and TILE_TOTAL are rewritten; any other id
     * inserts a full new row.
     */
    @Override
    public void save(MzOfflineDownloadTask task) {

        // 已删除的任务不再保存
        if (task.state == 4) {
            return;
        }
        if (task.id > 0) {
            updateTask(task);
        } else {
            insertTask(task);
        }
    }

    /**
     * Writes only the GEOMETRY column, and only when both the task and its geometry are present.
     */
    @Override
    public void saveGeometry(MzOfflineDownloadTask task) {
        //数据异常不修改
        if (task == null || task.getGeometry() == null) {
            return;
        }
        SQLiteDatabase dataBaseByTask = getDataBaseByTask(task);
        ContentValues values1 = new ContentValues();
        values1.put("GEOMETRY", task.getBlob());
        dataBaseByTask.update("offline_task", values1, "ID=?",
                new String[]{Long.toString(task.getId())});
    }


    /**
     * On success the new row id becomes the task id. On failure insert returns -1; that value is
     * returned and the id is left unchanged.
     */
    public long insertTask(MzOfflineDownloadTask task) {
        SQLiteDatabase dataBaseByTask = getDataBaseByTask(task);
        ContentValues values = new ContentValues();
        values.put("URL", task.getUrl());
        values.put("DOWNLOAD_PATH", task.getDownloadPath());
        values.put("SOURCE_KEY", task.getSourceKey());
        values.put("HDPI", task.getHDPI());
        values.put("TASK_NAME", task.getTaskName());
        values.put("STATE", task.state);
        values.put("LEVELS", task.getLevelStr());
        values.put("TILE_TOTAL", task.tileCount);
        values.put("GEOMETRY", task.getBlob());
        values.put("CREATE_TIME", task.getCreateTime());
        long rowId = dataBaseByTask.insert("offline_task", null, values);
        if (rowId > 0) {
            task.id = rowId;
        } else {
            Log.e("offline", "离线任务插入数据库失败");
        }
        return rowId;
    }

    /**
     * Other fields changed in memory are not written here; geometry goes through saveGeometry.
     */
    private void updateTask(MzOfflineDownloadTask task) {
        SQLiteDatabase dataBaseByTask = getDataBaseByTask(task);
        ContentValues values1 = new ContentValues();
        values1.put("STATE", task.state);
        values1.put("TILE_TOTAL", task.tileCount);
        dataBaseByTask.update("offline_task", values1, "ID=?",
                new String[]{Long.toString(task.getId())});
    }

    /**
     * A positive stored count is reused as is. Otherwise this registers the inner listener and
     * starts an asynchronous count.
     */
    private void asyncCalcTileCount(MzOfflineDownloadTask task) {
        //如果已经计算缓存数量，直接使用，不再计算
        //启动异步任务计算任务数量
        if (task.tileCount <= 0) {
            CalcTileCountManager instance = CalcTileCountManager.getInstance();
            instance.registerTileCountListen(tileCountListen);
            instance.calcTileCount(task);
        }
    }

    /**
     * Listener registered with CalcTileCountManager. It stores the count on the in-memory task and
     * persists it; save already skips deleted tasks. It does not notify calcTilesListen.
     */
    private ICalcTileCountListen tileCountListen = new ICalcTileCountListen() {
        @Override
        public boolean onCalcTileCountFinish(long taskId, long count) {

            MzOfflineDownloadTask task = getTask(taskId);
            if (task != null) {
                task.setTileCount(count);
                save(task);
            }

            return false;
        }

        @Override
        public void onStartCalcTileCount(long taskId) {

        }

        @Override
        public void onAllTaskFinish() {
        }
    };

    public void setCalcTileListen(ICalcTilesListen listen) {
        calcTilesListen = listen;

    }

    /**
     * Returns early for ids no longer in the list. The count is saved only for tasks not in state
     * 4, and calcTilesListen is notified for any task that is still found.
     */
    @Override
    public boolean onCalcTileCountFinish(long taskId, long count) {

        MzOfflineDownloadTask task = getTask(taskId);
        if (task == null) {
            return false;
        }

        int state = task.getState();
        if (state != 4) {

            task.setTileCount(count);
            save(task);
        }

        if (calcTilesListen != null) {
            calcTilesListen.onCalcTilesFinish(taskId, count);
        }

        return false;
    }

    @Override
    public void onStartCalcTileCount(long taskId) {

    }

    @Override
    public void onAllTaskFinish() {
    }


    /***
     * 判断是否存在相同的任务名称
     * @param taskName 任务名称
     * @return 存在返回true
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
     * One tile-state helper per task id; this class never removes entries, so a helper stays open
     * once created.
     */
    private HashMap<Long, TaskTilesDataHelper> taskDataBaseMap = new HashMap<Long, TaskTilesDataHelper>();

    /**
     * Created lazily with the context stored by init(Context, MapControl); later calls for the
     * same id return the cached helper.
     */
    public TaskTilesDataHelper getTaskDataBase(MzOfflineDownloadTask task) {

        TaskTilesDataHelper helper = taskDataBaseMap.get(task.getId());
        if (helper == null) {
            helper = new TaskTilesDataHelper(context, task);
            taskDataBaseMap.put(task.getId(), helper);
        }
        return helper;
    }

    /**
     * 根据key值获取webtile
     *
     * @param list     webtile集合
     * @param sourceId webtile的key值
     * @return 找到返回webtile, 否则返回null
     */
    private MzWebTileLayer getWebTileLayer(List<MzWebTileLayer> list, String sourceId) {

        // Exact, case-sensitive comparison; the first matching layer wins.
        for (MzWebTileLayer webTileLayer : list) {
            if (webTileLayer.getSourceKey().equals(sourceId)) {
                return webTileLayer;
            }
        }
        return null;
    }
}
