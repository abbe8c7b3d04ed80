/*
 * Plays a recorded video in a loop on a given SurfaceView, showing a loading dialog until playback
 * starts. playVideo works on a new thread. When the configured camera is the front one, it copies
 * the file to a temporary path and rewrites the original rotated through EpEditor, then hands the
 * path to the handler; otherwise it starts preparing at once. previewCamera prepares a MediaPlayer
 * asynchronously. Its prepared callback starts playback, shows the confirm button and closes the
 * dialog on the UI thread, using the activity and camera view given through setContext and
 * setMzCameraView.
 */
package com.lorvetec.camera.view;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvetec_utils_camera.R;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoPlayer implements MediaPlayer.OnCompletionListener {
	private MediaPlayer mMediaPlayer;
	private SurfaceView mSurfaceView;
	private Camera.CameraInfo mCameraInfo;

	public MzCameraView mzCameraView;
	/**
	 * Created with no looper argument, so handleMessage runs on the thread that constructed this
	 * player; each message carries the video path in obj, and an empty path is skipped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//视频反转完成后再播放
			String path = (String) msg.obj;
			if (!TextUtils.isEmpty(path)){
				previewCamera(path);
			}
		}
	};

	public VideoPlayer(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setMzCameraView(MzCameraView mzCameraView) {
		this.mzCameraView = mzCameraView;
	}

	private Activity context;
	private CustomProgressDialog2 customProgressDialog2;

	public void playVideo(final String url) {
		customProgressDialog2 = new CustomProgressDialog2(context,
				"请稍后。。。", R.anim.frame);// 自定义的显示对话框样式

		customProgressDialog2.show();

		new Thread() {
			@Override
			public void run() {
				Log.e("playVideo", "url: " + url);
				MZLog.MZStabilityLog("playVideo->"+url);
				String selected_camera = MapzoneConfig.getInstance().getString("SELECTED_CAMERA");
				MZLog.MZStabilityLog("playVideo-> selected_camera  "+selected_camera);
				// Only front camera recordings are rewritten; a front camera path with no file
				// goes straight to playback.
				if (selected_camera.equals("CAMERA_FRONT_POSITION")) {
					File file = new File(url);
					if (!file.exists()) {
						previewCamera(url);
						return;
					}

					//1 复制到临时文件
					//2 反转视频
					//3 反转后 输出到原路径
					 try {
						InputStream is = new FileInputStream(file);
						// Fixed temporary name under the app root path, so each call overwrites
						// the previous copy.
						final String linPath = MapzoneConfig.getInstance().getMZRootPath() + "/linshi" + ".mp4";
						file = new File(linPath);
						if(file.exists()){ //如果文件存在，删除后重新创建
							file.delete();
							file.createNewFile();
						}else {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer=new byte[2048];
						int count=0;//循环写出
						while((count=is.read(buffer))!=-1) //当没有读到时候为-1，停止循环
						{
							fos.write(buffer,0,count);
						}
						is.close();
						fos.close();  //记住关闭资源


						 File fileP= new File(url);
						 // The original is removed so the rotated output can be written to the
						 // same path.
						 fileP.delete();

						EpVideo epVideo = new EpVideo(linPath);
						String orientation =
								MapzoneConfig.getInstance().getIntValue("AppScreenOrientation", 0)
										== 2 ? "ORIENTATION_LANDSCAPE" : "ORIENTATION_PORTEAIT";
						if(orientation.equals("ORIENTATION_LANDSCAPE")) {
							Log.e("playVideo", "ORIENTATION_LANDSCAPE ");
							epVideo.rotation(0, true);
						} else {
							Log.e("playVideo", "ORIENTATION_PORTEAIT ");
							epVideo.rotation(180, true);
						}

						EpEditor.OutputOption outputOption = new EpEditor.OutputOption(url);

						MZLog.MZStabilityLog("playVideo-> selected_camera  outputOption :"+outputOption);
						Log.e("playVideo", "exec ");
						EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
							@Override
							public void onSuccess() {
								Log.e("playVideo", "onSuccess ");
								Message msg = Message.obtain();
								msg.obj = url;
								// The path goes through the handler with a 100 ms delay instead of
								// previewCamera being called from the editor callback.
								mHandler.sendMessageDelayed(msg,100);
							}

							@Override
							public void onFailure() {
								Log.e("playVideo", "onFailure ");
								new File(url).delete();
								// The unrotated copy is moved back to the original path so
								// playback still has a file to open.
								new File(linPath).renameTo(new File(url));
								Message msg = Message.obtain();
								msg.obj = url;
								mHandler.sendMessageDelayed(msg,100);
							}

							@Override
							public void onProgress(float progress) {
							}
						});
					 } catch (FileNotFoundException e) {
						e.printStackTrace();
						// On any copy or editing error the handler still receives the path and
						// attempts playback.
						mHandler.obtainMessage(0, url).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.obtainMessage(0, url).sendToTarget();
					}
				} else {
					Log.e("playVideo", "Camera.CameraInfo.CAMERA_FACING_BACK");
					previewCamera(url);
				}

			}
		}.start();
	}

	// 播放
	private void previewCamera(String path) {
		// One player is reused across calls: reset returns an existing one to idle so a new data
		// source can be set; after stopPlayer a new one is created.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setSurface(mSurfaceView.getHolder().getSurface());
			mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {
					// Posted to the UI thread because the button and dialog are views, and this
					// callback may arrive on another thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("onPrepared", "onPrepared: ");
							mp.start();
							//开始播放后才显示确定按钮
							mzCameraView.setBtnConfirmVisible();

							//关闭加载对话框
							customProgressDialog2.dismiss();
						}
					});

				}
			});
			// With looping on, playback never completes by itself and runs until stopPlayer.
			mMediaPlayer.setLooping(true);
			// Asynchronous: onPrepared is called once the source is ready.
			mMediaPlayer.prepareAsync();

		} catch (IOException e) {
			e.printStackTrace();
			// Closes the dialog through the UI thread, since previewCamera may be running on the
			// background thread.
			dismissLoading();
		}
	}

	private void dismissLoading() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customProgressDialog2.dismiss();
			}
		});
	}

	public void stopPlayer() {
		// A playing player is stopped, and any player is released. The next previewCamera then creates a new
		// one.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The listener removes itself on the first size report, so updateVideoViewSize runs
			// once per prepared source; previewCamera registers it again each time.
			mp.setOnVideoSizeChangedListener(null);
			updateVideoViewSize(width, height);
		}
	};

	private void updateVideoViewSize(int videoWidth, int videoHeight) {
	}
}
