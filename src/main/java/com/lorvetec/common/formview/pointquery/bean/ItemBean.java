/*
 * Contract for rows of a list adapter.
 */
package com.lorvetec.common.formview.pointquery.bean;

/**
 * list adapter需要的item bean
 */
public interface ItemBean {
    String getName();

    String getValue();

    int getType();
}
