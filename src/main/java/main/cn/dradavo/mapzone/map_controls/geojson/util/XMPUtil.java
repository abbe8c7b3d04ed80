/*
 * Reads drone photo metadata (JPEG size, GPS position, EXIF focal length, DJI XMP altitude and
 * gimbal angles) into an ImageInfo and estimates the photo's ground footprint as a WGS84 bounding
 * rectangle. getPictureInfo runs getExif and then calcEnvelope. calcEnvelope projects the camera
 * position into a 3-degree-zone plane system, sizes a rectangle from relative altitude over focal
 * length, rotates its corners by the gimbal yaw and returns the box around them in WGS84.
 * calcEnvelope_a gives an unrotated degree-based estimate, and rotationBitmap draws a bitmap
 * rotated onto a canvas sized to fit it.
 */
package main.cn.dradavo.mapzone.map_controls.geojson.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.xmp.XmpDirectory;

import java.io.File;
import java.io.IOException;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.java.com.mz_map_adjunct.util.PointD;
import main.java.com.mz_map_adjunct.util.RectD;

public class XMPUtil {
    /**
     * Treated as the metres spanned by 360 degrees: calcEnvelope_a multiplies a length by 360 and
     * divides by this to get degrees, applying the same factor to longitude and latitude.
     */
    private static final double MERCATOR_WORLD_WIDTH = 40075016.685578;

    /**
     * Returns null only when the file is missing; otherwise the envelope is computed from whatever
     * getExif filled in, with absent values left at 0.
     */
    public static ImageInfo getPictureInfo(String path){
        ImageInfo info = getExif(path);
        if (info != null)
            info.setEnvelope(calcEnvelope(info));
        return info;
    }

    /**
     * Corners are rotated in a projected plane rather than in degrees, so the footprint keeps its
     * plane scale; the result is the axis-aligned WGS84 box around the rotated rectangle.
     */
    public static RectD calcEnvelope(ImageInfo info){
        int imgHeight = info.getHeight();
        int imgWidth = info.getWidth();

        double fl = info.getFocalLength();
        double ha = info.getRelativeAltitude();
        double angle = info.getPhotoDegree();
        angle = angle * Math.PI / 180.0;

        // Scale that turns a pixel count into plane distance: relative altitude divided by focal
        // length times pixels per 13.2. For example ha=100, fl=8.8, width 5472: 5472/13.2≈414.5,
        // times 8.8 gives 3648, so 100/3648≈0.0274 per pixel and the image spans 150 across; a
        // 3648-pixel height spans 100.
        double distance2Meter = ha / (fl * (imgWidth/13.2));
        // The plane system is a 3-degree zone picked from the photo's longitude; the same system
        // projects the centre and unprojects every corner, so all four stay in one zone.
        CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(CoordinateSystem.createWGS84(), info.getLongitude(), ZoneType.ZoneType3, true);
        PointD centerPointD = transformPoint(info.getLongitude(), info.getLatitude(), planeCoordinaSystem);
        double center_x = centerPointD.getX();
        double center_y = centerPointD.getY();

        double halfImgWidth = imgWidth * distance2Meter / 2;
        double halfImgHeight = imgHeight * distance2Meter / 2;
        // Top takes the smaller y; the labels only pair up corners, since getImageBound takes min
        // and max over all four, so swapping them changes nothing.
        double top = center_y - halfImgHeight;
        double bottom = center_y + halfImgHeight;
        double left = center_x - halfImgWidth;
        double right = center_x + halfImgWidth;

        // Each corner turns about the centre by the yaw, a positive angle turning +x toward +y; at
        // 90 degrees a 150 by 100 rectangle becomes 100 by 150.
        PointD leftTop = rotate(left,top, center_x, center_y, angle);
        PointD leftBottom = rotate(left,bottom, center_x, center_y, angle);
        PointD rightTop = rotate(right,top, center_x, center_y, angle);
        PointD rightBottom = rotate(right,bottom, center_x, center_y, angle);

        // All four corners are converted back because the rotated rectangle is not axis-aligned
        // and its box must cover each of them.
        PointD leftTopGps = transform2Gps(leftTop, planeCoordinaSystem);
        PointD leftBottomGps = transform2Gps(leftBottom, planeCoordinaSystem);
        PointD rightTopGps = transform2Gps(rightTop, planeCoordinaSystem);
        PointD rightBottomGps = transform2Gps(rightBottom, planeCoordinaSystem);


        return getImageBound(leftTopGps, leftBottomGps, rightTopGps, rightBottomGps);
    }

    /**
     * Axis-aligned box of four points, passed to RectD as smallest x, largest x, largest y,
     * smallest y, the same order calcEnvelope_a uses.
     */
    private static RectD getImageBound(final PointD leftTopGps, final PointD leftBottomGps, final PointD rightTopGps, final PointD rightBottomGps){
        double minX = Math.min(Math.min(leftTopGps.getX(), leftBottomGps.getX()), Math.min(rightTopGps.getX(), rightBottomGps.getX()));
        double maxX = Math.max(Math.max(leftTopGps.getX(), leftBottomGps.getX()), Math.max(rightTopGps.getX(), rightBottomGps.getX()));

        double minY = Math.min(Math.min(leftTopGps.getY(), leftBottomGps.getY()), Math.min(rightTopGps.getY(), rightBottomGps.getY()));
        double maxY = Math.max(Math.max(leftTopGps.getY(), leftBottomGps.getY()), Math.max(rightTopGps.getY(), rightBottomGps.getY()));

        return new RectD(minX, maxX, maxY, minY);
    }

    /**
     * A new transformer is built on each call; the plane x,y pair goes in and the WGS84 result is
     * read back from the same array.
     */
    private static PointD transform2Gps(PointD point, CoordinateSystem coordinateSystem){
        GeoTransformer geoTransformer = CoordinateSystem.getTransformer(coordinateSystem, CoordinateSystem.createWGS84());
        double[] gpsPoint = new double[]{point.getX(), point.getY()};
        geoTransformer.transform(gpsPoint);
        return new PointD(gpsPoint[0], gpsPoint[1]);
    }

    /**
     * The array holds longitude first, then latitude, matching the x,y order in which the plane
     * result is read.
     */
    private static PointD transformPoint(double lon, double lat, CoordinateSystem coordinateSystem){
        GeoTransformer geoTransformer = CoordinateSystem.getTransformer(CoordinateSystem.createWGS84(), coordinateSystem);
        double[] planPoint = new double[]{lon, lat};
        geoTransformer.transform(planPoint);
        return new PointD(planPoint[0], planPoint[1]);
    }

    /**
     * Degree-only estimate: same pixel scale as calcEnvelope, but metres go straight to degrees
     * and no rotation is applied. For a 150 by 100 footprint, width is 150*360/40075016.69≈0.00135
     * degrees and height ≈0.00090.
     */
    public static RectD calcEnvelope_a(ImageInfo info){
        int imgHeight = info.getHeight();
        int imgWidth = info.getWidth();

        double fl = info.getFocalLength();
        double ha = info.getRelativeAltitude();
        double angle = info.getGimbalYaw();

        double distance2Meter = ha / (fl * (imgWidth/13.2));

        double imgWidth_Degree = imgWidth * distance2Meter * 360 / MERCATOR_WORLD_WIDTH;
        double imgHeight_degrees = imgHeight * distance2Meter * 360 / MERCATOR_WORLD_WIDTH;
        double longitude = info.getLongitude();
        double latitude = info.getLatitude();
        // right holds the smaller longitude (centre minus half width) and left the larger, so
        // RectD gets min then max x, as from getImageBound.
        double right = longitude - imgWidth_Degree / 2;
        double left =right + imgWidth_Degree;
        double top = latitude + (imgHeight_degrees / 2);
        double bottom = latitude - (imgHeight_degrees / 2);
        return new RectD(right, left, top, bottom);
    }

    /**
     * Standard 2D rotation of (x,y) about (cx,cy) by angle radians: translate to the centre, apply
     * the rotation matrix, translate back.
     */
    private static PointD rotate(double x, double y, double cx, double cy, double angle){
        double xt = x - cx;
        double yt = y - cy;

        double X = xt * Math.cos(angle) - yt * Math.sin(angle) + cx;
        double Y = xt * Math.sin(angle) + yt * Math.cos(angle) + cy;
        return new PointD(X, Y);
    }

    /**
     * Returns null only if the file does not exist. Fields whose directory or tag is missing stay
     * 0. On any caught exception the trace is printed and the partly filled info is still
     * returned, so an exception from the focal-length read leaves every XMP value at 0.
     */
    public static ImageInfo getExif(String path){
        File imgFile = new File(path);
        if(!imgFile.exists())
            return null;
        ImageInfo info = new ImageInfo();
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(imgFile);
            JpegDirectory jpegDirectory_origin = metadata.getFirstDirectoryOfType(JpegDirectory.class);
            XmpDirectory xmpDirectory_origin = metadata.getFirstDirectoryOfType(XmpDirectory.class);
            GpsDirectory gpsDirectory_origin = metadata.getFirstDirectoryOfType(GpsDirectory.class);
            ExifSubIFDDirectory exifDirectory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            if (jpegDirectory_origin != null) {
                info.setWidth(jpegDirectory_origin.getImageWidth());
                info.setHeight(jpegDirectory_origin.getImageHeight());
            }
            // When getGeoLocation is null, latitude and longitude stay 0.
            if (gpsDirectory_origin != null && gpsDirectory_origin.getGeoLocation() != null) {
                info.setLatitude(gpsDirectory_origin.getGeoLocation().getLatitude());
                info.setLongitude(gpsDirectory_origin.getGeoLocation().getLongitude());
            }
            if (exifDirectory != null)
                info.setFocalLength(exifDirectory.getDouble(ExifSubIFDDirectory.TAG_FOCAL_LENGTH));

            if (xmpDirectory_origin != null) {
                XMPIterator itr = xmpDirectory_origin.getXMPMeta().iterator();
                while (itr.hasNext()) {
                    XMPPropertyInfo propertyInfo = (XMPPropertyInfo) itr.next();
                    // A null path would make the string switch throw NullPointerException, so it
                    // is mapped to an empty string that matches no case.
                    String propertyPath = propertyInfo.getPath() == null ? "" : propertyInfo.getPath();
                    // Values that are empty or not numeric become 0, indistinguishable from a real
                    // zero.
                    double value = getDoubleValue(propertyInfo.getValue());
                    switch (propertyPath) {
                        case "drone-dji:AbsoluteAltitude":
                            info.setAbsoluteAltitude(value);
                            break;
                        case "drone-dji:RelativeAltitude":
                            info.setRelativeAltitude(value);
                            break;
                        case "drone-dji:GimbalRollDegree":
                            info.setGimbalRoll(Math.abs(value));
                            break;
                        case "drone-dji:GimbalPitchDegree":
                            // Stored as absolute pitch minus 90: a straight-down -90 becomes 0 and
                            // -60 becomes -30.
                            info.setGimbalPitch(Math.abs(value) - 90);
                            break;
                        case "drone-dji:GimbalYawDegree":
                            // Catches zero, negatives and NaN: -45 becomes 315 and 0 becomes 360;
                            // setGimbalYaw adds 360 again if the value is still negative.
                            if(!(value>0)){
                                value += 360;
                            }
                            info.setGimbalYaw(value);
                            break;
                    }
                }
            }
        } catch (ImageProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MetadataException e) {
            e.printStackTrace();
        } catch (XMPException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static double getDoubleValue(String value) {
        if (value != null && value.length() > 0) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * Local names are swapped: imgHeight holds half the bitmap width and imgWidth half its height.
     * So imgWidth2 and imgHeight2 are the full width and height (an odd size loses one pixel), and
     * (cx, cy) is the centre. The rotated corners size the output: a 100 by 50 bitmap at 90
     * degrees needs about 50 by 100.
     */
    public static Bitmap rotationBitmap(final Bitmap bitmap, double angle){
        int imgHeight = bitmap.getWidth()/2;
        int imgWidth = bitmap.getHeight()/2;
        double imgHeight2 = 2 * imgWidth;
        double imgWidth2 = 2 * imgHeight;
        double cx = imgHeight;
        double cy = imgWidth;
        double radian = angle * Math.PI / 180.0;

        PointD leftTopGps = rotate(0,imgHeight2, cx, cy, radian);
        PointD leftBottomGps = rotate(0,0, cx, cy, radian);
        PointD rightTopGps = rotate(imgWidth2,0, cx, cy, radian);
        PointD rightBottomGps = rotate(imgWidth2,imgHeight2, cx, cy, radian);
        RectD envelope = getImageBound(leftTopGps, leftBottomGps, rightTopGps, rightBottomGps);

        // Rounded up so a fractional size does not clip the rotated image.
        int imgWidth3 = (int)Math.ceil(envelope.getWidth());
        int imgHeight3 = (int)Math.ceil(envelope.getHeight());


        Bitmap rotImg = Bitmap.createBitmap(imgWidth3, imgHeight3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotImg);
        int rotateCenterX = imgWidth3/2;
        int rotateCenterY = imgHeight3/2;
        // Canvas rotation takes degrees
        canvas.rotate((float)angle, rotateCenterX, rotateCenterY);
        Paint paint = new Paint();
        canvas.drawColor(0xffffff);
        // Offsets by the half sizes so the source bitmap's centre lands on the rotation centre,
        // keeping the rotated picture centred in the larger canvas.
        canvas.drawBitmap(bitmap, rotateCenterX - imgHeight, rotateCenterY - imgWidth, paint);
        return rotImg;
    }


    /**
     * Plain holder filled by getExif; numeric fields stay 0 when the metadata lacks them, and
     * envelope stays null until getPictureInfo sets it.
     */
    public static class ImageInfo{
        private int height;
        private int width;
        private double latitude;
        private double longitude;
        private double absoluteAltitude;//绝对高度
        private double relativeAltitude;//相对地面高度
        private double gimbalPitch;//俯仰
        private double gimbalRoll; //横滚
        private double gimbalYaw;//朝向
        private double focalLength;//焦距
        private RectD envelope;//范围
        private String path;
        private double flightYaw;

        public ImageInfo(){

        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setAbsoluteAltitude(double absoluteAltitude) {
            this.absoluteAltitude = absoluteAltitude;
        }

        public void setRelativeAltitude(double relativeAltitude) {
            this.relativeAltitude = relativeAltitude;
        }

        public void setGimbalPitch(double gimbalPitch) {
            this.gimbalPitch = gimbalPitch;
        }

        public void setGimbalRoll(double gimbalRoll) {
            this.gimbalRoll = gimbalRoll;
        }

        public void setGimbalYaw(double gimbalYaw) {
            // Adds 360 once only, so -45 becomes 315 but -400 stays negative at -40.
            if(gimbalYaw < 0){
                gimbalYaw += 360;
            }
            this.gimbalYaw = gimbalYaw;
        }

        public int getHeight() {
            return height;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getAbsoluteAltitude() {
            return absoluteAltitude;
        }

        public double getRelativeAltitude() {
            return relativeAltitude;
        }

        public double getGimbalPitch() {
            return gimbalPitch;
        }

        public double getGimbalRoll() {
            return gimbalRoll;
        }

        public double getGimbalYaw() {
            return gimbalYaw;
        }

        /**
         * Same value as getGimbalYaw; calcEnvelope uses it as the footprint rotation.
         */
        public double getPhotoDegree(){
            return gimbalYaw;
        }

        public double getFocalLength() {
            return focalLength;
        }

        public void setFocalLength(double focalLength) {
            this.focalLength = focalLength;
        }

        public RectD getEnvelope() {
            return envelope;
        }

        public void setEnvelope(RectD envelope) {
            this.envelope = envelope;
        }

        public void setFlightYaw(double flightYaw) {
            this.flightYaw = flightYaw;
        }

        public double getFlightYaw() {
            return flightYaw;
        }
    }
}
