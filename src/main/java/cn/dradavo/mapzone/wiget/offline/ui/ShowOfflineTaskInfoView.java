/*
 * Displays a panel for one existing offline download task with its name, tile count and download
 * levels, and outlines the task's area on the map. The task's source key goes to the base view,
 * and its geometry is added to the base class's download layer. show zooms the map to that
 * geometry's bounds before the panel appears. The close button returns the main page to its select
 * state. The hooks for geometry changes, view updates and state clearing are left empty.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.wiget.offline.BaseOfflineView;

import com.calvira.dradavo.listen.MzOnClickListener;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ShowOfflineTaskInfoView extends BaseOfflineView {

    private final MzOfflineDownloadTask task;

    public ShowOfflineTaskInfoView(Context context, MapControl mapControl, MzOfflineDownloadTask task) {
        // The task must be non-null, since its source key is read before the field is set.
        super(context, mapControl, task.getSourceKey());
        this.task = task;
    }


    @Override
    protected ViewGroup onCreateView(Context context, ViewGroup entireView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_show_offline_task_info_layout, entireView, false);
        initView(layout);
        return layout;
    }

    private void initView(ViewGroup layout) {
        TextView tvTileName = layout.findViewById(R.id.tv_tile_name_task_info);
        TextView tvSourceName = layout.findViewById(R.id.tv_offline_source_name_task_info);
        TextView tvDownloadLevels = layout.findViewById(R.id.tv_download_levels_task_info);
        View imgClose = layout.findViewById(R.id.im_close_button_show_task_info);
        tvTileName.setText(task.getTaskName());
        tvSourceName.setText("下载总量：" + task.getTileCount());
        tvDownloadLevels.setText("下载级别：" + task.getLevelStr());
        // Runs after the texts are set and only adjusts the container width.
        initWidth(layout);
        imgClose.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Closing works by changing the main page state rather than by hiding this view
                // directly.
                MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
            }
        });
    }

    private void initWidth(ViewGroup layout) {
        // Orientation is read once when the view is built, so rotating afterwards does not resize
        // a panel that already exists.
        int ori = context.getResources().getConfiguration().orientation;     //获取屏幕方向
        View showOfflineTaskLayout = layout.findViewById(R.id.layout_show_offline_task_layout);
        // In portrait the width from the layout file is kept; only landscape switches to the
        // dimension resource.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = showOfflineTaskLayout.getLayoutParams();
            Resources resources = layout.getResources();
            // getDimension returns pixels as a float, and the cast truncates it to whole pixels.
            int width = (int) resources.getDimension(R.dimen.landscape_clearmap_width);
            params.width = width;
            showOfflineTaskLayout.setLayoutParams(params);
        }
    }

    @Override
    public void show() {
        // The zoom happens before the base show, so the map is already framed on the task's extent
        // when the panel appears.
        Envelope extent = task.getGeometry().getEnvelope();
        mapControl.zoomToEnvelope(extent);
        super.show();
    }

    @Override
    public void onGeometryChange(IGeometry downloadGeometry) {

    }

    @Override
    protected void initDownloadOfflineLayer() {
        // With no task, the download layer receives no geometry.
        if (task != null) {
            downloadOfflineLayer.addIGeometry(task.getGeometry());
        }
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void clearLastState() {

    }

}
