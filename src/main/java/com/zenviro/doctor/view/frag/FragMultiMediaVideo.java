/*
 * Downloads the video named by the "url" argument into Constants.videoDir under its last path
 * segment, shows a percentage while loading, and then plays it from that file. A file that is
 * already present is played at once. Tapping the player switches between a full-size layout and
 * one 240 dp high, but only taps after an arming tap count. A playback error deletes the cached
 * file and downloads it once more, with tempName and downloadedAgain carrying that state into
 * onError.
 */
package com.zenviro.doctor.view.frag;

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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.CustomVideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FragMultiMediaVideo extends BaseFragment implements MediaPlayer.OnErrorListener{

	private String url;
	private CustomVideoView vv_player;
	private RelativeLayout rl_player;
	private boolean fullScreen;
	ProgressBar pb_progress;
	TextView tv_progress;
	private String tempName;
	/**
	 * Never reset, so each fragment instance retries a broken file at most once.
	 */
	private boolean downloadedAgain;
	private Handler mHandler = new Handler();
	
	@Override
	public int getContentView() {
		return R.layout.fragment_multi_media_video;
	}

	@Override
	public void findViews() {
		vv_player=(CustomVideoView) findViewById(R.id.vv_player);
		rl_player=(RelativeLayout) findViewById(R.id.rl_player);
		pb_progress=(ProgressBar) findViewById(R.id.pb_progress);
		tv_progress=(TextView) findViewById(R.id.tv_progress);
	}

	@Override
	public void addListener() {
		rl_player.setOnClickListener(this);
		vv_player.setOnErrorListener(this);
	}

	@Override
	public void processLogic() {
		Bundle arguments = getArguments();
		url=arguments.getString("url");
		if(!TextUtils.isEmpty(url)){
			// Takes everything after the last slash, so ".../clips/v1.mp4" becomes "v1.mp4". A url
			// with no slash is used whole, since -1 + 1 is 0.
			String fileName=url.substring(url.lastIndexOf("/")+1, url.length());
			downloadVideo(url, fileName);
			tempName=fileName;
		}
		
		
	}
	private void downloadVideo(String url,final String fileName){
		// The path is joined with no separator added, so any separator must come from
		// Constants.videoDir.
		File localPath=new File(Constants.videoDir+fileName);
		if(!localPath.exists()){
			HttpUtils utils = new HttpUtils();
			utils.download(url, Constants.videoDir+fileName,true,new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.GONE);
					playVideo(fileName);
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.GONE);
					// A failed download only hides the progress views and shows a toast; nothing
					// retries it here.
					UiUtils.showShortToast(mContext, "视频缓冲失败，请稍候重试！");
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					pb_progress.setVisibility(View.VISIBLE);
					tv_progress.setVisibility(View.VISIBLE);
					// The percentage is current over total as a double, scaled by 100 and
					// truncated: 512 of 2048 bytes shows "25%".
					tv_progress.setText((int) (((double)current/total)*100)+"%");
				}
			});
		}else{
			playVideo(fileName);
		}
	}
	final void playVideo(String fileName){
		Uri uri = Uri.parse(Constants.videoDir+fileName);
		MediaController mediacontroller = new MediaController(mContext);
		// The controller is attached but hidden, so no playback controls appear over the video.
		mediacontroller.setVisibility(View.GONE);
		vv_player.setMediaController(mediacontroller);
		vv_player.setVideoURI(uri);
		vv_player.start();
		vv_player.requestFocus();
	}
	/**
	 * The first tap on rl_player only arms this flag, and a Timer clears it after 2000 ms. Taps
	 * while it is set switch the layout, so after arming, every tap within the window switches it.
	 */
	boolean isEffective=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_player:
			if(!isEffective){
				isEffective=true;
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isEffective=false;
					}
				}, 2000);
				return;
			}
			// Full screen pins the player to all four parent edges; the other state is parent
			// width, 240 dp high and centered.
			if(!fullScreen){
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rl_player.setLayoutParams(layoutParams);
				fullScreen=true;
			}else{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,UiUtils.dpToPx(mContext, 240.0F));
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_player.setLayoutParams(layoutParams );
				fullScreen=false;
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		File file = new File(Constants.videoDir+tempName);
		// A cached file is deleted and fetched again, once; without one, or when the new copy
		// fails too, a toast is shown. Returning true marks the error as handled, so VideoView
		// shows no dialog of its own.
		if(file.exists() && !downloadedAgain){
			downloadedAgain=true;
			file.delete();
			downloadVideo(url, tempName);
		}else{
			UiUtils.showShortToast(mContext, "该视频暂时无法播放，请稍候再试！");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 500);
			
		}
		return true;
	}
}
