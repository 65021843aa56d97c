/*
 * Shows a full-screen, swipeable pager of media items built from one of two Intent extras: a list
 * of URL strings or a serialized MedicalRecordImageList. processLogic reads both extras and
 * creates one fragment per item: audio, video or image. When there is more than one item it adds a
 * row of page dots, then hands every fragment to a MultimediaPagerAdapter. Audio fragments
 * register through setMediaPlayControl so that the page listener can stop playback when the page
 * changes.
 */
package com.zenviro.doctor.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.MultimediaPagerAdapter;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.domain.MedicalRecordImageList;
import com.zenviro.doctor.view.frag.FragMultiMediaImage;
import com.zenviro.doctor.view.frag.FragMultiMediaRecorder;
import com.zenviro.doctor.view.frag.FragMultiMediaVideo;

import java.util.ArrayList;
import java.util.List;

public class MultimediaGalleryActivity extends BaseFragmentActivity {

	private ViewPager vp_multimedia;
	private LinearLayout ll_dots;
	private ImageView iv_back;
	// 记录medicalrecordImage列表中的数据，位置，类型，以及字符串类型的URL
	private MedicalRecordImageList medicalRecordImageList;
	/**
	 * Reused on every pass of the record loop; after the loop it holds the last record that was
	 * converted.
	 */
	private MedicalRecordImage currentRecord;
	private List<String>  urls;
	/**
	 * Start page taken from the MedicalRecordImageList; it is used only when no URL list was
	 * supplied.
	 */
	private int position;
	/**
	 * Start page in URL mode, read from the "position" extra, which defaults to 0.
	 */
	private int currentPage;

	@Override
	protected void loadViewLayout() {
		setAllowFullScreen(true);
		setContentView(R.layout.activity_multi_media_gallery);
	}

	@Override
	protected void findViews() {
		vp_multimedia = (ViewPager) findViewById(R.id.vp_multimedia);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void addListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Either extra may be absent, in which case its branch below is skipped.
		urls =  getIntent().getStringArrayListExtra("url");	
		medicalRecordImageList = (MedicalRecordImageList) getIntent().getExtras().getSerializable("MedicalRecordImageList");
		
		currentPage = getIntent().getIntExtra("position", 0);
		List<Fragment> fragments = new ArrayList<Fragment>();
		if (urls != null && urls.size() > 0) {
			for (int m = 0; m < urls.size(); m++) {
				Fragment fragment = null;
				// The suffix checks match exact text only, so just the listed lower- and
				// upper-case forms count as audio; for example "a.Mp3" falls through to the image
				// fragment.
				if (urls.get(m).endsWith(".amr") || urls.get(m).endsWith(".AMR")|| urls.get(m).endsWith(".mp3") || urls.get(m).endsWith(".MP3")) {
					fragment = new FragMultiMediaRecorder();
					// Each new audio fragment replaces the previous one here, so the field refers
					// to the last audio item created.
					setMediaPlayControl((MediaPlayControl) fragment);
				} else if (urls.get(m).endsWith(".mp4") || urls.get(m).endsWith(".MP4")) {
					fragment = new FragMultiMediaVideo();

				} else {
					fragment = new FragMultiMediaImage();

				}
				// In URL mode the fragment receives only its URL string, under the key "url".
				Bundle args = new Bundle();

				args.putString("url", urls.get(m));
				fragment.setArguments(args);
				fragments.add(fragment);
			}
			// Dots are added only for two or more items, so a single item shows no indicator.
			if (urls.size() > 1) {
				final ImageView[] views = new ImageView[urls.size()];
				// All dots share one 15x15 pixel params object, with margins of 4 horizontally and
				// 3 vertically.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.setMargins(4, 3, 4, 3);
				for (int i = 0; i < urls.size(); i++) {
					ImageView iv_dot = new ImageView(MultimediaGalleryActivity.this);
					iv_dot.setLayoutParams(params);
					views[i] = iv_dot;
					ll_dots.addView(iv_dot);
					if (i == currentPage) {
						iv_dot.setBackgroundResource(R.drawable.dot_green);
					} else {
						iv_dot.setBackgroundResource(R.drawable.dot_gray);
					}
				}
				views[currentPage].setBackgroundResource(R.drawable.dot_green);
				// On each selected page, every dot is reset to gray, the selected dot turns green,
				// and any registered audio playback is stopped.
				vp_multimedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int page) {
						for (int i = 0; i < views.length; i++) {
							views[i].setBackgroundResource(R.drawable.dot_gray);
						}
						views[page].setBackgroundResource(R.drawable.dot_green);
						// Playback stops on every page change, including a swipe onto the audio
						// page itself.
						if (mediaPlayControl != null) {
							mediaPlayControl.stopMediaPlay();
						}
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}
		}
		if (medicalRecordImageList != null) {
			List<MedicalRecordImage> list = medicalRecordImageList.getList();
			// This index drives both the initial green dot and the start page in record mode.
			this.position = medicalRecordImageList.getPosition();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size()-1; i++) {
					Fragment fragment = null;
					currentRecord = list.get(i);
					// For types 0 and 1 the record carries a relative path; the server prefix is
					// prepended in place on the record, so the fragment receives the full URL.
					if (currentRecord.getType() == 0 || currentRecord.getType() == 1) {
						String imageurl = currentRecord.getImageurl();
						currentRecord.setImageurl("https://www.medapp.example/"+imageurl);
					}
					// Only lower-case .amr and .mp3 count as audio here, and there is no video
					// branch, so every other record gets the image fragment.
					if (currentRecord.getImageurl().endsWith(".amr") || currentRecord.getImageurl().endsWith(".mp3")) {
						fragment = new FragMultiMediaRecorder();
						setMediaPlayControl((MediaPlayControl) fragment);
					} else {
						fragment = new FragMultiMediaImage();
					}
					Bundle args = new Bundle();
					// In record mode the whole record is passed as a Serializable under
					// "medicalRecordImage" instead of a URL string.
					args.putSerializable("medicalRecordImage", currentRecord);
					fragment.setArguments(args);
					fragments.add(fragment);
				}
				if (list.size() > 1) {
					// The dot array is sized list.size()-1, matching the bound of the fragment
					// loop above.
					final ImageView[] views = new ImageView[list.size()-1];
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
					params.setMargins(4, 3, 4, 3);
					for (int i = 0; i < list.size()-1; i++) {
						ImageView iv_dot = new ImageView(MultimediaGalleryActivity.this);
						iv_dot.setLayoutParams(params);
						views[i] = iv_dot;
						ll_dots.addView(iv_dot);
						if (i == position) {
							iv_dot.setBackgroundResource(R.drawable.dot_green);
						} else {
							iv_dot.setBackgroundResource(R.drawable.dot_gray);
						}
					}
					views[position].setBackgroundResource(R.drawable.dot_green);
					// A ViewPager keeps only one listener set this way, so if both extras were
					// supplied this listener replaces the one set in URL mode.
					vp_multimedia.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int page) {
							for (int i = 0; i < views.length; i++) {
								views[i].setBackgroundResource(R.drawable.dot_gray);
							}
							views[page].setBackgroundResource(R.drawable.dot_green);
							if (mediaPlayControl != null) {
								mediaPlayControl.stopMediaPlay();
							}
						}
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
				}
			}
		}
		// Fragments are ordered with URL items first and record items after them.
		vp_multimedia.setAdapter(new MultimediaPagerAdapter(getSupportFragmentManager(), fragments));	
		// A non-empty URL list takes priority when choosing the start page.
		if (urls != null && urls.size() > 0) {
			vp_multimedia.setCurrentItem(currentPage);
		}else {
			vp_multimedia.setCurrentItem(position);			
		}
	}

	/**
	 * Stays null until an audio fragment is created, so the page listeners check it before
	 * stopping playback.
	 */
	MediaPlayControl mediaPlayControl;

	public void setMediaPlayControl(MediaPlayControl mediaPlayControl) {
		this.mediaPlayControl = mediaPlayControl;
	}

	/**
	 * Audio fragments are cast to this type when they are created, so FragMultiMediaRecorder must
	 * implement it or a ClassCastException is thrown.
	 */
	public interface MediaPlayControl {
		void stopMediaPlay();
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; then the back icon closes the gallery.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
