/*
 * Contract for adding attachments and fetching the current attachment list asynchronously.
 */
package com.lorvetec.common.formview.model;

import com.lorvetec.common.formview.bean.IAdjunct;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

public interface IAdjunctModel {

    boolean addAdjunct(IAdjunct adjunct);

    void getAdjuncts(UniCallBack<List<IAdjunct>> callBack);

}
