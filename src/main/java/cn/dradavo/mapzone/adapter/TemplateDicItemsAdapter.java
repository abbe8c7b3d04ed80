/*
 * Shows dictionary items as an expandable tree. Each row carries the item's short name, an
 * optional "more" icon and a highlight when it is the selected item. A HashMap from each bean's id
 * to the bean is filled once in the constructor, and row drawing and the more-icon listener use it
 * to map a visible node back to its dictionary bean. Expanding or collapsing a node records the
 * open node in expandBean and expandPosition, then rebuilds the visible node list from all nodes.
 * Callers receive more-icon taps through OnTreeMoreClickListener, with the node and its visible
 * position.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.DictionaryItemTreeBean;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeHelper;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.HashMap;
import java.util.List;

public class TemplateDicItemsAdapter extends SimpleTreeAdapter<DictionaryItemTreeBean> {
    protected Node expandBean;//当前要展开的项
    /**
     * 是否显示选项的操作
     */
    public boolean hasmore = true;
    private OnTreeMoreClickListener moreClickListener;
    private HashMap<Long, DictionaryItemTreeBean> dataCache;//将树的文档数据缓存
    /**
     * Visible row of the node last expanded, or -1 after a collapse.
     */
    private int expandPosition;
    /**
     * The row position arrives through the tag set in getConvertView, and the listener receives
     * the cached bean for that visible node. With no listener registered, a tap does nothing.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (moreClickListener != null) {
                int position = (Integer) v.getTag();
                Node node = dataCache.get(getmNodes().get(position).getId());
                moreClickListener.onClick(node, position);
            }
        }
    };

    public TemplateDicItemsAdapter(ListView mTree, Context context, List<DictionaryItemTreeBean> datas, int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        // The cache is built after super, so every bean passed in can later be found by its id.
        initDataCache(datas);
    }

    private void initDataCache(List<DictionaryItemTreeBean> datas) {
        // A null or empty list leaves dataCache null.
        int count = datas == null ? 0 : datas.size();
        if (count > 0) {
            dataCache = new HashMap<>();
            //第一次插入的时候将所有数据缓存
            for (int i = 0; i < count; i++) {
                DictionaryItemTreeBean bean = datas.get(i);
                // itemIndex records the bean's position in the original list. A later bean with
                // the same id replaces the earlier one in the map.
                bean.itemIndex = i;
                dataCache.put(bean.get_id(), bean);
            }
        }
    }

    public Node getExpandBean() {
        return expandBean;
    }

    public void setExpandBean(Node expandBean) {
        this.expandBean = expandBean;
    }

    public int getExpandPosition() {
        return expandPosition;
    }

    public void setExpandPosition(int expandPosition) {
        this.expandPosition = expandPosition;
    }

    @Override
    public int getCount() {
        return getmNodes() == null ? 0 : getmNodes().size();
    }

    @Override
    public void expandOrCollapse(int position) {
        // Only an index at or past the end is rejected; leaf nodes are ignored as well.
        if (position >= mNodes.size())
            return;
        Node n = mNodes.get(position);
        if (n != null)// 排除传入参数错误异常
        {
            if (!n.isLeaf()) {
                // Both records are computed before the flag flips. Tapping a collapsed node at row
                // 3 stores 3 and that node; tapping it again stores -1 and null.
                expandPosition = n.isExpand() ? -1 : position;
                expandBean = n.isExpand() ? null : n;
                n.setExpand(!n.isExpand());
                // The visible list is refiltered from all nodes, so children appear or disappear
                // under the toggled node.
                mNodes = TreeHelper.filterVisibleNode(mAllNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }
    }


    public void clear() {
        // Notifies only when rows were actually removed.
        if (getmNodes() != null && getmNodes().size() > 0) {
            getmNodes().clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            holder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            holder.iconMore = (ImageView) convertView
                    .findViewById(R.id.id_treenode_more);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An icon id of -1 hides the icon. INVISIBLE keeps its space, so labels stay aligned.
        if (node.getIcon() == -1) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }
        //节点项
        DictionaryItemTreeBean bean = dataCache.get(node.getId());
        // The label comes from the cached bean rather than the node, so every visible node id must
        // be present in dataCache.
        holder.label.setText(bean.getDictionaryItem().shortName);
        //配置选项的扩展内容
        if (hasmore) {
            holder.iconMore.setVisibility(View.VISIBLE);
            // The row position is stored on the icon so the shared click listener can read it
            // back.
            holder.iconMore.setTag(Integer.valueOf(position));
            holder.iconMore.setOnClickListener(onClickListener);
        } else {
            holder.iconMore.setVisibility(View.INVISIBLE);
        }
        //高亮当前选中项
        if (selectBean != null && selectBean.get_id() == node.getId()) {
            // Both branches set a colour because a recycled view would otherwise keep an old
            // highlight. The selected bean is matched to the node by id.
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.primary));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    public void setMoreClickListener(OnTreeMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Implemented by callers to receive taps on the more icon.
     */
    public interface OnTreeMoreClickListener {
        /**
         * 更多的点击回调
         *
         * @param node
         * @param position 当前显示节点的位置
         */
        void onClick(Node node, int position);
    }

    private final class ViewHolder {
        ImageView icon;
        ImageView iconMore;
        TextView label;
    }
}
