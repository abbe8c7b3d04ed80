/*
 * Drives a small state machine: NO_READY, then READY after createDefaultAudio, then START and
 * PAUSE in turn, then STOP and back to NO_READY through release. The caller's thread changes the
 * status, while one writer thread per part reads it to decide when to stop writing. Each pause
 * stops the microphone and joins the writer before a resume starts a new part. stopRecord ends by
 * calling release, so every new recording needs createDefaultAudio again.
 */
package main.com.mapzone_utils_camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records audio from the microphone: each start (or resume after a pause) writes a PCM part file
 * into the audio folder; stopRecord joins the parts into one WAV file (PcmToWav) and hands its path
 * to the callback, or, after setReset, throws them away.
 * Format: 8000 Hz, 16 bit, stereo, as PcmToWav writes in the header.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord;
    private int bufferSize;
    /**
     * Volatile because the writer thread polls it in its loop; setting any value other than
     * STATUS_START from another thread ends that loop.
     */
    private volatile AudioStatus status = AudioStatus.STATUS_NO_READY;
    private IAudioCallback audioCallback;
    private String fileName;
    private final List<String> pcmFiles = new ArrayList<>();
    private boolean isReset;
    private Thread recordThread;

    public void setAudioCallback(IAudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public AudioStatus getStatus() {
        return status;
    }

    /**
     * Prepares the microphone and the name of a new recording.
     */
    public void createDefaultAudio() {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        // getMinBufferSize returns a negative error code when the format is unsupported, and 4096
        // bytes is used then. The stream runs at 8000 Hz × 2 bytes × 2 channels, which is 32000
        // bytes per second.
        if (bufferSize <= 0) {
            bufferSize = 4096;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Without a callback, the name is the current time in milliseconds.
        fileName = audioCallback == null ? String.valueOf(System.currentTimeMillis()) : audioCallback.getAudioFileName();
        pcmFiles.clear();
        isReset = false;
        status = AudioStatus.STATUS_READY;
    }

    public void startRecord() {
        // Also thrown after stopRecord or release, because both leave the status at
        // STATUS_NO_READY.
        if (status == AudioStatus.STATUS_NO_READY || audioRecord == null) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        // Starting twice does nothing, so only one writer thread runs at a time.
        if (status == AudioStatus.STATUS_START) {
            return;
        }
        // Parts are numbered by how many already exist: name_0.pcm, then name_1.pcm after a pause
        // and a resume.
        final String part = getDir() + fileName + "_" + pcmFiles.size() + ".pcm";
        pcmFiles.add(part);
        audioRecord.startRecording();
        // Set before the thread starts, so its loop condition is already true when it begins.
        status = AudioStatus.STATUS_START;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeData(part);
            }
        });
        recordThread.start();
    }

    private void writeData(String path) {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            // Runs until the status changes or read reports an error; a read of 0 simply loops
            // again.
            while (status == AudioStatus.STATUS_START) {
                int read = audioRecord.read(buffer, 0, bufferSize);
                if (read > 0) {
                    fos.write(buffer, 0, read);
                } else if (read < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }

    public void pauseRecord() {
        if (status != AudioStatus.STATUS_START) {
            return;
        }
        // The status changes first so the writer loop exits; then the microphone stops and the
        // thread is joined, after which startRecord may resume with a new part.
        status = AudioStatus.STATUS_PAUSE;
        stopRecording();
    }

    /**
     * The next stopRecord throws the recording away.
     */
    public void setReset() {
        isReset = true;
    }

    /**
     * Ends the recording: joins its parts into fileName.wav and tells the callback, or deletes
     * them after setReset.
     */
    public void stopRecord() {
        // && binds tighter than ||, so this returns when the recorder was never prepared, or was
        // prepared but never started.
        if (status == AudioStatus.STATUS_NO_READY || status == AudioStatus.STATUS_READY && pcmFiles.isEmpty()) {
            return;
        }
        // The status changes before the writer is joined, so its loop ends and the last part file
        // is closed before merging.
        status = AudioStatus.STATUS_STOP;
        stopRecording();
        // Copied and cleared, so the list is already empty afterwards whether the merge succeeds
        // or not.
        List<String> parts = new ArrayList<>(pcmFiles);
        pcmFiles.clear();
        if (isReset) {
            PcmToWav.clearFiles(parts);
        } else if (!parts.isEmpty()) {
            String wavPath = getDir() + fileName + ".wav";
            // The callback hears of the file only when the merge reports success.
            if (PcmToWav.mergePCMFilesToWAVFile(parts, wavPath) && audioCallback != null) {
                audioCallback.saveAudio(wavPath);
            }
        }
        // A reset applies to one stop only.
        isReset = false;
        release();
    }

    private void stopRecording() {
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        if (recordThread != null) {
            try {
                // Waits up to 2 seconds for the writer to close its part file, and carries on
                // after that either way.
                recordThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private String getDir() {
        String dir = audioCallback == null ? null : audioCallback.getAudioDir();
        if (dir == null) {
            dir = "";
        }
        if (!dir.isEmpty() && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        // Creates the folder; an empty dir makes file names relative to the working directory.
        new File(dir.isEmpty() ? "." : dir).mkdirs();
        return dir;
    }

    /**
     * Frees the microphone; a new recording needs createDefaultAudio again.
     */
    public void release() {
        // Stops and joins a running writer before the AudioRecord it reads from is released.
        if (status == AudioStatus.STATUS_START) {
            status = AudioStatus.STATUS_STOP;
            stopRecording();
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = AudioStatus.STATUS_NO_READY;
    }

    /**
     * Nothing is played back here, so there is no player to free.
     */
    public void releaseAudioTrack() {
    }
}
