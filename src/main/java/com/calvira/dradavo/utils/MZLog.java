/*
 * Writes queued log lines to rotating, timestamped .mzlog files on a background thread.
 * MZStabilityLog() and i() add text to the bounded logsQueue only while isStart is set and
 * otherwise keep it out of the file. start() submits one WriteLogTask built from the current
 * logConfig; the task prunes old files, opens a new file and drains the queue, rolling to a new
 * file when the bytes written pass singleFileMaxSize. stop() clears isStart and shuts the executor
 * down, so buildLogDumper() must run before start() for its settings to be used.
 */
package com.calvira.dradavo.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 稳定性日志助手。
 */

public class MZLog {

    /**
     * 日志文件后缀
     */
    private static final String SUFFIX_NAME = "mzlog";

    //暂存输出日志的队列，最大容量为5000，队列满时入队阻塞。
    private static final BlockingQueue<String> logsQueue = new LinkedBlockingQueue<String>(5000);

    //线程池执行输出日志逻辑
    public static ExecutorService service = Executors.newCachedThreadPool();
    //日志配置信息
    public static LogConfig logConfig = new LogConfig(MapzoneConfig.getInstance().getMZLogPath(), 1024 * 1024 * 1000l, 50, 1024 * 1024 * 20, "MZRunLog");

    //日志模块是否启动
    private static AtomicBoolean isStart = new AtomicBoolean(false);

    //Log.d的调试的结果输出
    private static boolean isDebug = false;

    public static void setIsDebug(boolean isDebug) {
        Log.i("MZLog", "setIsDebug( )");
        MZLog.isDebug = isDebug;
    }

    /**
     * Goes only to Logcat and only when isDebug is set; stack frame 3 supplies the class and
     * method names in the prefix.
     */
    public static void TagLog(String tag, String log) {
        if (isDebug) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String tmpLog = "[" + stackTraceElement.getClassName() + " : " + stackTraceElement.getMethodName() + "]>>" + log;
            Log.d(tag, tmpLog);
        }
    }

    /**
     * 配置日志的存储位置和日志信息的前缀，存储位置取最后一个参数
     *
     * @param separator 日志存储路径
     */
    public static void buildLogDumper(String logPath, long singleLogFileSize, int maxFileCount, int singleFileMaxSize, String logNamePrefix, String separator) {
        // Only replaces logConfig; a running WriteLogTask keeps the config it was built with, so
        // new settings apply from the next start().
        Log.i("MZLog", "buildLogDumper( )");
        MZLog.logConfig = new LogConfig(separator, singleLogFileSize, maxFileCount, singleFileMaxSize, logNamePrefix);
    }

    /**
     * 配置日志的存储位置和日志信息的前缀
     *
     * @param logPath sdk日志存储路径
     */
    public static void buildLogDumper(String logPath, long singleLogFileSize, int maxFileCount, int singleFileMaxSize, String logNamePrefix) {
        Log.i("MZLog", "buildLogDumper( )");
        // The second argument becomes mTotalSize, the total-size cap used when pruning old files.
        MZLog.logConfig = new LogConfig(logPath, singleLogFileSize, maxFileCount, singleFileMaxSize, logNamePrefix);
    }

    /**
     * Entries look like "[(threadId)Class : method]>>text\n" with stack frame 3 as the caller;
     * put() waits while the queue is full, and an interrupt there drops the entry.
     */
    public static void MZStabilityLog(String log) {
        Log.i("MZLog", "写入日志");
        if (isStart.get()) {
            Thread thread = Thread.currentThread();
            StackTraceElement stackTraceElement = thread.getStackTrace()[3];
            String tmp = "[" + "(" + thread.getId() + ")" + stackTraceElement.getClassName() + " : " + stackTraceElement.getMethodName() + "]>>" + log + "\n";
            try {
                logsQueue.put(tmp);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isDebug) {
                Log.d("MZStabilityTag", tmp);
            }
        }
    }

    /**
     * Queues msg as given, with no prefix or newline added.
     */
    public static void i(String msg) {
        if (isStart.get()) {
            try {
                logsQueue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isDebug) {
                Log.d("MZStabilityTag", msg);
            }
        }
    }

    public static boolean isStart() {
        return isStart.get();
    }

    /**
     * Returns at once if already started; an executor shut down by an earlier stop() is replaced
     * before the task is submitted.
     */
    public static void start() {
        Log.i("MZLog", "启动日志模块");
        if (isStart.get()) {
            return;
        }
        Log.i("MZLog", "执行启动日志模块");
        isStart.set(true);
        if (service.isShutdown()) {
            service = Executors.newCachedThreadPool();
        }
        service.execute(new WriteLogTask(logConfig, logsQueue));
    }

    public static void stop() {
        Log.i("MZLog", "关闭日志模块");
        // getAndSet lets only the call that finds the module started go on; shutdownNow below also
        // interrupts the writer thread.
        if (!isStart.getAndSet(false)) {
            return;
        }
        Log.i("MZLog", "执行关闭日志模块");
        isStart.set(false);
        // Empty strings write zero bytes. They wake a writer blocked in take() so that it
        // re-checks isStart. offer skips the marker instead of waiting if the queue is full.
        logsQueue.offer("");
        logsQueue.offer("");
        service.shutdownNow();
    }

    /**
     * 日志写入任务类
     */
    static class WriteLogTask implements Runnable {
        private LogConfig logConfig;
        private FileOutputStream out = null;
        private BlockingQueue<String> logsQueue;
        private long writSize = 0;

        public WriteLogTask(LogConfig logConfig, BlockingQueue<String> logsQueue) {
            this.logConfig = logConfig;
            this.logsQueue = logsQueue;
        }

        @Override
        public void run() {
            // Old files are pruned once, before the first file is opened; rollovers below do not
            // prune. If the first file cannot be opened the module is marked stopped, so later log
            // calls drop their text.
            Log.i("MZLog", "启动日志写入");
            // 清除旧的配置信息
            clearOldConfig(logConfig);
            // 创建文件输出流
            out = createOutputStream(logConfig);
            if (out == null) {
                Log.i("MZLog", "创建日志文件失败。");
                isStart.set(false);
                return;
            }
            // Ends once isStart turns false, by stop() or a write failure; an interrupt caught
            // around take() is printed and the condition rechecked.
            while (isStart.get() && !Thread.currentThread().isInterrupted()) {
                //队列中取出日志行
                try {
                    String log = logsQueue.take();
                    byte[] bytes = log.getBytes();
                    //写入日志文件
                    out.write(bytes);
                    // Rollover follows the write that pushes the count past the limit, so a file
                    // can exceed singleFileMaxSize by up to one entry; with the default 20 MiB
                    // limit, a file passing 20971520 bytes is closed and a new one opened.
                    writSize += bytes.length;

                    // 判断文件是否已达到大小限制
                    if (writSize > logConfig.singleFileMaxSize) {
                        Log.i("MZLog", "日志文件超出最大限制：" + logConfig.singleFileMaxSize);
                        out.flush();
                        out.close();
                        Log.i("MZLog", "日志文件正常关闭。");
                        out = createOutputStream(logConfig);
                        if (out == null) {
                            Log.i("MZLog", "创建日志文件失败。");
                            isStart.set(false);
                            return;
                        } else {
                            writSize = 0;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write error stops the module instead of retrying.
                    isStart.set(false);
                }
            }
            try {
                out.flush();
                out.close();
                Log.i("MZLog", "日志文件正常关闭。");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 创建输出流
        private FileOutputStream createOutputStream(LogConfig logConfig) {
            String path = logConfig.getLogPathName();
            File file = new File(path);
            Log.i("MZLog", "创建日志文件：" + file);
            if (createFile(file)) {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        // 创建文件
        private boolean createFile(File file) {
            // Up to 30 attempts, sleeping one second after each createNewFile() that returns
            // false; an IOException retries without sleeping, and a file that already exists
            // counts as success.
            int n = 30;
            while (n-- > 0) {
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            return file.exists();
        }

        /**
         * 清除旧的日志文件：日志总大小达到配置值或文件个数达到最大值时，按修改时间从最旧的开始删除。
         */
        private void clearOldConfig(LogConfig logConfig) {
            // Only files matching the prefix and suffix count. Oldest first by lastModified, files
            // are deleted until the total is under mTotalSize and the count under maxFileCount, or
            // the list runs out; a file is retried until its fourth failed delete, then skipped.
            // Example: maxFileCount 50 with 50 files deletes one, leaving room for the file about
            // to be opened.
            List<FileBean> list = getAllConfigs(logConfig);
            if (list == null || list.isEmpty()) {
                return;
            }
            long sumSize = getConfigSumSize(list);
            if (sumSize >= logConfig.mTotalSize || list.size() >= logConfig.maxFileCount) {
                //按时间升序排列 index.[0]:最早的时间
                sortByCreateTime(list);
                // 连续删除失败超过3次后跳过当前位置
                for (int i = 0, failCount = 0; (sumSize >= logConfig.mTotalSize || list.size() >= logConfig.maxFileCount) && i < list.size(); ) {
                    FileBean fileBean = list.get(i);
                    Log.i("MZLog", "删除日志文件：" + fileBean.file.getAbsolutePath());
                    long l = fileBean.length;
                    if (fileBean.file.delete()) {
                        list.remove(i);
                        sumSize -= l;
                        failCount = 0;
                        continue;
                    }
                    if (++failCount > 3) {
                        i++;
                        failCount = 0;
                    }
                }
            }
        }

        /**
         * 获取所有日志文件总大小
         */
        private long getConfigSumSize(List<FileBean> list) {
            // Reads each file's current length from disk, not the length cached in FileBean.
            long size = 0;
            for (FileBean entity : list) {
                size += entity.file.length();
            }
            return size;
        }

        /**
         * 按名称从目录里匹配所有的日志文件
         */
        private List<FileBean> getAllConfigs(LogConfig logConfig) {
            // A missing path, a regular file or a folder that cannot be listed yields an empty
            // list.
            List<FileBean> list = new ArrayList<>();
            File file = new File(logConfig.logPath);
            if (file.exists() && !file.isFile()) {
                File[] files = file.listFiles();
                if (files == null) return list;
                for (File f : files) {
                    if (f.isFile()) {
                        String name = f.getName();
                        if (name.startsWith(logConfig.logNamePrefix) && name.endsWith("." + SUFFIX_NAME)) {
                            list.add(new FileBean(f, f.lastModified(), f.length()));
                        }
                    }
                }
            }
            return list;
        }

    }

    /**
     * Settings for one WriteLogTask: folder, total-size cap, maximum file count, per-file byte
     * limit and a name prefix that falls back to "MZRunLog" when empty.
     */
    public static class LogConfig {

        private long mTotalSize;
        private int maxFileCount;

        final String logPath;
        private String logNamePrefix;

        public int singleFileMaxSize;

        public LogConfig(String logPath, long singleLogFileSize, int maxFileCount, int singleFileMaxSize, String logNamePrefix) {
            this.logPath = logPath;
            this.mTotalSize = singleLogFileSize;
            this.maxFileCount = maxFileCount;
            this.singleFileMaxSize = singleFileMaxSize;
            this.logNamePrefix = logNamePrefix;
            if (TextUtils.isEmpty(logNamePrefix)) {
                this.logNamePrefix = "MZRunLog";
            }
        }

        /**
         * Builds "<logPath>/<prefix>-yyyy-MM-dd-HH-mm-ss.mzlog" as an absolute path; calls within
         * the same second give the same name.
         */
        public String getLogPathName() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date date = new Date(System.currentTimeMillis());
            String logFileName = format.format(date);
            logFileName = logNamePrefix + "-" + logFileName;
            File file = new File(logPath, logFileName + "." + SUFFIX_NAME);
            return file.getAbsolutePath();
        }
    }

    /**
     * 日志文件信息类
     */
    private static class FileBean {
        /**
         * Length and lastModified are captured once at scan time; the sort and the running total
         * in clearOldConfig use these values.
         */
        public File file;
        public long lastModified;
        public long length;

        public FileBean(File file, long lastModified, long length) {
            this.file = file;
            this.lastModified = lastModified;
            this.length = length;
        }
    }

    /**
     * Sorts in place, ascending by the captured lastModified, so index 0 is the oldest; the helper
     * returns -1, 0 or 1 by comparison rather than subtraction.
     */
    public static void sortByCreateTime(List<FileBean> list) {
        Collections.sort(list, new Comparator<FileBean>() {
            @Override
            public int compare(FileBean o1, FileBean o2) {
                return compare(o1.lastModified, o2.lastModified);
            }

            public int compare(long lhs, long rhs) {
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        });
    }

}
