/*
 * Edits the app's preset values as a form, one MzCell per EnvironmentVariables entry held by the
 * EnvironmentVarManager from MapzoneConfig. The activity is its own FormContract.Model and hands
 * the form view a DBean, which passes reads, writes and saves on to the manager. The bean and form
 * are rebuilt on every resume. The Add and Delete menu buttons open dialogs whose callbacks change
 * the manager through the bean, save at once, and redraw the form.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.dialog.EnvironmentVariableAddDialog;
import cn.dradavo.mapzone.dialog.EnvironmentVariableDeleteDialog;
import cn.dradavo.mapzone.util.FileUtils;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IAdjunctModel;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.MzFormView;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.bean.EnvironmentVarManager;
import com.calvira.dradavo.bean.EnvironmentVariables;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentActivity extends MzTitleBarActivity implements FormContract.Model {

    private MzFormView formView;

    private DBean dBean;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        init();

        setContentView(R.layout.activity_environment_variables_setting);

        // setModel registers this activity as the form's model, so the form view obtains its data
        // bean through getData below.
        formView = (MzFormView) contentView.findViewById(R.id.form_view_environment_variables_activity);

        formView.setModel(this, false);
    }

    private void init() {
        setTitle("预设值");

        // Both buttons share one listener that dispatches on the button's text, so these labels
        // must match the case strings in onClick_try.
        addMenuButton("添加", menuListen);
        addMenuButton("删除", menuListen);
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {

            // Only a TextView carries the label used to tell the buttons apart, so any other view
            // is ignored.
            if (!(v instanceof TextView)) {
                return;
            }

            switch (((TextView) v).getText().toString()) {
                case "添加":
                    addVar();
                    break;
                case "删除":
                    deleteVar();
                    break;
            }
        }
    };

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();

        // Loading here rather than in onCreate rebuilds the bean and form each time the activity
        // comes to the foreground, so they show the manager's current variables.
        loadData();
    }

    @Override
    protected void onPause_try() throws Exception {
        // A value typed just before leaving is kept (the cell saves on its own only after a pause in typing).
        formView.onPause();
        super.onPause_try();
    }

    private void loadData() {
        EnvironmentVarManager environmentVarManager = MapzoneConfig.getInstance().getEnvironmentVarManager();
        // DBean keeps the manager reference it is given, so every edit made through the bean goes
        // straight to the manager.
        dBean = new DBean(environmentVarManager);
        updateForm();
    }

    private void addVar() {
        EnvironmentVariableAddDialog dialog = new EnvironmentVariableAddDialog(this);
        dialog.setDialogListen(dialogListen);
        dialog.show();
    }

    private EnvironmentVariableAddDialog.IDialogListen dialogListen = new EnvironmentVariableAddDialog.IDialogListen() {

        @Override
        public boolean hasVarName(String name) {
            // This lets the add dialog reject a name that already exists. It relies on dBean
            // having been set in onResume before the dialog opens.
            return dBean.containsKey(name);
        }

        @Override
        public void onPositive(String name, int type) {
            // A new variable starts with an empty value, which the user then fills in through its
            // form cell.
            EnvironmentVariables var = new EnvironmentVariables(type, name, "");
            dBean.adVar(var);
            // The variable is saved at once, and the form is rebuilt so the new cell appears.
            dBean.save();
            updateForm();
        }
    };


    private void deleteVar() {
        EnvironmentVariableDeleteDialog dialog = new EnvironmentVariableDeleteDialog(this, dBean.getVarList());
        dialog.setDialogListen(deleteListen);
        dialog.show();
    }

    private EnvironmentVariableDeleteDialog.IDialogListen deleteListen = new EnvironmentVariableDeleteDialog.IDialogListen() {

        @Override
        public void onSelectItems(List<String> items) {

            // A null or empty selection returns without saving or redrawing.
            if (items == null || items.size() <= 0) return;

            for (String item : items) {
                dBean.removeVar(item);
            }

            // A single save follows all the removals rather than one save per item.
            dBean.save();
            updateForm();
        }
    };

    /**
     * Each array entry needs "name", "type" and "value". An entry that fails to parse is logged
     * and skipped while the others are kept. A null array, such as a missing or unreadable file,
     * gives an empty list.
     */
    private ArrayList<EnvironmentVariables> getVarList() {//从配置文件读取变量列表
        ArrayList<EnvironmentVariables> list = new ArrayList<>();
        JSONArray ja = FileUtils.getJsonArrayByFile(new File(MapzoneConfig.getInstance().getConfigPath(), "environment_variables.json"));
        if (null != ja) {
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    String name = jo.getString("name");
                    int type = jo.getInt("type");
                    String value = jo.getString("value");
                    list.add(new EnvironmentVariables(type, name, value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private void updateForm() {
        MzForm form = list2Form(dBean.getVarList());
        // setForm replaces the cell layout first, then loadData fills the cells from dBean.
        // runOnUiThread runs the fill immediately when already on the UI thread, and otherwise
        // posts it.
        formView.setForm(form, false);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                formView.loadData(dBean);
            }
        });
    }

    private MzForm list2Form(List<EnvironmentVariables> list) {

        List<MzCell> cells = new ArrayList<>();

        if (list != null) {
            for (EnvironmentVariables var: list) {
                // Each cell takes the variable's type, and the variable name is passed as both of
                // the other arguments.
                MzCell cell = new MzCell(var.getType(), var.getName(), var.getName());
                if (cell.getType() == 0) {
                    cell.setStyle(3);
                }

                cells.add(cell);
            }
        }

        // An empty or null list yields a form with no cells.
        return new MzForm(cells);
    }

    @Override
    public void getData(ResponseCallback<IDataBean> callback) {
        // Answers synchronously with whatever bean loadData last built.
        callback.success(dBean);
    }

    /**
     * Adapts EnvironmentVarManager to IDataBean by forwarding each call. It returns null for the
     * table id and the adjunct model because these variables belong to no table.
     */
    protected static class DBean implements IDataBean {

        private EnvironmentVarManager environmentVarManager;

        public DBean(final EnvironmentVarManager environmentVarManager) {
            this.environmentVarManager = environmentVarManager;
        }

        public List<EnvironmentVariables> getVarList() {
            return environmentVarManager.getEnvironmentVariables();
        }

        @Override
        public String getValue(String key) {
            return environmentVarManager.getValue(key);
        }

        public boolean containsKey(String key) {
            return environmentVarManager.containsKey(key);
        }

        @Override
        public boolean setValue(String key, String value) {
            return environmentVarManager.setValue(key, value);
        }

        @Override
        public String getTableId() {
            return null;
        }

        @Override
        public boolean save() {
            // Returns the manager's own save result, so a failed write is reported to the caller.
            return environmentVarManager.save();
        }

        public void adVar(EnvironmentVariables environmentVar) {
            environmentVarManager.addEnvironmentVar(environmentVar);
        }

        public void removeVar(String environmentVar) {
            environmentVarManager.removeEnvironmentVar(environmentVar);
        }

        @Override
        public IAdjunctModel getAdjunctModel() {
            return null;
        }
    }
}
