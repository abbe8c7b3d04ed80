/*
 * Reads image metadata with the metadata-extractor library and pulls GPS, size, focal length and
 * DJI-specific XMP properties out of a photo file. getGimbalYawDegree scans the XMP properties for
 * one value. getExif fills an ImageInfo step by step and returns null at several checkpoints. Both
 * turn property strings into numbers through getDoubleValue, which maps missing or unparseable
 * text to 0.0.
 */
package main.java.com.mz_map_adjunct.util;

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
import main.java.com.mz_map_adjunct.util.XMPUtilt.ImageInfo;

import java.io.File;
import java.io.IOException;

public class ExifUtil {

    /** 从exif信息中解析出 偏航角 数值*/
    public static Double getGimbalYawDegree(String imgPath) {
        // Returns null when the file is missing or the property is not found. A file without an
        // XMP directory makes getFirstDirectoryOfType return null; the resulting exception is
        // caught by the broad catch, so the result is also null.
        File file = new File(imgPath);
        if (!file.exists()) {
            return null;
        }
        Double gimbalYaw = null;
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            XMPIterator xmpIterator = metadata.getFirstDirectoryOfType(XmpDirectory.class).getXMPMeta().iterator();
            while (xmpIterator.hasNext()) {
                XMPPropertyInfo xp = (XMPPropertyInfo) xmpIterator.next();
                // Matching ignores case, and the break keeps the first matching property.
                if (xp.getPath().equalsIgnoreCase("drone-dji:GimbalYawDegree")) {
                    gimbalYaw = getDoubleValue(xp.getValue());
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gimbalYaw;
    }

    /** 获取 dji 设置的图片信息 */
    public static ImageInfo getExif(String imgPath) {
        File file = new File(imgPath);
        if (!file.exists()) {
            return null;
        }
        // Returns null when the file is missing, has no GPS location, or lacks any of the JPEG,
        // GPS, Exif SubIFD and XMP directories.
        ImageInfo imageInfo = new ImageInfo();
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
            GpsDirectory gpsDirectory = metadata.getFirstDirectoryOfType(GpsDirectory.class);
            ExifSubIFDDirectory exifSubIFDDirectory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            XmpDirectory xmpDirectory = metadata.getFirstDirectoryOfType(XmpDirectory.class);
            // These checks run before any field is set, so a null here never leaves a partial
            // ImageInfo.
            if (jpegDirectory == null || gpsDirectory == null || exifSubIFDDirectory == null) {
                return null;
            }
            imageInfo.setWidth(jpegDirectory.getImageWidth());
            imageInfo.setHeight(jpegDirectory.getImageHeight());
            if (gpsDirectory.getGeoLocation() == null) {
                return null;
            }
            imageInfo.setLatitude(gpsDirectory.getGeoLocation().getLatitude());
            imageInfo.setLongitude(gpsDirectory.getGeoLocation().getLongitude());
            // getDouble throws MetadataException when the focal-length tag is absent. That catch,
            // like the other three below, falls through to return imageInfo with width, height and
            // position already set. Unchecked exceptions are not caught in this method and
            // propagate to the caller.
            imageInfo.setFocalLength(exifSubIFDDirectory.getDouble(ExifSubIFDDirectory.TAG_FOCAL_LENGTH));

            if (xmpDirectory == null) {
                return null;
            }
            XMPIterator xmpIterator = xmpDirectory.getXMPMeta().iterator();
            while(xmpIterator.hasNext()) {
                XMPPropertyInfo xp = (XMPPropertyInfo)xmpIterator.next();
                String value = "";
                String path = xp.getPath();
                // path能为null 需要判断, 否则switch判断走 default项
                if(path == null){
                    path = "";
                }
                double gValue = 0;
                value = xp.getValue();
                // Every property value is parsed, even for paths that neither switch uses; parse
                // failures just yield 0.0.
                gValue = getDoubleValue(value);

                // Two-step dispatch: the path picks a code 0–4, then the code picks the setter;
                // unmatched paths keep -1 and fall through both switches untouched.
                int sign = -1;
                switch (path) {
                    case "drone-dji:AbsoluteAltitude":
                        sign = 0;
                        break;
                    case "drone-dji:RelativeAltitude":
                        sign = 1;
                        break;
                    case "drone-dji:GimbalPitchDegree":
                        sign = 2;
                        break;
                    case "drone-dji:GimbalRollDegree":
                        sign = 3;
                        break;
                    case "drone-dji:GimbalYawDegree":
                        sign = 4;
                        break;
                }

                switch (sign) {
                    case 0:
                        imageInfo.setAbsoluteAltitude(gValue);
                        break;
                    case 1:
                        imageInfo.setRelativeAltitude(gValue);
                        break;
                    case 2:
                        // The sign is dropped before subtracting, e.g. -30 or 30 both become 30 -
                        // 90 = -60, and -90 becomes 0.
                        imageInfo.setGimbalPitch(Math.abs(gValue) - 90);
                        break;
                    case 3:
                        // Only the magnitude is kept, e.g. -2.5 is stored as 2.5.
                        imageInfo.setGimbalRoll(Math.abs(gValue));
                        break;
                    case 4:
                        // 非正的偏航角加上360
                        if (!(gValue > 0)) {
                            gValue = gValue + 360;
                        }
                        imageInfo.setGimbalYaw(gValue);
                        break;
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
        return imageInfo;
    }

    /**
     * A genuine 0 and an absent or unparseable value both come back as 0.0, so callers cannot tell
     * them apart; parse failures print a stack trace.
     */
    private static double getDoubleValue(String value){
        if(value == null || value.length() <= 0 ){
            return  0.0;
        }
        try{
            return Double.parseDouble(value);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0.0;
    }

}
