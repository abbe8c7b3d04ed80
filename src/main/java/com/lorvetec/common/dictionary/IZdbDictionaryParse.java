/*
 * Contract for turning a zdb file path and sheet name into a dictionary source.
 */
package com.lorvetec.common.dictionary;

import com.lorvetec.common.dictionary.source.IDictionarySource;

/**
 * <zdb 解析接口>
 */

public interface IZdbDictionaryParse {

    IDictionarySource parseSource(String zdbPath, String sheet);
}
