/*
 * Per-row data for a label tree: for each expression registered in the shared PartsInLabel it
 * keeps the text value built from a DataRow, the measured text rectangle and the layout box that
 * labels fill in. The three lists are parallel and indexed by each LabelSingle's expression index.
 * calcExpressions only appends, so an instance must be new or reset before each row.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存单个叶子标注的表达式及绘制参数.
 *
 */
public class PartsDataInLabel {

	/**
	 * One Paint shared by all instances only for measuring text; each construction resets it and
	 * calcLeafRect sets the text size per expression.
	 */
	static private Paint paint = new Paint();

	public PartsDataInLabel(final PartsInLabel parentLabel) {
		this.partsInLabel = parentLabel;
		paint.reset();
	}

	/**
	 * Clearing all three lists lets the next calcExpressions start again at index 0, matching the
	 * leaf indices.
	 */
	public void reset() {
		expressionValues.clear();
		expressionRECTs.clear();
		expressionBoxRECTs.clear();

		sbField.delete(0, sbField.length());
	}

	public void calcExpressions(DataRow dataRow) {
		calcExpressionValues(dataRow);
		calcLeafRect();
	}

	private List<StringBuilder> expressionValues = new ArrayList<StringBuilder>();

	/**
	 * 存放按照样式记录的，根据数据得到的表达式.
	 *
	 * 如.过火面积是[SF]平方百米，则得到了记录[SF]，在得到数据后，转化为如：50的数字表达式后（或可根据格式设置如50.0等，则在此得到相应格式）的字符串记录
	 *
	 */
	public List<StringBuilder> getExpressionValues() {
		return expressionValues;
	}

	private List<LabelRECT> expressionRECTs = new ArrayList<LabelRECT>();

	/**
	 * 进行字体设置后，如文字的大小字体等后，每个expressions的记录矩形，即紧贴字符的矩形框
	 * <p>
	 * 计算时，会在getExpressionRECTs列表中添加size大小的单位对象，再进行size的设置，最后调用setRect进行大小的设置
	 */
	public List<LabelRECT> getExpressionRECTs() {
		return expressionRECTs;
	}

	private List<LabelRECT> expressionBoxRECTs = new ArrayList<LabelRECT>();

	/**
	 * 进行布局后，每个expressions的包络矩形框
	 * <p>
	 * 根据是叶子标注还是群标注（左右-上下，和标注单元间的间隔空间大小等）计算
	 */
	public List<LabelRECT> getExpressionBoxRECTs() {
		return expressionBoxRECTs;
	}

	/**
	 * Walks each expression one character at a time, copying plain text and replacing each
	 * bracketed name with its field value. Example: "[CF]_[ZF]" with CF = 3 and ZF = 7 becomes
	 * "3_7". Characters after an unclosed "[" are gathered but never appended.
	 */
	private void calcExpressionValues(DataRow dataRow) {
		if (sbField == null) {
			sbField = new StringBuilder();
		}

		List<String> expressions = this.partsInLabel.getExpressions();
		for (int ii = 0; ii < expressions.size(); ii++) {
			// A value and both rectangles are appended together so the three lists keep equal
			// length and share indices.
			expressionValues.add(new StringBuilder());
			expressionRECTs.add(new LabelRECT(0, 0, 0, 0));
			expressionBoxRECTs.add(new LabelRECT(0, 0, 0, 0));

			sbField.delete(0, sbField.length());
			// 是否是属性字段，如 [CF]_[ZF]
			boolean isField = false;

			String strExpression = expressions.get(ii);
			StringBuilder strValue = expressionValues.get(ii);

			String leaf = "";
			int len = strExpression.length();
			int i = 0;
			while (i < len) {
				leaf = strExpression.substring(i, i + 1);
				if ("[".equals(leaf)) {
					isField = true;
				} else if ("]".equals(leaf)) {// 检查属性字段
					isField = false;
					String value = getFieldValue(sbField.toString(), dataRow);
					// A null or empty field value adds nothing to the text.
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
					strValue.append(value);
					sbField.delete(0, sbField.length());
				} else if (isField) {// 构造属性字段
					sbField.append(leaf);
				} else {
					strValue.append(leaf);
				}
				i++;
			}
		}
	}

	StringBuilder sbField = new StringBuilder();

	/**
	 * 根据列名获取其字段值
	 *
	 */
	private String getFieldValue(String fieldName, DataRow dataRowInUse) {
		// The table is looked up by the row's table name through the DataManager singleton. A name
		// the table does not define is returned as literal text, so a bracketed word that is not a
		// field still shows.
		String value = "";

		DataManager dataManager = DataManager.getInstance();
		Table table = dataManager.getTable(dataRowInUse.getTableName());
		// 表中没有该字段时，直接返回字段名
		if (table.getStructField(fieldName) == null) {
			value = fieldName;
			return value;
		}
		StructField structField = table.getStructField(fieldName);
		// 如果是枚举型字段,则显示字典表中与编码对应的名称
		// 支持多选的枚举字段，编码值中间会用","隔开，显示名称时需要把编码都拿出来一个一个循环去字典中查
		if (structField != null && structField.hasDictionary()) {
			// Multi-select codes are comma separated. Each code found in the dictionary adds its
			// name, codes not found are skipped, and if no name is found the raw code string is
			// returned. Example: "01,03" with only 01 mapped to A gives "A".
			String fieldValue = dataRowInUse.getValue(fieldName);
			String[] temp = fieldValue.split(",");
			Dictionary dictionary = dataRowInUse.getDictionary(structField);
			String valueName = "";
			for (int j = 0; j < temp.length; j++) {
				DictionaryItem item = dictionary.getDicItemByCode(temp[j]);
				if (item != null) {
					if (valueName.length() > 0) {
						valueName += ",";
					}
					valueName += item.name;
				}
			}
			value = valueName;
			if (!TextUtils.isEmpty(value)) {
				return value;
			} else {
				// 字典中找不到对应名称时，返回原始编码值
				value = fieldValue;
			}
		} else {
			// Fields without a dictionary use the row's display value for the field.
			value = dataRowInUse.getValueName(fieldName);
		}

		return value;
	}

	private final PartsInLabel partsInLabel;

	/**
	 * 从表达式得出尺寸.
	 *
	 */
	private void calcLeafRect() {
		for (int ii = 0; ii < expressionValues.size(); ii++) {
			String sString = expressionValues.get(ii).toString();

			LabelRECT rectExpressionBox = new LabelRECT(0, 0, 0, 0);

			// Symbols are stored in the same order as expressions, so index ii picks this value's
			// text size.
			paint.setTextSize(partsInLabel.getSymbols().get(ii).getTextSize());
			Rect rect = new Rect(0, 0, 0, 0);
			// Values of zero or one character are measured as "A", so an empty value still gets a
			// non-zero height.
			if (sString.length() <= 1)
				sString = "A";
			paint.getTextBounds(sString, 0, sString.length(), rect);

			rectExpressionBox.w = rect.width();
			rectExpressionBox.h = rect.height();
			// The natural rectangle is anchored at (0,0); placement is set later in the box list
			// by the labels' layout.
			expressionRECTs.get(ii).setRect(0, 0, rect.width(), rect.height());
		}

	}
}
