package main.com.mapzone_utils_camera.audio;

import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * Where the recorder's files are kept.
 */
public class FileUtils {

    /**
     * The path of a wav file of the recordings folder that belongs to no feature.
     */
    public static String getWavFileAbsolutePath(String fileName) {
        return MapzoneConfig.getInstance().getMZAudioPath(null, null) + fileName;
    }
}
