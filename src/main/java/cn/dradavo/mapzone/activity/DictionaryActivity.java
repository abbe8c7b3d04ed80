/*
 * Lets the user add and delete the items of one domain dictionary, picked by its list position
 * from the intent and shown as a tree. A tap on a tree row stores that item in selectItem. The two
 * buttons add a peer or a child of the selected item, and each row's popup menu offers add-child
 * or delete. Every change is first written as SQL to FL_SYS_BACKUPDICTS through the temp data
 * provider. The in-memory dictionary is then updated, the adapter reloaded from its tree, and
 * initButton run again so the peer button matches the new item count. On an add, the row is
 * inserted before its id is read back, so the in-memory item carries the database id.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.TreeDictionaryAdapter;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class DictionaryActivity extends MzTitleBarActivity {

	/**
	 * Index into Dictionarys.getDictionaryList(). When the extra is missing, initData falls back
	 * to index 0.
	 */
	public static final String INTENT_KEY_DOMAINNAME_DIC_POSITION = "dicPosition";

	private DoMainNameDic dictionary;
	private TreeDictionaryAdapter adapter;
	/**
	 * Item last tapped in the tree, or the single item preselected in initData. It is null until
	 * then, and deleteDictionaryItem sets it back to null when it or any ancestor is deleted.
	 */
	private DictionaryItem selectItem;

	/**
	 * A peer add uses the same parent and level as the chosen item. A child add uses the chosen
	 * item as parent, one level deeper.
	 */
	public static final int ADD_TYPE_PEER = 1;
	public static final int ADD_TYPE_CHILD = 2;

	private TreeDictionaryAdapter.OnItemClickListen onItemListen = new TreeDictionaryAdapter.OnItemClickListen() {

		@Override
		public boolean onItemClick(DictionaryItem dictionaryItem) {

			selectItem = dictionaryItem;

			return false;
		}

		@Override
		public boolean onItemMenuClick(View view, DictionaryItem dictionaryItem) {
			if (dictionaryItem != null)
				showMenuPop(view, dictionaryItem);
			return false;
		}
	};


	private MzOnClickListener viewListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View view) throws Exception {

			DictionaryItem dictionaryItem = selectItem;

			// When nothing is selected, a non-empty list requires a choice first. An empty list
			// lets the very first item be added under a placeholder.
			if (dictionaryItem == null) {

				if (adapter.getCount() > 0) {

					Toast.makeText(view.getContext(), "请先选择一个字典项!", Toast.LENGTH_SHORT).show();

					return;

				} else {
					// The placeholder only supplies the parent id, level and sibling list that
					// addDictionyItem reads. The peer button is hidden while the list is empty, so
					// this path ends up as a child add.
					dictionaryItem = new DictionaryItem("", "0", "", 0L, -1L, 0);
				}
			}

			// Any view other than the peer button, which means the child button, gives a child
			// add.
			int addtype = view.getId() == R.id.btn_add_peer_dictionary ? ADD_TYPE_PEER
					: ADD_TYPE_CHILD;
			addDictionary(dictionaryItem, addtype);

		}
	};

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);

		setContentView(R.layout.activity_dictionary);

		setActionInfo("添加字典项");
		initData();
	}

	private void initData() {
		MZLog.MZStabilityLog("");
		int dicPosition = getIntent().getIntExtra(INTENT_KEY_DOMAINNAME_DIC_POSITION, 0);

		Dictionarys dictionarys = DataManager.getInstance().getDictionarys();

		// The null check below only guards against a null entry. A position outside the list makes
		// List.get throw before it is reached.
		dictionary = dictionarys.getDictionaryList().get(dicPosition);

		if (dictionary != null) {
			setTitle(dictionary.toString());

			ListView listView = (ListView) findViewById(R.id.lv_dictionary_items_dic);

			adapter = new TreeDictionaryAdapter(getBaseContext(), onItemListen, 48, true, 24);
			adapter.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			ArrayList<DictionaryItem> list = dictionary.getTreeDictionary(true);
			adapter.setData(list,true);

			initButton();
			// With exactly one item it is preselected, so either add button works without a tap
			// first.
			if (adapter.getCount() == 1) {
				selectItem = list.get(0);
				adapter.setChoiceItem(selectItem);
			}
			listView.setAdapter(adapter);
		}
		findViewById(R.id.btn_add_child_dictionary).setOnClickListener(viewListen);
		findViewById(R.id.btn_add_peer_dictionary).setOnClickListener(viewListen);

	}

	/**
	 * A peer add needs an existing item to be a sibling of, so the button is hidden while the list
	 * is empty. INVISIBLE keeps its layout space, so the other button does not shift.
	 */
	private void initButton() {
		if (adapter.getCount() > 0) {
			findViewById(R.id.btn_add_peer_dictionary).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.btn_add_peer_dictionary).setVisibility(View.INVISIBLE);


		}
	}

	private void showMenuPop(View anchor, DictionaryItem item) {

		final DictionaryItem dictionaryItem = item;

		ArrayList<Integer> imgList = new ArrayList<Integer>();
		imgList.add(R.drawable.ic_add_menu);
		imgList.add(R.drawable.ic_sketch_delete_pressed);

		ArrayList<String> titleList = new ArrayList<>();
		titleList.add("添 加 子类");
		titleList.add("删 除");

		// Menu positions follow the order of titleList: 0 adds a child, 1 deletes.
		new MListPopupWindow(this, anchor, imgList, titleList, true, new MzOnItemClickListener() {


			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {

					case 0:
						addDictionary(dictionaryItem, ADD_TYPE_CHILD);
						break;

					case 1:
						showDeleteDialog(anchor, dictionaryItem);
						break;

				}
			}
		});
	}
	/**
	 * Asks for confirmation, and the message warns when the item has children. On confirm the
	 * steps run in order: database rows, in-memory removal, adapter reload from the tree, and the
	 * button refresh, which may hide the peer button once the list is empty.
	 */
	public void showDeleteDialog(View view, DictionaryItem selectItem) {
		final DictionaryItem item = selectItem;

		String msg = "确定删除 " + item.getCodeAndName() + " 字典项？";

		if (item.isParent()) {
			final String codeName = item.getCodeAndName();
			msg = codeName + "是父节点，删除的同时会删除所有的子节点。确定执行删除操作？";
		}

		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(view.getContext(), Constances.app_name, msg,
				false, new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View v, Dialog dialog) {

						if (v.getId() == R.id.dialog_sure) {
							deleteDictionaryItem(item);
							dictionary.removeDictionaryById(item.id);
							adapter.setData(dictionary.getTreeDictionary(false),false);
							initButton();

						}

						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Deletes the item's own row by I_ID. For a parent it recurses into each child that has
	 * children of its own, and then deletes every row whose I_PARID is this item. Trace for A with
	 * children B and D, where B has child C. The call deletes A, then recurses into B. That
	 * deletes B and then C through I_PARID=B. Last, I_PARID=A removes B again, with no effect, and
	 * D.
	 */
	private void deleteDictionaryItem(DictionaryItem item) {
		MZLog.MZStabilityLog("");
		// The selection is cleared when it is this item or one of its descendants, so a later add
		// cannot attach to a removed item.
		for (DictionaryItem p = selectItem; p != null; p = p.getParent()) {
			if (p == item) {
				selectItem = null;
				break;
			}
		}

		IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();

		String sql = "DELETE FROM FL_SYS_BACKUPDICTS" + " where I_ID='" + item.id + "'";

		dataProvider.execSql(sql);

		if (item.isParent()) {
			// Deeper descendants are removed first through each child that has children itself.
			List<DictionaryItem> children = item.getChildren();
			if (children != null) {
				for (DictionaryItem child : children) {
					if (child.isParent()) {
						deleteDictionaryItem(child);
					}
				}
			}
			// Limiting to the dictionary's code-table clause keeps rows of other domains that
			// share the parent id.
			sql = "DELETE FROM FL_SYS_BACKUPDICTS" + " where " + dictionary.getCodeTableWhere() + " AND I_PARID='"
					+ item.id + "'";

			dataProvider.execSql(sql);
		}
	}

	/**
	 * Empty name or code shows a toast and keeps the dialog open. A code without '*' must not
	 * already exist in this dictionary. A code that contains '*' skips the duplicate check. The
	 * dialog is dismissed only after addDictionyItem has run.
	 */
	public void addDictionary(final DictionaryItem dictionaryItem, final int addType) {
		MZLog.MZStabilityLog("");
		View view = LayoutInflater.from(this)
				.inflate(R.layout.edit_dictionaryitem_layout, null);

		final EditText etNameValue = (EditText) view.findViewById(R.id.et_name_value);

		final EditText etCodeValue = (EditText) view.findViewById(R.id.et_code_value);

		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(this, view, Constances.app_name,  new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener_try(View view, Dialog dialog) {

				// Both values are trimmed, so input made only of spaces counts as empty.
				String name = etNameValue.getText().toString().trim();

				String code = etCodeValue.getText().toString().trim();


				if(TextUtils.isEmpty(name)){

					AlertDialogs.getInstance();
					AlertDialogs.showShortToast(DictionaryActivity.this, "名称不可以为空");

					return ;
				}

				if(TextUtils.isEmpty(code)){
					AlertDialogs.getInstance();
					AlertDialogs.showShortToast(DictionaryActivity.this, "code不可以为空");
					return ;
				}

				if (!code.contains("*")) {
					if (dictionary.getDicItemByCode(code) != null) {
						AlertDialogs.getInstance();
						AlertDialogs.showShortToast(DictionaryActivity.this, "字典code不可以重复");

						return ;
					}
				}

				addDictionyItem(name, code,dictionaryItem, addType);

				dialog.dismiss();

			}
		});


	}

	/**
	 * Works out parent id, level and order number, then saves the item, updates memory and
	 * refreshes the list. Example, peer add: the item has nJb 2 and its last sibling has iBH 5,
	 * giving level 2 and order 6. Example, child add: an item with nJb 2 and no children gives
	 * level 3 and order 1. The (int) casts cut ids down to int range before they are widened back
	 * to long.
	 */
	private void addDictionyItem(String name, String code,DictionaryItem dictionaryItem, int addType) {
		MZLog.MZStabilityLog("");
		long parentId;
		int level;
		List<DictionaryItem> brothers;

		if (addType == ADD_TYPE_CHILD) {
			parentId = (int) dictionaryItem.id;
			level = dictionaryItem.nJb + 1;

			brothers = dictionaryItem.getChildren();
		} else {
			// For a top-level item there is no parent object, so the siblings come from the
			// dictionary's top-level tree list instead.
			parentId = (int) dictionaryItem.parentId;
			level = dictionaryItem.nJb;
			DictionaryItem parent = dictionaryItem.getParent();
			if (parent != null) {
				brothers = parent.getChildren();
			} else {
				// 第一级
				brothers = dictionary.getTreeDictionary(false);
			}
		}

		int orderNo = 1;
		if (brothers != null && brothers.size() > 0) {
			// The order number is the last sibling's iBH plus one, not the highest iBH. It assumes
			// the siblings are stored in order.
			orderNo = brothers.get(brothers.size() - 1).iBH + 1;
		}
		// The id starts at 0, and saveDictionaryItem replaces it with the database id before the
		// item goes into memory.
		DictionaryItem newItem = new DictionaryItem(name, code, name, 0L, parentId, level, orderNo);

		// 数据库添加
		saveDictionaryItem(newItem);

		// 内存添加
		DataManager.getInstance().getDictionarys().removeDicCacheByName(dictionary.getDoMainName());

		dictionary.add(newItem, true);

		// Expanding the parent makes the new item visible in the reloaded tree.
		newItem.getParent().setExpanded(true);
		adapter.setData(dictionary.getTreeDictionary(false));

		initButton();
	}

	/**
	 * Inserts a row whose values are placed by column position: NULL id, parent id, code, name,
	 * level, two constant 1s, order number and domain name. It then reads I_ID back by code and
	 * domain. Text values go through escapeSql, and numeric values are concatenated directly.
	 */
	private void saveDictionaryItem(final DictionaryItem dictionaryItem) {
		MZLog.MZStabilityLog("");
		IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();

		String domainName = escapeSql(dictionary.getDoMainName());
		String name = escapeSql(dictionaryItem.name);

		String sql = "INSERT INTO FL_SYS_BACKUPDICTS " + "VALUES(NULL," + dictionaryItem.parentId + ","
				+ "'" + escapeSql(dictionaryItem.code) + "'" + "," + "'" + name + "'" + "," + dictionaryItem.nJb
				+ "," + 1 + "," + 1 + ","+ dictionaryItem.iBH + "," + "'" + domainName + "'" + 	")";

		dataProvider.execSql(sql);

		sql = "SELECT I_ID FROM FL_SYS_BACKUPDICTS WHERE C_CODE='" + escapeSql(dictionaryItem.code) + "' AND " + "C_DOMAINNAME='"
				+ domainName + "' ORDER BY I_ID DESC";

		// The row is found by code and domain, newest I_ID first, because a code containing '*'
		// may appear on several rows.
		RecordSet set = dataProvider.rawQuery(sql);

		// When several rows share the code, the newest row's id is taken. A non-numeric id leaves
		// 0, and no row leaves the id unchanged.
		if (set != null && set.size() > 0) {
			String idStr = set.get(0).getValue(0);
			int id = 0;
			try {
				id = Integer.parseInt(idStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dictionaryItem.id = id;
		}
	}

	// Doubles single quotes so the value can sit inside an SQL string literal.
	private static String escapeSql(String value) {
		// Example: the input O'Neil becomes O''Neil. A null value stays null, and concatenating it
		// later produces the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}
}
