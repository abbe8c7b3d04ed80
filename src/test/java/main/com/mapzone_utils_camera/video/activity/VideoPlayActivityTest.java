/*
 * Exercises the viewer screen that pages through the list of attachments given in its intent. It
 * covers deleting the photo shown, stopping audio when paging away, and drawing a picture again
 * after paging back. Each test builds the list, starts the screen at index 0, clicks its controls
 * and drains the main looper before asserting. The second and third tests read the pager adapter's
 * field directly to reach a page's view. tearDown resets the adjunct manager, which the first test
 * fills with a record.
 */
package main.com.mapzone_utils_camera.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec_utils_camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.wiget.AdjunctView;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class VideoPlayActivityTest {

    @After
    public void tearDown() {
        // The record added by the delete test would otherwise stay in the process-wide manager for
        // later tests.
        AdjunctManager.reset();
    }

    @Test
    public void photoShownInTheViewerIsDeletedWithItsRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapzoneConfig config = MapzoneConfig.getInstance(app);
        new File(config.getMZAttachmentPath()).mkdirs();
        File dir = new File(app.getFilesDir(), "附件/XB/g2");
        dir.mkdirs();
        File photo = new File(dir, "P9.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The four bytes are only the JPEG start-of-image and end-of-image markers, with no image
        // data between them.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        // The record names the same file: table "XB", guid "g2", path "/XB/g2" and name "P9.jpg",
        // matching the folder made above.
        AdjunctManager.getInstance().addAdjunct(new AdjunctBean(1, "p", "XB", "g2", "/XB/g2", "", "P9.jpg", 113.5, 34.25, "20260101120000"));
        Condition byName = new Condition.ConditionBuilder().setAdjunctName("P9.jpg").getCondition();
        // This checks the precondition that exactly one record has the name. The count of 0 after
        // deleting then shows that the delete removed it.
        assertEquals(1, AdjunctManager.getInstance().queryAdjuncts(byName).size());

        ArrayList<AbstractAdjunct> list = new ArrayList<>();
        list.add(ShowPhotoHelper.fileToAdjunctBean(photo));
        Intent intent = new Intent(app, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.ADJUNCT_LIST, list);
        intent.putExtra(VideoPlayActivity.SHOW_INDEX, 0);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();

        // The delete click opens a confirmation dialog. getLatestAlertDialog returns the most
        // recently shown one, and its sure button confirms.
        activity.findViewById(R.id.adjunct_delete_show_adjunct_activity).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(photo.exists());
        assertEquals(0, AdjunctManager.getInstance().queryAdjuncts(byName).size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast sent is checked. It must carry action "groupListen" and
        // ACTION_CODE VIDEO_SHOW_BACK. The default of -1 makes a missing extra fail.
        Intent removed = sent.get(sent.size() - 1);
        assertEquals("groupListen", removed.getAction());
        assertEquals(Constances.VIDEO_SHOW_BACK, removed.getIntExtra(Constances.ACTION_CODE, -1));
        // The list held one item, so deleting it leaves nothing to page to.
        assertTrue("nothing left to show", activity.isFinishing());
    }

    @Test
    public void pagingAwayFromTheFirstPageStopsItsAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<AbstractAdjunct> list = new ArrayList<>();
        for (String name : new String[]{"A1.wav", "A2.wav"}) {
            File file = new File(app.getFilesDir(), name);
            // This creates an empty file.
            new FileOutputStream(file).close();
            // The file is registered with the shadow player with a 5000 ms duration and no
            // preparation delay, so it can be prepared despite having no content.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
            VideoBean audio = new VideoBean();
            audio.setFileName(name);
            audio.setPath(file.getPath());
            // Type 3 is the type the recorder test sees for a stored WAV.
            audio.setType(3);
            list.add(audio);
        }
        Intent intent = new Intent(app, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.ADJUNCT_LIST, list);
        intent.putExtra(VideoPlayActivity.SHOW_INDEX, 0);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        AdjunctView first = activity.pagerAdapter.getItem(0);
        // Clicking play on the first page should turn its state icon into the pause drawable. That
        // is checked by the resource id the drawable was created from.
        first.findViewById(R.id.fl_play_button_progress_adjunct_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView state = (ImageView) first.findViewById(R.id.im_play_state_adjunct_layout);
        assertEquals(R.drawable.ic_play_pause, shadowOf(state.getDrawable()).getCreatedFromResId());

        // Paging to the next item should put the first page's icon back to the start drawable. The
        // state view was taken beforehand, so it is still the first page's view.
        activity.findViewById(R.id.next_adjunct_show_adjunct_activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.ic_play_start, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFirstPictureIsDrawnAgainAfterPagingBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<AbstractAdjunct> list = new ArrayList<>();
        for (String name : new String[]{"P1.png", "P2.png"}) {
            File file = new File(app.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            // A real 40×30 PNG is written, so decoding yields a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ImagePicBean picture = new ImagePicBean();
            picture.setFileName(name);
            picture.setPath(file.getPath());
            list.add(picture);
        }
        Intent intent = new Intent(app, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.ADJUNCT_LIST, list);
        intent.putExtra(VideoPlayActivity.SHOW_INDEX, 0);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // idleFor runs the looper's tasks while advancing its clock one second, so delayed posts
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first page's image view is taken once, before paging. The final check looks at that
        // same view after next and then last.
        ImageView first = (ImageView) activity.pagerAdapter.getItem(0).findViewById(R.id.im_show_picture_adjunct_view);

        activity.findViewById(R.id.next_adjunct_show_adjunct_activity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.last_adjunct_show_adjunct_activity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The check passes when the view holds a BitmapDrawable with a bitmap. A null drawable
        // throws an exception instead.
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
    }
}
