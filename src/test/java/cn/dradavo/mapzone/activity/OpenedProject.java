package cn.dradavo.mapzone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.data.core.DataManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MZAppStartActivity;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTCreator;
import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * Test set-up for the map and layer screens: the main map screen running, and a project made from
 * the app's template assets/dttemplates/survey.json (layers PLOT, polygons, and SAMPLE, points)
 * in the app's data folder.
 */
final class OpenedProject {
    static final String NAME = "Survey";

    private OpenedProject() {
    }

    static MZAppMainActivity startMainScreen() {
        // what the start screen does before the main screen: the app's folders and the files the
        // engine reads (spatialreference.cfg ...); its signature check refuses this build
        Robolectric.buildActivity(MZAppStartActivity.class).setup().get().initMZDir();
        MZAppMainActivity main = Robolectric.buildActivity(MZAppMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Makes the project folder (its .zdb and .mzmap) the way CreateMapActivity's task does. */
    static File makeProject() throws Exception {
        DTTemplate template = new DTTemplate();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dttemplates/survey.json")) {
            template.loadFrom(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        template.setName(NAME);
        template.setCoordinateSystem(CoordinateSystem.create(4490));
        String dataPath = MapzoneConfig.getInstance().getMZDataPath();
        new File(dataPath).mkdirs();
        int result = DTCreator.create(RuntimeEnvironment.getApplication(), template, dataPath);
        if (result != 0) {
            throw new AssertionError("project not made: " + result);
        }
        return new File(dataPath, NAME);
    }

    /** Starts the main screen and opens a new project in it as the project list does. */
    static MZAppMainActivity openProject() throws Exception {
        MZAppMainActivity main = startMainScreen();
        File project = makeProject();
        OpenProjectHelper.asyncOpenProject(main, project.getPath());
        if (!await(OpenedProject::projectOpen)) {
            throw new AssertionError("project did not open: " + project);
        }
        return main;
    }

    /** Closes the project and drops the settings singleton (static state outlives a test). */
    static void close() {
        if (DataManager.getInstance().isLoadData()) {
            OpenProjectHelper.closeProjectDB(MapzoneConfig.getInstance().getDataZdbPath());
        }
        MapzoneConfigs.forget();
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The main screen has opened a project: it broadcasts MapManageActivity's open-project action. */
    static boolean projectOpen() {
        for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MapManageActivity.INTENT_ACTION_OPEN_PROJECT.equals(sent.getAction())
                    || CreateMapActivity.BROADCAST_RECEIVER_ACTION_OPEN_DATA.equals(sent.getAction())) {
                return DataManager.getInstance().isLoadData();
            }
        }
        return false;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> followController(Activity from, Class<T> type) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, next).setup();
    }
}
