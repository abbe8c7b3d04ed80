/*
 * Fetches dictionaries from a web service at servicePath, caching and fetching each by a single id
 * instead of loading and filtering locally. A response with code 0 is cached and passed on; any
 * other code fails the callback with the service message.
 */
package com.lorvetec.common.dictionary.source;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.biz.WebDictionaryHelper;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.calvira.dradavo.listen.UniCallBack;

public class ZQDictionarySource extends BaseDictionarySource {

    private final String servicePath;

    public ZQDictionarySource(String sourceId, String servicePath) {
        super(sourceId);
        this.servicePath = servicePath;
        // Runs after the base constructor has sized the map for 10240, so only the eviction limit
        // drops to 500.
        setMaxSize(500);
    }

    @Override
    public void getDictionary(MzCell cell, IDataBean item, ResponseCallback<Dictionary> callback) {
        String dictionaryId = cell.getDictionaryKey();
        String parentValue = "";
        if (item != null && cell.hasParent()) {
            parentValue = item.getValue(cell.getParentFiled());
        }
        // Example: parent value "3301" gives id "3301"; no parent or an empty value gives the cell
        // key.
        String realDictionaryId = TextUtils.isEmpty(parentValue) ? dictionaryId : parentValue;

        // 先从缓存中获取看看有没有
        Dictionary dictionary = getDictionary(realDictionaryId);
        if (dictionary != null) {
            // 有直接回调
            callback.success(dictionary);
            return;
        }

        WebDictionaryHelper.getChild(servicePath, realDictionaryId, new UniCallBack<Dictionary>() {

            @Override
            protected void onResult_try(int code, String msg, Dictionary response) throws Exception {
                if (code == 0) {
                    // Cached under the response's own id, so a later cache hit needs that id to
                    // equal realDictionaryId, ignoring case.
                    ZQDictionarySource.this.addDictionary(response);

                    callback.success(response);
                    return;
                }
                callback.fail(msg);
            }
        });
    }
}
