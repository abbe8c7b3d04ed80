/*
 * Shows one photo at a time from a list of adjuncts passed in through the launching intent, with
 * previous/next navigation, a details dialog and deletion. A serializable position object supplies
 * the starting index, and its indexOfAllData is advanced in place as the user browses. Navigation
 * skips entries that are not ImagePicBean and indices already deleted in this session. Each image
 * is decoded from its file path and fitted to the image view, which is measured on its first
 * layout. Deleted indices and adjunct ids are collected and broadcast when the screen is left, and
 * the static createDetailDialog overloads build the details view from a bean's fields or from info
 * embedded in the photo file.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.photo.mem.ImageCache;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.util.EncryptedMessage;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * 照片查看界面
 */
public class MPhotoShowActivity extends CameraBaseActivity {

	/**
	 * Milliseconds during which both arrow buttons stay unclickable after a tap; see waitClick.
	 */
	public static long WAITING_TIME = 600;

	private AdjunctManager adjunctManager;

	/**
	 * All entries passed in, including non-photo ones; nothing is ever removed from it, so indices
	 * stay stable and deletions are tracked separately.
	 */
	private ArrayList<AbstractAdjunct> list = new ArrayList<AbstractAdjunct>();
	/**
	 * Indices into list of photos deleted in this session; getNext and getPrev skip them, and
	 * onBack broadcasts them.
	 */
	private ArrayList<Integer> deleteDataInfo;
	/**
	 * Ids of the deleted adjuncts, broadcast alongside the indices in onBack.
	 */
	private ArrayList<Integer> deleteAdjunctIds;
	private View lastPic;
	private View nextPic;
	private TextView headtitle;

	private Context context;
	/**
	 * Size of the image view, set once on its first layout; setImageViewValue divides by these to
	 * fit each photo.
	 */
	public int imageViewWidth;
	public int imageViewHeight;

	/**
	 * Carries the shown entry's index in indexOfAllData; navigation writes each new index back
	 * into it.
	 */
	private PhotoListAdapter.ItemInfo positionInfo;
	private ImageFetcher mImageFetcher;
	private ImageView imageView;
	/**
	 * Entry currently displayed; setImageViewValue decodes its path, and deletion uses its id and
	 * file.
	 */
	private AbstractAdjunct currenteBean;
	/**
	 * Lets the layout listener size the view and load the first image only once.
	 */
	private boolean isFirstLoadImg = true;

	/**
	 * Routes taps on the arrows, back, details and delete views; an arrow tap first locks both
	 * arrows, then shows a toast when no further photo exists in that direction.
	 */
	MzOnClickListener viewListen = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {
			int id = view.getId();
			if (id == R.id.up) {
				waitClick();
				if (!getPrev()) {
					Toast.makeText(context, "当前为第一张图片", Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.down) {
				waitClick();
				if (!getNext()) {
					Toast.makeText(context, "当前为最后一张图片", Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.yhswphoto_activity_backs) {
				onBack();
			} else if (id == R.id.yhswheaddetails) {
				showDetailDialog();
			} else if (id == R.id.yhswheaddelete) {
				shwoDeleteDialog();
			}
		}
	};

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);

		setContentView(R.layout.activity_picshow);

		// initView must run before initDataList, because initDataList writes the file name into
		// the title view that initView looks up. The first image loads later, from the layout
		// listener, after currenteBean has been set here.
		initView();

		this.deleteDataInfo = new ArrayList<Integer>();
		this.deleteAdjunctIds = new ArrayList<Integer>();

		adjunctManager = AdjunctManager.getInstance();

		list = initDataList();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
		cacheParams.setMemCacheSizePercent(0.25f);
		// The fetcher and its cache are released in onDestroy_try.
		mImageFetcher = new ImageFetcher(this, 100);
		mImageFetcher.setLoadingImage(R.mipmap.image_grid_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	/**
	 * Binds views and listeners; the title starts as a generic label and gets the file name
	 * appended by initDataList and by navigation.
	 */
	private void initView() {

		context = this;
		imageView = (ImageView) findViewById(R.id.img);
		lastPic = findViewById(R.id.up);
		lastPic.setOnClickListener(viewListen);
		nextPic = findViewById(R.id.down);
		nextPic.setOnClickListener(viewListen);
		findViewById(R.id.yhswphoto_activity_backs).setOnClickListener(
				viewListen);
		headtitle = (TextView) findViewById(R.id.yhswheadtitle);
		headtitle.setText("照片浏览");
		findViewById(R.id.yhswheaddetails).setOnClickListener(viewListen);
		findViewById(R.id.yhswheaddelete).setOnClickListener(viewListen);

		// 首次布局完成后按控件尺寸加载图片
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {

						if (isFirstLoadImg) {

							// Measured sizes are only valid after layout, which is why the first
							// load waits for this callback instead of running in onCreate.
							imageViewWidth = imageView.getMeasuredWidth();
							imageViewHeight = imageView.getMeasuredHeight();

							setShow();

							isFirstLoadImg = false;
							// API 16 renamed the removal method; the older name is used below that
							// level, so the listener still fires only once.
							if (Build.VERSION.SDK_INT >= 16) {
								imageView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								imageView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						}
					}
				});
	}

	/**
	 * Disables both arrows and re-enables them WAITING_TIME ms later through a runnable posted on
	 * lastPic, so rapid repeated taps are ignored for that interval.
	 */
	private void waitClick() {

		lastPic.setClickable(false);
		nextPic.setClickable(false);

		lastPic.postDelayed( new MzRunnable(MPhotoShowActivity.this) {
			@Override
			public void run_try() {
				lastPic.setClickable(true);
				nextPic.setClickable(true);
			}
		}, WAITING_TIME);
	}

	/**
	 * Steps forward from the current index to the next entry that is an ImagePicBean and not
	 * deleted, shows it and puts its file name in the title. It returns false, changing nothing,
	 * when no such entry exists. Example: entries [photo, video, photo], index 2 deleted, current
	 * index 0: index 1 is not a photo, index 2 is skipped as deleted, the loop stops at the last
	 * index with nothing selected, and false is returned.
	 */
	private boolean getNext() {

		int count = this.list.size();
		int idx = positionInfo.indexOfAllData;

		AbstractAdjunct selected = null;

		if (idx == count - 1) {
			return false;
		}

		AbstractAdjunct aa = null;
		while (true) {

			if (idx == count - 1) {
				break;
			}

			idx++;

			// 已删除的照片跳过
			if (!deleteDataInfo.contains(idx)) {

				// Only undeleted entries are read. For a deleted index, aa keeps the previous
				// non-photo value or null, so the instanceof test below fails and the walk
				// continues.
				aa = this.list.get(idx);
			}

			if (aa instanceof ImagePicBean) {
				selected = aa;
				break;
			}
		}

		if (selected == null) {
			return false;
		}

		currenteBean = selected;
		// The shared position object is updated so later steps and deletions start from here.
		positionInfo.indexOfAllData = idx;

		setShow();

		if (currenteBean != null) {

			headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
		}

		return true;
	}

	/**
	 * Mirror of getNext that walks toward index 0; returns false when already at 0 or when no
	 * earlier undeleted ImagePicBean exists.
	 */
	private boolean getPrev() {

		int idx = positionInfo.indexOfAllData;
		if (idx == 0) {
			return false;
		}

		AbstractAdjunct selected = null;

		AbstractAdjunct aa = null;
		while (true) {

			if (idx == 0) {
				break;
			}

			idx--;

			// 已删除的照片跳过
			if (!deleteDataInfo.contains(idx)) {

				aa = this.list.get(idx);
			}

			if (aa instanceof ImagePicBean) {
				selected = aa;
				break;
			}

		}

		if (selected == null) {
			return false;
		}

		currenteBean = selected;
		positionInfo.indexOfAllData = idx;
		setShow();
		if (currenteBean != null) {
			headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
		}

		return true;
	}

	/**
	 * Reads the entries from the "feature_photo_list" extra and the start position from the
	 * SHOW_PHOTO_POSITION extra. Without a list it returns an empty one and currenteBean stays
	 * null. With a list, positionInfo must be present and its index valid, since the entry at that
	 * index becomes currenteBean.
	 */
	protected ArrayList<AbstractAdjunct> initDataList() {

		Intent intent = getIntent();

		ArrayList<AbstractAdjunct> dataList = null;
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				dataList = (ArrayList<AbstractAdjunct>) bundle
						.getSerializable("feature_photo_list");
				positionInfo = (PhotoListAdapter.ItemInfo) bundle
						.getSerializable(Constances.SHOW_PHOTO_POSITION);
			}
		}

		if (null == dataList) {

			dataList = new ArrayList<AbstractAdjunct>();
		} else {

			currenteBean = dataList.get(positionInfo.indexOfAllData);

			if (currenteBean != null) {
				headtitle.setText("照片浏览(" + currenteBean.getFileName() + ")");
			}
		}

		return dataList;
	}

	/**
	 * Any RuntimeException from loading, for example when currenteBean is null, becomes a toast
	 * instead of ending the activity.
	 */
	private void setShow() {

		try {
			setImageViewValue();
		} catch (RuntimeException e) {

			Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the current file subsampled toward the view size and resizes the view to the photo's
	 * aspect ratio, letting the limiting side fill it. Example: a 4000x3000 photo in a 1000x1500
	 * view gives widthScale 4.0 and heightScale 2.0, so inSampleSize is 4. Width is the limiting
	 * side, so the view becomes 1000 wide and 3000/4 = 750 high.
	 */
	private void setImageViewValue() {
		// 1.计算图片实际大小
		String fileName = currenteBean.getPath();

		// 2.只解析图片边沿，获取宽高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opts);

		// 3.计算缩放比
		float widthScale = opts.outWidth * 1.0f / imageViewWidth;
		float heightScale = opts.outHeight * 1.0f / imageViewHeight;
		// Truncated to int. When the photo is smaller than the view, both scales are below 1, and
		// the resulting 0 means no subsampling to the decoder.
		opts.inSampleSize = (int) (widthScale > heightScale ? widthScale : heightScale);

		int measuredWidth = 0;
		int measuredHeight = 0;

		// 4.真正解析图片
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);

		// The side with the larger scale fills the view and the other is derived from the photo's
		// width-to-height ratio, so the image is not stretched.
		if (widthScale > heightScale) {

			measuredWidth = imageViewWidth;
			measuredHeight = (int) (opts.outHeight / (opts.outWidth * 1.0f / imageViewWidth));

		} else {

			measuredWidth = (int) (opts.outWidth / (opts.outHeight * 1.0f / imageViewHeight));
			measuredHeight = imageViewHeight;
		}

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		layout.width = measuredWidth;
		layout.height = measuredHeight;
		imageView.setLayoutParams(layout);

		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Decodes the whole file at full size through its file descriptor, with inPurgeable set.
	 * Returns null for an empty path or when the file cannot be opened or read, and closes the
	 * stream whenever it was opened.
	 */
	public Bitmap getBitmapByPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;

		FileInputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = new FileInputStream(path);

			bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(),
					null, opt);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;

	}

	/**
	 * Releases the fetcher created in onCreate_try.
	 */
	@Override
	protected void onDestroy_try() {
		// 关闭缓存
		mImageFetcher.close();
	}

	/**
	 * 查看详情
	 */
	private void showDetailDialog() {
		// With no entries there is no current bean, so no dialog is built.
		if (list.isEmpty())
			return;

		AlertDialogs.showCustomViewDialog(this, "详情",
				createDetailDialog(context, currenteBean));
	}

	/**
	 * Builds the details view from a bean's own fields. When its custom info has Version "1", the
	 * fixed coordinate, time and resolution rows are hidden and every other key is listed under a
	 * label looked up for that version, with Time read as epoch milliseconds. Any other Version
	 * value leaves only the name and path rows. Without a Version key, or with no map, it shows
	 * coordinates, modification time, resolution and the raw key/value pairs.
	 */
	public static View createDetailDialog(Context context, AbstractAdjunct ab) {
		View dialog = LayoutInflater.from(context).inflate(
				R.layout.takephoto_detail_layout, null);

		showContent(dialog, R.id.takephoto_detail_name, "文件名",
				ab.getFileName());
		showContent(dialog, R.id.takephoto_detail_path, "路径", ab.getPath());

		HashMap<String, String> tagInfoMap = ab.getCustomInfo();
		if (tagInfoMap != null && tagInfoMap.containsKey("Version")) {
			String version = tagInfoMap.get("Version");
			if (version.equalsIgnoreCase("1")) {
				dialog.findViewById(R.id.takephoto_detail_coorx).setVisibility(
						View.GONE);
				dialog.findViewById(R.id.takephoto_detail_coory).setVisibility(
						View.GONE);
				dialog.findViewById(R.id.takephoto_detail_datetime)
						.setVisibility(View.GONE);
				dialog.findViewById(R.id.takephoto_detail_resolution)
						.setVisibility(View.GONE);

				LinearLayout extraDirectionLayout = (LinearLayout) dialog
						.findViewById(R.id.extra_direction);
				extraDirectionLayout.setVisibility(View.VISIBLE);
				Set<String> set = tagInfoMap.keySet();
				// The key set is a live view of the map, so removing Version here keeps it out of
				// the rows listed below.
				tagInfoMap.remove("Version");
				for (String string : set) {

					ViewGroup itemLayout = (ViewGroup) View.inflate(
							context, R.layout.takephoto_detail_item, null);
					TextView keyTextView = ((TextView) itemLayout
							.getChildAt(0));
					keyTextView.setText(AdjunctUtil.getInstance().getAdjunctInfoValue(string, version) + ":");
					if (string.equalsIgnoreCase("Time")) {

						// A Time value must be a decimal count of milliseconds; otherwise
						// Long.parseLong throws NumberFormatException out of this method.
						String todayDateTime = getTodayDateTime(Long
								.parseLong(tagInfoMap.get(string)));

						TextView valueTextView = ((TextView) itemLayout
								.getChildAt(1));
						valueTextView.setText(todayDateTime);

					} else {
						((TextView) itemLayout.getChildAt(1)).setText(tagInfoMap
								.get(string));

					}
					itemLayout.setPadding(0, 30, 0, 30);
					extraDirectionLayout.addView(itemLayout);
				}
			}
		} else {
			// The pattern always prints seven decimals, e.g. 116.4 becomes 116.4000000; an exact 0
			// is shown as unknown instead.
			DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
			double xCoor = ab.getxCoor();

			showContent(dialog, R.id.takephoto_detail_coorx, "X坐标",
					xCoor == 0 ? "未知" : decimalFormat.format(xCoor));
			double yCoor = ab.getyCoor();
			showContent(dialog, R.id.takephoto_detail_coory, "Y坐标",
					yCoor == 0 ? "未知" : decimalFormat.format(yCoor));
			String todayDateTime = getTodayDateTime(ab.getTime());
			showContent(dialog, R.id.takephoto_detail_datetime, "文件修改时间",
					todayDateTime);
			String decodeImgSizeFromFile = decodeImgSizeFromFile(ab.getPath());
			showContent(dialog, R.id.takephoto_detail_resolution, "分辨率",
					decodeImgSizeFromFile);

			LinearLayout extraDirectionLayout = (LinearLayout) dialog
					.findViewById(R.id.extra_direction);
			extraDirectionLayout.setVisibility(View.VISIBLE);
			if (tagInfoMap != null) {

				Set<String> keySet = tagInfoMap.keySet();
				for (String string : keySet) {

					ViewGroup itemLayout = (ViewGroup) View.inflate(
							context, R.layout.takephoto_detail_item, null);
					((TextView) itemLayout.getChildAt(0)).setText(string + ":");
					((TextView) itemLayout.getChildAt(1)).setText(tagInfoMap
							.get(string));
					itemLayout.setPadding(0, 30, 0, 30);
					extraDirectionLayout.addView(itemLayout);
				}
			}
		}
		return dialog;
	}

	/**
	 * Uses the same layout, but reads the custom info from the photo file at dir plus the adjunct
	 * name and parses it with AdjunctUtil. Without a Version key, coordinates come from the bean's
	 * longitude and latitude strings and the time from its yyyyMMddHHmmss string. With Version
	 * "1", labelled rows are built and the Time, Longitude and Latitude values are reformatted.
	 * Any exception is logged and the partly filled view is still returned.
	 */
	public static View createDetailDialog(Context context, AdjunctBean ab,
			String dir) {
		View dialog = LayoutInflater.from(context).inflate(
				R.layout.takephoto_detail_layout, null);
		showContent(dialog, R.id.takephoto_detail_name, "文件名",
				ab.getAdjunctName());
		showContent(dialog, R.id.takephoto_detail_path, "路径",
				ab.getAdjunctPath());
		HashMap<String, String> tagInfoMap;
		try {
			byte[] buffer = CameraUtil.getEncryptedMessages(dir + "/"
					+ ab.getAdjunctName());
			// A missing buffer, or one shorter than 54 bytes, goes to the catch below, which
			// leaves only the name and path rows filled.
			if (buffer == null || buffer.length < 54) {
				throw new Exception("照片附加信息结构不正确");
			}

			EncryptedMessage em = EncryptedMessage.valueOf(buffer);
			String customInfo = em.getCustomInfo();
			tagInfoMap = AdjunctUtil.parseCustomInfo(customInfo);

			if (!tagInfoMap.containsKey("Version")) {
				DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
				// Both coordinate strings must parse as doubles; a failure jumps to the catch with
				// the remaining rows unfilled.
				double coor = Double.parseDouble(ab.getAdjunctLon());

				showContent(dialog, R.id.takephoto_detail_coorx, "X坐标",
						coor == 0 ? "未知" : decimalFormat.format(coor));
				coor = Double.parseDouble(ab.getAdjunctLat());
				showContent(dialog, R.id.takephoto_detail_coory, "Y坐标",
						coor == 0 ? "未知" : decimalFormat.format(coor));
				String todayDateTime = getTodayDateTime(getStringToDate(ab.getAdjunctTime(), "yyyyMMddHHmmss"));
				showContent(dialog, R.id.takephoto_detail_datetime, "文件修改时间",
						todayDateTime);
				String decodeImgSizeFromFile = decodeImgSizeFromFile(dir + "/"
						+ ab.getAdjunctName());
				showContent(dialog, R.id.takephoto_detail_resolution, "分辨率",
						decodeImgSizeFromFile);

				LinearLayout extraDirectionLayout = (LinearLayout) dialog
						.findViewById(R.id.extra_direction);
				extraDirectionLayout.setVisibility(View.VISIBLE);

				Set<String> keySet = tagInfoMap.keySet();
				for (String string : keySet) {

					ViewGroup itemLayout = (ViewGroup) View.inflate(
							context, R.layout.takephoto_detail_item, null);
					((TextView) itemLayout.getChildAt(0)).setText(string + ":");
					((TextView) itemLayout.getChildAt(1)).setText(tagInfoMap
							.get(string));
					itemLayout.setPadding(0, 30, 0, 30);
					extraDirectionLayout.addView(itemLayout);
				}
			} else {

				String version = tagInfoMap.get("Version");
				if (version.equalsIgnoreCase("1")) {
					dialog.findViewById(R.id.takephoto_detail_coorx)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_coory)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_datetime)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_resolution)
							.setVisibility(View.GONE);

					LinearLayout extraDirectionLayout = (LinearLayout) dialog
							.findViewById(R.id.extra_direction);
					extraDirectionLayout.setVisibility(View.VISIBLE);
					Set<String> set = tagInfoMap.keySet();
					tagInfoMap.remove("Version");
					for (String string : set) {

						ViewGroup itemLayout = (ViewGroup) View.inflate(
								context, R.layout.takephoto_detail_item, null);
						TextView keyTextView = ((TextView) itemLayout
								.getChildAt(0));
						keyTextView.setText(AdjunctUtil.getInstance().getAdjunctInfoValue(string, version) + ":");
						if (string.equalsIgnoreCase("Time")) {

							String todayDateTime = getTodayDateTime(getStringToDate(tagInfoMap
									.get(string), "yyyyMMddHHmmss"));

							TextView valueTextView = ((TextView) itemLayout
									.getChildAt(1));
							valueTextView.setText(todayDateTime);

						}else if(string.equalsIgnoreCase("Longitude") || string.equalsIgnoreCase("Latitude")){
							
							String coor = tagInfoMap.get(string);
							// An empty coordinate leaves the value view with whatever text the
							// item layout supplies.
							if(!TextUtils.isEmpty(coor)){
								DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
								double parseDouble = Double.parseDouble(coor);
								String xxx = decimalFormat.format(parseDouble);
								TextView valueTextView = ((TextView) itemLayout
										.getChildAt(1));
								valueTextView.setText(xxx);
							}
						} else {
							((TextView) itemLayout.getChildAt(1))
									.setText(tagInfoMap.get(string));

						}
						itemLayout.setPadding(0, 30, 0, 30);
						extraDirectionLayout.addView(itemLayout);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
	}

	/**
	 * Fills a view the caller already inflated, which must contain the same row ids as the details
	 * layout. The logic matches the previous overload, but rows use takephoto_detail_itemth,
	 * values are trimmed, and labels and padding differ.
	 */
	public static View createDetailDialog(Context context, AdjunctBean ab,
			String dir, View dialog) {
		showContent(dialog, R.id.takephoto_detail_name, "文件名",
				ab.getAdjunctName());
		showContent(dialog, R.id.takephoto_detail_path, "路   径",
				ab.getAdjunctPath());
		HashMap<String, String> tagInfoMap;
		try {
			byte[] buffer = CameraUtil.getEncryptedMessages(dir + "/"
					+ ab.getAdjunctName());
			if (buffer == null || buffer.length < 54) {
				throw new Exception("照片附加信息结构不正确");
			}

			EncryptedMessage em = EncryptedMessage.valueOf(buffer);
			String customInfo = em.getCustomInfo();
			tagInfoMap = AdjunctUtil.parseCustomInfo(customInfo);
			if (!tagInfoMap.containsKey("Version")) {
				DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
				double coor = Double.parseDouble(ab.getAdjunctLon());

				showContent(dialog, R.id.takephoto_detail_coorx, "X 坐标",
						coor == 0 ? "未知" : decimalFormat.format(coor));
				coor = Double.parseDouble(ab.getAdjunctLat());
				showContent(dialog, R.id.takephoto_detail_coory, "Y 坐标",
						coor == 0 ? "未知" : decimalFormat.format(coor));
				String todayDateTime = getTodayDateTime(getStringToDate(ab.getAdjunctTime(), "yyyyMMddHHmmss"));
				showContent(dialog, R.id.takephoto_detail_datetime, "时   间",
						todayDateTime);
				String decodeImgSizeFromFile = decodeImgSizeFromFile(dir + "/"
						+ ab.getAdjunctName());
				showContent(dialog, R.id.takephoto_detail_resolution, "分辨率",
						decodeImgSizeFromFile);

				LinearLayout extraDirectionLayout = (LinearLayout) dialog
						.findViewById(R.id.extra_direction);
				extraDirectionLayout.setVisibility(View.VISIBLE);

				Set<String> keySet = tagInfoMap.keySet();
				for (String string : keySet) {

					ViewGroup itemLayout = (ViewGroup) View.inflate(
							context, R.layout.takephoto_detail_itemth, null);
					((TextView) itemLayout.getChildAt(0)).setText(string + ":");
					((TextView) itemLayout.getChildAt(1)).setText((tagInfoMap
							.get(string)).trim());
					itemLayout.setPadding(0, 10, 0, 0);
					extraDirectionLayout.addView(itemLayout);
				}
			} else {
				String version = tagInfoMap.get("Version");
				if (version.equalsIgnoreCase("1")) {
					dialog.findViewById(R.id.takephoto_detail_coorx)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_coory)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_datetime)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.takephoto_detail_resolution)
							.setVisibility(View.GONE);

					LinearLayout extraDirectionLayout = (LinearLayout) dialog
							.findViewById(R.id.extra_direction);
					extraDirectionLayout.setVisibility(View.VISIBLE);
					Set<String> set = tagInfoMap.keySet();
					tagInfoMap.remove("Version");
					for (String string : set) {

						ViewGroup itemLayout = (ViewGroup) View.inflate(
								context, R.layout.takephoto_detail_itemth, null);
						TextView keyTextView = ((TextView) itemLayout
								.getChildAt(0));
						keyTextView.setText(AdjunctUtil.getInstance().getAdjunctInfoValue(string, version) + ":");
						if (string.equalsIgnoreCase("Time")) {

							String todayDateTime = getTodayDateTime(getStringToDate(tagInfoMap
									.get(string), "yyyyMMddHHmmss"));

							TextView valueTextView = ((TextView) itemLayout
									.getChildAt(1));
							valueTextView.setText(todayDateTime);

						}else if(string.equalsIgnoreCase("Longitude") || string.equalsIgnoreCase("Latitude")){
							
							String coor = tagInfoMap.get(string);
							if(!TextUtils.isEmpty(coor)){
								DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
								double parseDouble = Double.parseDouble(coor);
								String xxx = decimalFormat.format(parseDouble);
								TextView valueTextView = ((TextView) itemLayout
										.getChildAt(1));
								valueTextView.setText(xxx);
							}
						} else {
							((TextView) itemLayout.getChildAt(1))
									.setText((tagInfoMap.get(string)).trim());

						}
						itemLayout.setPadding(0, 10, 0, 10);
						extraDirectionLayout.addView(itemLayout);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
	}

	/**
	 * Each target id must be a ViewGroup whose first two children are TextViews; they receive the
	 * label with a colon and the value.
	 */
	private static void showContent(View dialog, int target, String key,
			String value) {
		ViewGroup pathLayout = (ViewGroup) dialog.findViewById(target);
		((TextView) pathLayout.getChildAt(0)).setText(key + ":");
		((TextView) pathLayout.getChildAt(1)).setText(value);
	}

	/**
	 * 删除照片
	 */
	private void shwoDeleteDialog() {

		// Only the confirm button deletes; any click dismisses the dialog.
		AlertDialogs.showCustomViewDialog(this, "删除", "是否删除照片？", false,
				new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View view, Dialog dialog) {
						int id = view.getId();
						if (id == R.id.dialog_sure) {
							deleteCurrentPic();
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 计算SD照片分辨率
	 */
	public static String decodeImgSizeFromFile(String path) {
		// Returns "widthxheight", or null for an empty path or a missing file. Paths ending in
		// .mp4, in any case, are read with MediaMetadataRetriever, which is released in finally.
		// Other files get a bounds-only bitmap decode, which yields -1x-1 when the file is not a
		// decodable image.
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		String res = null;
		if (path.toLowerCase().endsWith(".mp4")) {

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(path);
				String height = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String width = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

				// extractMetadata returns null for an absent key, which is concatenated as the
				// text null.
				res = width + "x" + height;
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			res = "" + opts.outWidth + "x" + opts.outHeight;
		}

		return res;
	}

	/**
	 * Marks the current index and id as deleted, removes the file and the PHOTO adjunct records
	 * selected by its file name, then moves to the previous photo or else the next. With no photo
	 * left, it shows a toast and leaves through onBack, which broadcasts the deletions.
	 */
	private void deleteCurrentPic() {

		if (list.isEmpty()) {
			return;
		}

		// Recorded before navigating so that getPrev and getNext skip this index.
		deleteDataInfo.add(positionInfo.indexOfAllData);
		deleteAdjunctIds.add((currenteBean.getId()));

		File file = new File(currenteBean.getPath());
		if (file.exists()) {
			file.delete();
		}

		adjunctManager
				.deleteAdjuncts(new Condition.ConditionBuilder()
						.setAdjunctType(AdjunctBean.AdjunctType.PHOTO)
						.setAdjunctName(file.getName()).getCondition());

		// getPrev is tried first, so deletion moves backward when it can; either call has already
		// run setShow when it succeeds.
		if (list.size() != 0 && (getPrev() || getNext())) {

			setShow();
			return;
		} else {
			Toast.makeText(context, "无图片预览", Toast.LENGTH_SHORT).show();
			onBack();
		}
	}

	/**
	 * Deletes only an existing regular file and returns whether delete succeeded; a
	 * RuntimeException such as SecurityException is logged and yields false.
	 */
	public boolean deleteFile(File file) {
		boolean delFlag = false;
		try {
			if (file.exists() && file.isFile()) {
				delFlag = file.delete();

			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return delFlag;
	}

	/**
	 * Broadcasts the "groupListen" action with the deleted indices under "feature_photo_list", the
	 * deleted ids under "delete_adjunct_list" and the PHOTO_SHOW_BACK action code, then finishes.
	 * On the way in, the same key carried the entries themselves; here it carries indices into
	 * that list.
	 */
	private void onBack() {

		Intent shouldUpdate = new Intent("groupListen");
		Bundle bundle = new Bundle();
		bundle.putSerializable("feature_photo_list", deleteDataInfo);
		bundle.putSerializable("delete_adjunct_list", deleteAdjunctIds);
		bundle.putInt(Constances.ACTION_CODE, Constances.PHOTO_SHOW_BACK);
		shouldUpdate.putExtras(bundle);
		sendBroadcast(shouldUpdate);

		finish();
	}

	@Override
	public void onBackPressed() {

		// The deletions are broadcast here, before the default back handling runs.
		onBack();
		super.onBackPressed();
	}

	/**
	 * 将毫秒数换算成yyyy-MM-dd HH:mm:ss的格式
	 */
	private static String getTodayDateTime(long l) {
		// Formats in the default locale and time zone; any exception gives the fallback text.
		try {

			Date date = new Date(l);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			return format.format(date);
		} catch (Exception e) {
			e.printStackTrace();

			return "未知日期";
		}
	}

	/**
	 * Parses with the given pattern in the default locale. If parsing fails, the stack trace is
	 * logged and the current time is returned, since date starts as now.
	 */
	public static long getStringToDate(String dateString, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date date = new Date();
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
}
