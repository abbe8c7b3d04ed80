/*
 * Text symbol contract with accessors for angle, color, typeface, horizontal and vertical
 * alignment, direction, size and the text itself, plus measurement of a string's bounds. Size
 * appears twice: once as getSize/setSize and once as a separate text size with a millimetre-based
 * variant.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol;

import android.graphics.Rect;
import android.graphics.Typeface;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextHorizontalAlignment;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextVerticalAlignment;

/**
 * 文字符号接口
 */
public interface ITextSymbol extends ISymbol {
    float getAngle();

    void setAngle();

    int getColor();

    void setColor(int color);

    Typeface getFont();

    void setFont(Typeface typeface);

    TextHorizontalAlignment getHorizontalAlignment();

    void setHorizontalAlignment(TextHorizontalAlignment textHorizontalAlignment);

    TextVerticalAlignment getVerticalAlignment();

    void setVerticalAlignment(TextVerticalAlignment textVerticalAlignment);

    boolean getRightToLeft();

    void setRightToLeft(boolean rightToLeft);

    float getSize();

    float setSize(float size);

    String getText();

    void setText(String text);

    Rect getTextBounds(String text);

    void setTextSize(float textSizeToMM);

    float getTextSize();

    float getTextSizeToMM();
}
