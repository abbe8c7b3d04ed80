/*
 * Feeds a grid with an event's picture thumbnails, plus one extra trailing cell with a camera
 * layout when isCanCamera is true. getCount and getItemId add that extra cell through
 * defaultMDataSize. getView inflates the camera layout for the position just past the data, and
 * otherwise a picture cell whose ViewHolder loads either a video frame or a still image through
 * ImageCacheManager.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhEventPicture;

import java.util.List;

import main.com.mapzone_utils_camera.photo.mem.ImageCacheManager;

public class XhEventCamerPicAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;

	List<XhEventPicture> mData = null;
	String xhEventID = null;

	private Context mContext;
	boolean mIsCanCamera = false;
	/**
	 * 1 when the camera cell is enabled and 0 otherwise. It is added to the count and to every
	 * item id.
	 */
	int defaultMDataSize = 0;

	public XhEventCamerPicAdapter(Context context, List<XhEventPicture> data,
								  String xhEventID, boolean isCanCamera) {
		if (isCanCamera) {
			defaultMDataSize = 1;
		}
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		mData = data;
		this.xhEventID = xhEventID;
		mIsCanCamera = isCanCamera;
	}

	@Override
	public int getCount() {
		return this.mData.size() + defaultMDataSize;
	}

	@Override
	public Object getItem(int position) {
		return this.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are shifted by the camera slot. Example: with the camera enabled, position 0 has id
		// 1.
		return position + defaultMDataSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		// With three pictures and the camera enabled, getCount is 4 and position 3 is the camera
		// cell.
		if (position == this.mData.size() && mIsCanCamera) {
			view = layoutInflater.inflate(R.layout.xh_event_camera_pic_gridview_item_camera, null);
		} else {
			// A fresh view and holder are inflated on every call, and convertView is ignored.
			view = layoutInflater.inflate(R.layout.xh_event_camera_pic_gridview_item, null);
			view.setTag(new ViewHolder(view));
			((ViewHolder) view.getTag()).initHolder(mData.get(position));
		}
		return view;
	}

	public class ViewHolder {
		ImageView xh_event_camera_pic;
		public ViewHolder(View view) {
			xh_event_camera_pic = (ImageView) view.findViewById(R.id.xh_event_camera_pic);
		}

		private void initHolder(XhEventPicture xhEventPicture) {
			String picPath = xhEventPicture.getXh_event_picture_name();
			// Pictures of type 2 load as video thumbnails, and every other type loads as a still
			// image.
			if (xhEventPicture.getXh_event_picture_type() == 2) {
				ImageCacheManager.getInstance(mContext).loadVideoImg(picPath, xh_event_camera_pic);
			} else {
				ImageCacheManager.getInstance(mContext).loadImg(picPath, xh_event_camera_pic);
			}
		}
	}
}
