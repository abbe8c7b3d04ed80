/*
 * Follows a photo field from tap to save. A one-field form is opened through FormManager with its
 * own registered business that records what it saves. The camera screen's savePicture is called
 * directly with a bitmap, and the file on disk and the adjunct row it produces are checked. Back
 * on the form, the grid must show the thumbnail before its add tile, and saving must hand over a
 * bean that carries one adjunct and the form's MZGUID.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.R;
import com.lorvetec.common.activity.FormActivity;
import com.lorvetec.common.bean.XBBusiness;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.IAdjunct;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.business.CompaFormBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.formview.view.MzPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.CameraActivity;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormPhotoFieldTest {
    /**
     * The form id XH_EVENT matches the business registered below; its one view is a photo field
     * bound to ZHAOPIAN.
     */
    private static final String FORM = "{\"form_id\":\"XH_EVENT\",\"form_name\":\"巡护事件\",\"save_type\":\"SUBMIT_SAVE\","
            + "\"views\":[{\"type\":\"photo\",\"title\":\"照片\",\"data_key\":\"ZHAOPIAN\"}]}";

    @Test
    public void photoTakenInAFormIsStoredShownAndSavedWithTheForm() {
        // Mounted storage and the camera permission are set up before any screen needs them.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the start screen's folders (after its signature check), with the adjunct business
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
        final List<IDataBean> saved = new ArrayList<>();
        // saveData records the bean and reports success instead of writing anywhere, so the saved
        // data can be inspected.
        FormBusinessManager.getInstance().registerFormBusiness("XH_EVENT", new CompaFormBusiness(new XBBusiness()) {
            @Override
            public boolean saveData(Activity activity, IDataBean dataBean, MzFormView mainForm) {
                saved.add(dataBean);
                return true;
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The initial data gives the record MZGUID event-1, which names the attachment folder and
        // files.
        assertTrue(FormManager.showFormByJson(caller, FORM, "{\"MZGUID\":\"event-1\"}"));
        // showFormByJson only starts FormActivity, so the activity is built from the intent the
        // caller started.
        ActivityController<FormActivity> formScreen =
                Robolectric.buildActivity(FormActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        FormActivity form = formScreen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the photo field's add tile opens the camera; its 确定 hands the picture over
        RecyclerView grid = ViewTree.first(form.getFormView(), MzPhotoView.class).findViewById(R.id.rv_picture_grid_photo_cell_view);
        // Before any photo exists, the grid holds only its add tile.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(40, 120, 40));
        // The form is paused and stopped, as it would be while the camera screen covers it.
        formScreen.pause().stop();
        // The camera activity is only created, not resumed, and the picture is supplied as the
        // bitmap.
        Robolectric.buildActivity(CameraActivity.class, camera).create().get().savePicture(new byte[0], shot);

        // Attachments are stored under the attachment root, then the form id, then the record's
        // guid.
        File stored = new File(MapzoneConfig.getInstance().getMZAttachmentPath() + "XH_EVENT/event-1");
        File[] files = stored.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // The stored name starts with the guid and an underscore and ends in .jpg.
        assertTrue(files[0].getName().startsWith("event-1_") && files[0].getName().endsWith(".jpg"));
        // The adjunct row is found by the record's guid and must name the same file and table id.
        List<AdjunctBean> rows = AdjunctManager.getInstance().queryAdjuncts("MAIN_BODY_GUID = 'event-1'");
        assertEquals(1, rows.size());
        assertEquals("XH_EVENT", rows.get(0).getMainBodyTableId());
        assertEquals(files[0].getName(), rows.get(0).getAdjunctName());

        // back on the form: the grid shows the photo before its add tile, and the form saves with it
        formScreen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Two items: the new photo, then the add tile.
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.im_thumbnail_picture_photo_grid_layout);
        int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(4, 4);
        // The shot was filled with rgb(40, 120, 40). These loose bounds allow for changes from
        // compression while still telling the photo apart from other content.
        assertTrue(Color.green(pixel) > 100 && Color.red(pixel) < 70);
        // The bottom button runs the registered saveData.
        form.findViewById(R.id.tv_bottom_button_base_form_activity).performClick();
        assertEquals(1, saved.size());
        final List<IAdjunct> adjuncts = new ArrayList<>();
        // adjuncts is read straight after this call, so the assertion counts only what the
        // callback delivered by then.
        saved.get(0).getAdjunctModel().getAdjuncts(new UniCallBack<List<IAdjunct>>() {
            @Override
            protected void onResult_try(int status, String msg, List<IAdjunct> list) {
                adjuncts.addAll(list);
            }
        });
        assertEquals(1, adjuncts.size());
        assertEquals("event-1", saved.get(0).getValue("MZGUID"));
    }
}
