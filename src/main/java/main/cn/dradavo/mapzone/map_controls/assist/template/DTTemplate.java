/*
 * Converts a data template between JSON and in-memory objects: a template name, a list of layers
 * with their fields, and named dictionary storehouses. loadFrom(JSONObject) first rebuilds every
 * storehouse through jsonToDicMap, jsonToDictionarys and jsonToDictionary. It then builds each
 * layer with jsonToDTLayer and its fields with jsonToFields. saveToJson walks the same structure
 * in reverse, and dictionaryToJson writes item lines in the '#'-prefixed form that
 * jsonToDictionary parses. The static dicItemCount is shared by every parse, so item IDs run on
 * from one dictionary to the next until loadFrom resets the count.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.draderio.mapzone.data.core.DataTypes.DBFieldType;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTTemplate implements DTConsts {

	private String name;
	private List<DTLayer> dtLayers;
	private List<DTTable> dtTables;
	/**
	 * Maps a storehouse name to its dictionaries; loadFrom replaces it from the "字典" array and
	 * saveToJson writes it back under the same key.
	 */
	private Map<String, Dictionarys> dicStorehouses;
    private CoordinateSystem coordinateSystem;

    public void addDTLayer(DTLayer dtLayer) {
		getDtLayers().add(dtLayer);
	}

	public boolean loadFrom(String pathName) throws JSONException {
		dicItemCount = 0;
		return false;
	}

	/**
	 * Resets the item ID counter before the dictionaries are parsed, so IDs start at 1. A missing
	 * key throws JSONException partway through, and the name set on the next line stays changed
	 * when that happens.
	 */
	public boolean loadFrom(JSONObject jsonobject) throws JSONException {
		dicItemCount = 0;
		dtLayers = new ArrayList();
		name = jsonobject.getString("模板名称");
		dicStorehouses = jsonToDicMap(jsonobject);
		JSONArray jsonArray = jsonobject.getJSONArray("图层");
		JSONObject layerJson;
		DTLayer dtLayer;
		for (int i = 0; i < jsonArray.length(); ++i) {
			layerJson = jsonArray.getJSONObject(i);
			dtLayer = jsonToDTLayer(layerJson);
			// Each field records the layer's name as its table name, which ties the fields back to
			// that layer.
			dtLayer.setFields(jsonToFields(layerJson.getJSONArray("字段"), dtLayer.getName()));
			dtLayers.add(dtLayer);
		}
		return true;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}

	/**
	 * Dictionaries go through getDictionarys, so an empty "字典" array is written rather than null
	 * when none were set.
	 */
	public JSONObject saveToJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("模板名称", this.name);
		List<DTLayer> list = getDtLayers();
		JSONArray layerArray = new JSONArray();
		for (DTLayer dtLayer : list) {
			layerArray.put(dtLayer.toJson());
		}
		json.put("图层", layerArray);
		json.put("字典", dicStorehousesToJSONArray(getDictionarys()));
		return json;
	}

	/**
	 * Iteration follows the map's own order, so with a HashMap the storehouses come out in no
	 * fixed order.
	 */
	private static JSONArray dicStorehousesToJSONArray(Map<String, Dictionarys> map) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<String, Dictionarys> entry : map.entrySet()) {
			JSONObject storehouseJson = new JSONObject();
			storehouseJson.put("字典库名", entry.getKey());
			storehouseJson.put("字典库", dictionarysToJson(entry.getValue()));
			jsonArray.put(storehouseJson);
		}
		return jsonArray;
	}

	/**
	 * A null map gives null instead of an empty object.
	 */
	public static JSONObject dicStorehousesToJson(Map<String, Dictionarys> map) throws JSONException {
		if (map != null) {
			JSONObject json = new JSONObject();
			json.put("字典", dicStorehousesToJSONArray(map));
			return json;
		}
		return null;
	}

	/**
	 * The name written is the dictionary's toString(); jsonToDictionary later uses that one string
	 * as both of a dictionary's names.
	 */
	private static JSONArray dictionarysToJson(Dictionarys dictionarys) throws JSONException {
		if (dictionarys != null) {
			JSONObject dictionaryJson;
			JSONArray jsonArray = new JSONArray();
			List<Dictionary> dictionaryList = new ArrayList<>(dictionarys.getDictionaryCaches().values());
			for (int i = 0; i < dictionaryList.size(); ++i) {
				Dictionary dictionary = dictionaryList.get(i);
				dictionaryJson = new JSONObject();
				dictionaryJson.put("字典名称", dictionary.toString());
				dictionaryJson.put("字典项", dictionaryToJson(dictionary));
				jsonArray.put(i, (Object) dictionaryJson);
			}
			return jsonArray;
		}
		return null;
	}

	// Child items are prefixed with one '#' per tree level below the root.
	private static JSONArray dictionaryToJson(Dictionary dictionary) throws JSONException {
		if (dictionary != null) {
			Map treeLevel;
			JSONArray jsonArray = new JSONArray();
			List<DictionaryItem> dictionaryItems = dictionary.getDictionaryItems();
			treeLevel = new HashMap();
			for (int i = 0; i < dictionary.getDictionaryItems().size(); ++i) {
				DictionaryItem dictionaryItem = dictionaryItems.get(i);
				// Items whose parentId is -1 or 0 are roots: they get depth 0 and no prefix.
				if (dictionaryItem.parentId == -1L || dictionaryItem.parentId == 0L) {
					treeLevel.put(dictionaryItem.getLID(), 0);
					jsonArray.put(i, (Object) dictionaryItem.getCodeAndName());
					continue;
				}
				// The parent's depth must already be recorded, so a parent has to come before its
				// children in the list. For example, a child of a depth-1 item gets depth 2 and
				// the prefix "##".
				int level = (Integer) treeLevel.get("" + dictionaryItem.parentId) + 1;
				treeLevel.put(dictionaryItem.getLID(), level);
				String treeLevelSign = "";
				for (int j = 0; j < level; ++j) {
					treeLevelSign = treeLevelSign + "#";
				}
				jsonArray.put(i, treeLevelSign + dictionaryItem.getCodeAndName());
			}
			return jsonArray;
		}
		return null;
	}

	/**
	 * Created lazily, so addDTLayer and saveToJson work before any load.
	 */
	public List<DTLayer> getDtLayers() {
		if (this.dtLayers == null) {
			this.dtLayers = new ArrayList<DTLayer>();
		}
		return this.dtLayers;
	}

	public Map<String, Dictionarys> getDictionarys() {
		if (dicStorehouses == null) {
			dicStorehouses = new HashMap<>();
		}
		return dicStorehouses;
	}

	public void setDicStorehouses(Map<String, Dictionarys> dicStorehouses) {
		this.dicStorehouses = dicStorehouses;
	}

	/**
	 * Running count of dictionary items parsed since the last loadFrom reset; it sets where each
	 * dictionary's IDs start.
	 */
	private static int dicItemCount;
	// Item lines look like "##code-name"; the number of '#' gives the tree depth.
	private static Dictionary jsonToDictionary(JSONObject jsonobject) throws JSONException {
		SparseIntArray levelParentIds = null;
		// IDs continue across dictionaries. If the first dictionary has 3 items they get 1 to 3,
		// and the next dictionary starts at 4.
		int inItemID = dicItemCount + 1;
		levelParentIds =  new SparseIntArray();
		String dicName = jsonobject.getString("字典名称");
		JSONArray arr = jsonobject.getJSONArray("字典项");
		dicItemCount += arr.length();
		Dictionary dic = new Dictionary(dicName , dicName);
		int levelTotal = 0;
		DictionaryItem dicItem = null;
		for (int i = 0; i < arr.length(); i++) {
			String lineStr = arr.getString(i);
			// The index of the last '#' gives depth minus one. For "##01-A" it is 1, so
			// substring(2) leaves "01-A"; a line with no '#' gives -1.
			levelTotal = lineStr.lastIndexOf("#");

			lineStr = lineStr.substring(levelTotal + 1);
			// The part before '-' goes in as the second constructor argument and the part after as
			// the first and third. A line with no '-' makes index 1 throw.
			String[] codeAndName = lineStr.split("-");

			dicItem = new DictionaryItem(codeAndName[1], codeAndName[0],
					codeAndName[1], inItemID + i);

			// The stored level is depth plus one: a root (-1) gets 1 and "##01-A" gets 3.
			dicItem.nJb = (levelTotal + 2);
			// A root starts a new tree, so the map of latest item per depth is cleared and the
			// root is recorded at depth 0.
			if (levelTotal == -1) {
				levelParentIds = new SparseIntArray();
				levelParentIds.put(0, inItemID + i);
				dicItem.parentId = 0;
			} else {
				// The item becomes the latest at its own depth, and its parent is the latest item
				// one depth up. If that depth was never set, SparseIntArray returns 0.
				levelParentIds.put(levelTotal + 1, inItemID + i);
				dicItem.parentId = levelParentIds.get(levelTotal);
			}
			dic.add(dicItem);
		}
		return dic;
	}
	/**
	 * Each dictionary is stored under its own name, which is the "字典名称" value.
	 */
	private static Dictionarys jsonToDictionarys(JSONArray arr) throws JSONException {
		Dictionarys dictionarys = new Dictionarys();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject dictionaryJson = arr.getJSONObject(i);
			Dictionary dictionary = jsonToDictionary(dictionaryJson);
			dictionarys.addDictionaryCache(dictionary.getDictionaryName(), dictionary);
		}
		return dictionarys;
	}

	/**
	 * Storehouse names become map keys, so a repeated name keeps only the last one. This does not
	 * reset dicItemCount, so called alone its IDs continue from earlier parses.
	 */
	public static Map<String, Dictionarys> jsonToDicMap(JSONObject json) throws JSONException {
		Dictionarys dictionarys;
		JSONObject storehouseJson;
		Map<String, Dictionarys> dictionas = new HashMap<>();
		JSONArray storehouseArray = json.getJSONArray("字典");
		for (int i = 0; i < storehouseArray.length(); ++i) {
			storehouseJson = storehouseArray.getJSONObject(i);
			dictionarys = jsonToDictionarys(storehouseJson.getJSONArray("字典库"));
			String dictionarysName = storehouseJson.getString("字典库名");
			dictionas.put(dictionarysName, dictionarys);
		}
		return dictionas;
	}


	/**
	 * Builds one StructField per JSON entry. Every key but "字段字典" is required, and a missing one
	 * throws JSONException.
	 */
	private List<StructField> jsonToFields(JSONArray arr, String tableName) throws JSONException {
		List<StructField> fieldList = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {

			JSONObject jsonobject = arr.getJSONObject(i);
			String fieldName = jsonobject.getString("字段名称");
			String fieldNickName = jsonobject.getString("字段别名");

			String typeName = jsonobject.getString("字段类型");
			String maxLen = jsonobject.getString("字段长度");
			String moduler = jsonobject.getString("字段小数位");

			// An unrecognised type name falls through to the string type.
			DBFieldType fieldType = DBFieldType.DB_FIELDTYPE_STRING;
			switch (typeName) {
				case "文本型":
					fieldType = DBFieldType.DB_FIELDTYPE_STRING;
					break;
				case "整型":
					fieldType = DBFieldType.DB_FIELDTYPE_INTEGER;
					break;
				case "双精度型":
					fieldType = DBFieldType.DB_FIELDTYPE_DOUBLE;
					break;
				case "日期型":
					fieldType = DBFieldType.DB_FIELDTYPE_DATE;
					break;
				case "日期时间":
					fieldType = DBFieldType.DB_FIELDTYPE_DATETIME;
					break;
				default:
					break;
			}

			StructField field = new StructField();
			field.sFieldName = fieldName;
			field.sFieldAliasName = fieldNickName;
			field.dbFieldType = fieldType;
			// Length and decimal places arrive as strings; a non-numeric value throws
			// NumberFormatException.
			field.iMaxLen = Integer.valueOf(maxLen);
			field.iDecimalDigits = Integer.valueOf(moduler);
			field.dbTableName = tableName;

			String dicName = null;
			if (jsonobject.has("字段字典")) {
				dicName = jsonobject.getString("字段字典");
			}
			if (dicName != null) {
				// Expected form is "key:name". The field is marked as having a configured
				// dictionary only when both parts are non-empty, so "abc" or ":x" leave it
				// unmarked.
				String[] dicArr = dicName.split(":");

				if (!TextUtils.isEmpty(dicArr[0]) && dicArr.length > 1 && !TextUtils.isEmpty(dicArr[1])) {
					field.isConfigDictionary = true;
					field.sCodeTablePK = dicArr[0];
					field.configDictionaryName = dicArr[1];
				}
			}
			fieldList.add(field);
		}

		return fieldList;
	}

	private DTLayer jsonToDTLayer(JSONObject obj) throws JSONException {
		String name = obj.getString("图层名称");
		String nickName = obj.getString("图层别名");
		String geomType = obj.getString("图层类型");
		String coordinateSystemCode = obj.getString("坐标系统");

		// Any unrecognised layer type becomes a multi-polygon layer.
		GeometryType geometryType = GeometryType.GeometryTypeMultiPolygon;
		switch (geomType) {
			case "点图层":
				geometryType = GeometryType.GeometryTypePoint;
				break;
			case "线图层":
				geometryType = GeometryType.GeometryTypeMultiPolyline;
				break;
			case "面图层":
				geometryType = GeometryType.GeometryTypeMultiPolygon;
				break;
			default:
				break;
		}
		// The coordinate system code must be an integer string, or parseInt throws.
		CoordinateSystem coordinateSystem = CoordinateSystem.create(Integer.parseInt(coordinateSystemCode));

		DTLayer dtLayer = new DTLayer(name, nickName, coordinateSystem, geometryType);
		return dtLayer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DTTable> getDTTables() {
		return dtTables;
	}

	/**
	 * Only layer names are checked, not the table list.
	 */
	public boolean existTable(String tableName) {
		if (dtLayers != null && dtLayers.size() != 0) {
			for (DTLayer layer : dtLayers) {
				if (layer.getName().equals(tableName)) {
					return true;
				}
			}
		}
		return false;
	}
}
