/*
 * Describes one cell of a form: its type code, display style, state, the data keys it binds to,
 * and settings that apply only to some types. toJson turns the cell into a JSONObject and always
 * writes type, title and is_extend_field. It adds other settings only when they are set and only
 * for the types that use them, with getTypeStr and getStateStr turning the int codes into short
 * strings. Cells can be linked parent to child through setParentCell, and menus given to setMenus
 * take the cell's data key at that moment. A group cell holds a list of MzField sub-fields, and
 * createGroupJson writes them out.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import com.lorvetec.common.formview.rule.RangeRule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单中的单元格模型
 *
 */
public class MzCell {

    /**
     * 文本类型
     */
    public static final int CELL_TYPE_TEXT = 0;
    /**
     * 长文本
     */
    public static final int CELL_TYPE_LONG_TEXT = 1;
    /**
     * 整数类型
     */
    public static final int CELL_TYPE_INT = 2;
    /**
     * 浮点数类型
     */
    public static final int CELL_TYPE_DOUBLE = 3;
    /**
     * 开关类型
     */
    public static final int CELL_TYPE_SWITCH = 4;
    /**
     * 单选类型
     */
    public static final int CELL_TYPE_SINGLE_SELECTION = 5;
    /**
     * 多选类型
     */
    public static final int CELL_TYPE_MULTIPLE_CHOICE = 6;
    /**
     * GPS 输入类型
     */
    public static final int CELL_TYPE_GPS = 7;
    /**
     * 日期类型
     */
    public static final int CELL_TYPE_DATE = 8;
    /**
     * 时间类型
     */
    public static final int CELL_TYPE_TIME = 9;
    /**
     * 日期时间类型
     */
    public static final int CELL_TYPE_DATE_TIME = 10;
    /**
     * 日期范围
     */
    public static final int CELL_TYPE_DATE_RANGE = 11;
    /**
     * 分割线
     */
    public static final int CELL_TYPE_SPLIT_LINE = 12;
    /**
     * label
     */
    public static final int CELL_TYPE_LABEL = 13;
    /**
     * PHOTO
     */
    public static final int CELL_TYPE_PHOTO = 14;
    /**
     * 组单元
     */
    public static final int CELL_TYPE_GROUP = 15;
    /**
     * 组单元字单元
     */
    public static final int CELL_TYPE_GROUP_CHILD = 16;
    /**
     * 自定义视图
     */
    public static final int CELL_TYPE_CUSTOM_VIEW = 17;
    /**
     * 附件视图
     */
    public static final int CELL_TYPE_ADJUNCT_VIEW = 18;

    /**
     * 模板字段
     */
    public static final int CELL_TYPE_CREATE_NEW_FIELD = 100;
    /**
     * 选择模板
     */
    public static final int CELL_TYPE_SELECT_TEMPLATE = 101;
    /**
     * 模板区域分割线
     */
    public static final int CELL_TYPE_TEMPLATE_SPLIT_LINE = 102;


    /** 正常 */
    public static final int STATE_NORMAL = 0;
    /** 必填 */
    public static final int STATE_REQUIRED = 1;
    /** 只读  */
    public static final int STATE_READ_ONLY = 2;
    /**
     * 不可编辑 类似于不可操作, 但不一定不可见
     */
    public static final int STATE_NON_EDITABLE = 3;

    /**
     * Holds one of the CELL_TYPE_* codes. It decides the JSON type string and which type-specific
     * keys toJson adds.
     */
    private int type;
    /**
     * Style 1 is what the three-argument constructor sets, and toJson leaves the "style" key out
     * for that value.
     */
    private int style;
    private String title;
    private String hint;
    /**
     * Holds one of the STATE_* codes, which isRequired, isReadonly and isUnEnabled each compare
     * against. In JSON, getStateStr turns it into a letter.
     */
    private int state;
    private String dataKey;
    /**
     * dataKey2 is written only for date-range and GPS cells, and dataKey3 only for GPS cells.
     */
    private String dataKey2;
    private String dataKey3;
    /**
     * Written as "srid" only for GPS cells.
     */
    private String srid;
    private int maxLen;
    /**
     * For int and double cells this is written through its toString when it is non-null.
     */
    private RangeRule range;
    private String unit;
    private int decimalDigits;
    private int height;
    private boolean isShowTitle;
    private String showFormat;
    private String saveFormat;
    /**
     * Chooses between onValue and offValue in getInitValue, and becomes "on" or "off" in toString
     * and in the switch cell's init_value.
     */
    private boolean initState;
    private String offValue;
    private String onValue;
    /**
     * The raw field is what toJson writes. getDictionaryKey falls back to dataKey when this is
     * empty.
     */
    private String dictionaryKey;
    private String content;
    /**
     * An ARGB int. toJson writes it through int2Color, and only for split-line cells.
     */
    private int bgColor;
    private int textColor;
    private int textSize;
    private int count;
    private String dictionarySourceId;      // dictionary 数据源 id
    // 在MzCell中加属性要在toString与toJson中更新
    // group 字段
    private List<MzField> fields;
    // 属性是否可见，告诉开发者不需要单元格时应当设置为不可见
    private boolean visible;
    // 是否为富文本
    private boolean isRichText;
    private String templatesId;
    // 是否为自定义（扩展）字段
    private boolean isExtendField;
    /**
     * Written as parent_field for single- and multiple-selection cells when it is not empty.
     * hasParent does not read it.
     */
    private String parentFiled;
    /**
     * setParentCell is the only way these two links get set: the child stores its parent, and the
     * parent stores that child. A parent keeps just one child, so linking a second cell to the
     * same parent replaces the first.
     */
    private MzCell parentCell;
    private MzCell childCell;
    // 自定义视图相关
    private String viewId;
    private MzFieldLabel label;
    private String errorHandling;

    /**
     * Starts false, and only setEnumId can turn it true. Nothing in this class sets it back to
     * false.
     */
    private boolean isMultipleChoice = false;
    private String enumId;
    private List<CellMenu> menus;

    private FillRule fillRule;

    public FillRule getFillRule() {
        return fillRule;
    }

    public void setFillRule(FillRule fillRule) {
        this.fillRule = fillRule;
    }

    public boolean isRichText() {
        return isRichText;
    }

    public void setIsRichText(boolean richText) {
        isRichText = richText;
    }

    public void setType(int type) {
        this.type = type;
    }

    //true是自定义字段
    public boolean isExtendField() {
        return isExtendField;
    }

    public void setExtendField(boolean extendField) {
        isExtendField = extendField;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public MzCell(int type, String title, String dataKey) {
        // Delegates with style 1, an empty hint and state 0 (STATE_NORMAL).
        this(type, 1, title, "", 0,  dataKey);
    }

    public MzCell(int type, int style, String title, String hint, int state, String dataKey) {
        this.type = type;
        this.style = style;
        this.title = title;
        this.hint = hint;
        this.state = state;
        this.dataKey = dataKey;

        // An empty or null title falls back to the data key. For example, title null and dataKey
        // "AREA" give the title "AREA".
        if (TextUtils.isEmpty(title)) {
            this.title = dataKey;
        }
        // Every new cell starts visible, not an extended field, and not rich text. Other fields
        // keep their Java defaults (0, false, null).
        visible = true;
        isExtendField = false;
        isRichText = false;
    }

    public int getType() {
        return type;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public int getState() {
        return state;
    }

    public String getDataKey() {
        return dataKey;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public RangeRule getRange() {
        return range;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public int getHeight() {
        return height;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public String getContent() {
        return content;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getCount() {
        return count;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public void setRange(RangeRule range) {
        this.range = range;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isRequired() {
        return state == STATE_REQUIRED;
    }

    /**
     * 在查询字典时使用, 当dictionaryKey为空时返回dataKey
     *
     */
    public String getDictionaryKey() {
        // Example: with dictionaryKey null and dataKey "LAND_TYPE" this returns "LAND_TYPE". With
        // dictionaryKey "DK01" it returns "DK01".
        return TextUtils.isEmpty(dictionaryKey) ? dataKey : dictionaryKey;
    }

    public void setDictionaryKey(String dictionaryKey) {
        this.dictionaryKey = dictionaryKey;
    }

    public String getOffValue() {
        return offValue;
    }

    public void setOffValue(String offValue) {
        this.offValue = offValue;
    }

    public String getOnValue() {
        return onValue;
    }

    public List<CellMenu> getMenus() {
        return menus;
    }

    /**
     *  设置自定义菜单
     */
    public void setMenus(List<CellMenu> menus) {
        // Each menu receives the data key as it is right now. A later setDataKey does not reach
        // menus that are already set, so set the data key first. A null list is stored as null.
        if (menus != null) {
            for (CellMenu cellMenu : menus) {
                cellMenu.setDataKey(dataKey);
            }
        }
        this.menus = menus;
    }

    public void setOnValue(String onValue) {
        this.onValue = onValue;
    }

    public String getShowFormat() {
        return showFormat;
    }

    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;
    }

    public String getSaveFormat() {
        return saveFormat;
    }

    public void setSaveFormat(String saveFormat) {
        this.saveFormat = saveFormat;
    }

    public String getDataKey2() {
        return dataKey2;
    }

    public void setDataKey2(String dataKey2) {
        this.dataKey2 = dataKey2;
    }

    public List<MzField> getGroupCells() {
        return fields;
    }

    public void setGroupCells(List<MzField> fields) {
        this.fields = fields;
    }

    public String getInitValue() {
        // Returns onValue when initState is true and offValue otherwise. Either may be null if it
        // was never set.
        return initState ? onValue : offValue;
    }

    public void setInitState(boolean initState) {
        this.initState = initState;
    }

    /**
     * 当前单元出的类型是否是字典项(包括单选和多选)
     *
     */
    public boolean isDictionary() {
        // A single-selection cell counts, so every MzField built through its constructor reports
        // true here.
        return type == CELL_TYPE_SINGLE_SELECTION || type == CELL_TYPE_MULTIPLE_CHOICE;
    }
    public String getSrid() {
        return srid;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    public String getDataKey3() {
        return dataKey3;
    }

    public void setDataKey3(String dataKey3) {
        this.dataKey3 = dataKey3;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    //判断是否存在父字段
    public boolean hasParent(){
        // Checks the linked parent object only; a cell with a parentFiled string but no parentCell
        // reports false.
        if(parentCell !=null) return true;
        return false;
    }

    public void setParentFiled(String parentFiled) {
        this.parentFiled = parentFiled;
    }

    public String getParentFiled() {
        return parentFiled;
    }

    public MzCell getParentCell() {
        return parentCell;
    }

    public void setParentCell(MzCell parentCell ) {
        // The link runs both ways: the parent is also told that this cell is its child. Passing
        // null clears this cell's parent but leaves the old parent's childCell pointing here.
        this.parentCell = parentCell;
        if(parentCell != null ){
            parentCell.setChildCell(this);
        }
    }

    public String getTemplatesId() {
        return templatesId;
    }

    public void setTemplatesId(String templatesId) {
        this.templatesId = templatesId;
    }

    /**
     * Private, so child links are only ever made from the child side through setParentCell.
     */
    private void setChildCell(MzCell childCell){
        this.childCell = childCell;
    }


    public MzFieldLabel getLabel() {
        return label;
    }

    public void setLabel(MzFieldLabel label) {
        this.label = label;
    }

    public String getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(String errorHandling) {
        this.errorHandling = errorHandling;
    }

    @Override
    public String toString() {
        return "MzCell{" +
                "type=" + type +
                ", style=" + style +
                ", title='" + title + '\'' +
                ", hint='" + hint + '\'' +
                ", state=" + state +
                ", dataKey='" + dataKey + '\'' +
                ", dataKey2='" + dataKey2 + '\'' +
                ", dataKey3='" + dataKey3 + '\'' +
                ", srid='" + srid + '\'' +
                ", maxLen=" + maxLen +
                ", range='" + range + '\'' +
                ", unit='" + unit + '\'' +
                ", decimalDigits=" + decimalDigits +
                ", height=" + height +
                ", isShowTitle=" + isShowTitle +
                ", showFormat='" + showFormat + '\'' +
                ", saveFormat='" + saveFormat + '\'' +
                ", initState='" + getInitStateStr() + '\'' +
                ", offValue='" + offValue + '\'' +
                ", onValue='" + onValue + '\'' +
                ", dictionaryKey='" + dictionaryKey + '\'' +
                ", content='" + content + '\'' +
                ", bgColor=" + bgColor +
                ", textColor=" + textColor +
                ", textSize=" + textSize +
                ", count=" + count +
                ", viewId='" + viewId + '\'' +
                ", label=" + label +
                ", errorHandling=" + errorHandling +
                '}';
    }

    public MzCell getChildCell() {
        return childCell;
    }

    /**
     * 不可编辑或不可操作
     *
     * @return true 不可编辑
     */
    public boolean isUnEnabled() {
        // True only for STATE_NON_EDITABLE. Required, read-only and normal cells report false.
        return state == STATE_NON_EDITABLE;
    }

    /**
     * 是否只读
     */
    public boolean isReadonly() {
        // True only for STATE_READ_ONLY, which is a separate code from STATE_NON_EDITABLE.
        return state == STATE_READ_ONLY;
    }

    /**
     * 获得当前 MzCell 的json
     */
    public JSONObject toJson() {
        // The object is filled key by key. Common keys come first, then the switch adds keys that
        // only some cell types use.
        JSONObject object = new JSONObject();
        try {
            object.put("type", getTypeStr());
            // Style 1 is the constructor default and is omitted. Any other value is written as a
            // string, such as "2".
            if (style != 1) {
                object.put("style", Integer.toString(style));
            }

            object.put("title", title);

            if (!TextUtils.isEmpty(dataKey)) {
                object.put("data_key", dataKey);
            }

            // State 0 (normal) is left out. Otherwise getStateStr gives "y", "r" or "n".
            if (state != 0) {
                object.put("state", getStateStr());
            }

            if (!TextUtils.isEmpty(errorHandling)) {
                object.put("error_handling", errorHandling);
            }

            //参数是0的时候不需要写入json
            if (maxLen > 0) {
                object.put("max_len", maxLen);
            }

            //参数是空的时候不需要写入json
            if (!TextUtils.isEmpty(hint)) {
                object.put("hint", hint);
            }

            //参数是空的时候不需要写入json
            if (label != null){
                // getLabelJson reads label without a null check, so it is only reached through
                // this guard.
                object.put("label",getLabelJson());
            }

            // Height is written here for every type. The long-text branch below puts the same key
            // again, which just overwrites it with the same value.
            if (height > 0) {
                object.put("height", height);
            }

            // Types without a case here, such as text, photo, group child and the template types,
            // add no keys beyond the common ones.
            switch (type) {
                case CELL_TYPE_LONG_TEXT:
                    if (height > 0) {
                        object.put("height", height);
                    }
                    // Written for long-text cells even when false, unlike most optional keys.
                    object.put("is_show_title", isShowTitle);
                    break;

                case CELL_TYPE_INT:
                case CELL_TYPE_DOUBLE:
                    if (range != null) {
                        object.put("range", range.toString());
                    }
                    if (decimalDigits > 0) {
                        object.put("decimal_digits", decimalDigits);
                    }
                    if (!TextUtils.isEmpty(unit)) {
                        object.put("unit", unit);
                    }
                    break;

                // There is no break after this case: a date-range cell also falls into the
                // date-format case below.
                case CELL_TYPE_DATE_RANGE:
                    if (!TextUtils.isEmpty(dataKey2)) {
                        object.put("data_key2", dataKey2);
                    }
                    // 继续写入日期格式
                case CELL_TYPE_DATE:
                case CELL_TYPE_TIME:
                case CELL_TYPE_DATE_TIME:
                    if (!TextUtils.isEmpty(showFormat)) {
                        object.put("show_format", showFormat);
                    }
                    if (!TextUtils.isEmpty(saveFormat)) {
                        object.put("save_format", saveFormat);
                    }
                    break;

                case CELL_TYPE_GPS:
                    if (!TextUtils.isEmpty(dataKey2)) {
                        object.put("data_key2", dataKey2);
                    }

                    if (!TextUtils.isEmpty(dataKey3)) {
                        object.put("data_key3", dataKey3);
                    }

                    if (!TextUtils.isEmpty(srid)) {
                        object.put("srid", srid);
                    }
                    break;

                case CELL_TYPE_SWITCH:
                    // Always written for switch cells, as "on" or "off", even when onValue and
                    // offValue are empty.
                    object.put("init_value", getInitStateStr());
                    if (!TextUtils.isEmpty(onValue)) {
                        object.put("on_value", onValue);
                    }

                    if (!TextUtils.isEmpty(offValue)) {
                        object.put("off_value", offValue);
                    }
                    break;

                case CELL_TYPE_LABEL:
                    break;

                case CELL_TYPE_SINGLE_SELECTION:
                case CELL_TYPE_MULTIPLE_CHOICE:
                    // Writes the raw dictionaryKey rather than getDictionaryKey, so the dataKey
                    // fallback never ends up in this JSON.
                    if (!TextUtils.isEmpty(dictionaryKey)) {
                        object.put("dictionary_key", dictionaryKey);
                    }

                    if (!TextUtils.isEmpty(this.parentFiled)){
                        object.put("parent_field", this.parentFiled);
                    }


                    break;

                case CELL_TYPE_SPLIT_LINE:
                    // Only non-zero ints are written. A color whose alpha byte is 0x80 or more,
                    // such as 0xFF00FF00, is a negative int and still produces a bg_color.
                    if (bgColor != 0) {
                        object.put("bg_color", int2Color(bgColor));
                    }
                    break;

                case CELL_TYPE_GROUP:
                    // An empty or null list writes no "group" key at all, rather than an empty
                    // array.
                    if(fields != null && fields.size()>0){
                        object.put("group", createGroupJson());
                    }
                    break;
                case CELL_TYPE_CUSTOM_VIEW:
                    if (!TextUtils.isEmpty(viewId)) {
                        object.put("view_id", viewId);
                    }
                    break;
                default:
            }
            // Written for every cell type, as the Chinese word for yes ("是") or no ("否"), not as a
            // boolean.
            object.put("is_extend_field", isExtendField ? "是" : "否");
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever keys were put
            // before the failure.
            e.printStackTrace();
        }
        return object;
    }

    private String getInitStateStr() {
        return initState ? "on" : "off";
    }

    /**
     * Each sub-field becomes an object with title, data_key, dictionary_key, and parent_field when
     * that is set. dictionary_key uses getDictionaryKey, so it falls back to the field's data key.
     * A field that throws is left out, and the loop goes on with the rest.
     */
    private JSONArray createGroupJson() {
        JSONArray jsonArray = new JSONArray();
        // One variable is reused, but a new JSONObject is made for each field, so the array
        // entries stay separate objects.
        JSONObject jsonObject = null;
        for (MzField field : fields) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("title", field.getTitle());
                jsonObject.put("data_key", field.getDataKey());
                String parentDatakey = field.getParentFiled();
                if(!TextUtils.isEmpty(parentDatakey)){
                    jsonObject.put("parent_field",parentDatakey);
                }
                jsonObject.put("dictionary_key", field.getDictionaryKey());
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Splits the ARGB int into bytes. The & 0xFF drops the sign bits that >> copies in for
     * negative ints. Example: 0xFF00FF00 gives a=255, r=0, g=255, b=0, and the result is
     * "#ff00ff00" in lowercase hex, with alpha first.
     */
    public static String int2Color(int intValue) {
        int a = (intValue >> 24) & 0xFF;
        int r = (intValue >> 16) & 0xFF;
        int g = (intValue >> 8) & 0xFF;
        int b = intValue & 0xFF;

        String hexR = toHex(r);
        String hexG = toHex(g);
        String hexB = toHex(b);
        String hexA = toHex(a);

        return "#" + hexA + hexR + hexG + hexB;
    }

    /**
     * Left-pads to two hex digits. For example, 10 becomes "0a" and 255 stays "ff". Inputs come
     * from int2Color and are in the range 0 to 255.
     */
    private static String toHex(int value) {
        String hexR = Integer.toHexString(value);
        if (hexR.length() == 0) {
            hexR = "00";
        } else if (hexR.length() == 1) {
            hexR = "0" + hexR;
        }
        return hexR;
    }

    private JSONObject getLabelJson(){
        // The label's content and color are put as they are returned. The result becomes the
        // "label" value in toJson.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content",label.getContent());
            jsonObject.put("color",label.getColor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Any code other than the three listed maps to "a", including STATE_NORMAL. toJson calls this
     * only when state is non-zero.
     */
    private String getStateStr() {
        switch (state) {
            case STATE_REQUIRED:
                return "y";
            case STATE_READ_ONLY:
                return "r";
            case STATE_NON_EDITABLE:
                return "n";
            default:
                return "a";
        }
    }

    /**
     * Starts from "text", so CELL_TYPE_TEXT and every code without a case get "text": group child,
     * adjunct view, the template types 100 to 102, and any unknown value.
     */
    public String getTypeStr() {
        String typeStr = "text";
        switch (type) {
            case CELL_TYPE_LONG_TEXT:
                typeStr = "ltext";
                break;
            case CELL_TYPE_INT:
                typeStr = "int";
                break;
            case CELL_TYPE_DOUBLE:
                typeStr = "double";
                break;
            case CELL_TYPE_SWITCH:
                typeStr = "switch";
                break;
            case CELL_TYPE_SINGLE_SELECTION:
                typeStr = "single_selection";
                break;
            case CELL_TYPE_MULTIPLE_CHOICE:
                typeStr = "multi_choice";
                break;
            case CELL_TYPE_GPS:
                typeStr = "gps";
                break;
            case CELL_TYPE_DATE:
                typeStr = "date";
                break;
            case CELL_TYPE_TIME:
                typeStr = "time";
                break;
            case CELL_TYPE_DATE_TIME:
                typeStr = "date_time";
                break;
            case CELL_TYPE_DATE_RANGE:
                typeStr = "date_range";
                break;
            case CELL_TYPE_SPLIT_LINE:
                typeStr = "line";
                break;
            case CELL_TYPE_LABEL:
                typeStr = "label";
                break;
            case CELL_TYPE_GROUP:
                typeStr = "group";
                break;
            case CELL_TYPE_PHOTO:
                typeStr = "photo";
                break;
            case CELL_TYPE_CUSTOM_VIEW:
                typeStr = "custom_view";
                break;
            default:
                break;
        }
        return typeStr;
    }

    public String getEnumId() {
        return enumId;
    }

    /**
     * Accepts "id" or "id,mode", and a full-width comma counts as a comma. Example: " A01 ，2"
     * becomes " A01 ,2", splits into [" A01 ", "2"], stores "A01" and turns multi-choice on.
     * Without any comma, the value is stored exactly as given, untrimmed.
     */
    public void setEnumId(String enumId) {
        this.enumId = enumId;
        if(enumId!=null){
            // Only the parameter is rewritten here. The field keeps the raw value unless the comma
            // branch below replaces it.
            enumId = enumId.replace("，",",");
        }
        if (enumId != null && enumId.contains(",")) {
            String[] array = enumId.split(",");
            this.enumId = array[0].trim();
            if (array.length > 1) {
                // Only a trimmed mode of "2" turns multi-choice on. Any other mode leaves the flag
                // as it was.
                if (array[1].trim().equals("2")) {
                    isMultipleChoice = true;
                }
            }
        }
    }

    public boolean isMultipleChoice() {
        return isMultipleChoice;
    }

    public String getDictionarySourceId() {
        return dictionarySourceId;
    }

    public void setDictionarySourceId(String dictionarySourceId) {
        this.dictionarySourceId = dictionarySourceId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
