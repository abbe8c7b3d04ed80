/*
 * Lists every domain dictionary held by DataManager's Dictionarys and manages them. The title-bar
 * menu adds a dictionary by name or opens OpenZdbActivity to import one. Each row's menu edits the
 * dictionary, by opening DictionaryActivity with the row position, or deletes it. A button bar
 * handles select-all, invert, bulk delete and cancel. Deleting removes every FL_SYS_BACKUPDICTS
 * row that matches the dictionary's code-table clause through the temp data provider, and removes
 * the dictionary from the in-memory list. onResume reloads the list, so changes made in
 * DictionaryActivity show on return.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.TemplateDicListAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class DictionaryManagerActivity extends MzTitleBarActivity {

	public static final String DIC_STORE_NAME = "dicStorehouseName";

	private Dictionarys dictionarys;

	private ListView lvDictionarys;

	private TemplateDicListAdapter dicListAdapter;

	private final int EDIT_DICTIONARY = 0x0f;

	private final int CREATE_DICTIONARY = 0x10;

	private ButtonBar buttonBar;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_templatedictionary_main);

		setActionInfo("字典管理");

		setTitle("字典管理");
		initData();
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				showMorePop(v);

			}
		});

		initViews();
	}

	@Override
	protected void onResume_try() throws Exception {
		super.onResume_try();

		// Same null guard as showMorePop. Without a loaded Dictionarys there is nothing to list.
		if (dictionarys != null) {
			dicListAdapter.setData(dictionarys.getDictionaryList());
		}

	}

	private void initData() {

		dictionarys = DataManager.getInstance().getDictionarys();

	}

	private void initListView() {

		// The adapter subclass reads from the shared dictionary list and routes the row menu, row
		// tap and bulk delete back into this activity.
		dicListAdapter = new TemplateDicListAdapter(this) {
			@Override
			public void updateData() {

				data = dictionarys.getDictionaryList();
				hasMore = true;
			}

			@Override
			protected void onMClick(final View v, final int itemPositon) {
				super.onMClick(v, itemPositon);

				ArrayList<Integer> imgList = new ArrayList<>();
				imgList.add(R.drawable.ic_add_menu);
				imgList.add(R.drawable.ic_sketch_delete_pressed);

				ArrayList<String> titleList = new ArrayList<>();
				titleList.add("编辑字典");
				titleList.add("删 除");

				// Menu positions follow titleList: 0 edits, 1 deletes.
				new MListPopupWindow(v.getContext(), v, imgList, titleList, true, new MzOnItemClickListener() {
					@Override
					public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0:

								editDictionary(itemPositon);
								break;
							case 1:
								DoMainNameDic dic = dictionarys.getDictionaryList().get(itemPositon);
								showDeleteDialog(view, dic);
								break;

						}
					}
				});

			}

			// On confirm the rows are deleted from the database first. The same object is then
			// removed from the shared list, and the adapter is reloaded from that list.
			public void showDeleteDialog(View view, final DoMainNameDic dic) {
				final DoMainNameDic doMainNameDic = dic;

				String deleteMsg = "确定删除" + dic.toString() + "字典？";

				AlertDialogs.getInstance();
				AlertDialogs.showCustomViewDialog(view.getContext(), Constances.app_name, deleteMsg,
						false, new AlertDialogs.DialogOnClickListener() {

							@Override
							public void onClickListener_try(View v, Dialog dialog) {

								if (v.getId() == R.id.dialog_sure) {
									deleteDictionary(doMainNameDic);
									dictionarys.getDictionaryList().remove(doMainNameDic);

									dicListAdapter.setData(dictionarys.getDictionaryList());

								}

								dialog.dismiss();
							}
						}).show();

			}

			@Override
			public void deleteSelectFromData() {

				SparseArray cacheData = new SparseArray<>();

				for (int i = 0; i < data.size(); i++) {
					cacheData.put(i, data.get(i));
				}

				// data is cleared only after it has been copied, since the selected indices refer
				// to positions in the old list.
				data.clear();

				for (int i = 0; i < selectIndex.size(); i++) {

					final int index = selectIndex.keyAt(i);

					DoMainNameDic del = (DoMainNameDic) cacheData.get(index);
					deleteDictionary(del);
					cacheData.delete(index);

				}

				for (int i = 0; i < cacheData.size(); i++) {
					((List) data).add(cacheData.valueAt(i));
				}

				// Selected indices refer to positions before the delete, so they are cleared and
				// cannot mark shifted rows.
				selectIndex.clear();

			}

			@Override
			protected void onMContainerClick(View view, int position) {

				editDictionary(position);
			}

			// DictionaryActivity reads this position as an index into getDictionaryList(). The
			// adapter rows must therefore be in the same order as that list.
			private void editDictionary(int position) {

				Intent intent = new Intent(context, DictionaryActivity.class);

				intent.putExtra(DictionaryActivity.INTENT_KEY_DOMAINNAME_DIC_POSITION, position);

				DictionaryManagerActivity.this.startActivity(intent);

			}
		};

		lvDictionarys.setAdapter(dicListAdapter);
	}

	/**
	 * Touches only the database. Each caller removes the dictionary from the in-memory list
	 * itself.
	 */
	private void deleteDictionary(DoMainNameDic dic) {
		MZLog.MZStabilityLog("");
		IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();

		String delete = "DELETE FROM FL_SYS_BACKUPDICTS" + " where " + dic.getCodeTableWhere();

		dataProvider.execSql(delete);
	}

	private void initViews() {

		lvDictionarys = (ListView) findViewById(R.id.aty_showlistd_main_lv);

		buttonBar = (ButtonBar) findViewById(R.id.list_delete_bar);

		ArrayList<ButtonBar.ButtonContent> barContents = new ArrayList<>();

		barContents.add(new ButtonBar.ButtonContent(1, "全选", R.drawable.ic_all_select_pressed + ""));
		barContents.add(new ButtonBar.ButtonContent(1, "反选", R.drawable.ic_inverse_pressed + ""));
		barContents.add(new ButtonBar.ButtonContent(1, "删除", R.drawable.ic_sketch_delete + ""));
		barContents.add(new ButtonBar.ButtonContent(1, "取消", R.drawable.ic_sketch_giveup + ""));

		buttonBar.setContent(barContents);

		buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {

			@Override
			public void onBarClick(View v, int position) {
				// Positions follow the order of barContents: select all, invert, delete, cancel.
				switch (position) {

					case 0:
						dicListAdapter.selectAll();
						break;
					case 1:
						dicListAdapter.reverseSelect();
						break;
					case 2:
						dicListAdapter.deleteSelect();
						break;
					case 3:
						dicListAdapter.setState(0);

						buttonBar.setVisibility(View.GONE);
						break;
					default:
						break;

				}
			}

			@Override
			public void onBarClosed() {

			}
		});

		initListView();
	}

	private void showMorePop(View view) {
		if (dictionarys == null) {
			AlertDialogs.getInstance();
			AlertDialogs.showShortToast(this, "请打开数据后，在进行操作");
			return;
		}

		ArrayList<Integer> imgList = new ArrayList<>();
		imgList.add(R.drawable.ic_add_menu);
		imgList.add(R.drawable.ic_import_data_normal);

		ArrayList<String> titleList = new ArrayList<>();
		titleList.add("添加字典");
		titleList.add("导入字典");

		new MListPopupWindow(this, view, imgList, titleList, false, new MzOnItemClickListener() {
			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						// Starting an add resets the adapter state and hides the bulk bar, as the
						// cancel button does.
						dicListAdapter.setState(0);


						buttonBar.setVisibility(View.GONE);

						showNameEdit();
						break;

					case 1:
						Intent intent = new Intent(DictionaryManagerActivity.this, OpenZdbActivity.class);
						intent.putExtra("openWith", 2);

						startActivity(intent);
						break;

				}
			}
		});
	}

	public void showNameEdit() {
		MZLog.MZStabilityLog("");
		View view = LayoutInflater.from(this)

				.inflate(R.layout.singleline_edittext_layout,

						null);

		TextView tv = (TextView) view.findViewById(R.id.tv_name_lable);

		tv.setText("字典名称");

		final EditText et = (EditText) view.findViewById(R.id.singleline_edittext_et);

		et.setHint("请输入字典名称");

		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(this, view, Constances.app_name,  new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener_try(View view, Dialog dialog) {

				// The name is not trimmed, so a name made only of spaces passes the empty check.
				String dicName = et.getText().toString();

				if(TextUtils.isEmpty(dicName)){
					AlertDialogs.getInstance();
					AlertDialogs.showShortToast(DictionaryManagerActivity.this, "填写名称不可以为空");
					return;
				}

				// The existence check looks at the dictionaries in memory and at rows in
				// FL_SYS_BACKUPDICTS with this domain name.
				if (isExitDOMAINNAME(dicName)) {
					Toast.makeText(getBaseContext(), "字典名已存在，请重新填写", Toast.LENGTH_LONG).show();

					return ;
				}

				// No SQL runs here. The new dictionary is added to the in-memory list and the list
				// is reloaded.
				DoMainNameDic domainNameDic = createDictionary(dicName);

				dictionarys.addDoMainNameDic(domainNameDic);

				dicListAdapter.setData(dictionarys.getDictionaryList());

				dialog.dismiss();

			}
		});
	}

	/**
	 * Returns true on the first in-memory dictionary whose toString() equals the name, without
	 * querying. Only otherwise does it look for any FL_SYS_BACKUPDICTS row with that domain name,
	 * stopping at one row.
	 */
	private boolean isExitDOMAINNAME(String dicName) {
		setActionInfo("字典管理是否存在字典域");
		MZLog.MZStabilityLog("");
		for (Object dic : dictionarys.getDictionaryList()) {
			if (dic != null && dicName.equals(dic.toString()))
				return true;
		}
		// Single quotes are doubled so the name stays inside the SQL string literal.
		String sql = "SELECT *  FROM FL_SYS_BACKUPDICTS  WHERE C_DOMAINNAME='" + dicName.replace("'", "''") + "' limit 1";

		RecordSet recordSet = DataManager.getInstance().getTempDataProvider().rawQuery(sql);

		if (recordSet != null && recordSet.size() > 0)
			return true;
		return false;
	}

	private DoMainNameDic createDictionary(String dicName) {
		MZLog.MZStabilityLog("");
		return new DoMainNameDic(dicName);
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}

}
