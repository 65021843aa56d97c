/*
 * Hosts the two evaluation tabs in a ViewPager with a tab indicator. It also keeps a count of
 * evaluations awaiting review, read from preferences and returned to the caller when the page
 * closes. Each detail result that carries a position other than -1 lowers the count by one.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.TabPagerAdapter;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.view.frag.FragmentJudgePassed;
import com.zenviro.doctor.view.frag.FragmentJudgeRefused;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价管理页面：待审核与已审核两个标签
 */
public class JudgeManageActivity extends BaseFragmentActivity {
	/** 标题以及内容数组 */
	private static final String[] TITLES = new String[] { "待审核", "已审核" };
	private ViewPager vp_judge;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	/** 未审核的评价数，每审核一条减一，返回给消息列表 */
	private int judgeMsgActivityNum;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_judge_manage);
		setRightTextVisibility(false);
		setShownTitle(R.string.judge_manage);
	}

	@Override
	protected void findViews() {
		vp_judge = (ViewPager) findViewById(R.id.vp_judge);
		// 待审核
		fragList.add(new FragmentJudgePassed());
		// 已审核
		fragList.add(new FragmentJudgeRefused());
		vp_judge.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragList, TITLES));
		vp_judge.setCurrentItem(0);
		TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.ti_judge);
		titleIndicator.setViewPager(vp_judge);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void processLogic() {
		// The count stored under "EvaluationPatients" seeds the number handed back in finish.
		judgeMsgActivityNum = sharedPreferencesUtil.get("EvaluationPatients", Integer.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 待审核页的评价详情审核后返回其位置
		if (data != null && data.getIntExtra("position", -1) != -1 && judgeMsgActivityNum > 0) {
			judgeMsgActivityNum--;
		}
		// Calling super afterwards lets the support FragmentActivity pass the result on to the
		// fragment that started the detail page.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("evaluationPatientsNum", judgeMsgActivityNum);
		// Result code 234 carries the remaining count under "evaluationPatientsNum".
		setResult(234, intent);
		super.finish();
	}

}
