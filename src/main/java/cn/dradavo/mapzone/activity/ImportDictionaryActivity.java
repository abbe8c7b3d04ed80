/*
 * Imports selected domain dictionaries from a zdb SQLite file, whose path comes from the intent,
 * into the app's temp data provider. On start it reads the distinct C_DOMAINNAME values from the
 * file into a selectable list. A button bar offers select all, invert and import. Import runs in
 * MzCommonTask: it attaches the file, copies the FL_SYS_BACKUPDICTS rows for each selected name
 * not already present, and detaches it. The result step refreshes the dictionaries, shows a toast,
 * deletes the ImportDictionaryCache directory and finishes on success; back also deletes that
 * directory.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.TemplateDicListAdapter;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class ImportDictionaryActivity extends MzTitleBarActivity {
	/**
	 * 附加的名字
	 */
	public static final String DB_ALIAS_NAME = "DIC";
	public static final String INTENT_KEY_ZDB_PATH = "zdbPath";

	private TemplateDicListAdapter dicListAdapter;
	private String zdbPath;

	@Override
	protected boolean keycodeBack() {
		deleteImprotDicCache();
		return false;
	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_import_dictionary);
		setTitle("选择导入的字典");
		setActionInfo("选择导入的字典");
		MZLog.MZStabilityLog("ImportDictionaryActivity，选择导入的字典");
		// initData must come first, because initView opens the database at zdbPath.
		initData();
		initView();
	}

	private void initView() {
		ListView lv = (ListView) findViewById(R.id.lv_dictionary_list_import_activity);
		dicListAdapter = new TemplateDicListAdapter(this);
		dicListAdapter.setState(2);
		ArrayList<DoMainNameDic> dicInfo = getDictionaryList(zdbPath);
		dicListAdapter.setData(dicInfo);
		lv.setAdapter(dicListAdapter);
		initButtonBar();
	}

	/**
	 * 初始化ButtonBar
	 */
	private void initButtonBar() {
		ButtonBar importButtonBar = (ButtonBar) findViewById(R.id.btn_line_import_activity);
		ArrayList<ButtonBar.ButtonContent> barContents = new ArrayList<ButtonBar.ButtonContent>();
		barContents.add(new ButtonBar.ButtonContent(1, "全选",
				R.drawable.ic_all_select_pressed + ""));
		barContents.add(new ButtonBar.ButtonContent(1, "反选",
				R.drawable.ic_inverse_pressed + ""));
		barContents.add(new ButtonBar.ButtonContent(1, "导入",
				R.drawable.ic_import_data_normal + ""));
		importButtonBar.setContent(barContents);
		importButtonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {
			@Override
			public void onBarClick(View v, int position) {
				// Positions follow the order barContents was filled: 0 select all, 1 invert, 2
				// import.
				switch (position) {
					case 0:
						dicListAdapter.selectAll();
						break;
					case 1:
						dicListAdapter.reverseSelect();
						break;
					case 2:
						importDictionaries();
						break;
				}
			}

			@Override
			public void onBarClosed() {

			}
		});
	}

	private void importDictionaries() {
		final MzCommonTask commonTask = new MzCommonTask(context, R.string.load_data, false,
				new CommonTaskListener() {
					@Override
					public Boolean doingOperate() {
						setActionInfo("开始导入字典项");
						ArrayList<DoMainNameDic> selectDictList = dicListAdapter.getSelect();
						IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
						boolean result = true;
						try {
							// Quotes in the path are doubled so it stays one SQL literal, e.g. a'b
							// becomes 'a''b'.
							dataProvider.rawQuery("ATTACH DATABASE '" + escapeSql(zdbPath) + "' AS '" + DB_ALIAS_NAME + "'");
							for (DoMainNameDic doMainNameDic : selectDictList) {
								String doMainName = doMainNameDic.getDoMainName();
								// A name already present, compared case-insensitively, is skipped
								// whole, so its rows are never merged or replaced.
								if (doMainNameIsExist(doMainName)) {
									// 已经存在了 不进行操作
									continue;
								}
								// INSERT ... SELECT * copies by column position, so both
								// FL_SYS_BACKUPDICTS tables need the same column layout.
								String sql = "INSERT INTO FL_SYS_BACKUPDICTS SELECT * FROM " + DB_ALIAS_NAME + ".FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='"
										+ escapeSql(doMainNameDic.getDoMainName()) + "'";
								dataProvider.execSql(sql);
							}
							dataProvider.rawQuery("DETACH DATABASE '" + DB_ALIAS_NAME + "'");
						} catch (Exception e) {
							e.printStackTrace();
							result = false;
							try {
								// If a statement fails, the alias is detached here in its own try,
								// so a second error is only printed and the result stays false.
								dataProvider.rawQuery("DETACH DATABASE '" + DB_ALIAS_NAME + "'");
							} catch (Exception detachException) {
								detachException.printStackTrace();
							}
						}
						return result;
					}

					@Override
					public boolean resultOperate(Context context, Object result) {
						// The refresh runs on failure too, so dictionaries inserted before the
						// error show up in the in-memory list.
						DataManager.getInstance().getDictionarys().refreshData();
						boolean isSuccess = (boolean) result;
						String message = isSuccess ? "字典导入成功" : "字典导入失败";
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
						deleteImprotDicCache();
						if (isSuccess) {
							// On failure the screen stays open and the selection remains available
							// for another attempt.
							finish();
						}
						return false;
					}

					@Override
					public void resultCancel(Context context) {

					}
				});
		commonTask.execute();
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 删除zdb 缓存数据
	 */
	private void deleteImprotDicCache() {
		String cacheDataDir = getCacheDataDir();
		FileUtils.deleteDir(cacheDataDir);
	}

	public String getCacheDataDir() {
		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
		return mapzoneConfig.getMZRootPath() + "/ImportDictionaryCache/";
	}

	/**
	 * 判断doMainName 是否已经存在
	 */
	private boolean doMainNameIsExist(String doMainName) {
		DataManager dataManager = DataManager.getInstance();
		List<DoMainNameDic> dictionaryList = dataManager.getDictionarys().getDictionaryList();
		for (DoMainNameDic doMainNameDic : dictionaryList) {
			// Each selected name rescans the whole loaded dictionary list.
			if (doMainNameDic.getDoMainName().equalsIgnoreCase(doMainName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取zdb文件中的字典信息
	 *
	 * @param zdbPath zdb文件路径
	 * @return 字典信息
	 */
	private ArrayList<DoMainNameDic> getDictionaryList(String zdbPath) {
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "SELECT DISTINCT C_DOMAINNAME FROM FL_SYS_BACKUPDICTS";
		Cursor cursor = null;
		ArrayList<DoMainNameDic> doMainNameDics = new ArrayList<>();
		try {
			cursor = sqLiteDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String doMainName = cursor.getString(0);
				doMainNameDics.add(new DoMainNameDic(doMainName));
			}
		} finally {
			// The cursor and database are closed even if the query throws; an empty table yields
			// an empty list.
			if (cursor != null) {
				cursor.close();
			}
			sqLiteDatabase.close();
		}
		return doMainNameDics;
	}

	private void initData() {
		Intent intent = getIntent();
		zdbPath = (String) intent.getSerializableExtra(INTENT_KEY_ZDB_PATH);
	}
}
