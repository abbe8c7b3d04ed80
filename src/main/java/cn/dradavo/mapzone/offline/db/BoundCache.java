package cn.dradavo.mapzone.offline.db;

import android.util.Log;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

/**
 * Shared queue of tile bounds for the calculation workers. It ends itself once no bound is queued
 * or being worked on and every worker has asked for its next one.
 */
public class BoundCache {
    private  LinkedBlockingDeque<TilesIndexBound> calcBounds = new LinkedBlockingDeque<>();
    //结束标志位
    private final TilesIndexBound EMPTY_BOUND = new TilesIndexBound(0, 0, 0, 0, 0);
    /**
     * Bounds queued or taken and not yet finished, plus the workers that have not asked for their
     * first bound. A worker finishes its bound when it asks for the next one.
     */
    private  AtomicInteger waitCount = new AtomicInteger(0);
    private int downloadThreadSize;

    public BoundCache(List<TilesIndexBound> bounds, int downloadThreadSize){
        for (TilesIndexBound bound :bounds){
            addBound(bound);
        }
        this.downloadThreadSize = downloadThreadSize;
        waitCount.addAndGet(downloadThreadSize);
    }
    public void addBound(TilesIndexBound bound){
        waitCount.incrementAndGet();
        try {
            calcBounds.put(bound);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public TilesIndexBound getBound(){
        //如果所有线程都没有任务了就结束
        if(waitCount.decrementAndGet() == 0 ){
            // No bound is left and every worker is in here, so none can add split bounds any
            // more. One end marker per worker releases the others.
            close();
            return null;
        }

        TilesIndexBound bound = null;
        try {
            // Blocks until a bound or an end marker arrives. An interrupt yields null, which also
            // stops the caller.
            bound = calcBounds.takeFirst();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // End markers are matched by identity and returned as null.
        return bound == EMPTY_BOUND ? null : bound;
    }

    private void close(){
        Log.i("TAG","BoundCache 添加Bound 结束");
        for (int i = 0; i < downloadThreadSize; i++) {
            //加入空Bound
            addBound(EMPTY_BOUND);
        }
    }
}
