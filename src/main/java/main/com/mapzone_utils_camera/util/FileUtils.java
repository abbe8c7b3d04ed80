package main.com.mapzone_utils_camera.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * File and number text helpers of the camera screens.
 */
public class FileUtils {

    /**
     * @return the file's length in bytes, 0 when it does not exist
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * @return the extension with its dot (".jpg"), "" when the name has none
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (dot < 0 || dot < slash) {
            return "";
        }
        return fileName.substring(dot);
    }

    /**
     * The value rounded to digits decimals; without keepZero, trailing zeros (and a bare point)
     * are dropped.
     */
    public static String doubleToString(double value, int digits, boolean keepZero) {
        BigDecimal decimal = new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP);
        if (!keepZero) {
            decimal = decimal.stripTrailingZeros();
            if (decimal.scale() < 0) {
                decimal = decimal.setScale(0);
            }
        }
        return decimal.toPlainString();
    }
}
