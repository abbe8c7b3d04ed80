/*
 * Test screen with two buttons: one opens AudioRecorderActivity, and the other sends one fixed wav
 * file to VideoPlayActivity for playback.
 */
package main.com.mapzone_utils_camera.audio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;

/**测试代码相关Activity
 *
 */
public class CameraTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test2);
        findViewById(R.id.audio_recorder_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraTestActivity.this,AudioRecorderActivity.class));
            }
        });

        findViewById(R.id.play_audio_recorder_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        // A fixed file name, resolved to an absolute path by FileUtils.getWavFileAbsolutePath.
        String audioFileName = "20210111103733.wav";
        String path = FileUtils.getWavFileAbsolutePath(audioFileName);
        File file = new File(path);
        ArrayList<VideoBean> mVideoBeans = new ArrayList<>();
        VideoBean videoBean = new VideoBean();
        // The bean takes its name and path from the File, and analysisExtraData then fills in the
        // rest before it is listed.
        videoBean.setFileName(file.getName());
        videoBean.setPath(file.getPath());
        CameraUtil.analysisExtraData(videoBean);
        mVideoBeans.add(videoBean);
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // The player gets a one-item list under "adjunct_list", and "show_index" 0 picks that
        // single entry.
        intent.putExtra("adjunct_list", mVideoBeans);
        intent.putExtra("show_index",0);
        startActivity(intent);
    }
}
