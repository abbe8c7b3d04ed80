/*
 * Holds one offline tile download task: its id, name, tile source, target path, zoom levels, area
 * geometry and tile schema, plus a state kept in step with storage through taskDBHelper. State
 * changes go through setState, which saves each change and ignores all changes once the task is
 * finished or deleted. On finishing, the manager recomputes the geometry and, when the offline
 * path type is 1, re-inserts the task marked public. getDownloadBound turns the area's bounding
 * box into one tile index range per level and caches it. taskDBHelper must be non-null before
 * setState or updateGeometry runs, since both call it directly.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzOfflineDownloadTask {


    public final static int TASK_STATE_WAITING = 0;
    public final static int TASK_STATE_DOWNLOADING = 1;
    public final static int TASK_STATE_PAUSE = 2;
    public final static int TASK_STATE_FINISH = 3;
    public final static int TASK_STATE_DELETE = 4;

    ITaskDBHelper taskDBHelper;

    long id;
    /**
     * 任务名称
     */
    String taskName;



    String url;



    String sourceKey;

    /**
     * 下载路径
     */
    String downloadPath;
    
    int[] levels;
    
    String HDPI;

    IGeometry geometry;

    TileSchema schema;

    long createTime;

    private final static String TASK_STRING = "任务";

    /**
     * HDPI always starts empty here, whatever the caller's data.
     */
    public MzOfflineDownloadTask(long id, String taskName, String url, String sourceKey, String downloadPath,
                                 int[] levels, TileSchema tileSchema, IGeometry downloadGometry, long createTime, long tileCount, int state) {
        this.id = id;
        this.state = state;
        this.HDPI = "";
        this.taskName = taskName;
        this.url = url;
        this.sourceKey = sourceKey;
        this.downloadPath = downloadPath;
        this.levels = levels;
        this.schema = tileSchema;
        this.geometry = downloadGometry;
        this.createTime = createTime;
        this.tileCount = tileCount;
    }

    public MzOfflineDownloadTask(
            String taskName, String url, String sourceKey, String downloadPath, int[] levels, TileSchema tileSchema,
            IGeometry downloadGometry) {
        // A new task gets id -1, the current time, tile count -1 and the waiting state.
        this(-1L, taskName, url, // 默认没有id,默认未启用
                sourceKey, downloadPath, levels, tileSchema, downloadGometry, System.currentTimeMillis(), -1, TASK_STATE_WAITING);
    }

    public long getId() {
        return id;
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

    /**
     * Built from the global root path only, so every task returns the same folder.
     */
    public String getDownloadInfoPath() {
        return MapzoneConfig.getInstance().getMZRootPath() + "/离线地图/";
    }

    public int[] getLevels() {
        return levels;
    }

    /**
     * Joins levels with commas, e.g. {3, 5, 8} gives "3,5,8"; an empty array gives "".
     */
    public String getLevelStr() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (int i : levels) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(",");
            }

            stringBuilder.append(Integer.toString(i));
        }
        return stringBuilder.toString();
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public IGeometry getGeometry() {
        return geometry;
    }

    public byte[] getBlob() {
        if (geometry != null) {
            return geometry.getBlob();
        }
        return null;
    }

    public String getHDPI() {
        return HDPI;
    }

    public int getState() {
        // Locks on this so reads pair with the check-and-set in setState.
        synchronized (this) {
            return state;
        }
    }

    public void setState(int state) {
        synchronized (this) {
            // Finished and deleted are final states: later calls change nothing and save nothing.
            if (this.state == TASK_STATE_FINISH || this.state == TASK_STATE_DELETE) {
                return;
            }
            this.state = state;
            this.taskDBHelper.save(this);
        }
        // Runs outside the lock, and only on the call that moves the task into the finished state,
        // because a task already finished returned above.
        if (state == TASK_STATE_FINISH) {
            MzOfflineTaskManager manager = MzOfflineTaskManager.getInstance();
            // 更新geometry
            manager.makeGeometry(this);
            // With path type 1 the stored row is removed and the task is inserted again flagged as
            // public.
            if (MapzoneConfig.getInstance().getOfflinePathType() == 1) {
                manager.deleteTaskInDB(this);
                this.setIsPublicTask(true);
                this.state = TASK_STATE_FINISH;
                manager.insertTask(this);
            }
        }
    }

    /**
     * Written under the lock in setState, but isDownloadFinish and isDelete read it without
     * locking.
     */
    int state;

    /** @noinspection UnusedDeclaration */
    public long getCreateTime() {
        return createTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getStrTime() {
        // Formats the creation time as year/month/day hour:minute in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(createTime));
    }

    public boolean isDownloadFinish() {
        return state == MzOfflineDownloadTask.TASK_STATE_FINISH;
    }

    List<TilesIndexBound> bounds;

    public List<TilesIndexBound> getDownloadBound() {
        // Computed once; later updateGeometry or setSchema calls do not refresh the cached list.
        if (bounds == null) {
            bounds = getBounds(geometry, levels, schema);
        }
        return bounds;
    }

    /**
     * Uses only the geometry's envelope, so each level covers the bounding rectangle, not the
     * exact shape; results follow the order of levels.
     */
    public static List<TilesIndexBound> getBounds(IGeometry tiledArea, int[] levels, TileSchema tileSchema) {
        List<TilesIndexBound> result = new ArrayList<TilesIndexBound>();
        Envelope mercatorEnv = tiledArea.getEnvelope();
        double xMin = mercatorEnv.getXMin();
        double xMax = mercatorEnv.getXMax();
        double yMin = mercatorEnv.getYMin();
        double yMax = mercatorEnv.getYMax();
        for (int level : levels) {
            TilesIndexBound bound = tileSchema.getTilesIndexBound(level, xMin, xMax, yMin, yMax);
            result.add(bound);
        }
        return result;
    }

    public void updateGeometry(IGeometry geometry) {
        this.geometry = geometry;
        // The new geometry is persisted right away through the helper.
        taskDBHelper.saveGeometry(this);
    }

    /**
     * 任务的瓦片数量
     */
    long tileCount = -1;

    void setTileCount(long count) {
        tileCount = count;
    }

    public long getTileCount() {
        return tileCount;
    }

    public boolean isDelete() {
        return state == MzOfflineDownloadTask.TASK_STATE_DELETE;
    }

    /**
     * Reads the number between the marker and ")": for "地图(任务12)" the split gives "12)", then
     * "12", so 12. Text that is not a number, or a name ending in the marker, fails and yields 0.
     */
    public int getIndex() {
        if (taskName.contains(TASK_STRING)) {
            try {
                String indexStr = taskName.split(TASK_STRING)[1].split("\\)")[0];
                return Integer.parseInt(indexStr);
            } catch (Exception e) {
                MapControl.saveError(e);
            }
            return 0;
        }
        return 0;
    }
    
    /**
     * 是否为公共目录下的(内部存储的公共目录)
     */
    private boolean isPublicTask = false;

    /**
     * 设置是否为公共目录
     */
    public void setIsPublicTask(boolean isPublic) {
        isPublicTask = isPublic;
    }

    public boolean isPublicTask() {
        return isPublicTask;
    }

    /**
     * Equality is by id alone, so all unsaved tasks (id -1) compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MzOfflineDownloadTask) {
            MzOfflineDownloadTask task = (MzOfflineDownloadTask) o;
            if (id == task.id) {
                return true;
            }
        }
        return false;
    }
}
