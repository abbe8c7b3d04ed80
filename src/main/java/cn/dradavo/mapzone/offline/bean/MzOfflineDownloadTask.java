/*
 * Describes one offline tile download job: its source url and key, zoom levels, tile schema, area
 * geometry, lifecycle state and tile counts. Construction reloads the counts from a per-task
 * ".zdb" file in the offline map folder through SqliteHelper, so a task rebuilt from saved data
 * resumes its counts. When that file is absent, holds a zero total or fails to read, the task
 * falls back to a paused tile-calculation state. getBounds turns the area into one tile index
 * range per level, and the state checks and pause group the ten state codes into calculating,
 * downloading and paused families.
 */
package cn.dradavo.mapzone.offline.bean;

import cn.dradavo.mapzone.offline.download.SqliteHelper;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class MzOfflineDownloadTask {

    //等待中
    public static final int TASK_STATE_WAITING = 0;
    //下载中
    public static final int TASK_STATE_DOWNLOADING = 1;
    //暂停
    public static final int TASK_STATE_PAUSE = 2;
    //完成
    public static final int TASK_STATE_FINISH = 3;
    //删除
    public static final int TASK_STATE_DELETE = 4;
    //计算图层中
    public static final int TASK_STATE_CALC_TILES = 5;
    //等待计算图层
    public static final int TASK_STATE_WAITING_CALC = 6;
    //计算图层暂停，此时下载数量为零，仍然可以继续计算图层
    public static final int TASK_STATE_PAUSE_CALC = 7;
    //异常中断
    public static final int TASK_STATE_EXCEPTION_INTERRUPT = 8;
    //服务异常
    public static final int TASK_STATE_SERVICE_EXCEPTION = 9;

    /**
     * Task key: equals compares only this field, and it names the zdb file and sets the notify id;
     * it stays -1 until setId.
     */
    long id;
    int state;
    String taskName;
    String url;
    String sourceKey;
    String downloadPath;
    int[] levels;
    TileSchema schema;
    IGeometry geometry;
    long createTime;
    String HDPI;
    /**
     * Total number of tiles to fetch, where -1 means not yet known; initData always replaces
     * whatever value the constructor receives.
     */
    long totalCount = -1;
    //已下载的瓦片数量
    private AtomicInteger downloadCount;

    private boolean isPublicTask = false;

    private long startTime;

    public MzOfflineDownloadTask(long id, String taskName, String url, String sourceKey,
                                 String downloadPath, int[] levels, TileSchema schema, IGeometry geometry, long createTime, long totalCount, int _state) {
        this.id = id;
        this.state = _state;
        this.HDPI = "";
        this.taskName = taskName;
        this.url = url;
        this.sourceKey = sourceKey;
        this.downloadPath = downloadPath;
        this.levels = levels;
        this.schema = schema;
        this.geometry = geometry;
        this.createTime = createTime;
        this.totalCount = totalCount;
        this.downloadCount = new AtomicInteger(0);
        // Runs last so that getZdbName sees the final id. It overwrites totalCount and
        // downloadCount, and the state passed in survives only when the zdb file holds a nonzero
        // total.
        this.initData();
    }

    private void initData() {
        // For id 7 this reads TaskTilesInfo_7.zdb in the offline map folder; the shorter
        // constructor reads TaskTilesInfo_-1.zdb.
        String zdbPath = getZdbDir() + getZdbName();
        if (exists(zdbPath)) {
            SqliteHelper sqliteHelper = null;
            try {
                sqliteHelper = new SqliteHelper(zdbPath);
                totalCount = sqliteHelper.getTotalCount();
                // A stored total of zero is handled like a missing file: both counts reset and the
                // state becomes TASK_STATE_PAUSE_CALC.
                if (totalCount == 0) {
                    sqliteHelper.close();
                    setInitCalcState();
                } else {
                    // The stored count is narrowed from long to int to fit the AtomicInteger.
                    downloadCount = new AtomicInteger((int) sqliteHelper.getDownloadCount());
                    sqliteHelper.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the helper is closed if it was opened, with close errors ignored,
                // and the task is reset to the calculation-paused state.
                if (sqliteHelper != null) {
                    try {
                        sqliteHelper.close();
                    } catch (Exception ignored) {
                    }
                }
                setInitCalcState();
            }
        } else {
            setInitCalcState();
        }
    }

    /**
     * Resets both counts to zero and puts the task in TASK_STATE_PAUSE_CALC, whatever state the
     * constructor received.
     */
    private void setInitCalcState() {
        totalCount = 0;
        downloadCount = new AtomicInteger(0);
        state = TASK_STATE_PAUSE_CALC;
    }

    private boolean exists(String zdbPath) {
        File file = new File(zdbPath);
        return file.exists();
    }

    /*
     * Creates a new task waiting for tile calculation.
     * @param taskName The name of this task.
     * @param url The download url of this task.
     * @param sourceKey The source key of this task.
     * @param downloadPath The download path of this task.
     * @param levels The levels of this task.
     */
    public MzOfflineDownloadTask(String taskName, String url, String sourceKey,
                                 String downloadPath, int[] levels, TileSchema schema, IGeometry geometry) {
        // Starts with id -1, the current creation time and a total of -1. Because initData runs
        // before this returns, the task ends in TASK_STATE_PAUSE_CALC with a total of 0 unless
        // TaskTilesInfo_-1.zdb already exists.
        this(-1, taskName, url, sourceKey, downloadPath, levels, schema, geometry, System.currentTimeMillis(), -1, TASK_STATE_WAITING_CALC);
    }

    public long getId() {
        return id;
    }

    /**
     * Offsets the task id into the notification id range, truncated to int; for example, id 5
     * gives 100028.
     */
    public int getNotifyId() {
        return (int) (id + 100023);
    }

    public String getUrl() {
        return url;
    }

    public TileSchema getSchema() {
        return schema;
    }

    public void setSchema(TileSchema schema) {
        this.schema = schema;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadInfoPath() {
        // Resolves to the same folder as getZdbDir.
        return MapzoneConfig.getInstance().getMZRootPath() + "/" + "离线地图" + "/";
    }

    public int[] getLevels() {
        return levels;
    }

    /**
     * Joins the levels with commas and no spaces, so {10, 11, 12} gives "10,11,12" and an empty
     * array gives "".
     */
    public String getLevelStr() {
        boolean isOne = true;
        StringBuilder levelStr = new StringBuilder();
        for (int level : levels) {
            if (isOne) {
                isOne = false;
            } else {
                levelStr.append(",");
            }
            levelStr.append(Integer.toString(level));
        }
        return levelStr.toString();
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public IGeometry getGeometry() {
        return geometry;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone, so all tasks that still hold id -1 compare equal.
        if (o instanceof MzOfflineDownloadTask) {
            MzOfflineDownloadTask otherTask = (MzOfflineDownloadTask) o;
            return this.id == otherTask.id;
        }
        return false;
    }

    public byte[] getBlob() {
        return geometry != null ? geometry.getBlob() : null;
    }

    public String getHDPI() {
        return HDPI;
    }

    public int getState() {
        return state;
    }

    public void setState(int _state) {
        state = _state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getStrTime() {
        // Formats createTime as year/month/day hour:minute in the default time zone, creating a
        // new formatter on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(createTime));
    }

    public boolean isDownloadFinish() {
        return state == TASK_STATE_FINISH;
    }

    public List<TilesIndexBound> getDownloadBound() {
        return getBounds(geometry, levels, schema);
    }

    /**
     * Uses only the bounding envelope of the geometry, so tiles inside that rectangle but outside
     * the shape are included. It returns one bound per level in the order of levels, and geometry
     * must be non-null.
     */
    public static List<TilesIndexBound> getBounds(IGeometry geometry, int[] levels, TileSchema schema) {
        List<TilesIndexBound> tilesIndexBounds = new ArrayList<>();
        Envelope enve = geometry.getEnvelope();
        double nLeft = enve.getXMin();
        double nRight = enve.getXMax();
        double nBtm = enve.getYMin();
        double nTop = enve.getYMax();
        for (int level : levels) {
            TilesIndexBound b = schema.getTilesIndexBound(level, nLeft, nRight, nBtm, nTop);
            tilesIndexBounds.add(b);
        }
        return tilesIndexBounds;
    }

    public void updateGeometry(IGeometry geometry) {
        this.geometry = geometry;
    }

    public long getTileCount() {
        return totalCount;
    }

    public boolean isDelete() {
        return state == TASK_STATE_DELETE;
    }

    public int getIndex() {
        // Reads the number between "任务" and the next ")": a name ending in "任务3)" gives 3. Names
        // without "任务", with nothing after it or with a non-numeric part return 0.
        if (taskName.contains("任务")) {
            try {
                String index = taskName.split("任务")[1].split("\\)")[0];
                return Integer.parseInt(index);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public void setIsPublicTask(boolean isPublicTask) {
        this.isPublicTask = isPublicTask;
    }

    public boolean isPublicTask() {
        return isPublicTask;
    }

    public void setTileCount(long _count) {
        this.totalCount = _count;
    }

    public void setStartTime(long _startTime) {
        this.startTime = _startTime;
    }

    /**
     * Returns the live counter, so downloaders update it in place; only construction replaces the
     * instance.
     */
    public AtomicInteger getDownloadCount() {
        return downloadCount;
    }

    public boolean isDownloading() {
        // Treats tile calculation as active work, the same as downloading.
        return state == TASK_STATE_DOWNLOADING || state == TASK_STATE_CALC_TILES;
    }

    public boolean isPause() {
        return state == TASK_STATE_PAUSE || state == TASK_STATE_PAUSE_CALC;
    }

    public String getZdbDir() {
        return MapzoneConfig.getInstance().getMZRootPath() + "/" + "离线地图" + "/";
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isInterrupt() {
        return state == TASK_STATE_EXCEPTION_INTERRUPT;
    }

    public boolean isServiceException() {
        return state == TASK_STATE_SERVICE_EXCEPTION;
    }

    public String getZdbName() {
        return "TaskTilesInfo_" + id + ".zdb";
    }

    public boolean isCalcTile() {
        // Covers the three calculation states; pause uses this check to decide which paused state
        // to enter.
        return state == TASK_STATE_WAITING_CALC || state == TASK_STATE_CALC_TILES || state == TASK_STATE_PAUSE_CALC;
    }

    public void setId(long _id) {
        this.id = _id;
    }

    public void pause() {
        // A task that is still calculating tiles pauses into TASK_STATE_PAUSE_CALC so calculation
        // can continue later; any other state, including finished or deleted, becomes
        // TASK_STATE_PAUSE.
        if (isCalcTile()) {
            state = TASK_STATE_PAUSE_CALC;
        } else {
            state = TASK_STATE_PAUSE;
        }
    }
}
