/*
 * Callback that receives the stored tile count once tile creation ends.
 */
package cn.dradavo.mapzone.offline.db;

public interface CreateTilesDBListen {
    void onCreateTileDBFinish(long tileSize);
}
