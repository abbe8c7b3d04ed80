/*
 * Supplies photo thumbnails for a horizontal strip of photo markers through getCount, getItem and
 * getView methods shaped like a list adapter, without extending one. Each marker's file path is
 * its attachment folder from getMZPicturePath plus the attachment name. The folder depends on a
 * custom photo folder stored in shared preferences and on the current data name. A missing file
 * shows a bundled placeholder, and refreshDownloadView redraws a single tile after a photo
 * arrives.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class HorizontalScrollViewAdapter {

	private Context mContext;

	private LayoutInflater mInflater;
	private List<PhotoOverlayLayer.Marker> mDatas = new ArrayList<PhotoOverlayLayer.Marker>();

	public HorizontalScrollViewAdapter(Context context, List<PhotoOverlayLayer.Marker> list) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = list;
	}

	public void setData(List<PhotoOverlayLayer.Marker> list) {
		this.mDatas = list;
	}

	public List<PhotoOverlayLayer.Marker> getData() {

		return mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// The bitmap is decoded on every call, before any view reuse, so scrolling reads the file
		// each time a tile binds.
		PhotoOverlayLayer.Marker Marker = mDatas.get(position);
		// 从本地获取照片
		String photoPath = getMZPicturePath(Marker.bean) + File.separator + Marker.bean.getAdjunctName();
		Bitmap photoBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// A large sample size trades detail for memory, which is enough for small strip tiles.
		options.inSampleSize = 100;

		File phoFile = new File(photoPath);
		if (phoFile.exists()) {
			try {
				long t0 = System.currentTimeMillis();

				FileInputStream fis = new FileInputStream(phoFile);
				try {
					// If decoding fails, photoBitmap stays null and the tile shows no image.
					photoBitmap = BitmapFactory.decodeStream(fis, null, options);
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				long t1 = System.currentTimeMillis();
				Log.e("getView", "" + (t1 - t0));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			photoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_by_network);
		}

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.photowall_item, parent, false);

			viewHolder.pw_ll = (LinearLayout) convertView.findViewById(R.id.pw_ll);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pw_iv);
			// The layout's own scale type is captured once so photo tiles can return to it later.
			viewHolder.defaultScaleType = viewHolder.imageView.getScaleType();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled tiles may still carry FIT_CENTER from an earlier placeholder, so the scale type
		// is set on every bind in both branches.
		if (!phoFile.exists()) {// 默认图片居中显示
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			viewHolder.imageView.setScaleType(viewHolder.defaultScaleType);
		}
		viewHolder.imageView.setImageBitmap(photoBitmap);

		return convertView;
	}

	private class ViewHolder {

		public ImageView imageView;
		public LinearLayout pw_ll;
		public ImageView.ScaleType defaultScaleType;
	}

	/**
	 * 上传/下载图片更新显示
	 * 
	 * @param pw_ll    照片所在的布局
	 * @param Marker   照片标记
	 */
	public void refreshDownloadView(LinearLayout pw_ll, PhotoOverlayLayer.Marker Marker) {
		try {

			String photoPath = getMZPicturePath(Marker.bean) + File.separator + Marker.bean.getAdjunctName();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode reads only the image bounds and allocates no pixels. The flag is
			// cleared before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, options);
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inSampleSize = 100;

			Bitmap photoBitmap = null;
			File file = new File(photoPath);

			if (file.exists()) {
				// 检测本地是否存在该照片
				photoBitmap = BitmapFactory.decodeFile(photoPath, options);
			} else {
				photoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_by_network);
			}

			// pw_ll is expected to hold the ImageView as its first child; any failure here is
			// caught and only printed.
			ImageView imageView = (ImageView) pw_ll.getChildAt(0);
			imageView.setImageBitmap(photoBitmap);
			imageView.invalidate();

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pw_ll.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There are three cases. A custom folder gives data root, then the custom folder, then the
	 * attachment's path. No data name gives the general attachment path plus the photo folder, and
	 * the attachment's own path is ignored. Otherwise the result is data root, then the attachment
	 * folder, then the attachment's path.
	 */
	public String getMZPicturePath(AdjunctBean bean) {
		MapzoneConfig mzConfig = MapzoneConfig.getInstance();
		String customTakePhotoPath = getCustomTakePhotoPath();
		if (!TextUtils.isEmpty(customTakePhotoPath)) {
			return mzConfig.getDataRootDir() + File.separator + customTakePhotoPath + File.separator + bean.getAdjunctPath();
		} else {
			if (TextUtils.isEmpty(mzConfig.getDataName())) {
				return mzConfig.getMZAttachmentPath() + "/照片/";
			} else {
				return mzConfig.getDataRootDir() + File.separator + "附件" + File.separator + bean.getAdjunctPath();
			}
		}
	}

	private String getCustomTakePhotoPath() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("MAPZONE_3_SETTING", 0);
		if (sharedPreferences == null) {
			return "";
		}
		// An empty string means no custom photo folder is set.
		return sharedPreferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
	}
}
