/*
 * In-memory IAdjunctModel: adjuncts are collected in a list, and getAdjuncts hands back that same
 * list synchronously through the callback, with code 0.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.formview.model.IAdjunctModel;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdjunctModel implements IAdjunctModel {

    private List<IAdjunct> adjuncts;

    public DefaultAdjunctModel() {
        this.adjuncts = new ArrayList<>();
    }

    @Override
    public boolean addAdjunct(IAdjunct adjunctBean) {
        // Duplicates and null are accepted; ArrayList.add always returns true.
        return adjuncts.add(adjunctBean);
    }

    /**
     * 此函数里的调用方需要在uiCallBack的onResult内部运行，因为没有做异步处理。
     */
    @Override
    public void getAdjuncts(UniCallBack<List<IAdjunct>> uiCallBack) {
        // The callback receives the internal list itself, so any change the caller makes alters
        // this model.
        uiCallBack.onResult(0, "", adjuncts);
    }
}
