package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.uniform.panel.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 工具九宫格
 */
public class GridAdapter extends BaseAdapter {
	private int[] images = new int[]{};// 图片
	private ArrayList<String> tools = new ArrayList<String>();// 文字
	private LayoutInflater inflater;
	private Context context;

	public GridAdapter(Context context,int[] images ,ArrayList<String> tools) {
		super();
		this.context = context;
		this.images = images;
		this.tools = tools;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The item count comes from tools alone.
	 */
	public int getCount() {
		return tools.size();
	}

	public Object getItem(int position) {
		return tools.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_tool_box, parent,
					false);
		}
		ImageView imageView = (ImageView) ViewHolder.get(convertView,
				R.id.im_item_tool_box);
		TextView textView = (TextView) ViewHolder.get(convertView,
				R.id.tv_item_tool_box);
		textView.setText(tools.get(position));
		// The images array is indexed by the same position as tools, so it must be at least as
		// long. A value of -1 means no icon, so any earlier background is cleared.
		if (images[position] != -1) {
			imageView.setBackgroundResource(images[position]);
		} else {
			imageView.setBackgroundResource(0);
		}
		
		return convertView;
	}

}
