/*
 * Builds popup menu rows from Menu objects, each carrying a name, an icon id and an enabled flag.
 * Disabled entries are drawn with gray text and a gray-filtered icon. As in the array-based popup
 * adapter, isBottom chooses the row layout only at inflation time, and non-bottom rows show a
 * divider that is hidden on the last row.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.PopupMenuWindow;

import java.util.ArrayList;

public class PopMenuAdapter extends BaseAdapter {
	//灰色滤镜
	private float[] grayArray = {
			0.0F, 0.0F, 0.0F, 0.0F, 205.0F,
			0.0F, 0.0F, 0.0F, 0.0F, 205.0F,
			0.0F, 0.0F, 0.0F, 0.0F, 205.0F,
			0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
	/**
	 * Both text colors are resolved once in the constructor and reused on every bind.
	 */
	private final int normalColor;
	private final int grayColor;

	private Context context;
	private ArrayList<PopupMenuWindow.Menu> data;
	private boolean isBottom;

	public PopMenuAdapter(Context context, ArrayList<PopupMenuWindow.Menu> data){
		this.context=context;
		this.data=data;
		normalColor = context.getResources().getColor(R.color.text_normal);
		grayColor = context.getResources().getColor(R.color.grey_c);
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

	public int getCount() {
		if(data==null){
			return 0;
		}
		return data.size();
	}

	public PopupMenuWindow.Menu getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			int layoutId = R.layout.item_textview_downward_adapter;
			if(isBottom){
				layoutId = R.layout.item_textview_array_adapter;
			}
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.pop_iv=(ImageView) convertView.findViewById(R.id.pop_iv);
			viewHolder.content_tv=(TextView) convertView.findViewById(R.id.pop_text);
			// Unlike the array-based popup adapter, bottom rows keep the layout's own height here.
			if(!isBottom){
				viewHolder.vLine = convertView.findViewById(R.id.bottom_line);
			}
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		PopupMenuWindow.Menu menu = getItem(position);
		if(!isBottom){
			if(position==data.size()-1){
				viewHolder.vLine.setVisibility(View.GONE);
			}else{
				viewHolder.vLine.setVisibility(View.VISIBLE);
			}
		}
		// A non-positive imageId leaves an invisible placeholder so labels stay aligned.
		if(menu.imageId>0){
			viewHolder.pop_iv.setVisibility(View.VISIBLE);
			viewHolder.pop_iv.setImageResource(menu.imageId);
			if(menu.enabled){
				// Enabled icons get their filter cleared. mutate gives a disabled icon its own
				// drawable state, so the gray filter does not spread to other drawables loaded
				// from the same resource.
				viewHolder.pop_iv.getDrawable().clearColorFilter();
			}else {
				viewHolder.pop_iv.getDrawable().mutate().setColorFilter(new ColorMatrixColorFilter(grayArray));
			}
		}else{
			viewHolder.pop_iv.setVisibility(View.INVISIBLE);
		}
		viewHolder.content_tv.setText(menu.name);
		// The text color is set on every bind, so a recycled row never keeps the gray of a
		// disabled entry.
		if(menu.enabled){
			viewHolder.content_tv.setTextColor(normalColor);
		}else {
			viewHolder.content_tv.setTextColor(grayColor);
		}
		return convertView;
	}

	protected class ViewHolder{
		public ImageView pop_iv;
		public TextView content_tv;
		public View vLine;
	}
}
