/*
 * Shows one patient's header card (avatar, name, gender, age, diagnosis) and a paged,
 * pull-to-refresh list of that patient's disease-course records. The patient and user id come from
 * the launching intent in processLogic, which then fills the header and requests page 1. PAGE,
 * diseaseCourseList and the adapter are shared by the list callbacks, the server callback and
 * onActivityResult. Child screens for adding, editing or deleting a course, and for editing the
 * patient, return their changes through onActivityResult, which patches the local list or header
 * without reloading from the server.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.DiseaseCourseAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.DiseaseCourse;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientDetailInfo;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.FunctionChoicePopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 患者详细信息，病程
 */
public class PatientInfoActivity extends BaseActivity {
    private ImageView iv_head;
    private TextView tv_item_name;
    private TextView tv_item_type;
    private TextView tv_item_desc;
    private TextView tv_item_age;

    private DisplayImageOptions options;
    private Patient patient;
    private int userId;

    PullToRefreshListView ptrl_disease_course;
    private LinearLayout ll_add_disease_course;
    private LinearLayout ll_send_message;
    TextView tv_empty;
    private FunctionChoicePopupWindow functionWindow;

    List<DiseaseCourse> diseaseCourseList;
    DiseaseCourseAdapter adapter;

    /**
     * Next page number to request from the server; it starts at 1 and is reset to 1 by pull-down.
     */
    int PAGE = 1;
    private RelativeLayout rl_top_info;
    /**
     * Request code shared by the "add" button and by item taps, so onActivityResult handles new,
     * edited and deleted courses in one branch.
     */
    private static final int DISEASE_COURSE_ADD = 100;
    private static final int UPDATE_PATIENT = 122;
    /**
     * Set when the launching intent carried the "newshow" marker; it is only forwarded to the
     * patient edit screen.
     */
    boolean isShow;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_patient_info);
        setShownTitle(R.string.person_info);
        setRightTextVisibility(true);
        setRightTextVisibility(false);
        setRightImage(R.drawable.ic_pt_more);
    }

    @Override
    protected void findViews() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_item_name = (TextView) findViewById(R.id.tv_item_name);
        tv_item_age = (TextView) findViewById(R.id.tv_item_age);
        tv_item_desc = (TextView) findViewById(R.id.tv_item_desc);
        tv_item_type = (TextView) findViewById(R.id.tv_item_type);
        tv_item_type.setText("");
        ptrl_disease_course = (PullToRefreshListView) findViewById(R.id.ptrl_disease_course);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The empty view stays visible while the list has no items, and its text is switched
        // between "no data" and "failure" messages by the server callbacks.
        ptrl_disease_course.setEmptyView(tv_empty);
        // BOTH enables pull-down (reload from page 1) and pull-up (append the next page).
        ptrl_disease_course.setMode(PullToRefreshBase.Mode.BOTH);

        ll_add_disease_course = (LinearLayout) findViewById(R.id.ll_add_disease_course);
        ll_send_message = (LinearLayout) findViewById(R.id.ll_send_message);
        rl_top_info = (RelativeLayout) findViewById(R.id.rl_top_info);
    }

    @Override
    protected void addListener() {
        tv_right.setOnClickListener(this);
        ll_add_disease_course.setOnClickListener(this);
        ll_send_message.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_top_info.setOnClickListener(this);
        ptrl_disease_course
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        PAGE = 1;
                        // isRefresh is true here so the success callback replaces the list instead
                        // of appending to it.
                        getDataFromServer(PAGE, true, false, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        getDataFromServer(PAGE, false, false, false);
                    }
                });

        ptrl_disease_course
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The pull-to-refresh list counts its own header row in position, so
                        // position - 1 is the index into diseaseCourseList.
                        Intent intent = new Intent(getBaseContext(),
                                DiseaseCourseActivity.class);
                        intent.putExtra("diseasecourse",
                                diseaseCourseList.get(position - 1));
                        // The index is sent so the result can be written back to the same slot in
                        // onActivityResult.
                        intent.putExtra("position", position - 1);
                        intent.putExtra("name", 1);
                        intent.putExtra("imageListSize",
                                diseaseCourseList.get(position-1).getImg().size());
                        intent.putExtra("patientId", userId);
                        startActivityForResult(intent, DISEASE_COURSE_ADD);
                    }
                });

    }

    @Override
    protected void processLogic() {
        functionWindow = new FunctionChoicePopupWindow(this);
        functionWindow.setOnClickListener(this);
        diseaseCourseList = new ArrayList<DiseaseCourse>();
        adapter = new DiseaseCourseAdapter(this, diseaseCourseList);
        ptrl_disease_course.setAdapter(adapter);
        // Must run before SetDataForView and the first request, because both depend on patient and
        // userId set here.
        getDataFromLastActivity();
        SetDataForView();
        // First load: page 1 appended to the empty list, with a cancellable loading indicator.
        getDataFromServer(PAGE, false, true, true);
    }

    private void getDataFromLastActivity() {
        Intent intent = getIntent();
        // -1 means no user id was passed; the send-message button checks for it.
        userId = intent.getIntExtra("userId", -1);
        if ("newshow".equals(intent.getStringExtra("newshow"))) {
            isShow = true;
        }
        patient = (Patient) intent.getSerializableExtra("patient");
        // A patient whose userid is 0 falls back to its id, e.g. userid 0 and id 57 give userId
        // 57.
        if (patient != null && patient.getUserid() == 0
                && patient.getId() != 0) {
            patient.setUserid(patient.getId());
        }
        // A patient object overrides the plain "userId" extra unless its userid is -1.
        if (patient != null && patient.getUserid() != -1) {
            userId = patient.getUserid();
        }
    }

    private void SetDataForView() {
        if (patient != null && patient.getName() != null
                && patient.getName().length() != 0) {
            setShownTitle(patient.getName());
        }
        if (patient != null && patient.getAvator() != null
                && patient.getAvator().length() != 0) {
            loadHeadPortrait(patient.getAvator());
        }
        // A patient with no name, or no patient at all, shows the "user deleted" text.
        if (patient != null && patient.getName() != null
                && patient.getName().length() != 0) {
            tv_item_name.setText(patient.getName());
        } else {
            tv_item_name.setText("该用户已被删除");
        }
        // Runs before the age text is set so the gender icon and background are already on
        // tv_item_age.
        setGender();
        if (patient != null && patient != null) {
            if (patient.getAge() > 0) {
                tv_item_age.setText(patient.getAge() + "");
            } else {
                tv_item_age.setText("");
            }
            tv_item_desc.setText(patient.getDiagnosisresults());
        } else {
            tv_item_age.setText("");
            tv_item_desc.setText("");
        }
    }

    private void loadHeadPortrait(String imageUrl) {
        // The avatar is cached in memory and on disk and drawn with rounded corners.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).build();
        ImageLoader.getInstance().displayImage(
                "https://www.clinic.example/" + imageUrl, iv_head, options);
    }

    private void setGender() {
        // Gender 2 uses the female icon and background, 1 the male ones; any other value shows no
        // icon.
        if (patient != null && patient.getGender() == 2) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_gender_female);
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_item_age.setCompoundDrawables(drawable, null, null, null);
            tv_item_age.setBackgroundResource(R.drawable.bg_gender_female);
        } else if (patient != null && patient.getGender() == 1) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_gender_male);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv_item_age.setCompoundDrawables(drawable, null, null, null);
            tv_item_age.setBackgroundResource(R.drawable.bg_gender_male);
        } else {
            tv_item_age.setCompoundDrawables(null, null, null, null);
            // With no gender icon and no positive age the badge would be empty, so it is hidden.
            if (patient == null || patient.getAge() <= 0) {
                tv_item_age.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    final void getDataFromServer(int page, final boolean isRefresh,
            boolean isShowLoading, boolean isCancelAble) {
        RequestParams params = new RequestParams();
        params.put("userid", userId + "");
        params.put("page", page + "");
        new HttpRequest(this, "https://www.clinic.example/app/mobilemedicalrecordList.do",
                params, isShowLoading, isCancelAble,
                new HttpRequest.OnLoadListener() {

                    @Override
                    public void onLoadSuccess(JSONObject response) {
                        // Only status 1 counts as success; any other status shows the failure text
                        // but keeps the current items.
                        int status = response.optInt("status");
                        if (1 == status) {
                            // PAGE advances on every successful response, even an empty one, so a
                            // later pull-up asks for the following page.
                            PAGE = PAGE + 1;
                            JSONArray jsonArray = response
                                    .optJSONArray("success");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                List<DiseaseCourse> diseaseCourse = gson
                                        .fromJson(
                                                jsonArray.toString(),
                                                new TypeToken<List<DiseaseCourse>>() {
                                                }.getType());
                                // On refresh the list is cleared only when the new page has items.
                                if (isRefresh) {
                                    diseaseCourseList.clear();
                                    diseaseCourseList.addAll(diseaseCourse);
                                } else {
                                    diseaseCourseList.addAll(diseaseCourse);
                                }
                            } else {
                                // PAGE is already advanced here, so the toast appears only when
                                // page 2 or later came back empty, e.g. pull-up on page 2 gives
                                // PAGE 3 and a toast, while an empty first page only sets the
                                // empty text.
                                if (PAGE > 2) {
                                    UiUtils.showShortToast(
                                            PatientInfoActivity.this,
                                            R.string.no_data);
                                }
                                tv_empty.setText(R.string.no_data);
                            }
                        } else {
                            tv_empty.setText(R.string.get_data_failure);
                        }
                        // Notifies the adapter and ends the refresh animation on every success
                        // path, whatever the status.
                        adapter.notifyDataSetChanged();
                        ptrl_disease_course.onRefreshComplete();
                    }

                    @Override
                    public void onLoadFailure(String errorMessage) {
                        // PAGE is not advanced on failure, so the next pull-up retries the same
                        // page.
                        tv_empty.setText(R.string.get_data_failure);
                        ptrl_disease_course.onRefreshComplete();
                    }
                }).execute();
    }

    @Override
    public void onClick(View view) {
        // BaseActivity handles its own views first; the cases below cover this screen's views and
        // the popup's buttons.
        super.onClick(view);
        switch (view.getId()) {
        case R.id.rl_top_info:
            getDetailInfoFromServer();
            break;
        case R.id.ll_add_disease_course:
            Intent courseIntent = new Intent(this, DiseaseCourseActivity.class);
            courseIntent.putExtra("patientId", userId);
            startActivityForResult(courseIntent, DISEASE_COURSE_ADD);
            break;
        case R.id.ll_send_message:
            // Chat is opened only when a user id is known; name and avatar may be null when no
            // patient was passed.
            if (userId != -1) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("nickname", patient == null ? null : patient.getName());
                intent.putExtra("avator", patient == null ? null : patient.getAvator());
                startActivity(intent);
            }
            break;
        case R.id.iv_right:
            // Opens the function popup at the bottom of the root layout; its buttons route back
            // into this method.
            functionWindow.showAtLocation(findViewById(R.id.ll_root),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.tv_right:
        case R.id.rl_followup:
            Intent intent = new Intent(this, PatientFollowupActivity.class);
            intent.putExtra("userid", userId);
            startActivity(intent);
            // The popup is dismissed here because this case is also reached from its follow-up
            // button.
            functionWindow.dismiss();
            break;
        case R.id.rl_transtreat:
            functionWindow.dismiss();
            break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case DISEASE_COURSE_ADD:
            if (data != null) {
                // Result code 202 means the course at the returned position is removed; every
                // other code carries a course to write back.
                if (202 != resultCode) {
                    DiseaseCourse diseaseCourse = (DiseaseCourse) data.getSerializableExtra("diseasecourse");
                    int position = data.getIntExtra("position", -1);
                    // When a position is returned, the course there is replaced in place, e.g.
                    // editing the fourth item returns position 3.
                    if (position != -1) {
                        diseaseCourseList.remove(position);
                        diseaseCourseList.add(position, diseaseCourse);
                    }
                    // Result code 200 also inserts the returned course at the top; the add button
                    // sends no position, so only this insert applies.
                    if (200 == resultCode) {
                        diseaseCourseList.add(0, diseaseCourse);
                    }

                    adapter.notifyDataSetChanged();
                } 
	
                else {
                    int position = data.getIntExtra("position", -1);
                    if (-1 != position) {
                        diseaseCourseList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    // After removing the last course the empty view switches to the "no data now"
                    // text.
                    if (diseaseCourseList.size() == 0) {
                        tv_empty.setText(R.string.no_data_now);
                    }
                }
            }
            break;case UPDATE_PATIENT:
                if(data!=null){
                    Patient patient=(Patient) data.getSerializableExtra("patient");
                    // With no patient from the launching intent, the returned object becomes this
                    // screen's patient before the fields are copied.
                    if (this.patient == null) {
                        this.patient = patient;
                    }
                    // Only name, age, diagnosis and gender are copied back; the avatar is left as
                    // it was.
                    this.patient.setName(patient.getName());
                    this.patient.setAge(patient.getAge());
                    this.patient.setDiagnosisresults(patient.getDiagnosisresults());
                    this.patient.setGender(patient.getGender());
                    SetDataForView();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    };

    /**
     * 获取服务器端数据
     */
    private void getDetailInfoFromServer() {
        RequestParams params = new RequestParams();
        // Fetches the full patient record, then opens the edit screen with it; the edited patient
        // comes back under UPDATE_PATIENT.
        params.put("userid", userId + "");
        new HttpRequest(this, "https://www.clinic.example/app/mobileeditpatient.do", params,
                new HttpRequest.OnLoadListener() {
                    @Override
                    public void onLoadSuccess(JSONObject response) {
                        int status = response.optInt("status");
                        if (1 == status) {
                            Gson gson = new Gson();
                            PatientDetailInfo patientDetailInfo = gson.fromJson(
                                    response.optJSONObject("success").toString(),
                                    PatientDetailInfo.class);
                            if (patientDetailInfo != null) {
                                Intent intent = new Intent(
                                        PatientInfoActivity.this,
                                        AddPatientActivity.class);
                                intent.putExtra("title", "基本信息");
                                intent.putExtra("patientDetailInfo",
                                        patientDetailInfo);
                                // Forwards the "newshow" marker received from the launching
                                // intent.
                                if(isShow){
                                    intent.putExtra("newshow", "newshow");
                                }
                                startActivityForResult(intent, UPDATE_PATIENT);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailure(String errorMessage) {
                    }
                }).execute();
    }
}
