/*
 * Stateless base class whose subclasses each return their own text to filter on.
 */
package com.draderio.mapzone.data.dictionary;

/**
 * 可按文本过滤的项：过滤时与 getFilterText() 的文本比较
 */
public abstract class Uni_FilterText {
    public abstract String getFilterText();
}
