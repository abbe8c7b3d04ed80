/*
 * Reads an InputStream to its end into one String, decoding with the named charset (UTF-8 by
 * default) 1024 chars at a time. The reader, and with it the stream, is closed in finally even
 * when reading throws.
 */
package main.cn.dradavo.mapzone.map_controls.geojson.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
    public static String toString(InputStream is) throws IOException {
       return toString(is, "UTF-8");
    }

    public static String toString(InputStream is, String encode) throws IOException {
        char[] temp = new char[1024];
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(is, encode);
        int len;
        try {
            while((len = isr.read(temp)) >= 0){
                sb.append(temp, 0, len);
            }
        } finally {
            isr.close();
        }
        return sb.toString();
    }
}
