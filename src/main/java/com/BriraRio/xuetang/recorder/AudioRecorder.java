/*
 * Records microphone PCM and encodes it to an MP3 file on a background thread with the native
 * MP3Recorder, which needs the "game" library loaded at class init. startRecording is ignored
 * while a recording runs. The worker reads, encodes and writes until stopRecording clears the
 * recording flag, then flushes the encoder and releases everything. Progress goes to the handler
 * as empty messages whose what is the status code: 0 started, 1 finished, and -1 to -8 for the
 * failure points.
 */
package com.BriraRio.xuetang.recorder;

import android.media.AudioRecord;
import android.os.Process;

import com.neusoft.bookengine.engine.MP3Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
	private boolean recording;
	private WeakHandler<?> handler;

	static {
		System.loadLibrary("game");
	}

	public synchronized void startRecording(final String filePath,
			final WeakHandler<?> handler) {
		if (recording) {
			return;
		}
		recording = true;
		this.handler = handler;
		new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				int bufferSize = AudioRecord.getMinBufferSize(
						RecorderConfig.SAMPLE_RATE,
						RecorderConfig.CHANNEL_CONFIG,
						RecorderConfig.AUDIO_ENCODING);
				if (bufferSize < 0) {
					recording = false;
					sendStatus(-1);
					return;
				}
				AudioRecord recorder = new AudioRecord(
						RecorderConfig.AUDIO_SOURCE,
						RecorderConfig.SAMPLE_RATE,
						RecorderConfig.CHANNEL_CONFIG,
						RecorderConfig.AUDIO_ENCODING, bufferSize * 2);
				// 160000 shorts give the mp3 buffer 7200 + 160000 × 2 × 1.25 = 407200 bytes.
				short[] buffer = new short[160000];
				byte[] mp3Buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
				FileOutputStream output;
				try {
					output = new FileOutputStream(new File(filePath));
				} catch (FileNotFoundException e) {
					recording = false;
					sendStatus(-2);
					return;
				}
				MP3Recorder.init(RecorderConfig.SAMPLE_RATE,
						RecorderConfig.MP3_CHANNELS,
						RecorderConfig.SAMPLE_RATE,
						RecorderConfig.BITS_PER_SAMPLE,
						RecorderConfig.MP3_QUALITY);

				// Early returns for -8 and -3 still pass through both finally blocks but skip the
				// final status 1. Errors that only break the loop still end with status 1.
				try {
					try {
						recording = true;
						recorder.startRecording();

						if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
							sendStatus(-8);
							return;
						}
					} catch (IllegalStateException e) {
						sendStatus(-3);
						return;
					}
					try {
						sendStatus(0);
						for (;;) {
							if (!recording) {
								break;
							}
							int read = recorder.read(buffer, 0, bufferSize);
							if (read > 0) {
								// The same PCM buffer is passed for both channel arguments.
								int encoded = MP3Recorder.encode(buffer,
										buffer, read, mp3Buffer);
								if (encoded > 0) {
									try {
										output.write(mp3Buffer, 0, encoded);
									} catch (IOException e) {
										sendStatus(-5);
										break;
									}
								} else if (encoded < 0) {
									sendStatus(-4);
									break;
								}
							} else if (read < 0) {
								sendStatus(-6);
								break;
							}
						}
						// Flushing after the loop writes out any MP3 data the encoder still holds.
						int process = MP3Recorder.flush(mp3Buffer);
						if (process > 0) {
							try {
								output.write(mp3Buffer, 0, process);
							} catch (IOException e) {
								sendStatus(-5);
							}
						} else if (process < 0) {
							sendStatus(-4);
						}
					} finally {
						recorder.stop();
						recorder.release();
					}
				} finally {
					MP3Recorder.close();
					// Clearing the flag in the outer finally makes isRecording false after every
					// exit path, including the early returns.
					recording = false;
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							sendStatus(-7);
						}
					}
				}
				sendStatus(1);
			};
		}.start();
	}

	public void stopRecording() {
		recording = false;
	}

	public boolean isRecording() {
		return recording;
	}

	// status codes: 0 started, 1 finished, negative values are errors
	private void sendStatus(int statusCode) {
		if (handler != null) {
			handler.sendEmptyMessage(statusCode);
		}
	}
}
