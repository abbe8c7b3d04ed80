/*
 * Lets the user browse the QQ received-files folder, the Bluetooth folder or the external storage
 * root for folders and .txt files, and turns a chosen text file into points for the main page's
 * sketch tool. Each header tap toggles a ShapeFileManageView in its frame. That view lists one
 * folder: tapping a folder relists it, while tapping a file stores its path in shapePath and asks
 * for confirmation. Confirming runs importByFile, which parses every line before adding any point
 * and then finishes the activity. Back presses walk up folders through mReturnPath, which the view
 * that listed most recently keeps current.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FileManagerAdapter;
import cn.dradavo.mapzone.adapter.ImportShapeAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class NewImportShapeAcvity extends MzTitleBarActivity {
	/**
	 * Set by a file tap in the list and read by importByFile; being static, it is shared by every
	 * instance of the activity.
	 */
	public static String shapePath = "";

	/**
	 * Returns true when this press was used here, to restore the list or go up a folder, which is
	 * the opposite sense of beforeActivityFinish.
	 */
	@Override
	protected boolean keycodeBack() {
		return isKeyCodeBackLastStep();
	}

	/**
	 * Returns false to keep the activity open after going up a folder, and true to let it finish.
	 */
	@Override
	public boolean beforeActivityFinish() {
		return isBackLastStep();
	}

	/**
	 * Checks in order: restore the file list if it is hidden, else go up to mReturnPath if the
	 * current view is still attached and not at its root. A view removed by tapping its header
	 * again has no parent, so back then finishes even if mReturnPath is still set.
	 */
	private boolean isBackLastStep() {
		if (!isShowFileList) {
			isShowOrHideFileDir(true);
			return false;
		}
		if (shapeFileManageView != null && shapeFileManageView.getParent() != null
				&& !TextUtils.isEmpty(mReturnPath)) {
			// 有返回上一级
			shapeFileManageView.initList(mReturnPath);
			return false;
		}
		return true;

	}

	/**
	 * Makes the same decisions as isBackLastStep with the result inverted, since here true means
	 * the back key was handled.
	 */
	private boolean isKeyCodeBackLastStep() {
		if (!isShowFileList) {
			isShowOrHideFileDir(true);
			return true;
		}
		if (shapeFileManageView != null && shapeFileManageView.getParent() != null
				&& !TextUtils.isEmpty(mReturnPath)) {
			// 有返回上一级
			shapeFileManageView.initList(mReturnPath);
			return true;
		}
		return false;

	}

	/**
	 * When false, the next back press restores the file list instead of moving up a folder.
	 */
	private boolean isShowFileList = true;// 默认为显示全部文件

	// 是否显示文件里的所有文件，或者是否显示 选择文件列表和选择坐标系布局
	private void isShowOrHideFileDir(boolean isShow) {
		isShowFileList = isShow;
		if (isShow) {
			shapeDir.setVisibility(View.VISIBLE);
			open_shape_view.setVisibility(View.GONE);
		} else {
			shapeDir.setVisibility(View.GONE);
			open_shape_view.setVisibility(View.VISIBLE);
		}

	}

	private boolean isImportNewlayer = false;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {

		super.onCreate_try(savedInstanceState);

		setContentView(R.layout.activity_create_by_file);

		setTitle("通过文件创建要素");

		MZLog.MZStabilityLog("ImportShapeAcvity，导入Shape");

		// Must come after setContentView, because initView looks up views in the inflated layout.
		initView();

	}

	private Context context = this;
	// 重新选中的图层
	public int selectTargetPos = -1;

	private TextView open_shape_view;
	private FrameLayout shapeDir;

	private FrameLayout find_qq_layout;
	private FrameLayout find_lanya_layout;
	/**
	 * The QQ handler tries qqpath first and then qqpath1, and browses the first one that exists.
	 */
	private String qqpath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
	private String qqpath1 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/tencent/QQfile_recv";
	private String mzpath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private String bluePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/bluetooth";
	/**
	 * Root for the next ShapeFileManageView. Each header handler sets it before building the view,
	 * because the view copies it into rootPath and lists it on construction.
	 */
	private String usedpath = mzpath;
	/**
	 * The view whose initList ran last. Back handling moves only this view up, even when several
	 * frames are expanded.
	 */
	private ShapeFileManageView shapeFileManageView;

	private ArrayList<StatusLayerBean> beanDataLayers;

	private TextView select_shape_name;
	private TextView select_shape_layer_sird;

	private RecyclerView import_shape_recyclerview;
	private ImportShapeAdapter importShapeAdapterNew;
	private int srid;
	private String prjName;
	private String coordinateName;

	private void initView() {

		TextView qqTv = (TextView) findViewById(R.id.qq_tv);
		TextView lanyaTv = (TextView) findViewById(R.id.ly_tv);
		TextView fileTv = (TextView) findViewById(R.id.filefoot_tv);

		find_qq_layout = (FrameLayout) findViewById(R.id.find_qq_layout);
		find_lanya_layout = (FrameLayout) findViewById(R.id.find_lanya_layout);
		shapeDir = (FrameLayout) findViewById(R.id.find_shp_layout);

		qqTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on an expanded header collapses it. Each expansion builds a fresh
				// view at the folder root, so earlier navigation is lost.
				if (find_qq_layout.getChildCount() > 0) {
					find_qq_layout.removeAllViews();
					return;
				}
				if (new File(qqpath).exists()) {
					usedpath = qqpath;
					shapeFileManageView = new ShapeFileManageView(
							NewImportShapeAcvity.this);
					find_qq_layout.addView(shapeFileManageView);
				} else if (new File(qqpath1).exists()) {
					usedpath = qqpath1;
					shapeFileManageView = new ShapeFileManageView(
							NewImportShapeAcvity.this);
					find_qq_layout.addView(shapeFileManageView);
				} else {
					Toast.makeText(context, "没有获取到QQ接收文件的目录", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		lanyaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (find_lanya_layout.getChildCount() > 0) {
					find_lanya_layout.removeAllViews();
					return;
				}
				if (new File(bluePath).exists()) {
					usedpath = bluePath;
					shapeFileManageView = new ShapeFileManageView(
							NewImportShapeAcvity.this);
					find_lanya_layout.addView(shapeFileManageView);
				} else {
					Toast.makeText(context, "没有获取到蓝牙接收文件的目录", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		fileTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two handlers, this one does not check that the folder exists; a
				// folder that cannot be listed just shows an empty list.
				if (shapeDir.getChildCount() > 0) {
					shapeDir.removeAllViews();
					return;
				} else {
					usedpath = mzpath;
					shapeFileManageView = new ShapeFileManageView(
							NewImportShapeAcvity.this);
					shapeDir.addView(shapeFileManageView);
				}
			}
		});

	}

	/**
	 * Holds "x,y" strings parsed from the chosen file. onItemClick replaces it with an empty list
	 * on every tap, so it is non-null whenever importByFile runs.
	 */
	private List<String> pointList;

	/**
	 * Works all or nothing: a bad line clears pointList so no point is added. The activity
	 * finishes only after points were added; if the file is missing or has only blank lines,
	 * nothing happens and no toast appears.
	 */
	private void importByFile() {

		try {
			File file = new File(shapePath);
			if (file.exists()) {
				InputStream instream = new FileInputStream(file);
				InputStreamReader inputreader = new InputStreamReader(
						instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				// 分行读取
				while ((line = buffreader.readLine()) != null) {
					// Blank lines are skipped rather than rejected.
					if (TextUtils.isEmpty(line)) {
						continue;
					}
					if (!line.contains(",")) {
						pointList.clear();
						Toast.makeText(context, "所选择的文件中内容格式不符合，生成要素失败。",
								Toast.LENGTH_LONG).show();
						break;
					} else {
						String aa[] = line.split(",");
						// Each line needs exactly three comma-separated fields, and the third is
						// dropped: "512.3,3401.7,12" stores "512.3,3401.7". String.split removes
						// trailing empty fields, so "1,2," has two fields and is rejected, as is
						// "1,2,3,4".
						if (aa.length == 3) {
							String ab = aa[0] + "," + aa[1];
							pointList.add(ab);
						} else {
							pointList.clear();
							Toast.makeText(context, "所选择的文件中内容格式不符合，生成要素失败。",
									Toast.LENGTH_LONG).show();
							break;
						}
					}
				}
				instream.close();

			}

			if (pointList.size() > 0) {
				List<GeoPoint> points = new ArrayList<GeoPoint>();
				for (int i = 0; i < pointList.size(); i++) {
					String aa[] = pointList.get(i).split(",");
					// The first two fields are taken as CGCS2000 coordinates. If a value fails to
					// parse, the catch below shows a toast, and nothing is added to the sketch.
					points.add(new GeoPoint(
							CoordinateSystem.createCGCS2000(),
							Double.parseDouble(aa[0].trim()),
							Double.parseDouble(aa[1].trim())));
				}
				// In file order, each point goes to the sketch tool and is then passed to
				// ensurePointInMap on the main map control.
				for (GeoPoint point : points) {
					MainPageStateBiz.getInstance().getSketchTool()
							.addPointOperationByManual(point);
					MapzoneApplication.getInstance().getMainMapControl()
							.ensurePointInMap(point);
				}
				NewImportShapeAcvity.this.finish();
			}
		} catch (Exception e) {
			Toast.makeText(context, "文件内容存在未知问题，生成要素失败。", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	// 文件浏览列表视图
	class ShapeFileManageView extends LinearLayout {
		private TextView mCurrentPath;
		private View mPathLine;
		private TextView mReturn;
		private ListView mList;
		private ArrayList<Map<String, Object>> infos = null;
		private FileManagerAdapter adapter;
		Context context;
		/**
		 * Captured when the instance is created. Field initializers run before the constructor
		 * body, so the caller must set usedpath before constructing the view.
		 */
		private final String rootPath = usedpath;

		public ShapeFileManageView(Context context) {
			super(context);
			this.context = context;
			LayoutInflater.from(context).inflate(R.layout.openzdb_list, this);
			initView();
		}

		private void initView() {
			mCurrentPath = (TextView) findViewById(R.id.file_path);
			mPathLine = findViewById(R.id.file_path_line);
			mReturn = (TextView) findViewById(R.id.file_return);
			mList = (ListView) findViewById(R.id.file_list);
			mList.setOnItemClickListener(clickListener);
			mReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The return row shows this text only away from the root, so this check also
					// keeps navigation from going above rootPath.
					if (mReturn.getText().toString().equals("返回上一级")) { // 返回操作需要
																		// 判断是不是根目录
						initList(mReturnPath);
					}
				}
			});
			// usedpath still equals rootPath here, so the first listing takes the root branch.
			initList(usedpath);
		}

		public void initList(String Path) {
			// Takes over the shared field, so back handling drives whichever view listed last.
			shapeFileManageView = this;
			File f = new File(Path);
			// listFiles returns null for a missing or unreadable folder. files.length then throws
			// inside the try below, and the list is shown empty.
			File files[] = f.listFiles();
			infos = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = null;

			// The root is the directory usedpath held when this view was built. At the root
			// no return row is shown and mReturnPath is "", which back handling reads as nowhere
			// higher to go.
			if (Path.equals(rootPath)) {
				Drawable dr = getResources().getDrawable(R.drawable.icon_dir);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				mCurrentPath.setCompoundDrawablePadding(10);
				mCurrentPath.setCompoundDrawables(dr, null, null, null);
				mCurrentPath.setText(rootPath);
				mReturn.setText("");
				mReturn.setVisibility(View.GONE);
				mPathLine.setVisibility(View.GONE);
				mReturnPath = "";
			} else {
				Drawable dr = getResources().getDrawable(R.drawable.icon_dir);
				dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
				mReturn.setCompoundDrawablePadding(10);
				mReturn.setCompoundDrawables(dr, null, null, null);
				mReturn.setText("返回上一级");
				// Going back from a direct child of rootPath yields rootPath itself, so the root
				// test above matches and mReturnPath is emptied. Back then finishes the activity.
				mReturnPath = f.getParent();
				mCurrentPath.setVisibility(View.VISIBLE);
				mReturn.setVisibility(View.VISIBLE);
				mPathLine.setVisibility(View.VISIBLE);
				mCurrentPath.setText(f.getPath());
			}

			try {
				for (int i = 0; i < files.length; i++) {
					map = new HashMap<String, Object>();
					File file = files[i];
					if (file.isDirectory()) {
						map.put("icon", R.drawable.icon_dir);
						map.put("name", file.getName());
						map.put("path", file.getAbsolutePath());
					} else {
						// Folders are always listed. Files are listed only when their lowercased
						// extension equals ".txt"; every other file is skipped by continue.
						String suffix = FileUtils.getExtension(file.getName())
								.toLowerCase();
						if (suffix.equals(".txt")) {
							map.put("icon", R.drawable.icon_xml_map);
							map.put("name", file.getName());
							map.put("path", file.getAbsolutePath());
						} else {
							continue;
						}
					}
					infos.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Sorts by name only, so folders and files are mixed together. String.compareTo is
			// case-sensitive, so "Zone" sorts before "abc".
			Comparator comp = new Comparator<Map<String, Object>>() {

				@Override
				public int compare(Map<String, Object> lhs,
						Map<String, Object> rhs) {
					return ((String) lhs.get("name"))
							.compareTo((String) rhs.get("name"));
				}

				@Override
				public boolean equals(Object o) {
					return false;
				}
			};
			Collections.sort(infos, comp);
			adapter = new FileManagerAdapter(context);
			adapter.setFileListInfo(infos);
			mList.setAdapter(adapter);
		}
		private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every tap, on a folder or a file, resets pointList, which drops points left over
				// from an earlier failed import.
				File tempFile = new File((String) infos.get(position).get("path"));
				pointList = new ArrayList<String>();
				if (tempFile.isDirectory()) {
					String path = (String) infos.get(position).get("path");
					initList(path);
				} else {
					try {
						// Built from the displayed path, which initList sets to the folder being
						// listed, so it matches the tapped file's location; shapeName keeps only
						// the bare name.
						shapePath = mCurrentPath.getText().toString() + "/"
								+ (String) infos.get(position).get("name");
						shapeName = (String) infos.get(position).get("name");

						AlertDialogs.DialogOnClickListener onclick = new AlertDialogs.DialogOnClickListener() {

							@Override
							public void onClickListener_try(View v,
                                                            Dialog dialog) {

								// Any click other than cancel counts as confirm. The dialog is
								// dismissed before importing, so it is already closed when the
								// activity finishes.
								if (v.getId() == R.id.dialog_cancel) {// 取消
									dialog.dismiss();
								} else {// 确定
									dialog.dismiss();

									importByFile();

								}

							}
						};

						AlertDialogs.getInstance().showCustomViewDialog(
								ShapeFileManageView.this.context, MapzoneConfig
										.getInstance().getAppName(), "是否确定使用该文件中的内容生成要素？",
								false, onclick);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};
	}

	/**
	 * Parent of the folder last listed by any view, or "" at a root. It is null until the first
	 * listing; TextUtils.isEmpty treats null like "", so back then finishes.
	 */
	private String mReturnPath = null;
	public static String shapeName = "";
}
