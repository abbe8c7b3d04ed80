/*
 * Holds watermark settings: a visibility flag, text and background alpha, text size, colors,
 * position and the lines of text to show.
 */
package main.com.mapzone_utils_camera.bean;

import java.util.List;

/**
 * 对象中存放的水印信息  后期合并保存
 *
 */

public class WaterMarkInfo {
    public boolean isShow;
    private int textAlpha;
    private int backgroundAlpha;
    private int textSize;
    private int textColor;
    private int backgroundColor;
    private String location;   //水印位置
    private List<String> showText; //显示的文字
}
