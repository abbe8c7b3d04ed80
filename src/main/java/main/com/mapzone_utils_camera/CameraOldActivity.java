/*
 * Drives a camera screen on the legacy android.hardware.Camera API. onCreate_try wires the views
 * and records the first back-facing camera. onResume_try opens the camera, attaches a
 * CameraPreview and restores the picture size saved in default SharedPreferences, and onPause_try
 * releases it again. A shutter click sets the rotation parameter and takes a JPEG; its callback
 * saves the file, shows a rotated still and swaps the control bars. The post-capture buttons push
 * the current photo onto the photos stack or delete its file, and confirmCamera hands a snapshot
 * of that stack out as both the activity result and a broadcast, while an orientation listener
 * keeps mOrientation for the Rotatable views and the photo rotation.
 */
package main.com.mapzone_utils_camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Size;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import main.com.mapzone_utils_camera.adapter.ShowOneTextAdaper;
import main.com.mapzone_utils_camera.bean.CameraSizeBean;
import main.com.mapzone_utils_camera.bean.Rotatable;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MSinglePhotoShowActivity;
import main.com.mapzone_utils_camera.photo.mem.ImageResizer;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Exif;
import main.com.mapzone_utils_camera.wiget.CameraPreview;
import main.com.mapzone_utils_camera.wiget.PopupWindows;
import main.java.com.mz_map_adjunct.AdjunctBean;

/**
 * 自定义相机界面
 * 
 */
public class CameraOldActivity extends CameraBaseActivity implements OnZoomChangeListener, SeekBar.OnSeekBarChangeListener {
	public static final String TAG = "CameraActivity";

	/**
	 * 0:连续拍照， 1： 拍一张照片退出
	 */
	public static final int TAKE_MODE_CONTINUOUS = 0;
	/**
	 * 0:连续拍照， 1： 拍一张照片退出
	 */
	public static final int TAKE_MODE_SINGEL = 1;

	/** 接收照相完成的广播 */
	public static final String RETURN_RESULT_ACTION = "com.lorvetec.utils.camera";
	/**
	 * Extra key for the stack of photos put into the result intent by sendOptionResultBroadCast;
	 * RETURN_SAVE_ADJUNCTS carries the adjunct list.
	 */
	public static final String RETURN_SAVE_PHOTOS = "photos";
	public static final String RETURN_SAVE_ADJUNCTS = "adjuncts";
	/**
	 * Pattern appended by getPhotoName, giving 14 digits from year down to second.
	 */
	public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";
	/** 两次点击之间的最小间隔（毫秒） */
	private static final int MIN_CLICK_DELAY_TIME = 130;
	/**
	 * Used twice: as the JPEG quality for bitmapToByteArray and, times 100000, as the
	 * 8,000,000-pixel cap in getDefaultIndex.
	 */
	public static final int BMP_JPEG_REFERENCE_VALUE = 80;
	/**
	 * Lets the global layout listener set the preview size on the first layout pass and ignore
	 * every later pass.
	 */
	private boolean isFirstLoadImg = true;
	private PopupWindows cameraSettingPop;
	/**
	 * SharedPreferences key for an index into the height-sorted list from
	 * getSupportedPictureSizes; reads return -1 while nothing is stored.
	 */
	private static final String KEY_PICTURE_SIZE_POSITION = "picture_size_position";
	private static MessageDigest md5 = null;

	static {
		// If getInstance throws, the message is printed and md5 stays null.
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 当前调节焦距的视图
	 */
	private View seekBarContainer;
	private LinearLayout controlPicture;

	private ImageView ivShowLastPhoto;
	private RelativeLayout controlCamera;
	private RelativeLayout parentPreview;
	private ImageView takePreview;
	private SeekBar zoomControl;
	// 相机
	private CameraPreview mPreview;
	private Camera mCamera;
	/**
	 * Request code for MSinglePhotoShowActivity, matched in onActivityResult_try.
	 */
	private final int REQUEST_CODE_LASTPHOTO = 11;
	/**
	 * Set only in setLastPhotoShow, and only when a thumbnail bitmap could be built.
	 */
	private PhotoNameDefault lastPhoto;

	/** 摄像头数量 */
	private int numberOfCameras;
	/**
	 * Camera id passed to CameraPreview and to getCameraInfo in setRotationParameter; onResume_try
	 * copies it from defaultCameraId, so it is -1 when no back camera exists.
	 */
	private int cameraCurrentlyLocked;

	// The first rear facing camera
	private int defaultCameraId = -1;
	// 列表旋转view
	private List<Rotatable> rotateViewList;

	/**
	 * While this stays ORIENTATION_UNKNOWN, setRotationParameter sets rotation 0.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/** 当前拍的图片路径 */
	private String currentFile;
	/**
	 * Written by getDefaultIndex; showSettingPop uses it as the checked row when no position has
	 * been saved.
	 */
	private int selectedIndex = -1;
	// 点击最后一张图片监听器
	private lastPhotoClickListener lastPhotoClickListener;

	/** 防止快速连续点击拍照出现问题 */
	private int jpegFinish = 0;

	/**
	 * Photos kept in this session, newest on top; the delete result from the viewer pops the top.
	 * sendOptionResultBroadCast empties it after copying.
	 */
	Stack<PhotoNameDefault> photos = new Stack<PhotoNameDefault>();

	/**
	 * The position is saved only for camera_setting_list clicks, but the clicked size is applied
	 * for any list using this listener.
	 */
	private MzOnItemClickListener itemClickListener = new MzOnItemClickListener() {

		@Override
		public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) throws Exception {
			int listId = parent.getId();
			if (listId == R.id.camera_setting_list) {
				setPictureSizePosition(position);
			}

			ShowOneTextAdaper adapter = (ShowOneTextAdaper) parent.getAdapter();
			CameraSizeBean item = (CameraSizeBean) adapter.getItem(position);
			changeCameraSize(item);

		}
	};

	/**
	 * 侦听屏幕旋转事件 监听屏幕旋转度数
	 * <p>
	 * 并动态刷新旋转控件的角度
	 */
	private class MyOrientationEventListener extends OrientationEventListener {

		private MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}
			// 方向
			int oldOrientation = mOrientation;
			// roundOrientation gets both the raw reading and the previous value, so the update can
			// depend on the angle already held.
			mOrientation = CameraUtil.roundOrientation(orientation,
					mOrientation);

			// When the screen is unlocked, display rotation may change. Always
			// calculate the up-to-date orientation.
			if (mOrientation != oldOrientation) {
				int displayRotation = CameraUtil
						.getDisplayRotation(CameraOldActivity.this);
				// Adds the display rotation so the angle matches what the user sees; e.g. device
				// 90 on display rotation 0 gives 90.
				int rotation = (mOrientation + displayRotation);

				// A sum of 180 or 540 resets the views to 0 only when the previous value is 90 or
				// gives 0 under % 90 % 3; otherwise the update is dropped. For example, the first
				// reading after ORIENTATION_UNKNOWN (-1) gives -1 % 90 % 3 = -1 and returns.
				if (rotation == 180 || rotation == 540) {
					if (oldOrientation == 90 || oldOrientation % 90 % 3 == 0) {
						rotation = 0;
					} else {
						return;
					}
				}
				// Every registered view gets the same angle with animation enabled.
				for (Rotatable r : rotateViewList) {
					r.setOrientation(rotation, true);
				}
			}
		}

	}

	private MyOrientationEventListener mOrientationListener;

	/**
	 * Returns the chosen index and also stores it in selectedIndex. Example: 4000x3000
	 * (12,000,000) and 3264x2448 (7,990,272) pick 3264x2448, the largest size within the cap.
	 */
	private int getDefaultIndex(List<CameraSizeBean> list) {
		// 默认800万像素

		selectedIndex = -1;
		// A null or empty list yields -1, which callers pass straight to list.get.
		if (list == null || list.size() == 0) {
			return selectedIndex;
		}

		Size max = null;

		// 取不超过800万像素的最大尺寸
		for (int i = 0; i < list.size(); i++) {
			Size temp = list.get(i).getSize();
			if (temp.width * temp.height <= (BMP_JPEG_REFERENCE_VALUE * 100000)) {
				if (max == null) {
					selectedIndex = i;
				} else if (temp.width * temp.height > max.width * max.height) {
					selectedIndex = i;
				} else {
					continue;
				}
				max = temp;
			}
		}

		if (max != null) {
			return selectedIndex;
		}

		else {
			// 都大于800万像素时，取最小的那个
			Size min = list.get(0).getSize();
			selectedIndex = 0;
			for (int i = 1; i < list.size(); i++) {
				Size temp = list.get(i).getSize();
				if (temp.width * temp.height < min.width * min.height) {
					min = temp;
					selectedIndex = i;
				}
			}
			return selectedIndex;
		}

	}

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		// Order matters: initButton creates cameraSettingPop, which initRotateView reads, and
		// initCamera creates mOrientationListener, which onResume_try enables.
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.camera_main);

		initActionBar();
		parseIntent();
		initButton();
		initRotateView();
		initCamera();
		doBindService(true);
		photos = new Stack<PhotoNameDefault>();
		// The listener reads mCamera, which onResume_try opens, so it depends on the first layout
		// pass coming after resume.
		parentPreview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 首次布局完成后，按预览区域的大小设置预览尺寸
				if (isFirstLoadImg) {
					isFirstLoadImg = false;
					Camera.Parameters parameters = mCamera.getParameters();

					List<Size> selected = parameters.getSupportedPreviewSizes();
					Size selectedSize = getPropPreviewSize(selected, parentPreview.getMeasuredWidth(),
							parentPreview.getMeasuredHeight());
					// A null result leaves the camera's current preview size unchanged.
					if (selectedSize == null) {
						return;
					}
					parameters.setPreviewSize(selectedSize.width, selectedSize.height);
					mCamera.setParameters(parameters);
				}

			}
		});

	}

	/** 获取时间，currenttime 为 0 时取当前时间 */
	public static String getTime(long currenttime, String format) {
		String dateFormat = null;
		// A null format falls back to "yyyy-MM-dd HH-mm-ss", and a time of 0 means now.
		if (format == null) {
			dateFormat = "yyyy-MM-dd HH-mm-ss";
		} else {
			dateFormat = format;
		}
		Date date = null;
		if (currenttime != 0) {
			date = new Date(currenttime);
		} else {
			date = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(date);
	}

	/**
	 * @Title: initCamera
	 * @Description: 初始化摄像头
	 * @return: void
	 */
	private void initCamera() {
		// Only records camera ids; no camera is opened here.
		numberOfCameras = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();
		mOrientationListener = new MyOrientationEventListener(this);
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// The first back-facing match is kept, the same camera that Camera.open()
			// opens. It stays -1 when there is none.
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK && defaultCameraId == -1)
				defaultCameraId = i;
		}
	}

	/** 初始化标题栏 */
	private void initActionBar() {
		View backBtn = findViewById(R.id.camera_title_back);
		TextView tv = (TextView) findViewById(R.id.headtitle);
		tv.setText("照相机");
		backBtn.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) {
				// The current photo is kept only once it has a location; the result is sent and
				// the activity closes either way.
				if (currentPhoto != null && currentPhoto.getLocation() != null) {
					photos.push(currentPhoto);
				}
				confirmCamera();
				CameraOldActivity.this.finish();
			}
		});
	}

	/**
	 * 返回键：保存当前照片后退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same path as the title back button; returning true consumes the key so the default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPhoto != null && currentPhoto.getLocation() != null) {
				photos.push(currentPhoto);
			}
			confirmCamera();
			
			CameraOldActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initButton() {

		// Must run before initRotateView and onResume_try, which use the views and popup created
		// here.
		parentPreview = (RelativeLayout) findViewById(R.id.surface_camera);
		controlCamera = (RelativeLayout) findViewById(R.id.control_camera);
		controlPicture = (LinearLayout) findViewById(R.id.bottom_bar_show_adjunct_activity);
		takePreview = (ImageView) findViewById(R.id.take_picture_preview);
		takePreview.setScaleType(ScaleType.FIT_CENTER);
		ivShowLastPhoto = (ImageView) findViewById(R.id.take_picture_lastphoto);
		zoomControl = (SeekBar) findViewById(R.id.zoom_control);
		seekBarContainer = findViewById(R.id.camera_seek_container);
		zoomControl.setOnSeekBarChangeListener(this);
		cameraSettingPop = new PopupWindows(this);
		cameraSettingPop.setContentView(R.layout.camera_setting_popup);
		ListView popListView = (ListView) cameraSettingPop.getContentView().findViewById(R.id.camera_setting_list);
		popListView.setOnItemClickListener(itemClickListener);

	}

	/**
	 * 控制对应控件的角度
	 */
	private void initRotateView() {
		rotateViewList = new ArrayList<>();
		// Five Rotatable views are collected; the last one lives inside the popup's content view.
		Rotatable cameraAgain = (Rotatable) findViewById(R.id.take_picture_again);
		Rotatable cameraBack = (Rotatable) findViewById(R.id.take_picture_back);
		Rotatable cameraConfirm = (Rotatable) findViewById(R.id.take_picture_confirm);
		Rotatable cameraRetry = (Rotatable) findViewById(R.id.take_picture_retry);
		Rotatable containRotatable = (Rotatable) cameraSettingPop.getContentView().findViewById(R.id.rotate_setting_list);
		rotateViewList.add(cameraAgain);
		rotateViewList.add(cameraBack);
		rotateViewList.add(cameraConfirm);
		rotateViewList.add(cameraRetry);
		rotateViewList.add(containRotatable);
		// Single-shot mode hides "take again", so a capture can only be confirmed, retried or
		// cancelled.
		if (takePhotoMode == TAKE_MODE_SINGEL) {
			((View) cameraAgain).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button follows the same save-and-finish path as back.
			if (currentPhoto != null && currentPhoto.getLocation() != null) {
				photos.push(currentPhoto);
			}
			confirmCamera();
			CameraOldActivity.this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume_try() {

		// Camera.open() opens the first back-facing camera and returns null when there is none;
		// then only the orientation listener is enabled below.
		mCamera = Camera.open();
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// Seek bar range is 0..getMaxZoom and it starts at the current zoom; a camera without
			// zoom hides it.
			if (parameters.getMaxZoom() > 0) {
				zoomControl.setVisibility(View.VISIBLE);
				zoomControl.setMax(parameters.getMaxZoom());
				zoomControl.setProgress(parameters.getZoom());
			} else {
				zoomControl.setVisibility(View.GONE);
			}
			mCamera.setZoomChangeListener(this);
			cameraCurrentlyLocked = defaultCameraId;
			// Create our Preview view and set it as the content of our
			mPreview = new CameraPreview(this);
			// The preview gets the camera only when a back camera id is known.
			if (cameraCurrentlyLocked > -1) {
				mPreview.setCamera(mCamera, cameraCurrentlyLocked);
			}
			final RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			parentPreview.addView(mPreview, relParams);

			// ==================更新分辨率显示
			TextView cameraPicSize = (TextView) findViewById(R.id.camera_pic_size);

			// This label reflects the size before the saved choice is restored; changeCameraSize
			// below updates it when the size differs.
			Size size = parameters.getPictureSize();
			if (size != null) {
				cameraPicSize.setText(size.width + "x" + size.height);
			}

		}

		mOrientationListener.enable();
		if (mCamera == null) {
			return;
		}

		// 根据上次选择的哪个尺寸来变化打开相机的尺寸
		int pictureSizePosition = getPictureSizePosition();
		List<CameraSizeBean> picSizes = getSupportedPictureSizes(mCamera);
		// First run: compute the default index and persist it so later resumes reuse it.
		if (pictureSizePosition == -1) {
			selectedIndex = getDefaultIndex(picSizes);
			changeCameraSize(picSizes.get(selectedIndex));
			// 保存一下
			setPictureSizePosition(selectedIndex);
		} else {
			// A saved index past the end of this camera's list falls back to the default without
			// overwriting the saved value.
			if (pictureSizePosition < picSizes.size()) {
				changeCameraSize(picSizes.get(pictureSizePosition));
			} else {
				changeCameraSize(picSizes.get(getDefaultIndex(picSizes)));
			}
		}
	}

	@Override
	protected void onPause_try() {
		// Because the Camera object is a shared resource, it's very
		// important to release it when the activity is paused.
		if (mCamera != null) {
			// The preview is detached and the listener removed before release so nothing uses the
			// released camera.
			mCamera.setZoomChangeListener(null);
			if (cameraCurrentlyLocked > -1) {
				mPreview.setCamera(null, cameraCurrentlyLocked);
			}
			mCamera.release();
			parentPreview.removeView(mPreview);
			// Nulling the field lets the next onResume_try open a fresh camera and keeps a second
			// onPause_try from releasing again.
			mCamera = null;
		}
		mOrientationListener.disable();
	}

	@Override
	protected void onDestroy_try() {
		// mIsBound and mConnection come from the base class; unbinding pairs with doBindService in
		// onCreate_try.
		if (mIsBound) {
			unbindService(mConnection);
		}
		System.gc();
	}

	private long lastClickTime = 0;

	/**
	 * 相机界面按钮点击
	 * 
	 * @param v
	 */
	public void cameraOnClick(View v) {
		long time = System.currentTimeMillis();
		// 防止按钮连续点击问题
		if ((time - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = time;
			if (v.getId() == R.id.take_picture) {
				// jpegFinish gates the shutter: it becomes 1 on capture and only the post-capture
				// buttons set it back to 0.
				if (jpegFinish == 0) {
					jpegFinish = 1;
					takePicture();
				}
			} else if (v.getId() == R.id.take_picture_again) {
				// Keeps the just-taken photo, then prepares a new file name and restarts the
				// preview.
				photos.push(currentPhoto);
				againTakePicture();
				hidePostCaptureAlert();
				jpegFinish = 0;

			} else if (v.getId() == R.id.take_picture_back) {
				// cancleCamera deletes the current file, sends the result and finishes.
				cancleCamera();
				hidePostCaptureAlert();
				jpegFinish = 0;
			} else if (v.getId() == R.id.take_picture_confirm) {
				photos.push(currentPhoto);
				confirmCamera();
				hidePostCaptureAlert();
				jpegFinish = 0;
				CameraOldActivity.this.finish();

			} else if (v.getId() == R.id.take_picture_retry) {
				// Retry deletes the captured file instead of keeping it, then starts a new shot.
				retryTakePic();
				hidePostCaptureAlert();
				jpegFinish = 0;
			} else if (v.getId() == R.id.camera_pic_size || v.getId() == R.id.camera_pic_size_iv) {
				// Both the size label and its icon open the popup, always anchored at the label.
				View anchor = findViewById(R.id.camera_pic_size);
				showSettingPop(anchor);
			}
		}

	}

	/**
	 * 点击最后一张预览图时打开照片查看界面
	 */
	private class lastPhotoClickListener extends MzOnClickListener {

		@Override
		public void onClick_try(View v) {
			// The viewer reports deletion through the "isdelete" extra handled in
			// onActivityResult_try.
			if (lastPhoto != null) {
				Intent preview = new Intent(CameraOldActivity.this, MSinglePhotoShowActivity.class);
				preview.putExtra("lastphoto", lastPhoto);
				startActivityForResult(preview, REQUEST_CODE_LASTPHOTO);
			}
		}
	}

	private void setLastPhotoShow(PhotoNameDefault lastPhoto) {

		// A null photo, or a path that yields no bitmap, hides the thumbnail and detaches its
		// click listener.
		if (lastPhoto == null) {
			ivShowLastPhoto.setOnClickListener(null);
			ivShowLastPhoto.setVisibility(View.GONE);
			return;
		}

		// The oval thumbnail is sized from the view's current width.
		Bitmap bm = ImageResizer.getOvalBitmap(ivShowLastPhoto.getWidth(), lastPhoto.getPath());
		if (bm == null) {
			ivShowLastPhoto.setOnClickListener(null);
			ivShowLastPhoto.setVisibility(View.GONE);
		} else {
			ivShowLastPhoto.setVisibility(View.VISIBLE);
			if (lastPhotoClickListener == null) {
				lastPhotoClickListener = new lastPhotoClickListener();

				ivShowLastPhoto.setOnClickListener(lastPhotoClickListener);
			}
			this.lastPhoto = lastPhoto;
			ivShowLastPhoto.setImageDrawable(new BitmapDrawable(bm));
		}
	}

	/** 使用popUp显示相机尺寸设置项 */
	private void showSettingPop(View anchor) {
		ListView popListView = (ListView) cameraSettingPop.getContentView().findViewById(R.id.camera_setting_list);
		// The adapter is built on the first open only; later opens reuse the same list and checked
		// row.
		if (popListView.getAdapter() == null) {
			List<CameraSizeBean> picSizes = getSupportedPictureSizes(mCamera);
			int pictureSizePosition = getPictureSizePosition();
			// Without a saved position, the index last picked by getDefaultIndex is checked.
			if (pictureSizePosition == -1) {
				pictureSizePosition = selectedIndex;
			}
			ShowOneTextAdaper settingPopAdapter = new ShowOneTextAdaper(this, R.layout.camera_pic_size_item,
					picSizes);
			popListView.setItemsCanFocus(false);
			popListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			popListView.setAdapter(settingPopAdapter);
			if (pictureSizePosition > -1) {
				popListView.setItemChecked(pictureSizePosition, true);
			}

			AdjunctListSetting.setShowPopupSize(cameraSettingPop, getResources().getDimensionPixelOffset(R.dimen.common_dialog_size_width), getResources().getDimensionPixelOffset(R.dimen.common_dialog_size_small));
		}

		// A negative y offset of view_margin_large is passed to showUp.
		cameraSettingPop.showUp(anchor, 0, -getResources().getDimensionPixelOffset(R.dimen.view_margin_large));

	}

	private int getPictureSizePosition() {
		// Returns -1 when nothing has been stored.
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt(KEY_PICTURE_SIZE_POSITION, -1);
	}

	private void setPictureSizePosition(int position) {
		// commit writes synchronously, so the value is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putInt(KEY_PICTURE_SIZE_POSITION, position).commit();
	}

	/**
	 * 获取可选的图片尺寸集合
	 * 
	 * @param mCamera
	 * @return List
	 */
	private List<CameraSizeBean> getSupportedPictureSizes(Camera mCamera) {

		List<Size> picSizes = mCamera.getParameters().getSupportedPictureSizes();
		if (picSizes != null) {
			// Sorted ascending by height only; Collections.sort is stable, so equal heights keep
			// the camera's order. Saved positions index into this order.
			Collections.sort(picSizes, new SortByPicSize());
		}
		List<CameraSizeBean> data = new ArrayList<>();
		for (int i = 0; i < picSizes.size(); i++) {
			data.add(new CameraSizeBean(picSizes.get(i)));
		}
		return data;
	}

	/**
	 * 取消：删除当前照片后退出
	 */
	private void cancleCamera() {
		// The current file is deleted, but earlier photos on the stack are still sent before
		// finishing.
		deleteCurrentFile();
		confirmCamera();
		this.finish();
	}

	@Override
	protected void onActivityResult_try(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE_LASTPHOTO) {
			if (intent != null && intent.getBooleanExtra("isdelete", false)) {
				// The deleted photo is the stack top; the new top, if any, becomes the thumbnail.
				photos.pop();
				setLastPhotoShow(photos.isEmpty() ? null : photos.peek());
			}
		}
	}

	/**
	 * 提交退出时要实现的功能实现
	 */
	private void confirmCamera() {
		// The adjunct list sent is always empty.
		ArrayList<AdjunctBean> adjunctList = new ArrayList<>();
		sendOptionResultBroadCast(adjunctList);
	}

	private void sendOptionResultBroadCast(ArrayList<AdjunctBean> adjunctList) {
		// The stack is copied and then cleared, so the intent holds a snapshot and a later send
		// does not repeat these photos.
		Stack<PhotoNameDefault> savedPhotos = new Stack<PhotoNameDefault>();
		savedPhotos.addAll(photos);
		photos.clear();
		Intent intent = new Intent(RETURN_RESULT_ACTION);
		intent.putExtra(RETURN_SAVE_PHOTOS, savedPhotos);
		intent.putExtra(RETURN_SAVE_ADJUNCTS, adjunctList);
		intent.putExtra("requestcode", 2);
		// The same intent serves as the activity result and as a broadcast on
		// RETURN_RESULT_ACTION.
		setResult(RESULT_OK, intent);
		sendBroadcast(intent);
	}

	/**
	 * 再拍一张时要实现的功能
	 */
	public void againTakePicture() {
		String fileName = getPhotoName();
		// currentPhoto and pictureDir come from the base class; the path is pictureDir + name +
		// ".jpg".
		currentPhoto = new PhotoNameDefault(pictureDir + fileName + ".jpg");
		resetCamera();
	}

	/**
	 * 生成照片名称，unique 为 0 时附加拍照时间
	 */
	public String getPhotoName() {
		// When unique is 0, "_" and the 14-digit time are appended; otherwise every shot gets the
		// same name.
		String name = pictureName;
		// 默认是使用时间作为命名
		if (unique == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(TAKE_PHOTO_DATE_FORMAT);
			name += "_" + sdf.format(new Date());
		}
		return name;
	}

	private void retryTakePic() {
		deleteCurrentFile();
		againTakePicture();
	}

	/**
	 * Returns true when there is nothing to delete; false only when File.delete fails.
	 */
	private boolean deleteCurrentFile() {
		if (currentFile == null) {
			return true;
		}
		File temp = new File(currentFile);
		if (temp.exists())
			return temp.delete();
		return true;
	}

	private void resetCamera() {
		// Restores the views jpegCallback hid; the preview must be restarted because
		// Camera.takePicture stops it.
		if (parentPreview.getVisibility() == View.GONE) {
			parentPreview.setVisibility(View.VISIBLE); // 显示相机控件
			seekBarContainer.setVisibility(View.VISIBLE); // 显示调焦控件
		}
		takePreview.setVisibility(View.GONE); // 预览窗口隐藏
		mPreview.setCamera(mCamera, cameraCurrentlyLocked);
		mCamera.startPreview(); // 开始实时预览
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		// The capture itself happens in setCameraRotaParams, which applies the rotation first.
		setCameraRotaParams(mCamera);
	}

	/**
	 * 将文字水印绘制到图片右下角
	 */
	private byte[] drawTextToRightBottom(byte[] byteArray, String content) {
		// Decodes as RGB_565, which uses two bytes per pixel, draws white text, re-encodes as JPEG
		// quality 80, and recycles both bitmaps.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
		Bitmap temp = CameraUtil.drawTextToRightBottom(this, tempBitmap, content, Color.WHITE);
		tempBitmap.recycle();
		byte[] result = CameraUtil.bitmapToByteArray(temp, BMP_JPEG_REFERENCE_VALUE);
		temp.recycle();
		return result;
	}

	public void showPostCaptureAlert() {
		// Hides the size label and shutter bar and shows the confirm/retry bar;
		// hidePostCaptureAlert reverses this with the local fade helpers.
		CameraUtil.fadeOut(findViewById(R.id.camera_pic_size));
		CameraUtil.fadeOut(controlCamera);
		CameraUtil.fadeIn(controlPicture);
	}

	public void hidePostCaptureAlert() {
		fadeIn(findViewById(R.id.camera_pic_size));
		fadeIn(controlCamera);
		fadeOut(controlPicture);
	}

	public static void fadeIn(View v) {
		// Already-visible views are skipped, so no repeated animation plays.
		if (v.getVisibility() == View.VISIBLE)
			return;
		v.setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(400);
		v.startAnimation(fadeIn);
	}

	public static void fadeOut(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(400);
		v.startAnimation(fadeOut);
		// The view becomes GONE as soon as the 400 ms fade starts.
		v.setVisibility(View.GONE);
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			showPostCaptureAlert();
			// Remembered so retry and cancel can delete this file later.
			currentFile = currentPhoto.getPath();
			final Location location = getLocation();
			// 储存图片
			CameraUtil.savePictureFile(data, currentFile, location, tableName, mzguid);

			int exifOrienAngle = Exif.getOrientation(data);
			// 根据屏幕定向的偏差做弥补
			int rotation = CameraUtil.getDisplayRotation(CameraOldActivity.this);
			int _orientation = (mOrientation + rotation);
			// Example: mOrientation 90, display rotation 0 and EXIF 0 give (360-90)%360+0 = 270
			// degrees.
			int degrees = (360 - _orientation) % 360 + exifOrienAngle;

			// The still is decoded at about the preview area's size, then rotated for display.
			Bitmap takePreviewResult = CameraUtil.rotate(
					CameraUtil.decodeSampledBitmapFromFile(data, parentPreview.getWidth(), parentPreview.getHeight()),
					degrees);

			takePreview.setImageBitmap(takePreviewResult);

			// 预览窗口显现
			CameraUtil.fadeIn(takePreview);

			// Hiding the preview area leaves only the captured still on screen until resetCamera
			// restores it.
			parentPreview.setVisibility(View.GONE); // 关闭相机控件
			seekBarContainer.setVisibility(View.GONE); // 关闭调焦控件

		}
	};

	/**
	 * 按当前方向设置照片旋转参数后拍照
	 * 
	 * @param camera
	 */
	public void setCameraRotaParams(Camera camera) {
		// A null camera returns without taking a picture.
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		setRotationParameter(params, cameraCurrentlyLocked, mOrientation);
		camera.setParameters(params);

		// Only the JPEG callback is registered; no shutter or raw callback is set.
		camera.takePicture(null, null, jpegCallback);
	}

	/**
	 * 根据摄像头朝向与设备方向设置照片旋转角度
	 * 
	 * @param parameters
	 * @param camera_id
	 * @param degrees
	 */
	private void setRotationParameter(Camera.Parameters parameters, int camera_id, int degrees) {

		// Example: back camera with sensor orientation 90 and device 90 gives 180; front camera
		// 270 with device 90 gives (270-90+360)%360 = 180.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camera_id, info);

		if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				degrees = (info.orientation - degrees + 360) % 360;
			} else { // back-facing
				degrees = (info.orientation + degrees) % 360;
			}
			parameters.setRotation(degrees);
		} else {
			parameters.setRotation(0);
		}
	}

	class SortByPicSize implements Comparator<Size> {

		@Override
		public int compare(Size lhs, Size rhs) {
			// Compares heights only; widths never affect the order.
			return Integer.compare(lhs.height, rhs.height);
		}

	}

	@Override
	public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change, whether from the user or from updateSeekBar, is written to the
		// camera's zoom.
		Camera.Parameters params = mCamera.getParameters();
		params.setZoom(progress);
		mCamera.setParameters(params);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 更新焦距进度
	 * 
	 * @param progress
	 * 
	 */
	public void updateSeekBar(int progress) {
		zoomControl.setProgress(progress);
	}

	public void controalSeek(View v) {
		// The step is one tenth of the max by integer division: max 30 gives 3, and a max below 10
		// gives 0, so the buttons do nothing. SeekBar clamps the result to 0..max.
		int step = zoomControl.getMax() / 10;
		if (v.getId() == R.id.seek_sub) {
			updateSeekBar(zoomControl.getProgress() - step);
		} else if (v.getId() == R.id.seek_add) {
			updateSeekBar(zoomControl.getProgress() + step);
		}

	}

	/** 改变时，更新TextView显示 */
	private void changeCameraSize(CameraSizeBean cameraSize) {
		Size camSize = cameraSize.getSize();
		Camera.Parameters parameters1 = mCamera.getParameters();
		// Camera.Size.equals compares width and height, so choosing the current size does nothing.
		if (!parameters1.getPictureSize().equals(camSize)) {
			parameters1.setPictureSize(camSize.width, camSize.height);
			mCamera.setParameters(parameters1);
			mPreview.invalidate();
			mPreview.requestLayout();

			TextView cameraPicSize = (TextView) findViewById(R.id.camera_pic_size);

			// The label is read from the parameters just set, so it shows the requested width and
			// height.
			Size size = parameters1.getPictureSize();
			if (size != null) {
				cameraPicSize.setText(size.width + "x" + size.height);
			}
		}
	}
}
