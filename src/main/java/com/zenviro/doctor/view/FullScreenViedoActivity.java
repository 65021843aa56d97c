/*
 * Plays, full screen, the video whose URI string arrives in the "uri" extra, with a
 * MediaController and the VideoView attached to each other. A progress bar covers loading and is
 * hidden once buffering reports a known duration, when playback ends, or on error. An error shows
 * one toast and closes the screen, and so does the narrow icon.
 */
package com.zenviro.doctor.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.UiUtils;

/**
 * 全屏播放活动
 */
public class FullScreenViedoActivity extends BaseActivity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener {

	VideoView         vv;
	MediaController   mediaController;
	ProgressBar       video_pb;
	private ImageView iv_narrow;
	/**
	 * Limits the error toast to one per activity even if onError fires more than once.
	 */
	private int       errorToastCount = 0;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_full_viedo);
		setAllowFullScreen(true);
	}

	@Override
	protected void findViews() {
		vv = (VideoView) findViewById(R.id.vv);
		video_pb = (ProgressBar) findViewById(R.id.video_pb);
		iv_narrow = (ImageView) findViewById(R.id.iv_narrow);
	}

	@Override
	protected void addListener() {
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);
		iv_narrow.setOnClickListener(this);
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				video_pb.setVisibility(View.GONE);
				// The controller is shown at the end so its controls appear without a tap.
				mediaController.show();
			}
		});
	}

	@Override
	protected void processLogic() {
		Uri videoUri = Uri.parse(getIntent().getStringExtra("uri"));
		mediaController = new MediaController(this, false);
		vv.setMediaController(mediaController);
		mediaController.setMediaPlayer(vv);
		vv.setVideoURI(videoUri);
		// start() may be called before preparation; VideoView begins playback once the player is
		// prepared.
		vv.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// A positive duration means the stream is loaded far enough for its length to be
				// known, so the spinner is hidden.
				if (vv.getDuration() > 0) {
					video_pb.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_narrow:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		video_pb.setVisibility(View.GONE);
		if (errorToastCount == 0) {
			UiUtils.showShortToast(FullScreenViedoActivity.this, "该视频暂时无法播放，请稍候重试！");
			errorToastCount++;
		}
		finish();
		// Returning true marks the error as handled, so VideoView shows no dialog of its own and
		// does not call the completion listener.
		return true;
	}

}
