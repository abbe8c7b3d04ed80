/*
 * Holds one user's id, name, telephone, role, and department code and name as plain strings, with
 * getters and setters; nothing is checked or derived.
 */
package com.zallabex.zmnmodule.bean;

public class AddressBean {
    private String user_id;
    private String user_name;
    private String user_tel;
    private String department_bh;
    private String department_name;
    private String user_role;

    /**
     * The arguments come in the same order as the fields are declared, so swapping two string
     * arguments would not be caught by the compiler.
     */
    public AddressBean(String user_id, String user_name, String user_tel, String department_bh, String department_name, String user_role) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_tel = user_tel;
        this.department_bh = department_bh;
        this.department_name = department_name;
        this.user_role = user_role;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public AddressBean() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getDepartment_bh() {
        return department_bh;
    }

    public void setDepartment_bh(String department_bh) {
        this.department_bh = department_bh;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }
}
