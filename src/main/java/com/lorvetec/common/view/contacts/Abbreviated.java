/*
 * Contract for objects that expose their initial-letter string through getInitial.
 */
package com.lorvetec.common.view.contacts;

public interface Abbreviated {

    /**
     * 获取首字字母
     */
    public String getInitial();
}
