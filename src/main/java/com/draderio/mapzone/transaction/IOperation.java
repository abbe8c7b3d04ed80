package com.draderio.mapzone.transaction;

/**
 * 可撤销的操作
 */
public interface IOperation {
    /**
     * 执行操作
     */
    void doOperation();

    /**
     * 撤销操作
     */
    void undo();

    /**
     * 重做操作
     */
    void redo();
}
