/*
 * Shows the non-system fields of one map layer's table and lets the user reorder them in a
 * bulk-order mode. initData reads the layer and table names from the intent and loads the filtered
 * fields into structFields. initView then binds that list to a drag-drop list adapter, and
 * onResume reloads it so fields added in the field editor appear. Pin-to-top and pin-to-bottom
 * reorder structFields in place, using the row positions the adapter reports as selected. Save
 * writes the order back to the table's field list and to the metadata table in one UPDATE, then
 * reloads.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LayerField2Adapter;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzone.wiget.DragDropListView;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

/**
 * 图层字段查看与排序
 */
public class LayerFieldActivity extends MzTitleBarActivity {
	private DragDropListView lv_layer_field;
	private TextView tv_layer_name;
	private LayerField2Adapter layerFieldAdapter;
	private String layerName;
	/**
	 * Working list of shown fields. It is replaced on each reload and reordered in place during
	 * bulk ordering, so its indexes must match the positions the adapter hands back.
	 */
	public ArrayList<StructField> structFields;
	private String tableName;

	private ButtonBar buttonBar;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_layer_field);
		this.setTitle("图层字段");
		this.setActionInfo("图层字段");
		MZLog.MZStabilityLog("LayerFieldActivity，图层字段");
		initData();
		initView();
	}

	@Override
	protected void onResume_try() throws Exception {
		// The adapter is null when no table name arrived, since initView then skips creating it.
		if (layerFieldAdapter != null) {
			layerFieldAdapter.setData(getStructField());
			layerFieldAdapter.notifyDataSetChanged();
		}
		super.onResume_try();
	}

	private ArrayList<StructField> getStructField() {
		// 获取字段和顺序
		Table table = DataManager.getInstance().getTableByName(tableName);
		// If the table is not found, the previous list is returned unchanged, which is null before
		// any successful load.
		if (null != table) {
			structFields = getStructFields(table);
		}
		return structFields;
	}

	private void initData() {
		Intent intent = getIntent();
		layerName = intent.getStringExtra("FeatureLayerName");
		tableName = intent.getStringExtra("TableName");
		// Must run before initView, because the adapter is built from the structFields loaded
		// here.
		getStructField();
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				showMorePop(v);
			}
		});

	}

	private void showMorePop(View v) {
		ArrayList<Integer> icons = new ArrayList<>();
		icons.add(R.drawable.ic_add_menu);
		icons.add(R.drawable.sort_feature);
		ArrayList<String> titles = new ArrayList<>();
		titles.add("添加字段");
		titles.add("字段排序");
		new MListPopupWindow(this, v, icons,
				titles, false, new MzOnItemClickListener() {
					@Override
					public void onItemClick_try(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
			
						case 0:
							setActionInfo("添加字段");
							addStructField();
							break;
						case 1:
							setActionInfo("字段排序");
							sortFields();
							break;
						default:
							break;
						}
					}
				});

	}

	private void sortFields() {
		// Swaps the layer-name header for the bulk-order bar and puts the adapter into selection
		// mode; cancel and save switch both back.
		findViewById(R.id.ll_feature_name).setVisibility(View.GONE);
		findViewById(R.id.ll_bulkorder).setVisibility(View.VISIBLE);
		TextView bulkorder_zhiding = (TextView) findViewById(R.id.bulkorder_zhiding);
		TextView bulkorder_zhidi = (TextView) findViewById(R.id.bulkorder_zhidi);
		TextView bulkorder_cancel = (TextView) findViewById(R.id.bulkorder_cancel);
		TextView bulkorder_save = (TextView) findViewById(R.id.bulkorder_save);
		bulkorder_zhiding.setOnClickListener(onClickListener);
		bulkorder_zhidi.setOnClickListener(onClickListener);
		bulkorder_cancel.setOnClickListener(onClickListener);
		bulkorder_save.setOnClickListener(onClickListener);
		layerFieldAdapter.setBulkOrder(true);
		layerFieldAdapter.notifyDataSetChanged();

	}

	private void addStructField() {
		Intent intent = new Intent(LayerFieldActivity.this,
				StructFieldActivity.class);
		intent.putExtra("openStatus", 1);
		// Passes this table's name so the field editor works on the same table; the new field
		// shows up when onResume reloads the list.
		intent.putExtra("tableName", tableName);
		startActivity(intent);
	}

	/**
	 * 获得符合的结构字段（除系统字段）
	 * 
	 * @param table
	 *            表对象
	 * @return 过滤后的字段列表
	 */
	private ArrayList<StructField> getStructFields(Table table) {
		ArrayList<StructField> structFields2 = new ArrayList<StructField>();
		for (StructField strField : table.getStructFields()) {
			// The commas stop partial matches: "pk_uid" becomes ",PK_UID," and is skipped, while a
			// field named "AREA" gives ",AREA,", which is not found inside ",MZAREA,", so it is
			// kept.
			if (!",MZAREA,MZLENGTH,PK_UID,MZGUID,".contains(
							"," + strField.sFieldName.toUpperCase() + ",")) {
				structFields2.add(strField);
			}

		}
		return structFields2;
	}

	private void initView() {
		lv_layer_field = (DragDropListView) findViewById(R.id.lv_layer_field);

		// Without a table name no adapter is created and the list stays empty.
		if (!TextUtils.isEmpty(tableName)) {
			layerFieldAdapter = new LayerField2Adapter(this, structFields,
					tableName);
			lv_layer_field.setDragDropAdapter(layerFieldAdapter);
		} else {
			Toast.makeText(this, "没有获取到表名", Toast.LENGTH_LONG).show();
		}

		tv_layer_name = (TextView) findViewById(R.id.tv_layer_name);
		tv_layer_name.setText(layerName);

	}

	@Override
	protected boolean keycodeBack() {

		return false;
	}

	MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			// Pin to top. The selected indexes are resolved to fields before anything is removed,
			// so the positions stay valid. Example: [A,B,C,D] with selections "2","0" gives [C,A],
			// then [B,D] after removal, then [C,A,B,D]. Selection order decides the new order.
			if (v.getId() == R.id.bulkorder_zhiding) {
				ArrayList<String> clickPoints = layerFieldAdapter
						.getClickPoints();
				ArrayList<StructField> clickFields = new ArrayList<StructField>();
				int length = clickPoints.size();
				for (int i = 0; i < length; i++) {
					String clickPoint = clickPoints.get(i);
					// Each click point is a decimal index string into structFields.
					StructField f = structFields.get(Integer
							.parseInt(clickPoint));
					clickFields.add(f);
				}
				int fLength = clickFields.size();
				for (int j = 0; j < fLength; j++) {
					StructField structField = clickFields.get(j);
					structFields.remove(structField);
				}
				for (int j = 0; j < fLength; j++) {
					StructField structField = clickFields.get(j);
					structFields.add(j, structField);
				}
				layerFieldAdapter.setData(structFields);
				layerFieldAdapter.resetClickPoints();
				layerFieldAdapter.notifyDataSetChanged();
			} else if (v.getId() == R.id.bulkorder_zhidi) {
				ArrayList<String> clickPoints = layerFieldAdapter
						.getClickPoints();

				ArrayList<StructField> clickFields = new ArrayList<StructField>();
				int length = clickPoints.size();
				for (int i = 0; i < length; i++) {
					String clickPoint = clickPoints.get(i);
					StructField f = structFields.get(Integer
							.parseInt(clickPoint));
					clickFields.add(f);
				}
				int fLength = clickFields.size();
				for (int j = 0; j < fLength; j++) {
					StructField structField = clickFields.get(j);
					structFields.remove(structField);
				}
				for (int j = 0; j < fLength; j++) {
					StructField structField = clickFields.get(j);
					structFields.add(structField);
				}
				layerFieldAdapter.setData(structFields);
				layerFieldAdapter.resetClickPoints();
				layerFieldAdapter.notifyDataSetChanged();
			} else if (v.getId() == R.id.bulkorder_cancel) {
				findViewById(R.id.ll_feature_name).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_bulkorder).setVisibility(View.GONE);
				// Cancel discards the in-memory order by reloading the fields from the table.
				structFields = getStructField();
				layerFieldAdapter.setData(structFields);
				layerFieldAdapter.resetClickPoints();
				layerFieldAdapter.setBulkOrder(false);
				layerFieldAdapter.notifyDataSetChanged();
			} else if (v.getId() == R.id.bulkorder_save) {

				Table table = DataManager.getInstance()
						.getTable(tableName);

				// 先将字段移除，然后再将集合里的按照集合的排序顺序添加回去
				int fSize = structFields.size();
				// Removing every listed field and then adding them back in list order moves them
				// to the end of the table's structure list in the new order. Fields filtered out
				// of structFields, such as the system ones, stay ahead of them.
				for (int i = 0; i < fSize; i++) {
					StructField f = structFields.get(i);
					table.getStructInfo().getStructFields().remove(f);
				}
				String when = "";
				for (int i = 0; i < fSize; i++) {
					StructField f = structFields.get(i);
					String fieldName = f.sFieldName.toUpperCase();
					table.getStructInfo().getStructFields().add(f);
					// Builds one WHEN per field mapping its upper-cased name to its list index.
					// For example, [NAME, CODE] gives WHEN S_FIELDNAME = 'NAME' THEN '0' WHEN
					// S_FIELDNAME = 'CODE' THEN '1'.
					if (TextUtils.isEmpty(when)) {
						when = " WHEN S_FIELDNAME = '" + fieldName
								+ "' THEN  '" + i + "'";
					} else {
						when = when + "  WHEN S_FIELDNAME = '" + fieldName
								+ "' THEN  '" + i + "'";
					}
				}

				String conditionalSql = "";
				if (!TextUtils.isEmpty(when)) {
					// Rows of this table that match no WHEN keep their I_FIELDID through the ELSE
					// branch.
					conditionalSql = "UPDATE " + DBConstant.TN_TABLEMETADATA
							+ "  SET  I_FIELDID  =  CASE  " + when
							+ "  ELSE  I_FIELDID END WHERE S_TABLEID =  '"
							+ table.tableEntity.tableId + "'";
				} else {
					conditionalSql = when;
				}
				table.getDataProvider().execSql(conditionalSql);
				findViewById(R.id.ll_feature_name).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_bulkorder).setVisibility(View.GONE);
				// Reloads after saving so the list shows the order as the table now holds it.
				structFields = getStructField();
				layerFieldAdapter.setData(structFields);
				layerFieldAdapter.resetClickPoints();
				layerFieldAdapter.setBulkOrder(false);
				layerFieldAdapter.notifyDataSetChanged();

			}
		}
	};

}
