/*
 * Keeps a project's frequently entered text in a plain-text history file and mirrors it in memory.
 * The file's first line is a header of three comma-separated numbers (count, maximum, display),
 * and each later line is one record. Loads parse the header into rcdCount, maxRcdCount and
 * dispRcdCount, read at most maxRcdCount records and store the result in the shared records list.
 * Save, delete and clear read the whole file, change the header, write the file back and then edit
 * records in place, so a load through getRecords or getDispRecords must come first. Paths come
 * either from the caller or from currentProjectDir, which must be set before the path-less methods
 * run.
 */
package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description: 高频输入 列表管理类
 */
public class Uni_TextRecordManage {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static Uni_TextRecordManage instance = null;

    private String currentProjectDir;		// 保存当前工程路径
    /**
     * Last loaded record list; it is static and is replaced on every getRecords call, while save,
     * delete and clear edit it in place after writing the file.
     */
    private static List<String> records;
    /**
     * Number of records: loads set it to the number actually read, saves add one, and deletes set
     * it to the header count minus one.
     */
    private int rcdCount = 0;
    /**
     * These defaults and the next one are overwritten by the header values on each load.
     */
    private int maxRcdCount = Uni_Constances.TEXT_RECORD_MAX_COUNT;
    private int dispRcdCount = Uni_Constances.TEXT_RECORD_DISP_COUNT;
    /**
     * Used only by the path-less load, to stamp today's date as the first list entry.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private Uni_TextRecordManage() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same instance on every later
     * call.
     */
    public static Uni_TextRecordManage getInstance() {
        if (instance == null) instance = new Uni_TextRecordManage();
        return instance;
    }

    /**
     * 获取当前工程路径
     *
     * @return
     */
    public String getCurrentProjectDir() {
        return currentProjectDir;
    }

    /**
     * 设置当前工程路径
     *
     * @param currentProjectDir
     */
    public void setCurrentProjectDir(String currentProjectDir) {
        this.currentProjectDir = currentProjectDir;
    }

    /**
     * 获取当前高频输入记录数
     *
     * @return
     */
    public int getRcdCount() {
        return rcdCount;
    }

    /**
     * 设置高频输入记录最大数
     *
     * @param maxRcdCount
     */
    public void setMaxRcdCount(int maxRcdCount) {
        this.maxRcdCount = maxRcdCount;
        // Builds the path from currentProjectDir, so that must be set first.
        String path = currentProjectDir + Uni_Constances.SLASH + Uni_Constances.FILE_HIST_RCD_NAME;

        try {
            File file = new File(path);

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            StringBuffer sb = new StringBuffer();
            String str = "";
            // The old header is not parsed; the new one is rebuilt from the three fields, so 5
            // records with the maximum set to 40 and a display count of 20 give "5,40,20".
            if ((str = br.readLine()) != null) {// 修改最大条数
                str = rcdCount + "," + maxRcdCount + "," + dispRcdCount;
            }
            sb.append(str);

            // Rejoins the remaining lines with the platform line separator, so the last line gets
            // no trailing break.
            while ((str = br.readLine()) != null) {// 整行处理
                sb.append(System.getProperty("line.separator"));
                sb.append(str);
            }
            // The whole content is held in memory and the reader is closed before the output
            // stream opens, because opening that stream truncates the file.
            br.close();

            // 将输入流写入文件
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(sb.toString().toCharArray());
            pw.flush();
            pw.close();
        } catch (IOException ioe) {
            // IO errors are only printed, and the field assigned above keeps its new value even if
            // the file was not rewritten.
            ioe.printStackTrace();
        }
    }

    /**
     * 获取高频输入记录最大数
     *
     * @return
     */
    public int getMaxRcdCount() {
        return maxRcdCount;
    }

    /**
     * 设置显示高频输入记录数
     *
     * @param dispRcdCount
     */
    public void setDispRcdCount(int dispRcdCount) {
        // Same rewrite as setMaxRcdCount, here putting the new display count into the header's
        // third field.
        this.dispRcdCount = dispRcdCount;
        String path = currentProjectDir + Uni_Constances.SLASH + Uni_Constances.FILE_HIST_RCD_NAME;

        try {
            File file = new File(path);

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            StringBuffer sb = new StringBuffer();
            String str = "";
            if ((str = br.readLine()) != null) {// 修改显示条数
                str = rcdCount + "," + maxRcdCount + "," + dispRcdCount;
            }
            sb.append(str);

            while ((str = br.readLine()) != null) {// 整行处理
                sb.append(System.getProperty("line.separator"));
                sb.append(str);
            }
            br.close();

            // 将输入流写入文件
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(sb.toString().toCharArray());
            pw.flush();
            pw.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 获取显示高频输入记录最大数
     *
     * @return
     */
    public int getDispRcdCount() {
        return dispRcdCount;
    }

    /**
     * 根据路径 加载高频输入记录
     *
     * @param path 高频输入记录文件路径
     * @return
     */
    public List<String> getDispRecords(String path) {
        // Loads the file and then trims the list to the display count. With 25 records and a
        // display count of 20, rcdCount is not below 20, so the first 20 records are returned.
        // With 8 records, the whole list is returned. Both counts come from the header just read.
        List<String> list = getRecords(path);
        if (!list.isEmpty()) {
            if (rcdCount < dispRcdCount) {
                return list;
            } else {
                List<String> rcd_list = new ArrayList<>();
                for (int i = 0; i < dispRcdCount; ++i) {
                    rcd_list.add(list.get(i));
                }
                return rcd_list;
            }
        }
        // An empty load yields a new empty list, not the shared records list.
        return new ArrayList<>();
    }

    /**
     * 根据路径 获取高频输入记录
     *
     * @param path 高频输入记录文件路径
     * @return
     */
    public List<String> getRecords(String path) {
        // Replaces the shared records list with a fresh load, so later save and delete calls edit
        // this list.
        records = getHistRecords(path);
        return records;
    }

    /**
     * 加载历史记录
     *
     * @param path
     * @return
     */
    private List<String> getHistRecords(String path) {
        // Reads the file at path. If the file does not exist, it is first created and given a
        // header holding the current rcdCount and the default maximum and display counts.
        File file = new File(path);
        List<String> rcds = new ArrayList<>();
        try {
            if (!file.exists()) {
                file.createNewFile();

                // appendFile adds no leading line break because the new file's length is 0, so the
                // header becomes the first line.
                appendFile(Uni_Constances.FILE_HIST_RCD_NAME, rcdCount + "," + Uni_Constances.TEXT_RECORD_MAX_COUNT + "," + Uni_Constances.TEXT_RECORD_DISP_COUNT, path);
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String tempStr;
            int count = 0;

            if ((tempStr = reader.readLine()) != null) {
                String[] countStr = tempStr.split(",");
                // Header fields are parsed as doubles and truncated, so "3.0" and "3" both give 3.
                // A header with fewer than three fields, or a field that is not a number, throws
                // an unchecked exception that the IOException handler does not catch.
                rcdCount = Double.valueOf(countStr[0]).intValue();
                maxRcdCount = Double.valueOf(countStr[1]).intValue();
                dispRcdCount = Double.valueOf(countStr[2]).intValue();
            }

            // Keeps at most maxRcdCount records; with a header maximum of 30 and 35 record lines,
            // only the first 30 are read.
            while ((tempStr = reader.readLine()) != null && count < maxRcdCount) {
                rcds.add(tempStr);
                count++;
            }
            // rcdCount is set to the number actually read, so a stale header count is corrected in
            // memory but not in the file.
            if (rcdCount != count)
                rcdCount = count;

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IO error, whatever records were read before the failure are returned.
        return rcds;
    }

    /**
     * 将string追加到path中
     *
     * @param fileName
     * @param content
     * @param path
     */
    private void appendFile(String fileName, String content, String path) {
        try {
            // Read-write mode creates the file if it is absent, and the seek places writes at its
            // end.
            RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rw");
            long fileLength = randomAccessFile.length();
            randomAccessFile.seek(fileLength);
            // A newline goes before the content only when the file already holds data, so entries
            // are separated by single breaks. writeBytes keeps just the low byte of each char, so
            // only single-byte text is written intact.
            if (fileLength > 0)
                randomAccessFile.writeBytes("\n" + content);
            else
                randomAccessFile.writeBytes(content);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载高频输入记录
     *
     * @return
     */
    public List<String> getDispRecords() {
        // Works like the path version, but the path-less load puts today's date first. With a
        // display count of 20 and 25 records, the date and the first 19 records are returned. With
        // 19 records or fewer, the date and every record are returned.
        List<String> list = getRecords();
        if (!list.isEmpty()) {
            if (rcdCount < dispRcdCount) {
                return list;
            } else {
                List<String> rcd_list = new ArrayList<>();
                for (int i = 0; i < dispRcdCount; ++i) {
                    rcd_list.add(list.get(i));
                }

                return rcd_list;
            }
        }
        return new ArrayList<>();
    }

    /**
     * 加载历史记录
     *
     * @return
     */
    public List<String> getRecords() {
        // Same as getRecords(path), but reads the history file in the project directory.
        records = getHistRecords();
        return records;
    }

    /**
     * 获取时间
     *
     * @return
     */
    public String getTimeStr() {
        // Formats the current time as hours, minutes and seconds on a 24-hour clock.
        Date date = new Date(System.currentTimeMillis());

        return timeFormat.format(date);
    }

    /**
     * 加载历史记录
     *
     * @return
     */
    private List<String> getHistRecords() {
        // Creates the project directory and any missing parents, then creates the file with a
        // default header if it is absent, and reads it like the path-based load.
        String path = currentProjectDir;
        File dir = new File(path);
        File file = new File(path + Uni_Constances.FILE_HIST_RCD_NAME);
        List<String> rcds = new ArrayList<>();

        // 添加时间记录 年月日
        Date date = new Date(System.currentTimeMillis());
        String dateStr = dateFormat.format(date);
        // The date sits at index 0, ahead of every record, and is not counted in rcdCount.
        rcds.add(0, dateStr);

        try {
            if (!dir.exists()) {
                // 首先创建父目录
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();

                // 写入最大条数和 默认显示条数
                appendFile(Uni_Constances.FILE_HIST_RCD_NAME, rcdCount + "," + Uni_Constances.TEXT_RECORD_MAX_COUNT + "," + Uni_Constances.TEXT_RECORD_DISP_COUNT);
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String tempStr;
            int count = 0;

            if ((tempStr = reader.readLine()) != null) {
                String[] countStr = tempStr.split(",");
                rcdCount = Double.valueOf(countStr[0]).intValue();
                maxRcdCount = Double.valueOf(countStr[1]).intValue();
                dispRcdCount = Double.valueOf(countStr[2]).intValue();
            }

            // Applies the same maxRcdCount cap and the same count correction as the path-based
            // load.
            while ((tempStr = reader.readLine()) != null && count < maxRcdCount) {
                rcds.add(tempStr);
                count++;
            }
            if (rcdCount != count)
                rcdCount = count;

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rcds;
    }

    /**
     * 将string追加到path中
     *
     * @param fileName
     * @param content
     */
    private void appendFile(String fileName, String content) {
        try {
            // Builds the target from currentProjectDir, the separator and fileName; otherwise it
            // is the same as the three-argument appendFile.
            String path = currentProjectDir + Uni_Constances.SLASH + fileName;

            RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rw");
            long fileLength = randomAccessFile.length();
            randomAccessFile.seek(fileLength);
            if (fileLength > 0)
                randomAccessFile.writeBytes("\n" + content);
            else
                randomAccessFile.writeBytes(content);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一条高频输入记录
     *
     * @param record 一条高频输入记录
     * @param path   高频输入文件路径
     */
    public void saveRecord(String record, String path) {
        // Once the loaded history holds maxRcdCount records, nothing more is saved: loads stop
        // after that many lines, so a record written past them would never be returned.
        if (rcdCount >= maxRcdCount)
            return;

        try {
            File file = new File(path);

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bfreader = new BufferedReader(inputStreamReader);

            StringBuffer sb = new StringBuffer();
            String strTemp = "";
            // The new header uses the in-memory rcdCount plus one and copies the maximum and
            // display fields from the file as text. For example, with rcdCount 4 and the header
            // "4,30,20", the header becomes "5,30,20", the four records follow, and the new record
            // comes last.
            if ((strTemp = bfreader.readLine()) != null) {// 添加记录
                String[] countStr = strTemp.split(",");
                rcdCount++;

                sb.append(String.valueOf(rcdCount) + "," + countStr[1] + "," + countStr[2]);
            }

            while ((strTemp = bfreader.readLine()) != null) {// 整行处理

                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            // The new record goes last. A record containing a line break is stored as two lines
            // and loads as two records.
            sb.append(System.getProperty("line.separator")).append(record);

            bfreader.close();

            // 将输入流写入文件
            FileOutputStream outputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(outputStream);
            printWriter.write(sb.toString().toCharArray());
            printWriter.flush();
            printWriter.close();
            // The shared list changes only after the write succeeds. It must already be loaded by
            // getRecords, because records is assigned only there.
            records.add(record);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 保存一条高频输入记录
     *
     * @param record 一条高频输入记录
     */
    public void saveRecord(String record) {
        // Same limit as the path-based saveRecord.
        if (rcdCount >= maxRcdCount)
            return;
        // Same steps as the path-based save, applied to the history file in the project directory.
        String path = currentProjectDir + Uni_Constances.SLASH + Uni_Constances.FILE_HIST_RCD_NAME;
        try {
            File file = new File(path);

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bfreader = new BufferedReader(inputStreamReader);

            StringBuffer sb = new StringBuffer();
            String strTemp = "";
            if ((strTemp = bfreader.readLine()) != null) {// 添加记录
                String[] countStr = strTemp.split(",");
                rcdCount++;

                // The new header replaces strTemp, so the append below writes the new header
                // instead of the old one.
                strTemp = String.valueOf(rcdCount) + "," + countStr[1] + "," + countStr[2];
            }
            sb.append(strTemp);

            while ((strTemp = bfreader.readLine()) != null) {// 整行处理

                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            sb.append(System.getProperty("line.separator")).append(record);

            bfreader.close();

            // 将输入流写入文件
            FileOutputStream outputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(outputStream);
            printWriter.write(sb.toString().toCharArray());
            printWriter.flush();
            printWriter.close();
            records.add(record);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 删除高频输入中的一条记录
     *
     * @param record 删除的一条记录
     * @param path   高频输入文件路径
     */
    public void deleteRecord(String record, String path) {
        try {
            File file = new File(path);

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bfreader = new BufferedReader(inputStreamReader);

            StringBuffer sb = new StringBuffer();
            String strTemp = "";
            if ((strTemp = bfreader.readLine()) != null) {// 修改记录数
                String[] countStr = strTemp.split(",");
                // The count is taken from the header, not from rcdCount, and lowered by one, so
                // "5,30,20" becomes "4,30,20".
                rcdCount = Double.valueOf(countStr[0]).intValue() - 1;
                strTemp = String.valueOf(rcdCount) + "," + countStr[1] + "," + countStr[2];
            }
            sb.append(strTemp);

            while ((strTemp = bfreader.readLine()) != null) {// 整行处理
                // Copies lines up to the first exact match and drops that line; any later line
                // with the same text is kept.
                if (strTemp.equals(record)) break;

                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            // Copies every line after the dropped one unchanged.
            while ((strTemp = bfreader.readLine()) != null) {
                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            bfreader.close();

            // 将输入流写入文件
            FileOutputStream outputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(outputStream);
            printWriter.write(sb.toString().toCharArray());
            printWriter.flush();
            printWriter.close();
            // List.remove likewise drops only the first equal entry.
            records.remove(record);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 删除高频输入中的一条记录
     *
     * @param record 删除的一条记录
     */
    public void deleteRecord(String record) {
        // Same steps as the path-based delete, using a path built from currentProjectDir and the
        // history file name.
        String path = currentProjectDir + Uni_Constances.FILE_HIST_RCD_NAME;
        try {
            File file = new File(path);

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bfreader = new BufferedReader(inputStreamReader);

            StringBuffer sb = new StringBuffer();
            String strTemp = "";
            if ((strTemp = bfreader.readLine()) != null) {// 修改记录数
                String[] countStr = strTemp.split(",");
                rcdCount = Double.valueOf(countStr[0]).intValue() - 1;
                strTemp = String.valueOf(rcdCount) + "," + countStr[1] + "," + countStr[2];
            }
            sb.append(strTemp);

            while ((strTemp = bfreader.readLine()) != null) {// 整行处理
                if (strTemp.equals(record)) break;

                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            while ((strTemp = bfreader.readLine()) != null) {
                sb.append(System.getProperty("line.separator"));
                sb.append(strTemp);
            }

            bfreader.close();

            // 将输入流写入文件
            FileOutputStream outputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(outputStream);
            printWriter.write(sb.toString().toCharArray());
            printWriter.flush();
            printWriter.close();
            records.remove(record);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 清除所有高频记录
     */
    public void clearRecords() {
        String path = currentProjectDir + Uni_Constances.SLASH + Uni_Constances.FILE_HIST_RCD_NAME;
        try {
            File file = new File(path);

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bfreader = new BufferedReader(inputStreamReader);

            StringBuffer sb = new StringBuffer();
            String result = "";
            // Keeps only the header with its count set to 0 and everything from the first comma
            // copied, so "12,30,20" becomes "0,30,20"; every record line is dropped.
            if ((result = bfreader.readLine()) != null) {// 记录数清零
                rcdCount = 0;
                result = rcdCount + result.substring(result.indexOf(","));
            }

            sb.append(result);

            bfreader.close();

            // 将输入流写入文件
            FileOutputStream outputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(outputStream);
            printWriter.write(sb.toString().toCharArray());
            printWriter.flush();
            printWriter.close();
            // Empties the shared list in place, so any caller holding a reference to that list
            // sees it cleared.
            records.clear();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
