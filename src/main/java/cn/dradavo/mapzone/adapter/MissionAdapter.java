/*
 * Binds download mission records into a RecyclerView, one row per mission. Each row shows the
 * mission name, its project count, its creation time and two yes/no flags for download and upload.
 * All rows share a single click listener. Each row's position is stored in its tag at bind time
 * and read back on click, which tells the listener set through setOnItemClickListener which
 * mission was tapped.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.tordedor.bean.DownLoadMissionsBean;

import java.util.List;

public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.MyViewHolder> {
    private List<DownLoadMissionsBean> downLoadMissionsBeans;
    private LayoutInflater inflater;
    private Context context;


    public MissionAdapter(Context context, List<DownLoadMissionsBean> downLoadMissionsBeans) {
        this.downLoadMissionsBeans = downLoadMissionsBeans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.task_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DownLoadMissionsBean bean = downLoadMissionsBeans.get(position);
        // The tag carries the bound position for the shared click listener below.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.task_name.setText(bean.getMissionName());
        // Concatenating an empty string turns the numeric count into text.
        holder.task_personnel.setText(bean.getProjectCount() + "");
        holder.task_date.setText(bean.getCreateTime() + "");
        // Any value other than 0 counts as enabled and shows 是; 0 shows 否. The upload flag below
        // follows the same rule.
        if (bean.isEnableDownload() == 0) {
            holder.task_is_download.setText("否");
        } else {
            holder.task_is_download.setText("是");
        }

        if (bean.isEnableUpload() == 0) {
            holder.task_is_upload.setText("否");
        } else {
            holder.task_is_upload.setText("是");
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return downLoadMissionsBeans == null ? 0 : downLoadMissionsBeans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView task_name, task_is_download, task_personnel, task_is_upload, task_date;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            task_name = (TextView) itemView.findViewById(R.id.task_name);
            task_personnel = (TextView) itemView.findViewById(R.id.task_personnel);
            task_date = (TextView) itemView.findViewById(R.id.task_date);
            task_is_upload = (TextView) itemView.findViewById(R.id.task_is_upload);
            task_is_download = (TextView) itemView.findViewById(R.id.task_is_download);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * One instance serves every row, so the position has to come from the clicked view's tag
     * rather than from a holder.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (onItemClickListener != null) {
                // The tag was set in onBindViewHolder, so it reflects the position at the row's
                // most recent bind.
                onItemClickListener.onItemClick(v, (int) v.getTag());
            }

        }
    };
}
