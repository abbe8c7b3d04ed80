package main.com.mapzone_utils_camera.audio;

/**
 * @ClassName AudioStatus
 * @Description 音频状态
 */
public enum AudioStatus {
    /**
     * 没有初始化
     */
    STATUS_NO_READY,
    /**
     * 准备
     */
    STATUS_READY,
    /**
     * 录音
     */
    STATUS_START,
    /**
     * 暂停
     */
    STATUS_PAUSE,
    /**
     * 停止
     */
    STATUS_STOP,
    /**
     * 播放
     */
    STATUS_PLAY,
    /**
     * 播放结束
     */
    STATUS_PLAY_FINISH;
}
