/*
 * Builds popup menu rows, each with a label and an optional icon taken from a parallel list of
 * resource ids. isBottom picks between two row layouts, but only when a row is inflated, so set it
 * before the list creates rows. Bottom rows take their height from Constance.getItemHeight. Other
 * rows show a divider that is hidden on the last row. The constructor casts the context to
 * Activity, so passing any other context throws ClassCastException.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> data;
	public ArrayList<Integer> image;
	private boolean isBottom;
	private int itemHeight;

	public PopAdapter(Context context, ArrayList<Integer> image,ArrayList<String> data){
		this.context=context;
		this.image=image;
		this.data=data;
		// The height is computed once here and applied only to bottom-style rows.
		itemHeight = 	Constance.getItemHeight((Activity) context);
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

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Recycled views keep the layout they were inflated with; toggling isBottom after rows
			// exist can mix the two styles.
			int layoutId = R.layout.item_textview_downward_adapter;
			if(isBottom){
				layoutId = R.layout.item_textview_array_adapter;
			}
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.pop_iv=(ImageView) convertView.findViewById(R.id.pop_iv);
			viewHolder.content_tv=(TextView) convertView.findViewById(R.id.pop_text);
			if(!isBottom){
				viewHolder.vLine = convertView.findViewById(R.id.bottom_line);
			}else {
				// The cast relies on the row having been inflated against an AbsListView parent,
				// which supplies this params type.
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
				layoutParams.height = itemHeight;
				convertView.setLayoutParams(layoutParams);
			}
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(!isBottom){
			// Only the last row hides its divider. The visibility is set explicitly both ways
			// because recycled rows can move between positions.
			if(position==data.size()-1){
				viewHolder.vLine.setVisibility(View.GONE);
			}else{
				viewHolder.vLine.setVisibility(View.VISIBLE);
			}
		}
		// A null icon list hides the icon completely (GONE). A missing, null or non-positive id
		// only blanks it (INVISIBLE) and keeps the text aligned. For example, with icons [a, 0]
		// and three labels, row 0 shows a while rows 1 and 2 show empty space.
		if(image!=null){
			if(position<image.size()){
				Integer resId = image.get(position);
				if(resId!=null&&resId>0){
					viewHolder.pop_iv.setVisibility(View.VISIBLE);
					viewHolder.pop_iv.setImageResource(resId);
					// Removes any color filter left on the drawable, so icons always appear in
					// their own colors.
					viewHolder.pop_iv.getDrawable().clearColorFilter();
				}else {
					viewHolder.pop_iv.setVisibility(View.INVISIBLE);
				}
			}else {
				viewHolder.pop_iv.setVisibility(View.INVISIBLE);
			}
		}else {
			viewHolder.pop_iv.setVisibility(View.GONE);
		}
		viewHolder.content_tv.setText(data.get(position));
		return convertView;
	}
	
	protected class ViewHolder{
		public ImageView pop_iv;
		public TextView content_tv;
		public View vLine;
	}
}
