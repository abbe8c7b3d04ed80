package cn.dradavo.mapzone.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MapProject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;

/**
 * The list of the map's selected features, one of which the user checks: the check stays on its row
 * when the list draws its rows again, and checking another row moves it there.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSelectedListAdapterTest {

    private MapProject project;

    @After
    public void closeProject() {
        project.close();
    }

    @Test
    public void theCheckedRowKeepsItsCheckWhenTheRowsAreDrawnAgain() throws Exception {
        project = new MapProject();
        ArrayList<MapSelectedObject> selected = new ArrayList<>();
        selected.add(new MapSelectedObject(project.layer, "1"));
        selected.add(new MapSelectedObject(project.layer, "2"));
        MapSelectedListAdapter adapter = new MapSelectedListAdapter(project.activity, selected);
        ListView list = new ListView(project.activity);
        list.setAdapter(adapter);

        checkBox(adapter.getView(1, null, list)).performClick();
        assertEquals("second row checked", "false true", checks(adapter, list));
        checkBox(adapter.getView(0, null, list)).performClick();
        assertEquals("first row checked", "true false", checks(adapter, list));
    }

    private static CheckBox checkBox(View row) {
        return row.findViewById(R.id.select_feature_checkbox);
    }

    /** Each row's check, as the list draws the rows again. */
    private static String checks(MapSelectedListAdapter adapter, ListView list) {
        return checkBox(adapter.getView(0, null, list)).isChecked() + " " + checkBox(adapter.getView(1, null, list)).isChecked();
    }
}
