/*
 * Listener base that adds a child-list callback to ZenveTroListener and gives onActionResponse an
 * empty default that subclasses may override.
 */
package com.tordedor;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;

import java.io.IOException;
import java.util.List;

import zenvetro.ZenveTroListener;

public abstract class IGetChildListListen implements ZenveTroListener {


    public abstract void onGetChildList(List<TreeAdapterBean> bean);

    @Override
    public void onActionResponse(String s) throws IOException {

    }

}
