package main.com.mapzone_utils_camera.audio;

/**
 * @ClassName IPhoneState
 */
public interface IPhoneState {
    /**
     * 电话
     */
    void phone();
}
