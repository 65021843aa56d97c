/*
 * Holds the patient tab: a ViewPager with the my-patients page and the new-patients page, plus two
 * text labels that act as tabs. Clicking a label moves the pager, and each page change marks the
 * matching label selected, so the labels and pages stay in step. The my-patients page reports taps
 * on its search bar back here through onSearchClick.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.FragmentParentPagerAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者标签：我的患者与新增患者两页
 */
public class FragmentPatients extends BaseFragment implements FragmentPatient.OnSearchClickListener, ViewPager.OnPageChangeListener {
	private ViewPager vp_patients;
	private TextView tv_my_patients;
	private TextView tv_new_patients;

	@Override
	public int getContentView() {
		return R.layout.fragment_patients;
	}

	@Override
	public void findViews() {
		vp_patients = (ViewPager) findViewById(R.id.vp_patients);
		tv_my_patients = (TextView) findViewById(R.id.tv_my_patients);
		tv_new_patients = (TextView) findViewById(R.id.tv_new_patients);
	}

	@Override
	public void addListener() {
		tv_my_patients.setOnClickListener(this);
		tv_new_patients.setOnClickListener(this);
		vp_patients.setOnPageChangeListener(this);
	}

	@Override
	public void processLogic() {
		FragmentPatient fragPatient = new FragmentPatient();
		// Registers this fragment for search taps on the my-patients page before that page goes
		// into the pager.
		fragPatient.setSearchClickCallBacked(this);
		List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(fragPatient);
		pages.add(new FragmentNewPatient());
		vp_patients.setAdapter(new FragmentParentPagerAdapter(this, pages));
		// Called by hand so the first label is marked as selected before any swipe.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		// Only the two labels use this listener, so any view other than the new-patients label
		// means page 0.
		vp_patients.setCurrentItem(v == tv_new_patients ? 1 : 0);
	}

	/**
	 * 患者页的搜索栏：进入搜索界面
	 */
	@Override
	public void onSearchClick() {
		startActivity(new Intent(mContext, SearchActivity.class));
		getActivity().overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
	}

	@Override
	public void onPageSelected(int position) {
		tv_my_patients.setSelected(position == 0);
		tv_new_patients.setSelected(position == 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
