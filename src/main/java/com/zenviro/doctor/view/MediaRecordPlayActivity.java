/*
 * Plays back one audio file whose path comes from the "record" intent extra, using a single image
 * button whose view tag switches between "Play" and "Pause". A press while the tag is "Play"
 * resets the chronometer to zero, starts it, and opens a new MediaPlayer on the path. A second
 * press, playback completion or a failed setup puts the icon, tag and timer back to idle. mPlayer
 * is released when playback is stopped, when setup fails and in onDestroy.
 */
package com.zenviro.doctor.view;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

import java.io.IOException;

public class MediaRecordPlayActivity extends BaseActivity {

	private MediaPlayer mPlayer;

	ImageView iv_play;
	Chronometer chr_timer;
	/**
	 * Path read once in processLogic; it stays null when the intent has no "record" extra.
	 */
	private String record;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_media_recorder_play);
		setShownTitle("");
		setRightImage(R.drawable.ic_trash);
	}

	@Override
	protected void findViews() {
		iv_play = (ImageView) findViewById(R.id.iv_play);
		chr_timer = (Chronometer) findViewById(R.id.chr_timer);
	}

	@Override
	protected void addListener() {
		iv_play.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		record = getIntent().getStringExtra("record");
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_play:
			// Any tag other than "Play", including no tag at all, takes the stop branch, so the
			// button must start out tagged "Play" for the first press to play.
			if("Play".equals(v.getTag())){
				v.setTag("Pause");
				iv_play.setImageResource(R.drawable.ic_recorder_play_pause);
				chr_timer.setBase(SystemClock.elapsedRealtime());
				chr_timer.start();
				// With no path, only the icon and timer change and no player is created, so a
				// later stop press finds mPlayer null.
				if (record != null) {
					mPlayer = new MediaPlayer();
					try {
						mPlayer.setDataSource(record);
						mPlayer.prepare();
						mPlayer.start();
						// The callback resets the shared button and timer, then stops and releases
						// the player it receives.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								iv_play.setImageResource(R.drawable.ic_recorder_play_play);
								iv_play.setTag("Play");
								chr_timer.stop();
								chr_timer.setBase(SystemClock.elapsedRealtime());
								mp.stop();
								mp.release();
							}
						});
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
						// A file that cannot be played leaves the button and timer idle again.
						iv_play.setImageResource(R.drawable.ic_recorder_play_play);
						v.setTag("Play");
						chr_timer.stop();
						mPlayer.release();
						mPlayer = null;
					}
				}
			}else{
				iv_play.setImageResource(R.drawable.ic_recorder_play_play);
				v.setTag("Play");
				chr_timer.stop();
				chr_timer.setBase(SystemClock.elapsedRealtime());
				// mPlayer is null here when no path was given or setup failed, so the null check
				// keeps the stop press from throwing.
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
