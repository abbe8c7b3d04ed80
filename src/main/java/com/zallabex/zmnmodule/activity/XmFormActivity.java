/*
 * Shows a form screen on top of FormActivity and, when a configuration flag is on, a summary of
 * how many polygon, line and point drawings the form's JSON data holds, with their total area or
 * length. Creation first clears a shared "ISCHANGED" flag, then makes the form read-only when it
 * is opened for a query. A back press reads that flag, and if it is set, the screen only closes
 * after the user confirms in a dialog. Tapping one of the three summary rows serializes the
 * current data bean and starts the main map activity with it, the formId and the actionOption.
 */
package com.zallabex.zmnmodule.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.lorvetec.common.activity.FormActivity;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmFormActivity extends FormActivity implements View.OnClickListener {
    // 事件录入
    private LinearLayout form_event_draw_mian_rl, form_event_draw_xian_rl, form_event_draw_dian_rl;
    private TextView event_draw_mian_count, event_draw_mian_area_sum;
    private TextView event_draw_xian_count, event_draw_xian_length_sum;
    private TextView event_draw_dian_count, event_draw_dian_area_sum;
    private LinearLayout form_event_layout;


    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        Log.e("jsonData-form", getIntent().getStringExtra("jsonData"));
        super.onCreate_try(savedInstanceState);
        // Resetting the shared flag on every creation means keycodeBack only prompts for changes
        // made after this screen opened.
        MapzoneConfig.getInstance().putBoolean("ISCHANGED", false);

        // When the flag is off, the summary views stay unbound and no row gets a click listener,
        // so onClick is never reached from them.
        if (APPConfiguration.DetailSettings.isShowEventEditor) {
            initEventLayout();
        }
        String formId = getIntent().getStringExtra("formId");
        String actionOption = getIntent().getStringExtra("actionOption");
        // The form is made read-only only when both extras are non-empty and actionOption equals
        // "query", ignoring case; any other value leaves its readonly state untouched.
        if (!TextUtils.isEmpty(formId)) {
            if (!TextUtils.isEmpty(actionOption)) {
                DetailsForm detailsForm = FormManager.getInstance().getFormById(formId);
                if (actionOption.equalsIgnoreCase("query")) {
                    detailsForm.setReadonly(true);
                }
            }
        }

    }


    /**
     * Makes the summary section visible and registers this activity as the click handler for the
     * three rows before filling their texts from the data bean.
     */
    private void initEventLayout() {
        // 事件录入相关
        form_event_layout = findViewById(R.id.form_event_layout);
        form_event_layout.setVisibility(View.VISIBLE);
        form_event_draw_mian_rl = findViewById(R.id.form_event_draw_mian_rl);
        event_draw_mian_count = findViewById(R.id.event_draw_mian_count);
        event_draw_mian_area_sum = findViewById(R.id.event_draw_mian_area_sum);
        form_event_draw_xian_rl = findViewById(R.id.form_event_draw_xian_rl);
        event_draw_xian_count = findViewById(R.id.event_draw_xian_count);
        event_draw_xian_length_sum = findViewById(R.id.event_draw_xian_length_sum);
        form_event_draw_dian_rl = findViewById(R.id.form_event_draw_dian_rl);
        event_draw_dian_count = findViewById(R.id.event_draw_dian_count);
        event_draw_dian_area_sum = findViewById(R.id.event_draw_dian_area_sum);

        form_event_draw_mian_rl.setOnClickListener(this);
        form_event_draw_xian_rl.setOnClickListener(this);
        form_event_draw_dian_rl.setOnClickListener(this);

        initEventEditorInfo();
    }

    /**
     * 初始化事件录入信息
     */
    private void initEventEditorInfo() {
        JsonDataBean jsonDataBean = (JsonDataBean) getDataBean();
        // With no data bean, the six texts keep whatever the layout defines.
        if (jsonDataBean == null) {
            return;
        }
        JSONObject jsonObject = jsonDataBean.getJsonObject();

        // Every count and total starts at zero, so a kind with no array in the JSON shows 0 and
        // 0.0.
        int pointCount = 0;
        double pointArea = 0;

        int lineCount = 0;
        double lineLength = 0;

        int polygonCount = 0;
        double polygonArea = 0;
        try {
            // 无空间信息时各项统计均显示为0
            if (jsonObject.has("SPATIAL_JSON") || jsonObject.has("spatial_json")) {

                JSONObject spatial_json = null;
                // The upper-case key wins when both spellings are present.
                if (jsonObject.has("SPATIAL_JSON")) {
                    spatial_json = jsonObject.getJSONObject("SPATIAL_JSON");
                }
                if (spatial_json == null) {
                    if (jsonObject.has("spatial_json")) {
                        spatial_json = jsonObject.getJSONObject("spatial_json");
                    }
                }
                if (spatial_json.has("POLYGON_ARRAY")) {

                    // getDouble throws JSONException when the total key is absent, so the
                    // remaining kinds are skipped and keep their zero values.
                    polygonArea = spatial_json.getDouble("POLYGON_AREA");
                    JSONArray polygon_array = spatial_json.getJSONArray("POLYGON_ARRAY");
                    if (polygon_array != null) {
                        // The count is the array's element count; three polygons give "3块".
                        polygonCount = polygon_array.length();
                    }
                }
                if (spatial_json.has("LINE_ARRAY")) {
                    lineLength = spatial_json.getDouble("LINE_LENGTH");
                    JSONArray line_array = spatial_json.getJSONArray("LINE_ARRAY");
                    if (line_array != null) {
                        lineCount = line_array.length();
                    }
                }
                if (spatial_json.has("POINT_ARRAY")) {
                    pointArea = spatial_json.getDouble("POINT_AREA");
                    JSONArray point_array = spatial_json.getJSONArray("POINT_ARRAY");
                    if (point_array != null) {
                        pointCount = point_array.length();
                    }
                }
            }
        } catch (JSONException e) {
            // The texts below are still set, using whatever values were read before the exception.
            e.printStackTrace();
        }

        event_draw_mian_count.setText(polygonCount + "块");
        // The double is concatenated with Java's default formatting, so 12.5 shows as "12.5平方米"
        // and zero as "0.0平方米".
        event_draw_mian_area_sum.setText(polygonArea + "平方米");

        event_draw_xian_count.setText(lineCount + "块");
        event_draw_xian_length_sum.setText(lineLength + "米");

        event_draw_dian_count.setText(pointCount + "块");
        event_draw_dian_area_sum.setText(pointArea + "平方米");
    }

    /**
     * Returns true only when the change flag is set and a confirmation dialog is shown instead of
     * leaving; otherwise returns false.
     */
    @Override
    protected boolean keycodeBack() {
        boolean isChanged = MapzoneConfig.getInstance().getBoolean("ISCHANGED", false);
        boolean canLeavePage = true;
        if (isChanged) {
            canLeavePage = false;
            String ly_dialog = this.getString(R.string.app_name);
            String lbl_dialog1 = "有修改，返回将清空，确定退出吗？";
            AlertDialogs.showCustomViewDialog(this, ly_dialog, lbl_dialog1, false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View v, Dialog dialog) throws Exception {
                    int vId = v.getId();
                    dialog.dismiss();
                    // Every button dismisses the dialog, but only the confirm button clears the
                    // flag and finishes, so a later back press won't prompt again.
                    if (vId == R.id.dialog_sure) {
                        MapzoneConfig.getInstance().putBoolean("ISCHANGED", false);
                        back();
                    }
                }
            });

        }
        return (!canLeavePage);
    }

    private void back() {
        finish();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Stays an empty string when there is no data bean.
        String result = "";
        JsonDataBean jsonDataBean = (JsonDataBean) getDataBean();
        if (jsonDataBean != null) {
            result = jsonDataBean.getJsonObject().toString();
        }
        // Each row maps to a type code that travels as EVENT_EDITOR_TYPE: polygon row "MIAN", line
        // row "XIAN", point row "DIAN".
        if (vId == R.id.form_event_draw_mian_rl) {
            eventEditor("MIAN", result);
            return;
        }
        if (vId == R.id.form_event_draw_xian_rl) {
            eventEditor("XIAN", result);
            return;
        }
        if (vId == R.id.form_event_draw_dian_rl) {
            eventEditor("DIAN", result);
            return;
        }
    }

    /**
     * 事件录入
     */
    private void eventEditor(String eventType, String jsonData) {
        String formId = getIntent().getStringExtra("formId");
        String actionOption = getIntent().getStringExtra("actionOption");
        Class<?> activity = APPConfiguration.MainPager.getMainActivity();
        Intent it;
        // Falls back to XHMainActivity when the configuration supplies no main activity class.
        if (activity != null) {
            it = new Intent(context, activity);
        } else {
            it = new Intent(context, XHMainActivity.class);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS_EVENT_EDITOR");
        // Passed as the String "-1", so the receiver has to read it as a String extra.
        it.putExtra("EVENT_SELECT_POS", "-1");
        it.putExtra("EVENT_EDITOR_TYPE", eventType);
        it.putExtra("formId", formId);
        it.putExtra("jsonData", jsonData);
        it.putExtra("actionOption", actionOption);
        startActivity(it);
    }
}
