/*
 * Lets the user build a template string for a feature layer from its table's fields and a row of
 * symbol buttons, then sends it back by local broadcast. onCreate_try reads the title, builds the
 * views, loads the fields and the starting value, and only then attaches listeners. Field-row
 * buttons and symbol buttons insert text at the cursor. The text watcher keeps settingValue and
 * each row's selected state in step with the text, and the title string picks the validation, the
 * button layout and the broadcast action. Confirm checks the value (attachment names only) and
 * broadcasts it; back and finish go through close(), which asks before discarding edits and
 * returns settingValue with result code 2.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FeatureAdvancedFieldAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FeatureLayerAdvancedSettingItem_new extends MzTitleBarActivity {

    private ListView fieldListview;
    private EditText valueText;
    private Button cleanValue;

    /**
     * One bean per field shown in the list, in struct order; a row's position, stored as its
     * button tag, indexes this list.
     */
    private List<AdvancedSettingBean> beans = new ArrayList<>();
    private FeatureAdvancedFieldAdapter adapter;

    private String featureLayerName;
    private String settingValue;
    /**
     * Read from the intent; when false the EditText is disabled and no text watcher is attached,
     * so settingValue then changes only through the clear action.
     */
    private boolean isEidtValueText;

    private DataManager dataManager;
    private Struct structInfo;
    private String tableName;
    private int finishResultCode = 1;
    /**
     * Result code set by discardChanges; the confirm path sets no result and broadcasts instead.
     */
    private int abandonResultCode = 2;
    TextView adjunct_preview;
    ScrollView sv_preview;
    String titleValue;

    @Override
    protected boolean keycodeBack() {
        close();
        return true;
    }

    @Override
    public boolean beforeActivityFinish() {
        close();
        return false;
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.advanced_setting_item_new);
        // titleValue must be read before initView, which uses it to enable, disable or hide symbol
        // buttons.
        titleValue = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
        // initView must run before initData, which fills fieldListview, valueText and
        // adjunct_preview; featureLayerName, used in the title below, is only set by initData.
        initView();
        initData();
        setTitle(titleValue + " (" + featureLayerName + ")");
        setActionInfo(titleValue + " (" + featureLayerName + ")");
        //判断是否为附件处，设置预览全路径
        valueText.setSelection(settingValue.length());
        if (titleValue.equals("附件命名定义")) {
            sv_preview.setVisibility(View.VISIBLE);
            adjunct_preview.setVisibility(View.VISIBLE);
            adjunct_preview.setText("附件名预览：" + settingValue + "_" + FileUtils.getTime() + ".jpg");//显示编辑预览
        } else {
            adjunct_preview.setVisibility(View.GONE);
            sv_preview.setVisibility(View.GONE);
        }
        // Attached after initData has called setText, so loading the initial value does not fire
        // the watcher.
        initListener();
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setActionInfo("简要信息定义点击确定");
                if (titleValue.equals("附件命名定义")) {
                    // Case-insensitive file-name check: the negative lookahead rejects con, prn,
                    // aux, nul, com1 to com9 and lpt1 to lpt9, alone or followed by a dot, as well
                    // as leading or trailing whitespace; the rest requires 1 to 255 characters
                    // with none of \ / : * ? " < > |. For example, "aux.jpg" and " name" fail,
                    // while "面积_[AREA]" passes.
                    Pattern compile = Pattern.compile("(?!((^(con)$)|^(con)\\..*|(^(prn)$)|^(prn)\\..*|(^(aux)$)|^(aux)\\..*|(^(nul)$)|^(nul)\\..*|" +
                        "(^(com)[1-9]$)|^(com)[1-9]\\..*|(^(lpt)[1-9]$)|^(lpt)[1-9]\\..*)|^\\s+|.*\\s$)(^[^\\\\\\/\\:\\*\\?\\/\"\\<\\>\\|]{1,255}$)", Pattern.CASE_INSENSITIVE);
                    // An empty value only shows a toast, and the screen stays open.
                    if (TextUtils.isEmpty(settingValue)) {
                        Toast.makeText(getBaseContext(),"附件名不能为空",Toast.LENGTH_LONG).show();
                    }else {
                        boolean matches = compile.matcher(settingValue).matches();
                        if (matches) {
                            // Only a valid name pops the application stack, broadcasts and
                            // finishes; an invalid one shows a dialog and the screen stays open.
                            MapzoneApplication.getInstance().removeStack(0);
                            sendUpdateBradcast(titleValue);
                            finish();
                        } else {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(FeatureLayerAdvancedSettingItem_new.this, Constances.app_name, "附件文件名不能包含下列任何字符：\\ / : * ? \" < > |");
                        }
                    }
                } else {
                    // Values for other titles are not validated.
                    MapzoneApplication.getInstance().removeStack(0);
                    sendUpdateBradcast(titleValue);
                    finish();
                }
            }
        });
    }

    private void sendUpdateBradcast(String title) {
        // Picks the local broadcast action from the title; only the 简要信息定义 case also carries
        // REQUEST_CODE 1 and the layer name. An unmatched title sends nothing, yet the caller
        // still finishes.
        switch (title) {
            case "简要信息定义":
                Intent intent = new Intent("custorm_setting");
                intent.putExtra(IdentifyFragment.REQUEST_CODE, 1);
                intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                intent.putExtra("FeatureLayerName", featureLayerName);
                LocalBroadcastManager.getInstance(FeatureLayerAdvancedSettingItem_new.this).sendBroadcast(intent);
                break;
            case "附件命名定义":
                Intent adjunctIntent = new Intent("adjunct_setting");
                adjunctIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                LocalBroadcastManager.getInstance(FeatureLayerAdvancedSettingItem_new.this).sendBroadcast(adjunctIntent);
                break;
            case "可区分标识定义":
                Intent distinguishableIntent = new Intent("distinguishable_setting");
                distinguishableIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                LocalBroadcastManager.getInstance(FeatureLayerAdvancedSettingItem_new.this).sendBroadcast(distinguishableIntent);
                break;
            default:
                break;
        }
    }

    private void initListener() {
        // The clear button is always wired, but the watcher is attached only when editing is
        // allowed.
        cleanValue.setOnClickListener(cleanListener);
        if (isEidtValueText) {
            valueText.addTextChangedListener(editListener);
        }
    }

    private void initView() {
        fieldListview = (ListView) findViewById(R.id.fieldlistview);
        valueText = (EditText) findViewById(R.id.valuetext);

        Button custom_maohao = (Button) findViewById(R.id.custom_maohao);
        Button custom_semicolon = (Button) findViewById(R.id.custom_semicolon);
        ImageButton custom_median = (ImageButton) findViewById(R.id.custom_median);
        Button custom_virgule = (Button) findViewById(R.id.custom_virgule);
        ImageButton custom_newline = (ImageButton) findViewById(R.id.custom_newline);
        Button custom_tab = (Button) findViewById(R.id.custom_tab);
        ImageButton custom_blank = (ImageButton) findViewById(R.id.custom_blank);
        Button custom_bracket_left = (Button) findViewById(R.id.custom_bracket_left);
        Button custom_bracket_right = (Button) findViewById(R.id.custom_bracket_right);
        cleanValue = (Button) findViewById(R.id.cleanvalue);

        custom_maohao.setOnClickListener(onClickListener);
        custom_semicolon.setOnClickListener(onClickListener);
        custom_median.setOnClickListener(onClickListener);
        custom_virgule.setOnClickListener(onClickListener);
        custom_newline.setOnClickListener(onClickListener);
        custom_tab.setOnClickListener(onClickListener);
        custom_blank.setOnClickListener(onClickListener);
        custom_bracket_left.setOnClickListener(onClickListener);
        custom_bracket_right.setOnClickListener(onClickListener);
        //附件命名时，冒号和竖线不能点击
        if (titleValue.equals("附件命名定义")) {
            // The confirm-time name check also rejects both of these characters.
            custom_maohao.setClickable(false);
            custom_virgule.setClickable(false);
            custom_maohao.setBackgroundResource(R.drawable.bg_button_cannotclick);
            custom_virgule.setBackgroundResource(R.drawable.bg_button_cannotclick);
        } else {
            custom_maohao.setClickable(true);
            custom_virgule.setClickable(true);
        }
        //若为可区分标识处小部分符号希望隐藏
        if (titleValue.equals("可区分标识定义")) {
            custom_maohao.setVisibility(View.GONE);
            custom_semicolon.setVisibility(View.GONE);
            custom_median.setVisibility(View.GONE);
            custom_virgule.setVisibility(View.GONE);
            custom_newline.setVisibility(View.GONE);
            custom_tab.setVisibility(View.INVISIBLE);
            custom_blank.setVisibility(View.INVISIBLE);
            custom_bracket_left.setVisibility(View.INVISIBLE);
            custom_bracket_right.setVisibility(View.INVISIBLE);
            //可区分标识重置按钮下延5dp
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cleanValue.getLayoutParams();
            // The margin is in pixels: 5 times the display density, e.g. 15 px at density 3.
            layoutParams.setMargins(0, 0, 0, (int) (5 * getResources().getDisplayMetrics().density));
        } else {
            custom_maohao.setVisibility(View.VISIBLE);
            custom_semicolon.setVisibility(View.VISIBLE);
            custom_median.setVisibility(View.VISIBLE);
            custom_virgule.setVisibility(View.VISIBLE);
            custom_newline.setVisibility(View.VISIBLE);
            custom_tab.setVisibility(View.VISIBLE);
            custom_blank.setVisibility(View.VISIBLE);
            custom_bracket_left.setVisibility(View.VISIBLE);
            custom_bracket_right.setVisibility(View.VISIBLE);
        }
        //附件命名预览TextView
        adjunct_preview = (TextView) findViewById(R.id.adjunct_preview);
        sv_preview = (ScrollView) findViewById(R.id.sv_preview);
    }

    private void insertSymbol(String symbol) {
        // Inserts at the selection start, so a selected range is kept and the symbol goes in front
        // of it. With the watcher attached, the insert also updates settingValue and row
        // selection. The preview is refreshed for every title, even when it is hidden.
        MZLog.MZStabilityLog("");
        int pos = valueText.getSelectionStart();
        Editable editable = valueText.getText();
        editable.insert(pos, symbol);
        // The preview is the current text, an underscore, FileUtils.getTime() and ".jpg"; e.g. the
        // text "面积" gives "附件名预览：面积_", then the time, then ".jpg".
        String jpf = "附件名预览：" + valueText.getText().toString() + "_" + FileUtils.getTime() + ".jpg";
        adjunct_preview.setText(jpf);//显示编辑预览
    }

    /**
     * Maps each symbol button id to its text; the tab button inserts four spaces, and the colon
     * and semicolon are full-width.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.custom_maohao) {
                insertSymbol("：");
            } else if (id == R.id.custom_semicolon) {
                insertSymbol("；");
            } else if (id == R.id.custom_median) {
                insertSymbol("—");
            } else if (id == R.id.custom_virgule) {
                insertSymbol("|");
            } else if (id == R.id.custom_newline) {
                insertSymbol("\n");
            } else if (id == R.id.custom_tab) {
                insertSymbol("    ");
            } else if (id == R.id.custom_blank) {
                insertSymbol(" ");
            } else if (id == R.id.custom_bracket_left) {
                insertSymbol("(");
            } else if (id == R.id.custom_bracket_right) {
                insertSymbol(")");
            }
        }
    };

    /**
     * Row buttons carry their list position as an Integer tag; any other view or tag is ignored.
     */
    private MzOnClickListener itemChildListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            Object tag = view.getTag();
            if (tag instanceof Integer && view instanceof Button) {
                int position = (Integer) tag;
                int id = view.getId();
                String fieldAliasName = beans.get(position).getFieldAliasName();
                String fieldName = beans.get(position).getFieldName();
                // Inserts the alias, e.g. "面积"; an empty alias does nothing, though initData never
                // leaves it empty because it falls back to the field name.
                if (id == R.id.custom_name) {
                    if (TextUtils.isEmpty(fieldAliasName)) {
                        return;
                    }

                    insertSymbol(fieldAliasName);
                } else if (id == R.id.custom_value) {
                    if (TextUtils.isEmpty(fieldName)) {
                        return;
                    }

                    insertSymbol("[" + fieldName + "]");
                } else if (id == R.id.custom_name_value) {
                    if (TextUtils.isEmpty(fieldAliasName) || TextUtils.isEmpty(fieldName)) {
                        return;
                    }
                    int pos = valueText.getSelectionStart();
                    Editable editable = valueText.getText();
                    // Attachment names join alias and field with an underscore, e.g. "面积_[AREA]",
                    // and only this branch refreshes the preview; other titles use a full-width
                    // colon, "面积：[AREA]".
                    if (titleValue.equals("附件命名定义")) {
                        editable.insert(pos, fieldAliasName + "_[" + fieldName + "]");
                        String jpf = "附件名预览：" + valueText.getText() + "_" + FileUtils.getTime() + ".jpg";
                        adjunct_preview.setText(jpf);//显示编辑预览
                    } else {
                        editable.insert(pos, fieldAliasName + "：[" + fieldName + "]");
                    }
                }
            }
        }
    };

    private MzOnClickListener cleanListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Asks before clearing; any dialog button other than dialog_cancel confirms.
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(FeatureLayerAdvancedSettingItem_new.this, Constances.app_name, "是否清除所有内容", false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog clickedDialog) {
                        clickedDialog.dismiss();
                        if (view.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        // Clears settingValue and every row's selection directly, so this works
                        // even with no watcher attached; the setText below fires the watcher again
                        // when one is attached.
                        settingValue = "";
                        for (AdvancedSettingBean bean : beans) {
                            bean.setSelect(false);
                        }
                        adapter.notifyDataSetChanged();
                        valueText.setText(settingValue);
                        adjunct_preview.setText("附件名预览：" + settingValue + "_" + FileUtils.getTime() + ".jpg");//显示编辑预览
                    }
                });
        }
    };

    private TextWatcher editListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            new TryRunMethod(FeatureLayerAdvancedSettingItem_new.this) {
                @Override
                public void run_try(Context context) throws Exception {
                    // Each change recomputes every row: a row is selected exactly when the text
                    // contains "[fieldName]", so typing "[AREA]" selects AREA and deleting one of
                    // its brackets clears it. settingValue then takes the full text.
                    setActionInfo("");
                    for (AdvancedSettingBean bean : beans) {
                        if (s.toString().contains("[" + bean.getFieldName() + "]")) {
                            bean.setSelect(true);
                        } else {
                            bean.setSelect(false);
                        }
                    }
                    settingValue = s.toString();

                    adapter.notifyDataSetChanged();
                }
            };
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void initData() {
        // Reads FeatureLayerName, TableName, the edit flag and the starting value from the intent;
        // a missing value becomes "". The table's struct fields become beans, skipping EXTBLOB,
        // PK_UID and MZGUID in any letter case.
        featureLayerName = getIntent().getStringExtra("FeatureLayerName");

        isEidtValueText = getIntent().getBooleanExtra("INTENTLAYERADVANCESEISEDIT", false);
        settingValue = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
        tableName = getIntent().getStringExtra("TableName");

        if (settingValue == null) {
            settingValue = "";
        }

        dataManager = DataManager.getInstance();
        structInfo = dataManager.getTable(tableName).getStructInfo();
        ArrayList<StructField> structFields = structInfo.getStructFields();
        for (int i = 0; i < structFields.size(); i++) {
            String fieldName = structFields.get(i).sFieldName;
            if (fieldName.equalsIgnoreCase("EXTBLOB") ||
                fieldName.equalsIgnoreCase("PK_UID") ||
                fieldName.equalsIgnoreCase("MZGUID")) {
                continue;
            }
            AdvancedSettingBean bean = new AdvancedSettingBean();
            bean.setFieldName(structFields.get(i).sFieldName);
            if (TextUtils.isEmpty(structFields.get(i).sFieldAliasName)) {
                bean.setFieldAliasName(structFields.get(i).sFieldName);
            } else {
                bean.setFieldAliasName(structFields.get(i).sFieldAliasName);
            }

            // Rows already referenced as "[name]" in the loaded value start out selected.
            if (settingValue.contains("[" + structFields.get(i).sFieldName + "]")) {
                bean.setSelect(true);
            }

            beans.add(bean);
        }
        adapter = new FeatureAdvancedFieldAdapter(beans, this);
        adapter.setItemChildListen(itemChildListen);
        adapter.setTile(titleValue);
        fieldListview.setAdapter(adapter);

        if (isEidtValueText) {
            valueText.setFocusable(true);
            valueText.setEnabled(true);
        } else {
            valueText.setFocusable(false);
            valueText.setEnabled(false);
        }
        valueText.setText(settingValue);
        // This first preview has no time part; later updates add one.
        adjunct_preview.setText("附件名预览：" + settingValue + ".jpg");//显示编辑预览
        // Snapshot that close() compares the current text against.
        oldEditText = settingValue;
    }


    String oldEditText = "";

    public void close() {
        // Leaves without asking when the text still equals the loaded value; otherwise a dialog
        // asks, and only a non-cancel button discards.
        if (valueText.getText().toString().equals(oldEditText)) {
            discardChanges();
            return;
        }
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(this, Constances.app_name, "是否放弃修改", false,
            new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog clickedDialog) {
                    clickedDialog.dismiss();
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    }
                    discardChanges();
                }
            });
    }

    private void discardChanges() {
        MZLog.MZStabilityLog("");
        // Pops the application stack, returns settingValue with abandonResultCode (2) and
        // finishes; no broadcast is sent on this path.
        Intent intent = new Intent();
        intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
        MapzoneApplication.getInstance().removeStack(0);
        setResult(abandonResultCode, intent);
        finish();
    }

}
