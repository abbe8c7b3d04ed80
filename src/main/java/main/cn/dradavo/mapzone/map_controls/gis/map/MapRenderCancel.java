/*
 * Cancellation for one render pass. It keeps the serial id it was created with and shares an
 * AtomicInteger with whatever issues newer renders.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 绘制任务的取消标记：有了更新的绘制请求（全局序号已不等于本任务序号）时，本任务作废
 */
public class MapRenderCancel implements ICancel {
    private final int renderSerialId;
    private final AtomicInteger lastRenderId;

    public MapRenderCancel(int renderSerialId, AtomicInteger lastRenderId) {
        this.renderSerialId = renderSerialId;
        this.lastRenderId = lastRenderId;
    }

    @Override
    public boolean isCanceled() {
        // Example: created with id 5, it turns canceled when the shared counter moves to 6. It
        // stays canceled unless the counter returns to 5.
        return renderSerialId != lastRenderId.get();
    }

    public int getRenderSerialId() {
        return renderSerialId;
    }

    public int getLastRenderId() {
        return lastRenderId.get();
    }
}
