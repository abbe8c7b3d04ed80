/*
 * Collects a record's multimedia attachments from two sources and groups them for a grid display.
 * One source is rows of FS_DOCUMENT matched by table id and record guid; the other is image, video
 * and audio files found under a directory. loadData runs getAdjunctList on a background task and
 * passes the resulting list to an ILoadListen. Database rows become beans through
 * dataRow2AbstractAdjunct, and files through fileToAdjunctBean. The extension lists and
 * isRecursion are static state shared by every caller, and fileToAdjunctBean fills the lists
 * lazily through init. photoListGrouping then groups the list either through the listener set on
 * MPhotoGridActivity or by calendar day, newest first.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.lorvetec_utils_camera.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageCache;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.FileUtils;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

public class ShowPhotoHelper {

    // 按时间倒序排列
    private static Comparator<AbstractAdjunct> comparator = new Comparator<AbstractAdjunct>() {
        // Orders by getTime descending. With lh at 100 and lh2 at 200, result is 100, so 1 is
        // returned and lh sorts after lh2. The long difference is mapped to -1, 0 or 1 instead of
        // being cast, because casting it to int could lose its sign.
        @Override
        public int compare(final AbstractAdjunct lh, final AbstractAdjunct lh2) {
            long result = lh2.getTime() - lh.getTime();
            if (result > 0){
                return 1;
            }else if (result < 0){
                return -1;
            }else {
                return 0;
            }
        }
    };

    /**
     * Null until init runs. Entries are lowercase and include the leading dot, and are compared
     * with the lowercased extension in fileToAdjunctBean.
     */
    private static ArrayList<String> videoFileExtensions;

    private static ArrayList<String> imageFileExtensions;

    private static ArrayList<String> audioFileExtensions;

    // 是否遍历收搜多媒体文件夹（默认true）
    public static boolean isRecursion = true;

    /**
     * Replaces all three lists with fresh ones on every call, so anything added to them earlier is
     * dropped.
     */
    public static void init() {
        videoFileExtensions = new ArrayList<String>();
        videoFileExtensions.add(".mp4");
        imageFileExtensions = new ArrayList<String>();
        imageFileExtensions.add(".jpg");
        imageFileExtensions.add(".png");
        imageFileExtensions.add(".webp");
        audioFileExtensions= new ArrayList<>();
        audioFileExtensions.add(".wav");

    }

    /**
     * Builds a new fetcher on every call, with a memory cache sized from the device's available
     * memory and square thumbnails sized to fit gridNumber columns.
     */
    public static ImageFetcher createImageFetcher(FragmentActivity activity,int gridNumber){
        // 设置图片缓存大小为程序最大可用内存的1/4
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.25f);

        // 获得当前图片的宽高值
        int mImageThumbSize=calcIamgeSize(activity,gridNumber);

        ImageFetcher mImageFetcher = new ImageFetcher(activity, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.mipmap.image_grid_empty);
        mImageFetcher.DECODE_MODE = 2;
        mImageFetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);

        return mImageFetcher;
    }


    // 计算图片的宽高
    private static int calcIamgeSize(final FragmentActivity activity,int gridNumber) {
        // Gets the display metrics.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Gets the absolute width and height available to the UI in pixels
        double displayWidth = displayMetrics.widthPixels * 1.0;
        // An 8 dp margin in pixels. With widthPixels 1080, density 3 and gridNumber 4, the margin
        // is 24, (1080 - 24) / 4 is 264, and 264 - 24 gives a 240 px cell.
        double displayDensity = 8 * displayMetrics.density;
        // Calculates the width of the view.
        double viewWidth = ((displayWidth - displayDensity) / gridNumber) - displayDensity;
        return (int) viewWidth;
    }

    /**
     * 根据这个矢量上的guid修改图片显示
     *
     * @param tableName
     * @param mzguid
     */
    public static void loadData(final Context context, final String photoDir,
                                final String tableName,final String mzguid, final ILoadListen loadListen) {
        // With an empty photoDir and no table name or record id there is nothing to load, and the
        // listener is never called.
        if (TextUtils.isEmpty(photoDir) && (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(mzguid))){
            return;
        }
        // getAdjunctList runs in doingOperate, and the listener is called from resultOperate with
        // the data the task hands back.
        new MzCommonTask(context, R.string.loaddata, false, new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                return getAdjunctList(photoDir, tableName, mzguid);
            }

            @Override
            public boolean resultOperate(Context context, Object data) {
                if (data == null) {
                    return false;
                }
                @SuppressWarnings("unchecked")
                ArrayList<AbstractAdjunct> imageBeans = (ArrayList<AbstractAdjunct>) data;
                loadListen.onLoadComplete(imageBeans);
                return false;
            }

            @Override
            public void resultCancel(Context context) {
            }

        }).execute();
    }

    /**
     * Receives the combined list from loadData, which may be empty when nothing matched.
     */
    public static interface ILoadListen{

        public void onLoadComplete(ArrayList<AbstractAdjunct> adjunctLists);
    }

    /**
     * Database rows are added first, then files from photoDir that are not already in the list
     * according to the beans' equals. Each source is skipped when its inputs are empty. The result
     * is never null.
     */
    public static ArrayList<AbstractAdjunct> getAdjunctList(String photoDir, String tableName, String mzguid) {
        ArrayList<AbstractAdjunct> beans = new ArrayList<AbstractAdjunct>();

        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)) {
            IDataProvider zDbDataProvider = DataManager.getInstance().getZDBDataProvider();
            // Returning here also skips the photoDir scan below, so a missing provider yields an
            // empty list even when photoDir is set.
            if (zDbDataProvider == null){
                MZLog.MZStabilityLog("浏览图片出错：DataManager.getInstance().getZDBDataProvider() 返回为NULL,  其他信息： tableName = " + tableName
                        + " , mzguid = " + mzguid);
                return beans;
            }
            // 转义单引号，防止拼接SQL时被注入
            String sql = "SELECT ADJUNCT_TYPE," + "ADJUNCT_PATH," + "ADJUNCT_NAME," + "ADJUNCT_LON,"
                    + "ADJUNCT_LAT," + "ADJUNCT_TIME," + "ADJUNCT_AUTH," + "ADJUNCT_INFO"
                    + " FROM FS_DOCUMENT WHERE MAIN_BODY_TABLE_ID='" + tableName.replace("'", "''") + "' " + "AND MAIN_BODY_GUID " +
                    " like "
                    + " '%" + mzguid.replace("'", "''") + "%'";

            // The LIKE pattern wraps mzguid in %, so any MAIN_BODY_GUID containing it as a
            // substring matches. For example, a guid of ab also matches xab1.
            RecordSet adjuncts = zDbDataProvider.rawQuery(sql);
            if (adjuncts.size() > 0) {
                for (DataRow adjunctDr : adjuncts.getDataRows()) {
                    AbstractAdjunct adjunct = dataRow2AbstractAdjunct(adjunctDr, tableName, mzguid);
                    // Null comes back only when an exception is thrown before a bean is created,
                    // such as while reading ADJUNCT_TYPE. Such rows are skipped.
                    if (adjunct != null) {
                        beans.add(adjunct);
                    }

                }
            }
        }
        if (!TextUtils.isEmpty(photoDir)) {
            // 当路径中出现//替换为/
            String dir = photoDir.replace("//", "/");
            // If photoDir names a single file rather than a directory, this yields at most that
            // one bean.
            ArrayList<AbstractAdjunct> metaDatas = ShowPhotoHelper.getFileList(dir);
            for (AbstractAdjunct metaData : metaDatas) {
                if (!beans.contains(metaData)) {
                    beans.add(metaData);
                }
            }
        }
        return beans;
    }

    /**
     * 查询关联多媒体表中的地址
     *
     * @param adjunctDr
     * @param tableName
     * @param guid
     */
    private static AbstractAdjunct dataRow2AbstractAdjunct(DataRow adjunctDr, String tableName, String guid) {
        AbstractAdjunct adjunct = null;

        String path = null;
        // 若判断是视频则读取视频路径，否则读取照片路径
        try {
            // Only type 2 becomes a VideoBean; every other value is read as a picture. The file
            // path is the configured directory for this guid and table with ADJUNCT_NAME appended,
            // while ADJUNCT_PATH is stored separately.
            if (adjunctDr.getIntValue("ADJUNCT_TYPE") == 2) {
                adjunct = new VideoBean();

                path = MapzoneConfig.getInstance().getMZVidioPath(guid, tableName)+adjunctDr.getValue("ADJUNCT_NAME");

            } else {
                adjunct = new ImagePicBean();

                path = MapzoneConfig.getInstance().getMZPicturePath(guid, tableName)+adjunctDr.getValue("ADJUNCT_NAME");
            }

            // Any exception from here on is caught below, and the partly filled bean is still
            // returned.
            adjunct.setFileName(adjunctDr.getValue("ADJUNCT_NAME"));
            adjunct.setPath(path);
            adjunct.setAdjunctPath(adjunctDr.getValue("ADJUNCT_PATH"));
            adjunct.setxCoor(adjunctDr.getDoubleValue("ADJUNCT_LON"));
            adjunct.setyCoor(adjunctDr.getDoubleValue("ADJUNCT_LAT"));
            String timeStamp = adjunctDr.getValue("ADJUNCT_TIME");
            if (!TextUtils.isEmpty(timeStamp)) {
                // If the text does not match yyyyMMddHHmmss, dateToStamp returns it unchanged and
                // parseLong may throw. The time is then left unset and the other fields are still read.
                try {
                    adjunct.setTime(Long.parseLong(dateToStamp(timeStamp)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            adjunct.setAdjunctAuth(adjunctDr.getValue("ADJUNCT_AUTH"));

            // 获得多媒体表中的扩展信息
            adjunct.setCustomInfo(AdjunctUtil.parseCustomInfo(adjunctDr.getValue("ADJUNCT_INFO")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adjunct;
    }

    /**
     * 将时间字符串转为时间戳
     *
     * @param s
     * @return
     */
    public static String dateToStamp(String s) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. It
        // parses in the device's default time zone and, being lenient by default, rolls
        // out-of-range fields over rather than failing.
        String res = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the input is returned unchanged, so callers must be ready for a
            // non-numeric result.
            res = s;
        }
        return res;
    }

    /**
     * A missing or unreadable path gives an empty list, and a plain file gives at most one bean. A
     * directory's entries are read in the order listFiles returns them, which is not guaranteed.
     */
    private static ArrayList<AbstractAdjunct> getFileList(String path) {
        File root = new File(path);
        ArrayList<AbstractAdjunct> list = new ArrayList<AbstractAdjunct>();

        if (!root.exists() || !root.canRead()) {
            return list;
        } else if (root.isFile()) {
            // 先提取多媒体的信息，判断是否为多媒体文件
            AbstractAdjunct metaData = fileToAdjunctBean(root);
            if (metaData != null) {
                list.add(metaData);
            }
        } else if (root.isDirectory()) {
            File[] files = root.listFiles();
            for (File file : files) {
                // When isRecursion is false, subdirectories fall through to fileToAdjunctBean like
                // files, and are added only if their name ends in a known extension.
                if (file.isDirectory() && isRecursion) {
                    // 递归遍历子目录
                    ArrayList<AbstractAdjunct> fileList = getFileList(file.getAbsolutePath());
                    if (fileList != null) {
                        list.addAll(fileList);
                    }
                } else {
                    // 先提取多媒体的信息，判断是否为多媒体文件
                    AbstractAdjunct metaData = fileToAdjunctBean(file);
                    if (metaData != null) {
                        list.add(metaData);
                    }
                }

            }
        }

        return list;
    }

    /**
     * 将文件转化为文件信息Bean
     *
     * @param file
     * @return
     */
    public static AbstractAdjunct fileToAdjunctBean(File file) {

        // Lazy setup, so callers do not have to call init before the first conversion.
        if (imageFileExtensions == null || videoFileExtensions == null || audioFileExtensions==null) {
            init();
        }

        AbstractAdjunct result = null;

        String fileName = file.getPath();

        String extendName = FileUtils.getExtension(fileName);

        // Lowercasing lets names such as PHOTO.JPG match the lowercase list entries.
        extendName = extendName.toLowerCase();

        if (imageFileExtensions.contains(extendName.toLowerCase())) {

            result = new ImagePicBean();

            result.setFileName(file.getName());
            result.setPath(file.getPath());
            CameraUtil.analysisExtraData(result);
        } else if (videoFileExtensions.contains(extendName.toLowerCase())) {
            VideoBean videoBean = new VideoBean();
            videoBean.setFileName(file.getName());
            videoBean.setPath(file.getPath());
            // Video is marked with type 2 and audio below with type 3; both use VideoBean. Image
            // beans get no type here.
            videoBean.setType(2);

            CameraUtil.analysisExtraData(videoBean);
            result = videoBean;
        }else if (audioFileExtensions.contains(extendName.toLowerCase())) {
            VideoBean videoBean = new VideoBean();
            videoBean.setFileName(file.getName());
            videoBean.setPath(file.getPath());
            videoBean.setType(3);

            CameraUtil.analysisExtraData(videoBean);
            result = videoBean;
        }
        // Null for any other extension; callers skip it.
        return result;
    }


    /**
     * The custom listener is used only when isGrouping is true and
     * MPhotoGridActivity.groupingPhotoListen is set; otherwise grouping is by day. Both paths
     * reorder listDatas in place.
     */
    public static List<ArrayList<AbstractAdjunct>> photoListGrouping(ArrayList<AbstractAdjunct> listDatas,boolean isGrouping){
       List<ArrayList<AbstractAdjunct>> arrayListList=null;
       if (isGrouping){
           if (MPhotoGridActivity.groupingPhotoListen!=null){
               arrayListList=customGroupingPhoto(listDatas,MPhotoGridActivity.groupingPhotoListen);
           }else{
               arrayListList=defaultGroupingPhoto(listDatas);
           }
       }else{
           arrayListList=defaultGroupingPhoto(listDatas);
       }
       return arrayListList;
    }

    /**
     * Groups share whatever name the listener returns for each item, and that name also becomes
     * its display time. Items keep their input order within a group.
     */
    private static List<ArrayList<AbstractAdjunct>> customGroupingPhoto(ArrayList<AbstractAdjunct> listDatas,MPhotoGridActivity.IGroupingPhotoListen groupingPhotoListen){
        List<ArrayList<AbstractAdjunct>> arrayListList = new ArrayList<>();
        if (listDatas == null) {
            return arrayListList;
        }
        HashMap<String,ArrayList<AbstractAdjunct>> groupMap=new HashMap<>();
        for (AbstractAdjunct adjunct : listDatas) {
            String time=groupingPhotoListen.getImageGroupName(adjunct);
            adjunct.setTimeForShow(time);
            ArrayList<AbstractAdjunct> groupList=groupMap.get(time);
            if (groupList==null){
                groupList=new ArrayList<>();
                groupMap.put(time,groupList);
            }
            groupList.add(adjunct);
        }
        // HashMap gives no defined group order. listDatas is rewritten below by concatenating the
        // groups, so the flat list and the grouped list stay in the same order.
        arrayListList.addAll(groupMap.values());
        listDatas.clear();
        for (int i=0;i<arrayListList.size();i++){
            ArrayList<AbstractAdjunct> temp=arrayListList.get(i);
            for (int j=0;j<temp.size();j++){
                listDatas.add(temp.get(j));
            }
        }
        return arrayListList;
    }

    private static List<ArrayList<AbstractAdjunct>> defaultGroupingPhoto(ArrayList<AbstractAdjunct> listDatas){

        List<ArrayList<AbstractAdjunct>> arrayListList = new ArrayList<>();
        if (listDatas == null) {
            return arrayListList;
        }
        // Sorting newest first makes items of the same day adjacent, which the single pass below
        // relies on.
        Collections.sort(listDatas,comparator);

        ArrayList<AbstractAdjunct> mGroupArrays = new ArrayList<>();
        String endTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        for (AbstractAdjunct adjunct : listDatas) {
            long time = adjunct.getTime();
            String thisDate;
            // Times of zero or less get the unknown-date label. They sort last, so they form one
            // final group.
            if (time > 0) {
                try {
                    // The round trip through a string leaves time unchanged. The date is formatted
                    // in the default locale and time zone.
                    Date date = new Date(Long.parseLong(time + ""));
                    thisDate = sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    thisDate = "未知日期";
                }
            } else {
                thisDate = "未知日期";
            }
            adjunct.setTimeForShow(thisDate);
            // The first item, or one with the same day as the previous item, stays in the current
            // group. A different day closes the current group and starts a new one. For times on
            // day A at 10:00, day A at 08:00 and then day B, this gives [A 10:00, A 08:00] and
            // [B].
            if (endTime == null || thisDate.equals(endTime)) {
            } else {
                arrayListList.add(mGroupArrays);
                mGroupArrays = new ArrayList<>();
            }
            mGroupArrays.add(adjunct);
            endTime = thisDate;
        }
        // Adds the last open group. An empty input leaves it empty and returns an empty list.
        if (!mGroupArrays.isEmpty()) {
            arrayListList.add(mGroupArrays);
        }
        return arrayListList;
    }
}
