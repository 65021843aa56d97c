/*
 * Shows the doctor's conversation list, one row per chat partner, built first from the local chat
 * database and then merged with the newest entries the server returns. processLogic posts message
 * 23 from a background thread to the handler. The handler loads the cache, attaches the adapter to
 * chatMsgList, registers the update receiver and starts the server request. Later reloads come
 * from pull-to-refresh, the MSG_UPDATE broadcast and every onResume after the first. The static
 * list chat keeps the last server batch across instances so that cache rebuilds put those rows on
 * top. After each change, the total of reservation, evaluation and per-chat unread counts is
 * broadcast.
 */
package com.zenviro.doctor.view.frag;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.MessageAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.database.dao.ChatMessageDao;
import com.zenviro.doctor.database.model.ChatMessageRecord;
import com.zenviro.doctor.database.model.ChatUser;
import com.zenviro.doctor.domain.ChatMessage;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ChatActivity;
import com.zenviro.doctor.view.JudgeManageActivity;
import com.zenviro.doctor.view.ReserveManageActivity;
import com.zenviro.doctor.view.SearchChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMessage extends BaseFragment {

    /**
     * Action of the broadcast that makes this fragment reload from the server; the receiver for it
     * is registered in the handler's message-23 step.
     */
    public static final String MSG_UPDATE = "com.zenviro.doctor.msg.update";

    /** 进入搜索框 **/
    private static final int SEARCH = 100;
    /** 进入聊天详情 **/
    private static final int CHAT = 101;
    /** 进入预约管理 **/
    private static final int RESERVE = 102;

    /** 进入评估管理 **/
    private static final int EVALUATION = 103;

    PullToRefreshListView ptrl_msg;
    TextView tv_empty;
    MessageAdapter adapter;

    /**
     * Rows shown by the adapter. Cache loads replace this list, and server loads change it in
     * place, so the adapter must be rebuilt after each cache load, as the handler does.
     */
    List<ChatMessage> chatMsgList;
    private LinearLayout ll_root;
    /**
     * Set in startSearchActivity and reused in onActivityResult so the slide back covers the same
     * distance as the slide up.
     */
    private float slideDistance;

    /**
     * Newest server batch, shared by every instance. getDataFromCache lays it over the cached
     * rows, and each successful server response replaces it.
     */
    public static List<ChatMessage> chat;

    @Override
    public int getContentView() {
        return R.layout.fragment_msg;
    }

    @Override
    public void findViews() {
        ptrl_msg = (PullToRefreshListView) findViewById(R.id.ptrl_msg);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The empty view is shown while the adapter has no rows; failures write their message into
        // it.
        ptrl_msg.setEmptyView(tv_empty);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
    }

    @Override
    public void addListener() {
        ptrl_msg.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads quietly, without a loading dialog, and merges into the
                // current list.
                getDataFromServer(false, false);
            }
        });

        ptrl_msg.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 3 are fixed entry rows, and chat rows start at position 4, so
                // position 4 maps to chatMsgList index 0.
                switch (position) {
                    case 1:
                        // 进入搜索框
                        startSearchActivity();
                        break;
                    case 2:
                        // 进入预约管理
                        startActivityForResult(new Intent(mContext, ReserveManageActivity.class), RESERVE);
                        break;
                    case 3:
                    	startActivityForResult(new Intent(mContext, JudgeManageActivity.class), EVALUATION);
                    	break;
                    default:
                        // 进入聊天界面
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userid", chatMsgList.get(position - 4).getId());
                        intent.putExtra("nickname", chatMsgList.get(position - 4).getNickname());
                        intent.putExtra("avator", chatMsgList.get(position - 4).getAvator());
                        // The row index is sent along so that onActivityResult can update the same
                        // row when the chat screen returns.
                        intent.putExtra("position", position - 4);
                        startActivityForResult(intent, CHAT);
                        break;
                }
            }
        });
    }

    @Override
    public void processLogic() {
        // The handler runs message 23 on the thread whose looper it was created with, so the list
        // and view work is done there and not on this short-lived thread.
        new Thread(new Runnable() {
            public void run() {
                handler.sendMessage(handler.obtainMessage(23));
            }
        }).start();

    }

    /**
     * 获取缓存中的数据
     */
    final void getDataFromCache() {
        // Builds one row per stored user from that user's latest stored message. The unread count
        // is always 0 here, because unread counts come only from the server.
        chatMsgList = new ArrayList<ChatMessage>();
        // 查询数据库
        ChatMessageDao dao = new ChatMessageDao(mContext);
        List<ChatUser> users = dao.getAllUsers();
        List<ChatMessage> cache = new ArrayList<ChatMessage>();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                ChatMessageRecord latestMessage = dao.getLatestMessage(users.get(i).getUserId());
                if (latestMessage != null) {
                    ChatMessage cacheMsg = new ChatMessage();
                    // Avatar and nickname come from the stored user record, which is looked up
                    // separately for each field.
                    cacheMsg.setAvator(dao.getUser(latestMessage.getUserId()).getAvator());
                    cacheMsg.setId(latestMessage.getUserId());
                    // Message content is stored encoded and decoded here, the same way returned
                    // chat messages are decoded in onActivityResult.
                    cacheMsg.setNewMessage(StringUtils.decode(latestMessage.getMsgContent()));
                    cacheMsg.setNewMsgCount(0);
                    cacheMsg.setNewTime(latestMessage.getMsgTime());
                    cacheMsg.setNickname(dao.getUser(latestMessage.getUserId()).getUsername());
                    cacheMsg.setOlmold(latestMessage.getMsgOlmold());
                    cache.add(cacheMsg);
                }
            }
        }
        // 按照时间降序排列
        Collections.sort(cache, comparator);

        chatMsgList = cache;

        // Rows from the last server batch replace equal cache rows and go to the top, so their
        // unread counts survive a rebuild. Example: cache A and B, chat holds B with 3 unread,
        // giving B(3), A.
        if (chat != null && chat.size() != 0) {
            for (ChatMessage msg : chat) {
                Iterator<ChatMessage> it = chatMsgList.iterator();
                
                while (it.hasNext()) {
                    ChatMessage next = it.next();
                    
                    if (next.equals(msg)) {
                        it.remove();
                    }
                }
            }
            // 按照时间降序排列
            Collections.sort(chat, comparator);
            chatMsgList.addAll(0, chat);
        } else {
            // Guarantees chat is non-null for later reads.
            chat = new ArrayList<ChatMessage>();
        }
    }

    /**
     * 从服务器获取数据
     */
    final void getDataFromServer(boolean showLoading, boolean cancelable) {
        RequestParams params = new RequestParams();
        // 初始化网络请求
        new HttpRequest(mContext, "https://www.clinic-app.example/app/mobilegetnewmessageuserlist.do", params,
            showLoading, cancelable, new OnLoadListener() {
                @Override
                public void onLoadSuccess(JSONObject result) {
                    // Only status 1 updates counts and rows; any other status just ends the
                    // refresh.
                    if (1 == result.optInt("status")) {
                        // 处理预约数目
                        int allCount = result.optInt("allcount");
                        int chatscount = result.optInt("chatscount");
                        int newreservationNum = result.optInt("newreservationNum");
                        int weekNum = result.optInt("weekNum");
                        // Counts are kept in spUtil so other code can read them; getMsgNum reads
                        // NewreservationNum from here.
                        spUtil.put("WeekNum", weekNum);
                        spUtil.put("NewreservationNum", newreservationNum);
                        spUtil.put("Allcount", allCount);
                        spUtil.put("Chatscount", chatscount);

                        // 刷新列表
                        JSONArray array = result.optJSONArray("success");
                        Gson gson = new Gson();
                        List<ChatMessage> newChatCache = gson.fromJson(array.toString(),
                            new TypeToken<List<ChatMessage>>() {
                            }.getType());
                        if (newChatCache != null && newChatCache.size() > 0) {
                            for (int j = 0; j < newChatCache.size(); j++) {
                                // A chattshow of 1 stores -1 under the user id plus "privacy"; any
                                // other value stores 1.
                                if (newChatCache.get(j).getChattshow() == 1) {
                                    spUtil.put(newChatCache.get(j).getId() + "privacy", -1);
                                } else {
                                    spUtil.put(newChatCache.get(j).getId() + "privacy", 1);
                                }
                            }
                        }
                        // Drops existing rows equal to a fresh one, so each partner appears once
                        // after the merge.
                        for (ChatMessage recent : newChatCache) {
                            Iterator<ChatMessage> it = chatMsgList.iterator();
                            while (it.hasNext()) {
                                ChatMessage next = it.next();
                                if (next.equals(recent)) {
                                    // 如果最近的新消息中有已存在的消息，就移除旧的消息
                                    it.remove();
                                }
                            }
                        }
                        Collections.sort(newChatCache, comparator);
                        // Fresh rows, newest first, go above the older rows, which keep their
                        // relative order.
                        chatMsgList.addAll(0, newChatCache);

                        // Kept statically so the next cache rebuild can restore these rows and
                        // their unread counts.
                        chat = newChatCache;
                        adapter.notifyDataSetChanged();
                        
                        // 保存数据库
                        if (newChatCache != null && newChatCache.size() > 0) {
                            ChatMessageDao dao = new ChatMessageDao(mContext);
                            for (int i = 0; i < newChatCache.size(); i++) {
                                ChatUser user = new ChatUser();
                                user.setAvator(newChatCache.get(i).getAvator());
                                user.setUserId(newChatCache.get(i).getId());
                                // The stored user name is the server's realname field, which later
                                // cache rows show as the nickname.
                                user.setUsername(newChatCache.get(i).getRealname());
                                dao.saveUser(user);
                            }
                        }
                        // Sent after the list and spUtil counts are updated, so the total includes
                        // this response.
                        sendMsgNumChangeBroadcast();
                    }
                    // Ends the refresh indicator whatever the status was.
                    ptrl_msg.onRefreshComplete();
                }

                @Override
                public void onLoadFailure(String error) {
                    // A failure leaves the list as it was and only changes the empty-view text.
                    tv_empty.setText(R.string.get_data_failure);
                    ptrl_msg.onRefreshComplete();
                }
            }).execute();

    }

    /**
     * 进入搜索框
     */
    final void startSearchActivity() {
        // Converts 50 dp to pixels for the current screen and stores it for the slide back.
        slideDistance = UiUtils.dpToPx(mContext, 50.0F);
        Animation anim = new TranslateAnimation(0, 0, 0, -slideDistance);
        anim.setDuration(500);
        // fillAfter keeps the layout shifted up while the search screen is open.
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(mContext, SearchChatActivity.class);
                // chatMsgList is only ever assigned ArrayList instances, so the Serializable cast
                // holds for the list itself.
                intent.putExtra("chatMsgList", (Serializable) chatMsgList);
                startActivityForResult(intent, SEARCH);
                getActivity().overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
            }
        });
        ll_root.startAnimation(anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
            case SEARCH:
                // Slides the layout from the stored offset back to 0 without keeping the end
                // state, so the layout returns to its normal place.
                Animation anim = new TranslateAnimation(0, 0, -slideDistance, 0);
                anim.setDuration(100);
                anim.setFillAfter(false);

                ll_root.startAnimation(anim);
                break;
            case CHAT:
                if (data != null) {
                    // getDataAlready together with a valid row index clears that row's unread
                    // count; returnMsg and returnTime overwrite its preview only when non-empty.
                    boolean getDataAlready = data.getBooleanExtra("getDataAlready", false);
                    int clickPosition = data.getIntExtra("position", -1);
                    if (getDataAlready && clickPosition != -1)
                        chatMsgList.get(clickPosition).setNewMsgCount(0);
                    String returnMsg = data.getStringExtra("returnMsg");
                    String returnTime = data.getStringExtra("returnTime");
                    returnMsg = StringUtils.decode(returnMsg);
                    if (!TextUtils.isEmpty(returnMsg))
                        chatMsgList.get(clickPosition).setNewMessage(returnMsg);
                    if (!TextUtils.isEmpty(returnTime))
                        chatMsgList.get(clickPosition).setNewTime(returnTime);

                    adapter.notifyDataSetChanged();
                }
                break;
            case RESERVE:
                if (data != null) {
                    // -1 means no count was returned; any other value overrides the stored
                    // reservation count before the adapter redraws.
                    int reserveMsgNum = data.getIntExtra("reserveMsgNum", -1);
                    if (reserveMsgNum != -1) {
                        spUtil.put("NewreservationNum", reserveMsgNum);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case EVALUATION:
                if(data != null){
                    int evaluationPatientsNum = data.getIntExtra("evaluationPatientsNum", -1);
                    if(evaluationPatientsNum != -1){
                        // Stored under EvaluationPatients, the key getMsgNum adds to the total.
                        spUtil.put("EvaluationPatients", evaluationPatientsNum);
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }

        // Runs for every request code, including SEARCH, so the unread total is re-sent after any
        // return.
        sendMsgNumChangeBroadcast();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 新消息时间从大到小排列 **/
    Comparator<ChatMessage> comparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            // Compares newTime strings as text and negates the result, so later times come first.
            // This is time order only when the strings share a fixed-width format; for example
            // "10:05" sorts above "09:30". Equal strings return 0.
            if (!lhs.getNewTime().equals(rhs.getNewTime())) {
                return lhs.getNewTime().compareTo(rhs.getNewTime()) * (-1);
            } else {
                return 0;
            }
        }
    };

    /** 是第一次进入 */
    private boolean isFirst = true;

    /**
     * Non-null once registered; the null check in registerReceiver stops repeated handler runs
     * from registering twice.
     */
    private MsgUpdateReceiver receiver;

    /*
     * 当Fragment可见时，重新获取数据
     */
    @Override
    public void onResume() {
        // The first resume is skipped. Each later resume runs processLogic, which rebuilds from
        // the cache and queries the server again.
        if (!isFirst) {
            processLogic();
        }

        isFirst = false;
        super.onResume();
    }

    /**
     * 发送未读消息数变化的广播
     */
    final void sendMsgNumChangeBroadcast() {
        // The total is sent as msgNum in the broadcast, with flag "MsgNumChange".
        int msgNum = getMsgNum();
        Intent intent = new Intent("com.zenviro.patient.MsgNumChange");
        intent.putExtra("flag", "MsgNumChange");
        intent.putExtra("msgNum", msgNum);
        mContext.sendBroadcast(intent);
    }

    /**
     * 获得总的未读消息数
     */
    private int getMsgNum() {
        int msgNum = 0;
        int reservationNum = spUtil.get("NewreservationNum", Integer.class);
        int evaluationNum = spUtil.get("EvaluationPatients", Integer.class);
        // A stored value of -1 counts as "no value". Example: reservations 2, evaluations -1, and
        // chats with 3 and 1 unread give 6.
        if (reservationNum != -1) {
            msgNum += reservationNum;
        }
        if (evaluationNum != -1) {
            msgNum += evaluationNum;
        }
        for (int i = 0; i < chatMsgList.size(); i++) {
            msgNum += chatMsgList.get(i).getNewMsgCount();
        }
        return msgNum;
    }

    
    /**
     * 注册广播接收器
     */
    private void registerReceiver(){
        if(receiver == null){
            receiver = new MsgUpdateReceiver();
            // Registered on mContext and removed in onDestroy through unRegisterReceiver.
            mContext.registerReceiver(receiver, new IntentFilter(MSG_UPDATE));
        }
    }
    
    /**
     * 注销广播接收器
     */
    private void unRegisterReceiver(){
        if(receiver != null)
            mContext.unregisterReceiver(receiver);
    }
    
    @Override
    public void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * 消息更新广播接收器
     */
    private class MsgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any MSG_UPDATE broadcast triggers a quiet server reload merged into the current
            // list.
            getDataFromServer(false, false);
        }
        
    }
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Order matters: the cache must load before the adapter is built on chatMsgList,
                // and the server merge then changes that same list in place.
                case 23:
                    getDataFromCache();
                    adapter = new MessageAdapter(mContext, chatMsgList);
                    ptrl_msg.setAdapter(adapter);
                    registerReceiver();

                    getDataFromServer(false, false);
                    break;
            }
        }
    };


}
