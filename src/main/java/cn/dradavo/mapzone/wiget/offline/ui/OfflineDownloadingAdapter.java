/*
 * Shows offline imagery tasks that are still in progress as swipeable list rows, each with a
 * progress bar and a state button, and mirrors download events into them. Download callbacks store
 * the task id and counts in shared fields and post a message code to the handler, which either
 * updates one row's progress through the id-to-holder map or rebinds all rows. getItemView fills
 * that map as rows are bound and notifyDataSetChanged empties it, so a progress message reaches
 * only rows bound since the last rebind. Callbacks arrive through the download manager once
 * registerDownloadTaskListen has handed it this adapter.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import cn.dradavo.mapzone.offline.download.DownloadListener;
import cn.dradavo.mapzone.offline.download.MzOfflineTaskManager;

import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.swipelistview.SlideAdapter;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;

public class OfflineDownloadingAdapter extends SlideAdapter
        implements DownloadListener {

    /**
     * Captions shown on the state button; the click listener dispatches on the displayed text, so
     * each caption must stay distinct and match what refreshState sets.
     */
    public static final String TASK_STATE_START_DOWNLOAD = "开始";
    public static final String TASK_STATE_WAITING = "等待";
    public static final String TASK_STATE_PAUSE = "暂停";
    public static final String TASK_STATE_FINISH = "完成";
    /**
     * Handles the codes posted by the listener callbacks: 3 updates only the progress of the row
     * for refreshTaskId, 7 announces success and reloads the list, and every other code (0, 1, 2,
     * 4, 5, 6) rebinds all rows.
     */
    private MzHandler handler = new MzHandler(context) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            switch (msg.what) {

                case 3:
                    // Reads refreshTaskId, totalCount and downloadCount when the message is
                    // handled, not when it was posted, so several quick progress posts all show
                    // the latest counts stored.
                    ViewHolder viewHolder = getViewHolder(refreshTaskId);
                    if (viewHolder != null) {
                        viewHolder.setProgress(totalCount, downloadCount);
                    } else {
                        Log.i("TAG","viewHolder == null");
                    }
                    break;
                case 7:
                    toast("下载成功");
                    refresh();
                    break;
                default:
                    notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Task id to the holder of the row now showing that task; emptied by notifyDataSetChanged and
     * refilled by getItemView.
     */
    private HashMap<Long, ViewHolder> viewHolders = new HashMap<Long, ViewHolder>();
    /**
     * Written by every callback and read by the handler, so the last callback before the handler
     * runs decides which row is updated.
     */
    private long refreshTaskId;
    private long totalCount;
    private long downloadCount;
    /**
     * setData stores the given list itself, so later changes the caller makes to it appear on the
     * next rebind.
     */
    private ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<MzOfflineDownloadTask>();

    public OfflineDownloadingAdapter(Context context) {
        super(context);
    }

    private void toast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setData(ArrayList<MzOfflineDownloadTask> list) {
        this.taskList = list;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public MzOfflineDownloadTask getItem(int position) {
        return taskList.get(position);
    }

    /**
     * Row ids are positions, not task ids; the task id is used only as the key of viewHolders.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * A single swipe action, the delete entry with id 1, which onMenuClick matches.
     */
    @Override
    protected ArrayList<Menu> getMenus() {
        ArrayList<Menu> menus = new ArrayList<Menu>();
        Menu item = new Menu(1, "删除", -1, 0xFFFF3B30);
        menus.add(item);
        return menus;
    }

    /**
     * Asks for confirmation first; any dialog button other than cancel removes the task through
     * the task manager and reloads the list from it.
     */
    @Override
    protected void onMenuClick(int position, Menu menuItem) {
        MzOfflineDownloadTask item = getItem(position);
        switch (menuItem.getId()) {
            case 1:
                AlertDialogs.DialogOnClickListener dialogListener = new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {

                        if (v.getId() == R.id.dialog_cancel) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            MzOfflineTaskManager.getInstance().deleteTask(item);
                            refresh();
                        }
                    }
                };
                AlertDialogs.getInstance().showDialog(context, Constances.app_name,
                        "确定删除离线影像下载任务：" + item.getTaskName() + "?",
                        dialogListener);
                break;

            default:
                break;
        }

    }

    @Override
    protected View getItemView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // 加载布局为一个视图
        if (view == null) {
            View view_list = LayoutInflater.from(context).inflate(R.layout.item_listview_download_task_map_activity, parent,
                    false);
            holder = createViewHolder(view_list);
            view_list.setTag(holder);
            view = view_list;
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MzOfflineDownloadTask item = getItem(position);
        // Recycled views keep their holder, so its entry under the task it showed before is
        // dropped before it is stored under this task id.
        viewHolders.values().remove(holder);
        viewHolders.put(item.getId(), holder);
        holder.setPosition(position);
        // Progress comes from the task's own download counter, so a freshly bound row is right
        // even before any progress message reaches it.
        holder.setProgress(item.getTileCount(), getDownloadProgress(item));
        holder.name.setText(item.getTaskName());
        holder.tvTime.setText(item.getStrTime());
        holder.tvState.setTag(item);
        // Must follow setting the tag, because refreshState reads the task back from the state
        // button's tag.
        holder.refreshState();
        holder.image.setBackgroundResource(getBackgroundResource(item.getSourceKey()));

        return view;
    }

    /**
     * Reads the task's current downloaded tile count from its counter.
     */
    private long getDownloadProgress(MzOfflineDownloadTask item) {
        return item.getDownloadCount().get();
    }


    /**
     * Looks up the source icon by the upper-cased source key and falls back to the default imagery
     * icon when the key has no entry.
     */
    private int getBackgroundResource(String sourceKey) {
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
        holder.tvState = (TextView) itemView.findViewById(R.id.tv_state_item_offline_map);
        holder.tvTime = (TextView) itemView.findViewById(R.id.tv_time_offline_activity);
        holder.progressBarText = (TextView) itemView.findViewById(R.id.tv_download_progress_offline_map);
        holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download_listen_offline_map);
        // One shared listener serves every row; it finds the row's task from the state button's
        // tag set in getItemView.
        holder.tvState.setOnClickListener(viewListen);
        return holder;
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            TextView tv = (TextView) v;
            // The button is disabled at once so repeated taps do not start or pause twice;
            // refreshState enables it again when the row is rebound.
            v.setEnabled(false);
            MzOfflineDownloadTask ti = (MzOfflineDownloadTask) tv.getTag();
            // Dispatches on the caption rather than the task state: the pause caption is shown
            // while downloading, so tapping it pauses, and the start caption is shown for paused
            // tasks, so tapping it starts. Waiting only shows a notice while a download is
            // running.
            switch (tv.getText().toString()) {
                case TASK_STATE_PAUSE:
                    DownloadManager.getInstance().pauseDownload(context);
                    break;
                case TASK_STATE_WAITING:
                    if (DownloadManager.getInstance().isDownloading()) {
                        Toast.makeText(v.getContext(), "等待任务下载中", Toast.LENGTH_LONG).show();
                    }
                    break;
                case TASK_STATE_START_DOWNLOAD:
                    downloadTask(ti);
                    break;
                // Message rows (the two exception states) retry the download when tapped. A
                // finished row and any other state do nothing.
                default:
                    int state = ti.getState();
                    switch (state) {
                        case MzOfflineDownloadTask.TASK_STATE_EXCEPTION_INTERRUPT:
                        case MzOfflineDownloadTask.TASK_STATE_SERVICE_EXCEPTION:
                            downloadTask(ti);
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }

        // Asks the download manager to start the task and reacts to the code it returns.
        private void downloadTask(MzOfflineDownloadTask ti) {

            int error = DownloadManager.getInstance().startDownloadTask(context, ti);
            // For error -21 the task is put back to the waiting state. Any other non-zero code is
            // shown as a toast. On success the listener callbacks update the list.
            if (error == -21) {
                DownloadManager.getInstance().updateTaskState(ti, MzOfflineDownloadTask.TASK_STATE_WAITING);
                notifyDataSetChanged();
            } else if (error != 0) {
                String errorMsg = DownloadManager.getInstance().getErrorMessage(error);
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
        }
    };

    private class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView tvState;
        public TextView tvTime;
        public TextView progressBarText;
        public ProgressBar progressBar;
        private int position;
        private final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        public void setProgress(long total, long progress) {

            // Works in hundredths of a percent: with 400 tiles and 123 done, 123 × 10000 / 400 =
            // 3075, so the text reads 30.75 % and the bar is set to 307, tenths of a percent.
            int process = (int) Math.round(progress * 10000.0 / total);
            this.progressBarText.setText(decimalFormat.format(process / 100.0) + " %");
            progressBar.setProgress(process / 10);
        }

        public void refreshState() {
            // Re-enables the button that the click listener disabled before the caption or message
            // for the bound task's state is set.
            this.tvState.setEnabled(true);

            MzOfflineDownloadTask ti = (MzOfflineDownloadTask) tvState.getTag();
            int state = ti.getState();

            // Maps a task state to either a caption (waiting, pause, finished, start) or a message
            // (tile counting and the two exception states).
            switch (state) {
                case MzOfflineDownloadTask.TASK_STATE_CALC_TILES:
                    this.showMessage("计算瓦片中……");
                    break;
                case MzOfflineDownloadTask.TASK_STATE_WAITING:
                case MzOfflineDownloadTask.TASK_STATE_WAITING_CALC:
                    this.setButtonText(TASK_STATE_WAITING);
                    break;
                case MzOfflineDownloadTask.TASK_STATE_DOWNLOADING:
                    this.setButtonText(TASK_STATE_PAUSE);
                    break;
                case MzOfflineDownloadTask.TASK_STATE_FINISH:
                    this.setButtonText(TASK_STATE_FINISH);
                    break;
                case MzOfflineDownloadTask.TASK_STATE_PAUSE:
                case MzOfflineDownloadTask.TASK_STATE_PAUSE_CALC:
                    this.setButtonText(TASK_STATE_START_DOWNLOAD);
                    break;
                case MzOfflineDownloadTask.TASK_STATE_EXCEPTION_INTERRUPT:
                    String msg = "当前网络不允许下载\n检查影像下载设置";
                    // Picks the network-settings message when the manager reports a network and
                    // the disconnected message otherwise.
                    if (DownloadManager.getInstance().hasNetwork(context)) {
                        msg = "当前网络不允许下载\n检查影像下载设置";
                        Log.i("TAG",msg);
                    } else {
                        msg = "网络已断开";
                        Log.i("TAG",msg);
                    }
                    this.showMessage(msg);
                    // Set after showMessage, which makes the button unclickable, so the exception
                    // messages stay tappable for a retry while the tile-counting message does not.
                    this.tvState.setClickable(true);
                    break;
                case MzOfflineDownloadTask.TASK_STATE_SERVICE_EXCEPTION:
                    // The two satellite source keys named in TileLayerManager get a wait-and-retry
                    // message; every other source gets a check-the-service message.
                    if (TileLayerManager.TIANDITU_SAT_WGS1984_KEY.equals(ti.getSourceKey())
                            || TileLayerManager.TIANDITU_SAT_WGS1984_LABEL_KEY.equals(ti.getSourceKey())) {
                        msg = "下载瓦片大量出错，\n请等待10分钟后重试";
                    } else {
                        msg = "下载瓦片大量出错，\n请检查影像服务是否正常。";
                    }
                    this.showMessage(msg);
                    this.tvState.setClickable(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Turns the button into plain text with no click and no background; text longer than five
         * characters switches to two lines at size 12.
         */
        private void showMessage(String msg) {
            this.tvState.setClickable(false);
            this.tvState.setBackgroundDrawable(null);

            if (msg.length() > 5) {
                this.tvState.setLines(2);
                tvState.setTextSize(12);
            }
            this.tvState.setText(msg);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return this.position;
        }

        /**
         * Restores the button look that showMessage removed, since a recycled holder may have
         * shown a message for an earlier task.
         */
        public void setButtonText(String string) {

            this.tvState.setEnabled(true);
            tvState.setClickable(true);
            tvState.setBackgroundResource(R.drawable.identify_custom_btn_bg);
            tvState.setLines(1);
            tvState.setTextSize(14);
            tvState.setText(string);
        }
    }

    @Override
    public void onSuccess(MzOfflineDownloadTask task) {
        // Each callback only records the task id and posts its code, so the views are touched only
        // from the handler.
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(7);
    }

    @Override
    public void onPaused(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onServiceException(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onInterrupt(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onProgress(MzOfflineDownloadTask task, long progress) {

        this.refreshTaskId = task.getId();
        this.totalCount = task.getTileCount();
        this.downloadCount = progress;
        // Posted with zero delay, which queues it like sendEmptyMessage.
        handler.sendEmptyMessageDelayed(3, 0);

    }

    @Override
    public void onStart(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(2);

    }

    @Override
    public void onCalcTileFinish(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCalcTileStart(MzOfflineDownloadTask task) {
        this.refreshTaskId = task.getId();
        handler.sendEmptyMessage(0);
    }

    /**
     * Pairs with registerDownloadTaskListen, which hands this adapter to the download manager as
     * its listener.
     */
    public void close() {
        DownloadManager.getInstance().unRegisterDownloadLister();
    }

    public void registerDownloadTaskListen() {
        DownloadManager.getInstance().registerDownloadLister(this);
    }

    public void refresh() {
        setData(MzOfflineTaskManager.getInstance().getDownloadingTask());
        this.notifyDataSetChanged();
    }

    @Override
    protected void onMenuClose(int position) {
        // Closing a swipe menu reloads the list from the task manager.
        this.refresh();
    }

    private ViewHolder getViewHolder(long id) {

        return this.viewHolders.get(id);
    }

    @Override
    public void notifyDataSetChanged() {
        // Clears the id-to-holder map before rebinding, since rows may now show other tasks;
        // getItemView fills it again as rows are bound.
        this.viewHolders.clear();
        super.notifyDataSetChanged();
    }

}
