package com.lorvetec.common.dictionary.source;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.ResponseCallback;

/**
 * Source ids and dictionary ids are compared case-insensitively by the implementations in this
 * package.
 */
public interface IDictionarySource {

    /**
     * 修改字典源id
     *
     * @param sourceId 新的sourceId
     */
    void setSourceId(String sourceId);

    /**
     * 是否包含单元格所需要的字典
     *
     * @param mzCell 字段所在的单元格
     * @param item   行的数据模型
     * @return 包含时返回true
     */
    boolean contains(MzCell mzCell, IDataBean item);

    /**
     * Used as the registry key by DefaultDictionaryModel. An empty id makes registration fail.
     */
    String getSourceId();

    /**
     * 添加字典。
     */
    void addDictionary(Dictionary dictionary);

    /**
     * 获取字典。
     * 请先检查{@link IDictionarySource#contains(MzCell, IDataBean)} 是否包含字段所需要的字典，
     * 然后调用 {@link IDictionarySource#getDictionary(MzCell, IDataBean, ResponseCallback)},确保比较好的性能在UI线程
     *
     * @param mzCell    字段所在的单元格
     * @param item      行的数据模型
     * @param onLoadFun 获取字典成功之后的回调。此调用可能是耗时操作，请在子线程里面操作。
     */
    void getDictionary(MzCell mzCell, IDataBean item, ResponseCallback<Dictionary> onLoadFun);

    /**
     * 根据字典ID(如果是子集，一般是上级id+本级id)获取本地的字典
     * 此获取方法是同步的，请在子线程种调用，防止在UI阻塞
     *
     * @param dictionaryId 字典ID
     * @return 字典
     */
    default Dictionary getDictionary(String dictionaryId) {
        // Default finds nothing. BaseDictionarySource answers from its cache only, with no
        // loading.
        return null;
    }

    /**
     * 获取根据字典源ID和字典ID获取本地的字典。效果是同{@link IDictionarySource#getDictionary(String)} getDictionary}一样，
     * 一般是列表字典的第一级使用。
     *
     * @param sourceId     字典源ID
     * @param dictionaryId 字典ID
     * @return 字典
     */
    default Dictionary getDictionary(String sourceId, String dictionaryId) {
        // Default finds nothing.
        return null;
    }

    /**
     * 获取根据字典源ID和字典ID获取本地的字典。效果是同{@link IDictionarySource#getDictionary(MzCell, IDataBean, ResponseCallback)}一样。
     * 一般是列表字典的第一级使用。
     *
     * @param sourceId     字典源ID
     * @param dictionaryId 字典ID
     * @param onLoadFun    获取字典成功之后的回调。此调用可能是耗时操作，请在子线程里面操作。
     */
    default void getDictionary(String sourceId, String dictionaryId, ResponseCallback<Dictionary> onLoadFun) {

    }

}
