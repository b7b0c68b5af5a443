/*
 * Records microphone audio as AMR-NB in a 3GP container to a file under external storage and
 * reports input level for a meter. Only one MediaRecorder exists at a time: startRecording does
 * nothing while one is active or when storage is not mounted, and stopRecording releases it so a
 * new recording can begin.
 */
package com.BriraRio.customerview.chat;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import java.io.IOException;

public class VoiceRecorder {
    private MediaRecorder recorder = null;
    private static final double SMOOTHING = 0.6;
    private double smoothedAmplitude = 0;

    public void startRecording(String filename) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Environment.getExternalStorageDirectory() + "/" + filename);
            try {
                recorder.prepare();
                recorder.start();
                smoothedAmplitude = 0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            }

        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                // stop can throw, for example when no audio was captured; finally still releases
                // the recorder before the exception propagates.
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            // pause and resume exist from API 24; older devices call stop here and start in
            // resumeRecording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.pause();
            } else {
                recorder.stop();
            }
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            } else {
                recorder.start();
            }
        }
    }

    public double getAmplitude() {
        // getMaxAmplitude gives the peak since its last call, scaled so 2700 maps to 1.0; a peak
        // of 5400 gives 2.0.
        if (recorder != null)
            return (recorder.getMaxAmplitude() / 2700d);
        else
            return 0;
    }


    public double getSmoothedAmplitude() {
        double amp = getAmplitude();
        // Moving average weighting the new reading 0.6: from 1.0 with a reading of 2.0 it becomes
        // 1.6; start resets it to 0.
        smoothedAmplitude = SMOOTHING * amp + (1 - SMOOTHING) * smoothedAmplitude;
        return smoothedAmplitude;
    }

}
