package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;

/**
 * 资料保存方需要实现的接口
 *
 */

public interface IRecord extends Serializable {
    /***
     * 获取对象中存放的水印信息
     * @return 水印信息
     */
    WaterMarkInfo getWaterMarkInfo();

    /**
     * 获取对象中存放的属性信息，使用时作为key传入
     * @param key 属性key
     * @return 属性
     */
    String getValue(String key);

    /**
     * 获取对象中表的ID
     * @return 表的Id
     */
    String getTableId();

    /**
     * 获取对象中数据ID
     * @return 数据Id
     */
    String getDataId();

    /**
     * 添加一个资料
     * @param type     资料类型：1-图片，2-视频
     * @param fileName 资料名
     * @param path     资料路径
     * @param md5      资料MD5
     */

    void addAdjunct(int type, String fileName, String path, String md5);

    /**
     * 获取对象中文件名称的生成规则
     * @return 文件名称的生成规则
     */
    String getPictureNameFormat();
}
