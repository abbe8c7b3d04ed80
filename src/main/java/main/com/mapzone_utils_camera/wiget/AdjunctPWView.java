/*
 * Shows one attachment full-screen, either as a picture decoded to fit the view or as a video
 * played through a MediaPlayer drawing on the VideoView's surface. setData resolves the
 * attachment's local path, picks picture or video by file extension through setType, then fills
 * the image or the video thumbnail. onShow and destory are the show and leave hooks; onShow
 * downloads a missing file, and destory releases the player or recycles the bitmap. Video playback
 * runs play, then playVideoView, then an async prepare, then onPrepared, which starts a 100 ms
 * timer that drives mHandler to move the seek bar; pause and stop share currentPosition and timer
 * with these callbacks.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.library.biz.CameraBiz;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;
import main.java.com.mz_map_adjunct.AdjunctBean;

/**
 * @description: 附件预览与播放窗口
 */

public class AdjunctPWView extends FrameLayout {

    /**
     * Play and pause values are also passed from outside through the public setState; view-state
     * values gate whether a finished download may still draw.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;
    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int VIEW_STATE_SHOW = 0;
    private static final int VIEW_STATE_STOP = 1;

    private final ImageView imPreview;
    private final ImageView imPicture;
    private final VideoView videoView;
    private final ImageView imCenterPlay;
    private final TextView playTime;
    private final SeekBar playSeekBar;
    private TextView totalTime;

    /**
     * Created lazily by playVideoView and released and nulled by stop, so a non-null value means a
     * player exists for the current video.
     */
    private MediaPlayer mMediaPlayer;

    private AdjunctBean adjunct;//当前附件
    /**
     * Stays -1 until setType runs, so type-specific branches in onSizeChanged, stop and destory do
     * nothing before setData.
     */
    private int type = -1;
    private Timer timer;
    private int videoState = STATE_PAUSE;//播放状态
    /**
     * Playback position in milliseconds, the same unit as the seek bar, so a saved pause point or
     * drag target can be passed straight to seekTo after the next prepare.
     */
    private int currentPosition = 0;//当前播放进度位置
    private int viewState = VIEW_STATE_STOP;//view当前状态

    /**
     * The centre button and the bottom bar share playListen, so both toggle between play and
     * pause.
     */
    public AdjunctPWView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.view_adjunct_layout, this, true);
        imPicture = (ImageView) findViewById(R.id.im_show_picture_adjunct_view);
        imPreview = (ImageView) findViewById(R.id.im_preview_picture_adjunct_view);
        videoView = (VideoView) findViewById(R.id.vv_play_video_adjunct_view);
        imCenterPlay = (ImageView) findViewById(R.id.im_play_button_adjunct_view);
        View flBottomPlay = findViewById(R.id.fl_play_button_progress_adjunct_layout);
        playTime = (TextView) findViewById(R.id.tv_play_time_adjunct_view);
        totalTime = (TextView) findViewById(R.id.tv_total_time_adjunct_view);
        playSeekBar = (SeekBar) findViewById(R.id.sb_zoom_control_adjunct_view);
        imCenterPlay.setOnClickListener(playListen);
        flBottomPlay.setOnClickListener(playListen);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only on release of the drag; without a player, the drag moves
                // the bar but nothing is stored.
                if (mMediaPlayer != null) {
                    int progress = seekBar.getProgress();
                    mMediaPlayer.seekTo(progress);
                    currentPosition = progress;
                    playTime.setText(VideoBean.getDurationDescribe(progress));
                }
            }
        });
    }

    /**
     * Order matters: getType reads the resolved path, setType switches visible widgets (and for
     * pictures calls onShow), then initData draws the content; adjunct must be non-null here
     * because the path is built from it.
     */
    public void setData(AdjunctBean a) {
        adjunct = a;
        String path = getMZPicturePath(adjunct);
        setType(getType(path));
        initData();
    }

    /**
     * 当前view显示
     */
    public void onShow() {
        // The shown state lets downloadListen draw only while this page is still visible.
        viewState = VIEW_STATE_SHOW;
        String path = getMZPicturePath(adjunct);
        File file = new File(path);
        // A missing local file triggers a download; downloadListen draws it when the download
        // finishes, and for videos it draws nothing.
        if (!file.exists()) {
            AdjunctNetWorkHelper.getAdjunctByService(getContext(), adjunct, downloadListen);
        } else if (type == TYPE_PICTURE && getWidth() > 0 && imPicture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imPicture.getDrawable()).getBitmap() == null) {
            // destory recycled the picture when its page was left, so it is decoded again.
            showBitmap(imPicture, path);
        }
    }

    /**
     * Picks one of three layouts: a user-set photo folder under the data root, the attachment path
     * plus a fixed photo folder when no data name is set, or a fixed attachment folder under the
     * data root; e.g. a custom folder "DCIM", adjunct path "p1" and name "a.jpg" give
     * dataRoot/DCIM/p1/a.jpg.
     */
    public String getMZPicturePath(AdjunctBean adjunct) {
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String albumpath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(albumpath)) {
            // 用户自定义存储路径
            String rootPath = mapzoneConfig.getDataRootDir() + File.separator + albumpath + File.separator;
            return rootPath + adjunct.getAdjunctPath() + "/" + adjunct.getAdjunctName();
        } else if (TextUtils.isEmpty(mapzoneConfig.getDataName())) {
            // 不带目录
            return mapzoneConfig.getMZAttachmentPath() + "/照片/" + "/" + adjunct.getAdjunctName();
        } else {
            // 带分类目录
            String rootPath = mapzoneConfig.getDataRootDir() + File.separator + "附件" + File.separator;
            return rootPath + adjunct.getAdjunctPath() + "/" + adjunct.getAdjunctName();
        }
    }

    /**
     * An empty result means no custom folder, which sends getMZPicturePath to its other two
     * layouts.
     */
    private String getCustomTakePhotoPath() {
        SharedPreferences settings = getContext().getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getString("CUSTOMPHOTOPATH", "");// 存储路径
        }
        return "";
    }

    /**
     * Values other than play and pause are stored without touching any widget; pausing shows the
     * centre button again but leaves the preview hidden.
     */
    public void setState(int videoStateNew) {
        this.videoState = videoStateNew;
        ImageView imageView = (ImageView) findViewById(R.id.im_play_state_adjunct_layout);
        if (videoStateNew == STATE_PLAY) {
            imPreview.setVisibility(GONE);
            imCenterPlay.setVisibility(GONE);
            imageView.setImageResource(R.drawable.ic_play_pause);
        } else if (videoStateNew == STATE_PAUSE) {
            imCenterPlay.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.ic_play_start);
        }
    }

    /**
     * Pictures are decoded only once the view has a width, since showBitmap scales against the
     * view size; otherwise onSizeChanged draws them later.
     */
    private void initData() {
        if (type == TYPE_PICTURE) {
            // 设置照片
            if (this.getWidth() > 0) {
                if (null != adjunct) {
                    showBitmap(imPicture, getMZPicturePath(adjunct));
                }
            }
        } else if (type == TYPE_VIDEO) {
            // 视频获取第一帧作为预览图
            if (null != adjunct) {
                Bitmap videoThumb = getVideoThumb(getMZPicturePath(adjunct));
                imPreview.setImageBitmap(videoThumb);
            }
        }
    }

    /**
     * Reads only the bounds first, then decodes with a sample size and resizes the ImageView to
     * keep the aspect ratio; any failure is printed and leaves the old image.
     */
    private void showBitmap(ImageView im, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // 获取 比例大小
            float wRatio = (float) options.outWidth / getWidth();
            float hRatio = (float) options.outHeight / getHeight();
            // 获取比例最大那个值
            float maxRatio = Math.max(wRatio, hRatio);
            // Rounding gives a sample size of 0 or 1 for images no larger than the view, which
            // decodes at full size.
            options.inSampleSize = Math.round(maxRatio);// 设置缩放比例
            // 调整图片view的大小是否为铺满全屏
            ViewGroup.LayoutParams params = im.getLayoutParams();
            // Images that already fit are shown at their own size rather than stretched to fill
            // the view.
            if (maxRatio <= 1) {
                params.width = options.outWidth;
                params.height = options.outHeight;
            } else {
                params.width = (int) (options.outWidth / maxRatio);
                params.height = (int) (options.outHeight / maxRatio);
            }
            im.setLayoutParams(params);
            options.inJustDecodeBounds = false;
            im.setImageBitmap(BitmapFactory.decodeFile(path, options));// 设置缩略图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * release runs in finally even when setDataSource throws, but that exception is not caught
     * here and reaches setData's caller.
     */
    private Bitmap getVideoThumb(String url) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(url);// 本地视频的路径
            return media.getFrameAtTime(-1, 2);
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pressing while playing pauses; any other state restarts playback through a fresh prepare.
     */
    private MzOnClickListener playListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            if (videoState == STATE_PLAY) {
                // 播放时，点击暂停
                pause();
            } else {
                play();
            }
        }
    };

    /**
     * The play icon is shown before preparing; an IOException from playVideoView switches it back
     * to pause.
     */
    private void play() {
        if (adjunct == null) {
            return;
        }
        setState(STATE_PLAY);
        playVideoView(getMZPicturePath(adjunct));
    }

    private void pause() {
        setState(STATE_PAUSE);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Saving the position is what lets the next play resume here, because play re-prepares
            // the player rather than calling start.
            currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-decodes the picture 300 ms after a real size change so the sample size and ImageView
        // size match the new dimensions.
        if (type == TYPE_PICTURE && w > 0 && h > 0) {
            postDelayed(new MzRunnable(getContext()) {
                @Override
                public void run_try() {
                    showBitmap(imPicture, getMZPicturePath(adjunct));
                }
            }, 300);
        }
    }

    /**
     * Resets the bar and the stored position to the start, so the next play begins from zero and
     * builds a new player.
     */
    private void stop() {
        if (type == TYPE_VIDEO) {

            setState(STATE_PAUSE);
            playSeekBar.setProgress(0);
            playTime.setText("00:00");
            currentPosition = 0;
            if (mMediaPlayer != null) {
                // The timer is cancelled only here, inside the player check, so progress updates
                // stop together with the player.
                if (null != timer) {
                    timer.cancel();
                }
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Pictures are recycled to free memory when the page is left; onShow decodes them again if the
     * page returns.
     */
    public void destory() {
        if (type == TYPE_VIDEO) {
            viewState = VIEW_STATE_STOP;
            stop();
        } else {
            viewState = VIEW_STATE_STOP;
            Drawable drawable = imPicture.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The ImageView is cleared before recycling so it never draws a recycled
                    // bitmap.
                    imPicture.setImageBitmap(null);
                    bitmap.recycle();
                }
            }
            imPicture.setBackgroundDrawable(null);
        }
    }

    /**
     * Set only by surfaceCreated; while null, playVideoView cannot attach a surface.
     */
    public SurfaceHolder holder;

    /**
     * Reuses the existing player through reset, or creates one, then prepares asynchronously;
     * playback starts in preparedListener.
     */
    private void playVideoView(String path) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }

            mMediaPlayer.setDataSource(path);
            // If the surface does not exist yet, the source is set but nothing is prepared, so
            // pressing play does nothing visible until surfaceCreated has run.
            if (holder == null) {
                return;
            }
            mMediaPlayer.setSurface(holder.getSurface());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            // Prepare or source errors put the controls back into the paused look.
            e.printStackTrace();
            setState(STATE_PAUSE);
        }
    }


    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Unregisters itself so only the first size report of each prepare resizes the view;
            // playVideoView registers it again next time.
            mp.setOnVideoSizeChangedListener(null);
            updateVideoViewSize(width, height);
        }
    };

    /**
     * 按视频宽高比调整视频控件大小
     */
    private void updateVideoViewSize(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Equal aspect ratios keep the current layout; for example, a 1920x1080 video in a
        // 1920x1080 view needs no new layout.
        if (videoWidth * 1.0f / videoHeight == viewWidth * 1.0f / viewHeight) {
            return;
        }
        // For any other ratio, CameraBiz.calcViewSize produces the new layout for the video view.
        ViewGroup.LayoutParams layoutParams = CameraBiz.calcViewSize(videoView, viewWidth, viewHeight, videoWidth, videoHeight);
        videoView.setLayoutParams(layoutParams);
    }

    private Bitmap getBitmap(String pathName, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 设置为true拿到图片尺寸
        BitmapFactory.decodeFile(pathName, options);

        float scale = Math.max(options.outWidth * 1.0f / width, options.outHeight * 1.0f / height);
        options.inSampleSize = (int) scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Only a ".mp4" ending, in any letter case, counts as video, so "clip.MP4" plays and every
     * other extension is shown as a picture.
     */
    private int getType(String path) {
        int type = TYPE_PICTURE;
        if (path.toLowerCase().endsWith(".mp4")) {
            type = TYPE_VIDEO;
        }
        return type;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * For video, holder is cleared so play waits for the new surface, and the callback stores it
     * once surfaceCreated fires.
     */
    public void setType(int typeNew) {
        this.type = typeNew;
        if (typeNew == TYPE_PICTURE) {
            findViewById(R.id.camera_seek_container).setVisibility(View.GONE);
            imPicture.setVisibility(View.VISIBLE);
            imPreview.setVisibility(GONE);
            videoView.setVisibility(GONE);
            imCenterPlay.setVisibility(GONE);
            onShow();
        } else if (typeNew == TYPE_VIDEO) {
            findViewById(R.id.camera_seek_container).setVisibility(View.VISIBLE);

            imPicture.setVisibility(GONE);
            imPreview.setVisibility(VISIBLE);
            videoView.setVisibility(VISIBLE);
            imCenterPlay.setVisibility(VISIBLE);
            holder = null;
            videoView.getHolder().addCallback(callBack);

        }
    }

    /**
     * Only surface creation is tracked; changes and destruction leave holder as it is.
     */
    private SurfaceHolder.Callback callBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            holder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    /**
     * @description: 视频进度更新
     */
    private Handler mHandler = new MzHandler(null) {
        // Runs for each tick sent by the timer, copying the player's position into the seek bar
        // and time label; once the player is released, ticks do nothing.
        @Override
        public void handleMessage_try(Message msg) {

            setContext(AdjunctPWView.this.getContext());

            if (mMediaPlayer != null) {
                int currentPosition = mMediaPlayer.getCurrentPosition();
                playSeekBar.setProgress(currentPosition);
                playTime.setText(VideoBean.getDurationDescribe(currentPosition));
            }
        }
    };

    /**
     * Sets the bar range to the duration in milliseconds, restores the saved position and starts
     * playback, all once the async prepare completes.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            initTimerTask();
            int duration = mMediaPlayer.getDuration();
            playSeekBar.setMax(duration);
            totalTime.setText(VideoBean.getDurationDescribe(duration));

            //播放进度
            playSeekBar.setProgress(currentPosition);
            // Seeking to currentPosition resumes after a pause or drag, and starts from zero after
            // stop.
            mMediaPlayer.seekTo(currentPosition);
            //播放
            mMediaPlayer.start();

        }

        // Any earlier timer is cancelled first so only one timer sends progress ticks.
        private void initTimerTask() {
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread does not touch views; it only sends a message, and mHandler
                    // updates the seek bar.
                    mHandler.sendEmptyMessage(1);
                }
            };
            // Ticks start at once and repeat every 100 ms until stop cancels the timer.
            timer.schedule(timerTask, 0, 100);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            imPreview.setVisibility(VISIBLE);
            // Shows the preview again and resets through stop, so the player is released after
            // each full play.
            AdjunctPWView.this.stop();
        }
    };

    private AdjunctNetWorkHelper.IDownloadListen2 downloadListen = new AdjunctNetWorkHelper.IDownloadListen2() {
        @Override
        public void onDownloadFinish(AdjunctBean adjunct) {
            // A download finishing after the page was left is not drawn, because destory set the
            // state to stopped.
            if (viewState == VIEW_STATE_SHOW) {
                showBitmap(imPicture, getMZPicturePath(adjunct));
            }
        }
    };
}
