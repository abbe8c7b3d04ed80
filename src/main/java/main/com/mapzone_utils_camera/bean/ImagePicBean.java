/*
 * Media item whose type is always 1, the picture type.
 */
package main.com.mapzone_utils_camera.bean;

/**
 *
 * 多媒体资料图片
 *
 */

public class ImagePicBean extends AbstractAdjunct {

    @Override
    public int getType() {
        return 1;
    }

}
