// Stands in for the MP3 recorder library the voice-note screen uses (com.zenviro.media.MP3Recorder).
// It records the microphone through AudioRecord (16-bit mono at the given sample rate) into the given
// file on a background thread and tells the handler: 1 when recording has started, 2 when it has
// stopped and the file is complete, 4 when a paused recording goes on. Android has no MP3 encoder, so
// the file holds the sound as WAV (PCM), which MediaPlayer plays whatever the file is named.
package com.zenviro.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MP3Recorder {

	private static final int MSG_STARTED = 1;
	private static final int MSG_STOPPED = 2;
	private static final int MSG_RESTORED = 4;

	private final String path;
	private final int sampleRate;
	private Handler handler;
	private volatile boolean recording;
	private volatile boolean paused;
	private Thread thread;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isPaus() {
		return paused;
	}

	public void start() {
		if (recording) {
			return;
		}
		recording = true;
		thread = new Thread() {
			@Override
			public void run() {
				record();
			}
		};
		thread.start();
	}

	/**
	 * Ends the recording and returns once the file is complete and closed.
	 */
	public void stop() {
		recording = false;
		paused = false;
		Thread t = thread;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Goes on with a paused recording.
	 */
	public void restore() {
		if (paused) {
			paused = false;
			send(MSG_RESTORED);
		}
	}

	private void record() {
		int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
		AudioRecord audio = null;
		RandomAccessFile out = null;
		boolean done = false;
		try {
			audio = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IOException("microphone not available");
			}
			out = new RandomAccessFile(path, "rw");
			out.setLength(0);
			out.write(new byte[44]);
			audio.startRecording();
			send(MSG_STARTED);
			byte[] buf = new byte[size];
			while (recording) {
				int n = audio.read(buf, 0, buf.length);
				if (n < 0) {
					throw new IOException("microphone read error " + n);
				}
				if (!paused) {
					out.write(buf, 0, n);
				}
			}
			audio.stop();
			writeWavHeader(out);
			done = true;
		} catch (Exception e) {
			Log.e("MP3Recorder", "recording failed", e);
		} finally {
			if (audio != null) {
				audio.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("MP3Recorder", "closing failed", e);
				}
			}
		}
		recording = false;
		if (done) {
			send(MSG_STOPPED);
		} else {
			new File(path).delete();
		}
	}

	private void writeWavHeader(RandomAccessFile out) throws IOException {
		int data = (int) out.length() - 44;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVE".getBytes("US-ASCII"));
		header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1);
		header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes("US-ASCII")).putInt(data);
		out.seek(0);
		out.write(header.array());
	}

	private void send(int what) {
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}
}
