/*
 * Fills each evaluation row with a "received an evaluation from" line naming the sender, plus its
 * creation time.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.JudgeMsg;

import java.util.List;

public class JudgeMessageAdapter extends BaseListAdapter<JudgeMsg> {

    public JudgeMessageAdapter(Context context, List<JudgeMsg> datas) {
        super(context, datas, R.layout.fragment_judge_passed_item);
    }

    @Override
    public void convert(ViewHolder holder, JudgeMsg item) {
        // Prefers the username, falls back to the phone number, and leaves the quoted name empty
        // when both are null or empty.
        String userName = "";
        if (!TextUtils.isEmpty(item.getUsername())) {
            userName = item.getUsername();
        } else if (!TextUtils.isEmpty(item.getCellphone())) {
            userName = item.getCellphone();
        }
        
        // The creation time is shown as the raw string, without formatting.
        holder.setText(R.id.tv_name, "收到来自 “" + userName + "” 的评价")
              .setText(R.id.tv_time, item.getCreate_time());
    }

}
