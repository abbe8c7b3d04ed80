package cn.dradavo.mapzone.offline.download;

import java.util.Locale;

import cn.dradavo.mapzone.offline.bean.Tile;

/**
 * Address and file of a tile of an offline download: the task's URL with {z}, {x} and {y} filled
 * in, and the file "level/x{partX}y{partY}/x{X}y{Y}.mzt" under the download folder (the layout
 * DeleteTileTask removes tiles from).
 */
public class DownloadHelper {
    private static final int REGION_TILE_COUNT = 128;
    private final String url;
    private final String downloadPath;

    public DownloadHelper(String url, String downloadPath) {
        this.url = url;
        this.downloadPath = downloadPath;
    }

    public String getUrl(Tile tile) {
        return url.replace("{z}", Integer.toString(tile.getZ()))
                .replace("{x}", Integer.toString(tile.getX()))
                .replace("{y}", Integer.toString(tile.getY()));
    }

    public String getFilePath(Tile tile) {
        int partX = tile.getX() / REGION_TILE_COUNT;
        int partY = tile.getY() / REGION_TILE_COUNT;
        int x = tile.getX() % REGION_TILE_COUNT;
        int y = tile.getY() % REGION_TILE_COUNT;
        return downloadPath + String.format(Locale.ROOT, "%d/x%dy%d/x%dy%d.mzt", tile.getZ(), partX, partY, x, y);
    }
}
