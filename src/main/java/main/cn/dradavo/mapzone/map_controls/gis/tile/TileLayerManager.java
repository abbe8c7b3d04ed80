/*
 * Owns the ordered list of basemap layers. initLayer rebuilds the list from a built-in table of
 * online layers plus any entries in a JSON tile list file under the app root, adding each one
 * hidden. List order is drawing order from bottom to top, which is why getTopVisibleLayer scans
 * from the end. Layers are looked up by name: adding a parameter whose name already exists
 * replaces the old layer, and lookups return the first match. A static pool of four threads,
 * created on first use, is shared by all instances.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.text.TextUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ITileBusiness;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadPoolExecutor;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 底图（切片）图层的管理：内置的在线底图、瓦片清单文件中的在线底图与本地切片，按列表顺序自下而上绘制。
 * <p>
 * 在线底图的地址取自设置 {@link #WEB_TILE_URL_KEY}（瓦片服务地址），各底图在其下以 key/{z}/{x}/{y} 取瓦片。
 */
public class TileLayerManager {

    /**
     * 设置项：在线瓦片服务的地址
     */
    public static final String WEB_TILE_URL_KEY = "WEB_TILE_SERVER_URL";
    /**
     * 瓦片清单文件（在线底图的列表，JSON）
     */
    public static final String TILE_LIST_SCHEMA_FILE = "app_tilelist.schema";

    /**
     * Appended as the tk query to the tianditu_ URLs when initLayer builds them, so it must be set
     * beforehand; changing it later leaves layers that are already built unchanged.
     */
    public static String TIANDITU_TOKEN = "";

    public static final String TIANDITU_SAT_WGS1984 = "天地图影像";
    public static final String TIANDITU_SAT_WGS1984_KEY = "tianditu_img_c";
    public static final String TIANDITU_SAT_WGS1984_LABEL = "天地图标注";
    public static final String TIANDITU_SAT_WGS1984_LABEL_KEY = "tianditu_cia_c";

    public static final String LINDIXB_2010 = "林地小班2010";
    public static final String LINDIXB_2010_KEY = "lindixb_2010";
    public static final String LINDIXB_2017 = "林地小班2017";
    public static final String LINDIXB_2017_KEY = "lindixb_2017";
    public static final String LINDIXB_2018 = "林地小班2018";
    public static final String LINDIXB_2018_KEY = "lindixb_2018";
    public static final String LINDIXB_2019 = "林地小班2019";
    public static final String LINDIXB_2019_KEY = "lindixb_2019";
    public static final String LINDIXB_2020 = "林地小班2020";
    public static final String LINDIXB_2020_KEY = "lindixb_2020";

    public static final String GUOJIAJU_10 = "2010版影像";
    public static final String GUOJIAJU_10_KEY = "guojiaju_2010";
    public static final String GUOJIAJU_13 = "2013版影像";
    public static final String GUOJIAJU_13_KEY = "guojiaju_2013";
    public static final String GUOJIAJU_16 = "2016版影像";
    public static final String GUOJIAJU_16_KEY = "guojiaju_2016";
    public static final String GUOJIAJU_17 = "2017版影像";
    public static final String GUOJIAJU_17_KEY = "guojiaju_2017";
    public static final String GUOJIAJU_18 = "2018版影像";
    public static final String GUOJIAJU_18_KEY = "guojiaju_2018";
    public static final String GUOJIAJU_19 = "2019版影像";
    public static final String GUOJIAJU_19_KEY = "guojiaju_2019";
    public static final String GUOJIAJU_20 = "2020版影像";
    public static final String GUOJIAJU_20_KEY = "guojiaju_2020";
    public static final String GUOJIAJU_JISHI = "即时影像";
    public static final String GUOJIAJU_JISHI_KEY = "guojiaju_jishi";
    public static final String YAMI = "亚米影像";
    public static final String YAMI_KEY = "yami";

    /**
     * Stays null until getTitleThreadPoolExecutor first runs.
     */
    private static MzThreadPoolExecutor titleThreadPoolExecutor;

    private final List<ILayer> layers = new ArrayList<ILayer>();
    private MapControl mapControl;
    private ITileBusiness tileBusiness;

    /**
     * 在线瓦片的下载线程池（全局一份）
     */
    public static synchronized MzThreadPoolExecutor getTitleThreadPoolExecutor() {
        // The method is synchronized, so concurrent first calls still create only one pool. Core
        // and maximum size are both 4 and the queue is unbounded, so the pool never grows past
        // four threads and extra tasks wait instead of being rejected.
        if (titleThreadPoolExecutor == null) {
            titleThreadPoolExecutor = new MzThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ConfigurablePriorityThreadFactory(5, "在线瓦片"));
        }
        return titleThreadPoolExecutor;
    }

    /**
     * 建立内置的在线底图，再加入瓦片清单文件中的底图；全部先不显示
     */
    public void initLayer(MapControl mapControl) {
        // The map control stored here goes into every web layer built afterwards, and clearing the
        // list also drops layers that addLayer added earlier.
        this.mapControl = mapControl;
        layers.clear();
        // Each row holds display name, source key and schema name, and row order becomes drawing
        // order, so the imagery layer sits below its label layer.
        String[][] builtIns = {
                {TIANDITU_SAT_WGS1984, TIANDITU_SAT_WGS1984_KEY, "wgs84"},
                {TIANDITU_SAT_WGS1984_LABEL, TIANDITU_SAT_WGS1984_LABEL_KEY, "wgs84"},
                {"天地图行政图", "tianditu_vec_c", "wgs84"},
                {GUOJIAJU_10, GUOJIAJU_10_KEY, "gjjjs"},
                {GUOJIAJU_13, GUOJIAJU_13_KEY, "gjjjs"},
                {GUOJIAJU_16, GUOJIAJU_16_KEY, "gjjjs"},
                {GUOJIAJU_17, GUOJIAJU_17_KEY, "gjjjs"},
                {GUOJIAJU_18, GUOJIAJU_18_KEY, "gjjjs"},
                {GUOJIAJU_19, GUOJIAJU_19_KEY, "gjjjs"},
                {GUOJIAJU_20, GUOJIAJU_20_KEY, "gjjjs"},
                {GUOJIAJU_JISHI, GUOJIAJU_JISHI_KEY, "gjjjs"},
                {YAMI, YAMI_KEY, "gjjjs"},
                {LINDIXB_2010, LINDIXB_2010_KEY, "cgcs2000"},
                {LINDIXB_2017, LINDIXB_2017_KEY, "cgcs2000"},
                {LINDIXB_2018, LINDIXB_2018_KEY, "cgcs2000"},
                {LINDIXB_2019, LINDIXB_2019_KEY, "cgcs2000"},
                {LINDIXB_2020, LINDIXB_2020_KEY, "cgcs2000"},
        };
        String server = MapzoneConfig.getInstance().getString(WEB_TILE_URL_KEY, "");
        for (String[] item : builtIns) {
            // With server S and key yami the template is S/yami/{z}/{x}/{y}; when no server is
            // configured the URL stays empty.
            String url = TextUtils.isEmpty(server) ? "" : server + "/" + item[1] + "/{z}/{x}/{y}";
            if (item[1].startsWith("tianditu_")) {
                // Only non-empty URLs get the token, giving S/tianditu_img_c/{z}/{x}/{y}?&tk=
                // followed by the token.
                url = TextUtils.isEmpty(url) ? url : url + "?&tk=" + TIANDITU_TOKEN;
            }
            addLayerAndSetUnVisible(new TileLayerParameter(item[0], item[1], createTileSchema(item[2]), url));
        }
        File schemaFile = new File(MapzoneConfig.getInstance().getMZRootPath(), TILE_LIST_SCHEMA_FILE);
        if (schemaFile.isFile()) {
            try {
                // File entries are added after the built-ins, so they draw above them; an entry
                // with a built-in's name removes that layer and takes its place at the top.
                for (TileLayerParameter parameter : analysisTileSchemaFile(new JSONObject(readFile(schemaFile)))) {
                    addLayerAndSetUnVisible(parameter);
                }
            } catch (JSONException | IOException e) {
                // Parsing throws before any entry is added, so one bad entry means none of the
                // file's layers are added; the built-ins stay.
                MapControl.saveError(e);
            }
        }
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read can return fewer bytes than asked, so the loop keeps filling until the buffer
            // is full or the stream ends; only the off bytes read are decoded.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 切片方案：wgs84、cgcs2000、mercator、gjjjs
     */
    private static TileSchema createTileSchema(String schema) {
        // Names match ignoring case, and anything else, including the empty string optString gives
        // for a missing key, falls through to mercator.
        if ("wgs84".equalsIgnoreCase(schema)) {
            return TileSchema.createDefaultWGS84TileSchema();
        } else if ("cgcs2000".equalsIgnoreCase(schema)) {
            return TileSchema.createDefaultCGCS2000TileSchema();
        } else if ("gjjjs".equalsIgnoreCase(schema)) {
            return TileSchema.createDefaultGJJJSTileSchema();
        }
        return TileSchema.createDefaultMercatorTileSchema();
    }

    /**
     * 解析瓦片清单：{"tiles":[{"name":..,"key":..,"url":"...{z}/{x}/{y}...","schema":"wgs84"},...]}
     */
    public List<TileLayerParameter> analysisTileSchemaFile(JSONObject json) throws JSONException {
        List<TileLayerParameter> parameters = new ArrayList<TileLayerParameter>();
        // A missing "tiles" key, or one that is not an array, gives an empty list.
        JSONArray tiles = json.optJSONArray("tiles");
        if (tiles == null) {
            return parameters;
        }
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject item = tiles.getJSONObject(i);
            // name, key and url are required, because getString throws JSONException when they are
            // missing; schema is optional and tilesize defaults to 256.
            TileLayerParameter parameter = new TileLayerParameter(item.getString("name"), item.getString("key"),
                    createTileSchema(item.optString("schema")), item.getString("url"), item.optInt("tilesize", 256));
            if (item.has("tableid")) {
                parameter.setTableID(item.getString("tableid"));
            }
            parameters.add(parameter);
        }
        return parameters;
    }

    /**
     * 加入一个在线底图（同名的先移除），不显示
     */
    public void addLayerAndSetUnVisible(TileLayerParameter tileLayerParameter) {
        // Replacing a layer re-adds it at the end of the list, so it moves to the top of the
        // drawing order.
        ILayer old = getLayer(tileLayerParameter.getName());
        if (old != null) {
            layers.remove(old);
        }
        MzWebTileLayer layer = new MzWebTileLayer(tileLayerParameter, mapControl);
        layer.setLayerVisible(false);
        layers.add(layer);
    }

    /**
     * Appends with no name check, so a duplicate name is possible, and getLayer then finds the
     * earlier layer.
     */
    public void addLayer(ILayer layer) {
        layers.add(layer);
    }

    /**
     * 移除全部在线底图
     */
    public void cleanWebLayer() {
        // Walks backwards so removing an item does not shift the indices still to be visited.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i) instanceof MzWebTileLayer) {
                layers.remove(i);
            }
        }
    }

    /**
     * 全部底图（本列表本身）
     */
    public List<ILayer> getLayers() {
        // Callers that reorder this list change the drawing order directly.
        return layers;
    }

    public List<MzWebTileLayer> getWebTileLayerList() {
        List<MzWebTileLayer> list = new ArrayList<MzWebTileLayer>();
        for (ILayer layer : layers) {
            if (layer instanceof MzWebTileLayer) {
                list.add((MzWebTileLayer) layer);
            }
        }
        return list;
    }

    /**
     * 显示中的底图，自下而上
     */
    public List<ILayer> getShowLayers() {
        List<ILayer> list = new ArrayList<ILayer>();
        for (ILayer layer : layers) {
            if (layer.getLayerVisible()) {
                list.add(layer);
            }
        }
        return list;
    }

    /**
     * 最上面一个显示中的底图；没有则为 null
     */
    public ILayer getTopVisibleLayer() {
        // The last visible entry is the topmost layer, because the list runs from bottom to top.
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).getLayerVisible()) {
                return layers.get(i);
            }
        }
        return null;
    }

    public ILayer getLayer(String name) {
        for (ILayer layer : layers) {
            // Exact, case-sensitive match; the first layer with the name wins.
            if (layer.getName().equals(name)) {
                return layer;
            }
        }
        return null;
    }

    public void setLayerVisible(String name, boolean visible) {
        ILayer layer = getLayer(name);
        if (layer != null) {
            layer.setLayerVisible(visible);
        }
    }

    /**
     * @param refresh 是否随即刷新地图：切片缓存按显示中的底图重绘，并请求缺少的瓦片
     */
    public void setLayerVisible(String name, boolean visible, boolean refresh) {
        setLayerVisible(name, visible);
        // Nothing refreshes until initLayer has stored a map control.
        if (refresh && mapControl != null) {
            mapControl.getGeoMap().refreshTile();
            mapControl.getGeoMap().refreshAsync();
        }
    }

    /**
     * Changes visibility only and does not refresh the map.
     */
    public void setAllLayerVisible(boolean visible) {
        for (ILayer layer : layers) {
            layer.setLayerVisible(visible);
        }
    }

    public ITileBusiness getTileBusiness() {
        return tileBusiness;
    }

    public void setTileBusiness(ITileBusiness tileBusiness) {
        this.tileBusiness = tileBusiness;
    }
}
