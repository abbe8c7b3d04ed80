/*
 * Shows a dialog for editing a JCSettings object: minimum, maximum and offset integers plus a
 * comma-joined set of selected tree codes. initView fills the number fields from the current
 * settings and seeds a ShowSelectTreesAdapter grid with the codes already chosen. It also embeds a
 * TreeDictionaryView, whose item clicks reach that grid through keyboardListen. On save the inputs
 * are validated and the grid's codes are joined into one string. Codes that were in the old
 * settings but are missing now trigger a confirmation before the listener gets onConfigChange and
 * clearData.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.TreeDictionaryView;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JCSettingDialog extends Dialog {

    /**
     * These are the settings passed in, left untouched here. They prefill the fields and are the
     * baseline for finding which tree codes were removed.
     */
    private JCSettings jcSettings;
    /**
     * Must be an Activity, because onCreate casts it to reach the window manager's display.
     */
    private Context context;
    /**
     * Receives the result. If it is unset, save does nothing and the dialog stays open.
     */
    private onSetListen selectListen;
    public interface onSetListen {
        void onConfigChange(JCSettings jcSettings);
        void clearData(List<String> deleteCode);

    }

    public void setSelectListen(onSetListen listen) {
        this.selectListen = listen;
    }

    private TextView tvFilterView;
    private Dictionary dictionary;

    private GridView gvSelectTree;
    private ShowSelectTreesAdapter showTreesAdapter;

    /**
     * The no-title feature is requested in the constructor, before onCreate sets content, as
     * Android requires.
     */
    public JCSettingDialog(Context context, Dictionary jcDic, JCSettings jcSettings) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.dictionary = jcDic;
        this.jcSettings = jcSettings;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in layout or sizing is only printed, so the dialog can still appear partly
        // set up.
        try {


            this.getWindow().setGravity(Gravity.CENTER);
            setContentView(R.layout.dialog_jianchi_setting_layout);
            Display d = ((Activity) context)
                    .getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // Width is the larger of 460dp and four-sevenths of the screen width. For example, at
            // density 2 on a 1200px-wide screen that is max(920, 685) = 920px. Height is a fixed
            // 475dp.
            attr.width = (int) Math.max(460 * density, d.getWidth() * 4 / 7);
            attr.height = (int) (475 * density);
            getWindow().setAttributes(attr);
            this.setCanceledOnTouchOutside(false);

            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initView() {
        // Fields are prefilled only when settings exist; otherwise they keep the layout's
        // defaults.
        if (!jcSettings.isEmpty()) {
            EditText minEt = (EditText) findViewById(R.id.et_min_jj_jc_setting_dialog);
            EditText maxEt = (EditText) findViewById(R.id.et_max_jj_jc_setting_dialog);
            EditText offsetEt = (EditText) findViewById(R.id.et_offset_jj_jc_setting_dialog);

            minEt.setText(Integer.toString(jcSettings.getMinJJ()));
            maxEt.setText(Integer.toString(jcSettings.getMaxJJ()));
            offsetEt.setText(Integer.toString(jcSettings.getOffset()));
        }

        findViewById(R.id.btn_cancel_jj_jc_setting_dialog).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                JCSettingDialog.this.dismiss();
            }
        });

        findViewById(R.id.btn_save_jj_jc_setting_dialog).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {

                EditText minEt = (EditText) findViewById(R.id.et_min_jj_jc_setting_dialog);
                EditText maxEt = (EditText) findViewById(R.id.et_max_jj_jc_setting_dialog);
                EditText offsetEt = (EditText) findViewById(R.id.et_offset_jj_jc_setting_dialog);

                String sMin = minEt.getText().toString();
                String sMax = maxEt.getText().toString();
                String sPianCha = offsetEt.getText().toString();


                // Validation runs in this order: blank fields, then non-positive or unparseable
                // numbers, then an empty tree selection. Each failure shows a toast and returns,
                // leaving the dialog open.
                if (TextUtils.isEmpty(sMin)
                        || TextUtils.isEmpty(sMax)
                        || TextUtils.isEmpty(sPianCha)) {

                    Toast.makeText(JCSettingDialog.this.getContext(), "不能有空值", Toast.LENGTH_LONG).show();
                    return;
                }

                int min = getInt(sMin);
                int max = getInt(sMax);
                int pianCha = getInt(sPianCha);

                if (max <= 0
                        || min <= 0
                        || pianCha <= 0) {

                    Toast.makeText(getContext(), "输入的值不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                String selectCode = getSelectCode();
                if (TextUtils.isEmpty(selectCode)) {
                    Toast.makeText(getContext(), "请选择检尺树种", Toast.LENGTH_LONG).show();
                    return;
                }

                save(min, max, pianCha, selectCode);
            }

            // Returns -1 when parsing fails. The caller's positive-value check then rejects
            // non-numeric text the same way as zero or negatives.
            private int getInt(String s) {
                int r;
                try {
                    r = Integer.parseInt(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    r = -1;
                }

                return r;
            }
        });

        FrameLayout content = (FrameLayout) findViewById(R.id.tv_content_test_activity);

        gvSelectTree = (GridView) findViewById(R.id.gv_select_tree_codes_jc_setting_dialog);

        tvFilterView = (TextView) findViewById(R.id.tv_filter_text_jianchi_dialog);

        // The grid starts with the items whose codes are stored in the current settings, in stored
        // order.
        ArrayList<DictionaryItem> initSelectItems = getInitItems(dictionary);

        // The adapter must exist before the tree view is built, because keyboardListen's click
        // callback adds to it.
        showTreesAdapter = new ShowSelectTreesAdapter(context, initSelectItems);
        gvSelectTree.setAdapter(showTreesAdapter);


        TreeDictionaryView treeDictionaryView = new TreeDictionaryView(
                context, dictionary, keyboardListen, 1);

        treeDictionaryView.setShowNextButton(false);
        content.addView(treeDictionaryView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Splits the saved comma string and looks up each code in the dictionary. Codes the dictionary
     * does not resolve are dropped. For example, "A,X" with X unknown yields one item.
     */
    private ArrayList<DictionaryItem> getInitItems(Dictionary dictionary) {
        ArrayList<DictionaryItem> items = new ArrayList<>();

        String codeStr = jcSettings.getJCTreeCodes();
        String[] codes = codeStr.split(",");

        if (codes.length > 0) {

            for (String code : codes) {
                DictionaryItem item = dictionary.getDicItemByCode(code);
                if (item != null) {
                    items.add(item);
                }

            }
        }
        return items;
    }

    /**
     * Created when the dialog is constructed, but its callbacks use tvFilterView, showTreesAdapter
     * and gvSelectTree. Those fields are only assigned in initView, before the TreeDictionaryView
     * that calls back is built.
     */
    private JCSZKeyboardListen keyboardListen = new JCSZKeyboardListen() {

        @Override
        public void onInputChange(String input) {
            tvFilterView.setText(input);

        }

        @Override
        public void onItemClick(DictionaryItem item) {

            // The adapter ignores a code it already holds, but the grid is still refreshed and
            // scrolled to its last entry.
            showTreesAdapter.addData(item);
            showTreesAdapter.notifyDataSetChanged();
            gvSelectTree.smoothScrollToPositionFromTop(showTreesAdapter.getCount() - 1, 0);
        }
    };

    /**
     * Joins the grid's codes in display order with commas and no trailing comma. Codes A, B and C
     * give "A,B,C"; an empty grid gives an empty string, which the save button treats as no
     * selection.
     */
    private String getSelectCode() {

        List<DictionaryItem> items = showTreesAdapter.getData();
        StringBuilder stringBuilder = new StringBuilder();

        int i = 0;

        for (DictionaryItem item: items) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(item.code);
            i++;

        }

        return stringBuilder.toString();
    }


    /**
     * Builds the new settings first, then compares old and new codes. If any code was removed, the
     * decision is handed to a confirmation dialog. Otherwise the listener is notified and this
     * dialog closes.
     */
    private void save(int miniJJ, int maxJJ, int pianCha, String jcTreeCodes) {
        if (selectListen != null) {
            final JCSettings settings = new JCSettings(miniJJ, maxJJ, pianCha, jcTreeCodes);
            List<String> deleteCodes = getDeleteCode(jcSettings.getJCTreeCodes(), jcTreeCodes);
            if (deleteCodes.size() > 0) {
                showDialog(deleteCodes, settings);
                return;
            }

            selectListen.onConfigChange(settings);
            JCSettingDialog.this.dismiss();
        }

    }

    /**
     * The parameter is the new settings and shadows the field. On confirm, the new config is
     * delivered before clearData for the removed codes, then this dialog closes. Any button closes
     * the alert, but declining keeps this dialog open with the user's edits.
     */
    private void showDialog(final List<String> deleteCodes, final JCSettings jcSettings) {
        String message = appendMessage(deleteCodes);
        AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {

                if (v.getId() == R.id.dialog_sure) {

                    selectListen.onConfigChange(jcSettings);
                    selectListen.clearData(deleteCodes);
                    JCSettingDialog.this.dismiss();

                }
                dialog.dismiss();
            }
        };

        String title = MapzoneConfig.getInstance().getAppName();

        AlertDialogs.showCustomViewDialog(getContext(),
                title,
                message,
                false,
                listener);
    }

    /**
     * Wraps each removed code's dictionary name in quotes and separates them with commas between a
     * fixed prefix and suffix. For example, names X and Y give "X","Y".
     */
    private String appendMessage(List<String> deleteCodes) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("检尺树种发生变化，取消的树种（ ");
        int i = 0;
        for (String code : deleteCodes) {
            String name = dictionary.getNameByCode(code);
            stringBuilder.append(i != 0 ? ",\"" : "\"");
            stringBuilder.append(name);
            stringBuilder.append("\"");

            i++;
        }

        stringBuilder.append("）每木检尺记录将会被清空，是否继续当前操作？");
        return stringBuilder.toString();
    }

    /**
     * An empty old code string means nothing was removed. Otherwise each old code absent from the
     * new set is listed. For example, old "A,B,C" and new "B,D" give [A, C].
     */
    private List<String> getDeleteCode(String jcTreeCodes, String selectCodes) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(jcTreeCodes)) {
            return list;
        }

        String[] originalCodes = jcTreeCodes.split(",");

        HashMap<String, String> map = getCodeHashMap(selectCodes);

        for (String code : originalCodes) {
            if (!map.containsKey(code)) {
                list.add(code);
            }
        }

        return list;
    }

    /**
     * Used as a set: only the keys are read, so every value is null.
     */
    private HashMap<String, String> getCodeHashMap(String selectCodes) {

        HashMap<String, String> hashMap = new HashMap<>();
        String[] codes = selectCodes.split(",");


        for (String s : codes) {
            hashMap.put(s, null);
        }
        return hashMap;
    }
}
