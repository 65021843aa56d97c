/*
 * Records an MP3 into Constants.soundDir under a name made from the creation time, then either
 * hands that name back to the caller or deletes the file. The recorder is built with the activity,
 * and processLogic gives it a Handler whose messages drive the UI. Messages 1 and 4 switch the
 * start label to "停止" and restart the timer. Message 2 shows the finish button and stops the
 * timer. The start button's own label decides which action a press takes. Cancel and back both
 * stop any recording and delete the file.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.util.BitmapSaver;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.media.MP3Recorder;

import java.io.File;

public class MediaRecorderActivity extends BaseActivity {

	Chronometer chr_time;
	TextView tv_start;
	TextView tv_finish;

	private TextView tv_cancel;

	/**
	 * Millisecond timestamp plus extension, for example 1234567890123.mp3; the same name is used
	 * again to rebuild the path in onClick and deleteCache.
	 */
	private String fileName = System.currentTimeMillis() + ".mp3";
	private MP3Recorder mRecorder = new MP3Recorder(Constants.soundDir+ fileName, 8000);

	@Override
	protected void loadViewLayout() {
		setAllowFullScreen(true);
		setContentView(R.layout.activity_media_recorder);
	}

	@Override
	protected void findViews() {
		chr_time = (Chronometer) findViewById(R.id.chr_time);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
	}

	@Override
	protected void addListener() {
		tv_cancel.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void processLogic() {
		// When the card is missing, no Handler is set, so recorder messages never change the label
		// or timer.
		if (!BitmapSaver.isSdCardAvailable()) {
			UiUtils.showShortToast(this, "SD卡不存在或者SD卡不可用！");
		} else {
			File file = new File(Constants.soundDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			mRecorder.setHandle(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Codes 1 and 4 both switch to the recording look; code 2 ends it and offers
					// the finish button.
					switch (msg.what) {
					case 1:
					case 4:
						tv_start.setText("停止");
						Drawable drawable = getResources().getDrawable(R.drawable.ic_recorder_pause);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						tv_start.setCompoundDrawables(null, drawable, null, null);
						chr_time.setBase(SystemClock.elapsedRealtime());
						chr_time.start();
						break;
					case 2:
						tv_finish.setVisibility(View.VISIBLE);
						chr_time.stop();
						break;
					}
					super.handleMessage(msg);
				};
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel:
			deleteCache();
			finish();
			break;
		case R.id.tv_start:
			// The label text is the state: "开始" starts recording, and "停止" is set only by the
			// Handler after the recorder reports back.
			if ("开始".equals(tv_start.getText().toString().trim())) {
				mRecorder.start();
			} else if ("停止".equals(tv_start.getText().toString().trim())&& mRecorder.isRecording()) {
				if (mRecorder.isPaus()) {
					mRecorder.restore();
				} else {
					mRecorder.stop();
				}
				tv_start.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tv_finish:
			File file = new File(Constants.soundDir + fileName);
			if (file.exists()) {
				Intent intent = new Intent();
				intent.putExtra("result", fileName);
				// Result code 200 carries only the file name, not the directory; if the file is
				// missing, the screen closes without setting a result.
				setResult(200, intent);
			}
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		deleteCache();
		super.onBackPressed();
	}
	
	private void deleteCache(){
		File file = new File(Constants.soundDir + fileName);
		// Recording is stopped before the file is deleted, both while it is running and while it
		// is paused.
		if (mRecorder.isRecording() || mRecorder.isPaus()) {
			mRecorder.stop();
		}
		if (file.exists()){
			file.delete();
		}
	}
}
