/*
 * Searches a list of chat conversations handed in by the caller and opens the one the user picks.
 * processLogic reads the full list from the chatMsgList extra and binds the adapter to a separate
 * msgs list. Every text change refilters chatMsgList into msgs by real name or nickname and
 * refreshes the adapter with the typed keyword. Tapping a result starts ChatActivity for a result.
 * When it returns, onActivityResult clears that conversation's unread count and copies back its
 * latest message and time. msgs only ever holds entries taken from chatMsgList, so a result row
 * can be traced back to its source entry by id.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ChatMessageAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:聊天搜索页面
 */
public class SearchChatActivity extends BaseActivity implements
		TextWatcher,AdapterView.OnItemClickListener {

    private EditText et_search;
    private TextView tv_cancel;
    private ListView lv_search_result;
    private ChatMessageAdapter adapter;
    /**
     * Filtered results shown by the adapter. The adapter is built on this same list object, so it
     * is cleared and refilled in place, never replaced.
     */
    private List<ChatMessage> msgs = new ArrayList<>();
    private TextView tv_empty;
    private static final int SEARCH_CHAT = 7070;
    /**
     * Full conversation list from the caller. It stays null if the extra is absent, and then every
     * search returns nothing.
     */
    private List<ChatMessage> chatMsgList;

    @Override
    protected void loadViewLayout() {
        super.setAllowFullScreen(true);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void findViews() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_search_result = (ListView) findViewById(R.id.lv_search_result);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        // The empty view appears whenever msgs is empty. afterTextChanged switches its text
        // between an input prompt and a no-result message.
        lv_search_result.setEmptyView(tv_empty);
    }

    @Override
    protected void addListener() {
        tv_cancel.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        lv_search_result.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic() {
        //获取数据
        chatMsgList = (List<ChatMessage>) getIntent().getSerializableExtra("chatMsgList");
        // The adapter starts with an empty keyword and the still-empty msgs list; afterTextChanged
        // later supplies both.
        adapter = new ChatMessageAdapter(this, msgs, "");
        lv_search_result.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing and setting the exit animation before the superclass call gives the back key
        // the same transition as the cancel text.
        finish();
        overridePendingTransition(R.anim.animation_top_in, R.anim.animation_top_out);
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 键入无内容时，不显示搜索结果
        if (s != null && s.length() > 0) {
            // Each change refilters the whole chatMsgList from scratch, not the previous results.
            // For example, going from "Li" to "Liu" runs a fresh pass over every entry with "Liu".
            List<ChatMessage> list = findPatientByName(s.toString());
            msgs.clear();
            msgs.addAll(list);
            tv_empty.setText(R.string.no_search_result);
        } else {
            msgs.clear();
            // Clearing the text empties the results instead of listing every conversation.
            tv_empty.setText("请输入搜索内容");
        }
        //adapter数据
        adapter.setKeyword(s.toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * ListView条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The tapped row's id becomes the userid that ChatActivity is opened for.
        intent.putExtra("userid", msgs.get(position).getId());
        // The display name falls back from real name to nickname, and to null when both are empty.
        intent.putExtra("nickname",
                !TextUtils.isEmpty(msgs.get(position).getRealname()) ? msgs
                        .get(position).getRealname() : !TextUtils.isEmpty(msgs
                        .get(position).getNickname()) ? msgs.get(position)
                        .getNickname() : null);
        // The row index in msgs is sent along; onActivityResult expects it back under the same key
        // to find the row again.
        intent.putExtra("position", position);
        intent.putExtra("avator", msgs.get(position).getAvator());
        startActivityForResult(intent, SEARCH_CHAT);
    }

    /**
     * 处理数据
     * @param name 搜索内容
     */
    private List<ChatMessage> findPatientByName(String name) {
        if(chatMsgList!=null){
            List<ChatMessage> list = new ArrayList<>();
            // A non-empty real name decides the match on its own, and the nickname is checked only
            // when the real name is empty. So an entry with real name "Zhang Wei" and nickname
            // "zw" is not found by typing "zw". Matching uses String.contains, which is a
            // case-sensitive substring test.
            for (ChatMessage patient : chatMsgList) {
                if (!TextUtils.isEmpty(patient.getRealname())) {
                    if (patient.getRealname().contains(name)) {
                        list.add(patient);
                    }
                } else if (!TextUtils.isEmpty(patient.getNickname())
                        && patient.getNickname().contains(name)) {
                    list.add(patient);
                }
            }
            return list;
        }
        return new ArrayList<>();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SEARCH_CHAT:
                if (data != null) {
                    // Updates happen only when the result reports getDataAlready and a position
                    // other than -1. Otherwise, with a non-null result, the method returns below
                    // without calling the superclass.
                    if (data.getBooleanExtra("getDataAlready", false)) {
                        int position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            // The row in msgs is mapped to its chatMsgList index by conversation
                            // id, because the two indexes differ. For example, result row 0 may be
                            // entry 5 of the full list.
                            int oldPosition = findOldPositionById(msgs
                                    .get(position).getId());
                            msgs.get(position).setNewMsgCount(0);
                            chatMsgList.get(oldPosition).setNewMsgCount(0);
                            String returnMsg = data.getStringExtra("returnMsg");
                            String returnTime = data
                                    .getStringExtra("returnTime");
                            // A blank returned message or time leaves the earlier value in place.
                            if (!TextUtils.isEmpty(returnMsg)) {
                                msgs.get(position).setNewMessage(returnMsg);
                                chatMsgList.get(oldPosition).setNewMessage(
                                        returnMsg);
                            }
                            if (!TextUtils.isEmpty(returnTime)) {
                                msgs.get(position).setNewTime(returnTime);
                                chatMsgList.get(oldPosition).setNewTime(
                                        returnTime);
                            }
                            adapter.notifyDataSetChanged();
                            // Breaking out here, instead of taking the return below, lets the
                            // superclass also receive this result.
                            break;
                        }
                    }
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int findOldPositionById(int id) {
        // Linear scan by id; returns -1 when no entry matches.
        for (int i = 0; i < chatMsgList.size(); i++) {
            if (id == chatMsgList.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

}
