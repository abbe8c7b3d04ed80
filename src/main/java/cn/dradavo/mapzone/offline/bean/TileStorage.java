package cn.dradavo.mapzone.offline.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述:   瓦片暂存区域
 * <p>
 * 一个生产者线程，多个消费者线程（数量为固定线程池中的线程）
 * <p>
 * 共享变量：
 * 1、LinkedBlockingQueue（有容量上限的阻塞队列）
 * 2、boolean ProductionCompletion 是否生产完成
 */

public class TileStorage {
    private final int maxSize;//缓冲区最大容量
    private volatile boolean isProductionCompletion;
    /**
     * Bounded by maxSize. Empty lists here are reserved as the end-of-production marker, so
     * producers must not enqueue an empty list.
     */
    private LinkedBlockingQueue<List<Tile>> tileList;

    /**
     * 初始化，生产完成标志设为false。
     *
     * @param _maxSize 最大容量。
     */
    public TileStorage(int _maxSize) {
        maxSize = _maxSize;
        tileList = new LinkedBlockingQueue<List<Tile>>(_maxSize);
        isProductionCompletion = false;
    }

    /**
     * 设置生产完成标志，并用空List填满缓冲区的剩余空间，以唤醒等待的消费者。
     */
    public void setProductionCompletion() {
        isProductionCompletion = true;
        try {
            //填充 maxSize-当前数量 个空list
            int tempInt = maxSize - tileList.size();
            for (int i = 0; i < tempInt; i++) {
                tileList.put(new ArrayList<Tile>(1));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生产一次数据
     *
     * @param _tileList 一次生产的数据。
     * @return 是否成功生产数据
     */
    public boolean produce(List<Tile> _tileList) {
        // 当尝试将数据加入队列时若队列已满则返回false
        return tileList.offer(_tileList);
    }

    /**
     * 消费一次数据。如果缓冲区为空，会阻塞，直到生产结束。
     *
     * @return 一次消费的数据，生产结束时返回null
     */
    public List<Tile> consume() {
        // Once production has finished and the queue is drained, this returns null without
        // blocking.
        if (isProductionCompletion) {
            if (tileList.isEmpty()) {
                return null;
            }
        }
        List<Tile> consumerTiles = new ArrayList<Tile>(1);
        try {
            consumerTiles = tileList.take();
            // An empty list is the end marker placed by setProductionCompletion, so it is put back
            // for other waiting consumers and turned into null for the caller.
            if (consumerTiles.isEmpty()) {
                tileList.offer(consumerTiles);
                consumerTiles = null;
            } else if (isProductionCompletion && tileList.isEmpty()) {
                // The queue was full at completion, so no end marker was added; one is added now
                // for a consumer that may wait in take.
                tileList.offer(new ArrayList<Tile>(1));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return consumerTiles;
    }
}
