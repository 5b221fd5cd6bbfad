package cc.miterio.wioi.camera.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the phone microphone (8 kHz, 16 bit, mono) on its own thread and hands every chunk of
 * {@link #CHUNK_SIZE} bytes to an {@link AudioRecordResult} (the play screen, which sends it to the
 * camera while talking).
 */
public class CustomAudioRecorder {

	private static final String TAG = "CustomAudioRecorder";
	public static final int SAMPLE_RATE = 8000;
	/** 40 ms of audio. */
	public static final int CHUNK_SIZE = 640;

	/** Receiver of the recorded chunks. */
	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private final AudioRecordResult result;
	private volatile boolean recording = false;
	private Thread thread;

	public CustomAudioRecorder(AudioRecordResult result) {
		this.result = result;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Starts recording (once). */
	public synchronized void StartRecord() {
		if (recording) {
			return;
		}
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, "CustomAudioRecorder");
		thread.start();
	}

	/** Stops recording and waits briefly for the thread. */
	public void StopRecord() {
		Thread t;
		synchronized (this) {
			if (!recording) {
				return;
			}
			recording = false;
			t = thread;
			thread = null;
		}
		if (t != null) {
			try {
				t.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		AudioRecord audioRecord = null;
		try {
			int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(min, CHUNK_SIZE * 4));
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "microphone not available");
				recording = false;
				return;
			}
			audioRecord.startRecording();
			while (recording) {
				byte[] chunk = new byte[CHUNK_SIZE];
				int len = audioRecord.read(chunk, 0, CHUNK_SIZE);
				if (len > 0 && result != null) {
					result.AudioRecordData(chunk, len);
				} else if (len <= 0) {
					Thread.sleep(40);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "record: " + e);
			recording = false;
		} finally {
			if (audioRecord != null) {
				try {
					audioRecord.stop();
				} catch (Exception e) {
					// not recording
				}
				audioRecord.release();
			}
		}
	}
}
