/*
 * Checks that opening a map shows the chain of divisions around the feature at its centre. The
 * test starts the main screen and writes advanced settings that tie dictionary XZQ to layer XB. It
 * opens a project, draws one polygon and gives it a 乡镇-level code in MC. It then writes the four
 * dictionary rows straight into the project database and reopens the map. Finally it idles until
 * the title holds the lowest division and compares the whole chain.
 */
package cn.dradavo.mapzone.zq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainScreen;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.ViewTree;
import cn.dradavo.mapzone.service.LocationService;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The division location on opening a map: the project's advanced settings relate the division
 * dictionary XZQ (省 1 to 乡镇 4) to the layer XB, whose field MC holds a feature's division code;
 * opened with the map's centre in the feature of 良渚街道, the title shows its divisions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class RegionRelationClassTest {

    @After
    public void tearDown() {
        // The connection is static, so it is cleared to keep it from reaching the next test before
        // the screen is closed.
        LocationService.setmConnection(null);
        MainScreen.close();
    }

    @Test
    public void openingAMapShowsTheDivisionsAtItsCentre() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        // Only level 4 is tied to a layer, so MC must hold a level-4 code, and the chain is built
        // upward from it to level 1.
        MainScreen.advancedSettings("{\"version\":0,\"工程配置\":{\"政区关系\":{\"政区字典域\":\"XZQ\",\"政区顶级级别\":1,"
                + "\"政区低级级别\":4,\"政区图层\":[{\"图层级别\":4,\"图层名\":\"XB\",\"政区字段\":\"MC\"}]}},"
                + "\"图层\":[]}");
        File zdb = MainScreen.openProject(main);
        MainScreen.drawPolygon(main);
        // Query with "*" and an empty condition returns the layer's rows; the first is the polygon
        // drawn just before.
        DataRow feature = DataManager.getInstance().getTable("XB").Query("*", "").get(0);
        feature.setValue("MC", "330110005");
        // If the save fails, the code never reaches the database and no division can be found, so
        // the test stops here.
        assertTrue(feature.save());
        // The dictionary rows go in through a direct connection, closed in finally so the file is
        // not held open when the map opens it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Each row is id, parent id, code, name and level: 良渚街道 (4) points to 余杭区 (3), then to
            // 杭州市 (2), then to 浙江省 (1), whose parent is 0; each code extends its parent's, 33 →
            // 3301 → 330110 → 330110005.
            Object[][] divisions = {{1, 0, "33", "浙江省", 1}, {2, 1, "3301", "杭州市", 2},
                    {3, 2, "330110", "余杭区", 3}, {4, 3, "330110005", "良渚街道", 4}};
            for (Object[] d : divisions) {
                // I_ISUSED is 1 and C_DOMAINNAME is 'XZQ', the same domain the settings name as
                // 政区字典域.
                db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS(I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,C_DOMAINNAME) "
                        + "VALUES(?,?,?,?,?,1,'XZQ')", d);
            }
        } finally {
            db.close();
        }

        // Reopening makes the map read the rows just inserted.
        MainScreen.open(main, zdb);
        View title = main.findViewById(R.id.fl_top_center_show_zq_title);
        // The title fills in later; after at most 20 idle passes the asserts below run even if it
        // never appeared, and fail.
        for (int i = 0; i < 20 && !ViewTree.texts(title).contains("良渚街道"); i++) {
            MainScreen.idle();
        }
        assertTrue(title.isShown());
        // Names run top level first, joined by "   >  ", with one trailing space.
        assertEquals("浙江省   >  杭州市   >  余杭区   >  良渚街道 ", ViewTree.texts(main.findViewById(R.id.show_filter_zq_title_ll)));
    }
}
