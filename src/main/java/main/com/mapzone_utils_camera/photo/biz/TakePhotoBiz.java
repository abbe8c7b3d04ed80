/*
 * Saves a captured bitmap for a record. The record's table id selects an IAdjunctBusiness, which
 * supplies the relative folder, file name, format and quality; when none is registered,
 * AdjunctBusinessManager defaults are used. The bitmap is written under the manager's adjunct
 * root, EXIF data is set from the location, and the file is registered as an adjunct through the
 * business. Without a business the file is still written, but no adjunct entry is added. If the
 * write fails, the method returns before the EXIF and registration steps.
 */
package main.com.mapzone_utils_camera.photo.biz;

import android.graphics.Bitmap;
import android.location.Location;

import com.calvira.dradavo.listen.UniCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.bean.WaterMarkInfo;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * @Description 描述：拍照相关功能实现
 */
public class TakePhotoBiz {
    
    /**
     * @param object
     * @param photo
     * @param gpsLocation
     * @param callBack
     * @Description 保存图片
     */
    public static void savePicture(IRecord object, Bitmap photo, Location gpsLocation,
            final UniCallBack<String> callBack) {
        
        // business is null when no handler is registered for this table id; each later step checks
        // for null and falls back to the manager's defaults.
        IAdjunctBusiness business = AdjunctBusinessManager.getInstance().getAdjunctBusiness(object.getTableId());
        if (null != business) {
            WaterMarkInfo waterMarkInfo = business.getWaterMarkInfo(object, "");
            if (null != waterMarkInfo) {
                addWatermarkImage(waterMarkInfo, object, photo);
            }
        }
        
        // savePath is relative to the adjunct root: saveFile prefixes the root, while saveAdjunct
        // stores this relative path together with the bare file name.
        String savePath = "";
        if (null != business) {
            savePath = business.getPicturePath(object);
        } else {
            savePath = AdjunctBusinessManager.getInstance()
                    .getDefaultPicturePath(object);
        }
        
        // 保存图片业务
        String resultPath = saveFile(photo, business, object, savePath);
        // A null result means the file could not be written, so the EXIF and database steps, which
        // need an existing file, are skipped.
        if (null == resultPath) {
            return;
        }
        // 写入高程等信息
        writeEncryptedMessage(resultPath, gpsLocation);
        // exif信息
        AdjunctUtil.setExif(resultPath, gpsLocation);
        // 图片附件信息存入数据库
        saveAdjunct(business, object, savePath, new File(resultPath).getName());
    }
    
    /**
     * Nothing is recorded without a business; otherwise the file is added with an empty remark and
     * adjunct type 0.
     */
    private static void saveAdjunct(IAdjunctBusiness business, IRecord record, String filePath,
            String fileName) {
        if (null == business) {
            return;
        }
        business.addAdjunct(record, filePath, fileName, "", 0);
    }
    
    /**
     * @param path 相对附件根目录的保存路径
     * @return 绝对路径
     * @Describe 保存文件
     */
    private static String saveFile(Bitmap bitMap, IAdjunctBusiness business, IRecord object,
            String path) {
        
        // Type 0 maps to JPEG in getCompressFormat, so records without a business are always
        // written as JPEG.
        int picType = null == business ? 0 : business.getSavePictureType();
        
        int pictureQuality =
                null == business ? 78 : business.getPictureQuality();
        // A zero or negative quality falls back to 78: a business returning 0 gets 78, one
        // returning 90 keeps 90. Values above 100 pass through unchanged.
        pictureQuality = pictureQuality > 0 ? pictureQuality : 78;
        
        String local =
                AdjunctBusinessManager.getInstance().getAdjunctPath();
        String fileName =
                null == business ? AdjunctBusinessManager.getInstance()
                        .getDefaultPictureName(object, picType) : business
                        .getPictureName(object, "", picType);
        
        // The root and the relative path are joined as plain strings with no separator inserted.
        // For example, root "/sd/adj/" and path "p1" give "/sd/adj/p1/<fileName>", so any
        // separator must already be part of one of the two values.
        File file = new File(local + path, fileName);
        
        // 文件夹不存在则新建
        if (!file.getParentFile()
                .exists()) {
            // The mkdirs result is not checked; a folder that cannot be created shows up as a
            // FileNotFoundException when the stream is opened below.
            file.getParentFile()
                    .mkdirs();
        }
        
        String absolutePath = file.getAbsolutePath();
        
        FileOutputStream fos = null;
        // Write errors are logged and null is returned; otherwise the absolute path is returned.
        try {
            fos = new FileOutputStream(absolutePath);
            // 100代表不压缩
            bitMap.compress(getCompressFormat(picType), pictureQuality, fos);
            fos.flush();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the stream on both the success and the error paths; a
            // failure while closing is only logged, and the path is still returned.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return absolutePath;
    }
    
    /**
     * Any value other than 1, including negative ones, writes JPEG.
     */
    private static Bitmap.CompressFormat getCompressFormat(int saveType) {
        // 0: jpg, 1: webp, 其他: jpg
        switch (saveType) {
            case 0:
                return Bitmap.CompressFormat.JPEG;
            case 1:
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }
    
    private static void addWatermarkImage(WaterMarkInfo info, IRecord recordExt, Bitmap photo) {
    }
    
    /**
     * @param resultPath
     * @param gpsLocation
     * @Description 写入高程等信息
     */
    private static void writeEncryptedMessage(String resultPath, Location gpsLocation) {
    }
}
