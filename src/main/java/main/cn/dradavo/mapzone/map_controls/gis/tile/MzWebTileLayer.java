/*
 * Online tile layer built from a TileLayerParameter. It copies the name, source key and tile
 * schema, then wires a web tile source, a main-thread notification handler and a tile provider to
 * the same map control. The URL template from the parameter's data path goes to the source, and
 * the layer passes itself as the settings callback so the source can ask it for the offline root
 * directory. Tiles reach the screen through the inherited tile cache drawing, so draw does nothing
 * here. The layer reports no envelope and is neither projectable nor selectable.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzWebTileSource;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 在线切片图层：瓦片地址模板（{z}/{x}/{y}）取自参数的数据路径，下载的瓦片存入离线地图目录
 */
public class MzWebTileLayer extends MzTileLayer implements MzTileSettingCallback {

    private final TileLayerParameter tileLayerParameter;

    public MzWebTileLayer(TileLayerParameter tileLayerParameter, MapControl mapControl) {
        this.tileLayerParameter = tileLayerParameter;
        this.mapControl = mapControl;
        this.setName(tileLayerParameter.getName());
        this.sourceKey = tileLayerParameter.getSourceKey();
        this.tileSchema = tileLayerParameter.getTileSchema();
        // Reads the sourceKey field assigned just above, so this line must stay after that
        // assignment.
        MzWebTileSource source = new MzWebTileSource(mapControl, sourceKey, tileLayerParameter.getDataPath(), this,
                false);
        notificationHandler = new MzTileNotificationHandler(mapControl);
        tileProvider = new MzTileProvider(source, notificationHandler, mapControl);
        // Resets the request ID inherited from MzTileLayer once the provider exists.
        initData();
    }

    public TileLayerParameter getTileLayerParameter() {
        return tileLayerParameter;
    }

    /**
     * 瓦片地址模板
     */
    public String getUrl() {
        return tileLayerParameter.getDataPath();
    }

    /**
     * 离线影像目录：离线下载保存瓦片的目录（设置中的离线影像目录）
     */
    @Override
    public String getTileOfflineRootPath() {
        // Passing the path through File normalizes it, for example dropping a trailing separator.
        return new File(MapzoneConfig.getInstance().getOfflineMapPath()).getPath();
    }

    /**
     * 在线瓦片覆盖整个切片方案，不限定范围
     */
    @Override
    public Envelope getEnvelope() {
        // A null envelope makes getTiles skip its intersection test, so tiles are listed for any
        // view.
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * The value is ignored; isSelectable keeps returning false.
     */
    @Override
    public void setIsSelectable(boolean value) {
    }

    /**
     * 切片由地图的切片缓存绘制（drawTile），这里不画
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
    }
}
