/*
 * Binds photo markers to gallery rows in a RecyclerView. Each bind builds the photo's file path
 * from configuration and saved settings, then either decodes a downsampled thumbnail on a
 * 20-thread pool and posts it back to the UI thread, or shows a placeholder and a download button
 * when the file is absent. The row whose GUID matches the clicked marker turns red and shows its
 * menu, and currentType picks which icon looks pressed. setCurrentClickItem and setCurrentType
 * take effect only when rows are bound again, and the context must be an Activity because results
 * are posted through it.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer.Marker;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.util.XMPUtilt;

import org.json.JSONObject;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Held as the caller passed it, so getData returns the same list the rows are bound from.
	 */
	private List<PhotoOverlayLayer.Marker> mDatas;
	private LayoutInflater mInflater;
	private Context context;
	private final ExecutorService fixedThreadPool;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * Overwritten on every onCreateViewHolder, so it holds only the most recently created holder,
	 * not one for any given position.
	 */
	private ViewHolder viewHolder;
	/**
	 * 0 means neither the view nor the add icon is shown pressed.
	 */
	private int currentType = 0;//1表示查看，2表示添加
	private Marker currentClickMarker;
	private Marker currentDownloadMarker;
	private MapControl mapControl;

	public GalleryAdapter(Context context, List
			<PhotoOverlayLayer.Marker> datats)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mDatas = datats;
		// 20 core threads, a 20-thread maximum and an unbounded queue cap thumbnail decoding at 20
		// at once; allowCoreThreadTimeOut lets idle threads end after 60 seconds.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(20, 20, 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		fixedThreadPool = pool;
	}

	public void setData(List
			<PhotoOverlayLayer.Marker> datats)
	{
		mDatas = datats;
		// Rebinds every visible row, so the new list is also where positions in later clicks come
		// from.
		notifyDataSetChanged();
	}

	public void setCurrentType(int type)
	{
		this.currentType = type;
	}

	public List
			<PhotoOverlayLayer.Marker> getData()
	{
		return mDatas;
	}

	public void setCurrentClickItem(Marker marker)
	{
		this.currentClickMarker = marker;
	}

	public void setCurrentDownloadMarker(Marker marker)
	{
		this.currentDownloadMarker = marker;
	}

	public void setMapControl(MapControl mapControl)
	{
		this.mapControl = mapControl;
	}

	/**
	 * Whatever holder was created last, which need not match the row a caller has in mind.
	 */
	public ViewHolder getViewHolder()
	{
		return viewHolder;
	}

	@Override
	public int getItemCount()
	{
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = mInflater.inflate(R.layout.photowall_item2, parent, false);
		// Stored in the field as well as returned, so getViewHolder reflects this call.
		viewHolder = new ViewHolder(view);
		viewHolder.view = view;
		viewHolder.mImg = (ImageView)view.findViewById(R.id.pw_iv);
		viewHolder.mImgDelete = (ImageView)view.findViewById(R.id.pw_iv_delete);
		viewHolder.mImgChakan = (ImageView)view.findViewById(R.id.pw_iv_chakan);
		viewHolder.mImgTianjia = (ImageView)view.findViewById(R.id.pw_iv_tianjia);
		viewHolder.mImgDownLoad = (ImageView)view
				.findViewById(R.id.pw_iv_download);
		viewHolder.mImgPhotoWallMenus = (LinearLayout)view
				.findViewById(R.id.photo_wall_menus);
		viewHolder.mfront_LL =  (LinearLayout)view.findViewById(R.id.front_LL);
		viewHolder.mback_LL =  (LinearLayout)view.findViewById(R.id.back_LL);
		return viewHolder;
	}

	
	 class ViewHolder extends RecyclerView.ViewHolder
	{

		ImageView mImg;
		ImageView mImgDelete;
		ImageView mImgChakan;
		ImageView mImgTianjia;
		ImageView mImgDownLoad;
		LinearLayout mImgPhotoWallMenus;
		LinearLayout mfront_LL;
		LinearLayout mback_LL;
		View view;

		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}


	/**
	 * A single handler serves the row and all its buttons: the first argument is the tapped view,
	 * and tagView is the row root whose tag holds the marker GUID.
	 */
	public interface OnItemClickLitener
	{
		public    void onItemClick(View view, int position, View tagView);
		void onItemLongClick(View view, int position, View tagView);
	}
 
	@Override
	public void onBindViewHolder( final RecyclerView.ViewHolder holder,  int position)
	{

		updateView(holder, position);

	}

	/**
	 * 如果想监听item的点击 这里设置监听
	 * 
	 * @param mOnItemClickLitener
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * A non-empty payload must start with a String holding a position number. For example,
	 * notifyItemChanged(3, "3") rebinds row 3, while payload "5" for row 3 leaves it untouched;
	 * text that is not a number throws NumberFormatException.
	 */
	@Override
	public void onBindViewHolder( final RecyclerView.ViewHolder holder,
			 int position, List payloads)
	{

		if (payloads != null && payloads.size() > 0)
		{
			if (position == Integer.parseInt((String) payloads.get(0)))
			{
				updateView(holder, position);
			}
		}
		else
		{
			updateView(holder, position);
		}
	}

	private void updateView(final RecyclerView.ViewHolder holder,  
			final int position)
	{
		// Holders created by onCreateViewHolder are always this inner ViewHolder, so the check
		// passes for them.
		if (holder instanceof ViewHolder)
		{
			final ViewHolder viewHolder = (ViewHolder)holder;
			//恢复默认状态
			viewHolder.mImgChakan.setVisibility(View.VISIBLE);
			// Recycled rows may still carry the download state of a missing file, so the view and
			// download buttons are reset first.
			viewHolder.mImgDownLoad.setVisibility(View.GONE);

			final Marker marker = mDatas.get(position);
			// The GUID tag travels to the listener as tagView.
			viewHolder.view.setTag(marker.bean.getMZGUID());
			viewHolder.view.setBackgroundColor(Color.WHITE);
			//1.判断时候点击的是当前图片，否则隐藏菜单
			if (currentClickMarker == null
					|| currentClickMarker.bean.getMZGUID().equals(
							marker.bean.getMZGUID()))
			{
				// With no clicked marker, every row hides its menu.
				if (currentClickMarker == null)
				{
					viewHolder.mImgPhotoWallMenus.setVisibility(View.GONE);
					
				}
				else if (currentClickMarker.bean.getMZGUID().equals(
						marker.bean.getMZGUID()))
				{
					//2.設置当前选中图片背景颜色
					viewHolder.mImgPhotoWallMenus.setVisibility(View.VISIBLE);
					// Add and back_LL stay hidden unless the photo is found to point steeply
					// downward.
					viewHolder.mImgTianjia.setVisibility(View.GONE);
					viewHolder.mback_LL.setVisibility(View.GONE);
					try
					{

						// Pitch comes from the PitchDegree field of the adjunct JSON, or else from
						// the image's XMP data. For example, -85 shows the add button and -45
						// keeps it hidden. Any parse or read failure is only logged and leaves it
						// hidden.
						String adjunctInfo = currentClickMarker.bean
								.getAdjunctInfo();
						JSONObject jsonObject = TextUtils.isEmpty(adjunctInfo)
								? null : new JSONObject(adjunctInfo);
						if (jsonObject != null
								&& jsonObject.has("PitchDegree"))
						{
							double pitchDegree = jsonObject
									.getDouble("PitchDegree");
							if (pitchDegree < -70)
							{
								viewHolder.mImgTianjia
										.setVisibility(View.VISIBLE);
								viewHolder.mback_LL
								.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// 没有俯仰角信息时解析图片XMP
							XMPUtilt.ImageInfo imageInfo = XMPUtilt
									.getExif(getMZPicturePath(currentClickMarker.bean)
											+ "/"
											+ currentClickMarker.bean
													.getAdjunctName());
							if (imageInfo != null
									&& imageInfo.getGimbalPitchPro() < -70)
							{
								viewHolder.mImgTianjia
										.setVisibility(View.VISIBLE);
								viewHolder.mback_LL
								.setVisibility(View.VISIBLE);
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Runs after the try, so the red highlight appears even when pitch parsing
					// failed.
					viewHolder.view.setBackgroundColor(Color
							.parseColor("#FF3333"));
					// 2 shows add pressed, 1 shows view pressed, 0 shows neither; other values
					// keep the icons from an earlier bind.
					if (currentType == 2)
					{
						viewHolder.mImgTianjia
						.setImageResource(R.drawable.photo_wall_item_tianjia_pressd);
				viewHolder.mImgChakan
						.setImageResource(R.drawable.photo_wall_item_chakan);

					}
					else if (currentType == 1)
					{
						viewHolder.mImgTianjia
						.setImageResource(R.drawable.photo_wall_item_tianjia);
				viewHolder.mImgChakan
						.setImageResource(R.drawable.photo_wall_item_chakan_pressd);
					}
					else if (currentType == 0)
					{
						viewHolder.mImgChakan
						.setImageResource(R.drawable.photo_wall_item_chakan);
						 viewHolder.mImgTianjia
						.setImageResource(R.drawable.photo_wall_item_tianjia);
					}
				}
			}
			else
			{
				viewHolder.mImgPhotoWallMenus.setVisibility(View.GONE);
				viewHolder.view.setBackgroundColor(Color.WHITE);
			}

			// The path doubles as the ImageView tag so the async decode can tell whether the view
			// still shows this photo.
			final String picturePath = getMZPicturePath(marker.bean)
					+ File.separator + marker.bean.getAdjunctName();
			viewHolder.mImg.setTag(picturePath);
			if (new File(picturePath).exists())
			{
				try
				{

					fixedThreadPool.execute(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								// A bounds-only pass reads the size without pixels. The sample is
								// the longer side divided by 260, truncated: a 4000x3000 photo
								// gives 15, about 266x200. Images under 260 pixels give 0, which
								// is raised to 1.
								BitmapFactory.Options op = new BitmapFactory.Options();
								op.inJustDecodeBounds = true;
								Bitmap bitmap = BitmapFactory.decodeFile(picturePath,op);
								int picWidth = op.outWidth;
								int picHeight = op.outHeight;
								int maxSize = picWidth > picHeight ? picWidth
										: picHeight;
								int sample = (int)(maxSize / 260f);
								if (sample < 1)
								{
									sample = 1;
								}
								op.inJustDecodeBounds = false;
								op.inPurgeable = true;
								op.inSampleSize = sample;
								bitmap = BitmapFactory.decodeFile(picturePath,
										op);
								final Bitmap newBitmap = bitmap;
								((Activity)context).runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// A recycled view may already be bound to another photo by
										// the time the decode ends; the tag check keeps the older
										// bitmap from replacing it.
										if (picturePath.equals(viewHolder.mImg.getTag()))
										{
											viewHolder.mImg
													.setImageBitmap(newBitmap);
										}

										// Heap figures in megabytes, only logged.
										float max = (float) (Runtime.getRuntime()
												.maxMemory() * 1.0 / ( 1024 * 1024));// 最大内存
										float total = (float) (Runtime.getRuntime()
												.totalMemory() * 1.0 / (  1024 * 1024));// 当前已分配内存
										float free = (float) (Runtime.getRuntime()
												.freeMemory() * 1.0 / ( 1024 * 1024));// 内存剩余空间
										Log.e("onItemClick", ""
												+ System.currentTimeMillis());
										Log.e("onItemClick", max + " " + total
												+ "  " + free);
									}
								});

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					});

				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}
			else
			{
				// With the file absent, the view button is swapped for download, and the
				// placeholder is set on the UI thread from a pool task.
				viewHolder.mImgChakan.setVisibility(View.GONE);
				viewHolder.mImgDownLoad.setVisibility(View.VISIBLE);
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
				{

					@Override
					public void run()
					{

						((Activity)context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								viewHolder.mImg
										.setImageResource(R.drawable.photo_by_network2);
							}
						});

					}
				});
			}

			// Listeners are attached only if one was set before binding. The position they report
			// is the one captured at bind time, so rows must be rebound after the list changes.
			if (mOnItemClickLitener != null)
			{
				viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						mOnItemClickLitener.onItemLongClick(viewHolder.itemView,
								position, viewHolder.view);
						return true;

					}
				});

				viewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mOnItemClickLitener.onItemClick(viewHolder.itemView,
								position, viewHolder.view);
					}
				});

				// Each button passes itself as the first argument so the handler can tell which
				// action was tapped.
				viewHolder.mImgDelete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mOnItemClickLitener.onItemClick(viewHolder.mImgDelete,
								position, viewHolder.view);
					}
				});
				viewHolder.mImgChakan.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mOnItemClickLitener.onItemClick(viewHolder.mImgChakan,
								position, viewHolder.view);
					}
				});

				viewHolder.mImgTianjia.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mOnItemClickLitener.onItemClick(viewHolder.mImgTianjia,
								position, viewHolder.view);

					}
				});
				viewHolder.mImgDownLoad.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mOnItemClickLitener.onItemClick(viewHolder.mImgDownLoad,
								position, viewHolder.view);

					}
				});
			}
		}
	}

	/**
	 * 获得mapzone 照片路径
	 */

	public String getMZPicturePath(AdjunctBean bean)
	{
		// Three cases: a saved custom folder gives root/custom/adjunctPath; with no data name, the
		// shared attachment folder plus 照片 is used and the bean is ignored; otherwise
		// root/附件/adjunctPath. Callers append the file name.
		MapzoneConfig config = MapzoneConfig.getInstance();
		String customPath = getCustomTakePhotoPath();
		if ( !TextUtils.isEmpty(customPath) ) {
			return config.getDataRootDir() + File.separator+ customPath +File.separator + bean.getAdjunctPath();
		}
		if (TextUtils.isEmpty(config.getDataName()))
			return config.getMZAttachmentPath() + "/照片/";

		return config.getDataRootDir() + File.separator + "附件"
				+ File.separator + bean.getAdjunctPath();
	}

	private String getCustomTakePhotoPath() {
		// An empty default means no custom folder, which sends getMZPicturePath to its other two
		// cases.
		SharedPreferences sp = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
		if ( sp != null) {
			return sp.getString(ShowPhotoDialog.CUSTOMPHOTOPATH,"");
		}
		
		return "";
	}

	// 质量压缩方法
	public static Bitmap compressImage(String filePath)
	{
		// Re-encodes as JPEG, lowering quality by 10 from 100 until the size in whole kilobytes is
		// at most 10, or quality reaches 0. Integer division means 10.9 KB already stops the loop.
		// A file that can't be decoded leaves bm null, and the compress call throws.
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 10 && options > 0)
		{ // 循环判断如果压缩后图片是否大于10kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

}
