package main.com.mapzone_utils_camera.photo.biz;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.bean.WaterMarkInfo;

/**
 * @Description 描述：为界面显示提供附件相关的所有业务操作
 */
public interface IAdjunctBusiness {
    
    /**
     * @param object
     * @param path
     * @param fileName
     * @param remark
     * @param adjunctType
     * @Description 添加图片附件
     */
    public void addAdjunct(IRecord object, String path, String fileName, String remark,
            int adjunctType);
    
    /**
     * @param object
     * @param savePath
     * @param adjunctType
     * @return
     * @Description 根据记录获取指定图片存储名称
     */
    public String getPictureName(IRecord object, String savePath, int adjunctType);
    
    /**
     * @param object
     * @return
     * @Description 根据记录获取对应的图片存储路径
     */
    public String getPicturePath(IRecord object);
    
    /**
     * @return
     * @Description 获取图片保存格式
     */
    public int getSavePictureType();
    
    /**
     * @return
     * @Description 获取按照质量压缩的百分比, 0-100取值
     */
    public int getPictureQuality();
    
    /**
     * @param object
     * @param savePath
     * @return
     * @Description 根据记录获取对应水印内容
     */
    public WaterMarkInfo getWaterMarkInfo(IRecord object, String savePath);
    
}
