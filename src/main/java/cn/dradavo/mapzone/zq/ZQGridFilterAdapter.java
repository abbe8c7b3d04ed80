/*
 * Serves a list of Node names to an AdapterView, one item_gridview_filter_zq cell per node. The
 * Node is set as the tag of the name TextView so a click handler can read it back, and setData
 * swaps in a new list and redraws.
 */
package cn.dradavo.mapzone.zq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import java.util.ArrayList;

public class ZQGridFilterAdapter extends BaseAdapter {
	
	private Context mContext;
	private int selectPosition= -1;
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private ArrayList<Node> zqList = new ArrayList<>();

	public ZQGridFilterAdapter(Context context) {
		super();
		this.mContext = context;
	}

	public void setSelectPosition(int position) {
		this.selectPosition = position;
		notifyDataSetChanged();
	}
	public void setData(ArrayList<Node> zqList) {
		this.zqList = zqList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zqList.size();
	}

	@Override
	public Node getItem(int position) {
		return zqList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData calls.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view to reuse; otherwise it rebinds the old
		// cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gridview_filter_zq, null);
		}
		TextView tv_zq = (TextView) convertView.findViewById(R.id.zq_name_tv);
		Node item = getItem(position);
		tv_zq.setTag(item);
		tv_zq.setText(item.getName());
		return convertView;
	}


}
