/*
 * Plain holder for one patrol card's status report, keeping version, battery, state, frequency,
 * data and log flash, mode and RTC as strings, with getters and setters and no parsing or checks.
 */
package com.zallabex.zmnmodule.patrolcards.bean;

/**
 * 描述 智能巡护卡实体类
 */
public class PatrolCardsBean {

    /**
     * The empty-string initializers are always replaced by the only constructor, which assigns all
     * eight fields, so a field is empty or null only if the caller passed that.
     */
    private String VER = "";//版本号
    private String VBAT = ""; //电池
    private String STA ="";	//状态
    private String FREQ = "";//频率
    private String DATA_FLASH = "";//数据FLASH情况
    private String LOG_FLASH = "";	//日志FLASH情况
    private String MODE = "";//模式
    private String RTC = "";//RTC

    /**
     * The arguments are positional and all strings, so swapping two of them still compiles; keep
     * the order VER, VBAT, STA, FREQ, DATA_FLASH, LOG_FLASH, MODE, RTC.
     */
    public PatrolCardsBean(String VER, String VBAT, String STA, String FREQ, String DATA_FLASH, String LOG_FLASH, String MODE, String RTC) {
        this.VER = VER;
        this.VBAT = VBAT;
        this.STA = STA;
        this.FREQ = FREQ;
        this.DATA_FLASH = DATA_FLASH;
        this.LOG_FLASH = LOG_FLASH;
        this.MODE = MODE;
        this.RTC = RTC;
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public String getVBAT() {
        return VBAT;
    }

    public void setVBAT(String VBAT) {
        this.VBAT = VBAT;
    }

    public String getSTA() {
        return STA;
    }

    public void setSTA(String STA) {
        this.STA = STA;
    }

    public String getFREQ() {
        return FREQ;
    }

    public void setFREQ(String FREQ) {
        this.FREQ = FREQ;
    }

    public String getDATA_FLASH() {
        return DATA_FLASH;
    }

    public void setDATA_FLASH(String DATA_FLASH) {
        this.DATA_FLASH = DATA_FLASH;
    }

    public String getLOG_FLASH() {
        return LOG_FLASH;
    }

    public void setLOG_FLASH(String LOG_FLASH) {
        this.LOG_FLASH = LOG_FLASH;
    }

    public String getMODE() {
        return MODE;
    }

    public void setMODE(String MODE) {
        this.MODE = MODE;
    }

    public String getRTC() {
        return RTC;
    }

    public void setRTC(String RTC) {
        this.RTC = RTC;
    }
}
