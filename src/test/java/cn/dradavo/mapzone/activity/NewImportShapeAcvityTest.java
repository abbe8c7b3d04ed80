/*
 * Checks that a text file of points, imported into the create-feature sketch, ends up as one
 * polygon of the expected area on the layer. The test writes four corner points to external
 * storage and starts the shared sketch tool on the project's layer. It then drives the import
 * screen: it opens the file browser, clicks the row named after the file and confirms the dialog.
 * After finishing the sketch it reads every feature of the layer over the map's full extent. The
 * after-method closes the project and clears the MainPageStateBiz singleton by reflection.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * Drawing a feature from a file (the create tool's "文件" input): with the main screen's drawing
 * tool started on a polygon layer, the user browses to a text file of points (x,y,z per line,
 * CGCS2000 longitude and latitude), confirms, and the points become the sketch's vertices; finishing
 * the sketch saves the polygon to the layer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewImportShapeAcvityTest {

    /**
     * Opened by the test itself and closed in the after-method.
     */
    private MapProject project;

    @After
    public void closeProject() throws Exception {
        project.close();
        // its drawing tool is bound to this test's map
        Field instance = MainPageStateBiz.class.getDeclaredField("singleInstance");
        instance.setAccessible(true);
        // The null receiver addresses the static field, and the null value drops the object whose
        // sketch tool was bound to this test's map.
        instance.set(null, null);
    }

    @Test
    public void drawsThePolygonOfTheFilesPointsOnTheLayer() throws Exception {
        project = new MapProject();
        File points = new File(Environment.getExternalStorageDirectory(), "corners.txt");
        // Four corners of a square 0.001 degree on a side, one per line as x,y,z: longitude,
        // latitude, height 0.
        Files.write(points.toPath(), ("114.000,27.100,0\n114.001,27.100,0\n114.001,27.101,0\n114.000,27.101,0\n")
                .getBytes(StandardCharsets.UTF_8));
        SketchTool sketchTool = MainPageStateBiz.getInstance().getSketchTool();
        // The tool is made current on the map before the sketch is started; the assertion fails if
        // starting on the layer is refused.
        project.mapControl.setCurrentTool(sketchTool);
        assertTrue(sketchTool.startCreateFeatureSketch(project.layer));

        NewImportShapeAcvity activity = Robolectric.buildActivity(NewImportShapeAcvity.class).setup().get();
        activity.findViewById(R.id.filefoot_tv).performClick();
        ListView files = activity.findViewById(R.id.find_shp_layout).findViewById(R.id.file_list);
        // Builds each row from the adapter and clicks every row that shows the file's name,
        // passing its position as the id as well.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            if (findText(row, "corners.txt") != null) {
                files.performItemClick(row, i, i);
            }
        }
        // Runs the main looper so the work posted by the row click shows the confirm dialog.
        MapProject.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The button is found by its text; if no view has it, findText returns null and the click
        // throws.
        findText(confirm.getWindow().getDecorView(), "确定").performClick();
        MapProject.idle();
        // Confirming the import closes the import screen.
        assertTrue(activity.isFinishing());

        // Finishing the sketch is what saves the polygon to the layer; the idle after it lets
        // posted work complete.
        sketchTool.doSubCommand("CommandSketchFinish");
        MapProject.idle();
        List<GeoPolygon> saved = new ArrayList<>();
        // The query covers the map's whole full extent, so any feature on the layer is returned.
        IFeatureCursor cursor = project.layer.getFeatureClass().rendererQuery(
                new QueryFilter("", "", project.mapControl.getGeoMap().getFullExtent(true), -1), null);
        IFeature feature;
        while ((feature = cursor.getNext()) != null) {
            saved.add((GeoPolygon) feature.getGeometry());
        }
        cursor.close();
        // Exactly one feature is expected; the area check that follows allows 3% of 10989 m²,
        // about 330 m², either side.
        assertEquals(1, saved.size());
        // 0.001 degree of latitude is about 111 m, of longitude at 27.1 degrees about 99 m
        assertEquals(111 * 99, saved.get(0).getArea(), 111 * 99 * 0.03);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string, or null. contentEquals compares the characters, so styled text matches as
     * well.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
