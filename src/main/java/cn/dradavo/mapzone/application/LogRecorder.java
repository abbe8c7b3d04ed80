/*
 * Records logcat output into rotating log files in one folder. Builder gathers settings and copies
 * them into a LogRecorder. start() builds a logcat command line, replaces any running LogDumper
 * thread under a lock, and schedules a Handler watchdog that restarts recording when the thread
 * has ended. The LogDumper thread first deletes the oldest files until the byte budget and the
 * file-count limit both allow a new file. It then creates a timestamped file, runs the command and
 * copies each output line into the file, rotating when the per-file KB limit is passed. stop()
 * ends the current dumper under the same lock.
 */
package cn.dradavo.mapzone.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LogRecorder {
    public static final String TAG_LOG_RECORDER = "LogRecorder";
    private LogDumper mLogDumper;
    // 下面的成员变量需要结合日志指令
    /**
     * 默认日志文件存储路径
     */
    public String mFolderPath;
    /**
     * 日志记录的级别
     */
    public int mLevel;
    /**
     * 指定只输出特定PID的日志
     */
    public int mPID;
    /**
     * 仅输出指定'标签'的日志
     */
    public List<String> mFilterTags = new ArrayList<>();
    /**
     * 日志文件的后缀
     */
    public String mFileSuffix;
    /**
     * 日志文件最大尺寸，单位KB
     */
    public int mFileSizeLimitation;

    /**
     * Byte budget for the whole folder, set by Builder.setLogTotalSize from a value in MB;
     * cleanAndCreate deletes files until the folder size falls below it.
     */
    private long mTotalSize;

    /**
     * New files are created only while fewer than this many entries are in the folder, so with the
     * default of 0 the count check never passes.
     */
    private int mMaxFileCount;

    /**
     * 日志缓冲区 -- 主 概述：包含除系统输出外的所有日志，是最常用的缓冲区，也是默认的查看日志
     */
    public static final int LOG_BUFFER_MAIN = 1;                        // 主缓冲区
    /**
     * 日志缓冲区 -- 系统 概述：包含系统进程'system'所生成的消息；通常都会看到bootcomplete，displayed等用于标记系统进度的消息
     */
    public static final int LOG_BUFFER_SYSTEM = 1 << 1;
    /**
     * 日志缓冲区 -- 收音机 概述：与无线/移动硬件组件相关联的消息，比如RIL，RILJ，RILC，AT相关
     */
    public static final int LOG_BUFFER_RADIO = 1 << 2;

    /**
     * 日志缓冲区 -- 事件 概述：这里可以看到一些不是由android.util.log()生成的进程
     */
    public static final int LOG_BUFFER_EVENTS = 1 << 3;

    /**
     * 日志缓冲区 -- 内核 概述：内核日志:内核的msg内容,主要用于监控硬件问题与系统启动问题,开机时间长短也可以在这里看到
     */
    public static final int LOG_BUFFER_KERNEL = 1 << 4;

    /**
     * Buffer values are single bits so several can be OR-ed together; the default combines main
     * and system (value 3).
     */
    public static final int LOG_BUFFER_DEFAULT = LOG_BUFFER_MAIN | LOG_BUFFER_SYSTEM;
    /**
     * 无效的PID常量
     */
    public static final int INVALID_PID = -1;
    /**
     * 没有显示设置过的默认日志日志记录级别
     */
    public static final int LOG_LEVEL_NO_SET = 0;
    /**
     * Guards replacing or clearing mLogDumper, so start() and stop() never both handle the same
     * dumper at once.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Scratch total filled by the FileFilter in cleanAndCreate; it is reset to 0 before each
     * directory scan.
     */
    private long totalLength;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the recorder must
     * be created on a thread that has one, and the watchdog runs there.
     */
    Handler deamonHandler;

    public boolean mUseLogcatFileOut = false;

    public LogRecorder() {
        mLogDumper = null;
        mPID = INVALID_PID;
        deamonHandler = new Handler();
    }

    /**
     * Each call restarts recording from scratch: any previous dumper is stopped first, so a
     * repeated call does not leave two threads writing.
     */
    public void start() {
        File targetLogFile = new File(mFolderPath);
        if (!targetLogFile.exists()) {
            targetLogFile.mkdirs();
        }

        // The command is built before taking the lock because it only reads configuration fields.
        String cmdLog = collectLogcatCommand();
        lock.lock();
        // stopDumping only clears the running flag and closes the output; the old thread leaves
        // its loop on its next flag check, and its finally block destroys its logcat process.
        if (mLogDumper != null) {
            MZLog.MZStabilityLog("如果有历史存活的线程，先停掉。");
            mLogDumper.stopDumping();
            mLogDumper = null;
        }
        MZLog.MZStabilityLog("创建一个新的Dumper");
        mLogDumper = new LogDumper(mFolderPath, mFileSuffix, mFileSizeLimitation, cmdLog, this);
        MZLog.MZStabilityLog("开始记录日志: ");
        mLogDumper.start();
        lock.unlock();
        // 增加自我的检查.防止外力导致的退出行为。

        deamonHandler.postDelayed(new MzRunnable(null) {
            @Override
            public void run_try(Context context) throws Exception {
                // isAlive turns false once run() returns, whether it stopped normally or after an
                // IOException.
                boolean alive = mLogDumper.isAlive();
                MZLog.MZStabilityLog("监视日志线程是否存活[" + alive + "]。");
                if (!alive) {
                    MZLog.MZStabilityLog("监视日志线程挂了，需要再次启动。");
                    start();
                }
                // Reposting itself makes the check repeat every 2 seconds after the first one at 1
                // second.
                deamonHandler.postDelayed(this, 2000);
            }
        }, 1000);
    }

    /**
     * After this call mLogDumper is null, and the next start() creates a fresh dumper.
     */
    public void stop() {
        MZLog.MZStabilityLog("关闭正在记录日志的线程，等待锁。");
        lock.lock();
        if (mLogDumper != null) {
            mLogDumper.stopDumping();
            Log.d(TAG_LOG_RECORDER, "stop: " + mLogDumper.logFileName);
            mLogDumper = null;
        }
        lock.unlock();
    }

    /**
     * 收集日志生成指令
     */
    private String collectLogcatCommand() {
        // For example, tags A and B with level WARN give "logcat -v time -s A:W B:W"; with no tags
        // and level unset it gives "logcat -v time *:V".
        StringBuilder strBuilder = new StringBuilder();
        String space = " ";
        String logcat = "logcat";
        strBuilder.append(logcat);
        strBuilder.append(space);

        //指定时间格式
        String format = "-v time";
        strBuilder.append(format);

        // 根据日志级别进行日志记录
        String levelStr = getLevelStr();

        // 是否仅过滤输出特定的日志类型
        if (!mFilterTags.isEmpty()) {
            // With -s, logcat silences all tags except the ones listed, each at the chosen minimum
            // level.
            String spec = "-s";
            strBuilder.append(space);
            strBuilder.append(spec);

            for (int i = 0; i < mFilterTags.size(); i++) {
                String filter = mFilterTags.get(i);
                String item = filter + ":" + levelStr;
                strBuilder.append(space);
                strBuilder.append(item);
            }
        } else {
            // getLevelStr always returns a letter, so this branch always adds a wildcard filter.
            if (!TextUtils.isEmpty(levelStr)) {
                strBuilder.append(space);
                strBuilder.append("*:" + levelStr);
            }
        }
        // The PID filter is added as a piped grep on the padded PID string from adjustPIDStr.
        if (mPID != INVALID_PID) {
            mUseLogcatFileOut = false;
            String adjustedPID = adjustPIDStr();
            if (!TextUtils.isEmpty(adjustedPID)) {
                strBuilder.append(space);
                strBuilder.append("|");
                strBuilder.append(space);
                strBuilder.append("grep (" + adjustedPID + ")");
            }
        }
        return strBuilder.toString();
    }

    /**
     * Maps android.util.Log priorities to logcat level letters; any other value, including
     * LOG_LEVEL_NO_SET, falls back to V.
     */
    private String getLevelStr() {
        switch (mLevel) {
            case android.util.Log.VERBOSE:
                return "V";
            case android.util.Log.DEBUG:
                return "D";
            case android.util.Log.INFO:
                return "I";
            case android.util.Log.WARN:
                return "W";
            case android.util.Log.ERROR:
                return "E";
            case android.util.Log.ASSERT:
                return "F";
            default:
                return "V";
        }
    }

    /**
     * Pads the PID so it lines up with the PID column of the logcat line. For example, 123 becomes
     * " 0123" and 1234 becomes " 1234", while a five-digit PID is left as it is.
     */
    private String adjustPIDStr() {
        if (mPID == INVALID_PID) {
            return null;
        }

        String origPIDStr = String.valueOf(mPID);
        String newPIDStr = origPIDStr;
        int strLen = origPIDStr.length();
        if (strLen < 4) {
            newPIDStr = " 0" + newPIDStr;
        }
        if (strLen == 4) {
            newPIDStr = " " + newPIDStr;
        }
        return newPIDStr;
    }

    /**
     * Reads until end of stream and joins the lines with no separator; an IOException ends reading
     * and returns what was gathered so far.
     */
    private String streamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 1024);
        String line = null;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Reads from one logcat process and writes to the current file; a new instance is created for
     * each start(), since a Thread can only be started once.
     */
    private class LogDumper extends Thread {
        // 所依附的外界资源
        private final LogRecorder logRecorder;
        // 日志文件所在目录
        final String logPath;
        // 日志文件后缀名，增加辨识度
        final String logFileSuffix;
        // 独立日志文件大小限制
        final int logFileLimitation;
        /**
         * Bytes written to the current file; it is compared against logFileLimitation KB and reset
         * after each rotation.
         */
        private long currentFileSize = 0L;
        // 记录日志的进程
        private Process logcatProc;
        // 各种流行的最基本的变量
        private BufferedReader mReader = null;
        /**
         * Owned by this thread: stopDumping closes it to end writing, and rotation replaces it
         * through createLogFile.
         */
        private FileOutputStream out = null;
        // 控制记录日志线程的标记
        private boolean mRunning = true;
        private final Object mRunningLock = new Object();
        // 实际保存日志的文件(-v time格式)
        private File logFile;
        String logFileName;
        String logCmd;

        public LogDumper(String folder, String fileSuffix, int FileSizeLimitation,
                         String command, LogRecorder recorder) {
            logRecorder = recorder;
            logPath = folder;
            logFileSuffix = fileSuffix;
            logFileLimitation = FileSizeLimitation;
            logCmd = command;
        }

        /**
         * The name is "<suffix>-<timestamp>.log", or just the timestamp when no suffix is set; the
         * timestamp has one-second resolution.
         */
        private void createLogFile() {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            // If the name for this second already exists or creation fails, the loop waits a
            // second and tries again with a new timestamp, so it returns only after a new file has
            // been created.
            while (true) {
                // 每次重试都按当前时间重新生成文件名，避免同名文件已存在时一直等待
                String nowTime = sdf.format(new Date(System.currentTimeMillis()));

                // 如果日志文件后缀已经设置
                if (!TextUtils.isEmpty(logFileSuffix)) {
                    logFileName = logFileSuffix + "-" + nowTime;
                } else {
                    logFileName = nowTime;
                }

                logFile = new File(logPath, logFileName + ".log");

                try {
                    if (!logFile.exists()) {
                        boolean createResult = logFile.createNewFile();
                        MZLog.MZStabilityLog(
                                "创建日志文件[" + logFile.getAbsolutePath() + "]" + "，结果[" + createResult + "]");
                        if (createResult) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Opening without append is fine here, because the file was just created and is
                // empty.
                out = new FileOutputStream(logFile);
                MZLog.MZStabilityLog("打开新日志文件[" + logFile + "]");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Can be called from another thread; the loop in run() sees the cleared flag at its next
         * check.
         */
        public void stopDumping() {
            mRunning = false;
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 日志总大小或个数超限时删除最旧的文件，然后新建日志文件
         */
        private void cleanAndCreate() {
            // Each pass rescans the folder. For example, with mMaxFileCount 5 and 5 files present,
            // the oldest file is deleted, the rescan finds 4, and the new file brings the count
            // back to 5.
            while (true) {
                totalLength = 0;

                File dir = new File(mFolderPath);
                // The filter accepts every entry and adds its length to totalLength as a side
                // effect of listing.
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        totalLength = totalLength + pathname.length();
                        return true;
                    }
                });

                if (files == null) {
                    files = new File[0];
                }

                int count = files.length;
                // The size limit and the count limit must both allow room; if either fails, one
                // file is deleted and the loop checks again.
                boolean flag = totalLength < mTotalSize && count < mMaxFileCount;

                if (flag) {
                    MZLog.MZStabilityLog("清理日志文件结束。日志总大小[" + totalLength + "]，日志个数[" + count + "]");
                    createLogFile();
                    MZLog.MZStabilityLog("记录日志功能重启成功 日志文件：" + logFile);
                    break;
                } else {
                    MZLog.MZStabilityLog(
                            "日志数量超限，日志文件一共有[" + count + "/" + mMaxFileCount + "]个，"
                                    + "文件总大小为[" + totalLength + "/" + mTotalSize + "]。");

                    // Picks the entry with the smallest lastModified time; the first file seeds
                    // the minimum.
                    File lastModifiedFile = null;
                    long minTimeStamp = 0;
                    for (File file : files) {
                        long lastModifiedTime = file.lastModified();
                        if (lastModifiedFile == null
                                || lastModifiedTime < minTimeStamp) {
                            lastModifiedFile = file;
                            minTimeStamp = lastModifiedTime;
                        }
                    }
                    totalLength = totalLength - lastModifiedFile.length();
                    boolean delectResult = lastModifiedFile.delete();
                    count -= 1;
                    MZLog.MZStabilityLog("删除最旧的日志文件是[" + lastModifiedFile +
                            "]，删除结果[" + delectResult + "]" +
                            ", 文件还有[" + count + "]个，文件总大小为[" + totalLength + "]。");
                }
            }
        }

        @Override
        public void run() {
            try {
                // Cleaning and file creation come before the process starts, so out and
                // logFileName are set when the first line arrives.
                cleanAndCreate();

                // logCmd is a field, so this suffix is added once for each thread instance.
                logCmd = logCmd + " | tee " + logPath + logFileName + ".log";
                //设置日志输出流 = (进程(Runtime.getRuntime().exec(日志指令);
                logcatProc = Runtime.getRuntime().exec(logCmd);
                // The error output is read in full before the input stream, and any text from it
                // becomes the start of the log file.
                String errorInfo = streamToString(logcatProc.getErrorStream());
                out.write(errorInfo.getBytes());
                Log.e("TAG", "log errorInfo" + errorInfo);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);

                while (mRunning) {

                    String line = null;
                    // readLine returning null means no line was available; the thread sleeps 200
                    // ms and polls again until stopped.
                    while (mRunning && mRunning) {
                        line = mReader.readLine();
                        if (line == null) {
                            sleep(200);
                        } else break;
                    }

                    if (line == null) {
                        continue;
                    }

                    // out can be null when closing or opening failed, so such lines are dropped
                    // instead of written.
                    boolean skip = line.length() == 0;
                    skip = skip || out == null;
                    skip = skip || line.isEmpty();
                    if (skip) {
                        continue;
                    }

                    // readLine strips the line break, so it is added back before writing; flushing
                    // each line keeps the file current if the process is killed.
                    line = line + "\n";
                    byte[] bytes = line.getBytes();
                    out.write(bytes);
                    out.flush();
                    //如果日志大小已设置，FileSizeLimitation！=0，则启用检测
                    if (logFileLimitation != 0) {
                        // A limit of 0 turns rotation off. Otherwise a limit of 512 KB rotates
                        // once more than 524288 bytes have been written.
                        currentFileSize += bytes.length;
                        if (currentFileSize > logFileLimitation * 1024) {
                            MZLog.MZStabilityLog("日志文件大于限定值，关闭并重新生成日志文件。");
                            out.close();
                            cleanAndCreate();
                            currentFileSize = 0;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on every exit path, which ends the logcat process along with the
                // thread.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }

    /**
     * Collects settings; build() copies them into a new LogRecorder and falls back to a default
     * external storage folder when neither a folder name nor a path was given.
     */
    public static class Builder {
        private Context mContext;

        // 最终确定的参数
        private String mLogFolderPath;
        // 以下参数可由外部直接设置
        private String mLogFolderName;
        private String mLogFileNameSuffix = "";
        /**
         * 0 means no per-file limit; the value is in KB.
         */
        private int mLogFileSizeLimitation = 0; // 默认设置的日志文件大小无限制

        private int mLogLevel = LOG_LEVEL_NO_SET;
        private int mLogOutFormat;

        private List<String> mLogFilterTags = new ArrayList<>();
        private int mPID = INVALID_PID;

        private int mLogBuffersSelected = LOG_BUFFER_DEFAULT;

        private int mMaxFileCount;

        private long logTotalSize;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setLogFolderName(String folderName) {
            mLogFolderName = folderName;
            return this;
        }

        public Builder setLogMaxCount(int maxCount) {
            mMaxFileCount = maxCount;
            return this;
        }

        public Builder setLogFolderPath(String folderPath) {
            mLogFolderPath = folderPath;
            return this;
        }

        public Builder setLogFileNameSuffix(String suffix) {
            mLogFileNameSuffix = suffix;
            return this;
        }

        public Builder setLogFileSizeLimitation(int limitation) {
            mLogFileSizeLimitation = limitation;
            return this;
        }

        public Builder setLogLevel(int level) {
            mLogLevel = level;
            return this;
        }

        public Builder addLogFilterTag(String tag) {
            mLogFilterTags.add(tag);
            return this;
        }

        public Builder setLogTotalSize(int logTotalSize) {
            // MB are converted to bytes in int arithmetic before widening to long, so values of
            // 2048 or more overflow.
            this.logTotalSize = logTotalSize * 1024 * 1024;
            return this;
        }

        public Builder setPID(int pid) {
            mPID = pid;
            return this;
        }

        public Builder setLogBufferSelected(int logBuffer) {
            mLogBuffersSelected = logBuffer;
            return this;
        }

        public Builder setLogOutFormat(int logFormat) {
            mLogOutFormat = logFormat;
            return this;
        }

        // 默认使用当前App工程的App的包名做为输出文件夹的名字
        private void applyAppNameAsOutfolderName() {

            // The folder name is "<package>-<versionName>-<versionCode>"; any exception leaves the
            // fields as they were at that point.
            try {
                String packageName = mContext.getPackageName();
                mLogFolderName = packageName +
                        "-" +
                        mContext.getPackageManager().getPackageInfo(packageName, 0).versionName +
                        "-" +
                        mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;

                mLogFolderPath = applyOutfolderPath();
            } catch (Exception e) {
            }
        }

        private String applyOutfolderPath() {
            // Returns an empty string when external storage is not mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + mLogFolderName;
            } else {
                return "";
            }
        }

        /**
         * 按照配置参数构建一个日志记录器
         */
        public LogRecorder build() {
            LogRecorder recorder = new LogRecorder();

            // 如果没有任何参数用于构成日志文件的存储，此时使用安卓App的包名作为记录日志目录的名称
            if (TextUtils.isEmpty(mLogFolderName) && TextUtils.isEmpty(mLogFolderPath)) {
                // This sets both the name and the path, so the next check only fills the path when
                // an explicit folder name was given.
                applyAppNameAsOutfolderName();
            }
            // 没有设置存放日志文件的路径，使用默认的路径
            if (TextUtils.isEmpty(mLogFolderPath)) {
                mLogFolderPath = applyOutfolderPath();
            }
            recorder.mFolderPath = mLogFolderPath;

            recorder.mFileSuffix = mLogFileNameSuffix;

            recorder.mFileSizeLimitation = mLogFileSizeLimitation;


            recorder.mLevel = mLogLevel;

            recorder.mMaxFileCount = mMaxFileCount;

            recorder.mTotalSize = logTotalSize;

            // Tags are copied item by item into the recorder's own list, so later addLogFilterTag
            // calls on this Builder do not reach an already built recorder.
            if (!mLogFilterTags.isEmpty()) {
                for (int i = 0; i < mLogFilterTags.size(); i++) {
                    recorder.mFilterTags.add(mLogFilterTags.get(i));
                }
            }

            recorder.mPID = mPID;


            return recorder;
        }
    }
}
