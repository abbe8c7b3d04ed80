/*
 * Same rule as MapRenderCancel, applied to data requests. A request created with serial 3 counts
 * as canceled as soon as the shared counter reads 4.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据请求任务的取消标记：全局请求序号已不等于本任务序号时，本任务作废
 */
public class MapRequestCancel implements ICancel {
    private final int serialId;
    private final AtomicInteger requestSerialId;

    public MapRequestCancel(int serialId, AtomicInteger requestSerialId) {
        this.serialId = serialId;
        this.requestSerialId = requestSerialId;
    }

    @Override
    public boolean isCanceled() {
        return serialId != requestSerialId.get();
    }
}
