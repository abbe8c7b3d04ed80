/*
 * Extends the login info with the patrol server's user record, so one object serves both the login
 * code and this module. Every record value is a plain String except the int id, and each has a
 * getter and a setter named after the field, which reflection-based mappers rely on. The setters
 * store values as given, with no checks or parsing. Field names follow the record's keys, mostly
 * in snake_case, with maritalStatus and drawingReviewNo in camelCase.
 */
package com.zallabex.zmnmodule.bean;

import cn.dradavo.mapzoneloginmodule.LoginInfo;

/**
 * The patrol user: the login's info and the user's record from the patrol server (kept in the
 * user table).
 */
public class XhUser extends LoginInfo {
    /**
     * This is a primitive int, so it reads 0 until set rather than null; every other field starts
     * as null.
     */
    private int id;
    /**
     * Kept as text, not a number, so leading zeros and any punctuation are kept.
     */
    private String user_phone_num;
    private String user_id;
    private String real_name;
    private String org_bh;
    private String org_name;
    private String user_password;
    /**
     * This and sos_sms_phone are separate values, so the call number and the text number may
     * differ, and either may be null.
     */
    private String sos_call_phone;
    /**
     * Held as a String, so this class never compares versions; any ordering is left to callers.
     */
    private String layer_version;
    private String sex;
    private String education;
    private String nation;
    private String maritalStatus;
    private String position;
    /**
     * Stored beside org_bh and org_name, but this class does not link them, so keeping the three
     * in step is up to whoever sets them.
     */
    private String org_id;
    private String sos_sms_phone;
    private String user_role;
    private String user_department;
    private String tianditu_tk;
    private String user_linkman;
    /**
     * The xian, shi and sheng values come as name/code pairs. Each half is set on its own, so a
     * name and its code can disagree if only one setter is called.
     */
    private String xian_name;
    private String xian_code;
    private String shi_name;
    private String shi_code;
    private String sheng_name;
    private String sheng_code;
    private String user_email;
    private String user_status;
    /**
     * A single String; this class does not split it or parse it into a list.
     */
    private String function_list;
    private String drawingReviewNo;

    /**
     * Getters return the stored field directly, so a field that was never set returns null (or 0
     * for id).
     */
    public int getId() {
        return id;
    }

    /**
     * Setters replace the field and keep no earlier value; a null argument clears it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUser_phone_num() {
        return user_phone_num;
    }

    public void setUser_phone_num(String user_phone_num) {
        this.user_phone_num = user_phone_num;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getOrg_bh() {
        return org_bh;
    }

    public void setOrg_bh(String org_bh) {
        this.org_bh = org_bh;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public String getSos_call_phone() {
        return sos_call_phone;
    }

    public void setSos_call_phone(String sos_call_phone) {
        this.sos_call_phone = sos_call_phone;
    }

    public String getLayer_version() {
        return layer_version;
    }

    public void setLayer_version(String layer_version) {
        this.layer_version = layer_version;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getSos_sms_phone() {
        return sos_sms_phone;
    }

    public void setSos_sms_phone(String sos_sms_phone) {
        this.sos_sms_phone = sos_sms_phone;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getUser_department() {
        return user_department;
    }

    public void setUser_department(String user_department) {
        this.user_department = user_department;
    }

    public String getTianditu_tk() {
        return tianditu_tk;
    }

    public void setTianditu_tk(String tianditu_tk) {
        this.tianditu_tk = tianditu_tk;
    }

    public String getUser_linkman() {
        return user_linkman;
    }

    public void setUser_linkman(String user_linkman) {
        this.user_linkman = user_linkman;
    }

    public String getXian_name() {
        return xian_name;
    }

    public void setXian_name(String xian_name) {
        this.xian_name = xian_name;
    }

    public String getXian_code() {
        return xian_code;
    }

    public void setXian_code(String xian_code) {
        this.xian_code = xian_code;
    }

    public String getShi_name() {
        return shi_name;
    }

    public void setShi_name(String shi_name) {
        this.shi_name = shi_name;
    }

    public String getShi_code() {
        return shi_code;
    }

    public void setShi_code(String shi_code) {
        this.shi_code = shi_code;
    }

    public String getSheng_name() {
        return sheng_name;
    }

    public void setSheng_name(String sheng_name) {
        this.sheng_name = sheng_name;
    }

    public String getSheng_code() {
        return sheng_code;
    }

    public void setSheng_code(String sheng_code) {
        this.sheng_code = sheng_code;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getFunction_list() {
        return function_list;
    }

    public void setFunction_list(String function_list) {
        this.function_list = function_list;
    }

    public String getDrawingReviewNo() {
        return drawingReviewNo;
    }

    public void setDrawingReviewNo(String drawingReviewNo) {
        this.drawingReviewNo = drawingReviewNo;
    }
}
