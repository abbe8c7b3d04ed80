/*
 * Walks every column and row of an inclusive tile-index bound, builds a MapTile for each cell and
 * passes it to the subclass's handleTile. Drawables gathered in the protected mBeingUsedDrawables
 * list are then marked as not in use, and the list is emptied. finalizeLoop does the same release,
 * but posts it to a Handler so it runs slightly later.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 遍历所有满足行列条件需要处理的瓦片
 *
 */
public abstract class TileLooper {

    // 瓦片绘制对象
    protected List<CacheableBitmapDrawable> mBeingUsedDrawables = new ArrayList<CacheableBitmapDrawable>();

    /**
     * 绘制
     *
     * @param tileSystem        转换类
     * @param tilesIndexBound   图层索引边界
     * @param tileSizePixels    瓦片尺寸
     * @param reusable          重用的瓦块矩形
     * @param pTileRect         the correct and reused rectangle, depending on the tilesize
     * @return the number of viewed tiles
     */
    public final int loop(boolean is_sub_bitmap, Canvas canvas, String imgName, MapViewTransform tileSystem, int zoomLevel, TilesIndexBound tilesIndexBound,
                          int tileSizePixels, Rect reusable, Rect pTileRect) {
        // Rows are the outer loop and columns the inner one, so tiles are handled row by row. Both
        // ends are inclusive, and a bound whose min is greater than its max produces no calls.
        for (int y = tilesIndexBound.minTileY; y <= tilesIndexBound.maxTileY; ++y) {
            for (int x = tilesIndexBound.minTileX; x <= tilesIndexBound.maxTileX; ++x) {
                final MapTile tile = new MapTile(imgName, zoomLevel, x, y);
                handleTile(is_sub_bitmap, canvas, imgName, tileSystem, tileSizePixels, tile, pTileRect);
            }
        }

        // The release happens only after every tile is handled, so each drawable stays marked in
        // use for the whole pass.
        for (CacheableBitmapDrawable drawable : mBeingUsedDrawables) {
            drawable.setBeingUsed(false);
        }

        mBeingUsedDrawables.clear();
        // The count comes from the bound, not from what handleTile did: rows 2..4 and columns 5..6
        // give 3 × 2 = 6.
        return (tilesIndexBound.maxTileY - tilesIndexBound.minTileY + 1)
                * (tilesIndexBound.maxTileX - tilesIndexBound.minTileX + 1);
    }

    public abstract void handleTile(boolean is_sub_bitmap, Canvas canvas, String imgName, MapViewTransform tileSystem, int tilePixelSize,
                                    MapTile tile, Rect pTileRect);


    /***
     * 将处理结束之后的设置为使用完毕的状态.
     */
    public void finalizeLoop() {
        // new Handler() binds to the calling thread's Looper, so finalizeLoop must be called on a
        // thread that has one. The release then waits 1 ms.
        new Handler().postDelayed(new MzRunnable(null) {
            @Override
            public void run_try(Context context) throws Exception {
                for (CacheableBitmapDrawable drawable : mBeingUsedDrawables) {
                    drawable.setBeingUsed(false);
                }
                mBeingUsedDrawables.clear();

            }

            @Override
            public boolean onError(Exception e, Context context, View view) {
                return true;
            }
        }, 1);
    }


}
