/*
 * Builds a data template from a live map. Each feature layer's table name, alias, coordinate
 * system, geometry type and fields become one template layer. A second pass over those layers
 * gathers every field dictionary into a single storehouse, which is set on the template.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.Dictionarys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class GeoMapToTemplate {
	
	public static DTTemplate getDTTemplate(GeoMap geoMap) {
		
		DTTemplate dtTemplate = new DTTemplate();
		Map<String, Dictionarys> dictionarysMap = new HashMap<>();
		dtTemplate.setName(geoMap.getMapName());
		List<FeatureLayer> layers = geoMap.getFeatureLayers();
		int layerCount = layers.size();
		FeatureLayer layer = null;
		for (int i = 0; i < layerCount; i++) {
			layer = layers.get(i);
            Table table = layer.getTable();
            String tableName = table.getTableName();
            String nickName = table.getTableAliasName();
            CoordinateSystem coordinateSystem = layer.getCoordinateSystem();
            GeometryType geometryType = layer.getGeometryType();
            DTLayer dtLayer = new DTLayer(tableName,nickName,coordinateSystem,geometryType);
            // The template layer takes the field list returned by the table's getStructFields.
            dtLayer.setFields(table.getStructFields());
            dtTemplate.addDTLayer(dtLayer);
		}
		// All dictionaries go into one storehouse under the fixed name "字典库".
		dictionarysMap.put("字典库", getDictionarys(dtTemplate.getDtLayers()));
		dtTemplate.setDicStorehouses(dictionarysMap);
		return dtTemplate;
	}
	
	/**
	 * Returns an empty set for a null or empty layer list.
	 */
	private static Dictionarys getDictionarys(List<DTLayer> dtLayerList) {
		Dictionarys dictionarys = new Dictionarys();
		int tableCount = dtLayerList == null ? 0 : dtLayerList.size();
		DTLayer dtLayer = null;
		Table table = null;
		StructField field = null;
		String key = null;
		List<StructField> seriesField = null;
		int fieldCount = 0;
		List<Dictionary> dictionarys2 = new ArrayList<>();
		Dictionary diction = null;
		for (int i = 0; i < tableCount; i++) {
			dtLayer = dtLayerList.get(i);
			// The layer stores only a name, so the live table is fetched from DataManager under
			// that name to resolve field dictionaries.
			table = DataManager.getInstance().getTable(dtLayer.getName());
			seriesField = dtLayer.getFields();
			fieldCount = seriesField.size();
			for (int j = 0; j < fieldCount; j++) {
				field = seriesField.get(j);
				if (field.hasDictionary()) {
					// The key is chosen by getCacheKey, so fields that share a configured
					// dictionary name or code table share one entry.
					key = getCacheKey(field);
					diction = table.getFieldDictionary(field);
					if (!dictionarys2.contains(diction)) {
						dictionarys.addDictionaryCache(key, diction);
					}
				}
			}
		}
		return dictionarys;
	}
	
	/**
	 * A configured dictionary is keyed by its name; otherwise the key is the code table key and
	 * filter joined by "##".
	 */
	private static String getCacheKey(StructField field) {
		return field.isConfigDictionary ? field.configDictionaryName 
				: (field.sCodeTablePK + "##" + field.sCodeTableWhere);
	}
}
