/* Stand-in for EpMedia's video editor (not served by any registry; it runs ffmpeg natively):
   holds the input video and the edits asked for. */
package VideoHandle;

public class EpVideo {
    private final String videoPath;
    private int rotation;
    private boolean mirror;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo rotation(int rotation, boolean mirror) {
        this.rotation = rotation;
        this.mirror = mirror;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
