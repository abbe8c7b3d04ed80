/* Stand-in for EpMedia's video editor (not served by any registry; it runs ffmpeg natively). No
   video is re-encoded here: exec copies the input video to the output path unchanged (the rotation
   is not applied) on a worker thread and reports success, or failure when the copy fails. */
package VideoHandle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(final EpVideo video, final OutputOption outputOption, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(video.getVideoPath());
                     OutputStream out = new FileOutputStream(outputOption.outPath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                listener.onProgress(1f);
                listener.onSuccess();
            }
        }).start();
    }
}
