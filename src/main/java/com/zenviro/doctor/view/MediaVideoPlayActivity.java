/*
 * Plays a video named by the "video" intent extra, caching it in Constants.videoDir under the last
 * segment of the URL. onCreate derives that name and calls downloadVideo. downloadVideo plays an
 * existing cached file at once, or else downloads it with xUtils HttpUtils, showing percent
 * progress, and plays it on success. onError handles a playback failure by deleting the cached
 * copy and downloading it again once; after that it shows a toast and finishes. Taps on the player
 * container toggle between full screen and a 240 dp band, but only when a tap follows an earlier
 * one within two seconds.
 */
package com.zenviro.doctor.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.CustomVideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MediaVideoPlayActivity extends Activity implements MediaPlayer.OnErrorListener,View.OnClickListener {

	private CustomVideoView vv_player;
	private RelativeLayout rl_player;
	ProgressBar pb_progress;
	TextView tv_progress;

	/**
	 * Used only to post the delayed finish after an unrecoverable playback error.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Both stay null when the extra is empty; onError then looks for a file literally named "null"
	 * in the video folder.
	 */
	private String url,tempName;

	private boolean fullScreen;
	/**
	 * Armed by a first tap and cleared by a Timer thread 2000 ms later; while it is armed, each
	 * further tap toggles the layout.
	 */
	boolean isEffective = false;
	/**
	 * Limits onError to a single delete-and-download retry per screen.
	 */
	private boolean downloadedAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		vv_player = (CustomVideoView) findViewById(R.id.vv_player);
		rl_player = (RelativeLayout) findViewById(R.id.rl_player);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		url = getIntent().getStringExtra("video");
		if (!TextUtils.isEmpty(url)) {
			// For "a/b/clip.mp4" the name is "clip.mp4"; a URL with no slash gives lastIndexOf of
			// -1, so the whole string is used.
			String fileName = url.substring(url.lastIndexOf("/")+ 1, url.length());
			downloadVideo(url,fileName);
			// Set after the call, but the asynchronous path and onError read it only later, and
			// the synchronous play path takes the name as a parameter.
			tempName = fileName;
		}
		rl_player.setOnClickListener(this);
		vv_player.setOnErrorListener(this);
	}

	private void downloadVideo(String url,final String fileName) {
		File file = new File(Constants.videoDir+ fileName);
		if(!file.exists()){
			HttpUtils httpUtils = new HttpUtils();
			// Progress views are shown only from onLoading, so a cache hit never shows them.
			httpUtils.download(url,Constants.videoDir+ fileName, true, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.GONE);
					playVideo(fileName);
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.GONE);
					UiUtils.showShortToast(MediaVideoPlayActivity.this,"视频缓冲失败，请稍候重试！");
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					super.onLoading(total, current, isUploading);
					pb_progress.setVisibility(View.VISIBLE);
					tv_progress.setVisibility(View.VISIBLE);
					// For example, 512 of 2048 bytes gives 25.0, shown as "25%"; the int cast
					// truncates, so 99.9 shows 99.
					tv_progress.setText((int)(current/(double)total*100)+ "%");
				}
			});
		}else{
			playVideo(fileName);
		}
	}

	final void playVideo(String tempName) {
		Uri uri = Uri.parse(Constants.videoDir + tempName);
		MediaController mediaController = new MediaController(this);
		// The controller is attached but hidden, so no playback controls appear on screen.
		mediaController.setVisibility(View.GONE);
		vv_player.setMediaController(mediaController);
		vv_player.setVideoURI(uri);
		vv_player.start();
		vv_player.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_player:
			// A single tap only arms the window; the layout changes only on a second tap within
			// two seconds.
			if(!isEffective){
				isEffective = true;
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						isEffective = false;
					}
				}, 2000);
			}else{
				if(!fullScreen){
					// All four parent-edge rules together stretch the container over the whole
					// parent.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rl_player.setLayoutParams(params);
					fullScreen = true;
				}else{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							UiUtils.dpToPx(this, 240f));
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					rl_player.setLayoutParams(params);
					fullScreen = false;
				}
			}
			break;
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		File file = new File(Constants.videoDir+ tempName);
		// A failing cached file is deleted and downloaded again, once; with no file, or when the
		// new copy fails too, a toast is shown and the screen closes after 500 ms.
		if (file.exists() && !downloadedAgain) {// 删除缓存文件，重新下载
			// The flag is set before the delete and download, so an error from the new copy falls
			// through to the toast.
			downloadedAgain = true;
			file.delete();
			downloadVideo(url, tempName);
		}else{
			UiUtils.showShortToast(MediaVideoPlayActivity.this,"该视频暂时无法播放，请稍候再试！");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		}
		// Returning true reports the error as handled, so VideoView does not also call a
		// completion listener.
		return true;
	}
}
