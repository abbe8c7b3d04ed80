/*
 * Shows a GPS coordinate cell as "x , y" or "x , y , h" text and lets the user change it in one of
 * two dialogs. Clicking the row layout or the location icon opens a GPSPanel that reads a location
 * from the injected IGPSProvider, while clicking the value text opens a GPSEditPanel for manual
 * entry. Both panels report back through onGPSValueChange, which formats the numbers, stores them
 * through setValue and passes each coordinate to cellViewListen under the cell's data keys. The
 * height is shown and reported only when the cell has a third data key, and setGpsProvider must be
 * called before the location panel can open.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.panel.GPSEditPanel;
import com.lorvetec.common.panel.GPSPanel;
import com.lorvetec.common.panel.GPSPanelListen;
import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.NumberUtil;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * gps 属性单元显示控件
 */
public class MzGPSView extends MzCellView implements GPSPanelListen {
    /**
     * Kept so continueEditing can reopen the panel that the last click chose; it stays null until
     * the first click.
     */
    private View clickView; //记录触发点击事件的 view

    /**
     * Shared by the value text, the icon and the row layout; a disabled cell gets a warning
     * instead of a panel.
     */
    private final MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            clickView = view;
            if (cell.isUnEnabled()) {
                showEditWarning(getContext());

            } else {
                inputValue(view);
            }
        }
    };
    /**
     * Decimal places for x and y, used in the displayed text and passed to GPSPanel; setCell
     * replaces it only with a positive cell setting.
     */
    private int decimalDigits = 8;

    public MzGPSView(Context context, int cellWidth) {
        super(context, cellWidth);
        setValueIcon(R.drawable.ic_location_blue);
        tvValue.setOnClickListener(listen);
        valueIcon.setOnClickListener(listen);

        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);

        // h uses this digit count while x and y use decimalDigits, so h shows one place and x and
        // y eight unless configured otherwise.
        HBDecimalDigits = 1; //默认保留一位小数
    }

    @Override
    protected void continueEditing() {
        // Expects an earlier click, since inputValue reads the stored view's id to choose between
        // the location panel and manual entry.
        inputValue(clickView);
    }

    private void inputValue(View view) {
        //触发失去焦点
        if (null != cellViewListen) {
            cellViewListen.beforeEditCellView(this);
        }

        // The row layout or the icon asks for a live location; any other view, the value text
        // here, opens manual editing with the stored values.
        if (view.getId() == R.id.ll_content_cell_view_layout
                || view.getId() == R.id.im_value_icon_cell_view) {
            getLocation();

        } else {
            showPanel(gpsX, gpsY, gpsH);
        }
    }

    /**
     * 打开手动输入gps的面板
     *
     * @param gps_x x值
     * @param gps_y y值
     * @param gps_h H值
     */
    private void showPanel(String gps_x, String gps_y, String gps_h) {
        // The manual panel offers a height field only when the cell maps a third data key.
        boolean gpsh = !TextUtils.isEmpty(cell.getDataKey3());
        GPSEditPanel panel = new GPSEditPanel(getContext(), cell.getTitle(), gpsh);
        panel.initData(gps_x, gps_y, gps_h);
        panel.setGpsPanelListen(this);
        panel.show();
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    private IGPSProvider gpsProvider;

    public void setGpsProvider(IGPSProvider gpsProvider) {
        this.gpsProvider = gpsProvider;
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_gps;
    }

    /**
     * GPS控件没有必要支持此方法
     */
    @Override
    public void setValue(String value) {
        // A single string cannot carry the coordinates, so callers must use the three-argument
        // setValue.
        throw new RuntimeException("请调用 setValue(String gps_x,String gps_y)方法。");
    }

    private String gpsX = "";
    private String gpsY = "";
    private String gpsH = "";

    public void setValue(String gps_x, String gps_y, String gps_h) {
        this.gpsX = gps_x;
        this.gpsY = gps_y;
        this.gpsH = gps_h;

        // The text is cleared only when x and y are both empty; a value in h alone does not keep
        // it.
        if (TextUtils.isEmpty(gps_x) && TextUtils.isEmpty(gps_y)) {//有 gps_h 没有 gsp_y 也是异常的
            setText("");

        } else {
            if (TextUtils.isEmpty(cell.getDataKey3())) {
                setText(formatStr(gps_x, decimalDigits) + " , " + formatStr(gps_y, decimalDigits));

            } else {
                setText(formatStr(gps_x, decimalDigits) + " , " + formatStr(gps_y, decimalDigits) + " , " + formatStr(gpsH, HBDecimalDigits));
            }
        }
    }

    private void getLocation() {
        // Without a provider no panel can be built, so an error is shown and nothing opens.
        if (null == gpsProvider) {
            showError("请调用setGpsProvider()设置GPSProvider");
            return;
        }

        final GPSPanel panel = new GPSPanel(getContext(), cell.getTitle(), gpsProvider);
        panel.setDecimalDigits(decimalDigits);
        panel.setGPSPanelListener(this);

        List<String> errorList = new ArrayList<>();
        // On failure initData may fill errorList; only its first message is shown in a dialog, and
        // the toast follows on every failure, even when the list is empty.
        if (!panel.initData(cell.getDataKey(), cell.getSrid(), gpsProvider, errorList)) {
            if (errorList.size() > 0) {
                showDialogError(errorList.get(0));
            }
            Toast.makeText(getContext(), "gps面板初始化失败。", Toast.LENGTH_LONG).show();
            return;
        }

        // Closing the panel clears the form's current focus, the counterpart of the
        // beforeEditCellView call in inputValue.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cellViewListen) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
        panel.show();
    }

    private void showDialogError(String errorMessage) {
        AlertDialogs.showAlertDialog(getContext(), "错误提示", errorMessage);
    }

    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
        int decimal = cell.getDecimalDigits();
        // A zero or negative cell setting keeps the current digit count, eight unless
        // setDecimalDigits changed it.
        if (decimal > 0) {
            decimalDigits = decimal;
        }
    }

    @Override
    public boolean onGPSValueChange(double x, double y, double h) {
        // x and y are converted without a digit count and rounded only for display in setValue,
        // while h is rounded here to HBDecimalDigits, so the stored h has one decimal by default.
        String sX = Utils.double2Str(x);
        String sY = Utils.double2Str(y);
        //H 保留一位小数即可
        String sH = NumberUtil.double2Str(h, HBDecimalDigits);

        setValue(sX, sY, sH);

        if (null != cellViewListen) {
            // x goes to the first data key and y to the second; h is reported only when a third
            // key exists, matching what setValue displays.
            cellViewListen.onValueChange(cell.getDataKey(), sX);
            cellViewListen.onValueChange(cell.getDataKey2(), sY);
            if (!TextUtils.isEmpty(cell.getDataKey3())) {//h 存在
                cellViewListen.onValueChange(cell.getDataKey3(), sH);
            }
        }
        return false;
    }

    @Override
    public int getType() {
        return 7;
    }

    private int HBDecimalDigits;
}
