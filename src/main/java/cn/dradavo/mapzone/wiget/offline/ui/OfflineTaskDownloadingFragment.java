/*
 * Shows the in-progress download tasks in a slide list backed by an OfflineDownloadingAdapter. The
 * adapter is created with the view. On resume it starts listening for task updates and reloads,
 * and on pause it is closed. Updates therefore reach the list only while the fragment is in the
 * foreground.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.swipelistview.SlideListView;
import com.calvira.dradavo.base.MzTryFragment;

public class OfflineTaskDownloadingFragment extends MzTryFragment {
    private OfflineDownloadingAdapter downloadTaskAdapter;

    public OfflineTaskDownloadingFragment() {
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_download, container, false);
        initView(v, getActivity());
        return v;
    }

    private void initView(@NonNull View v, Context context) {
        SlideListView lvTaskDownloadingFragment = v.findViewById(R.id.lv_task_downloading_fragment);
        downloadTaskAdapter = new OfflineDownloadingAdapter(context);
        lvTaskDownloadingFragment.setAdapter(downloadTaskAdapter);
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Relies on onCreateView having already built the adapter. Listening is registered again
        // on every resume because onPause closes the adapter.
        downloadTaskAdapter.registerDownloadTaskListen();
        refresh();
    }

    private void refresh() {
        // The check lets refresh be called safely before the view, and so the adapter, exists.
        if (downloadTaskAdapter != null) {
            downloadTaskAdapter.refresh();
        }
    }

    @Override
    public void onPause_try() throws Exception {
        super.onPause_try();
        downloadTaskAdapter.close();
    }
}
