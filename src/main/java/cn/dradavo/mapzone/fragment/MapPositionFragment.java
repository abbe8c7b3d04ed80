/*
 * Shows a fixed map position panel: the fragment only inflates its layout into the given container
 * without attaching it and adds no behaviour.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTryFragment;

public class MapPositionFragment extends MzTryFragment {
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_position, container,false);
    }
}
