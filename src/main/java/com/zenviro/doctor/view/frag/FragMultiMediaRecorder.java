/*
 * Plays one audio recording from a play button, with a Chronometer counting the time from zero.
 * The button's tag carries the state: a tap while it reads "Play" builds a fresh MediaPlayer,
 * picks its source from the arguments and starts it, and a tap with any other tag stops it. Each
 * player lives for one play. It is released on completion, on a failed start, on a second tap, in
 * onPause through stopMediaPlay, and in onDestroy. The gallery activity can also call
 * stopMediaPlay through MediaPlayControl.
 */
package com.zenviro.doctor.view.frag;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.util.ServerAddress;
import com.zenviro.doctor.view.MultimediaGalleryActivity;

import java.io.IOException;

public class FragMultiMediaRecorder extends BaseFragment implements MultimediaGalleryActivity.MediaPlayControl{
	ImageView iv_play;
	Chronometer chr_timer;
	MediaPlayer mPlayer;
	private String url;
	private MedicalRecordImage medicalRecordImage;
	@Override
	public int getContentView() {
		return R.layout.fragment_multi_media_recorder;
	}
	@Override
	public void findViews() {
		iv_play= (ImageView) findViewById(R.id.iv_play);
		chr_timer=(Chronometer) findViewById(R.id.chr_timer);
	}
	@Override
	public void addListener() {
		iv_play.setOnClickListener(this);
	}
	@Override
	public void processLogic() {
		Bundle arguments = getArguments();
		medicalRecordImage=(MedicalRecordImage) arguments.getSerializable("medicalRecordImage");
		url=arguments.getString("url");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_play:
			if("Play".equals(v.getTag())){
				v.setTag("Pause");
				iv_play.setImageResource(R.drawable.ic_recorder_play_pause);
				// Resetting the base to the current time makes the timer read from zero on each
				// play.
				chr_timer.setBase(SystemClock.elapsedRealtime());
				chr_timer.start();
				if(url!=null||medicalRecordImage!=null){
					mPlayer = new MediaPlayer();
					try {
						// A "url" is resolved through ServerAddress. A record of type 1 holds a
						// full path, and any other record type holds a name relative to
						// Constants.soundDir.
						if(url!=null)
							mPlayer.setDataSource(ServerAddress.resolve(url));
						else if(1==medicalRecordImage.getType())
							mPlayer.setDataSource(medicalRecordImage.getImageurl());
						else
							mPlayer.setDataSource(Constants.soundDir+"/"+medicalRecordImage.getImageurl());
						// A failure while setting the source or preparing leaves the button and
						// timer idle again.
						mPlayer.prepare();
						mPlayer.start();
						// On completion the button, tag and timer return to idle and the field is
						// cleared, so the next tap builds a new player.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								iv_play.setImageResource(R.drawable.ic_recorder_play_play);
								iv_play.setTag("Play");
								chr_timer.stop();
								chr_timer.setBase(SystemClock.elapsedRealtime());
								player.release();
								mPlayer.release();
								mPlayer=null;
							}
						});
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
						iv_play.setImageResource(R.drawable.ic_recorder_play_play);
						v.setTag("Play");
						chr_timer.stop();
						mPlayer.release();
						mPlayer=null;
					}
				}
			}else{
				iv_play.setImageResource(R.drawable.ic_recorder_play_play);
				v.setTag("Play");
				chr_timer.stop();
				chr_timer.setBase(SystemClock.elapsedRealtime());
				mPlayer.stop();
				mPlayer.release();
				mPlayer=null;
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		if(mPlayer!=null){
			mPlayer.release();
			mPlayer=null;
		}
		super.onDestroy();
	}
	@Override
	public void stopMediaPlay() {
		// Acts only while sound is playing; once completion has cleared the field there is nothing
		// to stop.
		if(mPlayer!=null&&mPlayer.isPlaying()){
			iv_play.setImageResource(R.drawable.ic_recorder_play_play);
			iv_play.setTag("Play");
			chr_timer.stop();
			chr_timer.setBase(SystemClock.elapsedRealtime());
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stopping here keeps the recording from playing on after the screen is left.
		stopMediaPlay();
	}

}
