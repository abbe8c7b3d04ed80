/*
 * Describes how one form cell is drawn: background, border and text colours, boldness, text size
 * and gravity, pixel size, line count and displayed row span. Two factories give the default label
 * style (text right-aligned) and value style (text centred, one line), and copy duplicates the
 * style fields. fromExcelCell converts a jxl CellFormat by scaling font size and cell dimensions
 * and mapping Excel alignment to Android gravity. It also turns near-white backgrounds into white
 * and near-black text into the default grey.
 */
package com.draderio.mapzone.uniform.core;

import android.graphics.Color;
import android.view.Gravity;

import jxl.format.Border;
import jxl.format.CellFormat;
import jxl.format.Colour;

/**
 * jxl.format.CellFormat单元格样式信息
 * 
 */
public class UniCellFormat {

	private int showRowSpan; // 合并后表格显示跨度
	private int lineCount = 1; // 行数
	/**
	 * Divisor applied to the Excel height before it is multiplied by cellUnitScale in
	 * fromExcelCell.
	 */
	private double cellHeightUnitToWidthUnit= 122.47826086956522;//表格高度转表格宽度的比率系数
	/**
	 * Multiplier for both width and height in fromExcelCell; neither this nor the ratio above has
	 * a setter.
	 */
	private int cellUnitScale=15;//表格单元原始尺寸的放大倍数

	/**
	 * A background whose channels are all at or above this becomes pure white in formatBKColor.
	 */
	private final int BK_COLOR_FILTER_VAULE = 242;

	public final static int CELL_FILL_COLOR_NORMAL = Color.WHITE;//正常表格填充色
	public final static int CELL_STORKE_COLOR_NORMAL = 0xFFCCCCCC;//正常表格描边色

	public final static int CELL_FILL_COLOR_ERROR= Color.WHITE;//错误表格填充色
	public final static int CELL_STORKE_COLOR_ERROR= 0xFFDC0000;//错误表格描边色

	public final static int CELL_FILL_COLOR_RN = 0xFFF4F5F9;//选择表格填充色
	public final static int CELL_STORKE_COLOR_RN = 0xFFD9D9D9;//选择表格描边色

	public final static int CELL_TEXT_DEFAULTE_COLOR=0xFF555555;//表格默认字体色

	public final static int CELL_SINGLE_TEXT_DEFAULTE_COLOR=0xFF3C763D;//表格默认字体色


	/**
	 * Text whose channels are all at or below this becomes CELL_TEXT_DEFAULTE_COLOR in
	 * formatTextColor.
	 */
	private final int TEXT_COLOR_FILTER_VAULE = 8;

	/** 背景颜色 */
	private int bkColor = Color.WHITE;

	/** 是否粗体显示 */
	private boolean isBold = false;

	/** 文本颜色 */
	private int textColor = CELL_TEXT_DEFAULTE_COLOR;

	/** 文本大小 */
	private float textSize = 16;

	/** 文本对齐方式 */
	private int textGravity =Gravity.CENTER;

	/** 高度 */
	private float height = 25;

	/** 宽度 */
	private float width = 100;

	/** 边框颜色 */
	private int borderColor = CELL_STORKE_COLOR_NORMAL;

	public static UniCellFormat createDefaultLabelCellFormat() {
		UniCellFormat cellFormat = new UniCellFormat();
		cellFormat.bkColor = Color.WHITE;
		cellFormat.isBold = false;
		cellFormat.textColor = CELL_TEXT_DEFAULTE_COLOR;
		cellFormat.textSize = 16;
		// END with CENTER_VERTICAL puts label text at its trailing edge, beside the value cell
		// that follows it.
		cellFormat.textGravity= Gravity.END | Gravity.CENTER_VERTICAL;
		cellFormat.height = 25;
		cellFormat.width = 100;
		cellFormat.borderColor =CELL_STORKE_COLOR_NORMAL;
		return cellFormat;
	}

	public static UniCellFormat createDefaultValueCellFormat() {
		UniCellFormat cellFormat = new UniCellFormat();
		cellFormat.bkColor = Color.WHITE;
		cellFormat.isBold = false;
		cellFormat.textColor = CELL_TEXT_DEFAULTE_COLOR;
		cellFormat.textSize = 16;
		cellFormat.textGravity =Gravity.CENTER;
		cellFormat.height = 25;
		cellFormat.width = 100;
		cellFormat.borderColor = CELL_STORKE_COLOR_NORMAL;
		cellFormat.setSetLineCount(1);
		return cellFormat;
	}

	public void fromExcelCell(CellFormat cellFormat,float width,float height) {
		// A null format leaves every current value unchanged.
		if (cellFormat == null) {
			return;
		}

		setBkColor(formatBKColor(cellFormat.getBackgroundColour()));
		// Weights of 700 and above count as bold.
		setBold(cellFormat.getFont().getBoldWeight() >= 700 ? true : false);
		setTextColor(formatTextColor(cellFormat.getFont().getColour()));
		// Point size is scaled by 1.5, so a 10 pt Excel font becomes text size 15.
		setTextSize(cellFormat.getFont().getPointSize() * 1.5f);
		// excel对齐方式,默认左对齐
		int alignment = cellFormat.getAlignment().getValue();
		// Gravity.CENTER covers both axes, so the default is left-aligned and vertically centred.
		// Alignment value 2 maps to full centring, 3 to right-aligned, and anything else keeps the
		// default.
		int mGrvity = Gravity.LEFT | Gravity.CENTER;
		switch (alignment) {
		case 2:
			mGrvity = Gravity.CENTER;
			break;
		case 3:
			mGrvity = Gravity.RIGHT | Gravity.CENTER;
			break;
		default:
			break;
		}

		setTextGravity(mGrvity);
		// Width is multiplied by 15, so 5 becomes 75; height is first divided by the ratio, so 245
		// gives about 2.0 × 15 = 30.
		setWidth(width *cellUnitScale);
		setHeight((float) (height/cellHeightUnitToWidthUnit*cellUnitScale));
		// Only the left border colour is read, and it is applied to the whole cell border.
		Colour borderColor= cellFormat.getBorderColour(Border.LEFT);//边框颜色
		setBorderColor(Color.rgb(borderColor.getDefaultRed(),borderColor.getDefaultGreen(),borderColor.getDefaultBlue())) ;
	}

	/**
	 * E.g. (245, 245, 245) becomes white, while (245, 241, 245) is kept because one channel is
	 * below 242.
	 */
	private int formatBKColor(Colour colour) {
		if (colour.getDefaultRed() >= BK_COLOR_FILTER_VAULE
				&& colour.getDefaultGreen() >= BK_COLOR_FILTER_VAULE
				&& colour.getDefaultBlue() >= BK_COLOR_FILTER_VAULE) {
			return Color.WHITE;
		} else {
			return Color.rgb(colour.getDefaultRed(), colour.getDefaultGreen(),
					colour.getDefaultBlue());
		}
	}

	/**
	 * E.g. (0, 0, 8) becomes the default grey 0xFF555555, while (0, 0, 9) is kept as an opaque
	 * colour.
	 */
	private int formatTextColor(Colour colour) {
		if (colour.getDefaultRed() <= TEXT_COLOR_FILTER_VAULE
				&& colour.getDefaultGreen() <= TEXT_COLOR_FILTER_VAULE
				&& colour.getDefaultBlue() <= TEXT_COLOR_FILTER_VAULE) {
			return CELL_TEXT_DEFAULTE_COLOR;
		} else {
			return Color.rgb(colour.getDefaultRed(), colour.getDefaultGreen(),
					colour.getDefaultBlue());
		}
	}

	/**
	 * 获取文本行数
	 * 
	 * @return
	 */
	public int getLineCount() {
		return this.lineCount;
	}

	/**
	 * <p>
	 * 设置文本行数
	 * </p>
	 * 
	 * @param lineCount
	 */
	public void setSetLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public int getTextGravity() {
		return textGravity;
	}

	public int getBkColor() {
		return bkColor;
	}

	public void setBkColor(int bkColor) {
		this.bkColor = bkColor;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextGravity(int textGravity) {
		this.textGravity = textGravity;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getShowRowSpan() {
		return showRowSpan;
	}

	public void setShowRowSpan(int rowSpan) {
		this.showRowSpan = rowSpan;
	}

	/**
	 * Width and height are stored as floats and truncated here, so 30.005 returns 30.
	 */
	public int getWidth() {
		return (int) width;

	}

	public int getHeight() {
		return (int) height;
	}

	/**
	 * Copies every style field, including lineCount and showRowSpan, into a fresh instance; the
	 * two scale factors keep their initial values.
	 */
	public UniCellFormat copy() {
		UniCellFormat cellFormatNew = new UniCellFormat();
		cellFormatNew.bkColor = this.bkColor;
		cellFormatNew.isBold = this.isBold;
		cellFormatNew.textColor = this.textColor;
		cellFormatNew.textSize = this.textSize;
		cellFormatNew.textGravity =this.textGravity;
		cellFormatNew.height = this.height;
		cellFormatNew.width = this.width;
		cellFormatNew.lineCount = this.lineCount;
		cellFormatNew.showRowSpan = this.showRowSpan;
		cellFormatNew.borderColor = this.borderColor;
		return cellFormatNew;

	}

}
