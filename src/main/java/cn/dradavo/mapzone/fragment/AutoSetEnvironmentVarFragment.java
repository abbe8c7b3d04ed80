/*
 * Lets the user pick one environment variable from the app's configured list, as the source for a
 * field filled in automatically. The list comes from the MapzoneConfig environment-variable
 * manager and is copied. When it has any entries, a placeholder is put at index 0. The spinner
 * then preselects the variable named in the auto-fill content. A host reads the result through
 * isModify, which compares the current position with that starting index, and through
 * getFillContent, where the placeholder or no selection means an empty name.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.calvira.dradavo.bean.EnvironmentVariables;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class AutoSetEnvironmentVarFragment extends Fragment {

    /**
     * Label of the placeholder at index 0; getFillContent turns a selected item with this name
     * back into an empty field name.
     */
    private static final String EMPTY_FIELD = "--点击选择--";

    private Spinner spSelectField;
    /**
     * Setting the spinner starts from; when null, getSelectIndex falls back to position 0.
     */
    private FieldAutoFillEnvironmentVar autoFillContent;
    private List<EnvironmentVariables> mItems;

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sp_select_field_name_environment_variable) {
            }
        }
    };

    /**
     * The content must be set before onCreateView runs initView, or the preselection cannot use
     * it.
     */
    public static AutoSetEnvironmentVarFragment createInstance(FieldAutoFillEnvironmentVar autoFillContent) {

        AutoSetEnvironmentVarFragment instance = new AutoSetEnvironmentVarFragment();

        instance.setAutoFillContent(autoFillContent);

        return instance;
    }

    public AutoSetEnvironmentVarFragment() {

    }

    public void setAutoFillContent(FieldAutoFillEnvironmentVar autoFillContent) {

        this.autoFillContent = autoFillContent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_auto_set_environment_var_layout, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        spSelectField = view.findViewById(R.id.sp_select_field_name_environment_variable);
        initSpinner(getContext(), spSelectField);
    }

    private void initSpinner(Context context, Spinner spRefParam) {

        List<EnvironmentVariables> list = getSpItems();
        // Kept in a field because getSelectIndex searches it, both for the initial selection below
        // and later from isModify.
        mItems = list;

        // Empty means no variables at all, since the placeholder is only added to a non-empty
        // list. The spinner is left without an adapter, which isModify and getFillContent both
        // allow for.
        if (list.isEmpty()) {
            Toast.makeText(context, "当前程序没有预设值", Toast.LENGTH_LONG).show();
            return;
        }

        ArrayAdapter adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spRefParam.setAdapter(adapter);

        // getSelectIndex reads mItems, so this must come after the assignment above.
        spRefParam.setSelection(getSelectIndex(), true);
    }

    /**
     * 获取已设置的环境变量在列表中的位置，未找到时为0
     */
    private int getSelectIndex() {
        if (autoFillContent != null) {
            String fieldName = autoFillContent.getFieldName();
            for (int i = 0; i < mItems.size(); i++) {
                EnvironmentVariables item = mItems.get(i);
                // Index 0 is the placeholder, so a match returns 1 or more: variables [A, B]
                // become [placeholder, A, B], and the name B returns 2.
                if (item.getName().equals(fieldName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private List<EnvironmentVariables> getSpItems() {

        // 获取环境变量
        ArrayList<EnvironmentVariables> environmentVariables = MapzoneConfig.getInstance()
                .getEnvironmentVarManager().getEnvironmentVariables();
        if (environmentVariables == null) {
            environmentVariables = new ArrayList<EnvironmentVariables>();
        }

        // Copying into a new list lets the placeholder insert below leave the manager's list
        // unchanged.
        List<EnvironmentVariables> list = clone(environmentVariables);

        if (list.size() > 0) {
            EnvironmentVariables defaultItem = new EnvironmentVariables(0,
                    EMPTY_FIELD, "");
            list.add(0, defaultItem);
        }
        return list;
    }

    private List<EnvironmentVariables> clone(List<EnvironmentVariables> source) {

        List<EnvironmentVariables> target = new ArrayList<>();

        for (EnvironmentVariables variable : source) {
            target.add(variable);
        }

        return target;
    }

    /**
     * True when the chosen variable differs from the one the page opened with. Without variables
     * the spinner has no adapter and nothing can be changed.
     */
    public boolean isModify() {
        return spSelectField.getAdapter() != null && spSelectField.getSelectedItemPosition() != getSelectIndex();
    }

    public IFieldAutoFill getFillContent() {

        EnvironmentVariables selected = (EnvironmentVariables) spSelectField.getSelectedItem();
        // getSelectedItem is null when no adapter was set, which gives an empty name.
        String fieldName = selected == null ? "" : selected.getName();
        if (fieldName.equals(EMPTY_FIELD)) {
            fieldName = "";
        }

        return new FieldAutoFillEnvironmentVar(fieldName);
    }
}
