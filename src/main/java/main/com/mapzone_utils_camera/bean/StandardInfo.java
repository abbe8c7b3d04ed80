package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;

/**
 * The standard information of an adjunct (kept with it as it is passed between screens).
 */
public class StandardInfo implements Serializable {
}
