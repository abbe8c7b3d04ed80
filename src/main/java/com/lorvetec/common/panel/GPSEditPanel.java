/*
 * Dialog for typing a coordinate by hand, with two required fields and an optional altitude field
 * whose row is shown only when the constructor asks for it. On confirm the text is parsed to
 * doubles and errors are shown as short toasts. Valid values go to the GPSPanelListen callback,
 * whose return value decides whether the dialog closes. With no callback registered it just
 * closes.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvetec.common.R;

public class GPSEditPanel extends BasePanel {

    private EditText etX;
    private EditText etY;
    private EditText etH;
    private GPSPanelListen gpsPanelListen;
    private boolean isShowAltitude;

    public GPSEditPanel(Context context, String field, boolean isShowAltitude) {
        super(context);
        this.isShowAltitude = isShowAltitude;
        // Repeats the altitude-row check from initView now that the field holds the constructor
        // argument.
        if (isShowAltitude) {
            findViewById(R.id.tv_h_title_gps_panel).setVisibility(View.VISIBLE);
            etH.setVisibility(View.VISIBLE);
        }

        setTitle(field);
    }

    @Override
    protected void initView() {
        initTitle();
        initCancelConfirm();
        etX = (EditText) findViewById(R.id.et_x_value_gps_panel);
        etY = (EditText) findViewById(R.id.et_y_value_gps_panel);
        etH = (EditText) findViewById(R.id.et_h_value_gps_panel);
        if (isShowAltitude) {
            findViewById(R.id.tv_h_title_gps_panel).setVisibility(View.VISIBLE);
            etH.setVisibility(View.VISIBLE);
        }
        setConfirmButtonText("保存");
    }

    public void setGpsPanelListen(GPSPanelListen gpsPanelListen) {
        this.gpsPanelListen = gpsPanelListen;
    }

    @Override
    protected void initWindow(DisplayMetrics dm) {
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The dialog is sized to its content and centered, and touches outside do not close it, so
        // only the buttons end the edit.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClickConfirmButton() {
        // Without a callback nothing is validated and the dialog simply closes.
        if (gpsPanelListen != null) {
            String strX = etX.getText().toString();
            String strY = etY.getText().toString();
            String strH = etH.getText().toString();
            if (TextUtils.isEmpty(strX)) {

                showError("请填写横坐标。");
                return;
            } else if (TextUtils.isEmpty(strY)) {

                showError("请填写纵坐标。");
                return;
            } else if (TextUtils.isEmpty(strH)) {
                strH = "0";
            }
            double x = getDoubleValue(strX);
            double y = getDoubleValue(strY);
            double h = getDoubleValue(strH);
            // Parsing comes after the emptiness checks, so blank input gets the specific message
            // and text like "abc" gets this general one.
            if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(h)) {
                showError("请填写正确的坐标。");
                return;
            }
            // A false return means the caller has saved the value, so the dialog closes; true
            // keeps it open for the caller to finish and close later.
            if (!gpsPanelListen.onGPSValueChange(x, y, h)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Text that does not parse yields NaN, so for example "12,5" is reported to the user by the
     * caller.
     */
    private double getDoubleValue(String value) {
        double doubleValue = 0;
        try {
            doubleValue = Double.parseDouble(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            doubleValue = Double.NaN;
        }
        return doubleValue;
    }

    private void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.panel_edit_gps_panel_layout;
    }

    /**
     * Fills all three fields, including the altitude field even when it is hidden, and must run
     * after initView has bound them.
     */
    public void initData(String strX, String strY, String strH) {
        etX.setText(strX);
        etY.setText(strY);
        etH.setText(strH);
    }
}
