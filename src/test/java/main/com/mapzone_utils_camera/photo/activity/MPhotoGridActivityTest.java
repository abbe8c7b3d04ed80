/*
 * Checks that the grid screen, given a folder, shows one cell for each photo or video and none for
 * other files. The test writes four small files and starts the screen on the folder with the local
 * flag set. It then polls: each round sleeps, drains the main looper and walks the whole view tree
 * for views tagged with the adapter's item info. Polling stops once any are found or after 100
 * rounds. The number of tagged views is taken as the number of cells shown.
 */
package main.com.mapzone_utils_camera.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.activity.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.util.Constances;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class MPhotoGridActivityTest {

    @Test
    public void photosAndVideosOfAFolderAreShownInTheGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapzoneConfig.getInstance(app);
        File dir = new File(app.getFilesDir(), "照片");
        dir.mkdirs();
        // All four files get the same three bytes, so their names are the only thing that sets
        // them apart.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.mp4", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(new byte[]{1, 2, 3});
            out.close();
        }
        Intent intent = new Intent(app, MPhotoGridActivity.class);
        intent.putExtra(Constances.SHOW_PHOTO_PARENTPATH, dir.getPath());
        intent.putExtra(Constances.SHOW_LOCAL_PHOTO_PARENTPATH, true);
        // visible() attaches the window, so the decor view has a tree to walk.
        MPhotoGridActivity activity = Robolectric.buildActivity(MPhotoGridActivity.class, intent).setup().visible().get();
        List<Object> cells = new ArrayList<>();
        // The wait is at most 100 rounds of 20 ms, about two seconds. The loop ends on the first
        // round that finds any cell, so cells added after that round are not counted.
        for (int i = 0; i < 100 && cells.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            collect(activity.getWindow().getDecorView(), cells);
        }
        assertEquals("the two photos and the video; the text file is not media", 3, cells.size());
    }

    /**
     * A depth-first walk that adds the tag of each view holding an ItemInfo. It recurses into each
     * child of a ViewGroup in order.
     */
    private static void collect(View view, List<Object> cells) {
        if (view.getTag() instanceof PhotoListAdapter.ItemInfo) {
            cells.add(view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
