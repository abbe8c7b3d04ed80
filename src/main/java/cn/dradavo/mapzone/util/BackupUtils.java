/*
 * Makes a manual backup of the open project to the local backup folder, an external SD card or a
 * USB OTG drive. backUp picks the destination root and creates a folder named after the data under
 * it. It then checks free space against 20 MiB plus the attachments not yet copied. The project
 * files are copied into a timestamped folder, zipped to "<folder>.back", and the folder is
 * deleted. Attachments are copied incrementally, tracked by a list file whose first line holds the
 * backup time and whose other lines hold one key per copied attachment. getLastBackUpTime reads
 * that first line at each destination and returns the newest. The constructor must set the
 * destination fields through initBackUpPath before any other call, because later methods
 * dereference backUp and backUpToUSBOTG.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.DataServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class BackupUtils {
    /**
     *根据BACKUP_TO_ 来区分,
     * BACKUP_TO_ROOTPATH==0 备份到主目录下，
     * BACKUP_TO_SDPATH ==1备份到sd路径下
     * BACKUP_TO_OTSPATH ==2 备份到OTS路径下
     */
    public static final String BACKUP = "BACKUP";
    public static final String BACKUP_ALL = "BACKUP_ALL";
    public static final String BACKUP_DATA = "BACKUP_DATA";
    public static final String BACKUP_DATA_AND_ATTACHMENT = "BACKUP_DATA_AND_ATTACHMENT";
    /**
     * backUp switches on these three strings to pick the destination root.
     */
    public static final String BACKUP_TO_ROOTPATH = "BACKUP_TO_ROOTPATH";//备份到本地备份目录
    public static final String BACKUP_TO_SDPATH = "BACKUP_TO_SDPATH";//备份到sd卡路径
    public static final String BACKUP_TO_OTSPATH = "BACKUP_TO_OTSPATH";//备份到OTG路径

    /**
     * Error codes are negative so that 0 can mean success, as backUpDataAndPhoto and
     * getErrorMessage treat it.
     */
    public static final int BACKUP_ERROR_NOT_OPEN_DATA = -1;//没有打开数据
    public static final int BACKUP_ERROR_OTHER = -2;//备份失败
    public static final int BACKUP_ERROR_NOT_SDCARD = -3;//没有SD卡
    public static final int BACKUP_ERROR_NOT_USBOTG = -4;//没有OTG的U盘
    public static final int BACKUP_ERROR_SPACE_NOT_ENOUGH = -5;//空间不足
    public static final int BACKUP_COPY_ERROR = -6;//文件复制失败

    public static final String BACKUP_ERROR_TAG = "手工备份失败";

    /**
     * Set by initBackUpPath; backUpToSD stays null when no SD path is given.
     */
    private File backUp;
    private File backUpToSD;
    private File backUpToUSBOTG;
    private Context context;
    private MapzoneConfig config;


    public BackupUtils(String sdCard, String usbCard, Context context) {
        this.context = context;
        config = MapzoneConfig.getInstance(context);
        initBackUpPath(sdCard, usbCard);
    }

    /**
     * @description 备份 总路由
     */
    public int backUp(String type, List<ProjectCheckErrorBean> errorBeans) throws IOException {
        MZLog.MZStabilityLog("backUp手工备份开始");
        // Every destination path nests under the data name, so without one nothing can be placed
        // and the call stops here.
        if (TextUtils.isEmpty(config.getDataName())) {
            errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "没有打开数据", BACKUP_ERROR_NOT_OPEN_DATA));
            return BACKUP_ERROR_NOT_OPEN_DATA;
        }

        String rootPath = "";
        // A type other than the three constants leaves rootPath empty; getSDAvailableSize then
        // reports zero free bytes and the call ends with the space error.
        switch (type) {
            case BACKUP_TO_ROOTPATH:
                rootPath = backUp.getAbsolutePath();
                break;
            case BACKUP_TO_SDPATH:
                if (null == backUpToSD || !backUpToSD.exists()) {
                    errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "没有找到外置sd卡", BACKUP_ERROR_NOT_SDCARD));
                    return BACKUP_ERROR_NOT_SDCARD;
                }
                rootPath = backUpToSD.getAbsolutePath();
                break;
            case BACKUP_TO_OTSPATH:
                // The OTG folder is created on demand. If mkdirs fails, for example because no
                // drive is mounted, the second exists check reports the missing drive.
                if (!backUpToUSBOTG.exists()) {
                    backUpToUSBOTG.mkdirs();
                }
                if (backUpToUSBOTG.exists()) {
                    rootPath = backUpToUSBOTG.getAbsolutePath();
                } else {
                    errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "没有找到usbotg", BACKUP_ERROR_NOT_USBOTG));
                    return BACKUP_ERROR_NOT_USBOTG;
                }
                break;
        }
        // Creates <root>/<data name> before the space check, so the folder exists even when the
        // backup then fails for lack of space.
        File backUpFilePath = getBackUpDataNamePath(rootPath);
        MZLog.MZStabilityLog("手工备份备份目录：" + backUpFilePath);
        // This file records which attachments were already copied to this destination; the space
        // check and the attachment copy both read it.
        File listFile = new File(backUpFilePath + "/附件名称列表.list");
        boolean isNotEnoughSpace = !haveEnoughSpace(rootPath, listFile);
        MZLog.MZStabilityLog("手工备份是否有足够的空间：" + isNotEnoughSpace);
        if (isNotEnoughSpace) {
            errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "空间不够", BACKUP_ERROR_SPACE_NOT_ENOUGH));
            return BACKUP_ERROR_SPACE_NOT_ENOUGH;
        } else {
            return backUpDataAndPhoto(backUpFilePath, listFile, errorBeans);
        }
    }

    public File getBackUpDataNamePath(String rootPath) {
        // Makes the per-data folder if it is missing and returns it either way.
        File dataName = new File(rootPath + "/" + config.getDataName());
        if (!dataName.exists()) {
            dataName.mkdirs();
        }
        return dataName;
    }

    public void initBackUpPath(String sdCard, String usbCard) {
        // The local backup folder is always created; the SD folder is created only when an SD path
        // is given; the OTG path is only computed here.
        backUp = new File(MapzoneConfig.getInstance().getMZBackUpPath());
        if (!backUp.exists()) {
            backUp.mkdirs();
        }
        if (!TextUtils.isEmpty(sdCard)) {
            context.getExternalFilesDir(null);
            // Points at the app-specific files folder on the given card, the same layout the
            // platform uses for the app's external storage.
            backUpToSD = new File(sdCard + "/Android/data/" + context.getPackageName() + "/files");
            if (!backUpToSD.exists()) {
                backUpToSD.mkdirs();
            }
        }

        backUpToUSBOTG = new File(usbCard + "/" + config.getAppName());

    }

    /**
     * @description 增量备份附件，已在列表中的附件不再备份
     */
    private boolean backUpAttachment(List<String> guidlist, String photoPath) {
        MZLog.MZStabilityLog("开始手工备份附件");
        // Attachments live under a "附件" folder beside the first .zdb file found in the folder of
        // the last opened map file.
        File zdbFile = getZdbFile(new File(config.getLastMzmapPath()).getParentFile());

        IDataProvider provider = DataManager.getInstance().getMetaDataProvider();
        // Attachment rows come from the FS_DOCUMENT table of the SQLite metadata provider; any
        // other provider returns false without copying.
        if (provider != null && provider instanceof SQLiteDataProvider) {
            SQLiteDataProvider dataProvider = (SQLiteDataProvider) provider;

            //判断fs_document表是否存在，不存在不进行附件备份
            if (!dataProvider.isHaveTable("FS_DOCUMENT")) {
                MZLog.MZStabilityLog("手工备份附件错误：FS_DOCUMENT不存在");
                return false;
            }

            RecordSet fsDocuments = dataProvider.rawQuery("SELECT * FROM FS_DOCUMENT");
            StringBuilder tempBuilder = new StringBuilder();
            if (fsDocuments != null && fsDocuments.size() != 0) {
                List<DataRow> dataRows = fsDocuments.getDataRows();
                String parent = zdbFile.getParent();
                for (DataRow dataRow : dataRows) {
                    // The builder is reused, so it is cleared for each row before the source path
                    // is built.
                    tempBuilder.delete(0, tempBuilder.length());
                    String dPath = dataRow.getValue("ADJUNCT_PATH");
                    String dName = dataRow.getValue("ADJUNCT_NAME");
                    String attGuid = dataRow.getValue("MAIN_BODY_GUID");

                    // Keys have the form "<MAIN_BODY_GUID>_<ADJUNCT_NAME>\n", with the newline, so
                    // they compare equal to the lines read back by getListFile; for example guid
                    // "abc" and name "1.jpg" give "abc_1.jpg\n".
                    if (guidlist.contains(attGuid + "_" + dName + "\n")) {
                        continue;
                    }

                    // Recorded after the copy; a row whose source file is absent is still marked
                    // as done and is skipped on later runs, while a failed copy is retried.
                    tempBuilder.append(parent).append("/附件/")
                            .append(dPath).append("/").append(dName);
                    File originAtt = new File(tempBuilder.toString());
                    File tagetAtt = new File(photoPath + "/附件/"
                            + dPath + "/" + dName);
                    if (originAtt.exists()) {
                        DataServiceUtils.copyfile(originAtt, tagetAtt, true);
                        // A copy counts as done only when the target exists and its length equals
                        // the source's.
                        if (!tagetAtt.exists() || tagetAtt.length() != originAtt.length()) {
                            continue;
                        }
                    }
                    // Adds to the caller's list in place; backupPhotos writes the whole list back
                    // afterwards.
                    guidlist.add(attGuid + "_" + dName + "\n");
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * @description 读取附件名称列表文件，首行为备份时间
     */
    private List<String> getListFile(File listFile, String backUpTime) {
        // Each line is kept with "\n" appended so entries match the keys built in
        // backUpAttachment. Any exception returns null instead of a list.
        try {
            List<String> contents = new ArrayList<>();
            if (listFile.exists()) {
                InputStream instream = new FileInputStream(listFile);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    contents.add(line + "\n");
                }
                instream.close();
                // A null or empty backUpTime leaves the stored first line as read, which is how
                // getLastBackUpTime reads the file without changing it. haveEnoughSpace passes
                // "0", which only replaces that line in memory.
                if (!TextUtils.isEmpty(backUpTime)) {
                    // The first line always holds the backup time; an existing but empty file
                    // gets it added.
                    if (contents.isEmpty()) {
                        contents.add(backUpTime + "\n");
                    } else {
                        contents.set(0, backUpTime + "\n");
                    }
                }
            } else {
                // A missing file yields just the time line; with a null time this is "null\n",
                // which getLastBackUpTime fails to parse and counts as 0.
                contents.add(backUpTime + "\n");
            }
            return contents;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @description 编辑指定附件记录
     */
    private void editListFile(File listFile, List<String> contents) {
        // Overwrites the whole file in list order, so the time entry stays on the first line.
        try {
            if (!listFile.exists()) {
                listFile.createNewFile();
            }
            FileWriter writer = new FileWriter(listFile);
            for (int i = 0; i < contents.size(); i++) {
                writer.write(contents.get(i));
            }
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 获取上次备份时间
     */
    public long getLastBackUpTime() {
        // Reads the time line at the SD, OTG and local destinations in turn; a missing, empty or
        // unparseable line counts as 0. The times are yyyyMMddHHmmss digits, so comparing them as
        // longs follows time order.
        long latestBackupTimeOfBackUpSDPath = 0;
        if (null != backUpToSD && backUpToSD.exists()) {
            String dataPath = backUpToSD.getAbsolutePath();
            File backDataFile = new File(dataPath + "/" + config
                    .getDataName());
            List<String> fileNames = getListFile(
                    new File(backDataFile + "/附件名称列表.list"), null);
            String firstLine = fileNames.isEmpty() ? "" : fileNames.get(0);
            try {
                latestBackupTimeOfBackUpSDPath = Long.parseLong(firstLine.replace("\n", ""));
            } catch (Exception e) {

            }
        }

        long latestBackupTimeOfBackupUSBOTG = 0;
        // Unlike backUpToSD, this field is not null-checked, so initBackUpPath must already have
        // set it.
        if (backUpToUSBOTG.exists()) {
            String dataPathOfBackupUSBOTG = backUpToUSBOTG.getAbsolutePath();
            File fileOfBackupUSBOTG = new File(dataPathOfBackupUSBOTG + "/" + config
                    .getDataName());
            List<String> fileNames = getListFile(
                    new File(fileOfBackupUSBOTG + "/附件名称列表.list"), null);
            String firstLine = fileNames.isEmpty() ? "" : fileNames.get(0);
            try {
                latestBackupTimeOfBackupUSBOTG = Long.parseLong(firstLine.replace("\n", ""));
            } catch (Exception e) {

            }
        }
        String dataPath = backUp.getAbsolutePath();
        File backDataFile = new File(dataPath + "/" + config
                .getDataName());
        List<String> fileNames = getListFile(
                new File(backDataFile + "/附件名称列表.list"), null);
        String firstLine = fileNames.isEmpty() ? "" : fileNames.get(0);
        long lastestBackupTimeOfBackup = 0;//备份到根目录下路路径上次备份的具体时间
        try {
            lastestBackupTimeOfBackup = Long.parseLong(firstLine.replace("\n", ""));
        } catch (Exception e) {

        }

        // Keeps the largest of the three values; for example SD 0, OTG 5 and local 3 return 5.
        if (latestBackupTimeOfBackupUSBOTG > latestBackupTimeOfBackUpSDPath) {
            latestBackupTimeOfBackUpSDPath = latestBackupTimeOfBackupUSBOTG;
        }
        if (lastestBackupTimeOfBackup > latestBackupTimeOfBackUpSDPath) {
            latestBackupTimeOfBackUpSDPath = lastestBackupTimeOfBackup;
        }
        return latestBackupTimeOfBackUpSDPath;
    }

    /*---------------getter setter----------------------------*/

    public File getBackUp() {
        return backUp;
    }

    public File getBackUpToSD() {
        return backUpToSD;
    }

    public File getBackUpToUSBOTG() {
        return backUpToUSBOTG;
    }

    /*-----------------------------分割线-----------------------------------*/

    /**
     * 手工备份数据和附件
     */
    private int backUpDataAndPhoto(File backUpFilePath, File listFile,
            List<ProjectCheckErrorBean> errorBeans)
            throws IOException {
        MZLog.MZStabilityLog("开始手工备份数据工程和照片");
        // One timestamp names the data folder and is written as the list file's first line, so
        // both describe the same run.
        String currentTime = getCurrentTime();
        int result = backUpData(backUpFilePath, currentTime, errorBeans);
        // A failed data step returns before any attachment is copied and before the list file is
        // touched.
        if (result != 0) {
            return result;
        }

        // Attachments go to <data folder>/附件/... next to the archives, not into the zip.
        backupPhotos(backUpFilePath.toString(), listFile, currentTime);

        return 0;
    }

    /**
     * @description 备份数据
     */
    private int backUpData(File backUpFilePath, String currentTime,
            List<ProjectCheckErrorBean> errorBeans) {
        // Collects the entries in the folder of the last opened map file, minus the exclusions in
        // getBackUpFiles.
        List<File> fileList = getBackUpFiles(new File(config.getLastMzmapPath()).getParentFile());

        if (fileList.isEmpty()) {
            errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "没有打开数据", BACKUP_ERROR_NOT_OPEN_DATA));
            return BACKUP_ERROR_NOT_OPEN_DATA;
        }

        String dataBackUpPathStr = getBackUpFilePath(backUpFilePath, currentTime);

        ArrayList<File> backUpFiles = new ArrayList<>();

        File dataBackUpPath = new File(dataBackUpPathStr);

        if (!dataBackUpPath.exists()) {
            dataBackUpPath.mkdirs();
        }

        for (File file : fileList) {
            // .zdb files go through AutoBackupUtils.backupDB, other plain files are copied byte
            // for byte, and subfolders are skipped.
            if (file.getName().toLowerCase().endsWith(".zdb")) {
                boolean backupSuccess = AutoBackupUtils.backupDB(file.getAbsolutePath(), dataBackUpPathStr + File.separator + file.getName(), errorBeans, false, false);
                if (backupSuccess) {
                    backUpFiles.add(new File(dataBackUpPathStr + File.separator + file.getName()));
                } else {
                    //删除已备份的文件
                    FileUtils.deleteDir(dataBackUpPathStr + File.separator);
                    // Removes the partial folder and returns the code of the first entry in
                    // errorBeans, so any entry the caller added earlier would take precedence over
                    // backupDB's.
                    return errorBeans.get(0).getCheckErrorCode();
                }
            } else if (!file.isDirectory()) {
                String backupPath = dataBackUpPathStr + File.separator + file.getName();
                boolean isSuccess = FileUtils.copyFile(file.getAbsolutePath(), backupPath);
                if (isSuccess) {
                    backUpFiles.add(new File(backupPath));
                } else {
                    errorBeans.add(new ProjectCheckErrorBean(BACKUP_ERROR_TAG, "文件复制失败", BACKUP_COPY_ERROR));
                    // Any single failed copy abandons the whole run and deletes what was copied so
                    // far.
                    FileUtils.deleteDir(dataBackUpPathStr + File.separator);
                    return BACKUP_COPY_ERROR;
                }
            }
        }
        // Zips the copies to "数据备份_<yyyyMMddHHmmss>.back" and deletes the folder, so only the
        // archive remains.
        ZipUtils.zipFileList(backUpFiles, new File(dataBackUpPathStr + ".back"));
        FileUtils.deleteDir(dataBackUpPathStr);
        return 0;
    }

    /**
     * @description 备份照片
     */
    private void backupPhotos(String photoPath, File listFile, String currentTime) {
        // Reads the list with the current time as its first line, appends new keys during the
        // copy, then writes it back.
        List<String> guidlist = getListFile(listFile, currentTime);
        boolean flag = backUpAttachment(guidlist, photoPath);
        MZLog.MZStabilityLog("增量备份附件执行结果：" + flag);
        // The list is written even when backUpAttachment returned false; in that case only the
        // time line changes.
        editListFile(listFile, guidlist);
    }

    /**
     * @description 获取备份路径
     */
    private String getBackUpFilePath(File backUpPathFile, String currentTime) {
        // For example: <data folder>/数据备份_<14-digit time>, without an extension until zipping adds
        // ".back".
        return backUpPathFile.getAbsolutePath() + File.separator + "数据备份_" + currentTime;
    }

    /**
     * @description 获取当前时间
     */
    private String getCurrentTime() {
        // Gives 14 digits that getLastBackUpTime can parse as a long.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * @description 获取备份文件
     */
    private List<File> getBackUpFiles(File directory) {
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Leaves out the attachment folder, whose name after its last dot is "附件" (a name
                // without a dot is compared whole), as well as older backup outputs and SQLite
                // journal, WAL and shared-memory side files.
                return !name.substring(name.lastIndexOf(".") + 1).equals("附件")
                        && !name.toLowerCase().endsWith(".backup")
                        && !name.toLowerCase().endsWith("_backup")
                        && !name.toLowerCase().endsWith("dradavo.zmd.abandon")
                        && !name.toLowerCase().endsWith("-journal")
                        && !name.toLowerCase().endsWith("-wal")
                        && !name.toLowerCase().endsWith("-shm");
            }
        });
        List<File> list = new ArrayList<>();
        for (File file : files) {
            list.add(file);
        }
        return list;
    }

    /**
     * @description 获取zdb文件
     */
    private File getZdbFile(File directory){
        // Returns the first .zdb that listFiles reports, or null if there is none.
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".zdb");
            }
        });
        if (null != files && files.length > 0) {
            return files[0];
        }
        return null;
    }

    /**
     * @description 判断是否有足够的空间进行备份
     */
    private boolean haveEnoughSpace(String backupPath, File listFile) {
        long sdSurplusSpace = getSDAvailableSize(backupPath);
        // The "0" only fills the time line in memory; the key lines decide which attachments count
        // as already copied.
        List<String> fileNames = getListFile(listFile, "0");
        long photoNeedSpace = getPhotoNeedSpace(fileNames);//20971520=除图片外的额外备份文件所需的空间
        // 20971520 bytes is 20 × 1024 × 1024, a fixed 20 MiB reserve for the non-attachment files
        // on top of the attachment bytes.
        long TotalNeedSpace = 20971520 + photoNeedSpace;
        MZLog.MZStabilityLog("设备剩余内存: " + sdSurplusSpace + " 照片需占用内存: "
                + photoNeedSpace + "手工备份需占用总内存: "
                + TotalNeedSpace);
        return sdSurplusSpace >= TotalNeedSpace;
    }

    //sd卡的剩余可用容量
    private long getSDAvailableSize(String path) {
        // An empty path reports 0 free bytes, so haveEnoughSpace fails for it.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File sdcardDir = new File(path);
        //取得sdcard文件路径
        StatFs sf = new StatFs(sdcardDir.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //返回SD卡空闲大小
        return freeBlocks * blockSize;   //单位Byte
    }

    /**
     * Shared running total filled by getAllFileLength across its recursion; it must be reset
     * before each count.
     */
    long photoLength = 0;//照片大小

    //获取照片所需空间
    private long getPhotoNeedSpace(List<String> isBackUpPhotos) {

        //获取照片文件夹
        File sourceDir = new File(config.getLastMzmapPath()).getParentFile();
        File attDir = new File(sourceDir + "/附件/");
        // Reset here so that a second backup in the same instance does not add to the previous
        // total.
        photoLength = 0;
        return getAllFileLength(attDir, isBackUpPhotos);
    }

    /**
     * 获取目录下未备份文件的总长度
     *
     * @param path
     */
    private long getAllFileLength(File path, List<String> isBackUpPhotos) {
        // A file is counted unless its name appears inside any list line. Nested folders add to
        // photoLength directly, so the return value of the recursive call is not needed.
        File[] files = path.listFiles();

        if (null == files || files.length == 0) {
            return 0;
        }

        for (File file : files) {
            if (!file.isDirectory()) {
                String fileName = file.getName();
                boolean isBackUp = false;
                for (String backGuid : isBackUpPhotos) {
                    if (backGuid.contains(fileName)) {
                        isBackUp = true;
                        break;
                    }
                }
                if (!isBackUp) {
                    photoLength += getPhotoLength(file);
                }

            } else {
                getAllFileLength(file.getAbsoluteFile(), isBackUpPhotos);//递归调用
            }
        }
        return photoLength;
    }


    /**
     * 获取单个照片文件的大小
     *
     * @param file
     */
    private long getPhotoLength(File file) {
        long size = 0;
        FileInputStream fis = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // The size is taken from available() on a freshly opened stream; an open or read
                // error leaves it at 0.
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            return 0;
        }
        return size;
    }

    /**
     * Maps a result code to a message; codes without a case here, such as BACKUP_COPY_ERROR,
     * return an empty string.
     */
    public String getErrorMessage(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case 0:
                errorMessage = "备份成功";
                break;
            case BACKUP_ERROR_NOT_OPEN_DATA:
                errorMessage = "没有打开数据";
                break;
            case BACKUP_ERROR_OTHER:
                errorMessage = "备份失败";
                break;
            case BACKUP_ERROR_NOT_SDCARD:
                errorMessage = "没有检测到外置SD卡";
                break;
            case BACKUP_ERROR_NOT_USBOTG:
                errorMessage = "没有检测到UTG U盘";
                break;
            case BACKUP_ERROR_SPACE_NOT_ENOUGH:
                errorMessage = "ZDB文件自动备份失败：设备剩余空间不足，请手动释放足够的空间后再进行备份！";
                break;
        }
        return errorMessage;
    }
}
