/*
 * Shows a full-screen pager of images whose URL strings come in the "picUrls" extra, opening at
 * the "currentPage" index. processLogic turns each URL into a FragMultiMediaImage that holds the
 * URL in its "url" argument. It then builds one dot per image below the pager and keeps the dot of
 * the shown page green as pages change. With no URLs, neither the pager adapter nor the dots are
 * set up. The back icon closes the screen.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.FragmentPagerListAdapter;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.view.frag.FragMultiMediaImage;
import com.zenviro.doctor.view.ui.ExtendedViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 相册展示
 */
public class GalleryActivity extends BaseFragmentActivity {

	private ImageView               iv_back;
	private ExtendedViewPager       vp_photos;
	private List<Fragment>          fragList;
	private int                     currentPage;
	private ArrayList<String>       picUrls;
	/** sd卡根目录路径 */
	String                          cachePath = Environment.getExternalStorageDirectory() + "";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_medical_detail_gallery);
		setAllowFullScreen(true);

		Intent intent = getIntent();
		// Defaults to 0 and must be less than the number of URLs, because views[currentPage] is
		// indexed below without a check.
		currentPage = intent.getIntExtra("currentPage", 0);
		picUrls = intent.getStringArrayListExtra("picUrls");
	}

	@Override
	protected void findViews() {
		vp_photos = (ExtendedViewPager) findViewById(R.id.vp_photos);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void addListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		fragList = new ArrayList<Fragment>();
		if (picUrls != null && picUrls.size() > 0) {
			// The list is wrapped in a JSONArray and read back one element at a time; each element
			// came from a String list, so the cast holds.
			JSONArray array = new JSONArray(picUrls);
			for (int i = 0; i < array.length(); i++) {
				FragMultiMediaImage fragment = new FragMultiMediaImage();
				Bundle bundle = new Bundle();
				try {
					bundle.putString("url", (String) array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fragment.setArguments(bundle);
				fragList.add(fragment);
			}

			// 加载pager下部的圆点指示器
			LinearLayout ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
			final ImageView[] views = new ImageView[picUrls.size()];
			// 创建了一个 LinearLayout.LayoutParams，该对象用于放置生成的ImageView对象
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(15, 15);
			layParams.setMargins(4, 3, 4, 3);
			for (int i = 0; i < picUrls.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(layParams);
				views[i] = imageView;
				ll_dots.addView(imageView);

				// The starting page's dot begins green and the rest begin gray.
				if (i == currentPage) {
					imageView.setBackgroundResource(R.drawable.dot_green);
				} else {
					imageView.setBackgroundResource(R.drawable.dot_gray);
				}
			}

			vp_photos.setAdapter(new FragmentPagerListAdapter(getSupportFragmentManager(), fragList));
			// The adapter is set first, so the pager has pages when setCurrentItem moves to the
			// starting one.
			vp_photos.setCurrentItem(currentPage);
			views[currentPage].setBackgroundResource(R.drawable.dot_green);
			vp_photos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int currentPager) {
					// 每次切换page都先把所有圆点设为未选状态
					for (int i = 0; i < views.length; i++) {
						views[i].setBackgroundResource(R.drawable.dot_gray);
					}
					// 最后再调整当前查看的page位置的点为选定状态
					views[currentPager].setBackgroundResource(R.drawable.dot_green);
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

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

}
