/*
 * Builds the map's ready-made symbols and converts physical sizes into pixels. Factory methods
 * pick a point, line or polygon symbol from a geometry type and return null for unknown or
 * unhandled types. There are separate variants for default, selected, merged and randomly colored
 * display, plus the vertex markers used while sketching. Size conversion reads the static
 * screenDensity and calcSizeType, and two stroke widths derived from them are cached after first
 * use. A global fill flag and a fixed list of icon names are also kept here as static fields.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Color;
import android.util.DisplayMetrics;

import com.calvira.dradavo.utils.LayoutAdaption;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.CatchPointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;

/**
 * 符号帮助类，根据不同的要素类型，创建不同类型的默认符号
 */

public class SymbolUtils {

	/**
	 * 算尺寸的时候用的密度，0表示用固定xdpi，1表示用densityDpi，2表示用适配后的
	 */
	public static final int CALC_SIZE_TYPE_XDPI=0;
	public static final int CALC_SIZE_TYPE_AUTOMATIC=1;
	public static final int CALC_SIZE_TYPE_HANDLE=2;
	/** 算尺寸的时候用的密度 */
	private static int calcSizeType = CALC_SIZE_TYPE_AUTOMATIC;

	/**
	 * 屏幕密度
	 */
	public static DisplayMetrics screenDensity;

	/**
	 * A lazily created text symbol shared through createDefaultSimpleTextSymbol.
	 */
	private static SimpleTextSymbol simpleTextSymbol;

	/**
	 * Unit codes passed to applyDimension. The numbers match Android's TypedValue unit constants
	 * of the same names.
	 */
	public static final int COMPLEX_UNIT_PX = 0;
	public static final int COMPLEX_UNIT_DIP = 1;
	public static final int COMPLEX_UNIT_SP = 2;
	public static final int COMPLEX_UNIT_PT = 3;
	public static final int COMPLEX_UNIT_IN = 4;
	public static final int COMPLEX_UNIT_MM = 5;

	/**
	 * Cached pixel widths, where zero means not computed yet. They are not refreshed if the
	 * density or calcSizeType changes later.
	 */
	private static float strokeBorderWidth;
	private static float labelDivideWidth;

	/**
	 * There is no validation. Any value other than the three constants makes getCalcUseDpi fall
	 * back to xdpi, and widths the getters have already cached keep their old value.
	 */
	public static void setCalcSizeType(int type) {
		calcSizeType=type;
	}

	public static DisplayMetrics getScreenDensity() {
		return screenDensity;
	}

	public static void setScreenDensity(DisplayMetrics screenDensity) {
		SymbolUtils.screenDensity = screenDensity;
	}

	/**
	 * 创建一个默认的符号.
	 *
	 * @param layer
	 *            要素类
	 * @return ISymbol 符号
	 */
	public static ISymbol createDefaultSymbol(IFeatureClass layer) {
		GeometryType geoType = layer.getGeometryType();
		return create(geoType);
	}

	/**
	 * 创建一个默认的符号.
	 *
	 * @param geoType
	 *            几何类型
	 * @return ISymbol 符号
	 */
	public static ISymbol createDefaultSymbolByGeometryType(GeometryType geoType) {
		return create(geoType);
	}

	/**
	 * Shared by both default-symbol entry points. Unknown types and any enum value not listed end
	 * in null, so callers must handle a null symbol.
	 */
	private static ISymbol create(GeometryType geoType) {
		ISymbol symbol = null;
		switch (geoType) {
		case GeometryTypeUnknown:
			symbol = null;
			break;
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			symbol = createDefaultPointSymbol();
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			symbol = createDefaultLineSymbol();
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			symbol = createDefaultPolygonSymbol();
			break;
		default:
			break;
		}
		return symbol;
	}

	/**
	 * 创建一个选中要素默认的符号.
	 *
	 * @param layer
	 *            要素图层
	 * @return ISymbol 符号
	 */
	public static ISymbol createSelectSymbol(IFeatureClass layer) {
		ISymbol symbol = null;
		GeometryType geoType = layer.getGeometryType();
		switch (geoType) {
		case GeometryTypeUnknown:
			symbol = null;
			break;
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			symbol = createSelectPointSymbol();
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			symbol = createSelectLineSymbol();
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			symbol = createSelectPolygonSymbol();
			break;
		default:
			break;
		}
		return symbol;
	}

	/**
	 * Point layers get no merge symbol and return null, as unknown types do. Only line and polygon
	 * layers receive one.
	 */
	public static ISymbol createMergeSymbol(IFeatureClass layer) {
		ISymbol symbol = null;
		GeometryType geoType = layer.getGeometryType();
		switch (geoType) {
		case GeometryTypeUnknown:
			symbol = null;
			break;
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			symbol = null;
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			symbol = createMergeLineSymbol();
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			symbol = createMergePolygonSymbol();
			break;
		default:
			break;
		}
		return symbol;
	}

	/**
	 * 创建默认的选中点符号.
	 *
	 * @return 简单点符号对象
	 */
	public static ISymbol createSelectPointSymbol() {
		SimplePointSymbol symbol = new SimplePointSymbol("circle", 1f, 0.3f, Color.BLUE, true,
				Color.YELLOW);
		symbol.setFocus(true);

		return symbol;
	}

	public static ISymbol createMergePointSymbol() {
		SimplePointSymbol symbol = new SimplePointSymbol("circle", 3.4f, 0.3f, Color.BLUE, true,
				Color.RED);
		symbol.setFocus(true);

		return symbol;
	}

	/**
	 * 创建默认的选中面符号.
	 *
	 * @return 简单面符号对象
	 */
	public static ISymbol createSelectPolygonSymbol() {
		SimplePolygonSymbol symbol = new SimplePolygonSymbol(0.5f, Color.rgb(0, 255, 255), false,
				Color.YELLOW);
		symbol.setAlpha(100);
		return symbol;
	}

	/**
	 * 创建默认的选中线符号.
	 *
	 * @return 简单线符号对象
	 */
	public static ISymbol createSelectLineSymbol() {
		return new SimplePolylineSymbol(0.8f,Color.YELLOW,true,0.3f,Color.rgb(0, 255, 255));
	}

	public static SimplePolygonSymbol createMergePolygonSymbol() {
		SimplePolygonSymbol symbol = new SimplePolygonSymbol(1f, Color.RED, true,
				Color.rgb(238, 201, 0));
		symbol.setAlpha(100);
		return symbol;
	}

	public static ISymbol createMergeLineSymbol() {
		return new SimplePolylineSymbol(0.3f,Color.rgb(255, 165, 0),true,0.3f,Color.rgb(255, 165, 0));
	}

	public static ISymbol createDefaultPointSymbol() {
		return new SimplePointSymbol("circle", 1.8f, 0.3f, Color.WHITE, true, Color.GREEN);
	}

	/**
	 * 创建顶点符号.
	 *
	 * @return 简单点符号对象
	 */
	public static SimplePointSymbol createVertexSymbol() {
		// The vertex, head and tail symbols share shape, sizes and border color. They differ only
		// in the boolean and the second color, and that difference is what SketchSymbol uses to
		// mark the ends of a sketch.
		return new SimplePointSymbol("circle", 1.8f, 0.3f, Color.RED, true, Color.WHITE, 255);
	}

	/**
	 * 创建顶点首部符号.
	 *
	 * @return 简单点符号对象
	 */
	public static SimplePointSymbol createVertexHeadSymbol() {
		return new SimplePointSymbol("circle", 1.8f, 0.3f, Color.RED, false, Color.GREEN, 255);
	}

	/**
	 * 创建顶点捕捉点符号.
	 *
	 * @return 简单点符号对象
	 */
	public static SimplePointSymbol createVertexCatchPotionSymbol() {
		// Built as a CatchPointSymbol but returned as a SimplePointSymbol. Unlike the vertex
		// markers, it passes no trailing 255 argument.
		return new CatchPointSymbol("circle", 1.8f, 0.3f, Color.RED, false, Color.GREEN);
	}

	/**
	 * 创建顶点尾部符号.
	 *
	 * @return 简单点符号对象
	 */
	public static SimplePointSymbol createVertexTailSymbol() {
		return new SimplePointSymbol("circle", 1.8f, 0.3f, Color.RED, true, Color.BLUE, 255);
	}

	/**
	 * 创建顶点中部符号.
	 *
	 * @return 简单点符号对象
	 */
	public static SimplePointSymbol createVertexMidPointSymbol() {
		return new SimplePointSymbol("circle", 1f, 0.6f, Color.RED, true, Color.WHITE);
	}

	/**
	 * 创建默认的面符号.
	 *
	 * @return 简单面符号对象
	 */
	public static ISymbol createDefaultPolygonSymbol() {
		return new SimplePolygonSymbol(0.3f, Color.YELLOW, true, Color.RED);
	}

	/**
	 * 创建草图符号.
	 *
	 * @return 草图符号对象
	 */
	public static SketchSymbol createSketchSymbol() {
		// float borderWidth, int borderColor, boolean isFill,int fillColor
		return new SketchSymbol(6.0f, Color.RED, true, Color.argb(96, 255, 255, 0));
	}

	/**
	 * 创建默认的线符号.
	 *
	 * @return 简单线符号对象
	 */
	public static ISymbol createDefaultLineSymbol() {
		return new SimplePolylineSymbol(0.3f,Color.argb(255, 255, 0, 255),true,1.0f,Color.argb(255, 255, 255, 255));
	}

	/**
	 * 创建默认的文字符号.
	 *
	 * @return 简单文字符号对象
	 */
	public static SimpleTextSymbol createDefaultSimpleTextSymbol() {
		// Only the first call constructs the text symbol. Every later call returns that same
		// instance, so changes made by one caller are seen by all.
		if (simpleTextSymbol != null) {
			return simpleTextSymbol;
		}
		simpleTextSymbol = new SimpleTextSymbol();
		return simpleTextSymbol;
	}

	/**
	 * 根据几何类型和颜色、宽度等参数创建符号.
	 *
	 * @param geoType
	 *            几何类型
	 * @return ISymbol 符号，类型不支持时为null
	 */
	public static ISymbol createSymbol(GeometryType geoType, int borderColor, int fillColor,
			boolean isFill, float borderWidth, float size) {
		ISymbol symbol;
		switch (geoType) {
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			// Each geometry family maps to one constructor, and every other type, including
			// unknown, yields null.
			symbol = new SimplePointSymbol("circle", size, borderWidth, borderColor, isFill, fillColor);
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			symbol = new SimplePolylineSymbol(size, fillColor, isFill, borderWidth, borderColor);
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			symbol = new SimplePolygonSymbol(borderWidth, borderColor, isFill, fillColor);
			break;
		default:
			symbol = null;
			break;
		}
		return symbol;
	}

	/**
	 * 修改填充方式.
	 *
	 * @param map
	 *            地图
	 * @param isFill
	 *            是否填充
	 */
	public static void changeFillStatus(GeoMap map, boolean isFill) {
		// A null map leaves the flag unchanged. Otherwise only the global isFil flag is updated,
		// and isMapTransparent reports it inverted.
		if (map == null) {
			return;
		}
		SymbolUtils.isFil = isFill;
	}

	public static float getLabelDivideWidth() {
		// The 0.2 mm width is computed on first use and cached. For example, with densityDpi 480
		// under the automatic type it is 0.2 × 480 / 25.4 ≈ 3.78 px. A result of zero is not
		// cached, so it is recomputed on the next call.
		if (labelDivideWidth > 0) {
			return labelDivideWidth;
		}
		labelDivideWidth = applyDimension(COMPLEX_UNIT_MM, 0.2F);
		return labelDivideWidth;
	}

	public static float getStrokeBorderWidth() {
		// Uses the same 0.2 mm conversion and caching as getLabelDivideWidth, kept in its own
		// field.
		if (strokeBorderWidth > 0) {
			return strokeBorderWidth;
		}
		strokeBorderWidth = applyDimension(COMPLEX_UNIT_MM, 0.2F);
		return strokeBorderWidth;
	}

	@Deprecated
	public static boolean isMapTransparent() {
		return !isFil;
	}

	public static float applyDimension(int unit, float value) {
		// getCalcUseDpi runs before the unit is checked, so screenDensity must be set for every
		// unit unless calcSizeType is HANDLE. DIP and SP always read it. PT divides by 72 points
		// per inch and MM by 25.4 mm per inch, so 10 pt at 160 dpi gives about 22.2 px and 1 mm at
		// 254 dpi gives 10 px. An unknown unit returns 0.
		DisplayMetrics metrics = screenDensity;
		float dpi = getCalcUseDpi();
		switch (unit) {
		case COMPLEX_UNIT_PX:
			return value;
		case COMPLEX_UNIT_DIP:
			return value * metrics.density;
		case COMPLEX_UNIT_SP:
			return value * metrics.scaledDensity;
		case COMPLEX_UNIT_PT:
			return value * dpi * (1.0F / 72);
		case COMPLEX_UNIT_IN:
			return value * dpi;
		case COMPLEX_UNIT_MM:
			return value * dpi * (1.0F / 25.4F);
		default:
			return 0;
		}
	}
	private static float getCalcUseDpi(){
		float dpi;
		// XDPI uses the measured horizontal dpi, AUTOMATIC uses the density bucket densityDpi, and
		// HANDLE uses the value from LayoutAdaption.getRealDensityDpi(). Any other setting falls
		// back to xdpi.
		switch (calcSizeType) {
			case CALC_SIZE_TYPE_XDPI:
				dpi=screenDensity.xdpi;
				break;
			case CALC_SIZE_TYPE_AUTOMATIC:
				dpi=screenDensity.densityDpi;
				break;
			case CALC_SIZE_TYPE_HANDLE:
				dpi= LayoutAdaption.getRealDensityDpi();
				break;
			default:
				dpi=screenDensity.xdpi;
				break;
		}
		return dpi;
	}

	public static int complexToDimensionPixelSize(int unit, float value) {
		// Adding 0.5 and casting rounds the pixel result, so 2.4 px gives 2 and 2.5 px gives 3. A
		// nonzero value whose result rounds to zero still returns 1 or -1: 0.3 px yields 1 and
		// -0.3 px yields -1.
		int size = (int) (applyDimension(unit, value) + 0.5f);
		if (size != 0)
			return size;
		if (value == 0)
			return 0;
		if (value > 0)
			return 1;
		return -1;
	}

	private static int getColorRandom() {
		// Each channel is (int)(255 × random), so it ranges from 0 to 254.
		int R = (int) (255 * Math.random());
		int G = (int) (255 * Math.random());
		int B = (int) (255 * Math.random());
		return Color.rgb(R, G, B);
	}

	/**
	 * Uses the same type dispatch as createSelectSymbol, but each call draws fresh random colors
	 * for the new symbol.
	 */
	public static ISymbol createRandomSymbol(IFeatureClass layer) {
		ISymbol symbol = null;
		GeometryType geoType = layer.getGeometryType();
		switch (geoType) {
		case GeometryTypeUnknown:
			symbol = null;
			break;
		case GeometryTypePoint:
		case GeometryTypeMultiPoint:
			symbol = createRandomPointSymbol();
			break;
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			symbol = createRandomPolylineSymbol();
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			symbol = createRandomPolygonSymbol();
			break;
		default:
			break;
		}
		return symbol;
	}

	public static ISymbol createRandomPointSymbol() {
		return new SimplePointSymbol("circle", 3f, 0.3f, getColorRandom(), true, getColorRandom());
	}

	public static ISymbol createRandomPolylineSymbol() {
		return new SimplePolylineSymbol(0.3f,getColorRandom(),true,0.3f,getColorRandom());
	}

	public static ISymbol createRandomPolygonSymbol() {
		return new SimplePolygonSymbol(0.3f,getColorRandom(),true,getColorRandom());
	}

	/**
	 * The global fill flag, read by isMapTransparent and written by changeFillStatus. It starts as
	 * true, so the map is not reported transparent until the flag is cleared.
	 */
	public static boolean isFil = true;

	/***
	 * 创建草图地图叠加层符号
	 */
	public static SimplePolylineSymbol createSketchOverlayLayerSymbol() {
		return new SimplePolylineSymbol(0.5f,Color.argb(255, 0, 0, 255),true,1.0f,Color.argb(255, 255, 255, 255));
	}

	// 符号使用的 SVG 文件名
	public static List<String> svgFileName = new ArrayList<>();

	static {
		// Filled once when the class loads, with 34 names in a fixed order. The list is public and
		// mutable, so callers can add to it or change it at run time.
		svgFileName.add("ic_anbiao");
		svgFileName.add("ic_beishi");
		svgFileName.add("ic_chuan");
		svgFileName.add("ic_dengta");
		svgFileName.add("ic_dengzhuang");
		svgFileName.add("ic_dizhantai");
		svgFileName.add("ic_dushanshi");
		svgFileName.add("ic_fanghuozhan");
		svgFileName.add("ic_fangwu");
		svgFileName.add("ic_fubiao");
		svgFileName.add("ic_huosankou");
		svgFileName.add("ic_jianchazhan");
		svgFileName.add("ic_jiantou");
		svgFileName.add("ic_jiayouzhan");
		svgFileName.add("ic_kengxue");
		svgFileName.add("ic_langchang");
		svgFileName.add("ic_linyezhan");
		svgFileName.add("ic_miaotang");
		svgFileName.add("ic_miaoyu");
		svgFileName.add("ic_qingzhansi");
		svgFileName.add("ic_qizi");
		svgFileName.add("ic_shizi");
		svgFileName.add("ic_shengtaijiance");
		svgFileName.add("ic_shu");
		svgFileName.add("ic_shuangyuan");
		svgFileName.add("ic_shuita");
		svgFileName.add("ic_tianwentai");
		svgFileName.add("ic_tingchechang");
		svgFileName.add("ic_tongxinta");
		svgFileName.add("ic_weixing");
		svgFileName.add("ic_wuxing");
		svgFileName.add("ic_xinhaogan");
		svgFileName.add("ic_xuexiao");
		svgFileName.add("ic_yanjing");
	}
}
