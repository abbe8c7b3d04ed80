/*
 * Looks up the address name for the map's current center point through a web service and hands the
 * result to a handler. getMapCenterMsgByNet builds a request URL from the center coordinates and a
 * tile level. downLoadShape then queues that URL, keeping only the newest one, and starts a worker
 * thread if none is running. The worker polls the queue, runs each request synchronously with a
 * shared OkHttpClient, reads the "name" field from the JSON reply and posts it as a Message to
 * handler. The queue, the thread reference and the open flag are shared between the caller and the
 * worker.
 */
package cn.dradavo.mapzone.listen.identify;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.velreria.NetWorkUtils;
import com.calvira.dradavo.listen.MzHandler;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通过网络查询地图中心点的地址信息
 */
public class IdentifyUtils {

    // 查询地址信息的URL
    private String locateMessageUrl = "";
    /**
     * One client is created per instance and reused for every request the worker sends.
     */
    private OkHttpClient urlclient = new OkHttpClient();
    /**
     * Tile level used in the request URL, capped at 6 before use.
     */
    private int level;
    // 查询地点信息队列
    private LinkedBlockingDeque<String> urlStrings = new LinkedBlockingDeque<>();

    private Thread downLoadShapeThread = null;

    // 查询地点信息线程是否开启
    private boolean urlThreadIsOpen = false;

    /**
     * Does nothing when getAPNType returns 0 or when the layer named "2017影像" is missing or is not
     * an MzTileLayer.
     */
    public void getMapCenterMsgByNet(Activity act, MapControl mapControl) {
        int ant = NetWorkUtils.getAPNType(act);
        if (ant != 0) {
            TileSchema tileSchema = null;
            ILayer layer = mapControl.getTileLayerManager().getLayer("2017影像");
            if (layer instanceof MzTileLayer) {
                tileSchema = ((MzTileLayer) layer).getTileSchema();
                GeoPoint p = mapControl.getCenterPoint();
                // Picks the tile level that best matches the map's current resolution and the
                // screen PPI.
                level = tileSchema.getBestLevelByResolution(mapControl.getGeoMap().getTransform().getResolutionInMapUnit(),
                        mapControl.getScreenPPI());
                double x = p.getX();
                double y = p.getY();
                double[] mapCenterLatlon = new double[2];
                // Web Mercator centers are converted to longitude/latitude for the URL and always
                // use level 6; other coordinate systems send their raw x/y unchanged.
                if (p.getCoordinateSystem().isWebMercator()) {
                    CoordinateSystem.Mercator2lonLat(p.getX(), p.getY(),
                            mapCenterLatlon);
                    x = mapCenterLatlon[0];
                    y = mapCenterLatlon[1];
                    level = 6;
                }
                // Clamps the level, so a best level of 9 becomes 6 and a best level of 4 stays 4.
                if (level > 6) {
                    level = 6;
                }
                locateMessageUrl = "http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/web-ws/ws/rest/zq/address/" + level + "/" + x + "/" + y;
                downLoadShape(locateMessageUrl);
            }
        }
    }

    /**
     * downLoadShape:下载地址信息的方法
     *
     * @return void
     */
    private void downLoadShape(String url) {
        try {
            if (urlStrings != null) {
                // Clearing before putFirst leaves only the newest center in the queue, so earlier
                // centers still waiting are dropped and never requested.
                urlStrings.clear();
                urlStrings.putFirst(url);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A new worker is started only when none exists or the old one has ended; resetting the
        // flag first lets initGetMapCenterMessageThread pass its guard.
        if ((downLoadShapeThread != null && !downLoadShapeThread.isAlive()) || downLoadShapeThread == null) {
            urlThreadIsOpen = false;
            initGetMapCenterMessageThread();
        }
    }

    /**
     * initGetMapCenterMessageThread:开启下载地址信息的线程的方法
     *
     * @return void
     */
    private void initGetMapCenterMessageThread() {

        if (!urlThreadIsOpen) {
            urlThreadIsOpen = true;

            downLoadShapeThread = new Thread() {
                @Override
                public void run() {
                    // The loop runs until the thread is interrupted; the 2000 ms poll timeout just
                    // lets it wait again when the queue is empty.
                    while (true) {
                        try {
                            // 从队列中先取出查询地址的字符串
                            String url = urlStrings.poll(2000, TimeUnit.MILLISECONDS);
                            // A null url means the 2000 ms poll timed out with an empty queue.
                            if (url != null) {

                                Request request = new Request.Builder().get().url(url).build();

                                // execute blocks this worker thread until the reply arrives or an
                                // IOException is thrown.
                                Response response = urlclient.newCall(request).execute();
                                try {

                                if (response.isSuccessful()) {
                                    String json = response.body().string();
                                    // 返回结果中的地址名称
                                    JSONObject data = new JSONObject(json);
                                    // The reply must be a JSON object with a "name" member;
                                    // otherwise a JSONException is caught below and the loop
                                    // continues.
                                    String location = data.get("name").toString();
                                    // Message.obtain reuses a pooled Message; obj carries the
                                    // address string to handleMessage_try.
                                    Message msg = Message.obtain();
                                    msg.obj = location;
                                    handler.sendMessage(msg);
                                }
                                } finally {
                                    // Closing in finally releases the response even when reading
                                    // the body or parsing the JSON fails.
                                    response.close();
                                }
                            }
                        } catch (InterruptedException e) {
                            Log.w("InterruptedException", "urlStrings.poll()");
                            e.printStackTrace();
                            // An interrupt during poll is the only way this loop ends.
                            return;
                        } catch (IOException e) {
                            // Network and read errors are only logged, and the worker keeps
                            // waiting for the next URL.
                            Log.w("IOException", "urlclient.newCall(request).execute() or response.body().string()");
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Log.w("JSONException", "new JSONObject(json).get(name).toString()");
                            e.printStackTrace();
                        }
                    }
                }
            };
            downLoadShapeThread.start();
        }
    }

    /**
     * handler:接收地址信息的handler
     */
    public MzHandler handler = new MzHandler(null) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            // obj is always the address String posted by the worker thread.
            String address = (String) msg.obj;
        }
    };
}
