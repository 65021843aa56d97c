/*
 * Runs the guide: five full-screen images in a ViewPager with a dot indicator below. processLogic
 * wipes the preferences held in the inherited sharedPreferencesUtil and then points that field at
 * the "version" preferences. A leftward drag on the last image stores the app's version code there
 * under "versionCode", opens LoginActivity and finishes the guide. The dot of the selected page is
 * drawn as selected and every other dot as unselected.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.GuidePagerAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.AppUtil;
import com.zenviro.doctor.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuidePageActivity extends BaseActivity {

	private ViewPager vp_guide;
	/**
	 * Raw x of the latest ACTION_DOWN on the last page; the move handler measures the drag from
	 * it.
	 */
	float             lastX;
	/**
	 * This array sets both the pages and the dots, so adding an entry adds one page and one dot.
	 */
	private int guide[] = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3,
			R.drawable.guide_page_4, R.drawable.guide_page_5};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_guide);
		setAllowFullScreen(true);
	}

	@Override
	protected void findViews() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
	}

	@Override
	protected void addListener() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void processLogic() {
		// This clears the preferences the base class had opened, so it must run before the field
		// is replaced on the next line; otherwise "version" would be wiped instead.
		sharedPreferencesUtil.clear();
		sharedPreferencesUtil = new PreferencesUtil(this, "version");
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < guide.length; i++) {
			View view = View.inflate(this, R.layout.activity_guide_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_guide_item);
			iv.setImageResource(guide[i]);
			if (i == guide.length - 1) {
				// 在最后一页向左滑动时进入登录页
				iv.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN: {
								lastX = event.getRawX();
								break;
							}

							case MotionEvent.ACTION_MOVE: {
								float nowX = event.getRawX();
								// A leftward drag of 5 px or more triggers the exit. For example,
								// a move from 300 to 294 gives -6.
								float dis = nowX - lastX;
								// isFinishing() stops later move events of the same drag from
								// starting LoginActivity again.
								if (dis <= -5 && !isFinishing()) {
									sharedPreferencesUtil.put("versionCode", AppUtil.getVersionCode(getBaseContext()));
									startActivity(new Intent(getBaseContext(), LoginActivity.class));
									finish();
								}

								break;
							}

						}
						// Consuming ACTION_DOWN is what makes the following ACTION_MOVE events of
						// the gesture arrive here.
						return true;
					}
				});
			}
			views.add(view);
		}

		// 加载pager下部的圆点指示器
		LinearLayout ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		final ImageView[] dotViews = new ImageView[guide.length];
		// 创建了一个 LinearLayout.LayoutParams，该对象用于放置生成的ImageView对象
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(15, 15);
		layParams.setMargins(4, 3, 4, 3);
		for (int i = 0; i < guide.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(layParams);
			dotViews[i] = imageView;
			ll_dots.addView(imageView);

			// The pager opens on page 0, so only its dot starts selected.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.ic_guide_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.ic_guide_unselected);
			}
		}

		vp_guide.setAdapter(new GuidePagerAdapter(views));
		vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentPager) {
				// 每次切换page都先把所有圆点设为未选状态
				for (int i = 0; i < dotViews.length; i++) {
					dotViews[i].setBackgroundResource(R.drawable.ic_guide_unselected);
				}
				// 最后再调整当前查看的page位置的点为选定状态
				dotViews[currentPager].setBackgroundResource(R.drawable.ic_guide_selected);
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
