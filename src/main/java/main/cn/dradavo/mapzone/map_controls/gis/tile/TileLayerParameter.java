/*
 * Holds the settings for one tile layer: display name, source key, data path, tile schema, tile
 * size and table ID, plus a source type that is set only when it can be inferred from the key. The
 * two-argument constructor fills only the name, key, data path and source type; the others fill
 * the schema and tile size but leave the source type unset.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
* 瓦片图层参数
 * */
public class TileLayerParameter {
    public String name;
    private String sourceKey;
    public String dataPath;
    // 瓦片图层类型，因为可以加载外部离线瓦片图层，里边有zti, idx等
    private TileSourceType tileSourceType;
    public TileSchema tileSchema;
    int tileSize;
    /**
     * <P>描述： 瓦片表名（表名包括：tableID和layerName） </P>
     */
    public String tableID;

    // 以文件名表示一个图层，建议以文件路径+图层名称作为字段
    public TileLayerParameter(String name, String sourceKey, TileSchema tileSchema, String dataPath, int tileSize) {
        this.name = name;
        this.sourceKey = sourceKey;
        this.dataPath = dataPath;
        this.tileSchema = tileSchema;
        this.tileSize = tileSize;
        // 可以去掉
        this.tableID = this.tableID;
    }

    /**
     * Uses a tile size of 256 pixels, the same default as TileSchema.
     */
    public TileLayerParameter(String name, String sourceKey, TileSchema tileSchema, String dataPath) {
        this(name, sourceKey, tileSchema, dataPath, 256);
    }

    /**
     * The data path is the key itself. The schema stays null and the tile size stays 0. The type
     * test ignores case, so "map.zti" and "MAP.ZTI" both give TileSourceZti. The ".IDX" test runs
     * first, so a key containing both extensions is treated as Idx. A key with neither leaves the
     * type null.
     */
    public TileLayerParameter(String name, String sourceKey) {
        this.name = name;
        this.sourceKey = sourceKey;
        this.dataPath = sourceKey;
        String sourceKeyUpper = sourceKey.toUpperCase();
        if (sourceKeyUpper.contains(".IDX")){
            tileSourceType = TileSourceType.TileSourceIdx;
        }else if (sourceKeyUpper.contains(".ZTI")) {
            tileSourceType = TileSourceType.TileSourceZti;
        }
    }

    private enum TileSourceType {
        TileSourceWeb,
        TileSourceIdx,
        TileSourceZti,
    }


    public String getName() {
        return name;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public String getDataPath() {
        return dataPath;
    }

    public TileSchema getTileSchema() {
        return tileSchema;
    }

    public TileSourceType getTileSourceType() {
        return tileSourceType;
    }

    public int getTileSize() {
        return tileSize;
    }

    public String getTableID() {
        return tableID;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }
}
