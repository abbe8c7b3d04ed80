/*
 * Builds selectable code dictionaries for form fields from the data layer's dictionary tree. Both
 * lookups key the result by code table, filter and the business object's custom filter, and store
 * it in the shared DictionaryManager cache. Fields in a relation group skip the cache and rebuild
 * on each call. Only leaf items are copied, and empty codes and codes containing "*" are dropped.
 */
package cn.dradavo.mapzone.common;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class DictionaryUtil {

    /**
     * Returns null for a null field, and a null row falls back to the row-less lookup. Otherwise
     * the items come from the row's own dictionary for the field, so the row's values can narrow
     * them.
     */
    public static Dictionary getDictionary(DataRow dataRow, StructField structField) {
        if (structField == null) {
            return null;
        }

        if (dataRow == null) {
            return getNormalDictionary(structField);
        }

        Dictionary dictionary = null;
        String cacheKey = getCacheKey(dataRow, structField);
        // Relation-group fields are neither read from nor stored in the cache, so their items are
        // rebuilt on every call.
        if (TextUtils.isEmpty(structField.getsRelationGroup())) {
            dictionary = DictionaryManager.getInstance().getDictionary(cacheKey);
        }
        if (dictionary == null) {
            ArrayList<DictionaryItem> dictionaryItems = dataRow.getDictionary(structField).getAllLeafNode();
            dictionary = new Dictionary(cacheKey);
            String code;
            for (DictionaryItem dictionaryItem : dictionaryItems) {
                code = dictionaryItem.code;
                // Empty codes and codes containing "*" are skipped, so they never appear as
                // choices.
                if (TextUtils.isEmpty(code) || code.contains("*")) {
                    continue;
                }
                dictionary.addDictionaryItem(new com.lorvetec.common.dictionary.DictionaryItem(dictionaryItem.code, dictionaryItem.name));
            }
            if (TextUtils.isEmpty(structField.getsRelationGroup())) {
                DictionaryManager.getInstance().addDictionary(dictionary);
            }
        }
        return dictionary;
    }

    /**
     * Without a row, the source dictionary is fetched through DataManager using the business
     * object's custom filter for a null row, which getCacheKey also uses to build the key.
     */
    public static Dictionary getNormalDictionary(StructField structField) {
        if (structField == null) {
            return null;
        }
        String cacheKey = getCacheKey(null, structField);
        Dictionary dictionary = null;
        if (TextUtils.isEmpty(structField.getsRelationGroup())) {
            dictionary = DictionaryManager.getInstance().getDictionary(cacheKey);
        }
        if (dictionary == null) {//加载数据
            ArrayList<com.draderio.mapzone.data.dictionary.DictionaryItem> dictionaryItems = DataManager.getInstance()
                    .getDictionary(structField,
                            DataManager.getInstance().getBusinessObject(structField.dbTableName).customDictionaryFilter(null, structField))
                    .getAllLeafNode();
            dictionary = new Dictionary(cacheKey);
            String code;
            for (com.draderio.mapzone.data.dictionary.DictionaryItem dictionaryItem : dictionaryItems) {
                code = dictionaryItem.code;
                if (TextUtils.isEmpty(code) || code.contains("*")) {
                    continue;
                }
                dictionary.addDictionaryItem(new com.lorvetec.common.dictionary.DictionaryItem(dictionaryItem.code, dictionaryItem.name));
            }
            // The new dictionary is stored under its key only outside a relation group, matching
            // the read check above.
            if (TextUtils.isEmpty(structField.getsRelationGroup())) {
                DictionaryManager.getInstance().addDictionary(dictionary);
            }
        }
        return dictionary;
    }

    /**
     * Code-table key, filter and the business object's custom filter for the row (null for the
     * row-less lookup) are joined as the cache key, so fields sharing all three share one cached
     * dictionary, and a dictionary filtered by one row's values is not returned for another row.
     */
    private static String getCacheKey(DataRow dataRow, StructField structField) {
        return structField.sCodeTablePK + structField.sCodeTableWhere
                + DataManager.getInstance().getBusinessObject(structField.dbTableName).customDictionaryFilter(dataRow, structField);
    }
}
