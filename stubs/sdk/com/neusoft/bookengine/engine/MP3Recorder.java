// Stand-in for the book engine SDK's native LAME MP3 encoder (JNI library not in the sources).
// It reports the encoder as unavailable (negative results), so the recorder's error path runs.
package com.neusoft.bookengine.engine;

public class MP3Recorder {
    public static final int NOT_AVAILABLE = -1;

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
    }

    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return NOT_AVAILABLE;
    }

    public static int flush(byte[] mp3buf) {
        return NOT_AVAILABLE;
    }

    public static void close() {
    }
}
