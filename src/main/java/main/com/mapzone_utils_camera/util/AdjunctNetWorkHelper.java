/*
 * Builds the server address of an adjunct from the adjunct configuration and downloads it on a
 * background thread. Each public entry point turns the adjunct's folder and name into a URL
 * through getUrl and returns silently when it is null. Otherwise it hands the URL and a target
 * path to start, which runs download on a new thread and posts the finish callback to the main
 * looper only when download returns true. download writes into a sibling file ending in .download
 * and renames it onto the target at the end, so the target name is only written by that rename.
 * getLocalPath gives the folder layout the viewers read from.
 */
package main.com.mapzone_utils_camera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctConfig;
import main.java.com.mz_map_adjunct.AdjunctManager;

/**
 * Fetches adjunct files that are not on the device from the adjunct server the app settings name
 * (adjunctSetting: serviceAddress and relativePath, see AdjunctConfig): the file is at
 * serviceAddress/relativePath/adjunctPath/name. Downloads run off the main thread; the listeners
 * are called on the main thread once the file is stored.
 */
public class AdjunctNetWorkHelper {
    /**
     * Also used as the name of every download thread created in start.
     */
    private static final String TAG = "AdjunctNetWorkHelper";
    /**
     * Connect and read timeout in milliseconds, 15 seconds each; a stalled read past this ends the
     * download through the IOException branch.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Handler bound to the main looper; the finish runnables are posted through it so listeners
     * run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Called on the main thread, and only after the file was fully stored.
     */
    public interface IDownloadListen {
        void onDownloadFinish(AbstractAdjunct adjunct);
    }

    public interface IDownloadListen2 {
        void onDownloadFinish(AdjunctBean bean);
    }

    /**
     * refreshProgress gets the content length as total (-1 when the server sends none) and the
     * bytes written so far; showErrorMsg gets the HTTP status or the exception message. Both are
     * called from the download thread.
     */
    public interface PhotoWallProgressListener {
        void refreshProgress(float totalSize, float downloadSize);

        void showErrorMsg(String msg);
    }

    /**
     * Downloads the adjunct to its own path (getPath).
     */
    public static void getAdjunctByService(Context context, final AbstractAdjunct adjunct, final IDownloadListen listen) {
        // The URL uses the adjunct's folder and file name, while the file is written to getPath(),
        // so the local name can differ from the remote one.
        final String url = getUrl(adjunct.getAdjunctPath(), adjunct.getFileName());
        // With no URL or no local path nothing starts and the listener is never called.
        if (url == null || TextUtils.isEmpty(adjunct.getPath())) {
            return;
        }
        // No progress listener on this path.
        start(url, adjunct.getPath(), null, new Runnable() {
            @Override
            public void run() {
                if (listen != null) {
                    listen.onDownloadFinish(adjunct);
                }
            }
        });
    }

    /**
     * Downloads the adjunct into the viewer's picture folder of this adjunct.
     */
    public static void getAdjunctByService(Context context, final AdjunctBean bean, final IDownloadListen2 listen) {
        // Returns before getLocalPath reads the preferences when no URL can be built.
        final String url = getUrl(bean.getAdjunctPath(), bean.getAdjunctName());
        if (url == null) {
            return;
        }
        downloadAdjunct(context, bean, getLocalPath(context, bean), listen, null);
    }

    /**
     * Where the viewers look for an adjunct's file: under the custom album folder of the settings,
     * else under the data's adjunct folder (the attachment folder when no data is open).
     */
    static String getLocalPath(Context context, AdjunctBean adjunct) {
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // The custom album folder comes from the app's private settings file.
        SharedPreferences settings = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        // An empty album setting falls through to the data folders below.
        String albumPath = settings == null ? "" : settings.getString("CUSTOMPHOTOPATH", "");
        if (!TextUtils.isEmpty(albumPath)) {
            // Example: data root "/sd/data", album "album", adjunct path "p1" and name "a.jpg"
            // give "/sd/data/album/p1/a.jpg".
            return mapzoneConfig.getDataRootDir() + File.separator + albumPath + File.separator
                    + adjunct.getAdjunctPath() + "/" + adjunct.getAdjunctName();
        } else if (TextUtils.isEmpty(mapzoneConfig.getDataName())) {
            // With no data open the adjunct's own folder is ignored and the file goes under the
            // attachment path's photo folder.
            return mapzoneConfig.getMZAttachmentPath() + "/照片/" + "/" + adjunct.getAdjunctName();
        } else {
            return mapzoneConfig.getDataRootDir() + File.separator + "附件" + File.separator
                    + adjunct.getAdjunctPath() + "/" + adjunct.getAdjunctName();
        }
    }

    /**
     * Downloads the adjunct to localPath (a file path, or a folder that gets the adjunct's name),
     * telling progressListener as bytes arrive.
     */
    public static void downloadAdjunct(Context context, final AdjunctBean bean, String localPath,
                                       final IDownloadListen2 listen, PhotoWallProgressListener progressListener) {
        final String url = getUrl(bean.getAdjunctPath(), bean.getAdjunctName());
        if (url == null || localPath == null) {
            return;
        }
        String target = localPath;
        // A trailing slash or an existing directory means a folder: "/sd/pics/" with name "a.jpg"
        // gives "/sd/pics/a.jpg". Any other path is taken as the file itself, even when its folder
        // does not exist yet.
        if (localPath.isEmpty() || localPath.endsWith("/") || new File(localPath).isDirectory()) {
            target = new File(localPath, bean.getAdjunctName()).getPath();
        }
        start(url, target, progressListener, new Runnable() {
            @Override
            public void run() {
                if (listen != null) {
                    listen.onDownloadFinish(bean);
                }
            }
        });
    }

    /**
     * @return the adjunct's address, null when downloads are not allowed or no server is set
     */
    static String getUrl(String adjunctPath, String name) {
        AdjunctConfig config = AdjunctManager.getInstance().getAdjunctConfig();
        // Any of these missing turns the whole download into a no-op at the callers.
        if (config == null || !config.isAllowedDownloadAdjunct() || TextUtils.isEmpty(config.getServiceAddress())
                || TextUtils.isEmpty(name)) {
            return null;
        }
        // Trailing slashes are stripped so each join below adds exactly one slash.
        StringBuilder url = new StringBuilder(trimSlash(config.getServiceAddress()));
        if (!url.toString().startsWith("http")) {
            url.insert(0, "http://");
        }
        appendPath(url, config.getRelativePath());
        appendPath(url, adjunctPath);
        try {
            // URLEncoder encodes for forms and writes spaces as "+"; turning "+" into "%20" gives
            // path encoding. A literal "+" in the name is already "%2B" by then. Example: "my
            // photo.jpg" becomes "my%20photo.jpg".
            url.append('/').append(URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        } catch (IOException e) {
            return null;
        }
        return url.toString();
    }

    /**
     * Encodes each segment on its own so slashes stay separators; backslashes count as separators
     * too. Example: "\a b\c\" appends "/a%20b/c".
     */
    private static void appendPath(StringBuilder url, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        for (String part : path.replace('\\', '/').split("/")) {
            // Empty parts from leading, trailing or doubled separators add nothing.
            if (part.isEmpty()) {
                continue;
            }
            try {
                url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            } catch (IOException e) {
                url.append('/').append(part);
            }
        }
    }

    private static String trimSlash(String s) {
        String result = s.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static void start(final String url, final String target, final PhotoWallProgressListener progressListener,
                              final Runnable onFinish) {
        // One new thread per download, with no pooling or cancelling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure nothing is posted, so the finish listener never hears of it; only a
                // progress listener gets showErrorMsg.
                if (download(url, target, progressListener)) {
                    MAIN.post(onFinish);
                }
            }
        }, TAG).start();
    }

    /**
     * @return true when the whole file was stored at target
     */
    static boolean download(String url, String target, PhotoWallProgressListener progressListener) {
        HttpURLConnection connection = null;
        File file = new File(target);
        // Bytes go to this sibling first so a broken transfer is not found under the target name.
        File temp = new File(target + ".download");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status but 200 counts as failure, for example 206 or a redirect the connection
            // did not follow.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + ": " + connection.getResponseCode());
                if (progressListener != null) {
                    progressListener.showErrorMsg(String.valueOf(connection.getResponseCode()));
                }
                return false;
            }
            // getContentLength gives -1 when the length is unknown, so total can stay -1 while
            // done grows.
            float total = connection.getContentLength();
            // Parent folders are created before the temp file is opened, since FileOutputStream
            // fails when its folder is missing.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                float done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progressListener != null) {
                        progressListener.refreshProgress(total, done);
                    }
                }
            } finally {
                // Both streams are closed even when a write throws, output first.
                out.close();
                in.close();
            }
            // The rename's result is the method's result.
            return temp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + ": " + e.getMessage());
            // Removes any partly written temp file after a failure.
            temp.delete();
            if (progressListener != null) {
                progressListener.showErrorMsg(String.valueOf(e.getMessage()));
            }
            return false;
        } finally {
            // Runs on every path, the non-200 return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
