/*
 * Shows two swipeable tabs, a message list and a post list, with a tab strip above the pager.
 * processLogic attaches the adapter to the pager and then the indicator to the pager, and the
 * TITLE array fixes both the tab labels and the page count.
 */
package com.zenviro.doctor.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.view.frag.FragmentMyBlog;
import com.zenviro.doctor.view.frag.FragmentMyMessage;
import com.viewpagerindicator.TabPageIndicator;

public class AtMeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Its length is the page count; index 0 pairs with the message fragment and index 1 with the
	 * post fragment in getItem.
	 */
	private static final String[] TITLE = new String[] { "我的消息", "我的帖子" };

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_at_me);
		setShownTitle(R.string.at_me);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void processLogic() {
		TabPageIndicatorAdapter mTabAdapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter goes on first because the indicator reads its page titles from the pager's
		// adapter.
		mViewPager.setAdapter(mTabAdapter);

		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FragmentMyMessage();
				break;
			case 1:
				fragment = new FragmentMyBlog();
				break;
			default:
				fragment = new FragmentMyMessage();
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
}
