/*
 * Shows a doctor's profile header, with an avatar, name and hospital read from values stored
 * through spUtil, plus a set of entries that each open another screen. processLogic fills the
 * header once and hides the main-doctor block unless the stored type is "1". Every tap goes
 * through the single onClick, which maps view ids to activities. Only the info entry is started
 * for a result, and its return reloads the header from the same stored values. A separate request
 * can fetch a reservation count and show it as a badge.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.view.BasicSettingActivity;
import com.zenviro.doctor.view.InvitePatientActivity;
import com.zenviro.doctor.view.MyAccountActivity;
import com.zenviro.doctor.view.MyInfoActivity;
import com.zenviro.doctor.view.MyTeamActivity;
import com.zenviro.doctor.view.MyVideoActivity;
import com.zenviro.doctor.view.OutcallSettingActivity;
import com.zenviro.doctor.view.ReserveManageActivity;
import com.zenviro.doctor.view.SendGroupMessageActivity;

import org.json.JSONObject;

public class FragmentMe extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the info screen; onActivityResult uses it to tell that return apart from
     * any other and reload the header.
     */
    private static final int UPDATA = 110;
    private ImageView iv_setting;// 设置
    private RelativeLayout rl_info_me;// 信息

    private TextView tv_name;
    private ImageView iv_head;
    private TextView tv_hospital;

    /**
     * Container hidden in processLogic when the stored doctor type is anything other than "1".
     */
    private LinearLayout ll_main_doctor_show;
    private TextView tv_my_team;// 我的团队
    private TextView tv_my_account;// 我的账户

    private LinearLayout ll_reserve_recorder; // 预约记录
    /**
     * Badge filled only by getReserveNumFromServer; it gets no click listener.
     */
    TextView tv_reserve_num;
    private TextView tv_outcall_plan;// 出诊计划
    private TextView tv_my_video;// 我的视频
    private TextView tv_group_msg;// 群发消息
    private TextView tv_invite_patient;// 邀请患者

    @Override
    public int getContentView() {
        return R.layout.fragment_me;
    }

    @Override
    public void findViews() {
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        rl_info_me = (RelativeLayout) findViewById(R.id.rl_info_me);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        ll_main_doctor_show = (LinearLayout) findViewById(R.id.ll_main_doctor_show);
        tv_my_team = (TextView) findViewById(R.id.tv_my_team);
        tv_my_account = (TextView) findViewById(R.id.tv_my_account);
        ll_reserve_recorder = (LinearLayout) findViewById(R.id.ll_reserve_recorder);
        tv_outcall_plan = (TextView) findViewById(R.id.tv_outcall_plan);
        tv_my_video = (TextView) findViewById(R.id.tv_my_video);

        tv_group_msg = (TextView) findViewById(R.id.tv_group_msg);
        tv_invite_patient = (TextView) findViewById(R.id.tv_invite_patient);
        tv_reserve_num = (TextView) findViewById(R.id.tv_reserve_num);

    }

    @Override
    public void addListener() {
        // 设置
        iv_setting.setOnClickListener(this);
        // 信息
        rl_info_me.setOnClickListener(this);
        // 我的团队
        tv_my_team.setOnClickListener(this);
        // 我的账户
        tv_my_account.setOnClickListener(this);

        // 预约记录
        ll_reserve_recorder.setOnClickListener(this);
        // 出诊计划
        tv_outcall_plan.setOnClickListener(this);
        // 我的视频
        tv_my_video.setOnClickListener(this);
        // 群发消息
        tv_group_msg.setOnClickListener(this);
        // 邀请患者
        tv_invite_patient.setOnClickListener(this);

    }

    @Override
    public void processLogic() {
        loadDocInfo();

        // Checked only here, so a type stored later is not picked up when the info screen returns;
        // only loadDocInfo is rerun then.
        if (!isMainDoctor())
            ll_main_doctor_show.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 判断是否为主医生
     * 
     */
    private boolean isMainDoctor() {
        // 获取医生类型，值为1，显示主医生标识
        String doctorType = spUtil.get("dockey", String.class);
        // A missing value gives false, since "1".equals(null) is false; any value other than
        // exactly "1", such as "01", also counts as not main.
        if ("1".equals(doctorType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载个人信息
     */
    private void loadDocInfo() {
        String docHead = spUtil.get("avator", String.class);
        // Caches the avatar in memory and on disk and draws it with corners rounded by 10 pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        // The stored avatar value is treated as a path relative to the app server root and
        // appended to it.
        ImageLoader.getInstance().displayImage("https://www.clinic.example/app/" + docHead, iv_head, options);
        tv_name.setText(StringUtils.nullToEmpty(spUtil
                .get("docname", String.class)));
        // Hospital and department are joined by two spaces, so stored values "H" and "D" display
        // as "H  D".
        tv_hospital.setText(StringUtils.nullToEmpty(spUtil
                .get("hospital", String.class))
                + "  "
                + StringUtils.nullToEmpty(spUtil.get(
                        "detaildepartment", String.class)));
    }

    /**
     * 获取预约数目
     */
    @Deprecated
    protected void getReserveNumFromServer(boolean showLoading, boolean cancelable) {

        // Sent with no parameters; when status is 1, the count comes back as an integer under
        // "success".
        new HttpRequest(mContext, "https://www.clinic.example/app/mobileAskList01Count.do", null,
                showLoading, cancelable, new HttpRequest.OnLoadListener() {

                    @Override
                    public void onLoadSuccess(JSONObject object) {

                        if (1 == object.optInt("status")) {
                            int reserveNum = object.optInt("success");
                            // A count of zero or less hides the badge with INVISIBLE, which keeps
                            // its space so nearby views do not shift; a reply without status 1
                            // leaves the badge as it was.
                            if (reserveNum > 0) {
                                tv_reserve_num.setVisibility(View.VISIBLE);
                                tv_reserve_num.setText(String.valueOf(reserveNum));
                            } else {
                                tv_reserve_num.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailure(String tip) {
                        // A failure is only logged, and the badge keeps its previous state.
                        LogUtils.log("dbg", tip.toString());
                    }
                }).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_info_me:
            // Started for a result so the header can be refreshed when that screen closes.
            startActivityForResult(new Intent(mContext, MyInfoActivity.class), UPDATA);
            break;
        case R.id.tv_group_msg:// 群发消息
            startActivity(new Intent(mContext, SendGroupMessageActivity.class));
            break;
        case R.id.tv_invite_patient:// 邀请患者
            startActivity(new Intent(mContext, InvitePatientActivity.class));
            break;
        case R.id.iv_setting:
            startActivity(new Intent(mContext, BasicSettingActivity.class));
            break;
        case R.id.tv_my_team:
            startActivity(new Intent(mContext, MyTeamActivity.class));
            break;
        case R.id.tv_my_account:
            startActivity(new Intent(mContext, MyAccountActivity.class));
            break;
        case R.id.ll_reserve_recorder: // 预约记录
            startActivity(new Intent(mContext, ReserveManageActivity.class));
            break;
        case R.id.tv_outcall_plan:
            startActivity(new Intent(mContext, OutcallSettingActivity.class));
            break;
        case R.id.tv_my_video:
            startActivity(new Intent(mContext, MyVideoActivity.class));
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload runs for any result code, including a cancel, so the header always shows what
        // is stored when the info screen returns.
        switch (requestCode) {
        case UPDATA:
            // 重加载Doctor Info
            loadDocInfo();
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

}
