/*
 * Drives a split comparison on the main map's top tile canvas, using two seek bars, a check box
 * and a close button. Creating the view puts the canvas in mode 2 at proportion 0.5 and refreshes
 * the tiles. The check box picks which bar is visible and which mode (1 or 2) is active, and each
 * bar turns its progress into a 0–1 proportion for its own mode. The MapControl is fetched in
 * init, so init must run before any canvas call. Closing returns the canvas to mode 0, redraws it
 * and asks the activity's manager to remove the bottom fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class RollingShutterFragment extends MzTryFragment {

    private View parentView;
    private SeekBar left;
    private SeekBar right;
    private CheckBox checkBox;

    /**
     * Captured in onCreate_try and later cast to FragmentActivity in closeFragment, so closing
     * works only if this fragment was attached to such an activity when it was created.
     */
    private Context context;
    private MapControl mapControl;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getContext();
        String info = "执行卷帘";
        setActionInfo(info);
        MZLog.MZStabilityLog("RollingShutterFragment，" + info);

    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.item_rolling_shutter, container, false);
        // init must come first: it assigns mapControl, which the next three lines dereference.
        init();
        // The starting state, mode 2 at 0.5, is the same state the check box's unchecked branch
        // sets.
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(0.5);
        mapControl.getGeoMap().refreshTile();
        return parentView;
    }

    private void init() {
        this.mapControl = MapzoneApplication.getInstance().getMainMapControl();
        left = (SeekBar) parentView.findViewById(R.id.rolling_shutter_left);
        right = (SeekBar) parentView.findViewById(R.id.rolling_shutter_right);
        // Right bar drives mode 2 with an inverted proportion: progress 30 gives (100 - 30) / 100
        // = 0.7, so with a maximum of 100 the proportion runs from 1 down to 0.
        right.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
                // The cast comes before the division: without it, 70 / 100 would be integer 0.
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion((double) (100 - progress) / 100);
                mapControl.getGeoMap().refreshTile();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Left bar drives mode 1 with a direct proportion, e.g. progress 30 gives 0.3, and its
        // canvas calls go through TryRunMethod with the host activity.
        left.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override

            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        // Casting first keeps the fraction: 30 / 100 in int arithmetic would be 0.
                        double pro = (double) progress / 100;
                        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(1);
                        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(pro);
                        mapControl.getGeoMap().refreshTile();
                    }
                };
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        checkBox = (CheckBox) parentView.findViewById(R.id.checkBox_rolling_left);
        checkBox.setOnCheckedChangeListener(new MzCOnCheckedChangeListener() {
            @Override
            public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {
                // Each branch shows one bar, hides the other and resets both the bar and the
                // canvas to the midpoint, so the visible bar and the active mode always agree.
                if (isChecked == true) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                    // SeekBar notifies its listener only when the progress actually changes, so
                    // the canvas is also set here in case the bar was already at 50.
                    left.setProgress(50);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(1);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(0.5);
                    mapControl.getGeoMap().refreshTile();
                } else {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    // Progress 50 maps to 0.5 under the right bar's (100 - p) / 100 formula too,
                    // so the bar and the proportion set below match.
                    right.setProgress(50);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(0.5);
                    mapControl.getGeoMap().refreshTile();
                }
            }
        });
        parentView.findViewById(R.id.rolling_shutter_close).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                closeFragment();
            }
        });
    }

    /**
     * Public so it can also be called from outside this fragment; mode 0 is set before refreshTile
     * so that the refresh already draws with it, and only then is the fragment removed.
     */
    public void closeFragment() {
        mapControl.getGeoMap().reRedrawUseCache();
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(0);
        mapControl.getGeoMap().refreshTile();
        BaseMainActivity.RollingShutterFragmentManager.closeBottomFragment((FragmentActivity) context);
    }

}
