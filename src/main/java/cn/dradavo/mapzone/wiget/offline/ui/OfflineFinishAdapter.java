/*
 * Lists finished offline imagery tasks, each row offering a locate button and a delete button
 * served by one click listener that finds the task from the position stored in the button's tag.
 * Delete asks for confirmation, shows a spinner dialog and runs a DeleteTileTask on the AsyncTask
 * thread pool, whose completion callback moves to the UI thread to close the dialog and, unless
 * paused, drop the task record and reload. Locate makes the task's web layer visible, finishes the
 * activity and broadcasts the source key and task id. The context must be an Activity, since both
 * paths cast it.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.offline.DeleteTileTask;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/** 影像缓存页面，已完成任务的适配器 */
public class OfflineFinishAdapter extends BaseAdapter {

    /**
     * Extra keys of the broadcast sent by locationTask, carrying the task's source key and id.
     */
    public static final String INTENT_KEY_WEBLAYER_SORUCEKEY = "weblayerSoruceKey";
    public static final String INTENT_KEY_TASK_ID = "task_id";
    private ArrayList<MzOfflineDownloadTask> items = new ArrayList<MzOfflineDownloadTask>();
    private Context context;
    /**
     * Shared by deleteTask, its cancel button and the completion callback, which sets it to null
     * once dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * The delete in progress, kept so the progress dialog's cancel button can close it.
     */
    private DeleteTileTask deleteTileTask;

    public OfflineFinishAdapter(Context context) {
        this.context = context;
    }

    /**
     * 显示删除影像文件对话框
     */
    private void showDeleteDialog(MzOfflineDownloadTask item) {

        MzDialogOnClickListener dialogListener = new MzDialogOnClickListener(context) {

            @Override
            public void onClick_try(DialogInterface dialog, int which) {
                // Dismisses the confirmation before the delete starts, so the progress dialog is
                // the only one shown.
                dialog.dismiss();
                deleteTask(item);

            }
        };
        AlertDialogs.getInstance().showBaseDialog(context, "删除提示！", "是否删除下载的影像文件【" + item.getTaskName() + "】?", "确定",
                dialogListener, "取消", null, true);
    }

    private void deleteTask(MzOfflineDownloadTask item) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("删除");
        progressDialog.setMessage("正在删除离线影像【" + item.getTaskName() + "】中……");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the running delete only while the button still shows the cancel caption.
                if (progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()
                        .equalsIgnoreCase("取消")) {
                    deleteTileTask.close();
                }
            }
        });
        progressDialog.show();
        DeleteTileTask.deleteTileListen deleteTileListen = new DeleteTileTask.deleteTileListen() {
            @Override
            public void onDeleteTilesFinish(final MzOfflineDownloadTask task, final boolean isPause) {

                Activity activity = (Activity) context;
                // Wrapped in runOnUiThread so the dialog and list work happen on the UI thread
                // wherever the callback is called from.
                activity.runOnUiThread(new MzRunnable(activity) {

                    @Override
                    public void run_try(Context con) throws Exception {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // When the delete reports it was paused, only the dialog closes; the task
                        // record and the list stay as they were.
                        if (!isPause) {
                            MzOfflineTaskManager.getInstance().deleteTask(item);
                            Toast.makeText(con, "离线影像删除成功。", Toast.LENGTH_LONG).show();
                            refreshData();
                        }
                    }
                });
            }
        };
        // Stored in the field before it is handed to the pool, so the cancel button can reach it.
        deleteTileTask = new DeleteTileTask(item, deleteTileListen);
        Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;
        exec.execute(deleteTileTask);
    }

    /**
     * 定位影像类别处理
     * 
     * @param item
     */
    private void locationTask(MzOfflineDownloadTask item) {

        // While map calibration runs, the base map must not change, so locating stops here with a
        // notice.
        if (ParameterCalculationLayout.isCalulatutioning) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "正在进行地图配准，请不要切换底图");
            return;
        }
        MzWebTileLayer webLayer = getLayer(item.getSourceKey());
        // Only a layer found in the map and currently hidden is switched on, and the map is then
        // saved to XML; without a match the activity still closes and the broadcast still goes
        // out.
        if (webLayer != null && !webLayer.getLayerVisible()) {
            MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
            MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible(webLayer.getName(), true);
            XmlMapManager.getInstance(context).saveXml(mapControl);
        }
        ((Activity) context).finish();

        Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
        intent.putExtra("intentFlag", 110);
        intent.putExtra(INTENT_KEY_WEBLAYER_SORUCEKEY, item.getSourceKey());
        intent.putExtra(INTENT_KEY_TASK_ID, item.getId());
        context.sendBroadcast(intent);
    }

    /**
     * 通过影像缓存类型获取地图在线影像
     * 
     * @param sourceKey
     * @return
     */
    private MzWebTileLayer getLayer(String sourceKey) {

        // Returns the first web tile layer whose source key matches ignoring case, or null when
        // none does.
        MzWebTileLayer webTileLayer = null;
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        for (MzWebTileLayer layer : mapControl.getGeoMap().getWebTileLayers()) {
            if (layer.getSourceKey().equalsIgnoreCase(sourceKey)) {
                webTileLayer = layer;
                break;
            }
        }
        return webTileLayer;
    }

    public void setData(ArrayList<MzOfflineDownloadTask> items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public MzOfflineDownloadTask getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // 加载布局为一个视图
        if (view == null) {
            View view_list = LayoutInflater.from(context).inflate(R.layout.item_listview_finish_task_map_activity, parent, false);
            holder = createViewHolder(view_list);
            view_list.setTag(holder);
            view = view_list;
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Tags are reset on every bind because recycled rows move between positions; the click
        // listener reads them to find the task.
        holder.btnLocation.setTag(position);
        holder.btnDelete.setTag(position);
        holder.initData(getItem(position));
        return view;
    }

    private int getBackgroundResource(String sourceKey) {
        // Looks up the source icon by the upper-cased source key and falls back to the default
        // imagery icon when the key has no entry.
        Integer resourceID = Constances.mzWebTileLayerIcons.get(sourceKey.toUpperCase());
        if (resourceID == null) {
            resourceID = R.drawable.ic_google_imager;
        }
        return resourceID;
    }

    private ViewHolder createViewHolder(View itemView) {

        ViewHolder holder;
        holder = new ViewHolder();
        holder.image = (ImageView) itemView.findViewById(R.id.im_item_offline);
        holder.name = (TextView) itemView.findViewById(R.id.tv_name_item_offline_map);
        holder.tvSize = (TextView) itemView.findViewById(R.id.tv_size_offline_activity);
        holder.tvTime = (TextView) itemView.findViewById(R.id.tv_last_time_offline_activity);
        holder.btnLocation = (TextView) itemView.findViewById(R.id.tv_location_offline_item_offline_map);
        holder.btnDelete = (TextView) itemView.findViewById(R.id.tv_delete_offline_item_offline_map);
        // Both buttons share one listener, which tells them apart by view id.
        holder.btnLocation.setOnClickListener(viewListen);
        holder.btnDelete.setOnClickListener(viewListen);
        return holder;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView tvSize;
        public TextView tvTime;
        public TextView btnLocation;
        public TextView btnDelete;

        public void initData(MzOfflineDownloadTask item) {
            this.name.setText(item.getTaskName());
            this.tvTime.setText(item.getStrTime());
            this.tvSize.setText("瓦片总数：" + item.getTileCount());
            this.image.setBackgroundResource(getBackgroundResource(item.getSourceKey()));
        }
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            int position = (int) v.getTag();
            MzOfflineDownloadTask item = getItem(position);
            switch (v.getId()) {
                case R.id.tv_delete_offline_item_offline_map:
                    showDeleteDialog(item);
                    break;
                // Any view other than the delete button is treated as the locate button.
                default:
                    locationTask(item);
                    break;
            }
        }
    };

    public void refreshData() {
        // Reloads finished tasks from the task manager; called after a delete completes.
        setData(MzOfflineTaskManager.getInstance().getFinishedTask());
        this.notifyDataSetChanged();
    }

    public void close() {

    }
}
