/*
 * Reads location, size and camera data from an image file into an ImageInfo, and copies EXIF tags
 * from one file to another. getExif reads the file once, then takes the size from the JPEG
 * directory, the coordinates from the GPS directory and the focal length from the EXIF sub-IFD. It
 * then walks the XMP properties and sends the drone-dji altitude and gimbal entries into
 * ImageInfo, adjusting the angles on the way. saveExif works separately, through Android's
 * ExifInterface.
 */
package main.java.com.mz_map_adjunct.util;

import android.media.ExifInterface;
import android.text.TextUtils;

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
import java.lang.reflect.Field;

public class XMPUtilt {
    private static final double MERCATOR_WORLD_WIDTH = 40075016.6855780;

    /**
     * Any field that getExif does not set stays 0, so a 0 altitude or angle can also mean the
     * entry was missing or not a number.
     */
    public static class ImageInfo {
        private String path;//文件路径
        private int width;//图片宽
        private int height;//图片高
        private double latitude;//纬度
        private double longitude;//经度
        private double absoluteAltitude;//海拔高
        private double relativeAltitude;//相对起飞点高
        private double gimbalPitch;//由俯仰角换算的云台俯仰角度
        private double gimbalPitchPro;//俯仰角
        private double gimbalRoll;//云台横滚
        private double gimbalYaw;//云台航向
        private double focalLength;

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

        public void setGimbalPitchPro(double gimbalPitchPro) {
            this.gimbalPitchPro = gimbalPitchPro;
        }

        public double getGimbalPitchPro() {
            return gimbalPitchPro;
        }

        public void setGimbalRoll(double gimbalRoll) {
            this.gimbalRoll = gimbalRoll;
        }

        public void setGimbalYaw(double gimbalYaw) {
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

        public double getFocalLength() {
            return focalLength;
        }

        public void setFocalLength(double focalLength) {
            this.focalLength = focalLength;
        }
    }

    /**
     * 读取图片尺寸、GPS位置、焦距及大疆XMP中的高度与云台信息；
     * 文件不存在或没有GPS位置时返回null
     */
    public static ImageInfo getExif(String path) throws XMPException {
        double propertyValue = 0D;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ImageInfo info = new ImageInfo();
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            JpegDirectory jpegDirectory = metadata
                    .getFirstDirectoryOfType(JpegDirectory.class);
            XmpDirectory xmpDirectory = metadata
                    .getFirstDirectoryOfType(XmpDirectory.class);
            GpsDirectory gpsDirectory = metadata
                    .getFirstDirectoryOfType(GpsDirectory.class);
            ExifSubIFDDirectory exifSubIFDDirectory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            // The size is set before the GPS check, but it is thrown away whenever the method then
            // returns null for lack of a location.
            if (jpegDirectory != null) {
                info.setWidth(jpegDirectory.getImageWidth());
                info.setHeight(jpegDirectory.getImageHeight());
            }
            if (gpsDirectory == null || gpsDirectory.getGeoLocation() == null) {
                return null;
            }
            info.setLatitude(gpsDirectory.getGeoLocation().getLatitude());
            info.setLongitude(gpsDirectory.getGeoLocation().getLongitude());
            // getDouble throws MetadataException when the tag is missing or not numeric. That
            // jumps past the XMP loop to the last catch, so info comes back with focal length,
            // altitudes and angles all still 0.
            info.setFocalLength(exifSubIFDDirectory.getDouble(ExifSubIFDDirectory.TAG_FOCAL_LENGTH));
            if (xmpDirectory != null) {
                // Only exact path matches below are used; if a path repeats, its last value wins.
                XMPIterator iterator = xmpDirectory.getXMPMeta().iterator();
                while (iterator.hasNext()) {
                    XMPPropertyInfo propertyInfo = (XMPPropertyInfo) iterator.next();

                    String propertyPath = propertyInfo.getPath();
                    // A switch on a null String throws NullPointerException, so a null path
                    // becomes an empty one that matches no case.
                    if (propertyPath == null) {
                        propertyPath = "";
                    }
                    // Parsed for every property, even ones the switch ignores; text that is not a
                    // number becomes 0.
                    propertyValue = getDoubleValue(propertyInfo.getValue());
                    switch (propertyPath) {
                        case "drone-dji:AbsoluteAltitude":
                            info.setAbsoluteAltitude(propertyValue);
                            break;
                        case "drone-dji:RelativeAltitude":
                            info.setRelativeAltitude(propertyValue);
                            break;
                        case "drone-dji:GimbalPitchDegree":
                            // The sign is dropped before subtracting 90: -90 gives 0, and both -30
                            // and +30 give -60. The raw value is kept in gimbalPitchPro.
                            info.setGimbalPitch(Math.abs(propertyValue) - 90);
                            info.setGimbalPitchPro(propertyValue);
                            break;
                        case "drone-dji:GimbalRollDegree":
                            // Only the size of the angle is kept, so -5 and +5 both store 5.
                            info.setGimbalRoll(Math.abs(propertyValue));
                            break;
                        case "drone-dji:GimbalYawDegree":
                            // -30 becomes 330; because the test is strictly greater than 0, an
                            // exact 0 becomes 360.
                            info.setGimbalYaw(propertyValue > 0 ? propertyValue : (propertyValue + 360));
                            break;
                    }
                }
            }
        } catch (ImageProcessingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (MetadataException e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Null, empty or unparseable text all give 0, with the parse failure logged, so 0 is not proof
     * of a real value.
     */
    private static double getDoubleValue(String str) {
        if (str != null && str.length() > 0) {
            try {
                return Double.parseDouble(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0D;
    }

    /**
     * Tags missing from srcPath are left unchanged in newPath. IO and reflection errors go to the
     * caller.
     */
    public static void saveExif(String srcPath,String newPath)  throws Exception{
        ExifInterface oldexif=new ExifInterface(srcPath);
        ExifInterface newexif=new ExifInterface(newPath);
        // Field.get ignores its argument for static fields, so each TAG constant read below yields
        // a tag name string.
        Field[] fields = ExifInterface.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (!TextUtils.isEmpty(name) && name.startsWith("TAG")) {
                String tagString = fields[i].get(ExifInterface.class).toString();
                String attribute = oldexif.getAttribute(tagString);
                if (attribute != null) {
                    newexif.setAttribute(tagString, attribute);
                }
            }
        }
        // setAttribute only changes values in memory; nothing is written to newPath until this
        // call.
        newexif.saveAttributes();
    }

}
