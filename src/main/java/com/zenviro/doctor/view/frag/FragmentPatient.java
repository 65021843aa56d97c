/*
 * Shows the doctor's patients grouped in a pull-to-refresh expandable list, plus a draggable
 * floating button that opens the add-patient screen. Data goes from the server into the private
 * file patients.json, is read back, parsed with Gson into PatientList, copied into the PatientList
 * singleton that backs the adapter, and its groups are saved through PatientGroupDao. Later
 * changes (an update broadcast, a newly added patient returned as a result, a confirmed delete)
 * patch the groups and counts in memory and call notifyDataSetChanged instead of reloading. List
 * group 0 is never a data group, so list group n maps to data index n - 1. The floating button's
 * position is kept in preferences under lastX/lastY.
 */
package com.zenviro.doctor.view.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PatientExpandableAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.database.dao.PatientGroupDao;
import com.zenviro.doctor.util.AppUtil;
import com.zenviro.doctor.util.AssetUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.view.AddPatientActivity;
import com.zenviro.doctor.view.PatientGroupEditActivity;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者
 * 
 */
public class FragmentPatient extends BaseFragment
        implements View.OnTouchListener, AdapterView.OnItemLongClickListener {
    /**
     * Request code for AddPatientActivity; onActivityResult matches it to insert the new patient.
     */
    private static final int ADD_PATIENT = 100;
    PullToRefreshExpandableListView         ptrel_patients;
    private ExpandableListView elv_patients;
    TextView                                tv_empty;
    private ImageView                       iv_add_e_record;
    /**
     * Set by setDataToAdapter, or pointed at the singleton by the receiver and onActivityResult
     * when still null.
     */
    PatientList                             patientList;

    /**
     * Cleared by the first server response that reaches onLoadSuccess, whatever its status, so
     * later processLogic calls skip the initial cache-and-server load.
     */
    public boolean                          isFirst       = true;
    PatientExpandableAdapter                adapter;

    @Override public int getContentView() {
        return R.layout.fragment_patient;
    }

    @Override public void findViews() {
        ptrel_patients = (PullToRefreshExpandableListView) findViewById(R.id.ptrel_patients);
        elv_patients = ptrel_patients.getRefreshableView();
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // tv_empty shows only while the list is empty; its text is later switched to a load-error
        // or no-data message.
        ptrel_patients.setEmptyView(tv_empty);
        iv_add_e_record = (ImageView) findViewById(R.id.iv_add_e_record);
    }

    @Override public void addListener() {
        iv_add_e_record.setOnClickListener(this);
        iv_add_e_record.setOnTouchListener(this);

        // Lets the user keep scrolling while a refresh runs.
        ptrel_patients.setScrollingWhileRefreshingEnabled(true);
        ptrel_patients.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-to-refresh reloads with no progress dialog and a non-cancelable request.
                getDataFromServer(false, false);
            }
        });

        elv_patients.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override @SuppressLint("NewApi") public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                ptrel_patients.onRefreshComplete();
                // Group 0 and empty groups consume the click so they never expand; e.g. a click on
                // group 3 checks data index 2.
                if (groupPosition >= 1 && patientList.getData().get(groupPosition - 1).getGroupusers().isEmpty()) {
                    return true;
                }
                if (groupPosition == 0) return true;

                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    // The two-argument expandGroup with an animate flag exists only from API 14,
                    // which is why NewApi is suppressed; on older versions the group stays
                    // collapsed.
                    if (AppUtil.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        parent.expandGroup(groupPosition, false);
                    }
                }
                // Always returns true, so the list's own toggle never runs and every expand or
                // collapse is done above.
                return true;
            }
        });
        elv_patients.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(mContext, PatientInfoActivity.class);
                ptrel_patients.onRefreshComplete();
                // Child positions index data group groupPosition - 1; the patient object is passed
                // to the info screen as an extra.
                intent.putExtra("patient", PatientList.getInstance().getData().get(groupPosition - 1).getGroupusers()
                        .get(childPosition));
                startActivity(intent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        // Long presses go to onItemLongClick, which offers deletion.
        elv_patients.setOnItemLongClickListener(this);
    }

    private int     screenWidth;                        // 屏幕宽
    /**
     * Display height minus 130dp, used as the lower bound while dragging.
     */
    private int     screenHeight;                       // 屏幕高
    /**
     * Holds the saved button margins in processLogic, but the last raw finger coordinates during
     * touch handling.
     */
    private int     lastX;                              // 手指刚触摸到时距离屏幕左边侧的距离
    private int     lastY;                              // 手指刚触摸到时距离屏幕顶部的距离
    /**
     * Set on the first ACTION_MOVE; ACTION_UP only rewrites layout params when it is true.
     */
    private boolean hasMove;                            // 该View是否拖动过，后面有用

    /**
     * left, bottom, right and top hold the bounds computed on the last ACTION_MOVE; ACTION_UP
     * turns them into margins.
     */
    private int     left;
    private int     bottom;

    private int     right;

    private int     top;

    /**
     * Raw press and release coordinates; their distance decides between tap and drag.
     */
    private float   downX  = 0;

    private float   upX  = 0;

    private float   downY  = 0;

    private float   upY  = 0;

    @Override public void processLogic() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels - UiUtils.dpToPx(mContext, 130.0F);

        // 第一次lastx lasty不存在时进入，初始化在右下角
        lastX = spUtil.get("lastX", Integer.class);
        lastY = spUtil.get("lastY", Integer.class);
        // -1 is treated as no saved position; e.g. width 1080 and 80dp at density 3 (240 px) gives
        // lastX 840.
        if (lastX == -1) {
            int margin = UiUtils.dpToPx(mContext, 80.0F); // 右下边距80
            lastX = screenWidth - margin;
            lastY = screenHeight - margin;
            spUtil.put("lastX", Integer.valueOf(lastX));
            spUtil.put("lastY", Integer.valueOf(lastY));
        }
        // The cast requires the button's parent to be a FrameLayout; the margins alone place it.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_add_e_record.getLayoutParams();
        layoutParams.leftMargin = lastX;
        layoutParams.topMargin = lastY;
        iv_add_e_record.setLayoutParams(layoutParams);

        // The cache is shown first so the list fills at once, then the server refresh runs with a
        // cancelable progress dialog.
        if (isFirst) {
            getDataFromCache();
            getDataFromServer(true, true);
        }
    }

    /**
     * Created in onCreate and unregistered in onDestroy, once per fragment instance.
     */
    private PatientInfoUpdateReceiver receiver  = null;

    // 注册广播：与onDestroy中的注销成对，切换标签后重新加入时再注册
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new PatientInfoUpdateReceiver();
        // Registered on the host activity for the patientInfoUpdate action.
        getActivity().registerReceiver(receiver, new IntentFilter("com.zenviro.patientInfoUpdate"));
    }

    /**
     * Applies an edited patient to the in-memory groups without a full reload, unless the
     * broadcast carries no patient.
     */
    public class PatientInfoUpdateReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            Patient patient = (Patient) intent.getSerializableExtra("patient");
            // No patient extra means the change is unknown, so the whole list is fetched again.
            if (patient == null) {
                getDataFromServer(false, false);
            } else {
                if (patientList == null) {
                    patientList = PatientList.getInstance();
                }

                int oldGid = intent.getIntExtra("oldGid", -1);
                if (-1 == oldGid) {// 分组未变化
                    // The patient is found by group id, then by userid inside that group; only
                    // name, age, gender and diagnosis are copied, so the avatar and other fields
                    // stay as they were.
                    int groupPosition = patientList.findGPositionByGid(patient.getGid());
                    int patientPosition = patientList.getData().get(groupPosition).findPatientPositionByUserid(patient.getUserid());
                    patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).setName(patient.getName());
                    patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).setAge(patient.getAge());
                    patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).setGender(patient.getGender());
                    patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).setDiagnosisresults(patient.getDiagnosisresults());
                } else {// 分组变化
                    // 1找到修改位置
                    int groupPosition = patientList.findGPositionByGid(oldGid);
                    int patientPosition = patientList.getData().get(groupPosition).findPatientPositionByUserid(patient.getUserid());

                    // The broadcast object replaces the old entry in the new group, so it first
                    // takes the avatar and source from that entry.
                    patient.setAvator(patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).getAvator());
                    patient.setFrom(patientList.getData().get(groupPosition).getGroupusers().get(patientPosition).getFrom());
                    // 从旧分组移除
                    patientList.getData().get(groupPosition).getGroupusers().remove(patientPosition);
                    // usernum follows the list size; the total count stays the same because the
                    // patient only moves between groups.
                    patientList.getData().get(groupPosition).setUsernum(patientList.getData().get(groupPosition).getUsernum() - 1);
                    // 加入到新分组
                    groupPosition = patientList.findGPositionByGid(patient.getGid());
                    patientList.getData().get(groupPosition).getGroupusers().add(patient);
                    patientList.getData().get(groupPosition).setUsernum(patientList.getData().get(groupPosition).getUsernum() + 1);
                }
                // Only one notify is needed after all the changes to the shared list.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 从文件中读取数据
     */
    final void getDataFromCache() {
        // A missing file yields null and an empty string is skipped, so the list stays as it was;
        // malformed JSON is only logged.
        try {
            String cacheJsonString = getCacheJsonString();
            if (!TextUtils.isEmpty(cacheJsonString)) {
                JSONObject jsonObject = new JSONObject(cacheJsonString);
                setDataToAdapter(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取数据
     */
    final void getDataFromServer(boolean isShowProgress, boolean cancelable) {
        RequestParams requestParams = new RequestParams();
        // Fetches the grouped patient list with empty parameters; the two flags control the
        // progress dialog and whether it can be cancelled.
        new HttpRequest(mContext, "https://www.doctor-app.example/app/mobileusergrouplist.do", requestParams, isShowProgress, cancelable, new OnLoadListener() {
            @Override public void onLoadSuccess(JSONObject jsonObject) {
                isFirst = false;
                // Only status 1 with a success object overwrites the cache; getDataFromCache runs
                // in every case, so other responses redisplay the previous file.
                if (1 == jsonObject.optInt("status")) {
                    JSONObject jsonSucc = jsonObject.optJSONObject("success");
                    if (jsonSucc != null && jsonSucc.toString().length() > 0) {
                        saveJsonToFie(jsonObject.optJSONObject("success"));
                    }
                }
                getDataFromCache();
                ptrel_patients.onRefreshComplete();
            }

            @Override public void onLoadFailure(String errorMsg) {
                // A failure keeps whatever list is shown; the error text is visible only when the
                // list is empty.
                ptrel_patients.onRefreshComplete();
                tv_empty.setText(R.string.load_error);
            }
        }).execute();
    }

    /**
     * 将json保存到文件中
     */
    final void saveJsonToFie(JSONObject jsonObject) {
        try {
            // MODE_PRIVATE replaces the whole file each time, so the cache always holds the latest
            // successful response.
            FileOutputStream fos = mContext.openFileOutput("patients.json", Context.MODE_PRIVATE);
            fos.write(jsonObject.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取json字符串
     */
    private String getCacheJsonString() {
        // Stays null when the file is missing, e.g. before the first successful load.
        String cacheStr = null;
        try {
            FileInputStream fis = mContext.openFileInput("patients.json");
            cacheStr = AssetUtils.readStream(fis, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return cacheStr;
    }

    /**
     * 设置数据到适配器
     */
    private void setDataToAdapter(JSONObject jsonObject) {
        // Gson maps the success object onto PatientList; the singleton then gets its data and
        // count, and the groups are written to the database.
        patientList = new Gson().fromJson(jsonObject.toString(), PatientList.class);
        PatientList.getInstance().setData(patientList.getData());
        PatientList.getInstance().setCount(patientList.getCount());
        new PatientGroupDao(mContext).saveGroups(patientList.getData());
        // A new adapter over the singleton is bound each time data arrives; with zero groups the
        // previous adapter, if any, is kept and only the empty text changes.
        if (patientList.getData() != null && patientList.getData().size() > 0) {
            adapter = new PatientExpandableAdapter(mContext, PatientList.getInstance());
            elv_patients.setAdapter(adapter);
        } else {// 服务器返回0条数据
            tv_empty.setText(R.string.no_data_now);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The adapter gets this fragment as its click listener, so the clicks it forwards land
            // in onClick.
            adapter.setClickListener(this);
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_search:
                starSearchActivity();
                break;
            case R.id.iv_add_e_record:
                // The result is handled in onActivityResult under ADD_PATIENT.
                startActivityForResult(new Intent(mContext, AddPatientActivity.class), ADD_PATIENT);
                break;
            case R.id.tv_group_edit:
                startActivity(new Intent(mContext, PatientGroupEditActivity.class));
                break;
        }
    }

    private void starSearchActivity() {
        // Does nothing until the host sets a callback through setSearchClickCallBacked.
        if (onSearchClickListener != null) {
            onSearchClickListener.onSearchClick();
        }
    }

    @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A plain tap leaves the layout params alone; after a drag the position set by
                // v.layout is written into margins so a later layout pass keeps it.
                if (hasMove) {
                    final Rect frame = new Rect();
                    // 获取状态栏高度
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_add_e_record.getLayoutParams();
                    // Right and bottom margins are the space left to the screen edges, with the
                    // status bar height, read from the window's visible frame, also taken off the
                    // bottom.
                    params.setMargins(left, top, screenWidth - right, screenHeight - bottom - statusBarHeight);

                    // Fixed width and height keep the margins from shrinking the button.
                    params.width = iv_add_e_record.getWidth();
                    params.height = iv_add_e_record.getHeight();

                    iv_add_e_record.setLayoutParams(params);
                }
                upX = event.getRawX();
                upY = event.getRawY();
                // 存入最后位置，下次进入直接从此位置开始
                spUtil.put("lastX", Integer.valueOf(v.getLeft()));
                spUtil.put("lastY", Integer.valueOf(v.getTop()));
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Travel under 15 px counts as a tap and returns false so onClick still fires;
                // e.g. (100,100) to (106,108) is 10, a tap, while (100,100) to (120,100) is 20, a
                // consumed drag.
                return Math.sqrt(Math.abs(downX - upX) * Math.abs(downX - upX) + Math.abs(downY - upY) * Math.abs(downY - upY)) < 15 ? false : true;
            case MotionEvent.ACTION_MOVE:
                hasMove = true;
                // 计算手指移动了多少
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                // 更新ImageView的位置，实现拖动，坐标系是以左上角为原点建立
                left = v.getLeft() + dx;
                bottom = v.getBottom() + dy;
                right = v.getRight() + dx;
                top = v.getTop() + dy;

                // Each edge is clamped while the width or height is kept; e.g. left -12 with width
                // 150 becomes left 0, right 150.
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }
                // layout moves the view at once; the margins follow only on ACTION_UP.
                v.layout(left, top, right, bottom);
                // 更新lastX和lastY
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // 刷新界面
                v.postInvalidate();
                break;
        }
        // DOWN and MOVE return false so the view's click handling still sees the gesture.
        return false;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_PATIENT:
                // With no groups loaded there is no group to insert into, so the list is fetched
                // again.
                if (data != null && PatientList.getInstance().getData().isEmpty()) {// 此前没有分组：重新加载
                    getDataFromServer(false, false);
                } else if (data != null) {
                    if (patientList == null) {
                        patientList = PatientList.getInstance();
                    }
                    Patient patient = (Patient) data.getSerializableExtra("patient");
                    // The new patient goes to the front of its group, and both the group's usernum
                    // and the total count rise by one.
                    int groupPosition = patientList.findGPositionByGid(patient.getGid());
                    patientList.getData().get(groupPosition).addPatient(0, patient);
                    patientList.getData().get(groupPosition).setUsernum(patientList.getData().get(groupPosition).getUsernum() + 1);
                    PatientList.getInstance().setCount(PatientList.getInstance().getCount() + 1);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onStart() {
        super.onStart();
        // On each start, the adapter is rebound to, or refreshed from, the singleton so changes
        // made on other screens appear.
        if (PatientList.getInstance().getData() != null) {
            if (adapter == null) {
                adapter = new PatientExpandableAdapter(mContext, PatientList.getInstance());
                elv_patients.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setClickListener(this);
        }
    }

    /**
     * Supplied by the host through setSearchClickCallBacked; used by starSearchActivity.
     */
    private OnSearchClickListener onSearchClickListener;

    public void setSearchClickCallBacked(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    @Override public void onDestroy() {
        if (adapter != null) adapter.notifyDataSetChanged();
        // Pairs with registerReceiver in onCreate.
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // Only child rows open the delete dialog; a long press on a group returns false and is not
        // handled.
        int type = ExpandableListView.getPackedPositionType(id);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {// 长按子条目
            ExpandableListView elv = (ExpandableListView) parent;
            long packedPosition = elv.getExpandableListPosition(position);
            // 分别获取组和子条目的位置
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            // The list group is shifted by one to the data index, matching the child click
            // handler.
            showDeleteDialog(groupPosition - 1, childPosition);// 展示删除对话框
            handled = true;
        }
        return handled;
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(final int groupPosition, final int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The delete request is sent only after the user confirms.
                postForDelete(groupPosition, childPosition);
            }

        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 发送删除请求
     * 
     */
    final void postForDelete(final int groupPosition, final int childPosition) {
        RequestParams requestParams = new RequestParams();
        // The positions captured here are reused in the success callback to remove the same entry.
        requestParams.put("userid", String.valueOf(patientList.getData().get(groupPosition).getGroupusers().get(childPosition).getUserid()));
        new HttpRequest(mContext, "https://www.doctor-app.example/app/mobiledeletepatient.do", requestParams, new OnLoadListener() {

            @Override public void onLoadSuccess(JSONObject jsonObject) {
                // Success requires status 1 and the text ok; the entry is then removed and both
                // the total count and the group's usernum drop by one.
                if (1 == jsonObject.optInt("status") && "ok".equals(jsonObject.optString("success"))) {
                    UiUtils.showShortToast(mContext, R.string.delete_success);
                    patientList.getData().get(groupPosition).getGroupusers().remove(childPosition);
                    PatientList.getInstance().setCount(PatientList.getInstance().getCount() - 1);
                    patientList.getData().get(groupPosition).setUsernum(patientList.getData().get(groupPosition).getUsernum() - 1);
                    adapter.notifyDataSetChanged();
                } else {
                    UiUtils.showShortToast(mContext, R.string.delete_user_error);
                }
            }

            @Override public void onLoadFailure(String errorMsg) {
                // Any failed request leaves the list unchanged and only shows a toast.
                UiUtils.showShortToast(mContext, R.string.get_data_failure);
            }
        }).execute();
    }
}
