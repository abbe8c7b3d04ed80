/*
 * Holds fixed settings for an object storage client: endpoint, bucket name, folder prefixes for
 * picture, video, voice and event attachment uploads, a log name and credential placeholders, plus
 * one mutable storage type flag.
 */
package com.zallabex.zmnmodule.cloudstorage;

public class CloudConstant {
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String ENDPOINT = "https://obs.cn-north-4.myhuaweicloud.com";
    public static final String OBSBUCKETNAME = "sthly";
    public static final String OBS_PICTURE_ABSOLUTEPATH = "picture/original/";
    public static final String OBS_VIDEO_ABSOLUTEPATH = "video/original/";
    public static final String OBS_VOICE_ABSOLUTEPATH = "voice/original/";
    public static final String OBSFILEPATH="hlymobile/eventAttach/";
    public static final String OBSHLYLOGNAME = "hlylog";
    public static final String ACCESSKEYID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESSKEYSECRET = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Only non-final member; it starts at 0 and any code can change it at run time.
     */
    public static int cloudStorageType=0;
}
