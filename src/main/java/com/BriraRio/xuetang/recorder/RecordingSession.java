/*
 * Combines an AudioRecorder, the storage folder from RecorderConfig and a 15-minute auto-stop
 * timer. start returns without recording when the folder cannot be created. Otherwise it builds
 * the file path, restarts the timer and starts the recorder. The timer simply calls stop.
 */
package com.BriraRio.xuetang.recorder;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class RecordingSession {
	private boolean ready;
	private AudioRecorder recorder;
	private Handler timeoutHandler;
	private Runnable timeoutTask;
	private String filePath;

	public RecordingSession(Context context) {
		ready = RecorderConfig.ensureStorageDir();
		recorder = new AudioRecorder();
		// Handler() binds to the constructing thread's looper, so the session must be built on a
		// looper thread.
		timeoutHandler = new Handler();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				stop();
			}
		};
	}

	public void start(String recordingName, WeakHandler<?> recorderHandler) {
		if (!canRecord()) {
			return;
		}
		filePath = RecorderConfig.getStorageDir() + recordingName;
		filePath += "." + RecorderConfig.getFileExtension();
		// Removing the timer before posting it leaves only one pending timeout, even across
		// repeated starts.
		timeoutHandler.removeCallbacks(timeoutTask);
		timeoutHandler.postDelayed(timeoutTask, RecorderConfig.TIMEOUT_MS);
		recorder.startRecording(filePath, recorderHandler);
	}

	public void stop() {
		recorder.stopRecording();
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	public void deleteFile(String filePath) {
		if (filePath != null) {
			new File(filePath).delete();
		}
	}

	/**
	 * Retries creating the folder when it was missing at construction.
	 */
	private boolean canRecord() {
		return ready || RecorderConfig.ensureStorageDir();
	}
}
