/*
 * Downloads one tile over HTTP and returns the response body as bytes, or null for any non-200
 * status or I/O error, and the connection is disconnected on every path.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张瓦片
 */
public class MzTileNetworkUtils {
    /**
     * Used for both the connect and the read timeout, which is 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * @return 瓦片的字节；失败（非200或出错）为 null
     */
    public static byte[] getTileStream(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including other 2xx codes, yields null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read reports end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts also surface as IOException and so also give null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
