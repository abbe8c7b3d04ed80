/*
 * Concatenates raw PCM files, in list order, into one WAV file behind a 44-byte header for 16-bit
 * stereo PCM at 8000 Hz, then deletes the source files. The header is built first from the summed
 * file lengths. A header or I/O failure returns false and leaves the sources in place; success
 * removes them through clearFiles. closeQuietly backs up the explicit closes in the finally block
 * so the streams are released on every exit path.
 */
package main.com.mapzone_utils_camera.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Pcm转Wav工具
 *
 */
public class PcmToWav {
    public static boolean mergePCMFilesToWAVFile(List<String> filePathList, String destinationPath) {
        File[] fileList = new File[filePathList.size()];
        int pcmAudioByteCount = 0;
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            fileList[i] = new File(filePath);
            pcmAudioByteCount += fileList[i].length();
        }
        WaveHeader header = new WaveHeader();
        // The RIFF size field leaves out its own 8 bytes, so it is data plus 36; e.g. sources of
        // 1000 and 2000 bytes give 3000 data bytes and 3036 here.
        header.fileLength = pcmAudioByteCount + (44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 2;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 8000;
        // Stereo 16-bit audio gives 2*16/8 = 4 bytes per frame, and 4*8000 = 32000 bytes per
        // second.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = pcmAudioByteCount;
        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return false;
        }
        // The copy below expects the standard 44-byte header; any other length stops before the
        // destination is touched.
        if (h.length != 44) {
            return false;
        }
        File destinationFile = new File(destinationPath);
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] buffer = new byte[4096];
            os = new BufferedOutputStream(new FileOutputStream(destinationPath));
            os.write(h, 0, h.length);
            for (int i = 0; i < fileList.length; i++) {
                is = new BufferedInputStream(new FileInputStream(fileList[i]));
                int readCount = is.read(buffer);
                while (readCount != -1) {
                    os.write(buffer, 0, readCount);
                    readCount = is.read(buffer);
                }
                is.close();
            }
            os.close();
        } catch (IOException e) {
            e.getMessage();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        // Sources are deleted only after every byte has been written and the output closed.
        clearFiles(filePathList);
        return true;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void clearFiles(List<String> filePathList){
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
