/*
 * Base adapter that flattens a tree of Node objects into rows: allItems holds the top-level nodes,
 * and showItems is the depth-first visible sequence rebuilt from each node's expansion state.
 * Subclasses build row content through createItemView and initItemView, and every row wraps that
 * content in a FrameLayout indented by its level. A tap first goes to an optional ITreeListListen;
 * unless that returns true, a non-leaf node toggles expansion and the visible rows are rebuilt.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeListAdapter extends BaseAdapter {
	/**
	 * A resource id used as a view tag key, so each row frame can store its current position.
	 */
	private int TAG_KEY_ITEM_POSITION = R.string.tag_key_item_position;
	protected Context context;
	protected ArrayList<Node> allItems = new ArrayList<Node>();
	protected ArrayList<Node> showItems = new ArrayList<Node>();

	/**
	 * The list is kept by reference, not copied; later expansion changes only take effect after
	 * refreshNode.
	 */
	public void setItems(ArrayList<Node> value) {
		this.allItems = value;
		this.showItems = getShowItems(allItems);
	}

	public ArrayList<Node> getItems() {
		return this.allItems;
	}

	public ArrayList<Node> getShowItems() {
		return this.showItems;
	}

	public ITreeListListen getTreeListListen() {
		return treeListListen;
	}

	public void setTreeListListen(ITreeListListen treeListListen) {
		this.treeListListen = treeListListen;
	}

	public TreeListAdapter(Context context) {
		this.context = context;
	}

	private ITreeListListen treeListListen;

	public interface ITreeListListen {
		/**
		 * @return 如果返回true，表示外部处理点击事件，内部将不对此事件进行处理。
		 */
		boolean onItemClick(int position, Node node);

	}

	/**
	 * Nodes below startShowLevel are left out, but their expanded children are still listed. For
	 * example, with startShowLevel 2, an expanded level-1 root is hidden while its level-2
	 * children appear.
	 */
	private ArrayList<Node> getShowItems(List<Node> items) {
		ArrayList<Node> childItems = new ArrayList<Node>();
		if (items != null) {
			for (Node node : items) {
				if (node.getLevel() >= this.startShowLevel) {
					childItems.add(node);
				}
				if (node.isExpand()) {
					childItems.addAll(this.getShowItems(node.getChildren()));
				}
			}
		}
		return childItems;
	}

	@Override
	public int getCount() {
		return this.showItems.size();
	}

	@Override
	public Node getItem(int position) {
		return this.showItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int gradeWidth = 16;

	public void setGradeWidth(int value) {
		this.gradeWidth = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// createItemView is called only when a new frame is made; recycled frames are rebound
		// through initItemView alone.
		if (convertView == null) {
			FrameLayout fl = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_tree_list_layout, parent,
					false);
			convertView = fl;
			fl.addView(createItemView(position, fl));
			fl.setOnClickListener(itemListen);
		}
		FrameLayout fl = (FrameLayout) convertView;
		// The position is re-tagged on every bind because recycled frames move between positions.
		fl.setTag(TAG_KEY_ITEM_POSITION, position);
		View contentView = fl.getChildAt(0);
		Node node = getItem(position);
		initItemView(position, node, contentView);
		fl.setPadding(calcPaddingLef(node), 0, 0, 0);
		return convertView;
	}

	private int calcPaddingLef(Node node) {
		// For example, level 4 with startShowLevel 2 and gradeWidth 16 gives 32 dp, which is 64 px
		// at density 2.
		int gradeValue = node.getLevel() - this.startShowLevel;
		int left = this.dp2px(gradeValue * this.gradeWidth);
		return left;
	}

	private MzOnClickListener itemListen = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {
			// Reads the position that getView stored on the frame.
			int position = (Integer) view.getTag(TAG_KEY_ITEM_POSITION);
			Node node = TreeListAdapter.this.getItem(position);
			boolean isOver = false;
			if (TreeListAdapter.this.treeListListen != null) {
				isOver = TreeListAdapter.this.treeListListen.onItemClick(position, node);
			}
			if (isOver) {
				return;
			}
			if (!node.isLeaf()) {
				node.setExpand(!node.isExpand());
				refreshNode();
			}
		}
	};

	private int startShowLevel = 2;

	public void setStartShowLevel(int startShowLevel) {
		this.startShowLevel = startShowLevel;
	}

	/**
	 * dp 转 px
	 */
	private int dp2px(int dpValue) {
		final float scale = this.context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero, so fractional pixels are dropped.
		return (int) (dpValue * scale);
	}

	protected abstract View createItemView(int position, ViewGroup parent);

	protected abstract void initItemView(int position, Node node, View contentView);

	/**
	 * 根据节点展开状态刷新可见的元素
	 */
	public void refreshNode() {
		// Rebuilds the visible rows from allItems so that newly expanded or collapsed nodes take
		// effect, then redraws the list.
		this.showItems = getShowItems(allItems);
		this.notifyDataSetChanged();
	}
}
