/*
 * Holds settings for a storage bucket: an isOuter flag, the bucket name and domain, a system id,
 * and an access and secret key pair. It has plain getters and setters and a toString that prints
 * all six fields. No field is checked or given a default beyond Java's false and null.
 */
package com.velreria.data_update;

public class UpdateGlobalConfigBean {

    /**
     * isOuter is package-private, unlike the other fields, so classes in this package can read or
     * set it without the accessors.
     */
    boolean isOuter;
    private String bucketName;
    private String systemId;

    private String bucketDomain;

    private String accessKey;

    private String secretKey;

    @Override
    public String toString() {
        return "UpdateGlobalConfigBean{" +
                "isOuter=" + isOuter +
                ", bucketName='" + bucketName + '\'' +
                ", systemId='" + systemId + '\'' +
                ", bucketDomain='" + bucketDomain + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }

    public boolean isOuter() {
        return isOuter;
    }

    public void setOuter(boolean outer) {
        isOuter = outer;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }


    public String getBucketDomain() {
        return bucketDomain;
    }

    public void setBucketDomain(String bucketDomain) {
        this.bucketDomain = bucketDomain;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
