/*
 * Drives the form screen under Robolectric: a JSON form and JSON initial values go to FormManager,
 * the started FormActivity is built from the captured intent, and its edit cells are found by
 * walking the view tree with collect. The first test registers a business under the form id and
 * checks that saving hands the typed and loaded values to it and finishes the screen. The other
 * tests check that a loaded value does not count as an edit, that MapDataBean reads keys without
 * regard to case, and that an expression assignment writes its result.
 */
package com.lorvetec.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.XBBusiness;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MapDataBean;
import com.lorvetec.common.formview.business.CompaFormBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.relate.ExpressionUtil;
import com.lorvetec.common.formview.relate.action.AssignmentAction;
import com.lorvetec.common.formview.view.MzEditView;
import com.lorvetec.common.formview.view.MzFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class FormActivityTest {
    /**
     * Form id YD_FORM is the key the business is registered under; its two text views of style 3
     * are bound to YDH and DCR.
     */
    private static final String FORM = "{\"form_id\":\"YD_FORM\",\"form_name\":\"样地调查\",\"save_type\":\"SUBMIT_SAVE\","
            + "\"views\":[{\"type\":\"text\",\"style\":3,\"title\":\"样地号\",\"data_key\":\"YDH\"},"
            + "{\"type\":\"text\",\"style\":3,\"title\":\"调查人\",\"data_key\":\"DCR\"}]}";
    /**
     * One text view of style 4 bound to DCR, with no save_type.
     */
    private static final String VERTICAL_FORM = "{\"form_id\":\"YD_FORM_V\",\"form_name\":\"样地调查\","
            + "\"views\":[{\"type\":\"text\",\"style\":4,\"title\":\"调查人\",\"data_key\":\"DCR\"}]}";

    @Test
    public void filledFormIsHandedToItsBusinessWhenSaved() {
        final Map<String, String> saved = new HashMap<>();
        // the host program's business for this form: it keeps what the form saves
        FormBusinessManager.getInstance().registerFormBusiness("YD_FORM", new CompaFormBusiness(new XBBusiness()) {
            @Override
            public boolean saveData(Activity activity, IDataBean dataBean, MzFormView mainForm) {
                saved.put("YDH", dataBean.getValue("YDH"));
                saved.put("DCR", dataBean.getValue("DCR"));
                return true;
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // showFormByJson returns true and only queues the form screen on caller; the intent is
        // taken from the shadow and used to build it.
        assertTrue(FormManager.showFormByJson(caller, FORM, "{\"DCR\":\"张三\"}"));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());

        FormActivity activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        // Pending main-looper tasks are run so the cells hold their values.
        shadowOf(Looper.getMainLooper()).idle();
        List<MzEditView> cells = new ArrayList<>();
        collect(activity.getFormView(), cells);
        // Cells come in view order, YDH then DCR; only DCR was given an initial value.
        assertEquals(2, cells.size());
        EditText surveyor = (EditText) cells.get(1).findViewById(R.id.tv_value_cell_view);
        assertEquals("张三", surveyor.getText().toString());

        EditText plot = (EditText) cells.get(0).findViewById(R.id.tv_value_cell_view);
        plot.setText("YD-001");
        // The looper is advanced three seconds so delayed tasks queued by the edit have run before
        // the save button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View save = activity.findViewById(R.id.tv_bottom_button_base_form_activity);
        assertEquals(View.VISIBLE, save.getVisibility());
        // The click leads to saveData of the registered business and then to the screen finishing.
        save.performClick();

        assertEquals("YD-001", saved.get("YDH"));
        assertEquals("张三", saved.get("DCR"));
        // The screen's own data bean also holds the typed value.
        assertEquals("YD-001", activity.getDataBean().getValue("YDH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadedValueOfVerticalEditCellIsNotTakenForAnEdit() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(FormManager.showFormByJson(caller, VERTICAL_FORM, "{\"DCR\":\"张三\"}"));
        FormActivity activity = Robolectric.buildActivity(FormActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<MzEditView> cells = new ArrayList<>();
        collect(activity.getFormView(), cells);
        EditText surveyor = (EditText) cells.get(0).findViewById(R.id.tv_value_cell_view);
        assertEquals("张三", surveyor.getText().toString());
        // The cell shows the loaded value, but the form still reports no modification.
        assertFalse(activity.getFormView().isModification());
    }

    @Test
    public void mapDataBeanReportsTheFirstWriteOfAKeyAsStored() {
        MapDataBean bean = new MapDataBean();
        assertTrue(bean.setValue("YDH", "YD-001"));
        // The value is stored under "YDH" and read back under "ydh"; setValue returns true for the
        // first write of a key.
        assertEquals("YD-001", bean.getValue("ydh"));
    }

    @Test
    public void expressionAssignmentWritesTheComputedValue() {
        ExpressionUtil.init(RuntimeEnvironment.getApplication());
        MapDataBean bean = new MapDataBean();
        bean.setValue("ZS", "3");
        bean.setValue("DJ", "4");
        // ZJ is assigned the expression, where #ZS and #DJ refer to fields; 3 times 4 gives 12,
        // written back as "12.0".
        AssignmentAction action = new AssignmentAction("ZJ", AssignmentAction.ASSIGNMENT_TYPE_EXPRESSION, "#ZS * #DJ");
        action.setFields(Arrays.asList("ZS", "DJ"));
        // ExpressionUtil.init has to run first; execute is called with null as its second
        // argument.
        assertTrue(action.execute(bean, null));
        assertEquals("12.0", bean.getValue("ZJ"));
    }

    /**
     * Walks the tree depth-first in child order, adds each MzEditView without looking inside it,
     * and fails on any null view.
     */
    private static void collect(View view, List<MzEditView> cells) {
        assertNotNull(view);
        if (view instanceof MzEditView) {
            cells.add((MzEditView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), cells);
            }
        }
    }
}
