/*
 * Writes track points through one FileOutputStream that stays open between writes, with each line
 * in the form "longitude:X,latitude:Y,time:T", and reads such files back as WGS84 points.
 * initTrackStream prepares the inherited write path and opens the stream in append mode.
 * writeStramFile then adds one line per point, and closeFileStream must be called to release the
 * file. readPathFromStreamFile works on any path it is given and does not use the open stream.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class TrackStreamFile extends TrackFile {
    /**
     * Stays null if opening failed or initTrackStream was never called; writeStramFile then drops
     * points without writing.
     */
    FileOutputStream fos = null;
    private File file;
    public void initTrackStream(){
        initWritePath();
        openFileStream();
    }

    /**
     * 打开文件流
     */
    private void openFileStream() {
        String currentPath=getCurrentPath();
        file = new File(currentPath);
        try {
            // Append mode keeps the lines already in the file when the same path is opened again.
            fos = new FileOutputStream(file,true);
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 关闭文件流
     */
    public void closeFileStream(){
        try {
            if (fos!=null){
                fos.close();
            }
        } catch (IOException e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 写入流文件
     * @param geoPoint
     * @param gpsTime
     */
    public void writeStramFile(GeoPoint geoPoint, long gpsTime) {
        // Each value carries a "name:" prefix, so a reader has to split on ":" as well as on
        // commas.
        StringBuffer sbContext=new StringBuffer().append("longitude:"+geoPoint.getX()+","+"latitude:"+geoPoint.getY()+","+"time:"+convertLongToDate(gpsTime, FormatType.type2)+"\r\n");
        if (fos == null) {
            return;
        }
        try {
            // getBytes() uses the platform default charset.
            fos.write(sbContext.toString().getBytes());
        } catch (IOException e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 读取流文件
     * @param sfPth
     */
    public List<GeoPoint> readPathFromStreamFile(String sfPth){
        List<GeoPoint> pathPointList=new ArrayList<>();
        BufferedReader reader = null;
        try {
            File file = new File(sfPth);
            reader = new BufferedReader(new FileReader(file));
            String line=null;
            while ((line=reader.readLine())!=null){
                String[] split = line.split(",");
                // Only lines that split into exactly three parts are used; the text after the
                // first ":" in the first two parts is taken as longitude and latitude.
                if (split.length==3){
                    String longi=split[0];
                    String lati=split[1];
                    try {
                        double dLong = Double.parseDouble(longi.split(":")[1]);
                        double dLati = Double.parseDouble(lati.split(":")[1]);
                        GeoPoint geoPoint=new GeoPoint(CoordinateSystem.createWGS84(),dLong,dLati);
                        pathPointList.add(geoPoint);
                    } catch (NumberFormatException e) {
                        // A bad number is logged, only that line is skipped, and reading goes on
                        // with the next line.
                        MapControl.saveError(e);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            MapControl.saveError(e);
        }catch (NumberFormatException e) {
            MapControl.saveError(e);
        }catch (IOException e) {
            MapControl.saveError(e);
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
        }
        return pathPointList;
    }
}
