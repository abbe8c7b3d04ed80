package com.draderio.mapzone.data.photo;

/**
 * 数据行的一张照片（PhotoGallary 列出的项）
 */
public class Photo {
}
