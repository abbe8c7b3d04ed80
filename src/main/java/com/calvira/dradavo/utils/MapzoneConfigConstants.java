package com.calvira.dradavo.utils;

/**
 * MapzoneConfig 中保存的设置项（键与取值）的常量，由 MapzoneConfig 与设置页实现
 */
public interface MapzoneConfigConstants {
}
