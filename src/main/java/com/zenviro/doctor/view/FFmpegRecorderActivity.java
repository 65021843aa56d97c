/*
 * Records a video with the camera and MediaRecorder and publishes it together with a text
 * description. The BaseActivity hooks lay out the screen, find the views, wire the record button,
 * the right-hand title text and the preview surface callback, and ensure the video directory
 * exists. The camera is opened in onResume and released in onPause, after stopping any recording.
 * The record button toggles between startRecord and stopRecord. The right-hand text stops any
 * recording and uploads; after a successful upload the new record is broadcast to the video list
 * and the screen closes.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.Education;
import com.zenviro.doctor.util.LoginController;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 录制并发布视频：相机和MediaRecorder录成mp4，和说明一起上传，发布后通知我的视频列表
 */
public class FFmpegRecorderActivity extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView sv_preview;
	private Chronometer chr_time;
	private TextView tv_record;
	private EditText et_content;

	private Camera camera;
	private MediaRecorder mediaRecorder;
	private boolean isRecording;
	/** 录好的视频文件 */
	private File videoFile;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ffmpeg_recorder);
		setShownTitle(R.string.video_record_title);
		setRightText(R.string.published);
	}

	@Override
	protected void findViews() {
		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
		chr_time = (Chronometer) findViewById(R.id.chr_time);
		tv_record = (TextView) findViewById(R.id.tv_record);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void addListener() {
		tv_record.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		sv_preview.getHolder().addCallback(this);
	}

	@Override
	protected void processLogic() {
		// The directory is created up front because the recorder writes its output file straight
		// into it.
		File dir = new File(Constants.videoDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening fails, for example because the camera is busy, camera stays null, so
			// startRecord refuses and surfaceCreated skips the preview.
			camera = Camera.open();
			// Rotates the preview 90 degrees, matching the orientation hint given to the recorder.
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			camera = null;
			UiUtils.showShortToast(this, R.string.video_record_no_camera);
		}
	}

	@Override
	protected void onPause() {
		// Recording is stopped before the camera is released, because releaseRecorder locks the
		// camera and needs it still open.
		if (isRecording) {
			stopRecord();
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview starts only if the camera opened.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_record:
			if (isRecording) {
				stopRecord();
			} else {
				startRecord();
			}
			break;
		case R.id.tv_right:
			if (isRecording) {
				// Stops first so the file is finished before it is uploaded.
				stopRecord();
			}
			publish();
			break;
		default:
			break;
		}
	}

	private void startRecord() {
		if (camera == null) {
			UiUtils.showShortToast(this, R.string.video_record_no_camera);
			return;
		}
		// 重录时删掉上一段
		if (videoFile != null && videoFile.exists()) {
			videoFile.delete();
		}
		videoFile = new File(Constants.videoDir + System.currentTimeMillis() + ".mp4");
		// Unlocking hands the camera to MediaRecorder; releaseRecorder locks it back for the
		// activity.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		// MediaRecorder needs this order: camera and sources, then output format, then encoders
		// and output file, then prepare and start.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// Marks the file to play rotated 90 degrees, so it shows upright like the preview.
		mediaRecorder.setOrientationHint(90);
		mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
		mediaRecorder.setPreviewDisplay(sv_preview.getHolder().getSurface());
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// On a failed prepare or start, the recorder is released and the camera relocked, and
			// isRecording stays false.
			releaseRecorder();
			UiUtils.showShortToast(this, R.string.video_record_failure);
			return;
		}
		isRecording = true;
		tv_record.setText(R.string.video_record_stop);
		// The chronometer restarts from zero for each take.
		chr_time.setBase(SystemClock.elapsedRealtime());
		chr_time.start();
	}

	private void stopRecord() {
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短，文件不可用
			videoFile.delete();
		}
		// Release and relock happen whether or not stop succeeded.
		releaseRecorder();
		isRecording = false;
		chr_time.stop();
		tv_record.setText(R.string.video_record_start);
	}

	private void releaseRecorder() {
		mediaRecorder.release();
		mediaRecorder = null;
		camera.lock();
	}

	/**
	 * 上传视频，成功后把新视频广播给我的视频列表
	 */
	private void publish() {
		// If nothing was recorded, or a take was deleted as too short, the user is asked to record
		// first.
		if (videoFile == null || !videoFile.exists()) {
			UiUtils.showShortToast(this, R.string.video_record_first);
			return;
		}
		RequestParams params = new RequestParams();
		// The description is trimmed and URL-encoded for the server.
		params.addBodyParameter("content", StringUtils.encode(et_content.getText().toString().trim()));
		params.addBodyParameter("file", videoFile);
		new LoginController(this, "https://www.medteam.example/app/mobileedu4insert.do", params,
				new LoginController.LoadListener() {

					@Override
					public void onLoadSuccess(JSONObject result) {
						// Status 1 carries the new record as a JSON string under success. It is
						// parsed into Education and broadcast with the CHANGE_NUM action before
						// the screen finishes. Any other status shows the failure toast.
						if (1 == result.optInt("status")) {
							Education education = new Gson().fromJson(result.optString("success"), Education.class);
							Intent intent = new Intent(MyVideoActivity.CHANGE_NUM);
							intent.putExtra("education", education);
							sendBroadcast(intent);
							finish();
						} else {
							UiUtils.showShortToast(FFmpegRecorderActivity.this, R.string.video_publish_failure);
						}
					}

					@Override
					public void onLoadFailure(String errorMsg) {
						UiUtils.showShortToast(FFmpegRecorderActivity.this, R.string.video_publish_failure);
					}
				}).sendRequest();
	}
}
