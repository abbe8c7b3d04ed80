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
import cn.dradavo.mapzone.R;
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

    private static org.robolectric.android.controller.ActivityController<MZAppMainActivity> mainScreen;

    /** The main screen that startMainScreen started. */
    static org.robolectric.android.controller.ActivityController<MZAppMainActivity> mainScreen() {
        return mainScreen;
    }

    static MZAppMainActivity startMainScreen() {
        // what the start screen does before the main screen: the app's folders and the files the
        // engine reads (spatialreference.cfg ...); its signature check refuses this build
        // settings of this test's application, not ones an earlier test left
        MapzoneConfigs.forget();
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        forget(main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager.class, "xmlMapManager");
        // (external storage mounted, as on a device: the image folders are made there,)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // with free space on it (closing a project backs its .zdb up when there is room)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1_000_000, 500_000, 500_000);
        MZAppStartActivity start = Robolectric.buildActivity(MZAppStartActivity.class).setup().get();
        start.initMZDir();
        // and its function list (app_configuration.conf), which gives the screens their controls
        new cn.dradavo.mapzone.config.APPConfigReflection(start).reflectionConfig();
        mainScreen = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        MZAppMainActivity main = mainScreen.get();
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
        com.draderio.mapzone.ZdbTestSupport.closeLeftOver();
        MZAppMainActivity main = startMainScreen();
        File project = makeProject();
        OpenProjectHelper.asyncOpenProject(main, project.getPath());
        if (!await(OpenedProject::projectOpen)) {
            throw new AssertionError("project did not open: " + project);
        }
        return main;
    }

    /** The text of the project's map document (.mzmap). */
    static String mapDocument() throws java.io.IOException {
        File[] docs = new File(MapzoneConfig.getInstance().getMZDataPath(), NAME).listFiles((dir, name) -> name.toLowerCase().endsWith(".mzmap"));
        if (docs == null || docs.length != 1) {
            throw new AssertionError("no map document");
        }
        return new String(java.nio.file.Files.readAllBytes(docs[0].toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the map document, saved in the background, to hold the text (in any case). */
    static boolean mapDocumentHolds(String text) {
        return await(() -> {
            try {
                return mapDocument().toLowerCase().contains(text.toLowerCase());
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    /** The layer manager (图层管理), as the main screen's 图层 panel opens it (高级管理). */
    static org.robolectric.android.controller.ActivityController<LayerManagerActivity> layerManager() {
        MZAppMainActivity main = mainScreen.get();
        main.findViewById(R.id.kuaijietuceng).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, "高级管理", android.view.View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("the 图层 panel has no 高级管理");
        }
        found.get(0).performClick();
        return followController(main, LayerManagerActivity.class);
    }

    /** The create-map screen, as the project list's (工程管理) 新建 opens it. */
    static org.robolectric.android.controller.ActivityController<CreateMapActivity> createMapScreen() {
        MapPropertyActivity list = Robolectric.buildActivity(MapPropertyActivity.class).setup().get();
        pressTool(list.findViewById(R.id.gv_tool_box_project_manager_fragment), "新建");
        return followController(list, CreateMapActivity.class);
    }

    /** Presses the item of a screen's tool box (a grid of ToolBoxBean) that has the name. */
    static void pressTool(android.widget.GridView tools, String name) {
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (name.equals(((cn.dradavo.mapzone.wiget.ToolBoxBean) tools.getAdapter().getItem(i)).getName())) {
                tools.performItemClick(tools.getAdapter().getView(i, null, tools), i, i);
                return;
            }
        }
        throw new AssertionError("the tool box has no " + name);
    }

    /**
     * In the layer manager (图层管理), the layer's row menu: picks the item, returns the screen
     * started.
     */
    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> layerMenu(String layerName,
            String item, Class<T> screen) {
        LayerManagerActivity manager = layerManager().get();
        android.widget.ListView rows = manager.findViewById(R.id.layer_drag_listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            java.util.ArrayList<android.view.View> named = new java.util.ArrayList<>();
            row.findViewsWithText(named, layerName, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!named.isEmpty()) {
                row.findViewById(R.id.mlist_item_more).performClick();
                CreateLayerActivityTest.clickPopupItem(item);
                return followController(manager, screen);
            }
        }
        throw new AssertionError("no layer row " + layerName);
    }

    /** The texts of the latest dialog (for a failure's message). */
    static String shownTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collectTexts(android.view.View view, StringBuilder texts) {
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append(' ');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Closes the project and drops the settings singleton (static state outlives a test). */
    static void close() {
        if (mainScreen != null) {
            // the main screen leaves the event bus on its destruction
            mainScreen.pause().stop().destroy();
            mainScreen = null;
        }
        if (DataManager.getInstance().isLoadData()) {
            OpenProjectHelper.closeProjectDB(MapzoneConfig.getInstance().getDataZdbPath());
        }
        MapzoneConfigs.forget();
    }

    /** Drops a singleton that an earlier test made (with that test's context). */
    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
