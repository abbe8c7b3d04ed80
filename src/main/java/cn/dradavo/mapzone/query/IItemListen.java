package cn.dradavo.mapzone.query;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

/**
 * What a query condition row (QueryItemView, QueryKVItemView) asks of its page: the fields, their
 * dictionaries and values, and adding or removing rows.
 */
public interface IItemListen {
    ArrayList<StructField> getFields();

    boolean deleteByIndex(QueryItemView itemView);

    boolean addItem();

    ArrayList<DictionaryItem> getDictionary(StructField structField);

    /** Dictionary of a field for a row that shows the value already chosen. */
    default ArrayList<DictionaryItem> getDictionary(StructField structField, String selectedValue) {
        return getDictionary(structField);
    }

    void onValueChanged(StructField structField, String value);

    ArrayList<String> queryUniqueValues(StructField structField);
}
