/*
 * Lets the user edit the text label of one map feature layer and save it back to the layer. The
 * layer is looked up by the name passed in the intent. Its existing label tree is flattened into
 * up to four single-field slots that all share one text symbol. Each time the slot count, field
 * choice or text size changes, initLabel rebuilds a label tree from the slots and draws it in the
 * preview view with the sample values A to D. When the user presses back, keycodeBack checks that
 * every slot has a field, then save writes the tree, the visible scale range and the map XML.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ShowZoomUtil;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.LabelTestView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

/**
 * The label style is held in one shared testSymbol: initLabel and saveLabel assign it to every
 * slot, so a colour or size change applies to all slots at once.
 */
public class FeatureLayerLabelActivity extends MzTitleBarActivity implements ColorPickerDialog.OnColorPickerListener {

	/**
	 * Label tree built from the slots by initLabel; it is null when there are no slots.
	 */
	private ILabel iLabel;
	private FeatureLayer featureLayer;
	private String featureLayerName;

	private FrameLayout colorLayout;

	private Spinner sizeSpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the strings "1" to "19", so spinner position p shows size p + 1.
	 */
	private List<String> textSizes = new ArrayList<String>();
	private RadioGroup labelGroup;

	private Spinner labelTextOne;
	private Spinner labelTextTwo;
	private Spinner labelTextThree;
	private Spinner labelTextFour;
	private ArrayAdapter<String> labelTextAdapter;// 字段适配器
	/**
	 * Index 0 is the placeholder "A", meaning no field is chosen; fieldAliasNames runs in step
	 * with it, so a spinner position indexes both lists.
	 */
	private List<String> fieldNames = new ArrayList<String>();// 字段的列名
	private List<String> fieldAliasNames = new ArrayList<String>();// 显示字段的别名

	/**
	 * Slots in display order, from 0 to at most 3; the order matches the depth-first order of the
	 * leaves in the tree that initLabel builds.
	 */
	private List<LabelSingle> labelSingles = new ArrayList<LabelSingle>();

	private CheckBox showlabel;
	private LabelTestView labelYuLan;

	/**
	 * Field name chosen for each slot; it holds fieldNames.get(0) until that slot's spinner
	 * reports a selection.
	 */
	private String[] labelSinglesExpression = new String[4];

	private String tableName;// 图层要素的 表名
	private DataManager dataManager;// 管理器

	/**
	 * Replaced in initData by the symbol of the first leaf of an existing label, if there is one.
	 */
	private SimpleTextSymbol testSymbol = null;

	/**
	 * Preview text for slots 0 to 3; initLabel shows these in place of real field values.
	 */
	private String[] previewExpressionValues = new String[] { "A", "B", "C", "D" };

	/**
	 * 异常监听：弹出颜色选择监听
	 */
	private MzOnClickListener colorListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			setActionInfo("点击颜色监听");
			// The picker opens on the current colour, and the chosen colour comes back through
			// onOk.
			int initialColor = testSymbol.getColor();
			ColorPickerDialog colorDialog = new ColorPickerDialog(FeatureLayerLabelActivity.this, initialColor, null,
					getString(R.string.confirm), getString(R.string.btn_cancel), FeatureLayerLabelActivity.this);
			colorDialog.show();
		}
	};

	/**
	 * 异常监听：点击大小
	 */
	private MzOnItemSelectedListener sizeListener = new MzOnItemSelectedListener() {

		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
			setActionInfo("点击大小监听");
			// Spinner position 6 holds "7", so the size is set to 7f and the preview is rebuilt.
			testSymbol.setTextSize(Float.parseFloat(textSizes.get(position)));
			initLabel();
		}

		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {

		}
	};

	/**
	 * 是否显示Label的监听
	 */
	private MzCOnCheckedChangeListener showLabelListener = new MzCOnCheckedChangeListener() {

		@Override
		public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {
			// Takes effect on the layer at once, not only on save.
			featureLayer.setLabelVisible(isChecked);
		}

	};

	/**
	 * 异常监听：改变分组
	 */
	private RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int changeSize = 0;
			if (checkedId == R.id.label_radio_clean) {// 清除所有标注
				changeSize = 0;
			} else if (checkedId == R.id.label_radio_one) {
				changeSize = 1;
			} else if (checkedId == R.id.label_radio_two) {
				changeSize = 2;
			} else if (checkedId == R.id.label_radio_three) {
				changeSize = 3;
			} else if (checkedId == R.id.label_radio_four) {
				changeSize = 4;
			}

			// Grows or shrinks the slot list to the checked count. New slots point at the
			// placeholder field, so keycodeBack blocks saving until a field is picked for them;
			// removing slots drops them from the end.
			if (changeSize > labelSingles.size()) {
				while (labelSingles.size() < changeSize) {
					LabelSingle labelSingle = new LabelSingle(testSymbol,
							"[" + fieldNames.get(0) + "]");

					labelSingles.add(labelSingle);
				}
			} else if (changeSize < labelSingles.size()) {
				while (labelSingles.size() > changeSize) {
					labelSingles.remove(labelSingles.size() - 1);
				}
			}

			initLabel();
		}

	};

	/**
	 * 异常监听：测试1选择变化
	 */
	private MzOnItemSelectedListener textOneListener = new MzOnItemSelectedListener() {

		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The spinner lists alias names, but the position maps to the column name through
				// the parallel fieldNames list.
				labelSinglesExpression[0] = fieldNames.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {

		}
	};

	/**
	 * 异常监听：测试2选择变化
	 */
	private MzOnItemSelectedListener textTwoListener = new MzOnItemSelectedListener() {

		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
			try {
				labelSinglesExpression[1] = fieldNames.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {

		}
	};

	/**
	 * 异常监听：测试3选择变化
	 */
	private MzOnItemSelectedListener textThreeListener = new MzOnItemSelectedListener() {

		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
			try {
				labelSinglesExpression[2] = fieldNames.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {

		}
	};

	/**
	 * 异常监听：测试4选择变化
	 */
	private MzOnItemSelectedListener textFourListener = new MzOnItemSelectedListener() {

		@Override
		public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
			try {
				labelSinglesExpression[3] = fieldNames.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected_try(AdapterView<?> parent) {

		}
	};

	private EditText etZoomOutLabel;// 显示比例尺
	private EditText etZoomInLabel;// 放大比例尺

	private MzOnClickListener viewListen = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			showSettingShowLabelDialog();
		}
	};

	@Override
	protected boolean keycodeBack() {
		// With no radio button checked, nothing is validated or saved.
		if (labelGroup.getCheckedRadioButtonId() == -1) {
			return false;
		}
		// With 无 checked, the sample label that initData adds for the preview is no slot: none is
		// asked for, none is saved.
		if (labelGroup.getCheckedRadioButtonId() == R.id.label_radio_clean) {
			labelSingles.clear();
		}
		// Any slot still set to the placeholder field brings up the discard prompt and consumes
		// the back press (returns true).
		for (int i = 0; i < labelSingles.size(); i++) {
			if (labelSinglesExpression[i].equals(fieldNames.get(0))) {
				showDialog();
				return true;
			}
		}
		
		// The map is refreshed only after save has stored the label, so the redraw uses the new
		// settings.
		save();
		
		MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
		
		return false;
	}

	/**
	 * Asks whether to drop the changes. Cancel keeps the screen open; the other button finishes
	 * the activity without calling save.
	 */
	private void showDialog() {
		AlertDialogs dialogs = AlertDialogs.getInstance();
		dialogs.showCustomViewDialog(context, Constances.app_name,
				"还有未选择的标注字段"+","+"是否放弃修改?", false, new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View view, Dialog dialog) {
						dialog.dismiss();
						if (view.getId() == R.id.dialog_cancel) {
							return;
						}
						// Pops this screen from the application's own stack before finishing.
						MapzoneApplication.getInstance().removeStack(0);
						FeatureLayerLabelActivity.this.finish();
					}
				});
	}

	@Override
	public boolean beforeActivityFinish() {
		return super.beforeActivityFinish();
	}

	/**
	 * initLabel runs first so that iLabel reflects the current slots and fields; the layer and the
	 * XML are then written from that tree.
	 */
	private void save() {
		MZLog.MZStabilityLog("");
		initLabel();
		// When there are zero slots, iLabel is null, and the layer's label is set to null.
		if (iLabel != null)
			saveLabel(iLabel);

		featureLayer.setiLabel(iLabel);
		
		saveLabelZoom();

		// 保存标注信息到本地
		XmlMapManager.getInstance(this).saveXml( MapzoneApplication.getInstance().getMainMapControl() );

	}

	/**
	 * The "zoom out" field becomes the layer's minimum label-visible scale and the "zoom in" field
	 * its maximum.
	 */
	private void saveLabelZoom() {
		MZLog.MZStabilityLog("");
		// 实现保存缩放比例
		String displayScaleText = etZoomOutLabel.getText().toString();
		String zoomScaleText = etZoomInLabel.getText().toString();

		featureLayer.setMinLabelVisibleScale(FileUtils.parseStringToDouble(displayScaleText));
		featureLayer.setMaxLabelVisibleScale(FileUtils.parseStringToDouble(zoomScaleText));

	}

	/**
	 * 个性化标注
	 * */
	private void initLabel() {
		MZLog.MZStabilityLog("");
		// Holds one sample row for the preview, keyed by the layer's table name.
		DataRow dataRow = new DataRow(tableName);

		// 测试文字设置
		for (int i = 0; i < labelSingles.size(); i++) {
			// Rewrites each slot's expression as "[field]", for example "[NAME]", and points it at
			// the shared symbol.
			labelSingles.get(i).setExpression("[" + labelSinglesExpression[i] + "]");
			labelSingles.get(i).setTextSymbol(testSymbol);

			// DataRow中相应的设置测试文字
			dataRow.setValue(labelSinglesExpression[i], previewExpressionValues[i]);
		}

		// 分组
		switch (labelSingles.size()) {
		// Tree shape by slot count: 2 gives 0 ÷ 1, 3 gives (0 ∪ 1) ÷ 2, and 4 gives (0 ∪ 1) ÷ (2 ∪
		// 3). Flattening left before right gives back the order 0, 1, 2, 3.
		case 0:
			iLabel = null;
			break;
		case 1:
			iLabel = labelSingles.get(0);
			break;
		case 2:
			iLabel = labelSingles.get(0).divide(labelSingles.get(1));
			break;
		case 3:
			iLabel = labelSingles.get(0).union(labelSingles.get(1)).divide(labelSingles.get(2));
			break;
		case 4:
			iLabel = labelSingles.get(0).union(labelSingles.get(1)).divide(labelSingles.get(2).union(labelSingles.get(3)));
			break;
		default:
			break;
		}

		// Collects the expressions of the tree's leaves so that their values can be computed from
		// dataRow.
		PartsInLabel partsInLabel = new PartsInLabel();
		if (iLabel instanceof LabelMultiple) {
			((LabelMultiple) iLabel).getExpressions(partsInLabel);
		} else if (iLabel instanceof LabelSingle) {
			((LabelSingle) iLabel).getExpressions(partsInLabel);
		}

		PartsDataInLabel partsDataInLabel = new PartsDataInLabel(partsInLabel);
		partsDataInLabel.calcExpressions(dataRow);

		List<StringBuilder> expressionValues = partsDataInLabel.getExpressionValues();

		int size = expressionValues.size();
		// Whatever calcExpressions produced, value i is replaced by the preview letter i, so the
		// preview shows A, B, C and D in slot order.
		for (int i = 0; i < size; i++) {
			StringBuilder sb = expressionValues.get(i);
			sb.delete(0, sb.length());
			sb.append(previewExpressionValues[i]);// 测试文字设置
		}

		// Layout boxes are measured only when a label exists; the preview still receives null so
		// that it can show nothing.
		if (iLabel != null)
			iLabel.calcBoxRECT(partsDataInLabel);

		// Hands the tree and its filled values to the preview view for drawing.
		labelYuLan.setLm(iLabel, partsDataInLabel);// 标注绘制

	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.featurelayer_label);
		setTitle("图层标注");
		setActionInfo("图层标注");
		// Views must exist before initData fills them. Listeners are attached last, so the
		// setChecked calls in initData do not trigger groupListener or showLabelListener.
		initView();
		initData();// 初始化数据
		initListener();

	}

	@Override
	protected void onResume_try() throws Exception {
		super.onResume_try();
		// Redraws the preview each time the screen returns to the foreground.
		initLabel();
	}

	private void initListener() {
		colorLayout.setOnClickListener(colorListener);
		sizeSpinner.setOnItemSelectedListener(sizeListener);
		labelGroup.setOnCheckedChangeListener(groupListener);
		labelTextOne.setOnItemSelectedListener(textOneListener);
		labelTextTwo.setOnItemSelectedListener(textTwoListener);
		labelTextThree.setOnItemSelectedListener(textThreeListener);
		labelTextFour.setOnItemSelectedListener(textFourListener);
		showlabel.setOnCheckedChangeListener(showLabelListener);
	}

	private void initView() {
		labelYuLan = (LabelTestView) findViewById(R.id.labeltestview);
		colorLayout = (FrameLayout) findViewById(R.id.label_color);

		sizeSpinner = (Spinner) findViewById(R.id.label_size);

		labelGroup = (RadioGroup) findViewById(R.id.label_radio_group);
		labelTextOne = (Spinner) findViewById(R.id.label_text_one);
		labelTextTwo = (Spinner) findViewById(R.id.label_text_two);
		labelTextThree = (Spinner) findViewById(R.id.label_text_three);
		labelTextFour = (Spinner) findViewById(R.id.label_text_four);

		showlabel = (CheckBox) findViewById(R.id.show_label);

		etZoomOutLabel = (EditText) findViewById(R.id.et_zoom_out_label_activity);
		etZoomInLabel = (EditText) findViewById(R.id.et_zoom_in_label_activity);
		// Opens a list of preset scale pairs that fill both scale fields.
		findViewById(R.id.btn_setting_zoom_label_activity).setOnClickListener(viewListen);
	}

	private void showSettingShowLabelDialog() {
		ShowZoomUtil zoomUtil = new ShowZoomUtil(this);
		zoomUtil.showSettingZoomDialog();
		zoomUtil.setShowZoomListener(new ShowZoomUtil.ZoomListener() {

			@Override
			public void onItemClickZoomBean(ShowZoomUtil.ZoomBean zoomBean) {
				// Only a non-null pick overwrites the two fields.
				if (zoomBean != null) {
					etZoomOutLabel.setText(String.valueOf(zoomBean.zoomOut));
					etZoomInLabel.setText(String.valueOf(zoomBean.zoomIn));
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		MZLog.MZStabilityLog("");
		// The layer name comes only from the intent extra; the layer and its feature class are
		// then read without a null check.
		featureLayerName = getIntent().getStringExtra("FeatureLayerName");

		featureLayer = MapzoneApplication.getInstance().getGeoMap()
				.getFeatureLayer(featureLayerName);

		iLabel = featureLayer.getiLabel();
		
		testSymbol = new SimpleTextSymbol();// 测试文字

		tableName = featureLayer.getFeatureClass().getName();

		dataManager = DataManager.getInstance();

		// Takes the symbol from the leftmost leaf, which is slot 0. This works for trees built by
		// initLabel, whose left branch is at most one LabelMultiple deep.
		if (iLabel != null) {
			// 取已有标注的文字符号
			if (iLabel instanceof LabelMultiple) {
				ILabel labelA = ((LabelMultiple) iLabel).getLabA();
				if (labelA instanceof LabelMultiple) {
					testSymbol = ((LabelSingle) ((LabelMultiple) labelA).getLabA()).getTextSymbol();
				} else {
					testSymbol = ((LabelSingle) labelA).getTextSymbol();
				}
			} else {
				testSymbol = ((LabelSingle) iLabel).getTextSymbol();
			}
		} else {
			// A new label starts at size 7.
			testSymbol.setTextSize(7f);
		}

		colorLayout.setBackgroundColor(testSymbol.getColor());
	
		// Selects the entry whose value equals the symbol's millimetre size truncated to an int.
		// For example, 7.6 becomes 7, which is position 6. A size outside 1 to 19 leaves position
		// 0, which is "1".
		int position = 0;
		//  配置Spinner的填值
		for (int j = 1; j < 20; j++) {
			if (((int) testSymbol.getTextSizeToMM()) == j) {
				position = j - 1;
			}
			textSizes.add("" + j);
		}

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_show_layout,
				textSizes);
		adapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
		sizeSpinner.setAdapter(adapter);
		sizeSpinner.setSelection(position);
		if (null != iLabel) {
			// Flattens the existing tree into labelSingles, so its size gives the count of the
			// radio button to check.
			getLabelSingleCount(iLabel);
		}
		// Selects the radio button that matches the existing slot count.
		switch (labelSingles.size()) {
		case 0:
			((RadioButton) findViewById(R.id.label_radio_clean)).setChecked(true);
			break;
		case 1:
			((RadioButton) findViewById(R.id.label_radio_one)).setChecked(true);
			break;
		case 2:
			((RadioButton) findViewById(R.id.label_radio_two)).setChecked(true);
			break;
		case 3:
			((RadioButton) findViewById(R.id.label_radio_three)).setChecked(true);
			break;
		case 4:
			((RadioButton) findViewById(R.id.label_radio_four)).setChecked(true);
			break;
		default:
			break;
		}

		/* 数据管理器中查询相应图层的信息 */
		ArrayList<StructField> structFields = dataManager.getTable(tableName).getStructFields();
		// Placeholder entry at index 0, shown as "请选择字段".
		fieldNames.add("A");
		fieldAliasNames.add("请选择字段");
		for (int i = 0; i < structFields.size(); i++) {
			fieldNames.add(structFields.get(i).sFieldName);

			// Falls back to the column name when a field has no alias.
			if (TextUtils.isEmpty(structFields.get(i).sFieldAliasName)) {
				fieldAliasNames.add(structFields.get(i).sFieldName);
			} else {
				fieldAliasNames.add(structFields.get(i).sFieldAliasName);
			}
		}
		loadTextAdapter();

		// Set before the listener is attached, so loading the screen does not write back to the
		// layer.
		showlabel.setChecked(featureLayer.getLabelVisible());

		// Every slot starts at the placeholder; a slot's field replaces it only when that spinner
		// reports a selection.
		labelSinglesExpression[0] = fieldNames.get(0);// 默认选择
		labelSinglesExpression[1] = fieldNames.get(0);
		labelSinglesExpression[2] = fieldNames.get(0);
		labelSinglesExpression[3] = fieldNames.get(0);

		// With no existing label, a sample slot is added so the preview has text to show while "无"
		// is checked; keycodeBack clears it if "无" is still checked.
		if (labelSingles.size() == 0) {
			labelSingles.add(new LabelSingle(testSymbol, "示例文字"));
		}
        // Both scales are shown truncated to whole numbers, so a fraction stored in either scale
        // is lost on the next save.
        etZoomOutLabel.setText(""+((int)featureLayer.getMinLabelVisibleScale()));
        etZoomInLabel.setText(""+((int)featureLayer.getMaxLabelVisibleScale()));
	}

	/**
	 * 装载字段适配器
	 */
	private void loadTextAdapter() {

		// All four field spinners share one adapter over the alias list.
		labelTextAdapter = new ArrayAdapter<String>(this, R.layout.spinner_show_layout, fieldAliasNames);
		labelTextAdapter.setDropDownViewResource(R.layout.spinner_drop_item_layout);
		labelTextOne.setAdapter(labelTextAdapter);
		labelTextTwo.setAdapter(labelTextAdapter);
		labelTextThree.setAdapter(labelTextAdapter);
		labelTextFour.setAdapter(labelTextAdapter);

		// Only the slots taken from the existing label are matched here; the sample slot added
		// later in initData is not.
		for (int i = 0; i < labelSingles.size(); i++) {
			loadTextAdapter(labelSingles.get(i), i);
		}

	}

	private void loadTextAdapter(LabelSingle labelSingle, int index) {
		try {
			String expression = labelSingle.getExpression();
			// The field name is the text between the first "[" and the last "]", so "[NAME]" gives
			// "NAME". Without brackets, substring throws and the spinner stays at position 0.
			int startIndex = expression.indexOf("[");
			int lastIndex = expression.lastIndexOf("]");
			String substring = expression.substring(startIndex + 1, lastIndex);

			for (int i = 0; i < fieldNames.size(); i++) {
				// Matching ignores case, and the first match wins.
				if (fieldNames.get(i).equalsIgnoreCase(substring)) {
					switch (index) {
					case 0:
						labelTextOne.setSelection(i);
						break;
					case 1:
						labelTextTwo.setSelection(i);
						break;
					case 2:
						labelTextThree.setSelection(i);
						break;
					case 3:
						labelTextFour.setSelection(i);
						break;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the leaves depth-first, with labA before labB, so a tree from initLabel comes back
	 * in slot order. The method assumes every non-multiple node is a LabelSingle.
	 */
	private void getLabelSingleCount(ILabel label) {
		MZLog.MZStabilityLog("");
		if (label instanceof LabelMultiple) {
			ILabel labA = ((LabelMultiple) label).getLabA();
			getLabelSingleCount(labA);
			ILabel labB = ((LabelMultiple) label).getLabB();
			getLabelSingleCount(labB);
		} else {
			labelSingles.add((LabelSingle) label);
		}

	}

	@Override
	public void onOk(ColorPickerDialog dialog, int color) {
		// Changing the shared symbol recolours every slot; the swatch and the preview are redrawn
		// at once.
		testSymbol.setColor(color);
		colorLayout.setBackgroundColor(testSymbol.getColor());
		colorLayout.invalidate();
		labelYuLan.invalidate();
	}

	@Override
	public void onCancel(ColorPickerDialog dialog) {

	}

	/**
	 * Walks the tree in the same way as getLabelSingleCount and gives each leaf the shared symbol
	 * before the tree is stored on the layer.
	 */
	private void saveLabel(ILabel label) {
		MZLog.MZStabilityLog("");
		if (label instanceof LabelMultiple) {
			ILabel labA = ((LabelMultiple) label).getLabA();
			saveLabel(labA);
			ILabel labB = ((LabelMultiple) label).getLabB();
			saveLabel(labB);
		} else {
			((LabelSingle) label).setTextSymbol(testSymbol);
		}
	}

}
