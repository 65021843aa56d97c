/*
 * Lets a doctor pick a day of a shown week and see which time slots of that day already have
 * outcall settings, then open a settings screen for any slot. processLogic fills the week strip
 * and the time grid, clicking a day posts that date to the server, and a status 1 reply replaces
 * reserveList and re-marks the grid. weekCount, reserveList and halfHourList are shared by the
 * click handlers, the request callback and onActivityResult. Each change to reserveList is
 * followed by clearAllTimeSelected and then findAndSetTimeSelected, which is how the grid's
 * "selected" flags stay in step with the list.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.OutcallTimeAdapter;
import com.zenviro.doctor.adapter.WeekDayAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ReserveTimeSlot;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.CalendarUtils;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.view.ui.DefineGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OutcallSettingActivity extends BaseActivity {
    /**
     * Request code for the settings screen; onActivityResult only acts on results carrying this
     * code.
     */
    public static final int RESERVES_POST = 0x2e5;
    /**
     * Number of weeks ahead of the current one; the last-week guard keeps it at 0 or above.
     */
    private int weekCount;
    private Button btn_last_week, btn_next_week;
    TextView tv_time;
    private GridView gv_week_day;
    private DefineGridView gv_time;
    WeekDayAdapter weekDayAdapter;
    private OutcallTimeAdapter halfHourAdapter;
    /**
     * Day entries of the shown week, cleared and refilled in place so the adapter built on this
     * same list sees the change.
     */
    private List<Map<String, String>> weekDayList = new ArrayList<>();
    /**
     * One map per time slot, read by key "time" (slot text) and "selected" (whether reserveList
     * has an entry with that time).
     */
    List<Map<String, Object>> halfHourList = new ArrayList<>();
    /**
     * Time slots returned by the server for the picked day, or changed since by the settings
     * screen.
     */
    List<ReserveTimeSlot> reserveList = new ArrayList<>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_outcall_setting);
        setShownTitle(R.string.out_call_set);
        setRightTextVisibility(false);
    }

    @Override
    protected void findViews() {
        btn_last_week = (Button) findViewById(R.id.btn_last_week);
        btn_next_week = (Button) findViewById(R.id.btn_next_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        gv_week_day = (GridView) findViewById(R.id.gv_week_day);
        gv_time = (DefineGridView) findViewById(R.id.gv_time);
    }

    @Override
    protected void addListener() {
        btn_last_week.setOnClickListener(this);
        btn_next_week.setOnClickListener(this);
        gv_week_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 更新Gridview & 向服务器请求当前日期该医生时间段接口
                getTimeSlotFromServer(position);
            }
        });

        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // -1 means no day is picked yet, so taps on the time grid do nothing until a day
                // has loaded.
                if (weekDayAdapter.getSelectedPosition() >= 0) {// 当日期选择的时候才起作用
                    // 点击GridView里面的时间时跳转到就诊设置页面
                    Intent intent = new Intent(OutcallSettingActivity.this, OutcallSettingPostActivity.class);

                    String date = tv_time.getText().toString().trim();
                    // The header shows the week's start date, so the slot date is that date
                    // shifted by the picked day's index.
                    date = CalendarUtils.shiftDate(date, weekDayAdapter.getSelectedPosition());
                    LogUtils.log("date = " + date);
                    intent.putExtra("date", date);
                    intent.putExtra("time", (String) halfHourList.get(position).get("time"));

                    // A true flag means reserveList holds an entry with this time, so its id and
                    // object go along for editing; an unmarked slot opens the screen with only
                    // date and time, to add.
                    if ((boolean) halfHourList.get(position).get("selected")) {
                        int pos = findPositionByTime((String)halfHourList.get(position).get("time"));
                        intent.putExtra("id", reserveList.get(pos).getAsksetid());
                        intent.putExtra("reserveTimeSlot", reserveList.get(pos));
                    }
                    startActivityForResult(intent, RESERVES_POST);
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        // 1、设置当前日期
        tv_time.setText(DateUtils.getCurrentDate());
        // 2、获得一周的日期
        weekDayList.clear();
        weekDayList.addAll(CalendarUtils.getWeekDays(weekCount));
        weekDayAdapter = new WeekDayAdapter(this, weekDayList);
        // Starts with no day picked.
        weekDayAdapter.setSelectedPosition(-1);
        gv_week_day.setAdapter(weekDayAdapter);
        // 3、获得一天的时间点 包含上午、下午
        halfHourList.clear();
        // Slots are built from the bounds 7.0 and 19.0; every map starts unmarked until a day's
        // data loads.
        halfHourList.addAll(DateUtils.buildTimeSlots(7.0f, 19.0f));
        halfHourAdapter = new OutcallTimeAdapter(OutcallSettingActivity.this, halfHourList);
        gv_time.setAdapter(halfHourAdapter);
    }

    /**
     * 根据日期向服务器请求时间段
     */
    final void getTimeSlotFromServer(final int position){
        // post 参数到服务器
        RequestParams params = new RequestParams();
        String date = tv_time.getText().toString().trim();
        // As with a slot click, position 3 means the date three steps after the shown header date.
        date = CalendarUtils.shiftDate(date, position);
        LogUtils.log("date = " + date);
        params.put("date", date);
        // weekCount is captured now so the callback can tell whether the user changed weeks while
        // the request was in flight.
        final int week = weekCount;
        new HttpRequest(OutcallSettingActivity.this, "https://www.clinic.example/service/mobileFindAskSet.do", params, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject responseInfo) {
                // Only status 1 for the week still shown replaces reserveList. Otherwise the old
                // list and marks stay, and the day is not marked picked.
                if (responseInfo.optInt("status") == 1 && week == weekCount){
                    Gson gson = new Gson();
                    List<ReserveTimeSlot> list = gson.fromJson(responseInfo.optString("success"), new TypeToken<List<ReserveTimeSlot>>(){}.getType());
                    reserveList.clear();
                    reserveList.addAll(list);
                    clearAllTimeSelected();
                    findAndSetTimeSelected();
                    // The day is marked only after its data has arrived, which is also what
                    // enables the time grid.
                    weekDayAdapter.setSelectedPosition(position);
                    weekDayAdapter.notifyDataSetChanged();
                }else{
                    LogUtils.log("OutcallSettingActivity" + responseInfo.toString());
                }
            }

            @Override
            public void onLoadFailure(String reasonMessage) {
                LogUtils.log("OutcallSettingActivity" + reasonMessage);
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_last_week:
                // Weeks before the current one cannot be reached.
                if (weekCount > 0) {
                    weekCount--;
                    changeWeekDay();
                }
                break;
            case R.id.btn_next_week:
                weekCount++;
                changeWeekDay();
                break;
            default:
                break;
        }
    }

    private void changeWeekDay() {
        // The header moves 7 days per week step, e.g. weekCount 2 shows the date 14 days from
        // today.
        tv_time.setText(CalendarUtils.getDateOffset(7 * weekCount));
        if (weekCount > 0) {
            btn_last_week.setBackgroundResource(R.drawable.reserve_bg_bt_main_color);
        } else {
            btn_last_week.setBackgroundResource(R.drawable.reserve_bg_bt_gray_color);
        }
        // Clearing the day choice and the slot marks stops a day of the old week from being used
        // with the new week's dates.
        weekDayAdapter.setSelectedPosition(-1);
        weekDayList.clear();
        weekDayList.addAll(CalendarUtils.getWeekDays(weekCount));
        weekDayAdapter.notifyDataSetChanged();
        clearAllTimeSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 添加、修改或删除了一个reserveTimeSlot
        if (data != null) {
            switch (requestCode) {
                case RESERVES_POST:
                    // A deleteId other than -1 means the slot was deleted; otherwise the returned
                    // slot was added or edited.
                    int deleteId = data.getIntExtra("deleteId", -1);
                    if (deleteId != -1){
                        int pos = findPositionByID(deleteId);
                        if (pos != -1){
                            reserveList.remove(pos);
                        }
                    }else{
                        ReserveTimeSlot timeSlot = (ReserveTimeSlot) data.getSerializableExtra("reserveTimeSlot");
                        // Matching is by asksetid: an id of 5 found at index 2 is replaced at
                        // index 2, and an id not found is appended.
                        int pos = findPositionByID(timeSlot.getAsksetid());
                        if (pos == -1){
                            reserveList.add(timeSlot);
                        }else{
                            reserveList.remove(pos);
                            reserveList.add(pos, timeSlot);
                        }
                    }
                    // Marks are rebuilt from the whole list, so a deleted slot's time becomes
                    // unmarked.
                    clearAllTimeSelected();
                    findAndSetTimeSelected();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only sets flags to true, so callers clear all flags first; a slot is marked when its "time"
     * equals any entry's time.
     */
    final void findAndSetTimeSelected(){
        List<String> list = new ArrayList<>();
        for (int i=0; i<reserveList.size(); i++){
            list.add(reserveList.get(i).getTime());
        }
        for (int i=0; i<halfHourList.size(); i++){
            if (list.contains(halfHourList.get(i).get("time"))){
                halfHourList.get(i).put("selected", true);
            }
        }
        halfHourAdapter.notifyDataSetChanged();
    }
    /**清除已选时间显示*/
    final void clearAllTimeSelected(){
        for (int i=0; i<halfHourList.size(); i++){
           halfHourList.get(i).put("selected", false);
        }
        halfHourAdapter.notifyDataSetChanged();
    }
    /**
     * Linear search by asksetid; returns the first match or -1.
     */
    private int findPositionByID(int id){
        for (int i=0; i<reserveList.size(); i++){
            if (reserveList.get(i).getAsksetid() == id){
                return i;
            }
        }
        return -1;
    }
    /**
     * Linear search by time text; returns the first match or -1.
     */
    final int findPositionByTime(String time){
        for (int i=0; i<reserveList.size(); i++){
            if (time.equals(reserveList.get(i).getTime())){
                return i;
            }
        }
        return -1;
    }

}
