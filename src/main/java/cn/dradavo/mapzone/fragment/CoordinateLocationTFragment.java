/*
 * Lets the user move the map to a coordinate typed in one of three forms: degrees-minutes-seconds,
 * decimal degrees, or plane X/Y. A tab tap sets showType and swaps the visible input row. Each
 * tool button reads that row through getPointByShowType, which checks the text, saves it to
 * MapzoneConfig and builds a GeoPoint in a coordinate system taken from the loaded data or from
 * the top visible tile layer. The point then drives the map's coordinate-location overlay (centre,
 * flash, add or clear) and is appended to one history text file per form. The history panel reads
 * back the last ten entries of that file, and tapping an entry fills the input boxes again.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CDLocationHistoryGridViewAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.wiget.TextIconButton;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment behind the coordinate-location panel; it holds the three input rows, the history grid
 * and the six tool buttons, and all clicks go through the single onClickListener field below.
 */
public class CoordinateLocationTFragment extends MzTryFragment {
    /**
     * Captured in onCreate_try and used afterwards for resources, toasts and the history adapter,
     * so it must be set before onCreateView_try runs.
     */
    private Context context = null;
    private View parentView;
    private View coordinate_location_history_view;
    private TextView coordinate_location_dfm;
    private TextView coordinate_location_d;
    private TextView coordinate_location_surface;
    private LinearLayout ll_coordinate_loacation_dfm;
    private LinearLayout ll_coordinate_loacation_d;
    private LinearLayout ll_coordinate_loacation_surface;
    private LinearLayout oordinate_location_history_ll;
    private MapControl mainMapControl;
    /**
     * Pixel height of one bar line, truncated from the bar_line dimension; tab underlines are
     * three of these tall.
     */
    private int lineSize;
    /**
     * Active input form: 1 is degrees-minutes-seconds, 2 is decimal degrees, 3 is plane X/Y. It
     * selects the history file, the parser in getPointByShowType and the fill-in format in the
     * grid. It starts at 1 to match the underline initDate draws under the first tab.
     */
    private int showType = 1;//显示类型
    /**
     * History entries for the active form, split on ':' and trimmed to the newest ten by
     * initHistoryDate; the grid adapter and its item click handler both index into it.
     */
    private String[] historys = null;
    private CDLocationHistoryGridViewAdapter cDLocationHistoryGridViewAdapter;
    /**
     * Set by initHistoryDate: true only when the active form's history file exists and is at least
     * 5 bytes long; callers use it to decide whether to show or hide the history panel.
     */
    private boolean isShow = false;
    //输入历史取值
    private EditText et_coordinate_loacation_dfm_jd;
    private EditText et_coordinate_loacation_dfm_jf;
    private EditText et_coordinate_loacation_dfm_jm;

    private EditText et_coordinate_loacation_dfm_wd;
    private EditText et_coordinate_loacation_dfm_wf;
    private EditText et_coordinate_loacation_dfm_wm;

    private EditText et_coordinate_loacation_d_j;
    private EditText et_coordinate_loacation_d_w;

    private EditText et_coordinate_loacation_surface_x;
    private EditText et_coordinate_loacation_surface_y;
    private GridView coordinate_location_history_gv;
    /**
     * Press times used to drop repeated presses of the locate and flash buttons; firstTime is
     * written on even presses and secondTime on odd ones.
     */
    private long firstTime;//点击时间
    private long secondTime;
    /**
     * Alternates 0 and 1 after each accepted locate or flash press, choosing which of firstTime or
     * secondTime the next press writes. Both buttons share it.
     */
    private int clickNUm;
    /**
     * Called with a null view when this fragment is destroyed, so the listener must not read its
     * view argument.
     */
    private View.OnClickListener closeListen;

    /**
     * Keeps the host context for later use; runs before onCreateView_try, which depends on it
     * through initDate.
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getContext();
    }

    /**
     * Registers the callback that onDestroy_try fires; it has to be set before the fragment is
     * destroyed to be called at all.
     */
    public void setCloseListen(View.OnClickListener closeListen) {
        this.closeListen = closeListen;
    }

    /**
     * Inflates the layout, then wires views, restores saved input and styles the tool buttons, in
     * that order; each step reads fields set by the one before it.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field as well as passed on, because registMainBottons looks the buttons up
        // through the field, not through a parameter.
        parentView = inflater.inflate(R.layout.coordinate_location_fragment_layout, container, false);
        initView(parentView);
        MZLog.MZStabilityLog("CoordinateLocationFragment，执行坐标定位");
        // Must come after initView, since it writes into the EditTexts and tab TextViews that
        // initView looks up.
        initDate();
        // Runs after initView has already attached onClickListener to the same buttons; here each
        // button is also given its icon, label and colour.
        registMainBottons();
        return parentView;
    }

    /**
     * Looks up every view by id and attaches listeners; the parameter hides the field of the same
     * name, and the same view is returned.
     */
    private View initView(View parentView) {
        coordinate_location_dfm = (TextView) parentView.findViewById(R.id.coordinate_location_dfm);
        coordinate_location_d = (TextView) parentView.findViewById(R.id.coordinate_location_d);
        coordinate_location_surface = (TextView) parentView.findViewById(R.id.coordinate_location_surface);
        coordinate_location_dfm.setOnClickListener(onClickListener);
        coordinate_location_d.setOnClickListener(onClickListener);
        coordinate_location_surface.setOnClickListener(onClickListener);

        ll_coordinate_loacation_dfm = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_dfm);
        ll_coordinate_loacation_d = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_d);
        ll_coordinate_loacation_surface = (LinearLayout) parentView.findViewById(R.id.ll_coordinate_loacation_surface);
        //输入取值取消按钮
        et_coordinate_loacation_dfm_jd = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jd);
        // Each input box has a cancel button that empties the box and puts focus back into it; the
        // eight blocks below follow the same pattern.
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_jd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_jd.setText("");
                et_coordinate_loacation_dfm_jd.requestFocus();
            }
        });
        et_coordinate_loacation_dfm_jf = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jf);
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_jf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_jf.setText("");
                et_coordinate_loacation_dfm_jf.requestFocus();
            }
        });
        et_coordinate_loacation_dfm_jm = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_jm);
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_jm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_jm.setText("");
                et_coordinate_loacation_dfm_jm.requestFocus();
            }
        });
        et_coordinate_loacation_dfm_wd = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wd);
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_wd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_wd.setText("");
                et_coordinate_loacation_dfm_wd.requestFocus();
            }
        });
        et_coordinate_loacation_dfm_wf = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wf);
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_wf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_wf.setText("");
                et_coordinate_loacation_dfm_wf.requestFocus();
            }
        });
        et_coordinate_loacation_dfm_wm = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_dfm_wm);
        parentView.findViewById(R.id.et_coordinate_loacation_dfm_wm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_dfm_wm.setText("");
                et_coordinate_loacation_dfm_wm.requestFocus();
            }
        });

        et_coordinate_loacation_d_j = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_d_j);
        parentView.findViewById(R.id.et_coordinate_loacation_d_j_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_d_j.setText("");
                et_coordinate_loacation_d_j.requestFocus();
            }
        });
        et_coordinate_loacation_d_w = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_d_w);
        parentView.findViewById(R.id.et_coordinate_loacation_d_w_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_d_w.setText("");
                et_coordinate_loacation_d_w.requestFocus();
            }
        });
        et_coordinate_loacation_surface_x = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_surface_x);
        parentView.findViewById(R.id.et_coordinate_loacation_surface_x_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_surface_x.setText("");
                et_coordinate_loacation_surface_x.requestFocus();
            }
        });
        et_coordinate_loacation_surface_y = (EditText) parentView.findViewById(R.id.et_coordinate_loacation_surface_y);
        parentView.findViewById(R.id.et_coordinate_loacation_surface_y_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_coordinate_loacation_surface_y.setText("");
                et_coordinate_loacation_surface_y.requestFocus();
            }
        });

        ((ImageButton) parentView.findViewById(R.id.coordinatelocationpopup_closepop)).setOnClickListener(onClickListener);
        // History panel container and its companion view; the two are always shown or hidden
        // together.
        oordinate_location_history_ll = (LinearLayout) parentView.findViewById(R.id.coordinate_location_history_ll);
        coordinate_location_history_view = parentView.findViewById(R.id.coordinate_location_history_view);
        coordinate_location_history_gv = (GridView) parentView.findViewById(R.id.coordinate_location_history_gv);
        // The six tool buttons; registMainBottons later sets their look from a list kept in the
        // same order.
        TextIconButton bt_location_cll = (TextIconButton) parentView.findViewById(R.id.bt_location_cll);
        TextIconButton bt_flickers_cll = (TextIconButton) parentView.findViewById(R.id.bt_flickers_cll);
        TextIconButton bt_addpoint_cll = (TextIconButton) parentView.findViewById(R.id.bt_addpoint_cll);
        TextIconButton bt_deletepoint_cll = (TextIconButton) parentView.findViewById(R.id.bt_deletepoint_cll);
        TextIconButton bt_history_cll = (TextIconButton) parentView.findViewById(R.id.bt_history_cll);
        TextIconButton bt_clear_history_cll = (TextIconButton) parentView.findViewById(R.id.bt_clear_history_cll);

        bt_location_cll.setOnClickListener(onClickListener);
        bt_flickers_cll.setOnClickListener(onClickListener);
        bt_addpoint_cll.setOnClickListener(onClickListener);
        bt_deletepoint_cll.setOnClickListener(onClickListener);
        bt_history_cll.setOnClickListener(onClickListener);
        bt_clear_history_cll.setOnClickListener(onClickListener);
        return parentView;
    }

    /**
     * Fills views from saved state: the main map control, the first tab's underline, and the last
     * accepted input of each form as saved by getPointByShowType.
     */
    private void initDate() {
        // Every map action in this fragment goes through this control, so it must be set before
        // any button can work.
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
        // The view has not been laid out yet while the fragment's view is being created, so it is
        // measured with unspecified specs to get a width for the first underline.
        coordinate_location_dfm.measure(0, 0);
        coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getMeasuredWidth()));
        String coordinatelocationdfm = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM");
        // String.split drops trailing empty parts, so a saved value whose last field is empty
        // yields fewer than six parts and nothing is restored.
        String[] coordinatelocationdfmArr = coordinatelocationdfm.split(",");
        // Saved as six comma-joined parts: longitude degrees, minutes, seconds, then latitude
        // degrees, minutes, seconds, matching the order written in getPointByShowType.
        if (coordinatelocationdfmArr != null && coordinatelocationdfmArr.length == 6) {
            et_coordinate_loacation_dfm_jd.setText(coordinatelocationdfmArr[0]);
            et_coordinate_loacation_dfm_jf.setText(coordinatelocationdfmArr[1]);
            et_coordinate_loacation_dfm_jm.setText(coordinatelocationdfmArr[2]);
            et_coordinate_loacation_dfm_wd.setText(coordinatelocationdfmArr[3]);
            et_coordinate_loacation_dfm_wf.setText(coordinatelocationdfmArr[4]);
            et_coordinate_loacation_dfm_wm.setText(coordinatelocationdfmArr[5]);
        }
        // Decimal-degree input is saved as "longitude,latitude"; it is restored only when exactly
        // two parts come back.
        String coordinatelocationd = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND");
        String[] coordinatelocationdArr = coordinatelocationd.split(",");
        if (coordinatelocationdArr != null && coordinatelocationdArr.length == 2) {
            et_coordinate_loacation_d_j.setText(coordinatelocationdArr[0]);
            et_coordinate_loacation_d_w.setText(coordinatelocationdArr[1]);
        }
        // Plane input is saved as "x,y" after any ".0" padding was added in getPointByShowType, so
        // restored text can end in ".0".
        String coordinatelocationsurface = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE");
        String[] coordinatelocationsurfaceArr = coordinatelocationsurface.split(",");
        if (coordinatelocationsurfaceArr != null && coordinatelocationsurfaceArr.length == 2) {
            et_coordinate_loacation_surface_x.setText(coordinatelocationsurfaceArr[0]);
            et_coordinate_loacation_surface_y.setText(coordinatelocationsurfaceArr[1]);
        }

    }

    /**
     * Single dispatcher for tabs, tool buttons and the close button, matched by view id; each
     * branch runs independently of the others.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Each tab tap shows its input row, moves the underline, sets showType and reloads the
            // history grid if the panel is open.
            if (id == R.id.coordinate_location_dfm) {
                setInputViewVisible(ll_coordinate_loacation_dfm);
                setSelectLine(coordinate_location_dfm);
                showType = 1;
                refreshHistoryGridView();
            }
            if (id == R.id.coordinate_location_d) {
                setInputViewVisible(ll_coordinate_loacation_d);
                setSelectLine(coordinate_location_d);
                showType = 2;
                refreshHistoryGridView();

            }
            if (id == R.id.coordinate_location_surface) {
                setInputViewVisible(ll_coordinate_loacation_surface);
                setSelectLine(coordinate_location_surface);
                showType = 3;
                refreshHistoryGridView();

            }
            // Locate: centres the map on the typed point and flashes it. Presses within 1500 ms of
            // the last accepted locate or flash press are ignored. Example: accepted at 10000 ms,
            // so a press at 10800 is dropped; a press at 11600 is accepted.
            if (id == R.id.bt_location_cll) {
                //定位
                GeoPoint pointByShowType = null;
                // On an even press the new time goes into firstTime and is compared with
                // secondTime, which holds the last accepted odd press (0 at start, so the first
                // press always passes).
                if (clickNUm == 0) {
                    //第一次点击
                    firstTime = System.currentTimeMillis();
                    // An early return here leaves clickNUm unchanged, so the next press uses this
                    // same branch again.
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    pointByShowType = getPointByShowType(showType);
                    if (pointByShowType == null) {
                        return;
                    }
                    coordinateLocation(pointByShowType);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    //第二次点击
                    secondTime = System.currentTimeMillis();
                    // On an odd press the new time goes into secondTime and is compared with
                    // firstTime, the last accepted even press.
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    pointByShowType = getPointByShowType(showType);
                    if (pointByShowType == null) {
                        return;
                    }
                    coordinateLocation(pointByShowType);
                    clickNUm = 0;
                }
                // Reached only after an accepted press with a valid point, because every rejection
                // above returns from onClick.
                if (pointByShowType != null) {
                    addPointToHistoryFile(pointByShowType);
                }

            }
            // Flash: same timing and press parity as locate, and shares clickNUm and both times
            // with it, but flashes the point without recentring the map.
            if (id == R.id.bt_flickers_cll) {
                GeoPoint pointByShowType = null;
                //间隔闪烁
                if (clickNUm == 0) {
                    //第一次点击
                    firstTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    pointByShowType = getPointByShowType(showType);
                    if (pointByShowType == null) {
                        return;
                    }
                    coordinateficker(pointByShowType);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    //第二次点击
                    secondTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    pointByShowType = getPointByShowType(showType);
                    if (pointByShowType == null) {
                        return;
                    }
                    coordinateficker(pointByShowType);
                    clickNUm = 0;
                }
                if (pointByShowType != null) {
                    addPointToHistoryFile(pointByShowType);
                }
            }
            // Add point: no press timing check; recentres on the point, marks it on the overlay
            // and records it in history.
            if (id == R.id.bt_addpoint_cll) {
                //添加点
                GeoPoint pointByShowType = getPointByShowType(showType);
                if (pointByShowType == null) {
                    return;
                }
                coordinateLocationAdd(pointByShowType);
                addPointToHistoryFile(pointByShowType);

            }
            // Clears overlay points only; history files are left untouched.
            if (id == R.id.bt_deletepoint_cll) {
                //清除点
                coordinateLocationClear();

            }
            // Toggles the history panel. Opening reloads the active form's file first; when there
            // is nothing to show, initHistoryDate shows its dialog and the panel stays closed.
            if (id == R.id.bt_history_cll) {
                if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                    oordinate_location_history_ll.setVisibility(View.GONE);
                    coordinate_location_history_view.setVisibility(View.GONE);
                } else {
                    // A fresh adapter is built on each opening, so the grid reflects entries
                    // appended since it was last shown.
                    initHistoryDate();
                    if (isShow) {
                        initHistoryGridView();
                        oordinate_location_history_ll.setVisibility(View.VISIBLE);
                        coordinate_location_history_view.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Asks for confirmation, then deletes the active form's history file.
            if (id == R.id.bt_clear_history_cll) {
                clearHistory();
            }
            // Closes the panel and returns the main page to selection mode.
            if (id == R.id.coordinatelocationpopup_closepop) {
                closeCoordinateLocationToolFragment();
            }
        }
    };

    private int clickLocation = 1;

    /**
     * Called after a tab switch: when the history panel is open it reloads for the new showType,
     * and hides the panel if the new form has no history.
     */
    private void refreshHistoryGridView() {
        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
            initHistoryDate();
            if (isShow) {
                // Reuses the adapter made by initHistoryGridView; the panel can only be visible
                // after that method has run.
                cDLocationHistoryGridViewAdapter.setDate(historys, showType);
                cDLocationHistoryGridViewAdapter.notifyDataSetChanged();
            } else {
                // initHistoryDate has already shown its no-history dialog by this point.
                oordinate_location_history_ll.setVisibility(View.GONE);
                coordinate_location_history_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scratch array used when trimming history to its newest ten entries.
     */
    private String[] newhistorys = null;

    /**
     * Loads the active form's history file into historys and sets isShow, or shows a no-history
     * dialog. All three fields are reset first, so a failed load leaves no stale entries behind.
     */
    private void initHistoryDate() {
        isShow = false;
        historys = null;
        newhistorys = null;
        String path = null, name = "";
        // One file per form under the configured history directory; the display name is used only
        // in dialog text.
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
            name = "经纬度坐标(度分秒)";

        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
            name = "经纬度坐标(度)";

        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
            name = "平面坐标";
        }
        File file = new File(path);
        // Files shorter than 5 bytes count as empty history, including a file that exists but
        // holds nothing.
        if (file.exists() && file.length() >= 5) {
            isShow = true;
            StringBuffer sb = null;
            try {
                FileInputStream inStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                sb = new StringBuffer();
                // The file is read in 1024-byte chunks into a byte stream, then decoded in one go
                // so multi-byte characters are not split between chunks.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((hasRead = inStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, hasRead);
                }
                // Decoded with the platform default charset, matching getBytes() in
                // addPointToHistoryFile.
                sb.append(new String(bos.toByteArray()));
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sb != null) {
                // Entries are separated by ':'. Example: "1.5,2.5:3.5,4.5" gives two entries.
                if (sb.toString().contains(":")) {
                    historys = sb.toString().split("[:]");

                } else {
                    // A single entry with no separator becomes a one-element array.
                    if (!sb.toString().equals("")) {
                        historys = new String[]{sb.toString()};
                    }
                }
            }
            // Keeps only the newest ten entries, which are the last ones in the file. Example: 13
            // entries, so i runs from 3 to 12 and fills newhistorys[0..9].
            if (historys.length > 10) {
                newhistorys = new String[10];
                int j = 0;
                for (int i = historys.length - 10; i < historys.length; i++) {
                    newhistorys[j] = historys[i];
                    j++;
                }
                historys = newhistorys;
            }
        } else {
            // Shown on every failed load, including loads caused by switching tabs while the panel
            // is open.
            AlertDialogs.getInstance().showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), name + "没有历史记录");
            isShow = false;
        }
    }

    /**
     * Uses the same showType-to-file mapping as initHistoryDate and asks before deleting; the same
     * 5-byte threshold decides whether there is anything to clear.
     */
    private void clearHistory() {
        String name = "";
        String path = null;
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
            name = "经纬度坐标(度分秒)";

        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
            name = "经纬度坐标(度)";

        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
            name = "平面坐标";
        }
        File file = new File(path);
        String title = name;
        if (file.exists() && file.length() >= 5) {
            // The dialog listener closes over file, so the file deleted is the one for the form
            // active when the dialog was opened, even if the tab changes before confirming.
            AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    if (view.getId() == R.id.dialog_cancel) {
                        dialog.dismiss();
                    } else if (view.getId() == R.id.dialog_sure) {
                        // After deletion the open panel is hidden, so the grid cannot keep showing
                        // entries that no longer exist.
                        file.delete();
                        dialog.dismiss();
                        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                            oordinate_location_history_ll.setVisibility(View.GONE);
                            coordinate_location_history_view.setVisibility(View.GONE);
                        }
                    }
                }
            };
            AlertDialogs.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                    "确定要删除" + title + "的历史记录吗", "取消", "确定", dialogOnClickListener);
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), title + "没有历史记录");

        }
    }

    /**
     * Binds historys to the grid and sets up taps that copy an entry back into the active form's
     * input boxes.
     */
    private void initHistoryGridView() {
        cDLocationHistoryGridViewAdapter = new CDLocationHistoryGridViewAdapter(context, historys, showType);
        coordinate_location_history_gv.setAdapter(cDLocationHistoryGridViewAdapter);
        coordinate_location_history_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Plane entries are "x,y"; they are reformatted to two decimals. Example:
                // 38512345.678 becomes "38512345.68".
                if (showType == 3) {
                    double x = Double.parseDouble(historys[i].split("[,]")[0]);
                    double y = Double.parseDouble(historys[i].split("[,]")[1]);
                    DecimalFormat df = new DecimalFormat("00.00");
                    et_coordinate_loacation_surface_x.setText(df.format(x));
                    et_coordinate_loacation_surface_y.setText(df.format(y));
                } else if (showType == 2) {
                    double j = Double.parseDouble(historys[i].split("[,]")[0]);
                    double w = Double.parseDouble(historys[i].split("[,]")[1]);
                    // Six decimals for degrees. Example: 116.3916666 becomes "116.391667".
                    DecimalFormat df = new DecimalFormat("00.000000");//（度小数）
                    et_coordinate_loacation_d_j.setText(df.format(j));
                    et_coordinate_loacation_d_w.setText(df.format(w));
                } else if (showType == 1) {
                    // Degrees-minutes-seconds entries are "lon,lat", each written as
                    // degrees°minutes′seconds″. Example: "116°23′30″" yields 116 before °, 23
                    // between ° and ′, and 30 between ′ and ″.
                    String j = historys[i].split("[,]")[0];
                    String w = historys[i].split("[,]")[1];
                    et_coordinate_loacation_dfm_jd.setText((j.split("[°]"))[0]);
                    et_coordinate_loacation_dfm_jf.setText((j.split("[′]")[0]).split("[°]")[1]);
                    et_coordinate_loacation_dfm_jm.setText((j.split("[′]")[1]).split("[″]")[0]);
                    et_coordinate_loacation_dfm_wd.setText((w.split("[°]"))[0]);
                    et_coordinate_loacation_dfm_wf.setText((w.split("[′]")[0]).split("[°]")[1]);
                    et_coordinate_loacation_dfm_wm.setText((w.split("[′]")[1]).split("[″]")[0]);
                }
            }
        });
    }

    /**
     * Appends the accepted point to the active form's history file, creating the file for the
     * first entry. Form 1 stores the converted text from CoordinateTopView, and the other forms
     * store raw "x,y".
     */
    private void addPointToHistoryFile(GeoPoint pointByShowType) {
        String path = null;
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        if (path != null) {
            File file = new File(path);
            try {
                // An existing file is read whole, the new entry is appended after a ':' separator,
                // and the whole text is written back.
                if (file.exists()) {
                    byte[] buffer = null;
                    FileInputStream inStream = new FileInputStream(file);
                    buffer = new byte[1024];
                    int hasRead = 0;
                    StringBuffer sb = new StringBuffer();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((hasRead = inStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, hasRead);
                    }
                    sb.append(new String(bos.toByteArray()));
                    inStream.close();
                    String str = "";
                    // For degrees-minutes-seconds the coordinates are converted with style 3; the
                    // grid's tap handler later splits that text on °, ′ and ″.
                    if (showType==1){
                        String lonByDu = CoordinateTopView.coordinateStyleChange(pointByShowType.getX()+"",3);
                        String latByDu = CoordinateTopView.coordinateStyleChange(pointByShowType.getY()+"",3);
                        str = lonByDu + "," + latByDu;
                    }else {
                        str = pointByShowType.getX() + "," + pointByShowType.getY();
                    }
                    // The duplicate test compares whole ':'-separated entries. An entry already
                    // present is not written again.
                    if (!(":" + sb.toString() + ":").contains(":" + str + ":")) {
                        sb.append(":" + str);
                        // Opening without append truncates the file, which is why the full old
                        // text plus the new entry is written.
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] bytes = sb.toString().getBytes();
                        fos.write(bytes, 0, bytes.length);
                        fos.close();
                    }
                } else {
                    // A first entry is written with no leading ':', so the file never starts with
                    // an empty entry.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    String str="";
                    if (showType==1){
                            String lonByDu = CoordinateTopView.coordinateStyleChange(pointByShowType.getX()+"",3);
                            String latByDu = CoordinateTopView.coordinateStyleChange(pointByShowType.getY()+"",3);
                         str = lonByDu + "," + latByDu;
                    }else {
                         str = pointByShowType.getX() + "," + pointByShowType.getY();
                    }
                    byte[] bytes = str.getBytes();
                    fos.write(bytes, 0, bytes.length);
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*关闭坐标定位界面*/
    private void closeCoordinateLocationToolFragment() {
        // Leaves map editing off, removes this fragment and resets the main page to selection
        // mode. commitAllowingStateLoss lets the removal go through even after the activity has
        // saved its state.
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
        if (getFragmentManager() != null) {
            // getFragmentManager is null once the fragment is detached, and then there is nothing
            // to remove.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    /**
     * Hides all three input rows, then shows the one passed in; any argument other than the first
     * two rows shows the plane row.
     */
    private void setInputViewVisible(LinearLayout ll_coordinate_loacation_dfm_d_surface) {
        ll_coordinate_loacation_dfm.setVisibility(View.GONE);
        ll_coordinate_loacation_d.setVisibility(View.GONE);
        ll_coordinate_loacation_surface.setVisibility(View.GONE);

        if (ll_coordinate_loacation_dfm_d_surface == ll_coordinate_loacation_dfm) {
            ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
        } else if (ll_coordinate_loacation_dfm_d_surface == ll_coordinate_loacation_d) {
            ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
        } else {
            ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears every tab's underline, then draws one under the chosen tab. The width of the first
     * tab is used for every underline, and getWidth is valid here because the tabs are already
     * laid out when tapped.
     */
    private void setSelectLine(TextView tv) {
        coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
        coordinate_location_d.setCompoundDrawables(null, null, null, null);
        coordinate_location_surface.setCompoundDrawables(null, null, null, null);
        if (tv == coordinate_location_dfm) {
            coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        } else if (tv == coordinate_location_d) {
            coordinate_location_d.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        } else {
            coordinate_location_surface.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
        }


    }

    /**
     * A ColorDrawable has no intrinsic size, so bounds must be set before it is passed to
     * setCompoundDrawables, which uses the drawable's bounds as they are.
     */
    private Drawable getSelectLine(int measuredWidth) {
        ColorDrawable selectedLine = new ColorDrawable(Color.parseColor("#0F88EB"));
        selectedLine.setBounds(0, 0, measuredWidth, lineSize * 3);
        return selectedLine;
    }

    /**
     * Vertical divider lineSize wide, running from 2 lineSize below the top to 8 lineSize short of
     * the line_height_layer dimension.
     */
    private Drawable getVerticalLine() {
        ColorDrawable verticalLine = new ColorDrawable(Color.parseColor("#DDDDDD"));
        verticalLine.setBounds(0, lineSize * 2, lineSize, (int) (context.getResources().getDimension(R.dimen.line_height_layer)) - lineSize * 8);
        return verticalLine;
    }

    /*清除*/
    private void coordinateLocationClear() {
        // Empties the overlay's points and redraws from cache.
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /*添加*/
    private void coordinateLocationAdd(GeoPoint point) {
        // Recentres the map, makes sure the coordinate-location overlay is attached, sets overlay
        // type 3 and places the point, then redraws.
        mainMapControl.getGeoMap().SetMapCenter(point);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(3);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(point);
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    /**
     * Switches the overlay to type 2 one second after a locate or flash sets type 1; the message
     * content is ignored.
     */
    private Handler coordinateLocationhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    };

    /*定位*/
    private void coordinateLocation(GeoPoint point) {
        // Recentres on the point and shows it with overlay type 1, then queues the switch to type
        // 2 after 1000 ms.
        mainMapControl.getGeoMap().SetMapCenter(point);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(point);
        mainMapControl.getGeoMap().reRedrawUseCache();
        // Each press queues its own delayed message, and earlier ones are not removed, so rapid
        // accepted presses can each trigger the switch.
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /*间隔闪烁 */
    private void coordinateficker(GeoPoint point) {
        // Same overlay sequence as coordinateLocation without moving the map centre.
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(point);
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Reads and checks the active form's input, saves it to MapzoneConfig only after it passes,
     * and returns a GeoPoint; returns null after a toast when input is missing or out of range.
     */
    private GeoPoint getPointByShowType(int showType) {
        double px = 0, py = 0;
        // When data is loaded, the map's origin coordinate system is used; otherwise the top
        // visible tile layer's system is used.
        boolean isOpenDatabase = DataManager.getInstance().isLoadData();
        GeoPoint point = null;
        if (showType == 1) {
            String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
            String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
            String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();
            String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
            String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
            String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();
            // Only empty boxes and a lone "." are screened here; any other text goes straight to
            // Double.parseDouble.
            if ((TextUtils.isEmpty(jd)) || (jd.equals(".")) || TextUtils.isEmpty(jf) || (jf.equals(".")) || TextUtils.isEmpty(jm) || (jm.equals(".")) || TextUtils.isEmpty(wd) || (wd.equals(".")) || (TextUtils.isEmpty(wf)) || (wf.equals(".")) || TextUtils.isEmpty(wm) || (wm.equals("."))) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            } else {

                // Decimal degrees = degrees + minutes/60 + seconds/3600. Example: 116, 23, 30
                // gives 116 + 0.383333 + 0.008333 = 116.391667.
                Double j1 = Double.parseDouble(jd) + (Double.parseDouble(jf) / 60) + (Double.parseDouble(jm) / 3600);
                Double w1 = Double.parseDouble(wd) + (Double.parseDouble(wf) / 60) + (Double.parseDouble(wm) / 3600);
                // Longitude must lie in 0 to 180 and latitude in 0 to 90, so western and southern
                // values typed as negatives are rejected.
                if (j1 < 0 || j1 > 180 || w1 < 0 || w1 > 90) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                } else {
                    // Saved in the six-part order that initDate restores.
                    MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM", jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
                    // A system named "北京地方坐标系" is replaced by the Beijing 1954 geographic system;
                    // otherwise the origin system's geographic system is used.
                    if (isOpenDatabase) {

                        if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                            CoordinateSystem geographicCoordinateSystem = CoordinateSystem.createBeijing1954();
                            point = new GeoPoint(geographicCoordinateSystem, j1, w1);
                        } else {
                            CoordinateSystem geographicCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
                            point = new GeoPoint(geographicCoordinateSystem, j1, w1);
                        }
                    } else {
                        // Without loaded data the top layer's system is used as it is, not its
                        // geographic system.
                        if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName().equals("北京地方坐标系")) {
                            CoordinateSystem geographicCoordinateSystem = CoordinateSystem.createBeijing1954();
                            point = new GeoPoint(geographicCoordinateSystem, j1, w1);
                        } else {
                            CoordinateSystem TopVisibleLayerCoordinateSystem = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
                            point = new GeoPoint(TopVisibleLayerCoordinateSystem, j1, w1);
                        }
                    }
                }

            }
        } else if (showType == 2) {
            String j = et_coordinate_loacation_d_j.getText().toString().trim();
            String w = et_coordinate_loacation_d_w.getText().toString().trim();
            if ((TextUtils.isEmpty(j)) || (j.equals(".")) || TextUtils.isEmpty(w) || (w.equals("."))) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            } else {

                // Same range check as the degrees-minutes-seconds form, applied to the typed
                // values directly.
                Double j1 = Double.parseDouble(j);
                Double w1 = Double.parseDouble(w);
                if (j1 < 0 || j1 > 180 || w1 < 0 || w1 > 90) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;
                } else {

                    // Saved as "longitude,latitude" for initDate to restore.
                    MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", j + "," + w);

                    if (isOpenDatabase) {
                        if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                            CoordinateSystem geographicCoordinateSystem = CoordinateSystem.createBeijing1954();
                            point = new GeoPoint(geographicCoordinateSystem, Double.parseDouble(j), Double.parseDouble(w));
                        } else {
                            CoordinateSystem geographicCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
                            point = new GeoPoint(geographicCoordinateSystem, Double.parseDouble(j), Double.parseDouble(w));

                        }
                    } else {
                        if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName().equals("北京地方坐标系")) {
                            CoordinateSystem geographicCoordinateSystem = CoordinateSystem.createBeijing1954();
                            point = new GeoPoint(geographicCoordinateSystem, Double.parseDouble(j), Double.parseDouble(w));
                        } else {
                            CoordinateSystem toplayer = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
                            point = new GeoPoint(toplayer, Double.parseDouble(j), Double.parseDouble(w));
                        }
                    }
                }
            }
        } else if (showType == 3) {
            // Plane input needs a base coordinate system; with none, null is returned with no
            // toast.
            CoordinateSystem topLayerCoordinateSystem = null;
            if (isOpenDatabase) {
                topLayerCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem();
            } else {
                topLayerCoordinateSystem = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
            }
            if (topLayerCoordinateSystem == null) {
                return null;
            }
            String x = et_coordinate_loacation_surface_x.getText().toString().trim();
            String y = et_coordinate_loacation_surface_y.getText().toString().trim();
            // Text with no "." gets ".0" appended, so the integer part found by splitting on "."
            // is the whole number. Example: "38512345" becomes "38512345.0".
            if (!TextUtils.isEmpty(x) && !(x.contains("."))) {
                x = x + ".0";
            }
            if (!TextUtils.isEmpty(y) && !(y.contains("."))) {
                y = y + ".0";
            }
            // X is checked before Y, and each gets its own toast; a lone "." is left as it is by
            // the padding above and is caught here.
            if ((TextUtils.isEmpty(x)) || (x.equals("."))) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            } else {
                if ((TextUtils.isEmpty(y)) || (y.equals("."))) {
                    Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                    return null;
                }
                if (topLayerCoordinateSystem.getName().equals("北京地方坐标系")) {
                    // For "北京地方坐标系", input is rejected when X has neither 8 nor 6 integer
                    // digits.
                    if (x.split("[.]")[0].length() != 8) {
                        if (x.split("[.]")[0].length() != 6) {
                            Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                            return null;
                        }
                    }
                    // Saved only after the digit-count check passes.
                    MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);

                    Double j1 = Double.parseDouble(x);
                    Double w1 = Double.parseDouble(y);


                    // The first two characters of X are read as the zone number, and below 24
                    // selects 6-degree zones, otherwise 3-degree. Example: "38512345.0" gives 38
                    // and ZoneType3, and "19512345.0" gives 19 and ZoneType6.
                    int legth = Integer.parseInt((x.substring(0, 2)));
                    ZoneType zone = legth < 24 ? ZoneType.ZoneType6 : ZoneType.ZoneType3;

                    // A 6-digit X is taken as already in the map's current coordinate system, so
                    // no zone-based projection is applied.
                    if (x.split("[.]")[0].length() == 6) {
                        point = new GeoPoint(mainMapControl.getGeoMap().getCoordinateSystem(), j1, w1);
                    } else if (x.split("[.]")[0].length() == 8) {
                        // An 8-digit X is read in the Beijing 1954 projected system for the
                        // computed zone, then projected into the base system.
                        CoordinateSystem topLayerCoordinateSystem1 = CoordinateSystem.createProjectBeijing1954(zone, legth, true);
                        GeoPoint p = new GeoPoint(topLayerCoordinateSystem1, j1, w1);
                        // Created at (0, 0) and passed as the target point of projectPoint, with p
                        // as the source.
                        point = new GeoPoint(topLayerCoordinateSystem, px, py);
                        CoordinateSystem.projectPoint(p, point);

                    }
                } else {
                    // For other systems, X must have 8 integer digits and Y 6 or 7. Example: X
                    // "38512345.6" with Y "3456789.1" passes, while Y "34567.0" is rejected.
                    if (x.split("[.]")[0].length() != 8
                            || (y.split("[.]")[0].length() != 6 && y.split("[.]")[0].length() != 7)) {
                        Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                        return null;
                    }
                    MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);

                    Double j1 = Double.parseDouble(x);
                    Double w1 = Double.parseDouble(y);
                    int legth = Integer.parseInt((x.substring(0, 2)));
                    ZoneType zone = legth < 24 ? ZoneType.ZoneType6 : ZoneType.ZoneType3;

                    // The projected system is chosen from the base system's name and the zone read
                    // from X; when no name matches, the point is built with a null system.
                    CoordinateSystem toplayer = getCoordinateSystem(topLayerCoordinateSystem, zone, legth);
                    point = new GeoPoint(toplayer, j1, w1);
                }
            }
        }
        return point;
    }

    /**
     * Maps a base system to the projected system of the same datum for the given zone type and
     * zone number, by substring of its name.
     */
    private CoordinateSystem getCoordinateSystem(CoordinateSystem cs, ZoneType zone, int legth) {
        String nameCs = cs.getName();

        // Tested in order WGS84, "54", "西安", "国家2000"; the first match wins, so a name containing
        // both WGS84 and 54 gets WGS84.
        return nameCs.contains("WGS84") ?
                CoordinateSystem.createProjectWGS84(zone, legth, true) :
                nameCs.contains("54") ?
                        CoordinateSystem.createProjectBeijing1954(zone, legth, true) :
                        nameCs.contains("西安") ?
                                CoordinateSystem.createProjectXian1980(zone, legth, true) :
                                nameCs.contains("国家2000") ?
                                        CoordinateSystem.createProjectCGCS2000(zone, legth, true) : null;
    }

    /**
     * Gives each tool button its icon, label and colour. The list and toolItems are matched by
     * index, so both must keep the same six items in the same order.
     */
    private void registMainBottons() {
        ArrayList<ShortcutToolBoxBean> list = new ArrayList<>();
        //定位
        list.add(new ShortcutToolBoxBean(R.drawable.ic_my_location_normal, "定位", 0));
        //间隔闪烁
        list.add(new ShortcutToolBoxBean(R.drawable.ic_my_ficker_normal, "闪烁", 0));
        //添加点
        list.add(new ShortcutToolBoxBean(R.drawable.ic_my_addpoint_normal, "添加点", 0));
        //清除点
        list.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除", 0));
        //历史记录
        list.add(new ShortcutToolBoxBean(R.drawable.ic_field_normal, "历史", 0));
        //清除历史记录
        list.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除历史", 0));

        // Button ids in the same order as the list above.
        int[] toolItems = new int[]{R.id.bt_location_cll, R.id.bt_flickers_cll, R.id.bt_addpoint_cll, R.id.bt_deletepoint_cll, R.id.bt_history_cll, R.id.bt_clear_history_cll};

        int color = context.getResources().getColor(R.color.text_normal);
        int i = 0;
        // i walks toolItems alongside the list; a list longer than toolItems would index past its
        // end.
        for (ShortcutToolBoxBean shortcutToolBoxBean : list) {
            TextIconButton item = (TextIconButton) parentView.findViewById(toolItems[i]);
            item.init(color, shortcutToolBoxBean.getImg(), shortcutToolBoxBean.getMode(), shortcutToolBoxBean.getName());
            item.setOnClickListener(onClickListener);
            i++;
        }
    }

    /**
     * On destroy, the close callback fires, the window's soft-input mode is reset, and this
     * fragment is unregistered from the default EventBus.
     */
    @Override
    public void onDestroy_try() {
        // Passes null as the view, so the callback must act without it.
        if (closeListen != null) {
            closeListen.onClick(null);
        }
        // SOFT_INPUT_ADJUST_NOTHING makes the window stop resizing or panning for the keyboard
        // once this panel is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // EventBus.unregister takes the same subscriber instance as register, so this must stay
        // the fragment itself.
        EventBus.getDefault().unregister(this);
    }
}
