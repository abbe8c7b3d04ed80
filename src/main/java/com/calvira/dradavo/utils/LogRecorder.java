/*
 * Captures log text into rotating, timestamped .mzlog files in a folder configured through the
 * nested Builder. start() replaces any running LogDumper thread with a new one and arms a watchdog
 * on deamonHandler that restarts capture if that thread dies. The LogDumper runs its own Looper
 * and appends the "LOG" string of each message it receives to the current file, opening a new file
 * once the size limit is passed. Before each new file, the oldest files in the folder are deleted
 * while the count or total size is at its limit. The lock serialises the swaps of mLogDumper done
 * by start() and stop().
 */
package com.calvira.dradavo.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志抓取，提供了日志级别、日志输出文件大小信息及埋点Tag等配置接口调用。
 * Android日志缓冲区简介：
 * 设备日志器包含四个主要缓冲区，每个缓冲区用于存储不同类型的消息，分别是：
 * 主缓冲区（Main）：用于存储应用程序的普通日志消息。
 * 系统缓冲区（System）：用于存储系统级别的日志消息。
 * 事件缓冲区（Events）：用于存储特定事件的日志消息。
 * 无线电缓冲区（Radio）：用于存储与无线电相关的日志消息。
 */

public class LogRecorder {

    public static final String TAG_LOG_RECORDER = "LogRecorder";

    public static final int LOG_BUFFER_MAIN = 0x1;//主缓冲区
    public static final int LOG_BUFFER_RADIO = 0x4;//无线电缓冲区
    public static final int LOG_BUFFER_SYSTEM = 0x2;//系统缓冲区
    public static final int LOG_BUFFER_EVENTS = 0x8;//事件缓冲区
    public static final int LOG_BUFFER_KERNEL = 0x10;//内核缓冲区
    public static final int LOG_BUFFER_DEFAULT = LOG_BUFFER_MAIN | LOG_BUFFER_SYSTEM;

    public static final int INVALID_PID = -1;
    public static final int LOG_LEVEL_NO_SET = 0;

    //日志文件输出路径、大小等配置
    public String mFolderPath;
    public String mFileSuffix;
    /**
     * Byte limit checked against the current file's length after each write; with the Builder
     * default of 0, any non-empty write starts a new file.
     */
    public int mFileSizeLimitation;
    /**
     * Cleanup limits for file count and total bytes in the folder; a value of 0 or less turns that
     * check off.
     */
    private int mMaxFileCount;
    private long mTotalSize;
    //日志文件夹内所有文件的总大小
    private long totalLength;
    //用于过滤日志的TAG
    public List<String> mFilterTags = new ArrayList<>();
    public int mPID = INVALID_PID;

    //LogDumper抓取线程
    private ReentrantLock lock = new ReentrantLock();
    public boolean mUseLogcatFileOut = false;
    public LogDumper mLogDumper = null;

    /**
     * Under the lock, any existing dumper is stopped before its replacement starts; the folder is
     * created first so the new thread can create files in it.
     */
    public void start() {
        File dir = new File(mFolderPath);
        if (!dir.exists()) dir.mkdirs();
        lock.lock();
        if (mLogDumper != null) {
            // 先停，防止有历史存活的线程。
            MZLog.MZStabilityLog("如果有历史存活的线程，先停掉。");
            mLogDumper.stopDumping();
            mLogDumper = null;
        }
        MZLog.MZStabilityLog("创建一个新的Dumper");
        mLogDumper = new LogDumper(mFolderPath, mFileSuffix, mFileSizeLimitation);

        MZLog.MZStabilityLog("开始记录日志: ");
        mLogDumper.start();
        lock.unlock();
        // Clearing pending callbacks keeps repeated start() calls, including restarts made by the
        // watchdog itself, from stacking several monitors.
        deamonHandler.removeCallbacksAndMessages(null);
        // The first check runs after 1 second and later ones every 2 seconds; once stop() nulls
        // mLogDumper the next check returns without reposting, which ends the loop.
        deamonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a concurrent stop() cannot null it between the null
                // check and isAlive().
                LogDumper dumper = mLogDumper;
                if (dumper == null) return;
                boolean isAlive = dumper.isAlive();
                MZLog.MZStabilityLog("监视日志线程是否存活[" + isAlive + "]。");
                if (!isAlive) {
                    MZLog.MZStabilityLog("监视日志线程挂了，需要再次启动。");
                    start();
                    return;
                }
                deamonHandler.postDelayed(this, 1000 * 2);
            }
        }, 1000);
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the LogRecorder, which must have one; the watchdog runs on that thread.
     */
    Handler deamonHandler = new Handler();

    /**
     * The watchdog is left posted and ends on its next check, since mLogDumper is then null.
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
     * Messages reach it only through handlers, which stays null until run() has started, so
     * senders must wait for it.
     */
    public class LogDumper extends Thread {

        private FileOutputStream out = null;
        private File logFile;
        private long currentFileSize;

        private boolean mRunning = true;

        final String logPath;
        final String logFileSuffix;
        final int logFileLimitation;
        String logFileName;

        public LogDumper(String logPath, String logFileSuffix, int logFileLimitation) {
            this.logPath = logPath;
            this.logFileSuffix = logFileSuffix;
            this.logFileLimitation = logFileLimitation;
        }

        @Override
        public void run() {
            Looper.prepare();
            handlers = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        if (out == null) {
                            cleanAndCreate();
                        }
                        String logString = msg.getData().getString("LOG");
                        out.write(logString.getBytes());
                        // 判断如果当前已超过设定的日志大小，则重新生成日志文件
                        if (logFile.length() > mFileSizeLimitation) {
                            out.close();
                            cleanAndCreate();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            // If stopDumping() ran before this Looper existed it could not quit it, so this check
            // keeps the thread from entering a loop nothing would end.
            if (!mRunning) return;
            Looper.loop();
        }

        /**
         * Called from another thread: quitting the Looper lets run() return, and closing out
         * releases the file.
         */
        public void stopDumping() {
            mRunning = false;
            if (handlers != null) handlers.getLooper().quit();
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public Handler handlers;

        /**
         * Each pass rescans the folder, counting every entry and summing lengths into totalLength
         * through the filter, then deletes only the single oldest entry by lastModified if a limit
         * is reached. Example: mMaxFileCount 5 with 5 files deletes one, the rescan finds 4 and
         * stops, and the new file brings the count back to 5.
         */
        private void cleanAndCreate() {
            while (true) {
                totalLength = 0;
                File logFiles = new File(mFolderPath);
                //fileFilter方法就是过滤器
                //统计制定文件夹内的文件总个数
                File[] files = logFiles.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        //通过添加一个过滤器将文件总长度统计出来
                        totalLength += pathname.length();
                        return true;
                    }
                });
                // listFiles returns null for a missing or unreadable folder; as an empty array it
                // gives count 0 and ends the loop.
                if (files == null){
                    files = new File[0];
                }

                int count = files.length;

                //文件总个数比文件定义的最大个数大，开始删除历史存留文件,或者所有日志总大小超出约定值，删除最旧日志文件。
                if ((mTotalSize > 0 && totalLength >= mTotalSize) || (mMaxFileCount > 0 && count >= mMaxFileCount)) {
                    MZLog.MZStabilityLog("日志数量超限，日志文件一共有[" + count + "/" + mMaxFileCount + "]个，文件总大小为[" + totalLength + "/" + mTotalSize + "]。");
                    long oldestTime = 0;
                    File oldestFile = null;
                    for (File file : files) {
                        long lastModified = file.lastModified();
                        //获取最旧的日志文件
                        if (oldestFile == null || lastModified < oldestTime) {
                            oldestFile = file;
                            oldestTime = lastModified;
                        }
                    }
                    //减去最旧的文件的大小
                    totalLength = totalLength - oldestFile.length();
                    boolean delete = oldestFile.delete();
                    count = count - 1;
                    MZLog.MZStabilityLog("删除最旧的日志文件是[" + oldestFile + "]，删除结果[" + delete + "], 文件还有[" + count + "]个，文件总大小为[" + totalLength + "]。");
                    // A failed delete would leave the same oldest file for the next pass, so the
                    // loop stops rather than repeating.
                    if (!delete) break;
                } else {
                    MZLog.MZStabilityLog("清理日志文件结束。日志总大小[" + totalLength + "]，日志个数["+ count +"]");
                    break;
                }
            }

            createLogFile();

            MZLog.MZStabilityLog("记录日志功能重启成功 日志文件：" + logFile);

        }

        /**
         * Only a file this call newly creates is opened. If the timestamped name already exists,
         * as after a rotation within the same second, or creation fails, the thread sleeps one
         * second and retries with a new timestamp.
         */
        private void createLogFile() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            // 直到新文件创建成功才打开输出流，否则每秒重试一次
            while (true) {
                Date date = new Date(System.currentTimeMillis());
                logFileName = format.format(date);
                if (!TextUtils.isEmpty(logFileSuffix))
                    logFileName = logFileSuffix + "-" + logFileName;

                logFile = new File(logPath, logFileName + ".mzlog");
                boolean created = false;
                try {
                    if (!logFile.exists()) {
                        created = logFile.createNewFile();
                        MZLog.MZStabilityLog("创建日志文件[" + logFile.getAbsolutePath() + "]，结果[" + created + "]");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (created) {
                    try {
                        out = new FileOutputStream(logFile);
                        MZLog.MZStabilityLog("打开新日志文件[" + logFile + "]");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Prefixes " 0" to PIDs under four digits and " " to four-digit ones: 123 gives " 0123", 1234
     * gives " 1234", 12345 is returned unchanged.
     */
    private String adjustPIDStr() {
        if (mPID == INVALID_PID)
            return null;
        String pidStr = String.valueOf(mPID);
        int len = pidStr.length();
        if (len < 4)
            pidStr = " 0" + pidStr;
        else if (len == 4) pidStr = " " + pidStr;
        return pidStr;
    }

    /**
     * Setters return this for chaining, and build() copies the values into a new LogRecorder;
     * unset count and total-size limits stay 0, turning those cleanup checks off.
     */
    public static class Builder {
        private String mLogFolderPath;
        private String mLogFolderName;
        private String mLogFileNameSuffix = "";
        //限制单个日志文件的大小
        private int mLogFileSizeLimitation = 0;
        private int mLogLevel = LOG_LEVEL_NO_SET;

        //用于过滤日志的TAG
        private List<String> mLogFilterTags = new ArrayList<>();
        private int mPID = INVALID_PID;
        private int mLogBuffersSelected = LOG_BUFFER_DEFAULT;
        private int mLogOutFormat;
        private int mMaxFileCount;
        private long logTotalSize;

        public Builder setLogFolderName(String folderPath) {
            mLogFolderName = folderPath;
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

        public Builder setLogFileNameSuffix(String fileNameSuffix) {
            mLogFileNameSuffix = fileNameSuffix;
            return this;
        }

        public Builder setLogFileSizeLimitation(int fileSizeLimitation) {
            mLogFileSizeLimitation = fileSizeLimitation;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        public Builder addLogFilterTag(String tag) {
            this.mLogFilterTags.add(tag);
            return this;
        }

        public Builder setPID(int pid) {
            this.mPID = pid;
            return this;
        }

        public Builder setLogBufferSelected(int logBuffers) {
            this.mLogBuffersSelected = logBuffers;
            return this;
        }

        public Builder setLogOutFormat(int logOutFormat) {
            this.mLogOutFormat = logOutFormat;
            return this;
        }

        /**
         * Returns the folder name under the external storage root when storage is mounted,
         * otherwise an empty string that build() keeps as the path.
         */
        private String applyOutfolderPath() {
            File dir;
            String folderPath = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = Environment.getExternalStorageDirectory();
                folderPath = dir.getAbsolutePath() + File.separator + mLogFolderName;
            }
            return folderPath;
        }

        /**
         * An explicit folder path takes precedence over the folder name. Tags are copied into the
         * recorder's own list, so later addLogFilterTag calls do not reach a built recorder.
         */
        public LogRecorder build() {
            LogRecorder logRecorder = new LogRecorder();

            // 如果没有指定输出日志文件夹路径，则输出到外部存储下的日志文件夹
            if (TextUtils.isEmpty(mLogFolderPath)) {
                mLogFolderPath = applyOutfolderPath();
            }

            logRecorder.mFolderPath = mLogFolderPath;
            logRecorder.mFileSuffix = mLogFileNameSuffix;
            logRecorder.mFileSizeLimitation = mLogFileSizeLimitation;
            logRecorder.mMaxFileCount = mMaxFileCount;
            logRecorder.mTotalSize = logTotalSize;


            if (!mLogFilterTags.isEmpty()) {
                for (int i = 0; i < mLogFilterTags.size(); i++) {
                    logRecorder.mFilterTags.add(mLogFilterTags.get(i));
                }
            }
            logRecorder.mPID = mPID;

            return logRecorder;
        }

        /**
         * Megabytes in, bytes stored; the 1024L factor makes the product long, so 4096 gives
         * 4294967296 instead of overflowing int.
         */
        public Builder setLogTotalSize(int logTotalSize) {
            this.logTotalSize = logTotalSize * 1024L * 1024;
            return this;
        }
    }
}
