/*
 * Supplies dictionaries by key, optionally narrowed by a parent code value for cascading fields.
 */
package com.lorvetec.common.formview.model;

import com.lorvetec.common.dictionary.Dictionary;

/**
 * 评论使用的字典接口
 */
public interface IDictionaryProvider {

  Dictionary getDictionary(String dicKey);

  Dictionary getDictionary(String dicKey, String parentCodeValue);

}
