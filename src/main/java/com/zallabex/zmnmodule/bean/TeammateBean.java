/*
 * Carries one teammate's last known longitude, latitude, phone and name. fastjson fills it through
 * the setters, whose names after "set" match the server's snake_case keys, so renaming them stops
 * those values from being read.
 */
package com.zallabex.zmnmodule.bean;

/**
 * A teammate's last position as the patrol server lists it (read with fastjson).
 */
public class TeammateBean {
    /**
     * The coordinates stay 0.0 when their key is absent.
     */
    private double user_lon;
    private double user_lat;
    private String user_tel;
    private String real_name;

    public double getUser_lon() {
        return user_lon;
    }

    public void setUser_lon(double user_lon) {
        this.user_lon = user_lon;
    }

    public double getUser_lat() {
        return user_lat;
    }

    public void setUser_lat(double user_lat) {
        this.user_lat = user_lat;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
