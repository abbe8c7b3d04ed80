/*
 * Tests the project forms against the data layer. The first test writes a JSON form into the
 * project's 表单 folder and loads it with FormBussinessInit. It then checks that a drawn feature's
 * table maps to CommonFormActivity and that a value typed in its edit popup reaches the .zdb on
 * disk. The second registers a business object whose dictionary filter depends on the row and
 * checks the land classes each row is offered. The third loads an Excel form and checks that blank
 * cells under a tagged cell become its next value rows. DataManager and FormManager are
 * process-wide singletons, so the teardown closes the data layer and reloads an empty form set.
 */
package cn.dradavo.mapzone.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.business.CommonBusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniForm;
import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.FormManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MapProject;
import cn.dradavo.mapzone.bussiness.FormBussinessInit;
import cn.dradavo.mapzone.config.APPConfiguration;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

import static org.robolectric.Shadows.shadowOf;

/**
 * A drawn feature's attribute form when the project configures one for its layer (a form file in
 * the project's "表单" folder, loaded as the project opens): the create tool's finish opens the
 * configured form screen; the user taps the field, types in its edit popup and confirms, and the
 * value is saved to the feature in the project's .zdb.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonFormActivityTest {
    /**
     * Holds the projects of the tests that do not use MapProject.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by the first test; the other tests open their data through ZdbTestSupport, so the
     * teardown then closes DataManager directly.
     */
    private MapProject project;

    @After
    public void closeProject() {
        // MapProject.close covers the data layer as well; without a MapProject the data layer
        // alone is closed.
        if (project != null) {
            project.close();
        } else {
            DataManager.getInstance().close();
        }
        // as when a project without forms is opened next
        FormManager.getInstance().loadForms(RuntimeEnvironment.getApplication(), "", new ErrorMessage());
    }

    @Test
    public void savesTheFieldTypedInTheProjectsFormForTheDrawnFeature() throws Exception {
        project = new MapProject();
        // The forms folder sits beside the project's .zdb under the name 表单, where the loader
        // looks for form files.
        File forms = new File(project.zdb.getParentFile(), "表单");
        forms.mkdirs();
        // A version 4 form with id XB and a single text cell titled 小班名称, bound to the data key
        // mc, the column read back at the end.
        Files.write(new File(forms, "XB.json").toPath(), ("{\"version\":4,\"form_id\":\"XB\",\"form_name\":\"小班表单\","
                + "\"views\":[{\"type\":\"text\",\"title\":\"小班名称\",\"data_key\":\"mc\"}]}").getBytes(StandardCharsets.UTF_8));
        ErrorMessage errors = new ErrorMessage();
        // Any problem found while loading is added to errors, and the next line requires there to
        // be none.
        new FormBussinessInit(project.activity).loadForm(new File(project.zdb.getParentFile(), "survey.mzmap").getPath(), errors);
        assertEquals(0, errors.getAllMessage().size());

        // Draws a 200 by 100 rectangle with the create tool; its finish leaves the new row as the
        // map's first selected row.
        project.drawRectangle(new SketchTool("SketchTool", "图形采集"), 200, 100);
        DataRow dataRow = (DataRow) project.mapControl.getGeoMap().getSelectDataRows().get(0);
        // The screen for the row's table is CommonFormActivity only because the loaded form
        // configures that table.
        Class<?> screen = APPConfiguration.DetailSettings.getActivityClass(dataRow.getTableName());
        assertEquals(CommonFormActivity.class, screen);
        Intent intent = new Intent(project.activity, screen);
        // The form screen finds the feature by table name and primary key.
        intent.putExtra("tableName", dataRow.getTableName());
        intent.putExtra("PRIMARY_KEY", dataRow.getId());
        CommonFormActivity form = Robolectric.buildActivity(CommonFormActivity.class, intent).setup().get();
        // Runs the layout work posted while the screen was created, so the cell title is filled
        // in.
        MapProject.idle();
        assertEquals("小班名称", ((TextView) form.findViewById(R.id.tv_title_cell_view)).getText().toString());

        // Tapping the cell opens the field's edit popup, which is the latest popup shown.
        form.findViewById(R.id.ll_content_cell_view_layout).performClick();
        MapProject.idle();
        PopupWindow edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) edit.getContentView().findViewById(R.id.edt_input_content)).setText("二号小班");
        // Confirms the edit; the idle after it lets the save run.
        edit.getContentView().findViewById(R.id.txt_sure_btn).performClick();
        MapProject.idle();

        // Opens the .zdb file itself, read-only, so the check sees what was written to disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(project.zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT mc FROM " + MapProject.LAYER, null)) {
            // The project holds only the one drawn feature, so the first row is that feature.
            c.moveToFirst();
            assertEquals("二号小班", c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void eachPlotsFormOffersTheLandClassesItsBusinessAllowsIt() {
        // Creates a project in the temporary folder and opens it in the data layer.
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // the layer's business lets the plot named 甲 take only 耕地, any other plot only 林地
        DataManager.getInstance().registBusinessObject(new CommonBusinessObject() {
            {
                // An instance initializer binds the business object to the project's table before
                // registration.
                setTable(ZdbProject.TABLE);
            }

            @Override
            public String customDictionaryFilter(DataRow dataRow, StructField structField) {
                // With no row the filter is empty; a row named 甲 gets "[C_CODE] = '01'" (耕地), and
                // any other name, such as 乙, gets "[C_CODE] = '03'" (林地).
                return dataRow == null ? "" : "[C_CODE] = '" + ("甲".equals(dataRow.getValue("XMMC")) ? "01" : "03") + "'";
            }
        });
        StructField landClass = DataManager.getInstance().getTable(ZdbProject.TABLE).getStructField("DL");
        DataRow first = new DataRow(ZdbProject.TABLE);
        first.setValue("XMMC", "甲");
        DataRow second = new DataRow(ZdbProject.TABLE);
        second.setValue("XMMC", "乙");

        assertEquals("耕地", names(DictionaryUtil.getDictionary(first, landClass)));
        assertEquals("林地", names(DictionaryUtil.getDictionary(second, landClass)));
        // Without a row the whole dictionary is listed: both classes, 耕地 first.
        assertEquals("耕地,林地", names(DictionaryUtil.getNormalDictionary(landClass)));
    }

    @Test
    public void blankCellsUnderATaggedCellOfAnExcelFormAreItsNextRows() throws Exception {
        File forms = new File(tmp.getRoot(), "表单");
        forms.mkdirs();
        // The workbook goes into 表单, the folder the loader reads.
        WritableWorkbook book = Workbook.createWorkbook(new File(forms, "tally.xls"));
        WritableSheet sheet = book.createSheet("表单", 0);
        // A1 holds the title; A2 to A4 each hold the label 树种.
        sheet.addCell(new Label(0, 0, "样木"));
        for (int row = 1; row <= 3; row++) {
            sheet.addCell(new Label(0, row, "树种"));
        }
        // Only B2 is tagged; B3 and B4 are left blank and are expected to become rows 1 and 2 of
        // the same tag.
        sheet.addCell(new Label(1, 1, "#trees-SZ"));
        book.write();
        book.close();

        new FormBussinessInit(RuntimeEnvironment.getApplication())
                .loadForm(new File(tmp.getRoot(), "survey.mzmap").getPath(), new ErrorMessage());
        // Looked up as TALLY, the file name tally in upper case.
        UniForm form = DataManager.getInstance().getForm("TALLY");
        // Row indexes 0, 1 and 2 stand for B2, B3 and B4.
        assertNotNull(form.getUniValueCell("#trees-SZ", 0));
        assertNotNull(form.getUniValueCell("#trees-SZ", 1));
        assertNotNull(form.getUniValueCell("#trees-SZ", 2));
    }

    /**
     * Joins the item names with commas and no leading comma, in dictionary order; an empty
     * dictionary gives "".
     */
    private static String names(Dictionary dictionary) {
        StringBuilder names = new StringBuilder();
        for (DictionaryItem item : dictionary.getItems()) {
            names.append(names.length() == 0 ? "" : ",").append(item.getName());
        }
        return names.toString();
    }
}
