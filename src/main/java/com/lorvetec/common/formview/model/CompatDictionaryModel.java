/*
 * Resolves form-field dictionaries by delegating every lookup to a synchronous
 * IDictionaryProvider, adding support for cascading fields. For a cell with a parent, the parent's
 * dictionary is resolved first (recursively, so a chain of parents resolves from the top down).
 * The parent's current value is then translated to a dictionary item, and that item's id becomes
 * the parent code for the child lookup. Results are delivered through ResponseCallback before the
 * call returns. The data-source management methods are kept as no-ops.
 */
package com.lorvetec.common.formview.model;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;

/**
 * 兼容评论使用的字典获取方式
 */
public class CompatDictionaryModel implements IDictionaryModel {

  /**
   * Sole source of dictionaries; every lookup in this class ends in one of its calls.
   */
  private IDictionaryProvider dictionaryProvider;

  public CompatDictionaryModel(IDictionaryProvider dictionaryProvider) {
    this.dictionaryProvider = dictionaryProvider;
  }

  /**
   * Always returns false, even though the callback has already been invoked by the time it
   * returns. Example: cell C has parent P, and P's value is "A01". The item with code "A01" in P's
   * dictionary has id "17", so C's dictionary is fetched with getDictionary(C.dictionaryKey,
   * "17").
   */
  @Override
  public boolean getDictionary(final MzCell cell, final IDataBean dataBean,
      final ResponseCallback<Dictionary> callback) {
    if (cell.hasParent()) {
      // The callback runs only after the parent chain has resolved, so the value check below
      // always sees the parent's dictionary.
      getDictionary(cell.getParentCell(), dataBean, new ResponseCallback<Dictionary>() {
        @Override
        public void success(Dictionary parentDictionary) {
          MzCell parentCell = cell.getParentCell();
          String value = dataBean.getValue(parentCell.getDataKey());
          // An empty parent value fails the child at once instead of fetching an unfiltered
          // dictionary.
          if (TextUtils.isEmpty(value)) {
            callback.fail("父级联字段【" + parentCell.getTitle() + "】没有值。");
            return;
          }
          DictionaryItem parentItem = parentDictionary.getDictionaryItemByCode(value);
          if (parentItem == null) {
            callback.fail("父级联字段【" + parentCell.getTitle() + "】翻译code失败。");
            return;
          }
          // The child is filtered by the parent item's id, not by the stored code.
          String code = parentItem.getId();
          CompatDictionaryModel.this.getDictionary("", cell.getDictionaryKey(), code, callback);
        }

        // The parent's own failure text is dropped and replaced with a message naming the parent
        // field.
        @Override
        public void fail(String info) {
          MzCell parentCell = cell.getParentCell();
          callback.fail("父级联字段【" + parentCell.getTitle() + "】没获取到字典。");
        }
      });
    } else {
      // A cell without a parent uses an empty parent code.
      getDictionary("", cell.getDictionaryKey(), "", callback);
    }
    return false;
  }

  /**
   * 获取字典
   * @param cellDataKey dataKey
   * @param dictionaryKey 字典key
   * @param code parentCodeValue
   * @param callback 回调
   */
  public boolean getDictionary(String cellDataKey, final String dictionaryKey, final String code,
      final ResponseCallback<Dictionary> callback) {
    // The cellDataKey argument is not used; only dictionaryKey and code reach the provider.
    Dictionary dictionary = dictionaryProvider.getDictionary(dictionaryKey, code);
    if (dictionary != null) {
      callback.success(dictionary);
    } else {
      String info = "获取" + dictionaryKey + "字典失败";
      // The parent code is added to the failure text only when one was given.
      if (!TextUtils.isEmpty(code)) {
        info += ",父级节点的值等于" + code;
      }
      callback.fail(info);
    }
    // Always returns true, whether the lookup succeeded or failed.
    return true;
  }

  /**
   * Synchronous variant, always unfiltered (empty parent code); it returns whatever the provider
   * gives, including null.
   */
  @Override
  public Dictionary getDictionary(String cellDataKey, String dictionaryKey) {
    return dictionaryProvider.getDictionary(dictionaryKey, "");
  }

  @Override
  public void setCustomSource(IDictionarySource customSource) {
    //do nothing
  }

  /**
   * Extra sources are never accepted, so the getter and remover below always return null.
   */
  @Override
  public boolean addDictionarySource(IDictionarySource source) {
    return false;
  }

  @Override
  public IDictionarySource getDictionarySource(String key) {
    return null;
  }

  @Override
  public IDictionarySource removeDictionarySource(String key) {
    return null;
  }

  @Override
  public void setDefaultSourceId(String sourceId) {
    //do nothing
  }
}
