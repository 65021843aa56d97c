/*
 * Personal center menu: four rows, each opening its own screen (my info, my team, basic settings,
 * about us) through this activity's click handler. Views are found, then listeners attached, so
 * every row needs an id in the layout.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

/**
 * 
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity {
    private LinearLayout ll_info_me;
    private LinearLayout ll_info_team;
    private LinearLayout ll_basic_setting;
    private LinearLayout ll_about_us;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_personal_center);
        setRightTextVisibility(false);
        setShownTitle(R.string.person_center);
    }

    @Override
    protected void findViews() {
        ll_info_me = (LinearLayout) findViewById(R.id.ll_info_me);
        ll_info_team = (LinearLayout) findViewById(R.id.ll_info_team);
        ll_basic_setting = (LinearLayout) findViewById(R.id.ll_basic_setting);
        ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
    }

    @Override
    protected void addListener() {
        ll_info_me.setOnClickListener(this);
        ll_info_team.setOnClickListener(this);
        ll_basic_setting.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.ll_info_me:
            startActivity(new Intent(this, MyInfoActivity.class));
            break;
        case R.id.ll_info_team:
            startActivity(new Intent(this, MyTeamActivity.class));
            break;
        case R.id.ll_basic_setting:
            startActivity(new Intent(this, BasicSettingActivity.class));
            break;
        case R.id.ll_about_us:
            startActivity(new Intent(this, AboutUsActivity.class));
            break;
        }
    }


}
