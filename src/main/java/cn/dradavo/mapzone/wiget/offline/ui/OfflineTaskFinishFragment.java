/*
 * Lists finished offline download tasks through an OfflineFinishAdapter. The adapter's data is
 * reloaded each time the fragment resumes. It is closed on pause and closed again on destroy.
 * Because the adapter is built in onCreateView, the lifecycle callbacks assume the view already
 * exists.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.base.MzTryFragment;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;

public class OfflineTaskFinishFragment extends MzTryFragment {
    private OfflineFinishAdapter finishTaskAdapter;

    public OfflineTaskFinishFragment() {
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_finish, container, false);
        initView(v, getActivity());
        return v;
    }


    private void initView(@NonNull View v, Context context) {
        ListView lvTaskDownloadFinishFragment = v.findViewById(R.id.lv_task_download_finish_fragment);

        finishTaskAdapter = new OfflineFinishAdapter(context);
        lvTaskDownloadFinishFragment.setAdapter(finishTaskAdapter);
    }


    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Reloading on every resume picks up tasks that finished while the other tab was showing.
        finishTaskAdapter.refreshData();
    }

    /**
     * Compares the key with each web tile layer's source key, ignoring case, and returns the first
     * match's display name. If nothing matches, the key comes back unchanged; for example, "abc"
     * with a layer keyed "ABC" and named "Roads" gives "Roads". A null key throws on toUpperCase.
     */
    private String getWebLayerName(String strKey) {
        String key = strKey.toUpperCase();
        List<MzWebTileLayer> layers = MapzoneApplication.getInstance().getGeoMap()
                .getWebTileLayers();
        for (MzWebTileLayer layer :
                layers) {
            if (layer.getSourceKey().toUpperCase().equals(key)) {
                strKey = layer.getName();
                break;
            }
        }

        return strKey;
    }

    @Override
    public void onPause_try() throws Exception {
        super.onPause_try();
        finishTaskAdapter.close();

    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // Clearing the field after closing lets the adapter be collected with the fragment. By
        // this point onPause has normally closed it once already.
        if (finishTaskAdapter != null) {
            finishTaskAdapter.close();
            finishTaskAdapter = null;
        }
    }
}
