/*
 * Drives AutoGetCoordinateActivity against a new project whose plots table has two added DOUBLE
 * columns, each registered in the metadata table with a caption. A map control is built and
 * initialised on a plain activity before the screen under test is started. A local broadcast
 * receiver collects whatever the screen hands back. Picking only X and saving must bring up the
 * refusal dialog and send nothing. Picking Y and saving again must broadcast exactly one choice
 * and finish the screen.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.bean.CustomCoordinateObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Automatic coordinates of a layer (from its advanced settings): the user picks the number fields
 * that take a new feature's X and Y and presses 确定; the choice goes back to the settings screen.
 * X without Y is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyGpsStatusLocationManager.class)
public class AutoGetCoordinateActivityTest {
    /**
     * Gives each test a new directory for the project file, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forget() {
        // Runs after each test whether it passed or failed.
        MapzoneConfigs.forget();
    }

    @Test
    public void picksTheCoordinateFieldsOfALayer() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        // The columns and their metadata rows are written through a raw connection, which is
        // closed before the project is opened, so the project sees the new fields.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE plots ADD ZBX DOUBLE");
        db.execSQL("ALTER TABLE plots ADD ZBY DOUBLE");
        // The fourth value is the caption that the screen shows for the field, asserted below as
        // 横坐标; ZBY gets 纵坐标 the same way.
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (6, 'plots', 'ZBX', '横坐标', 'DOUBLE', '', '', 50, 2, '', 0, '是', '否', '')");
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (7, 'plots', 'ZBY', '纵坐标', 'DOUBLE', '', '', 50, 2, '', 0, '是', '否', '')");
        db.close();
        ZdbTestSupport.open(zdb);
        // the main screen's map
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MapControl map = new MapControl(main);
        main.setContentView(map);
        // The map is initialised before the coordinate screen is built.
        new HomeScreenHelper(map, main).initMapControl();

        // Gets one entry for each broadcast received; it stays empty as long as the screen sends
        // nothing.
        List<CustomCoordinateObject> handedBack = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handedBack.add(intent.getParcelableExtra("AUTOGETCOORDINATEOBJECT"));
            }
        }, new IntentFilter("自动获取坐标"));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), AutoGetCoordinateActivity.class)
                .putExtra("FeatureLayerName", "样地").putExtra("TableName", "plots");
        AutoGetCoordinateActivity screen = Robolectric.buildActivity(AutoGetCoordinateActivity.class, start).setup().get();
        idle();
        ListView fields = screen.findViewById(R.id.field_lv);
        // ZBX and ZBY are two of the three number fields, at positions 1 and 2, as the picks below
        // show.
        assertEquals("the number fields", 3, fields.getAdapter().getCount());
        TextView x = screen.findViewById(R.id.augo_get_coordinate_field_x);
        assertEquals("请选择字段", x.getText().toString());

        // X: 横坐标; saving without Y is refused
        fields.performItemClick(null, 1, 0);
        assertEquals("横坐标", x.getText().toString());
        ViewGroup menus = screen.findViewById(R.id.menu_bar_activity_base);
        // The first child of the menu bar is the save (确定) button.
        menus.getChildAt(0).performClick();
        idle();
        assertEquals("X坐标字段和Y坐标字段必须选择！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(handedBack.isEmpty());

        // Y: 纵坐标, then 确定
        screen.findViewById(R.id.field_y_ll).performClick();
        fields.performItemClick(null, 2, 0);
        assertEquals("纵坐标", ((TextView) screen.findViewById(R.id.augo_get_coordinate_field_y)).getText().toString());
        // Waits longer than the click interval, so the second press on the save button is not
        // dropped as coming too soon after the first.
        Thread.sleep(Const.CLICK_WAIT_TIME + 50);
        menus.getChildAt(0).performClick();
        idle();

        assertEquals(1, handedBack.size());
        CustomCoordinateObject chosen = handedBack.get(0);
        // Field names are compared in lower case, so the test does not depend on how their case is
        // stored.
        assertEquals("zbx", chosen.getFieldX().toLowerCase());
        assertEquals("zby", chosen.getFieldY().toLowerCase());
        // Elevation was never picked, so it comes back empty.
        assertEquals("", chosen.getFieldElevation());
        assertEquals("1", chosen.getProjectionMethod());
        assertEquals("4326", chosen.getCoordinateSystem());
        assertTrue(screen.isFinishing());
    }

    private static void idle() {
        // Moves the main looper's clock on by 100 ms and runs every task due in that time, such as
        // posted list updates and dialog work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
