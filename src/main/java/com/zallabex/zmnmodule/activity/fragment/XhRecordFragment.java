package com.zallabex.zmnmodule.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallabex.zmnmodule.R;

/**
 * The page of the event report tab; the report itself opens as a popup over it (see
 * XHMainActivity's tab change).
 */
public class XhRecordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
