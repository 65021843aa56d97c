/*
 * Shows reservations in two tabs. Each tab is a FragmentReserve told which list to load through a
 * "type" argument: 0 for the first tab and 1 for the second. findViews builds both fragments in
 * tab order and hands them with TITLES to a TabPagerAdapter. It then binds the TabPageIndicator,
 * which needs the pager's adapter to be set first.
 */
package com.zenviro.doctor.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.TabPagerAdapter;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.view.frag.FragmentReserve;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约管理页面
 */

public class ReserveManageActivity extends BaseFragmentActivity {
    /** 标题以及内容数组 */
    private static final String[] TITLES = new String[] { "待出诊", "已完成" };
    private ViewPager vp_reserve;
    /**
     * The list order must match TITLES, because page i is shown under TITLES[i].
     */
    private List<Fragment> fragList = new ArrayList<Fragment>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_reserve_manage);
        setRightTextVisibility(false);
        setShownTitle(R.string.reserve_msg);
    }

    @Override
    protected void findViews() {
        vp_reserve = (ViewPager) findViewById(R.id.vp_reserve);
        
        // 未出诊
        FragmentReserve fragmentReserve = new FragmentReserve();
        // The first tab gets type 0 and the second type 1.
        fragmentReserve.setArguments(getBundle(0));
        fragList.add(fragmentReserve);
        
        // 已完成
        fragmentReserve = new FragmentReserve();
        fragmentReserve.setArguments(getBundle(1));
        fragList.add(fragmentReserve);
        
        vp_reserve.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),fragList,TITLES));
        // The screen always opens on the first tab.
        vp_reserve.setCurrentItem(0);
        // 得到指示器
        TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.ti_reserve);
        // 将ViewPager同指示器进行绑定
        titleIndicator.setViewPager(vp_reserve);
    }
    
    /**
     * 获取Bundle
     */
    private Bundle getBundle(int type) {
        // The bundle holds only the "type" key that FragmentReserve reads.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return bundle;
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void processLogic() {
    }

}
