/*
 * Holds the capture settings (16 kHz mono 16-bit PCM from the mic), the MP3 encoder settings, and
 * the recordings folder: the app storage dir plus ".xuetang". For example, getFilePath("a") gives
 * that folder followed by "a.mp3". fileExists returns false for a null name.
 */
package com.BriraRio.xuetang.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.daldaro.app.AppSettings;

import java.io.File;

public class RecorderConfig {
	public static final int SAMPLE_RATE = 16000;
	public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	public static final int BITRATE_KBPS = 128;
	public static final int MP3_CHANNELS = 1;
	public static final int MP3_QUALITY = 9;
	/**
	 * 15 × 60 × 1000 = 900000 ms, the delay after which RecordingSession stops a recording.
	 */
	public static final int TIMEOUT_MS = 15 * 60 * 1000;
	public static final int BITS_PER_SAMPLE = 16;

	private static final String FILE_EXTENSION = "mp3";
	private static final String FOLDER_SUFFIX = ".xuetang";

	public static String getStorageDir() {
		return AppSettings.storageDir + FOLDER_SUFFIX + "/";
	}

	public static String getFileExtension() {
		return FILE_EXTENSION;
	}

	public static String getFilePath(String name) {
		return getStorageDir() + name + "." + getFileExtension();
	}

	public static boolean fileExists(String name) {
		return name == null ? false : new File(getFilePath(name)).exists();
	}

	public static boolean ensureStorageDir() {
		File folder = new File(getStorageDir());
		// mkdir creates only the last folder level, so this fails if the parent folder is missing.
		// An existing folder returns true.
		return folder.exists() ? true : folder.mkdir();
	}
}
