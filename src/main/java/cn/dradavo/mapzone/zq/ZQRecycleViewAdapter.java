/*
 * Binds a list of Node names into item_gridview_filter_zq cells for a RecyclerView. Each name
 * TextView is tagged with its Node, and taps are forwarded to a single OnItemClickLitener. setData
 * replaces the list reference and redraws every cell. The popup window reads the tag to learn
 * which division was tapped.
 */
package cn.dradavo.mapzone.zq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class ZQRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setData is called; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<Node> zqList;
    private Context mContext;

    public ZQRecycleViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<Node> zqList) {
        this.zqList = zqList;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_gridview_filter_zq, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position){
        if (viewholder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewholder;
            Node adBean = zqList.get(position);
            itemViewHolder.textView.setTag(adBean);
            itemViewHolder.textView.setText(adBean.getName());

            // The listener is attached at bind time, so one registered later only takes effect for
            // cells bound after that.
            if (mOnItemClickLitener!=null){
                itemViewHolder.textView.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        // Reads the holder's position at click time rather than the bound
                        // position, which can be stale after the list changes.
                        int pos = itemViewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemViewHolder.textView,pos);
                    }
                });
            }


        }

    }

    @Override
    public int getItemCount() {
        return zqList.size();
    }
    public interface  OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    /**
     * Caches the name TextView so binding skips findViewById.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.zq_name_tv);
        }
    }
}
