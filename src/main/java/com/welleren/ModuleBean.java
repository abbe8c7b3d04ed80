/*
 * Plain data holder: every shown field has a getter and setter that store and return the value as
 * is, with no checks or conversions.
 */
package com.welleren;

/**
 * One licensed module as the licence engine reports it (module and sub-module ids and names,
 * device code, licence type, start and stop dates, use count), with the outcome of its check:
 * the licence status (> 0 valid, 0 not licensed, -1 expired, other negatives errors), the time
 * the check was made at and where that time came from (AuthorizationManager's *TIMETYPE).
 */
public class ModuleBean {
    private String moduleName;
    private String submoduleName;
    private int nModuleID;
    private int nSubModuleID;
    private String strDeviceCode;
    private int nLicenseType;
    /**
     * Until it is set, this is 0, which the class reads as not licensed. An unfilled bean
     * therefore never appears valid.
     */
    private int nLicenseStatus;
    /**
     * Start and stop dates are kept as the text the engine reports and are not parsed here.
     */
    private String strStartTime;
    private String strStopTime;
    private int nUseTimes;
    private int nReserved;
    /**
     * Set together with authorizationTimeType; a reader needs the type to know which clock this
     * value came from.
     */
    private long authorizationTime;
    /**
     * Starts at 0 like the other int fields, so a bean whose time source was never recorded holds
     * type 0.
     */
    private int authorizationTimeType;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSubmoduleName() {
        return submoduleName;
    }

    public void setSubmoduleName(String submoduleName) {
        this.submoduleName = submoduleName;
    }

    /**
     * The accessor names keep the field prefixes (getnModuleID and so on), so callers and any
     * reflection-based mapping must use them exactly.
     */
    public int getnModuleID() {
        return nModuleID;
    }

    public void setnModuleID(int nModuleID) {
        this.nModuleID = nModuleID;
    }

    public int getnSubModuleID() {
        return nSubModuleID;
    }

    public void setnSubModuleID(int nSubModuleID) {
        this.nSubModuleID = nSubModuleID;
    }

    public String getStrDeviceCode() {
        return strDeviceCode;
    }

    public void setStrDeviceCode(String strDeviceCode) {
        this.strDeviceCode = strDeviceCode;
    }

    public int getnLicenseType() {
        return nLicenseType;
    }

    public void setnLicenseType(int nLicenseType) {
        this.nLicenseType = nLicenseType;
    }

    public int getnLicenseStatus() {
        return nLicenseStatus;
    }

    public void setnLicenseStatus(int nLicenseStatus) {
        this.nLicenseStatus = nLicenseStatus;
    }

    public String getStrStartTime() {
        return strStartTime;
    }

    public void setStrStartTime(String strStartTime) {
        this.strStartTime = strStartTime;
    }

    public String getStrStopTime() {
        return strStopTime;
    }

    public void setStrStopTime(String strStopTime) {
        this.strStopTime = strStopTime;
    }

    public int getnUseTimes() {
        return nUseTimes;
    }

    public void setnUseTimes(int nUseTimes) {
        this.nUseTimes = nUseTimes;
    }

    public int getnReserved() {
        return nReserved;
    }

    public void setnReserved(int nReserved) {
        this.nReserved = nReserved;
    }

    public long getAuthorizationTime() {
        return authorizationTime;
    }

    public void setAuthorizationTime(long authorizationTime) {
        this.authorizationTime = authorizationTime;
    }

    public int getAuthorizationTimeType() {
        return authorizationTimeType;
    }

    public void setAuthorizationTimeType(int authorizationTimeType) {
        this.authorizationTimeType = authorizationTimeType;
    }
}
