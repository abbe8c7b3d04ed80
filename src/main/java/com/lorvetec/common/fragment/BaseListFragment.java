/*
 * Fragment built on MzTryFragment whose view hook, onCreateView_try, returns null, so it creates
 * no layout of its own.
 */
package com.lorvetec.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.base.MzTryFragment;

public class BaseListFragment extends MzTryFragment {


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }



}
