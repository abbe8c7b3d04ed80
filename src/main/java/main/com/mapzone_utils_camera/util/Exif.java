/*
 * Reads the EXIF orientation tag of a JPEG byte array and turns it into the clockwise degrees
 * needed to show it upright.
 */
package main.com.mapzone_utils_camera.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * EXIF facts of a JPEG in memory.
 */
public class Exif {

    /**
     * @return the rotation (0, 90, 180, 270) the JPEG's EXIF orientation asks for, 0 when none
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as normal; mirrored and transposed values fall to the default
            // branch, so only plain rotations are reported.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable data also gives 0.
            return 0;
        }
    }
}
