package com.zallabex.zmnmodule.patrolcards.bean;

/**
 * One location record of the patrol card: record id, location type, time (ms), the ms part of the
 * fix (posms), longitude, latitude, speed, height, accuracy, PDOP, HDOP and the satellites in use;
 * the card's longer records also carry heading, battery and satellites in view.
 */
public class LocationBean {
    private final int id;
    private final int type;
    private final long time;
    private final int posms;
    private final double lon;
    private final double lat;
    private final float speed;
    private final float height;
    private final float accuracy;
    private final int pdop;
    private final int hdop;
    private final int sn;
    private float navigation;
    private int dumpEnergy;
    private int geoAllNumber;

    public LocationBean(int id, int type, long time, int posms, double lon, double lat, float speed, float height,
                        float accuracy, int pdop, int hdop, int sn) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.posms = posms;
        this.lon = lon;
        this.lat = lat;
        this.speed = speed;
        this.height = height;
        this.accuracy = accuracy;
        this.pdop = pdop;
        this.hdop = hdop;
        this.sn = sn;
        this.geoAllNumber = sn;
    }

    public int getId() {
        return id;
    }

    /** The record's second number: the ms part of its fix. */
    public int getId2() {
        return posms;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public float getSpeed() {
        return speed;
    }

    public float getHeight() {
        return height;
    }

    public float getNavigation() {
        return navigation;
    }

    public void setNavigation(float navigation) {
        this.navigation = navigation;
    }

    public int getDumpEnergy() {
        return dumpEnergy;
    }

    public void setDumpEnergy(int dumpEnergy) {
        this.dumpEnergy = dumpEnergy;
    }

    public int getGeoNumber() {
        return sn;
    }

    public int getGeoAllNumber() {
        return geoAllNumber;
    }

    public void setGeoAllNumber(int geoAllNumber) {
        this.geoAllNumber = geoAllNumber;
    }
}
