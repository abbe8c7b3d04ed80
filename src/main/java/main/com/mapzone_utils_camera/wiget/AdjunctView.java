/*
 * Shows one attachment as a picture, a video or an audio file, chosen by the file's extension,
 * inside a black frame inflated from a layout. setData sets the type, which toggles which child
 * views are visible, and then loads a scaled picture or a video thumbnail; onShow downloads the
 * file when it is absent. Video and audio share one MediaPlayer that is prepared asynchronously.
 * Once prepared, a 100 ms Timer ticks a handler that copies the playback position to the seek bar
 * and time label. Pause saves the position, play resumes from it, and stop and destory release the
 * player and return to the start; destory also frees a shown picture's bitmap.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.library.biz.CameraBiz;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;

public class AdjunctView extends FrameLayout {
    private final ImageView imPicture;
    private final ImageView imPreview;
    private final VideoView videoView;
    private final RelativeLayout audioView;
    private final ImageView imCenterPlay;
    private final TextView playTime;
    private TextView totalTime;
    private final SeekBar playSeekBar;
    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_AUDIO = 2;
    /**
     * Stays -1 until setType runs, so no type branch matches before setData.
     */
    private int type = -1;

    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;

    private int videoState = STATE_PAUSE;
    /**
     * Position in milliseconds that the next prepare seeks to. It is set by pause and by seek bar
     * drags, and reset to 0 by stop.
     */
    private int currentPosition = 0;

    /**
     * Stays null until the video surface reports surfaceCreated; playVideoView needs it to attach
     * output.
     */
    public SurfaceHolder holder;
    private MediaPlayer mMediaPlayer;

    private AbstractAdjunct adjunct;
    private Timer timer;

    private static final int VIEW_STATE_SHOW = 0;
    private static final int VIEW_STATE_STOP = 1;
    /**
     * Only VIEW_STATE_SHOW lets a finished download be drawn, so a page already left by destory
     * ignores late downloads.
     */
    private int viewState = VIEW_STATE_STOP;

    public AdjunctView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.view_adjunct_layout, this, true);
        imPicture = (ImageView) findViewById(R.id.im_show_picture_adjunct_view);
        imPreview = (ImageView) findViewById(R.id.im_preview_picture_adjunct_view);
        videoView = (VideoView) findViewById(R.id.vv_play_video_adjunct_view);
        audioView = (RelativeLayout) findViewById(R.id.rl_play_audio_adjunct_view);
        imCenterPlay = (ImageView) findViewById(R.id.im_play_button_adjunct_view);
        View playButtonLayout = findViewById(R.id.fl_play_button_progress_adjunct_layout);
        playTime = (TextView) findViewById(R.id.tv_play_time_adjunct_view);
        totalTime = (TextView) findViewById(R.id.tv_total_time_adjunct_view);
        playSeekBar = (SeekBar) findViewById(R.id.sb_zoom_control_adjunct_view);
        // The centre button and the control bar's button share one toggle, so both follow
        // videoState.
        imCenterPlay.setOnClickListener(playListen);
        playButtonLayout.setOnClickListener(playListen);

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The player seeks only when the drag is released, and the position is stored so a
            // later re-prepare resumes there; progress values are milliseconds because setMax
            // receives the duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    int position = seekBar.getProgress();
                    mMediaPlayer.seekTo(position);
                    currentPosition = position;
                    playTime.setText((VideoBean.getDurationDescribe(position)));
                }
            }
        });
    }

    /**
     * Resizes the video view once: the listener removes itself on the first size report, so later
     * size changes keep the first layout.
     */
    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mp.setOnVideoSizeChangedListener(null);
            updateVideoViewSize(width, height);
        }
    };


    /**
     * Only surfaceCreated records the holder; the other callbacks leave it unchanged.
     */
    private SurfaceHolder.Callback callBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AdjunctView.this.holder = holder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Handles the timer's ticks by copying the player's current position in milliseconds to the
     * seek bar and label; a tick arriving after release finds mMediaPlayer null and changes
     * nothing.
     */
    private Handler mHandler = new MzHandler(null) {
        @Override
        public void handleMessage_try(Message msg) {
            setContext(AdjunctView.this.getContext());
            if (mMediaPlayer != null) {
                int position = mMediaPlayer.getCurrentPosition();
                playSeekBar.setProgress(position);
                playTime.setText((VideoBean.getDurationDescribe(position)));
            }
        }
    };

    /**
     * Toggles on videoState, not on the player's own state, so a tap during asynchronous
     * preparation counts as playing and pauses.
     */
    private MzOnClickListener playListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            if (videoState == STATE_PLAY) {
                pause();
            } else {
                play();
            }
        }
    };

    /**
     * Decodes the downloaded file into imPicture only while the view is still shown.
     */
    private AdjunctNetWorkHelper.IDownloadListen downloadListen = new AdjunctNetWorkHelper.IDownloadListen() {
        @Override
        public void onDownloadFinish(AbstractAdjunct adjunct) {
            if (viewState == VIEW_STATE_SHOW) {
                showBitmap(imPicture, adjunct.getPath());
            }
        }
    };

    /**
     * For video, the thumbnail is shown again over the finished frame before stop resets the
     * controls and releases the player.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (type == TYPE_VIDEO) {
                imPreview.setVisibility(View.VISIBLE);
            }
            stop();
        }
    };

    /**
     * Every play goes through reset and prepareAsync, so this callback is where playback actually
     * starts. For example, pausing at 12340 ms and tapping play re-prepares the file, and then it
     * seeks to 12340 before start.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            initTimerTask();
            int duration = mMediaPlayer.getDuration();
            // Seek bar units become milliseconds, so progress, seekTo and the handler's positions
            // all share one scale.
            playSeekBar.setMax(duration);
            totalTime.setText(VideoBean.getDurationDescribe(duration));
            playSeekBar.setProgress(currentPosition);

            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayer.start();
        }

        private void initTimerTask() {
            // a previous timer (e.g. after pause and play again) would otherwise keep running
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            };
            // First tick immediately, then one every 100 ms, which gives ten UI updates per
            // second.
            timer.schedule(task, 0, 100);
        }
    };

    /**
     * The adjunct must be non-null because its path is read at once; setType runs first because
     * initData branches on type.
     */
    public void setData(AbstractAdjunct adjunct) {
        this.adjunct = adjunct;
        //1.设置数据之前先设置type
        setType(getType(adjunct.getPath()));
        //2.设置数据
        initData();
    }

    /**
     * Needs setData first. A missing local file is fetched, and downloadListen draws it when it
     * arrives.
     */
    public void onShow() {
        viewState = VIEW_STATE_SHOW;
        String path = adjunct.getPath();
        if (!new File(path).exists()) {
            AdjunctNetWorkHelper.getAdjunctByService(getContext(), adjunct, downloadListen);
        } else if (type == TYPE_PICTURE && getWidth() > 0 && imPicture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imPicture.getDrawable()).getBitmap() == null) {
            // destory recycled the picture when its page was left, so it is decoded again.
            showBitmap(imPicture, path);
        }
    }

    /**
     * Releases the player but leaves the timer and the controls as they are; later ticks stop at
     * the handler's null check.
     */
    public void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The play/pause icon is looked up by id on each call. STATE_PLAY hides the thumbnail and
     * centre button; STATE_PAUSE shows the centre button only for video.
     */
    public void setState(int videoState) {
        this.videoState = videoState;
        ImageView view = (ImageView) findViewById(R.id.im_play_state_adjunct_layout);
        if (videoState == STATE_PLAY) {
            imPreview.setVisibility(View.GONE);
            imCenterPlay.setVisibility(View.GONE);
            view.setImageResource(R.drawable.ic_play_pause);
        } else if (videoState == STATE_PAUSE) {
            //播放音频时，imCenterPlay一直隐藏
            imCenterPlay.setVisibility(type == TYPE_AUDIO ? View.GONE : View.VISIBLE);
            view.setImageResource(R.drawable.ic_play_start);
        }

    }

    /**
     * Pictures are decoded only once the view has a width, because showBitmap divides by the view
     * size; otherwise onSizeChanged draws them later. Audio needs nothing here.
     */
    private void initData() {
        switch (type) {
            case TYPE_PICTURE:
                if (getWidth() > 0 && adjunct != null) {
                    String path = adjunct.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        showBitmap(imPicture, path);
                    }
                }
                break;
            case TYPE_VIDEO:
                if (adjunct != null) {
                    String path = adjunct.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = getVideoThumb(path);
                        imPreview.setImageBitmap(bitmap);
                    }
                }
                break;
        }
    }

    /**
     * Measures the image bounds first, then decodes it scaled to fit the view. For a 4000x3000
     * image in a 1000x1500 view, s0=4 and s1=2, so scala=4, inSampleSize=4 and the layout becomes
     * 1000x750. An 800x600 image gives scala 0.8, which rounds to 1, and the image keeps its
     * natural size.
     */
    private void showBitmap(ImageView view, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            float s0 = options.outWidth * 1.0f / getWidth();
            float s1 = options.outHeight * 1.0f / getHeight();
            float scala = Math.max(s0, s1);
            // BitmapFactory rounds this down to a power of two, so a rounded 3 decodes at half
            // size, while the layout still uses the exact scala.
            options.inSampleSize = Math.round(scala);

            //设置Layout
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (scala <= 1) {
                params.width = options.outWidth;
                params.height = options.outHeight;
            } else {
                params.width = (int) (options.outWidth / scala);
                params.height = (int) (options.outHeight / scala);
            }
            view.setLayoutParams(params);

            options.inJustDecodeBounds = false;
            view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time -1 lets the retriever choose a representative frame. The retriever is released in
     * finally, so an exception from setDataSource still propagates to initData after the release.
     */
    private Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The state changes before the player is ready, so the controls switch at once; a picture only
     * changes state.
     */
    private void play() {
        if (adjunct != null) {
            setState(STATE_PLAY);
            switch (type) {
                case TYPE_VIDEO:
                    playVideoView(adjunct.getPath());
                    break;
                case TYPE_AUDIO:
                    playAudioView(adjunct.getPath());
                    break;
            }
        }
    }

    /**
     * The position is saved only while actually playing, so pausing before preparation finishes
     * keeps the earlier saved position.
     */
    private void pause() {
        setState(STATE_PAUSE);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            currentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
    }

    /**
     * Redraws the picture 300 ms after the view gets a real size, which covers a setData that ran
     * before layout; adjunct must already be set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == TYPE_PICTURE && w > 0 && h > 0) {
            postDelayed(new MzRunnable(getContext()) {
                @Override
                public void run_try() {
                    showBitmap(imPicture, adjunct.getPath());
                }
            }, 300);
        }
    }

    /**
     * Cancels the timer only when a player exists, then releases the player, so the next play
     * builds a new one from position 0.
     */
    private void stop() {
        // Video and audio are both reset to the start here.
        if (type == TYPE_VIDEO || type == TYPE_AUDIO) {
            setState(STATE_PAUSE);
            playSeekBar.setProgress(0);
            playTime.setText("00:00");
            currentPosition = 0;

            if (mMediaPlayer != null) {
                if (timer != null) timer.cancel();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Pictures are detached from the view before recycle so the ImageView never draws a recycled
     * bitmap; onShow checks for that cleared state and decodes the file again.
     */
    public void destory() {
        viewState = VIEW_STATE_STOP;
        if (type == TYPE_VIDEO || type == TYPE_AUDIO) {
            stop();
        } else {
            Drawable drawable = imPicture.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    imPicture.setImageBitmap(null);
                    bitmap.recycle();
                }
            }
            imPicture.setBackgroundDrawable(null);
        }
    }

    /**
     * An existing player is reset rather than recreated before taking the new data source.
     */
    private void playVideoView(String path) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(path);
            // Without a surface nothing is prepared, so video playback depends on surfaceCreated
            // having run first.
            if (holder == null) return;

            mMediaPlayer.setSurface(holder.getSurface());
            // setVideoScalingMode exists only from API 16 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            setState(STATE_PAUSE);
        }
    }


    /**
     * Same sequence as video, but with no surface and no size listener.
     */
    private void playAudioView(String path) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }

            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            setState(STATE_PAUSE);
        }


    }

    /**
     * Keeps the layout when the video and view aspect ratios match exactly. Otherwise CameraBiz
     * sizes the view; for example, a 1920x1080 video (1.78) in a 1080x1920 view (0.5625) is sent
     * there.
     */
    private void updateVideoViewSize(int w, int h) {
        int sw = getWidth();
        int sh = getHeight();
        float videoProportion = (float) w / (float) h;
        float portProportion = (float) sw / (float) sh;
        if (videoProportion == portProportion) return;

        ViewGroup.LayoutParams params = CameraBiz.calcViewSize(videoView, sw, sh, w, h);
        videoView.setLayoutParams(params);
    }

    /**
     * Unlike showBitmap, this truncates the scale, so a factor of 0.8 becomes 0, which the decoder
     * treats as 1.
     */
    private Bitmap getBitmap(String path, int sw, int sh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float scale = Math.max(options.outWidth * 1.0f / sw, options.outHeight * 1.0f / sh);
        options.inSampleSize = (int) scale;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Case-insensitive suffix test: ".MP4" is video, ".wav" is audio, and any other path,
     * including one without an extension, is a picture.
     */
    private int getType(String path) {
        if (path.toLowerCase().endsWith(".mp4")) {
            return TYPE_VIDEO;
        } else if (path.toLowerCase().endsWith(".wav")) {
            return TYPE_AUDIO;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setType(int type) {
        this.type = type;
        //  TYPE_PICTURE | TYPE_VIDEO | TYPE_AUDIO
        switch (type) {
            case TYPE_PICTURE: // 只显示imPicture
                // The seek/time controls are hidden for pictures and shown for video and audio.
                findViewById(R.id.camera_seek_container).setVisibility(View.GONE);
                imPicture.setVisibility(View.VISIBLE);
                imPreview.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                imCenterPlay.setVisibility(View.GONE);
                break;
            case TYPE_VIDEO: // 显示播放控制条和videoView
                findViewById(R.id.camera_seek_container).setVisibility(View.VISIBLE);
                imPicture.setVisibility(View.GONE);
                imPreview.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                audioView.setVisibility(View.GONE);
                imCenterPlay.setVisibility(View.VISIBLE);

                // Cleared so the holder is set again by this VideoView's surfaceCreated callback.
                holder = null; // 重置holder
                videoView.getHolder().addCallback(callBack);
                break;
            case TYPE_AUDIO: // 显示播放控制条和audioView
                findViewById(R.id.camera_seek_container).setVisibility(View.VISIBLE);
                imPicture.setVisibility(View.GONE);
                imPreview.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                audioView.setVisibility(View.VISIBLE);
                imCenterPlay.setVisibility(View.GONE);
                break;
        }
    }
}
