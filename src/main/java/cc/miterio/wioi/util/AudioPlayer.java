package cc.miterio.wioi.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the camera's sound: a thread takes PCM chunks (8 kHz, 16 bit, mono) from a
 * {@link CustomBuffer} and writes them to an AudioTrack until {@link #AudioPlayStop()}.
 */
public class AudioPlayer {

	private static final String TAG = "AudioPlayer";
	public static final int SAMPLE_RATE = 8000;

	private final CustomBuffer audioBuffer;
	private volatile boolean playing = false;
	private Thread thread;

	public AudioPlayer(CustomBuffer buffer) {
		this.audioBuffer = buffer;
	}

	public boolean isAudioPlaying() {
		return playing;
	}

	/** Starts the playing thread (once). */
	public synchronized boolean AudioPlayStart() {
		if (playing) {
			return true;
		}
		playing = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "AudioPlayer");
		thread.start();
		return true;
	}

	/** Stops the playing thread and waits briefly for it. */
	public void AudioPlayStop() {
		Thread t;
		synchronized (this) {
			if (!playing) {
				return;
			}
			playing = false;
			t = thread;
			thread = null;
		}
		if (t != null) {
			t.interrupt();
			try {
				t.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void play() {
		AudioTrack track = null;
		try {
			int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(min, 3200) * 2, AudioTrack.MODE_STREAM);
			track.play();
			while (playing) {
				CustomBufferData data = audioBuffer.RemoveData(100);
				if (data == null) {
					continue;
				}
				int len = Math.min(data.head.length, data.data.length);
				if (len > 0) {
					track.write(data.data, 0, len);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "audio play: " + e);
			// Without a usable AudioTrack the chunks are still taken, so the buffer does not fill.
			while (playing) {
				if (audioBuffer.RemoveData(100) == null) {
					continue;
				}
			}
		} finally {
			if (track != null) {
				try {
					track.stop();
				} catch (Exception e) {
					// not playing
				}
				track.release();
			}
		}
	}
}
