/*
 * IAdjunct for a locally stored picture. getThumbnail builds the file path from
 * AdjunctBusinessManager's adjunct root plus the relative path and picture name, decodes a
 * down-sampled Bitmap and caches it in thumbnail. Later calls return the cached bitmap whatever
 * size is asked for. Results go to the callback synchronously on the caller's thread, with code 0
 * on success and -1 with a message when decoding fails.
 */
package com.lorvetec.common.formview.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.calvira.dradavo.listen.UniCallBack;

import java.io.File;

import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;

/**
 * 默认提供的IAdjunct实现类。
 */
public class DefaultAdjunctBean implements IAdjunct {

    private int adjunctType;
    private String adjunctId;
    private String groupName;
    private String tableId;
    private String dataId;
    private String createTime;
    private String relativePath;
    private String pictureName;
    private String url;
    private String userId;
    /**
     * Set by the first successful decode and never cleared, so the size of that first request
     * fixes the thumbnail.
     */
    private Bitmap thumbnail;

    public DefaultAdjunctBean(int adjunctType, String adjunctId, String groupName, String tableId,
            String dataId, String createTime, String relativePath, String pictureName) {
        this.adjunctType = adjunctType;
        this.adjunctId = adjunctId;
        this.groupName = groupName;
        this.tableId = tableId;
        this.dataId = dataId;
        this.createTime = createTime;
        this.relativePath = relativePath;
        this.pictureName = pictureName;
    }

    @Override
    public String getAdjunctId() {
        return adjunctId;
    }

    @Override
    public void getThumbnail(Point size, UniCallBack<Bitmap> back) {
        // The cached path reports an empty message, while the fresh-decode path below reports
        // null.
        if (thumbnail != null) {
            back.onResult(0, "", thumbnail);
            return;
        }

        thumbnail = getImageThumbnail(getLocalPath(), size.x,
                size.y);
        if (thumbnail == null) {
            back.onResult(-1, "获取缩略图失败。", null);
            return;
        }
        back.onResult(0, null, thumbnail);
    }

    /**
     * A separator is inserted only when the root lacks a trailing slash or backslash, but
     * pictureName is appended directly, so relativePath must end with its own separator: root
     * "/sd/adj", relativePath "img/" and name "a.jpg" give "/sd/adj/img/a.jpg".
     */
    private String getLocalPath() {
        String adjunctPath = AdjunctBusinessManager.getInstance().getAdjunctPath();
        String localPath;
        if (adjunctPath.endsWith("\\") || adjunctPath.endsWith("/")) {
            localPath = adjunctPath + relativePath;
        } else {
            localPath = adjunctPath + File.separator + relativePath;
        }

        localPath = localPath + pictureName;
        return localPath;
    }

    /**
     * 加载缩略图
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false; // 默认是false
        int w = options.outWidth;
        int h = options.outHeight;
        // The smaller of the two integer ratios is used so that neither side shrinks below the
        // request: 4000x3000 for 200x200 gives 20 and 15, so be is 15, which the decoder rounds
        // down to a power of two, 8.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        //获得比例因子
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // A ratio is 0 when the image is smaller than requested and negative when the file could
        // not be read (outWidth is -1); both fall back to 1, and an unreadable file then decodes
        // to null.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        //重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }
}
