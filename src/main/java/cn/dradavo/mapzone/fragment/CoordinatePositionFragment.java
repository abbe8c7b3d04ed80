/*
 * Fragment that only inflates the coordinate-position layout in the MzTryFragment view hook; it
 * keeps no state and wires no listeners.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTryFragment;

/**
 * 坐标定位Fragment
 */
public class CoordinatePositionFragment extends MzTryFragment {

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_coordinate_position, container, false);

		return view;
	}

}
