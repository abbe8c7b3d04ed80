/* Stand-in for EpMedia's video editor (not served by any registry; it runs ffmpeg natively). */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
