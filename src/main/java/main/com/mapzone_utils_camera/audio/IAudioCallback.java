package main.com.mapzone_utils_camera.audio;

/**
 * @ClassName IAudioCallback
 */
public interface IAudioCallback {
    /**
     * 获取音频文件目录
     */
    String getAudioDir();

    /**
     * 获取音频文件名称
     */
    String getAudioFileName();

    /**
     * 保存音频
     */
    void saveAudio(String path);
}
