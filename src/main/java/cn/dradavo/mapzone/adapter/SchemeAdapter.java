/*
 * Lists downloaded schemes in a RecyclerView, one row per DownLoadSchemeBean, showing its name and
 * creation time. onBindViewHolder tags each row with its position and attaches one shared click
 * listener. That listener reads the tag back and passes the view and position to the
 * OnItemClickListener registered through setOnItemClickListener; when none is set, taps are
 * ignored.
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
import com.tordedor.bean.DownLoadSchemeBean;

import java.util.List;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<DownLoadSchemeBean> beans;

    public SchemeAdapter(Context context, List<DownLoadSchemeBean> beans) {
        this.beans = beans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 这个是ViewHolder，相当于 ListView 中的 item 。
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView scheme_name;
        TextView scheme_date;

        public MyViewHolder(View view) {
            super(view);
            scheme_name = view.findViewById(R.id.scheme_name);
            scheme_date = view.findViewById(R.id.scheme_create_time);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.scheme_list_adapter, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DownLoadSchemeBean bean = beans.get(position);
        // The tag is rewritten on every bind, so a recycled row reports the position it currently
        // shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.scheme_name.setText(bean.getSchemeName());
        // Concatenation turns the time into text, so setText never receives a bare number that it
        // would treat as a resource id.
        holder.scheme_date.setText(bean.getCreateTime()+"");

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return beans == null ? 0 : beans.size();
    }

    // 将item点击转发给外部监听
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Taps that arrive before a listener is registered are dropped; the Integer cast
            // relies on the tag set in onBindViewHolder.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    };


    private OnItemClickListener onItemClickListener;


    /**
     * 自定义的点击事件接口。
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
