/*
 * Builds a bottom-anchored dialog where the user enters a point in one of three forms:
 * degrees-minutes-seconds, decimal degrees, or planar x/y. The user can then centre the map on it,
 * flash it, mark it, or clear the marks. The shared click listener reads the active form through
 * getPointByShowType, turns the text into a GeoPoint in the coordinate system of the loaded data
 * or the top visible tile layer, and passes it to the map-drawing helpers. Accepted points are
 * also appended to a per-form history file. The history grid reads that file back and fills the
 * matching inputs when an entry is tapped. showType ties the tab highlight, input panel, history
 * file and config key together, so each tab handler must set it before the history is refreshed.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.wiget.TextIconButton;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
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
 * The dialog reads and drives the map held by MapzoneApplication, so the map control must exist
 * before this dialog is constructed.
 */
public class CoordinateLocationDialog extends Dialog {
	/**
	 * Tab labels for the three input forms; the selected one carries a coloured bottom drawable as
	 * an underline.
	 */
	private TextView coordinate_location_dfm, coordinate_location_d, coordinate_location_surface;
	private LinearLayout ll_coordinate_loacation_dfm, ll_coordinate_loacation_d, ll_coordinate_loacation_surface;
	private EditText et_coordinate_loacation_dfm_jd, et_coordinate_loacation_dfm_jf, et_coordinate_loacation_dfm_jm,
			et_coordinate_loacation_dfm_wd, et_coordinate_loacation_dfm_wf, et_coordinate_loacation_dfm_wm,
			et_coordinate_loacation_d_j, et_coordinate_loacation_d_w, et_coordinate_loacation_surface_x,
			et_coordinate_loacation_surface_y;
	/**
	 * Pixel thickness read from the bar_line dimension; getSelectLine draws the underline at three
	 * times this value.
	 */
	private int lineSize;
	private View contentView;
	private View.OnClickListener closeListen;
	private MapControl mainMapControl;
	private LinearLayout oordinate_location_history_ll;
	private View coordinate_location_history_view;
	private Context context;
	private int clickLocation = 1;
	private GridView coordinate_location_history_gv;
	private CDLocationHistoryGridViewAdapter cDLocationHistoryGridViewAdapter;
	/**
	 * Active input form: 1 is degrees-minutes-seconds, 2 is decimal degrees, 3 is planar. It picks
	 * the input panel, the history file, the config key and how history entries are parsed.
	 */
	private int showType = 1;
	/**
	 * historys holds the entries loaded from the active history file, cut down to the last ten;
	 * newhistorys is only scratch space for that cut.
	 */
	private String[] historys = null, newhistorys = null;
	/**
	 * Set by initHistoryDate: true when the active history file existed and was at least 5 bytes
	 * long. Callers check it before building or refreshing the grid.
	 */
	private boolean isShow = false;
	/**
	 * Toggles between 0 and 1 on each accepted locate or flash click. It selects which of
	 * firstTime or secondTime receives the new timestamp, so the two clicks are compared across
	 * one gap.
	 */
	private int clickNUm;
	private long firstTime, secondTime;

	/**
	 * Builds the whole view tree in the constructor, so all fields read by the listeners are set
	 * before the dialog can be shown.
	 */
	public CoordinateLocationDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		contentView = createView(context);
		this.setContentView(contentView);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		// Touches outside and the default cancel are turned off. The back key still closes the
		// dialog here, and it goes through the overridden dismiss, so the page-state reset still
		// runs.
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public void setCloseListen(View.OnClickListener closeListen) {
		this.closeListen = closeListen;
	}

	/**
	 * One listener serves the tabs, the six toolbar buttons and the close button. It branches on
	 * the view id, and each id matches at most one branch.
	 */
	private MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {
			int id = view.getId();
			// Each tab branch shows its panel, moves the underline and sets showType before
			// refreshHistoryGridView, because the refresh loads the file chosen by showType.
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

			// Debounce shared with the flash button: a click is ignored when it comes within 1500
			// ms of the last stored timestamp. Example: an accepted click at t=10000 stores
			// firstTime=10000 and sets clickNUm=1. A click at 10800 stores secondTime=10800 and
			// returns. A click at 11600 gives 1600 ms from firstTime, so it is accepted and
			// clickNUm goes back to 0.
			if (id == R.id.bt_location_cll) {
				GeoPoint loactionPoint = null;
				if (clickNUm == 0) {
					firstTime = System.currentTimeMillis();
					// On the first click secondTime is still 0, so the gap is the full clock value
					// and the click passes.
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					loactionPoint = getPointByShowType(showType);
					if (loactionPoint == null) {
						return;
					}
					coordinateLocation(loactionPoint);
					clickNUm = 1;
				} else if (clickNUm == 1) {
					secondTime = System.currentTimeMillis();
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					loactionPoint = getPointByShowType(showType);
					if (loactionPoint == null) {
						return;
					}
					coordinateLocation(loactionPoint);
					clickNUm = 0;
				}
				// History is written only after a point was produced and drawn. An invalid input
				// returns earlier, so it is never recorded.
				if (loactionPoint != null) {
					addPointToHistoryFile(loactionPoint);
				}
			}
			// Same debounce as the locate button, using the same fields. Alternating locate and
			// flash clicks are therefore throttled together; this branch flashes the point without
			// moving the map.
			if (id == R.id.bt_flickers_cll) {
				GeoPoint loactionPoint = null;
				if (clickNUm == 0) {
					firstTime = System.currentTimeMillis();
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					loactionPoint = getPointByShowType(showType);
					if (loactionPoint == null) {
						return;
					}
					coordinateficker(loactionPoint);
					clickNUm = 1;
				} else if (clickNUm == 1) {
					secondTime = System.currentTimeMillis();
					if (Math.abs(secondTime - firstTime) < 1500) {
						return;
					}
					loactionPoint = getPointByShowType(showType);
					if (loactionPoint == null) {
						return;
					}
					coordinateficker(loactionPoint);
					clickNUm = 0;
				}
				if (loactionPoint != null) {
					addPointToHistoryFile(loactionPoint);
				}
			}
			// Adding a point has no debounce: each valid click marks the point, recentres the map
			// and records it in history.
			if (id == R.id.bt_addpoint_cll) {
				GeoPoint adddPoint = getPointByShowType(showType);
				if (adddPoint == null) {
					return;
				}
				coordinateLocationAdd(adddPoint);
				addPointToHistoryFile(adddPoint);
			}
			if (id == R.id.bt_deletepoint_cll) {
				coordinateLocationClear();
			}
			// Toggles the history panel. On opening, the file is loaded first, and the grid is
			// built and shown only if that load found entries.
			if (id == R.id.bt_history_cll) {
				if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
					oordinate_location_history_ll.setVisibility(View.GONE);
					coordinate_location_history_view.setVisibility(View.GONE);
				} else {
					initHistoryDate();
					if (isShow) {
						initHistoryGridView();
						oordinate_location_history_ll.setVisibility(View.VISIBLE);
						coordinate_location_history_view.setVisibility(View.VISIBLE);
					}
				}
			}
			// Returns at once; clearing history needs confirmation and is handled by the dialog it
			// opens.
			if (id == R.id.bt_clear_history_cll) {
				clearHistory();
				return;
			}
			if (id == R.id.coordinatelocationpopup_closepop) {
				closeCoordinateLocationToolFragment();
			}
		}
	};
	/**
	 * 初始化窗口
	 */
	@SuppressLint("InflateParams")
    public View createView(Context context) {
		// Inflated with a null parent, so no layout params from a container are applied; the
		// dialog window sizes it later in show.
		View view = LayoutInflater.from(context).inflate(R.layout.coordinate_location_popup_layout, null);
		// Order matters: initDate writes into the EditTexts and tab label found by initView, and
		// registMainBottons attaches the shared listener after the views exist.
		initView(view);
		initDate();
		registMainBottons(view);
		return view;
	}

	/**
	 * Each input gets its own cancel button, which empties just that field. The history grid views
	 * are looked up here but filled only when history is first opened.
	 */
	private View initView(View view) {
		coordinate_location_dfm = (TextView) view.findViewById(R.id.coordinate_location_dfm);
		coordinate_location_d = (TextView) view.findViewById(R.id.coordinate_location_d);
		coordinate_location_surface = (TextView) view.findViewById(R.id.coordinate_location_surface);
		coordinate_location_dfm.setOnClickListener(onClickListener);
		coordinate_location_d.setOnClickListener(onClickListener);
		coordinate_location_surface.setOnClickListener(onClickListener);

		ll_coordinate_loacation_dfm = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_dfm);
		ll_coordinate_loacation_d = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_d);
		ll_coordinate_loacation_surface = (LinearLayout) view.findViewById(R.id.ll_coordinate_loacation_surface);

		et_coordinate_loacation_dfm_jd = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jd);
		view.findViewById(R.id.et_coordinate_loacation_dfm_jd_cancel).setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_jd.setText("");
			}
		});
		et_coordinate_loacation_dfm_jf = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jf);
		view.findViewById(R.id.et_coordinate_loacation_dfm_jf_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_jf.setText("");
			}
		});
		et_coordinate_loacation_dfm_jm = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_jm);
		view.findViewById(R.id.et_coordinate_loacation_dfm_jm_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_jm.setText("");
			}
		});
		et_coordinate_loacation_dfm_wd = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wd);
		view.findViewById(R.id.et_coordinate_loacation_dfm_wd_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_wd.setText("");
			}
		});
		et_coordinate_loacation_dfm_wf = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wf);
		view.findViewById(R.id.et_coordinate_loacation_dfm_wf_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_wf.setText("");
			}
		});
		et_coordinate_loacation_dfm_wm = (EditText) view.findViewById(R.id.et_coordinate_loacation_dfm_wm);
		view.findViewById(R.id.et_coordinate_loacation_dfm_wm_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_dfm_wm.setText("");
			}
		});
		et_coordinate_loacation_d_j = (EditText) view.findViewById(R.id.et_coordinate_loacation_d_j);
		view.findViewById(R.id.et_coordinate_loacation_d_j_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_d_j.setText("");
			}
		});
		et_coordinate_loacation_d_w = (EditText) view.findViewById(R.id.et_coordinate_loacation_d_w);
		view.findViewById(R.id.et_coordinate_loacation_d_w_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_d_w.setText("");
			}
		});
		et_coordinate_loacation_surface_x = (EditText) view.findViewById(R.id.et_coordinate_loacation_surface_x);
		view.findViewById(R.id.et_coordinate_loacation_surface_x_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_surface_x.setText("");
			}
		});
		et_coordinate_loacation_surface_y = (EditText) view.findViewById(R.id.et_coordinate_loacation_surface_y);
		view.findViewById(R.id.et_coordinate_loacation_surface_y_cancel).setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				et_coordinate_loacation_surface_y.setText("");
			}
		});
		ImageButton ib = (ImageButton) view.findViewById(R.id.coordinatelocationpopup_closepop);
		ib.setOnClickListener(onClickListener);

		// The history list container and the separate history view are shown and hidden together
		// everywhere except in the delete-confirmation path.
		oordinate_location_history_ll = (LinearLayout) view.findViewById(R.id.coordinate_location_history_ll);
		coordinate_location_history_view = view.findViewById(R.id.coordinate_location_history_view);
		coordinate_location_history_gv = (GridView) view.findViewById(R.id.coordinate_location_history_gv);

		return view;
	}

	/**
	 * Restores the last values entered in each form from MapzoneConfig. They are stored as
	 * comma-joined strings, six parts for degrees-minutes-seconds and two each for the others. A
	 * stored string with a different part count leaves its fields blank.
	 */
	private void initDate() {
		mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
		lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
		// The view is not laid out yet, so getWidth would be 0; measure(0, 0) provides a measured
		// width to size the initial underline on the first tab.
		coordinate_location_dfm.measure(0, 0);
		coordinate_location_dfm.setCompoundDrawables(null, null, null,
				getSelectLine(coordinate_location_dfm.getMeasuredWidth()));
		String dfmjwString = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM");
		String[] dfmjw = dfmjwString.split(",");
		if (dfmjw.length == 6) {
			et_coordinate_loacation_dfm_jd.setText(dfmjw[0]);
			et_coordinate_loacation_dfm_jf.setText(dfmjw[1]);
			et_coordinate_loacation_dfm_jm.setText(dfmjw[2]);
			et_coordinate_loacation_dfm_wd.setText(dfmjw[3]);
			et_coordinate_loacation_dfm_wf.setText(dfmjw[4]);
			et_coordinate_loacation_dfm_wm.setText(dfmjw[5]);
		}
		String djwString = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND");
		String[] djw = djwString.split(",");
		if (djw.length == 2) {
			et_coordinate_loacation_d_j.setText(djw[0]);
			et_coordinate_loacation_d_w.setText(djw[1]);
		}
		String surfaceString = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE");
		String[] surfaceSting = surfaceString.split(",");
		if (surfaceSting.length == 2) {
			et_coordinate_loacation_surface_x.setText(surfaceSting[0]);
			et_coordinate_loacation_surface_y.setText(surfaceSting[1]);
		}
	}

	/**
	 * Does work only while the history panel is open. It reloads the file for the new showType and
	 * either rebinds the adapter or closes the panel when that form has no history.
	 */
	private void refreshHistoryGridView() {
		if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
			initHistoryDate();
			if (isShow) {
				cDLocationHistoryGridViewAdapter.setDate(historys, showType);
				cDLocationHistoryGridViewAdapter.notifyDataSetChanged();
			} else {
				oordinate_location_history_ll.setVisibility(View.GONE);
				coordinate_location_history_view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the history file for showType and splits it on ':' into entries of the form "x,y".
	 * Example: "a,b:c,d:e,f" gives three entries, and a file with no colon but some text becomes a
	 * single entry. When more than ten exist, only the last ten are kept; with 13 entries, indices
	 * 3 to 12 are copied into newhistorys.
	 */
	private void initHistoryDate() {
		historys = null;
		newhistorys = null;
		isShow = false;
		String path = null;
		String showTitle = "";
		if (showType == 1) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
			showTitle = "经纬度坐标(度分秒)";
		} else if (showType == 2) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
			showTitle = "经纬度坐标(度)";
		} else if (showType == 3) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
			showTitle = "平面坐标";
		}
		File file = new File(path);
		// A missing file, or one shorter than 5 bytes, counts as no history: an alert names the
		// form and isShow stays false.
		if (!file.exists() || file.length() < 5) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, context.getResources().getString(R.string.app_name),
					showTitle + "没有历史记录");
			isShow = false;
			return;
		}
		// isShow is set true before the read, so a read that throws still leaves it true.
		isShow = true;
		FileInputStream fis;
		int b;
		StringBuffer rs = null;
		try {
			fis = new FileInputStream(file);
			// Reads in 1 KB chunks into a byte buffer and decodes the whole file at once with the
			// platform default charset, the same one addPointToHistoryFile writes with.
			byte[] toByte = new byte[1024];
			rs = new StringBuffer();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((b = fis.read(toByte)) != -1) {
				bos.write(toByte, 0, b);
			}
			rs.append(new String(bos.toByteArray()));
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rs != null) {
			if (rs.toString().contains(":")) {
				historys = rs.toString().split("[:]");
			} else {
				if (!rs.toString().equals("")) {
					historys = new String[] { rs.toString() };
				}
			}
		}
		if (historys.length > 10) {
			newhistorys = new String[10];
			int j = 0;
			// Copies the tail of the array in order, so the newest entries, which are appended at
			// the end of the file, stay in the list.
			for (int i = historys.length - 10; i < historys.length; i++) {
				newhistorys[j] = historys[i];
				j++;
			}
			historys = newhistorys;
		}
	}

	/**
	 * Uses the same showType-to-file mapping as initHistoryDate. The file is deleted only after
	 * the user presses the confirm button in the dialog.
	 */
	private void clearHistory() {
		String path = null;
		String showTitle = "";
		if (showType == 1) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
			showTitle = "经纬度坐标(度分秒)";
		} else if (showType == 2) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
			showTitle = "经纬度坐标(度)";
		} else if (showType == 3) {
			path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
			showTitle = "平面坐标";
		}
		final File file = new File(path);
		if (!file.exists() || file.length() < 5) {
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(context, context.getResources().getString(R.string.app_name),
					showTitle + "没有历史记录");
		} else {
			AlertDialogs.DialogOnClickListener dialogOnClick = new AlertDialogs.DialogOnClickListener() {

				@Override
				public void onClickListener_try(View view, Dialog dialog) {
					if (view.getId() == R.id.dialog_cancel) {
						dialog.dismiss();
					} else if (view.getId() == R.id.dialog_sure) {
						// Deletes the whole file for the current form. The open list is hidden,
						// since it would otherwise show entries that no longer exist.
						file.delete();
						dialog.dismiss();
						if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
							oordinate_location_history_ll.setVisibility(View.GONE);
						}
					}
				}
			};
			AlertDialogs.getInstance();
			AlertDialogs.showDialog(context, context.getResources().getString(R.string.app_name),
					"确定要删除" + showTitle + "的历史记录吗", "取消", "确定", dialogOnClick);
		}
	}

	/**
	 * A new adapter is built each time the panel is opened. The item listener reads the historys
	 * field at click time, so it uses whatever list the latest refresh loaded.
	 */
	private void initHistoryGridView() {
		cDLocationHistoryGridViewAdapter = new CDLocationHistoryGridViewAdapter(context, historys, showType);
		coordinate_location_history_gv.setAdapter(cDLocationHistoryGridViewAdapter);
		coordinate_location_history_gv.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// Planar entries are written back with two decimals; for example 38500000.456
				// shows as "38500000.46".
				if (showType == 3) {
					double x = Double.parseDouble(historys[position].split("[,]")[0]);
					double y = Double.parseDouble(historys[position].split("[,]")[1]);
					DecimalFormat df = new DecimalFormat("00.00");
					et_coordinate_loacation_surface_x.setText(df.format(x));
					et_coordinate_loacation_surface_y.setText(df.format(y));
				} else {
					if (showType == 2) {
						double x = Double.parseDouble(historys[position].split("[,]")[0]);
						double y = Double.parseDouble(historys[position].split("[,]")[1]);
						// The pattern pads to at least two integer digits and six decimals, so 5.5
						// shows as "05.500000" and 116.5 as "116.500000".
						DecimalFormat df = new DecimalFormat("00.000000");
						et_coordinate_loacation_d_j.setText(df.format(x));
						et_coordinate_loacation_d_w.setText(df.format(y));
					} else {
						if (showType == 1) {
							// The parsing expects each half as degrees°minutes′seconds″. For
							// "116°23′30″", splitting on ° gives "116"; the part before ′ is
							// "116°23", whose part after ° is "23"; the part after ′ is "30″",
							// whose part before ″ is "30".
							String jd = historys[position].split("[,]")[0];
							String wd = historys[position].split("[,]")[1];
							et_coordinate_loacation_dfm_jd.setText(jd.split("[°]")[0]);
							et_coordinate_loacation_dfm_jf.setText(jd.split("[′]")[0].split("[°]")[1]);
							et_coordinate_loacation_dfm_jm.setText(jd.split("[′]")[1].split("[″]")[0]);
							et_coordinate_loacation_dfm_wd.setText(wd.split("[°]")[0]);
							et_coordinate_loacation_dfm_wf.setText(wd.split("[′]")[0].split("[°]")[1]);
							et_coordinate_loacation_dfm_wm.setText(wd.split("[′]")[1].split("[″]")[0]);
						}
					}
				}
			}
		});
	}

	/**
	 * Appends the point to the history file of the active form unless that exact text already
	 * appears in the file. Degrees-minutes-seconds points are stored as text produced by
	 * CoordinateTopView.coordinateStyleChange; the other forms store the raw x and y joined by a
	 * comma.
	 */
	private void addPointToHistoryFile(GeoPoint geoPoint) {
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
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					byte[] toByte = new byte[1024];
					int b;
					StringBuffer rs = null;
					rs = new StringBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((b = fis.read(toByte)) != -1) {
						bos.write(toByte, 0, b);
					}
					rs.append(new String(bos.toByteArray()));
					fis.close();
					String newGeoPointStr = "";
					if (showType == 1) {
						String jd = CoordinateTopView.coordinateStyleChange(geoPoint.getX() + "", 3);
						String wd = CoordinateTopView.coordinateStyleChange(geoPoint.getY() + "", 3);
						newGeoPointStr = jd + "," + wd;
					} else {
						newGeoPointStr = geoPoint.getX() + "" + "," + geoPoint.getY() + "";
					}
					// The duplicate test is a substring match on the whole file, so an entry that
					// is contained inside a longer existing entry is also skipped.
					if (!rs.toString().contains(newGeoPointStr)) {
						// Entries are separated by a leading ':' and the file is rewritten in full
						// with the old content plus the new entry.
						rs.append(":" + newGeoPointStr);
						FileOutputStream fos = new FileOutputStream(file);
						byte[] toWrite = rs.toString().getBytes();
						fos.write(toWrite, 0, toWrite.length);
						fos.close();
					}
					return;
				} else {
					// A new file gets the first entry with no separator, which keeps the ':' split
					// in initHistoryDate from producing an empty first element.
					file.createNewFile();
					String str = null;
					if (showType == 1) {
						String jd = CoordinateTopView.coordinateStyleChange(geoPoint.getX() + "", 3);
						String wd = CoordinateTopView.coordinateStyleChange(geoPoint.getY() + "", 3);
						str = jd + "," + wd;
					} else {
						str = geoPoint.getX() + "" + "," + geoPoint.getY() + "";
					}

					FileOutputStream fos = new FileOutputStream(file);
					byte[] toWrite = str.getBytes();
					fos.write(toWrite, 0, toWrite.length);
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts ToolCloseEvent(8) and turns off map editing before dismissing, so listeners learn the
	 * tool closed even though dismiss resets the page state on its own.
	 */
	private void closeCoordinateLocationToolFragment() {
		EventBus.getDefault().post(new ToolCloseEvent(8));
		MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
		dismiss();
	}

	/**
	 * Hides all three input panels and then shows the one passed in; any other layout falls
	 * through to the planar panel.
	 */
	private void setInputViewVisible(LinearLayout tv) {
		ll_coordinate_loacation_dfm.setVisibility(View.GONE);
		ll_coordinate_loacation_d.setVisibility(View.GONE);
		ll_coordinate_loacation_surface.setVisibility(View.GONE);
		if (tv == ll_coordinate_loacation_dfm) {
			ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
		} else if (tv == ll_coordinate_loacation_d) {
			ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
		} else {
			ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes every tab's underline before drawing the new one, so exactly one tab is underlined
	 * after the call.
	 */
	private void setSelectLine(TextView tv) {
		coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
		coordinate_location_d.setCompoundDrawables(null, null, null, null);
		coordinate_location_surface.setCompoundDrawables(null, null, null, null);
		if (tv == coordinate_location_dfm) {
			coordinate_location_dfm.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		} else if (tv == coordinate_location_d) {
			coordinate_location_d.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		} else {
			coordinate_location_surface.setCompoundDrawables(null, null, null,
					getSelectLine(coordinate_location_dfm.getWidth()));
		}
	}

	/**
	 * A ColorDrawable has no size of its own, so setBounds sets its width and a height of three
	 * times lineSize. setCompoundDrawables needs these bounds to draw it.
	 */
	private Drawable getSelectLine(int width) {
		Drawable drawable = new ColorDrawable(Color.parseColor("#0F88EB"));
		drawable.setBounds(0, 0, width, lineSize * 3);
		return drawable;
	}

	private Drawable getVerticalLine() {
		Drawable drawable = new ColorDrawable(Color.parseColor("#DDDDDD"));
		drawable.setBounds(0, lineSize * 2, lineSize,
				(int) context.getResources().getDimension(R.dimen.line_height_layer) - lineSize * 8);
		return drawable;
	}

	/**
	 * Removes the marked locate points from the map and redraws from cache; the history files are
	 * not touched.
	 */
	private void coordinateLocationClear() {
		mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
		mainMapControl.getGeoMap().reRedrawUseCache();
	}

	/**
	 * Recentres on the point and switches the overlay to type 3 without any timer, so the mark
	 * stays in that state.
	 */
	private void coordinateLocationAdd(GeoPoint geoPoint) {
		mainMapControl.getGeoMap().SetMapCenter(geoPoint);
		mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
		mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(3);
		mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
		mainMapControl.getGeoMap().reRedrawUseCache();
	}

	/**
	 * Recentres and shows the point with overlay type 1, then sets a 1000 ms timer. The handler
	 * switches the overlay to type 2 and redraws, so each locate changes the mark once after a
	 * second.
	 */
	private void coordinateLocation(GeoPoint geoPoint) {
		mainMapControl.getGeoMap().SetMapCenter(geoPoint);
		mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
		mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
		mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
		mainMapControl.getGeoMap().reRedrawUseCache();
		coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Same timed overlay change as coordinateLocation, but the map centre is left where it is.
	 */
	private void coordinateficker(GeoPoint geoPoint) {
		mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
		mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
		mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
		mainMapControl.getGeoMap().reRedrawUseCache();
		coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Runs the delayed step queued by coordinateLocation and coordinateficker; it changes only the
	 * overlay type and redraws from cache.
	 */
	private MzHandler coordinateLocationhandler = new MzHandler(context) {

		@Override
		public void handleMessage_try(Message msg) throws Exception {
			mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
			mainMapControl.getGeoMap().reRedrawUseCache();
		}
	};

	/**
	 * Turns the active form's text into a GeoPoint, or returns null after showing a toast when
	 * input is missing or out of range. Valid inputs are saved to MapzoneConfig before the point
	 * is built, so the next dialog opens with them.
	 */
	private GeoPoint getPointByShowType(int showType) {
		// When local data is loaded the coordinate system comes from the map's origin system;
		// otherwise it comes from the top visible tile layer.
		boolean isLocalLoad = DataManager.getInstance().isLoadData();
		GeoPoint geoPoint = null;
		if (showType == 1) {
			String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
			String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
			String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();
			String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
			String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
			String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();
			// A lone "." is rejected along with empty text because Double.parseDouble would throw
			// on it.
			if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".")
					|| TextUtils.isEmpty(jm) || jm.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".")
					|| TextUtils.isEmpty(wf) || wf.equals(".") || TextUtils.isEmpty(wm) || wm.equals(".")) {
				Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
				return null;
			}
			// Converts to decimal degrees; for example 116°23′30″ gives 116 + 23/60 + 30/3600 ≈
			// 116.391667.
			Double jdNum = Double.parseDouble(jd) + Double.parseDouble(jf) / 60 + Double.parseDouble(jm) / 3600;
			Double wdNum = Double.parseDouble(wd) + Double.parseDouble(wf) / 60 + Double.parseDouble(wm) / 3600;
			// Only 0 to 180 for x and 0 to 90 for y are allowed, so negative longitudes and
			// latitudes are refused here.
			if (jdNum < 0 || jdNum > 180 || wdNum < 0 || wdNum > 90) {
				Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
				return null;
			}
			MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM",
					jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
			// A system with the specially named local system gets a Beijing 1954 geographic system
			// in its place; any other origin system contributes its geographic system.
			if (isLocalLoad) {
				if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
					CoordinateSystem cs = CoordinateSystem.createBeijing1954();
					geoPoint = new GeoPoint(cs, jdNum, wdNum);
				} else {
					CoordinateSystem cs = mainMapControl.getGeoMap().getOriginCoordinateSystem()
							.getGeographicCoordinateSystem();
					geoPoint = new GeoPoint(cs, jdNum, wdNum);
				}
			} else {
				if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName()
						.equals("北京地方坐标系")) {
					CoordinateSystem cs = CoordinateSystem.createBeijing1954();
					geoPoint = new GeoPoint(cs, jdNum, wdNum);
				} else {
					CoordinateSystem cs = mainMapControl.getTileLayerManager().getTopVisibleLayer()
							.getCoordinateSystem();
					geoPoint = new GeoPoint(cs, jdNum, wdNum);
				}
			}
		} else if (showType == 2) {
			String jd = et_coordinate_loacation_d_j.getText().toString().trim();
			String wd = et_coordinate_loacation_d_w.getText().toString().trim();

			if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".")) {
				Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
				return null;
			}
			Double jdNum = Double.parseDouble(jd);
			Double wdNum = Double.parseDouble(wd);
			if (jdNum < 0 || jdNum > 180 || wdNum < 0 || wdNum > 90) {
				Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
				return null;
			}
			MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", jd + "," + wd);
			if (isLocalLoad) {
				if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
					CoordinateSystem cs = CoordinateSystem.createBeijing1954();
					geoPoint = new GeoPoint(cs, Double.parseDouble(jd), Double.parseDouble(wd));
				} else {
					CoordinateSystem cs = mainMapControl.getGeoMap().getOriginCoordinateSystem()
							.getGeographicCoordinateSystem();
					geoPoint = new GeoPoint(cs, Double.parseDouble(jd), Double.parseDouble(wd));
				}
			} else {
				if (mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem().getName()
						.equals("北京地方坐标系")) {
					CoordinateSystem cs = CoordinateSystem.createBeijing1954();
					geoPoint = new GeoPoint(cs, Double.parseDouble(jd), Double.parseDouble(wd));
				} else {
					CoordinateSystem cs = mainMapControl.getTileLayerManager().getTopVisibleLayer()
							.getCoordinateSystem();
					geoPoint = new GeoPoint(cs, Double.parseDouble(jd), Double.parseDouble(wd));
				}
			}
		} else if (showType == 3) {
			// Planar input needs a coordinate system up front, because the allowed digit counts
			// and the projection depend on its name; without one, null is returned with no toast.
			CoordinateSystem cs = null;
			if (isLocalLoad) {
				cs = mainMapControl.getGeoMap().getOriginCoordinateSystem();
			} else {
				cs = mainMapControl.getTileLayerManager().getTopVisibleLayer().getCoordinateSystem();
			}
			if (cs == null) {
				return null;
			}
			String sx = et_coordinate_loacation_surface_x.getText().toString().trim();
			String sy = et_coordinate_loacation_surface_y.getText().toString().trim();
			// Appending ".0" gives each value a decimal point, so the integer part can always be
			// taken as the first element of a split on '.'.
			if (!sx.contains(".")) {
				sx = sx + ".0";
			}
			if (!sy.contains(".")) {
				sy = sy + ".0";
			}
			if (TextUtils.isEmpty(sx) || sx.equals(".") || TextUtils.isEmpty(sy) || sy.equals(".")) {
				Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
				return null;
			}
			if (!cs.getName().equals("北京地方坐标系")) {
				// Outside the specially named system, the integer part of x must have 8 digits and
				// y 6 or 7. Example: x "38500000.5" and y "4300000" pass, y becomes "4300000.0",
				// and the zone read from x is 38.
				if (!(sx.split("[.]")[0].length() == 8 && (sy.split("[.]")[0].length() == 6
						|| sy.split("[.]")[0].length() == 7))) {
					Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
					return null;
				}
				MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", sx + "," + sy);
				Double sxNum = Double.parseDouble(sx);
				Double syNum = Double.parseDouble(sy);
				// 前两位为带号，小于24按6度带处理，否则按3度带处理
				int zone = Integer.parseInt(sx.substring(0, 2));
				ZoneType zoneType = zone < 24 ? ZoneType.ZoneType6 : ZoneType.ZoneType3;
				// A projected system for the zone is picked by matching the current system's name.
				// An unmatched name yields a null system in the returned point.
				cs = getCoordinateSystem(cs, zoneType, zone);
				return new GeoPoint(cs, sxNum, syNum);
			}
			// For the specially named system, input passes if x has 6 or 8 integer digits or y has
			// 6. If y alone passed, neither branch below builds a point, and null is returned
			// without a toast.
			if (sx.split("[.]")[0].length() == 8 || sx.split("[.]")[0].length() == 6
					|| sy.split("[.]")[0].length() == 6) {
				MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", sx + "," + sy);
			} else {
				Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
				return null;
			}

			Double sxNum = Double.parseDouble(sx);
			Double syNum = Double.parseDouble(sy);
			int zone = Integer.parseInt(sx.substring(0, 2));
			ZoneType zoneType = zone < 24 ? ZoneType.ZoneType6 : ZoneType.ZoneType3;
			// Six-digit x values are taken as already in the map's own coordinate system and used
			// unchanged.
			if (sx.split("[.]")[0].length() == 6) {
				CoordinateSystem csOfGeoMap = mainMapControl.getGeoMap().getCoordinateSystem();
				geoPoint = new GeoPoint(csOfGeoMap, sxNum, syNum);
			} else {
				// Eight-digit x values are read as Beijing 1954 zone-projected coordinates and
				// projected into the current system. The result is written into a placeholder
				// point created at (0, 0), and that placeholder is returned.
				if (sx.split("[.]")[0].length() == 8) {
					CoordinateSystem beijing1954ZoneProjectionCS = CoordinateSystem
							.createProjectBeijing1954(zoneType, zone, true);
					GeoPoint geoPointOfZoneProjection = new GeoPoint(beijing1954ZoneProjectionCS, sxNum, syNum);
					GeoPoint geoPointOf5000km = new GeoPoint(cs, 0, 0);
					CoordinateSystem.projectPoint(geoPointOfZoneProjection, geoPointOf5000km);
					return geoPointOf5000km;
				}

			}

		}
		return geoPoint;
	}

	/**
	 * 根据坐标系名称构造对应的分带投影坐标系，无法识别时返回null
	 */
	private CoordinateSystem getCoordinateSystem(CoordinateSystem cs, ZoneType zoneType, int zone) {
		CoordinateSystem zoneCS = null;
		String name = cs.getName();
		// Names are tested in this order and the first match wins, so a name holding several of
		// these substrings gets the earliest one's projection.
		if (name.contains("WGS84")) {
			zoneCS = CoordinateSystem.createProjectWGS84(zoneType, zone, true);
		} else if (name.contains("54")) {
			zoneCS = CoordinateSystem.createProjectBeijing1954(zoneType, zone, true);
		} else if (name.contains("西安")) {
			zoneCS = CoordinateSystem.createProjectXian1980(zoneType, zone, true);
		} else if (name.contains("国家2000")) {
			zoneCS = CoordinateSystem.createProjectCGCS2000(zoneType, zone, true);
		}
		return zoneCS;
	}

	/**
	 * The bean list and the id array are matched by position: the n-th bean sets the icon, mode
	 * and label of the n-th button. Both hold six entries and must change together.
	 */
	private void registMainBottons(View view) {
		ArrayList<ShortcutToolBoxBean> boxBeanList = new ArrayList<ShortcutToolBoxBean>();
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_my_location_normal, "定位", 0));
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_my_ficker_normal, "闪烁", 0));
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_my_addpoint_normal, "添加点", 0));
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除", 0));
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_field_normal, "历史", 0));
		boxBeanList.add(new ShortcutToolBoxBean(R.drawable.ic_my_clear_normal, "清除历史", 0));
		int[] bts = { R.id.bt_location_cll, R.id.bt_flickers_cll, R.id.bt_addpoint_cll, R.id.bt_deletepoint_cll,
				R.id.bt_history_cll, R.id.bt_clear_history_cll };
		int index = 0;
		int textColor = context.getResources().getColor(R.color.text_normal);
		for (ShortcutToolBoxBean box : boxBeanList) {
			TextIconButton t = (TextIconButton) view.findViewById(bts[index]);
			t.init(textColor, box.getImg(), box.getMode(), box.getName());
			t.setOnClickListener(onClickListener);
			index++;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void show() {
		WindowManager.LayoutParams param = getWindow().getAttributes();
		// In landscape the window is fixed at 400 dp, converted to pixels with the screen density;
		// at density 2.0 that is 800 px. In portrait the width from the dialog style is kept.
		if (Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			float density = context.getResources().getDisplayMetrics().density;
			param.width = (int) (400 * density);
		}
		param.gravity = Gravity.BOTTOM;

		// The layout params are changed before super.show so the window opens with that width and
		// bottom gravity.
		super.show();
	}

	/**
	 * Resets the main page state to MAP_STATE_SELECT and unregisters from EventBus. close() skips
	 * both steps.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Closes the window without the main page state reset or the EventBus unregister that dismiss
	 * performs.
	 */
	public void close() {
		super.dismiss();
	}
}
