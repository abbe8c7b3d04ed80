/*
 * Runs the audio recorder screen end to end under Robolectric. A listener registered under the tag
 * "LY" collects every path and file type the screen hands back. The intent points the screen at a
 * folder, a base name and a main-body table and guid. One click on the controller starts recording
 * and a click on finish keeps it. The test then checks that the stored file is a WAV by its
 * header, that the listener was called once with that path and type 3, and that the screen is
 * closing.
 */
package main.com.mapzone_utils_camera.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec_utils_camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.listener.CameraOperationListener;
import main.com.mapzone_utils_camera.listener.CameraOperationManager;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class AudioRecorderActivityTest {

    @After
    public void tearDown() {
        // The listener registry, the data provider and the adjunct manager are process-wide
        // singletons. Clearing them here keeps this test's listener and state out of later tests
        // in the same JVM.
        CameraOperationManager.getInstance().clear();
        DataManager.getInstance().setZDBDataProvider(null);
        AdjunctManager.reset();
    }

    @Test
    public void finishedRecordingIsStoredAsWavAndHandedToTheFormCell() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the side effect is used: the config singleton gets created with the application
        // context. The returned instance is dropped.
        MapzoneConfig.getInstance(context);
        File dir = new File(context.getFilesDir(), "附件/F1/g1/音频");
        // The result is ignored. If the folder is left over from an earlier run, mkdirs returns
        // false and the test goes on.
        dir.mkdirs();
        final List<String> stored = new ArrayList<>();
        final List<Integer> types = new ArrayList<>();
        // The lists record every callback rather than only the last one. A second call would make
        // the size 2 and fail the count check below.
        CameraOperationManager.getInstance().registerForCameraOperationListener("LY", new CameraOperationListener() {
            @Override
            public void onSelectComplete(String path, Location location, String tag, String mzguid, int fileType) {
                stored.add(path);
                types.add(fileType);
            }

            @Override
            public void onMultiSelectComplete(List<String> sucessList, List<String> faileList, Location location, String tag, String mzguid, int fileType) {
            }
        });
        Intent intent = new Intent(context, AudioRecorderActivity.class);
        // The same folder is given under both the audio and the video folder keys.
        intent.putExtra(Constances.CAMERA_AUDIO_DIR, dir.getPath());
        intent.putExtra(Constances.CAMERA_VIDEO_DIR, dir.getPath());
        intent.putExtra(Constances.CAMERA_VIDEO_NAME, "rec1");
        intent.putExtra(Constances.CAMERA_PICTURE_MAINBODYTABLE, "F1");
        intent.putExtra(Constances.CAMERA_PICTURE_MAINBODYGUID, "g1");
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so its views can be clicked.
        AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class, intent).setup().get();

        activity.findViewById(R.id.iv_controller).performClick();   // start
        // This puts a short wall-clock gap between the start and finish clicks, so the recording
        // spans some time rather than none.
        Thread.sleep(200);
        activity.findViewById(R.id.ll_finish).performClick();       // finish and keep
        // This runs the tasks posted to the main looper by the finish click before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        File wav = new File(dir, "rec1.wav");
        assertTrue(wav.exists());
        byte[] header = new byte[12];
        FileInputStream in = new FileInputStream(wav);
        in.read(header);
        in.close();
        // A WAV file starts with "RIFF" in bytes 0–3 and "WAVE" in bytes 8–11. Bytes 4–7 hold a
        // size and are not checked.
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(header, 8, 4, "US-ASCII"));
        assertEquals(1, stored.size());
        // Both sides are made absolute, so a path reported in another form for the same file still
        // matches.
        assertEquals(wav.getAbsolutePath(), new File(stored.get(0)).getAbsolutePath());
        assertEquals(Integer.valueOf(3), types.get(0));
        assertTrue(activity.isFinishing());
    }
}
