/*
 * Plays one recorded video from the path carried in the launching intent, on a SurfaceView, with
 * play, pause, seek, detail and delete controls. play() builds a fresh MediaPlayer when none is
 * paused, and its prepared callback starts a Timer that posts to mHandler every 500 ms so the seek
 * bar and current time follow the player. stop() releases the player and cancels the timer, and
 * position carries the resume point across surface loss. An OrientationEventListener, enabled in
 * onResume_try and disabled in onPause_try, turns the detail and delete buttons to match the
 * device.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.com.mapzone_utils_camera.bean.Rotatable;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

public class VideoPlayOldActivity extends CameraBaseActivity {
	/**
	 * 播放的视频实体类
	 */
	private VideoBean playVideo;
	/**
	 * 视频播放器
	 */
	private MediaPlayer player;
	/**
	 * 视频播放器容器
	 */
	private SurfaceView sfv;
	/**
	 * 视频播放器容器持有人
	 */
	private SurfaceHolder holder;

	/**
	 * 当前播放时间
	 */
	private TextView tvCurrenteTime;
	/**
	 * 视频总时间
	 */
	private TextView tvTotalTime;

	/**
	 * 是否处于暂停状态
	 */
	private boolean isPause;
	/**
	 * 当前播放的位置
	 */
	private int position = 0;
	/**
	 * 播放、暂停按钮
	 */
	private ImageButton btnPlay, btnPause;

	/**
	 * 时间显示轴
	 */
	private SeekBar sb;

	/**
	 * Created anew in each prepared callback and cancelled in stop() or before a replacement
	 * player, so at most one progress timer is meant to run per player.
	 */
	private Timer timer;
	private TimerTask task;
	public final static String PLAY_VIDEO = "play_video";
	/**
	 * surfaceview的容器
	 */
	private View surfaceViewContainer;

	/**
	 * 容器的原始高度
	 */
	private int surfaceViewContainerHeight;

	/**
	 * 容器的原始宽度
	 */
	private int surfaceViewContainerWidth;

	/**
	 * 占位图
	 */
	private ImageView preView;
	/**
	 * 开始播放时视频的占位图
	 */
	private ImageView preViewPlay;

	/**
	 * 准备好了
	 */
	private boolean playPrepared;
	/**
	 * 视频的总宽度
	 */
	private int preViewWidth;
	/**
	 * 视频的总高度
	 */
	private int preViewHeight;

	/**
	 * Path that play() opens; set once in initView and left empty when the intent carries no
	 * video.
	 */
	private String path;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_video_play_main);
		initView();
		initRotateView();
	}

	/**
	 * 获取待旋转的按钮
	 */
	private void initRotateView() {
		// Only these two buttons are turned by the orientation listener.
		rotateViewList = new ArrayList<>();
		Rotatable detailIb = (Rotatable) findViewById(R.id.video_play_detail);
		Rotatable deleteIb = (Rotatable) findViewById(R.id.video_play_delete);
		rotateViewList.add(detailIb);
		rotateViewList.add(deleteIb);
		// Created here, so onResume_try and onPause_try rely on initRotateView having run before
		// them.
		mOrientationListener = new MyOrientationEventListener(this);
	}

	@SuppressWarnings({"deprecation", "ConstantConditions"})
	private void initView() {
		// The caller must put the VideoBean under PLAY_VIDEO; it is read once and kept for detail,
		// delete and frame extraction.
		playVideo = (VideoBean) getIntent().getSerializableExtra(PLAY_VIDEO);
		this.path = playVideo == null ? "" : playVideo.getPath();
		View back = findViewById(R.id.camera_title_back);
		tvCurrenteTime = (TextView) findViewById(R.id.play_time);
		tvTotalTime = (TextView) findViewById(R.id.total_time);
		sfv = (SurfaceView) findViewById(R.id.surface_video_play);
		preView = (ImageView) findViewById(R.id.surface_video_preview);
		preViewPlay = (ImageView) findViewById(R.id.play_preview);
		surfaceViewContainer = findViewById(R.id.surface_video_container);

		// 时间轴滑块
		sb = (SeekBar) findViewById(R.id.zoom_control);
		btnPlay = (ImageButton) findViewById(R.id.video_play_start);
		btnPause = (ImageButton) findViewById(R.id.video_play_pause);
		back.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) {
				finish();
			}
		});
		tvTotalTime.setText(playVideo.getDurationDescribe());
		// Both play controls stay disabled until surfaceCreated, because the player needs the
		// holder as its display.
		preViewPlay.setEnabled(false);
		btnPlay.setEnabled(false);
		// 得到holder
		holder = sfv.getHolder();
		// 设置类型
		holder.setType(3);
		surfaceViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Seeking happens only when the thumb is released; progress is in milliseconds because
			// onPrepared sets the bar's max to the player's duration.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (player != null) {
					int progress = seekBar.getProgress();
					player.seekTo(progress);
					tvCurrenteTime.setText(VideoBean.getDurationDescribe(progress));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Saves the playback point before releasing the player, so the next play() seeks
				// back to it in onPrepared.
				if (player != null) {
					position = player.getCurrentPosition();
					stop();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Enables playback once a surface exists; autoplay here depends on playPrepared.
				btnPlay.setEnabled(true);
				preViewPlay.setEnabled(true);
				if (playPrepared) {
					play();
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

		});
	}

	/**
	 * 动态设置开始播放时的宽度。
	 */
	@SuppressWarnings("deprecation")
	private void initSurfaceViewSize() throws IOException {
		// Sizes the SurfaceView and the still preview from the first frame's dimensions.
		Bitmap firstBitmap;
		MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
		mMetadataRetriever.setDataSource(playVideo.getPath());
		firstBitmap = mMetadataRetriever.getFrameAtTime();
		mMetadataRetriever.release();
		preViewWidth = firstBitmap.getWidth();
		preViewHeight = firstBitmap.getHeight();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sfv.getLayoutParams();
		int viewWidth, viewHeight;
		float ratio = 1.0f;
		// A frame smaller than the container in both directions keeps its own size; otherwise both
		// sides are divided by one ratio, which keeps the aspect.
		if (surfaceViewContainerWidth > preViewWidth
				&& surfaceViewContainerHeight > preViewHeight) {// 本身就没有框架大使用原始大小
			viewWidth = preViewWidth;
			viewHeight = preViewHeight;
		} else {//使用放大倍数
			// 获取偏差最大的
			ratio = Math.max(preViewHeight * 1.0f / surfaceViewContainerWidth,
					preViewHeight * 1.0f / surfaceViewContainerHeight);
			viewWidth = (int) (preViewWidth / ratio);
			viewHeight = (int) (preViewHeight / ratio);
		}
		params.width = viewWidth;
		params.height = viewHeight;
		sfv.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) preView.getLayoutParams();
		params1.width = viewWidth;
		params1.height = viewHeight;
		Matrix matrix = new Matrix();
		matrix.setScale(ratio, ratio);
		// For ratio above one a scaled copy is shown and the source bitmap is recycled, since it
		// is no longer used; otherwise the source frame itself is shown.
		if (ratio > 1) {// 放大
			Bitmap bmp = Bitmap.createBitmap(firstBitmap, 0, 0, preViewWidth,
					preViewHeight, matrix, false);
			preView.setImageBitmap(bmp);
			firstBitmap.recycle();
		} else {// 原始大小
			preView.setImageBitmap(firstBitmap);
		}
		preView.setLayoutParams(params1);
		preView.setVisibility(View.VISIBLE);
	}

	/**
	 * 最小点击延迟
	 */
	private static final int MIN_CLICK_DELAY_TIME = 130;
	/**
	 * 最后一次点击时间
	 */
	private long lastClickTime = 0;

	public void videoOnClick(View view) {
		// Clicks within 130 ms of the last accepted one are dropped, e.g. accepted at 1000 ms,
		// then 1100 ms is ignored and 1140 ms is accepted; ignored clicks do not move
		// lastClickTime.
		long currentTime = System.currentTimeMillis();
		// 防止频繁点击
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			int viewId = view.getId();
			lastClickTime = currentTime;
			if (viewId == R.id.video_play_start || viewId == R.id.play_preview) {
				play();
			} else if (viewId == R.id.video_play_pause) {// 暂停播放
				// The large play overlay is shown again so the user can resume from it.
				preViewPlay.setVisibility(View.VISIBLE);
				pause();
			} else if (viewId == R.id.video_play_detail) {//详情
				showDetailDialog();
			} else if (viewId == R.id.video_play_delete) {//删除
				shwoDeleteDialog();
			}
		}

	}

	private void showDetailDialog() {
		// The detail content is built by the photo screen's helper from the same VideoBean.
		AlertDialogs.showCustomViewDialog(this, "详情", MPhotoShowActivity.createDetailDialog(this, playVideo));
	}


	/**
	 * 展示是否删除视频dialog。
	 */
	private void shwoDeleteDialog() {
		AlertDialogs.showCustomViewDialog(this, "删除", "是否删除视频？", false,
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View view, Dialog alertDialog) {
						// The dialog is dismissed on any button, but the file is deleted only on
						// the confirm button.
						if (view.getId() == R.id.dialog_sure) {
							deleteCurrentPic();
						}
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * 删除当前视频
	 */
	private void deleteCurrentPic() {
		// The file is deleted first, then its attachment records are removed by file name, so both
		// go even if the file was already missing.
		File file = new File(playVideo.getPath());
		if (file.exists()) {
			file.delete();
		}
		AdjunctManager.getInstance().deleteAdjuncts(new Condition.ConditionBuilder().setAdjunctType(1)
				.setAdjunctName(file.getName())
				.getCondition());
		// The broadcast tells listening screens the video is gone before this screen closes.
		Intent intent2bigPhoto = new Intent("groupListen");
		intent2bigPhoto.putExtra(Constances.ACTION_CODE, Constances.VIDEO_SHOW_BACK);
		sendBroadcast(intent2bigPhoto);
		finish();
	}

	private void play() {
		preView.setVisibility(View.GONE);
		preViewPlay.setVisibility(View.GONE);
		btnPlay.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		// Resuming after pause() reuses the existing player, skipping preparation and keeping its
		// position.
		if (isPause) {
			isPause = false;
			player.start();
			return;
		}

		// Any other existing player is released and its timer cancelled before a new one is made,
		// so two players never share the holder.
		if (player != null) {
			player.release();
			player = null;
			if (timer != null) {
				timer.cancel();
			}
		}
		File target = new File(path);
		// An empty path, as set when the intent had no video, also ends here with the toast.
		if (!target.exists()) {
			Toast.makeText(this, "文件路径不存在", Toast.LENGTH_LONG).show();
			return;
		}
		// 第一次调用play
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setDisplay(holder);
			// On completion the player is released and position reset to 0, so the next play()
			// starts over from the beginning.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					btnPlay.setVisibility(View.VISIBLE);
					btnPause.setVisibility(View.GONE);
					preViewPlay.setVisibility(View.VISIBLE);
					tvCurrenteTime.setText("00:00");
					position = 0;
					stop();
				}
			});
			// 准备完成后自动播放
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					// The seek bar range equals the duration in milliseconds, matching the values
					// mHandler and the seek listener use.
					sb.setMax(VideoPlayOldActivity.this.player.getDuration());
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					};
					// The timer thread only sends a message; the view updates run in mHandler,
					// away from the timer thread.
					timer.schedule(task, 0, 500);
					sb.setProgress(position);
					// Seeks to position, which is 0 on first play or the point saved when the
					// surface was destroyed.
					VideoPlayOldActivity.this.player.seekTo(position);
					VideoPlayOldActivity.this.player.start();
				}
			});
			// Preparation is asynchronous, so the timer and start() wait for onPrepared.
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// The player is already assigned here, since the constructor comes before any call
			// that can throw, and the controls revert to the idle state.
			player.release();
			player = null;
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			preViewPlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 暂停
	 */
	private void pause() {
		// Only a playing player is paused, so isPause is true only while a live player exists,
		// which play() relies on when it calls start().
		if (player != null && player.isPlaying()) {
			player.pause();
			isPause = true;
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}
	}

	private void replay() {
		isPause = false;
		if (player != null) {
			stop();
			play();
		}
	}

	private void stop() {
		// Clearing isPause makes the next play() build a new player rather than call start() on a
		// released one.
		isPause = false;
		if (player != null) {
			sb.setProgress(0);
			player.stop();
			player.release();
			player = null;
			if (timer != null) {
				timer.cancel();
			}
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}
	}

	/**
	 * 用来控制进度条的Handle
	 */
	private MzHandler mHandler = new MzHandler(null) {
		@Override
		public void handleMessage_try(Message msg) {
			// Called for each timer tick; when the player is already released the tick leaves the
			// views unchanged.
			setContext(VideoPlayOldActivity.this);
			if (player != null) {
				int currentPosition = player.getCurrentPosition();
				sb.setProgress(currentPosition);
				tvCurrenteTime.setText(VideoBean
						.getDurationDescribe(currentPosition));
			}
		}
	};
	/**
	 * 方向监听器
	 */
	private MyOrientationEventListener mOrientationListener;
	/**
	 * 设备方向
	 */
	private int mOrientation = -1;
	/**
	 * 旋转的view
	 */
	private List<Rotatable> rotateViewList;

	/**
	 * 用于视图旋转处理
	 */
	private class MyOrientationEventListener
			extends OrientationEventListener {
		private MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			// The previous orientation is kept, so flat or unknown readings leave the last one in
			// effect.
			int orientationHistory = VideoPlayOldActivity.this.mOrientation;
			VideoPlayOldActivity.this.mOrientation = CameraUtil.roundOrientation(
					orientation, orientationHistory);
			// When the screen is unlocked, display rotation may change. Always
			// calculate the up-to-date orientationCompensation.
			if (orientationHistory != VideoPlayOldActivity.this.mOrientation) {
				// Adds the display rotation to the device orientation to get the angle the buttons
				// must turn.
				int orientationCompensation = VideoPlayOldActivity.this.mOrientation
						+ CameraUtil.getDisplayRotation(VideoPlayOldActivity.this);
				if (orientationCompensation == 180
						|| orientationCompensation == 540) {// 纠正视图旋转bug
					// For a previous value of 0, 90, 180 or 270 the test passes and the angle
					// becomes 0; for the initial -1, -1 % 90 % 3 is -1, so the turn is skipped but
					// mOrientation is already updated.
					if (orientationHistory == 90
							|| orientationHistory % 90 % 3 == 0) {
						orientationCompensation = 0;
					} else {
						return;
					}
				}
				// Every listed button gets the same angle, with animation requested by true.
				for (Rotatable r : rotateViewList) {
					r.setOrientation(orientationCompensation, true);
				}
			}
		}

	}

	@Override
	protected void onDestroy_try() {
		// Releases the player and cancels the timer so no tick reaches a destroyed activity.
		stop();
	}

	@Override
	protected void onPause_try() {
		// Pausing keeps the player and its position for resuming, and the orientation listener
		// stops while the screen is hidden.
		pause();
		mOrientationListener.disable();
	}

	@Override
	protected void onResume_try() {
		mOrientationListener.enable();
	}

}
