/*
 * Holds the initial save path setting for adjunct controls; it stays null until set.
 */
package com.lorvetec.common.excel.bean;

/**
 * 说   明：Excel Adjunct控件管理器，管理控件的初始化参数
 */
public class AdjunctViewManager {


    /**
     * 初始化保存路径
     */
    private String savePathForInit;

    public String getSavePathForInit() {
        return savePathForInit;
    }

    public void setSavePathForInit(String savePathForInit) {
        this.savePathForInit = savePathForInit;
    }
}
