/*
 * Inflates a plain layout and reports its visibility to the host through setEmptyFragmentIsShow,
 * setting it to true in onResume and false in onPause. Because of the cast in both callbacks, the
 * fragment must be hosted by XHMainActivity.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;

public class EmptyFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fragment-onResume", "onResume: ");
        ((XHMainActivity) getActivity()).setEmptyFragmentIsShow(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("fragment-onPause", "onPause: ");
        ((XHMainActivity) getActivity()).setEmptyFragmentIsShow(false);
    }
}
