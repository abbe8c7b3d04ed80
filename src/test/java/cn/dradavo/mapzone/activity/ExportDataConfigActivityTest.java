package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfigReflection;

import static cn.dradavo.mapzone.ViewTree.texts;

/**
 * 工程属性 (main menu) → 数据配置导出: with a name, a version and 地图文档 + 表单 ticked, 导出 writes the
 * package (its map document and forms) and says so; 数据配置更新 on the same screen applies the
 * package picked in its file list back to the project.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDataConfigActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void theMapDocumentAndFormsAreExported() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        // the function list the start screen reads (app_configuration.conf)
        assertTrue(new APPConfigReflection(main).reflectionConfig());
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), OpenedProject.NAME);
        new File(project, "表单").mkdirs();
        Files.write(new File(project, "表单/PLOT.json").toPath(), "{\"table\":\"PLOT\"}".getBytes(StandardCharsets.UTF_8));

        main.findViewById(R.id.fl_menu_main_activity).performClick();
        CreateLayerActivityTest.clickPopupItem("工程属性");
        ProjectPropertyActivity properties = OpenedProject.follow(main, ProjectPropertyActivity.class);
        tool(properties, "数据配置导出");
        ExportDataConfigActivity export = OpenedProject.follow(properties, ExportDataConfigActivity.class);
        ListView contents = export.findViewById(R.id.export_config_content_listview);
        for (int i = 0; i < contents.getAdapter().getCount(); i++) {
            View row = contents.getAdapter().getView(i, null, contents);
            String name = texts(row).trim();
            if (name.equals("地图文档") || name.equals("表单")) {
                row.findViewById(R.id.mlist_item_root).performClick();
            }
        }
        ((EditText) export.findViewById(R.id.export_config_package_name)).setText("调查配置");
        ((EditText) export.findViewById(R.id.export_config_version)).setText("1");
        export.getMenuView("导出").performClick();

        File pkg = new File(MapzoneConfig.getInstance().getMZRootPath(), "数据配置导出/" + OpenedProject.NAME + "/调查配置_1.mzz");
        assertTrue(OpenedProject.await(pkg::isFile));
        assertTrue(OpenedProject.await(() -> OpenedProject.shownTexts().contains("导出成功")));
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(pkg)) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        assertTrue(names.toString(), names.contains(OpenedProject.NAME + ".mzmap") && names.contains("表单/PLOT.json"));

        // 数据配置更新 (same screen) reads the package back: its forms come back into the project
        new File(project, "表单/PLOT.json").delete();
        tool(properties, "数据配置更新");
        ImportUpdateConfigAcvity update = OpenedProject.follow(properties, ImportUpdateConfigAcvity.class);
        for (String name : new String[]{new File(MapzoneConfig.getInstance().getMZRootPath()).getName(), "数据配置导出", OpenedProject.NAME, "调查配置_1.mzz"}) {
            ListView files = update.findViewById(R.id.file_list);
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                View row = files.getAdapter().getView(i, null, files);
                if (texts(row).trim().equals(name)) {
                    files.performItemClick(row, i, i);
                    // (a user's next tap, not a double tap on the row)
                    Thread.sleep(600);
                    break;
                }
            }
        }
        int opened = openings();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(OpenedProject.await(() -> "数据配置更新成功".equals(ShadowToast.getTextOfLatestToast())));
        // (the project opens again on a thread of its own)
        assertTrue(OpenedProject.await(() -> openings() > opened && DataManager.getInstance().isLoadData()));
        assertTrue(new File(project, "表单/PLOT.json").isFile());
    }

    /** How often the project has been opened (the open-project broadcasts). */
    private static int openings() {
        int n = 0;
        for (android.content.Intent sent : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getBroadcastIntents()) {
            n += MapManageActivity.INTENT_ACTION_OPEN_PROJECT.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Presses the tool of 工程属性's tool box that shows the name. */
    private static void tool(ProjectPropertyActivity properties, String name) {
        GridView tools = properties.findViewById(R.id.gv_tool_box_project_property_activity);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            View item = tools.getAdapter().getView(i, null, tools);
            if (texts(item).contains(name)) {
                tools.performItemClick(item, i, i);
            }
        }
    }
}
