/*
 * Registers each photo in two places: on the record through IRecord.addAdjunct, then as an
 * AdjunctBean handed to AdjunctManager. The picture name and folder come from
 * AdjunctBusinessManager's defaults. The save format and quality are read from AdjunctUtil, and
 * the watermark switch from MapzoneConfig.
 */
package cn.dradavo.mapzone.bussiness;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.Date;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.bean.WaterMarkInfo;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;
import main.com.mapzone_utils_camera.photo.biz.IAdjunctBusiness;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Constances;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * 程序的附件业务：表单照片控件拍下的照片存放在附件目录下的 /表ID/数据ID/ 中，
 * 记入记录的附件（表单的附件值）和附件表 FS_DOCUMENT（AdjunctManager 读取）；
 * 保存格式与质量同相机保存照片（AdjunctUtil），水印取设置中的“开启照片水印”。
 */
public class DefaultAdjunctBusiness implements IAdjunctBusiness {

    /**
     * path 为相对附件根目录的文件夹，fileName 为文件名。
     */
    @Override
    public void addAdjunct(IRecord record, String path, String fileName, String remark, int adjunctType) {
        // IRecord的参数依次为：类型、分组名、相对路径、文件名（见DefaultRecord）
        record.addAdjunct(adjunctType, remark, path, fileName);

        // The time is taken when the attachment is registered, not when the picture was taken.
        String time = AdjunctUtil.DATE_FORMATER.format(new Date());
        // The bean is always of PHOTO type, whatever adjunctType was passed. It carries the data
        // name from MapzoneConfig, the record's table and data ids and its picture name format.
        AdjunctBean bean = new AdjunctBean(AdjunctBean.AdjunctType.PHOTO, MapzoneConfig.getInstance().getDataName(),
                record.getTableId(), record.getDataId(), path, record.getPictureNameFormat(), fileName, 0, 0, time);
        AdjunctManager.getInstance().addAdjunct(bean);
    }

    @Override
    public String getPictureName(IRecord record, String savePath, int pictureType) {
        return AdjunctBusinessManager.getInstance().getDefaultPictureName(record, pictureType);
    }

    @Override
    public String getPicturePath(IRecord record) {
        return AdjunctBusinessManager.getInstance().getDefaultPicturePath(record);
    }

    @Override
    public int getSavePictureType() {
        return AdjunctUtil.savePictureType;
    }

    @Override
    public int getPictureQuality() {
        return AdjunctUtil.SAVE_WEBP_QUALITY;
    }

    @Override
    public WaterMarkInfo getWaterMarkInfo(IRecord record, String savePath) {
        WaterMarkInfo waterMarkInfo = new WaterMarkInfo();
        // The watermark is shown only when the setting is stored as true; an unset key counts as
        // false. The other WaterMarkInfo fields keep the values the constructor gave them.
        waterMarkInfo.isShow = MapzoneConfig.getInstance().getBoolean(Constances.PHOTOWMSHOW, false);
        return waterMarkInfo;
    }
}
