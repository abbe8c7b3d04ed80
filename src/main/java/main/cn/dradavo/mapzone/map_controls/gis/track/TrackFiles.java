/*
 * Stores GPS track points in plain-text files where each line is "longitude,latitude,time", and
 * reads them back as points or summaries. initPath must run first: it fixes the start time,
 * creates the track directory and names the current file, and savePointToTrackFile,
 * queryCurrentTrackFilePoints and startTrack all build their path from that state. The other
 * readers and deleteTrackFile take a base path, track name and file name and rebuild the path
 * through getQueryPath, so they do not depend on initPath. queryTrack lists every ".tra" file in a
 * track directory and turns each into a TrackBean with its start and end times and its length from
 * distance. I/O errors go to MapControl.saveError, and the caller gets an empty result instead of
 * an exception.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 轨迹文件操作，写入，读取
 */
public class TrackFiles {
    //轨迹文件路径
    private String trackFileDir;
    //轨迹文件名称
    private String currentTrackFileName;
    private static final String COMMA = ",";
    private static final String SUFFIX = ".tra";
    private static final String UNDERLINE = "_";
    private static final String LINE = "/";
    //轨迹开始时间
    private String startTime;
    private long startTimeLong;

    /**
     * 生成轨迹文件路径
     * @param basePath
     * @param trackName
     */
    public void initPath(String basePath, String trackName) {
        // The start time is taken once here, so one instance writes all its points to a single
        // file named after this moment until initPath is called again.
        startTimeLong = System.currentTimeMillis();
        startTime = convertLongToDate(startTimeLong);
        trackFileDir = initTrackDir(basePath, trackName);
        currentTrackFileName = initTrackFileName(trackName);
    }

    /**
     * 创建轨迹文件目录
     * @param basePath
     * @param trackName
     * @return
     */
    private String initTrackDir(String basePath, String trackName) {
        // The directory is created at once, before any point is written, because FileWriter in
        // writePointToFile does not create missing parent directories.
        String trackFilesDirPath = getTrackFileDirPath(basePath, trackName);
        File trackDir = new File(trackFilesDirPath);
        if (!trackDir.exists()) {
            trackDir.mkdirs();
        }
        return trackFilesDirPath;
    }

    /**
     * 获得轨迹文件夹路径
     * @param basePath
     * @return
     */
    private String getTrackFileDirPath(String basePath, String trackName) {
        String pathVal = "";
        // With no track name, files go straight into basePath; otherwise they go into a per-track
        // subfolder under "轨迹", the same layout that getQueryPath rebuilds when reading.
        if (TextUtils.isEmpty(trackName)) {
            pathVal = basePath;
        } else {
            pathVal = basePath + "/轨迹/" + trackName + "/";
        }
        return pathVal;
    }

    /**
     * 轨迹文件名称
     * @return 轨迹_开始时间.tra
     */
    private String initTrackFileName(String trackName) {
        String trackFile = "轨迹_" + startTime + SUFFIX;
        // A named track gets its name as a prefix, so files from different tracks stay distinct
        // even if they start at the same time.
        if (TextUtils.isEmpty(trackName)) {
            trackFile = "轨迹_" + startTime + SUFFIX;
        } else {
            trackFile = trackName + "_轨迹_" + startTime + SUFFIX;
        }
        return trackFile;
    }

    /**
     * 将long类型的时间转为日期字符串
     * @param time
     * @return
     */
    private String convertLongToDate(long time) {
        // The format code 7 is passed through to DateUtils; the same call formats both the
        // file-name time and each point's time, so the two share one format.
        return DateUtils.getDateTimeNow(7, time);
    }

    /**
     * 将轨迹点写入轨迹文件
     * @param p
     */
    public void savePointToTrackFile(TrackPoint p) {
        String trackFilePath = trackFileDir + "/" + currentTrackFileName;
        if (TextUtils.isEmpty(trackFilePath)) {
            return;
        }
        DecimalFormat df = new DecimalFormat();
        // Locale.US makes the decimal separator a dot; a locale that uses a comma would add extra
        // commas and break the comma-separated line format that the readers split on.
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        // At least two integer digits and exactly six decimals, e.g. 116.3 gives "116.300000" and
        // 3.5 gives "03.500000".
        df.applyPattern("00.000000");
        StringBuilder builder = new StringBuilder();
        builder.append(df.format(p.getPointLon())).append(COMMA);
        builder.append(df.format(p.getPointLat())).append(COMMA);
        builder.append(convertLongToDate(p.getPointGpsTimeLong())).append("\r\n");
        writePointToFile(trackFilePath, builder.toString());
    }

    /**
     * 写入文件
     * @param filePath
     * @param pointStr
     */
    private void writePointToFile(String filePath, String pointStr) {
        BufferedWriter lineWriter = null;
        try {
            // The file is opened in append mode and closed again for every point, so each call
            // adds one line and leaves nothing open between calls.
            lineWriter = new BufferedWriter(new FileWriter(filePath, true));
            lineWriter.append(pointStr);
            lineWriter.flush();
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (lineWriter != null) {
                try {
                    lineWriter.close();

                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
    }

    /**
     * 读取当前轨迹文件中的点
     * @return
     */
    public List<GeoPoint> queryCurrentTrackFilePoints() {
        String trackFilePath = trackFileDir + "/" + currentTrackFileName;
        List<GeoPoint> points = new ArrayList<>();
        BufferedReader lineReader = null;
        try {
            lineReader = new BufferedReader(new FileReader(trackFilePath));
            String nextLine;
            while ((nextLine = lineReader.readLine()) != null) {
                // Only lines that contain a comma are parsed; the first field becomes x
                // (longitude) and the second y (latitude), in WGS84.
                if (!TextUtils.isEmpty(nextLine) && nextLine.contains(COMMA)) {
                    String[] split = nextLine.split(COMMA);
                    GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), parseDouble(split[0]), parseDouble(split[1]));
                    points.add(geoPoint);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged, and the points read so far are returned, which is an empty
            // list here.
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (lineReader != null) {
                try {
                    lineReader.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return points;
    }

    /**
     * 读取轨迹文件中的点
     * @return
     */
    public List<GeoPoint> queryTrackPoints(String basePath, String track, String fileName) {
        // Unlike queryCurrentTrackFilePoints, the path comes from the arguments, so any saved
        // track can be read, not just the current one.
        String trackFilePath = getQueryPath(basePath, track, fileName);
        List<GeoPoint> points = new ArrayList<>();
        BufferedReader lineReader = null;
        try {
            lineReader = new BufferedReader(new FileReader(trackFilePath));
            String nextLine;
            while ((nextLine = lineReader.readLine()) != null) {
                if (!TextUtils.isEmpty(nextLine) && nextLine.contains(COMMA)) {
                    String[] split = nextLine.split(COMMA);
                    GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), parseDouble(split[0]), parseDouble(split[1]));
                    points.add(geoPoint);
                }
            }
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (lineReader != null) {
                try {
                    lineReader.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return points;
    }

    /**
     * 拼接读取轨迹的文件路径
     * @param trackName
     * @param fileName
     * @return
     */
    private String getQueryPath(String basePath, String trackName, String fileName) {
        // With an empty track name the file is looked up directly in basePath; otherwise under
        // basePath/轨迹/trackName, matching getTrackFileDirPath.
        String pathValue = "";
        if (TextUtils.isEmpty(trackName)) {
            pathValue = basePath + "/" + fileName;
        } else {
            pathValue = basePath + "/轨迹/" + trackName + "/" + fileName;
        }
        return pathValue;
    }

    /**
     * Reads a track file into TrackPoint objects that keep the time text from the third field as
     * written, and gives each point an id of 0.
     */
    public List<TrackPoint> queryTrackPoint(String basePath, String track, String fileName) {

        String trackFilePath = getQueryPath(basePath, track, fileName);
        List<TrackPoint> points = new ArrayList<>();
        BufferedReader lineReader = null;
        try {
            lineReader = new BufferedReader(new FileReader(trackFilePath));
            String nextLine;
            while ((nextLine = lineReader.readLine()) != null) {
                if (!TextUtils.isEmpty(nextLine) && nextLine.contains(COMMA)) {
                    String[] split = nextLine.split(COMMA);
                    TrackPoint pointBean = new TrackPoint();
                    pointBean.setPointId(0);
                    pointBean.setPointLon(parseDouble(split[0]));
                    pointBean.setPointLat(parseDouble(split[1]));
                    pointBean.setPointGpsTime(split[2]);
                    points.add(pointBean);
                }
            }
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (lineReader != null) {
                try {
                    lineReader.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return points;
    }

    private double parseDouble(String value) {
        // Empty or null text counts as 0 instead of throwing; text that is not a number still
        // makes Double.parseDouble throw.
        if (TextUtils.isEmpty(value)) {
            return 0d;
        }
        return Double.parseDouble(value);
    }

    /**
     * 开始轨迹
     */
    public void startTrack() {
        // Does nothing until initPath has set both the directory and the file name; after that it
        // makes sure an empty file exists before any point is saved.
        if (!(TextUtils.isEmpty(trackFileDir) || TextUtils.isEmpty(currentTrackFileName))) {
            try {
                String trackFileInitPath = trackFileDir + "/" + currentTrackFileName;
                File trackFile = new File(trackFileInitPath);
                if (!trackFile.exists()) {
                    //创建一个新的空轨迹文件
                    trackFile.createNewFile();
                }
            } catch (IOException e) {
                MapControl.saveError(e);
            }
        }
    }

    /**
     * 删除轨迹文件
     * @param basePath
     * @param trackName
     * @param fileName
     */
    public void deleteTrackFile(String basePath, String trackName, String fileName) {
        // The path follows the same rules as getQueryPath; a file that is not there is ignored.
        String trackFilePath = getQueryPath(basePath, trackName, fileName);
        File file = new File(trackFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns each non-empty line as raw text, in file order; queryTrack passes these lines to
     * getPointTime and distance.
     */
    public List<String> getTrackFileByName(String basePath, String trackName, String fileName) {
        String trackFilePath = getQueryPath(basePath, trackName, fileName);
        List<String> pointList = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(trackFilePath));
            String line;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    pointList.add(line);
                }
            }
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        } catch (IOException e) {
            MapControl.saveError(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return pointList;
    }

    /**
     * 获得轨迹点的时间
     * @param pointStr 轨迹点
     * @return
     */
    public String getPointTime(String pointStr) {
        if (TextUtils.isEmpty(pointStr)) {
            return "";
        }
        // The time is returned only when the line has exactly three comma-separated fields, e.g.
        // "116.300000,39.900000,T" gives "T"; any other field count gives "".
        String[] split = pointStr.split(COMMA);
        return split.length == 3 ? split[2] : "";
    }

    public String getCurrentTrackFileName() {
        return currentTrackFileName;
    }

    /**
     * 计算轨迹长度
     * @param pointStrList
     * @return
     */
    public double distance(List<String> pointStrList) {
        double trackDistance = 0;
        // get(0) needs at least one line, which queryTrack ensures by skipping empty files; a
        // single line gives a distance of 0.
        String p1Str = pointStrList.get(0);
        GeoPoint p1 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        // A line without a comma leaves the point at (0,0) rather than skipping it.
        if (p1Str.contains(COMMA)) {
            String[] split = p1Str.split(COMMA);
            p1.setXY(parseDouble(split[0]), parseDouble(split[1]));
        }
        for (int i = 1; i < pointStrList.size(); i++) {
            String p2Str = pointStrList.get(i);
            GeoPoint p2 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
            if (p2Str.contains(COMMA)) {
                String[] split = p2Str.split(COMMA);
                p2.setXY(parseDouble(split[0]), parseDouble(split[1]));
            }
            // Sums MapUtility.geoPointDistance over each consecutive pair, so three points A, B, C
            // give d(A,B) + d(B,C).
            trackDistance += MapUtility.geoPointDistance(p2, p1);
            p1 = p2;
        }
        return trackDistance;
    }

    public List<TrackBean> queryTrack(String basePath, String trackName) {
        List<TrackBean> trackBeans = new ArrayList<>();
        File[] trackFiles = getTrackFiles(basePath, trackName);
        // A missing track directory makes getTrackFiles return null, which is handled here
        // together with a directory that has no track files.
        if (trackFiles == null || trackFiles.length == 0) {
            return trackBeans;
        }
        for (File track : trackFiles) {
            String trackFileName = track.getName();
            List<String> trackFileByName = getTrackFileByName(basePath, trackName, trackFileName);
            if (trackFileByName == null || trackFileByName.size() == 0) {
                continue;
            }
            // Start and end times come from the first and last lines, so they follow the order in
            // which points were written.
            String startTime = getPointTime(trackFileByName.get(0));
            String endTime = getPointTime(trackFileByName.get(trackFileByName.size() - 1));
            //轨迹名称以文件名称为准
            TrackBean trackBean = new TrackBean();
            // The file name is used as both creation time and track name, so the name, which holds
            // the start time, is shown as it stands.
            trackBean.setTrackCreateTime(trackFileName);
            trackBean.setTrackName(trackFileName);
            trackBean.setStartTime(startTime);
            trackBean.setEndTime(endTime);
            trackBean.setTrackDistance(distance(trackFileByName));
            trackBean.setTrackId(0);
            trackBeans.add(trackBean);
        }
        return trackBeans;
    }

    private File[] getTrackFiles(String basePath, String trackName) {
        // Uses the same directory rule as initPath, so queryTrack finds the files written for the
        // same base path and track name.
        String trackFileDir = getTrackFileDirPath(basePath, trackName);
        File trackFileDi = new File(trackFileDir);
        if (!trackFileDi.exists()) {
            return null;
        }
        // listFiles returns null if the path is not a directory or cannot be read, and queryTrack
        // treats that the same as no files.
        File[] trackFiles = trackFileDi.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix check ignores case, so ".TRA" files are listed too.
                return file.getName().toLowerCase().endsWith(SUFFIX.toLowerCase());
            }
        });
        return trackFiles;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
