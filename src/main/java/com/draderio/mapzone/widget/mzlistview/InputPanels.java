/*
 * Opens the editing panel that fits a clicked form cell's input type and writes the chosen value
 * back. binding reads the UniValueCell stored in the TextView's tag, stops with a toast on
 * read-only states, and asks for confirmation on the N and NC states. bindingPanel then looks up
 * the field's UniInputType in DataManager and dispatches to one binding method, which builds a
 * panel or fragment with a close listener. On close, the listener sets the view's text, stores the
 * value through onDataInput (this class's or UniInputTemplate's), closes the panel and reports
 * afterCellChanged; most paths first let ICellEditListener veto through onCellChanging. Text and
 * dictionary paths call updateDataRowWhenChangeKeyFields before storing, which deletes the row's
 * database record when a key field changes.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputTemplate;
import com.draderio.mapzone.uniform.panel.Uni_DateTimePickDialogUtil;
import com.draderio.mapzone.uniform.panel.Uni_DictionaryLayoutPanel;
import com.draderio.mapzone.uniform.panel.Uni_GPSPanel;
import com.draderio.mapzone.uniform.panel.Uni_NumberPanel;
import com.draderio.mapzone.uniform.panel.Uni_TextPanel;
import com.draderio.mapzone.uniform.panel.Uni_TreeCategoryPanel;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 该类用于根据不同的数据类型启动对应的编辑面板
 */

public abstract class InputPanels {

    /**
     * 对当前点击的控件执行数据绑定
     * <p/>
     * 通过Tag获取到所属的Cell
     * 只读控件给出提示，强制输入的只读控件先询问是否要编辑
     * 启动相应的输入面板
     *
     * @param editText            被点击的控件
     * @param formViewListener    用于对数据进行监听的Form控件
     */
    public static void binding(final TextView editText, final ICellEditListener formViewListener) {
        // The view's tag must hold a UniValueCell; the cast here and the state checks below depend
        // on it.
        final UniValueCell uniCell = (UniValueCell) editText.getTag();
        // Cells in state R or RC stop here after the toast, so neither the confirmation dialog nor
        // any panel opens for them.
        if (whenClickReadonlyCell(uniCell, formViewListener)) {
            return;
        }
        // 如果是强制输入的只读控件，需要询问是否要编辑
        if (isReadonlyForceInputCell(uniCell)) {
            // The dialog uses the cell's own view for its context, not editText; only the positive
            // button opens the panel, and cancelling leaves the cell unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(uniCell.view
                    .getContext());
            builder.setMessage(R.string.not_edit_warning_dialog)
                    .setTitle("提示")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // bindingPanel reads the tag again, so the cell is resolved
                                    // from editText at the moment the user confirms.
                                    bindingPanel(editText, formViewListener);
                                    dialog.dismiss();
                                }
                            });
            builder.setNegativeButton("取消", null).create().show();
            return;
        } else {
            // Cells in any state other than R, RC, N or NC open their panel at once.
            bindingPanel(editText, formViewListener);
        }
    }

    /**
     * 当用户点击在只读控件时的响应
     *
     * @param uniCell
     * @param formViewListener
     * @return true 只读控件，中断操作；false 继续操作
     */
    private static boolean whenClickReadonlyCell(UniValueCell uniCell,
                                                 ICellEditListener formViewListener) {
        // Only the R and RC states count as read-only; every other state returns false with no
        // side effects.
        if (uniCell.cellYNState != UniCell.UniCellYNState.CellYNStateR
                && uniCell.cellYNState != UniCell.UniCellYNState.CellYNStateRC) {
            return false;
        }

        // The toast is shown even when no listener is given; the listener call below is an extra
        // notification, not a replacement for it.
        Toast.makeText(uniCell.view.getContext(),
                R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
        if (formViewListener == null) {
            return true;
        }

        formViewListener.onClickUnEditableCell(uniCell);

        return true;
    }

    /**
     * 是否为强制输入的只读控件
     *
     * @param uniCell
     * @return
     */
    private static boolean isReadonlyForceInputCell(UniValueCell uniCell) {
        // binding checks whenClickReadonlyCell first, so these N and NC states reach here only
        // after R and RC are ruled out.
        if (uniCell.cellYNState == UniCell.UniCellYNState.CellYNStateN
                || uniCell.cellYNState == UniCell.UniCellYNState.CellYNStateNC) {
            return true;
        }
        return false;
    }

    private static void bindingPanel(final TextView editText,
                                     final ICellEditListener formViewListener) {
        // The cell is taken from the tag rather than passed in, so editText must still carry its
        // UniValueCell when this runs, including from the dialog callback.
        final UniValueCell cell = (UniValueCell) editText.getTag();
        // The input type is decided per table and field by DataManager, not by the cell, so every
        // cell of one field opens the same kind of panel.
        UniInputType inputType = DataManager.getInstance().getInputType(
                cell.getTable(), cell.getField());

        // Any input type not listed in these cases opens nothing, and the click has no effect.
        switch (inputType) {
            case UniValueFormatText:
                bindingNewTextInput(cell, editText, formViewListener);
                break;
            case UniValueFormatDate:
                bindingDateInput(cell, editText, formViewListener);
                break;
            case UniValueFormatDateAndTime:
                bindingDateAndTimeInput(cell, editText, formViewListener);
                break;
            case UniValueFormatTime:
                bindingTimeInput(cell, editText, formViewListener);
                break;
            case UniValueFormatInt:
                bindingNewIntInput(cell, editText, formViewListener);
                break;
            case UniValueFormatDouble:
                bindingNewDoubleInput(cell, editText, formViewListener);
                break;
            case UniValueFormatLevelDictionary:
            case UniValueFormatNoLevelDictionary:
                // Level and no-level dictionaries share one fragment; the layout and tree-category
                // types below use the older panel classes.
                bindingNewDictionaryLayoutInput(cell, editText,
                        formViewListener);
                break;
            case UniValueFormatGPSX:
            case UniValueFormatGPSY:
            case UniValueFormatGPSZ:
            case UniValueFormatGPSTime:
                // All four GPS types share one fragment; inputType is passed on so the close
                // listener can pick which reading to write.
                bindingNewGPSInput(cell, editText, inputType, formViewListener);
                break;
            case UniValueFormatLayoutDictionary:
                bindingDictionaryLayoutInput(cell, editText, formViewListener);
                break;
            case UniValueFormatTreeCategorg:
                bindingTreeCategoryInput(cell, editText, formViewListener);
                break;
        }
    }

    private static void bindingDateAndTimeInput(final UniValueCell cell,
                                                final TextView editText,
                                                final ICellEditListener formViewListener) {

        // The picker runs in "datetime" mode, and its text is rewritten into a dash-separated form
        // before it is stored.
        Uni_DateTimePickDialogUtil.dtPanelListener listenDT = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(DialogInterface dProgress, String value) {
                // Worked case: a value shaped "A年B月C日 T" is cut to "A年B月C日" and split on 年 into
                // {"A", "B月C日"}; month then gives {"B", "C日"} and day gives {"C"}. The text after
                // 日, here " T", is appended with ":00", producing "A-B-C T:00". A value lacking 年,
                // 月 or 日 leaves these arrays too short and throws.
                String[] values = value.substring(0, value.indexOf("日") + 1).split("年");
                String datetime = "";
                String[] month = values[1].split("月");
                String[] day = month[1].split("日");
                datetime = values[0] + "-" + month[0] + "-" + day[0] + value.substring(value.indexOf("日") + 1) + ":00";
                editText.setText(datetime);
                // This is the class's own onDataInput; the fragment-based paths call
                // UniInputTemplate.onDataInput instead.
                onDataInput(cell, editText, datetime);
                // The dialog is dismissed before afterCellChanged, so the listener sees the stored
                // value with the picker already closed.
                dProgress.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, datetime);
                }
            }
        };
        // The empty title and the mode string are the only arguments that differ from the date and
        // time variants below.
        Uni_DateTimePickDialogUtil uni_dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
                editText.getContext(), "", "datetime", editText);
        uni_dateTimePicKDialog.setPanelListener(listenDT);
        uni_dateTimePicKDialog.dateTimePicKDialog(editText);
    }

    /**
     * 自定义的GPS采集功能
     */
    private static void bindingNewGPSInput(final UniValueCell cell, final TextView editText,
                                           final UniInputType inputType, final ICellEditListener formViewListener) {
        // x, y and z default to 0 and time to "", so a null reading still writes "0" to coordinate
        // cells and "" to a time cell.
        Uni_GPSFragment.GPSPanelListener listenGPS = new Uni_GPSFragment.GPSPanelListener() {
            @Override
            public void closePanelListener(Uni_GPSFragment panel,
                                           boolean isClosePanel, GPSStatistics gpsValue) {
                double x = 0;
                double y = 0;
                double z = 0;
                String time = "";
                if (gpsValue != null) {
                    x = gpsValue.getLongitude();
                    y = gpsValue.getLatitude();
                    z = gpsValue.getAltitude();
                    time = gpsValue.getGpsTime();
                }
                // "#.###" keeps at most three decimals and drops trailing zeros: 120.45678 becomes
                // "120.457", 3.10 becomes "3.1" and 0 becomes "0".
                DecimalFormat df2 = new DecimalFormat("#.###");
                // Z cells write the altitude and report that same altitude text to the listener.
                if (inputType == UniInputType.UniValueFormatGPSZ) {
                    editText.setText(df2.format(z) + "");
                    UniInputTemplate.onDataInput(cell, editText, df2.format(z)
                            + "");
                    panel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, df2.format(z) + "");
                        return;
                    }
                } else if (inputType == UniInputType.UniValueFormatGPSTime) {
                    // A null GPS time is replaced by "" so that setText and the stored value never
                    // receive null.
                    if (time == null) {
                        time = "";
                    }
                    editText.setText(time);
                    UniInputTemplate.onDataInput(cell, editText, time);
                    panel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, time + "");
                    }
                    return;
                } else {

                    // X cells receive the longitude and Y cells the latitude, while
                    // afterCellChanged receives the other coordinate: clicking X with longitude
                    // 116.4 and latitude 39.9 writes "116.4" and reports "39.9".
                    double destinationValue = (inputType == UniInputType.UniValueFormatGPSX ? x : y);
                    double returnXYvalue = (inputType == UniInputType.UniValueFormatGPSX ? y : x);
                    editText.setText(df2.format(destinationValue) + "");
                    UniInputTemplate.onDataInput(cell, editText, df2.format(destinationValue) + "");
                    panel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, df2.format(returnXYvalue) + "");
                        return;
                    }
                }
            }
        };
        // The fragment gets the field's StructField text as its title; collection starts only
        // after showPanel.
        Uni_GPSFragment uni_GPSPanel = new Uni_GPSFragment(editText.getContext(), getTitle(cell), editText);
        uni_GPSPanel.setPanelListener(listenGPS);
        uni_GPSPanel.showPanel();
    }


    private static void bindingGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType, final ICellEditListener formViewListener) {
        // Unlike the other binding methods, nothing opens at once: this replaces editText's click
        // listener, and each later click builds a fresh Uni_GPSPanel.
        editText.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                Uni_GPSPanel.GPSPanelListener listenGPS = new Uni_GPSPanel.GPSPanelListener() {
                    @Override
                    public void closePanelListener(Uni_GPSPanel panel, boolean isClosePanel, GPSStatistics gpsValue) {
                        // The coordinate mapping below matches bindingNewGPSInput: X writes
                        // longitude and reports latitude, Y does the reverse, and Z and time
                        // report the same value they write.
                        double x = gpsValue.getLongitude();
                        double y = gpsValue.getLatitude();
                        double z = gpsValue.getAltitude();
                        String time = gpsValue.getGpsTime();
                        DecimalFormat df2 = new DecimalFormat("#.###");
                        if (inputType == UniInputType.UniValueFormatGPSZ) {
                            editText.setText(df2.format(z) + "");
                            onDataInput(cell, editText, df2.format(z) + "");
                            panel.dissmissPanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df2.format(z) + "");
                                return;
                            }
                        } else if (inputType == UniInputType.UniValueFormatGPSTime) {
                            if (time == null) {
                                time = "";
                            }
                            editText.setText(time);
                            onDataInput(cell, editText, time);
                            panel.dissmissPanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, time + "");
                            }
                        } else {
                            //如果点击的是X,则输出为X的经纬度值, 并且返回值为Y的经纬度值
                            double destinationValue = (inputType == UniInputType.UniValueFormatGPSX ? x : y);
                            double returnXYvalue = (inputType == UniInputType.UniValueFormatGPSX ? y : x);
                            editText.setText(df2.format(destinationValue) + "");
                            onDataInput(cell, editText, df2.format(destinationValue) + "");
                            panel.dissmissPanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df2.format(returnXYvalue) + "");
                            }

                        }
                    }
                };
                Uni_GPSPanel uni_GPSPanel = new Uni_GPSPanel(
                        editText.getContext(), editText);
                uni_GPSPanel.setPanelListener(listenGPS);
                uni_GPSPanel.showPanel();
            }
        });
    }

    public static void bindingTextInput(final UniValueCell cell,
                                        final TextView editText, final ICellEditListener formViewListener) {
        // This older text path seeds the panel with the view's current text; no onCellChanging
        // veto is offered before the value is applied.
        Uni_TextPanel.textPanelListener listerText = new Uni_TextPanel.textPanelListener() {
            @Override
            public void closePanelListener(Uni_TextPanel panel, boolean isClosePanel, String value) {
                // This runs before onDataInput, so a changed key field's old database record is
                // deleted first and row.save then writes the row anew; in the reverse order the
                // fresh save would be removed.
                updateDataRowWhenChangeKeyFields(cell, value);
                editText.setText(value);
                onDataInput(cell, editText, value);
                panel.dissmissPanel();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
            }
        };
        Uni_TextPanel uni_TextPanel = new Uni_TextPanel(editText.getContext(),
                getTitle(cell), editText.getText().toString(), editText);
        uni_TextPanel.setPanelListener(listerText);
        uni_TextPanel.showPanel();
    }

    /*
     * 用于启动输入面板进行字符串数据的录入
     */
    public static void bindingNewTextInput(final UniValueCell cell,
                                           final TextView editText, final ICellEditListener formViewListener) {
        Uni_TextFragment.TextPanelListener listerText = new Uni_TextFragment.TextPanelListener() {
            @Override
            public void closePanelListener(Uni_TextFragment panel, boolean isClosePanel, String value) {
                // As in bindingTextInput, the key-field deletion must precede the store so the new
                // save is not undone.
                updateDataRowWhenChangeKeyFields(cell, value);
                editText.setText(value);
                UniInputTemplate.onDataInput(cell, editText, value);
                panel.closePanel();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
            }
        };
        // Unlike bindingTextInput, no initial text string is passed; the fragment receives
        // editText itself.
        Uni_TextFragment uni_TextFragment = new Uni_TextFragment(editText.getContext(),
                getTitle(cell), editText);
        uni_TextFragment.setPanelListener(listerText);
        // The history name is "table-field", for example table T and field F give "T-F", so every
        // cell of one field shares history and other fields stay apart.
        uni_TextFragment.setHistoryName(cell.getTable() + "-" + cell.getField());
        uni_TextFragment.showPanel();
    }

    private static String getTitle(UniValueCell cell) {
        // Panel titles come from the field's StructField.toString(); both the table and field
        // lookups are used unchecked, so both must exist.
        String field = cell.getField();
        StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(field);
        return structField.toString();
    }

    public static void bindingDateInput(final UniValueCell cell,
                                        final TextView editText, final ICellEditListener formViewListener) {

        Uni_DateTimePickDialogUtil.dtPanelListener listenDT = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(DialogInterface dProgress, String value) {
                // Same parsing as the datetime path, but everything after 日 is dropped: "A年B月C日"
                // becomes "A-B-C" with no time part.
                String[] values = value.substring(0, value.indexOf("日") + 1).split("年");
                String[] month = values[1].split("月");
                String[] day = month[1].split("日");
                String date = values[0] + "-" + month[0] + "-" + day[0];
                editText.setText(date);
                onDataInput(cell, editText, date);
                dProgress.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, date);
                }
            }
        };
        // The "date" mode string is the only constructor difference from the datetime and time
        // variants.
        Uni_DateTimePickDialogUtil uni_dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "date", editText);
        uni_dateTimePicKDialog.setPanelListener(listenDT);
        uni_dateTimePicKDialog.dateTimePicKDialog(editText);
    }

    /**
     * 时间
     */
    public static void bindingTimeInput(final UniValueCell cell,
                                        final TextView editText, final ICellEditListener formViewListener) {

        Uni_DateTimePickDialogUtil.dtPanelListener listenDT = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(DialogInterface dProgress, String value) {
                // Only the text after 日 is kept, plus ":00"; if there is no 日, indexOf gives -1
                // and substring(0) keeps the whole value, so "10:15" becomes "10:15:00".
                String datetime = value.substring(value.indexOf("日") + 1) + ":00";
                editText.setText(datetime);
                onDataInput(cell, editText, datetime);
                dProgress.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, datetime);
                }
            }
        };
        Uni_DateTimePickDialogUtil uni_dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
                editText.getContext(), "", "time", editText);
        uni_dateTimePicKDialog.setPanelListener(listenDT);
        uni_dateTimePicKDialog.dateTimePicKDialog(editText);

    }

    /**
     * 输入整数
     *
     * @param cell
     * @param editText
     */
    public static void bindingNewIntInput(final UniValueCell cell,
                                          final TextView editText, final ICellEditListener formViewListener) {
        Uni_NumberFragment.PanelListener listenerNumIntOnly = new Uni_NumberFragment.PanelListener() {
            @Override
            public void closePanelListener(Uni_NumberFragment panel,
                                           boolean isConfirmed, String value) {
                // A true from onCellChanging vetoes the change and returns before closePanel, so
                // the fragment stays open and nothing is stored or reported.
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    return;
                }
                editText.setText(value);
                UniInputTemplate.onDataInput(cell, editText, value);
                panel.closePanel();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
            }
        };
        // The trailing boolean is false here and true in bindingNewDoubleInput; it is the only
        // difference between the two fragments' setup.
        Uni_NumberFragment uni_NumberFragment = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, false);
        uni_NumberFragment.setPanelListener(listenerNumIntOnly);
        uni_NumberFragment.showPanel();
        // The listener is told about the opened fragment when one is present.
        if (formViewListener != null) {
            formViewListener.openFragment(uni_NumberFragment);
        }
    }

    /**
     * 输入整数
     *
     * @param cell
     * @param editText
     */
    public static void bindingIntInput(final UniValueCell cell,
                                       final TextView editText, final ICellEditListener formViewListener) {
        Uni_NumberPanel.numPanelListener listenerNumIntOnly = new Uni_NumberPanel.numPanelListener() {
            @Override
            public void closePanelListener(Uni_NumberPanel panel,
                                           boolean isConfirmed, String value) {
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    return;
                }
                // In this older path the key-field check, the store and afterCellChanged all run
                // before the view text is set and the panel is dismissed, which is the reverse of
                // the fragment path.
                updateDataRowWhenChangeKeyFields(cell, value);
                onDataInput(cell, editText, value);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
                editText.setText(value);
                panel.dissmissPanel();
            }
        };
        // The panel is seeded with the view's current text; the trailing false, against true in
        // bindingDoubleInput, is the only constructor difference.
        Uni_NumberPanel uni_NumberPanel = new Uni_NumberPanel(editText.getContext(), getTitle(cell),
                editText.getText().toString(), false);
        uni_NumberPanel.setPanelListener(listenerNumIntOnly);
        uni_NumberPanel.showPanel();
    }

    /**
     * 输入浮点数
     *
     * @param cell
     * @param editText
     */
    public static void bindingDoubleInput(final UniValueCell cell,
                                          final TextView editText, final ICellEditListener formViewListener) {
        Uni_NumberPanel.numPanelListener listerningDouble = new Uni_NumberPanel.numPanelListener() {
            @Override
            public void closePanelListener(Uni_NumberPanel panel,
                                           boolean isConfirmed, String value) {
                // A veto returns without dismissing the panel; unlike bindingIntInput, no
                // key-field check runs before the value is stored.
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    return;
                }
                editText.setText(value);
                onDataInput(cell, editText, value);
                panel.dissmissPanel();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
            }
        };
        Uni_NumberPanel uni_NumberPanel = new Uni_NumberPanel(editText.getContext(), getTitle(cell),
                editText.getText().toString(), true);
        uni_NumberPanel.setPanelListener(listerningDouble);
        uni_NumberPanel.showPanel();
    }

    public static void bindingNewDoubleInput(final UniValueCell cell,
                                             final TextView editText, final ICellEditListener formViewListener) {
        Uni_NumberFragment.PanelListener listerningDouble = new Uni_NumberFragment.PanelListener() {
            @Override
            public void closePanelListener(Uni_NumberFragment panel, boolean isConfirmed, String value) {
                // A veto leaves the fragment open as in bindingNewIntInput, but no openFragment
                // notification follows showPanel here.
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    return;
                }
                editText.setText(value);
                UniInputTemplate.onDataInput(cell, editText, value);
                panel.closePanel();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
            }
        };
        Uni_NumberFragment uni_NumberFragment = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, true);
        uni_NumberFragment.setPanelListener(listerningDouble);
        uni_NumberFragment.showPanel();
    }

    /**
     * 绑定字典输入
     *
     * @param formViewListener
     */
    public static void bindingDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // The item list comes from the cell's current DataRow and is read once, when the panel
        // opens.
        final List<DictionaryItem> list = getCellDictionary(cell);
        Uni_DictionaryLayoutPanel.dicLayoutPanelListener listenDictionary = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
            @Override
            public void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean isConfirmed, DictionaryItem selectedItem, String
                    path) {
                String oldvalue = "";
                String value = "";
                // The stored value is compared with the chosen code; picking the same item, or
                // clearing an already empty cell, only closes the panel without saving or
                // notifying.
                oldvalue = cell.getContainer().getValue(cell);
                // A null selection means clearing, so the value becomes "".
                value = selectedItem == null ? "" : selectedItem.code;
                if (oldvalue.equals(value)) {
                    panel.dissmissPanel();
                    return;
                }
                // Unlike the number paths, a veto here still dismisses the panel, and the old
                // value stays.
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    panel.dissmissPanel();
                    return;
                }

                updateDataRowWhenChangeKeyFields(cell, value);
                // The display shows the code alone when code equals name, otherwise "code-name":
                // code "01" with name "Forest" shows "01-Forest", while the stored value stays
                // "01".
                editText.setText(selectedItem == null ? value : selectedItem.code.equals(selectedItem.
                        name) ? selectedItem.code : selectedItem.code
                        + "-" + selectedItem.name);
                onDataInput(cell, editText, value);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
                panel.dissmissPanel();
            }
        };
        // The title is built the same way getTitle builds it, from the field's StructField text.
        StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        Uni_DictionaryLayoutPanel uni_DictionaryLayoutPanel = new Uni_DictionaryLayoutPanel(editText.getContext(), list, editText, editText
                .getText().toString(), structField.toString());
        uni_DictionaryLayoutPanel.setPanelListener(listenDictionary);
        uni_DictionaryLayoutPanel.showPanel();
    }

    private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        Uni_DictionaryFragment.DicLayoutPanelListener listenDictionary = new Uni_DictionaryFragment.DicLayoutPanelListener() {
            @Override
            public void closePanelListener(Uni_DictionaryFragment panel, boolean isConfirmed, DictionaryItem selectedItem, String
                    path) {
                // Same flow as bindingDictionaryLayoutInput, with the fragment's closePanel and
                // UniInputTemplate.onDataInput in place of the older panel calls.
                String oldvalue = cell.getContainer().getValue(cell);
                String value = "";
                value = selectedItem == null ? "" : selectedItem.code;
                if (oldvalue.equals(value)) {
                    panel.closePanel();
                    return;
                }
                if (formViewListener != null && formViewListener.onCellChanging(cell, value)) {
                    panel.closePanel();
                    return;
                }
                updateDataRowWhenChangeKeyFields(cell, value);
                editText.setText(selectedItem == null ? value : selectedItem.code.equals(selectedItem.
                        name) ? selectedItem.code : selectedItem.code
                        + "-" + selectedItem.name);
                UniInputTemplate.onDataInput(cell, editText, value);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
                panel.closePanel();
            }
        };
        // The list is fetched after the listener is built but still before the fragment opens, so
        // it reflects the row at click time.
        List<DictionaryItem> list = getCellDictionary(cell);
        StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        Uni_DictionaryFragment uni_DictionaryLayoutPanel = new Uni_DictionaryFragment(editText.getContext(), list, editText, editText
                .getText().toString(), structField.toString());
        uni_DictionaryLayoutPanel.setPanelListener(listenDictionary);
        uni_DictionaryLayoutPanel.showPanel();
    }

    private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
        // The lookups go from DataManager's schema to the StructField, from the container to the
        // DataRow at the cell's row index, and from that row to the field's dictionary; each step
        // is used without a null check.
        StructField structField = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        IUniViewContainer container = cell.getContainer();
        DataRow row1 = container.getDataRow(cell.getTable(), cell.getRowIndex());
        List<DictionaryItem> list = row1.getDictionary(structField).getDictionaryItems();
        return list;
    }

    /**
     * 树形样式字典表
     *
     * @param formViewListener
     */
    public static void bindingTreeCategoryInput(final UniValueCell cell,
                                                final TextView editText, final ICellEditListener formViewListener) {
        // As in the other dictionary paths, the items are read from the cell's row before the
        // panel opens.
        List<DictionaryItem> list = getCellDictionary(cell);
        Uni_TreeCategoryPanel.dicTreeCategoryPanelListener listenersTreeCategory = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
            @Override
            public void closePanelListener(Uni_TreeCategoryPanel panel, boolean isConfirmed, DictionaryItem selectedItem, String path) {
                String oldvalue = "";
                String value = "";
                oldvalue = cell.getContainer().getValue(cell);
                value = selectedItem == null ? "" : selectedItem.code;
                if (oldvalue.equals(value)) {
                    panel.dissmissPanel();
                    return;
                }
                // The veto returns without closing the panel.
                if (formViewListener != null) {
                    if (formViewListener.onCellChanging(cell, value)) {
                        return;
                    }
                }
                updateDataRowWhenChangeKeyFields(cell, value);
                // The tree path always shows "code-name", even when code and name match, so code
                // "01" with name "01" shows "01-01".
                editText.setText(selectedItem == null ? value : selectedItem.code
                        + "-" + selectedItem.name);
                onDataInput(cell, editText, value);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, value);
                }
                panel.dissmissPanel();
            }
        };

        StructField structField = DataManager.getInstance().getTable(
                cell.getTable()).getStructField(cell.getField());
        // The tree panel is seeded with the stored code from the container, whereas the other
        // dictionary panels get the view's displayed text.
        Uni_TreeCategoryPanel uni_TreeCategoryPanel = new Uni_TreeCategoryPanel(
                editText.getContext(), list, editText, cell.getContainer()
                .getValue(cell), structField.toString()
        );
        uni_TreeCategoryPanel.setPanelListener(listenersTreeCategory);
        uni_TreeCategoryPanel.showPanel();
    }

    /**
     * Stores the value in the container, lets a UniForm apply its rules for the cell, saves the
     * row for this field, and records the value as last input when the field asks for it; it
     * returns true on every path.
     */
    public static boolean onDataInput(final UniValueCell cell,
                                      final TextView editText, final String value) {
        IUniViewContainer container = cell.getContainer();
        // applyRule runs after setValue so it works on the new value, and the row is fetched and
        // saved only after both.
        container.setValue(cell, value);
        if (container instanceof UniForm) {
            ((UniForm) container).applyRule(cell);
        }

        DataRow row = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        // save receives the edited field's name rather than saving the row with no field given.
        row.save(cell.getField());
        StructField structField = DataManager.getInstance().getTable(
                cell.getTable()).getStructField(cell.getField());
        // With useLastInput set, any value is kept as the field's last input, including the "" a
        // cleared dictionary produces.
        if (structField.useLastInput) {
            structField.saveLastInput(value);
        }
        return true;
    }

    /**
     * 当更改的字段是键字段时,删除数据库中该行原有的记录
     *
     * @param value
     * @return 始终返回false
     */
    private static boolean updateDataRowWhenChangeKeyFields(Object obj, String value) {
        // Each caller in this class passes a UniValueCell, so this check only guards the Object
        // parameter.
        if (!(obj instanceof UniValueCell)) {
            return false;
        }

        UniValueCell cell = (UniValueCell) obj;
        IUniViewContainer container = cell.getContainer();
        // Deletion can happen only for containers that are not a UniForm, or when the form's cache
        // holds two or more rows of this table; with 0 or 1 cached rows nothing is deleted.
        if (container instanceof UniForm
                && ((UniForm) container).getDataTableCache().getTableCache(cell.getTable()).size() <= 1) {
            return false;
        }
        DataRow dataRow = container.getDataRow(cell.getTable(), cell.getRowIndex());
        // 不是键字段时不处理
        if (!dataRow.isKeyField(cell.getField())) {
            return false;
        }
        // The record is deleted under its old key before the caller stores and saves the new
        // value; the method returns false on every path, and no caller uses the result.
        dataRow.deleteInDB();
        return false;
    }
}
