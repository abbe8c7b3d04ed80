/*
 * Wraps the numeric backup handle in a package-private field that classes in this package can
 * read.
 */
package com.draderio.mapzone.data.provider;

/**
 * 原生数据库备份连接的句柄
 */
public class NativeDBBackUp {
    long backUpHandler;

    public NativeDBBackUp(long backUpHandler) {
        this.backUpHandler = backUpHandler;
    }
}
