/*
 * Static settings for object storage: a mutable selector for the storage type, the endpoint and
 * access key pair, two bucket names, the relative folders for picture, video and voice uploads,
 * and the platform attachment path.
 */
package com.calvira.dradavo.cloudstorage;

/**
 * @描述 存放云存储的常量信息
 */
public class CloudConstant {
    //当前云存储类型 1.OBS
    public static int cloudStorageType = 1;

    /********OBS云存储常量***********/
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String ENDPOINT = "https://obs.cn-north-4.myhuaweicloud.com";
    public static final String ACCESSKEYID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESSKEYSECRET = "YOUR_ACCESS_KEY_SECRET";

    //桶的名称
    public static final String OBSBUCKETNAME = "sthly";
    public static final String OBSHLYLOGNAME = "hlylog";
    //图片上传路径
    public static final String OBS_PICTURE_ABSOLUTEPATH = "picture/original/201511/";
    //视频上传路径
    public static final String OBS_VIDEO_ABSOLUTEPATH = "video/original/201801/";
    //音频上传路径
    public static final String OBS_VOICE_ABSOLUTEPATH = "voice/original/201801/";
    //平台路径
    public static final String OBSFILEPATH = "/hly/eventAttach/";

}
