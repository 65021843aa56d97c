/*
 * Shows evaluation rows like the plain evaluation list, adding a passed or not-passed label driven
 * by the thanksshow field.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.JudgeMsg;

import java.util.List;

public class JudgeResultAdapter extends BaseListAdapter<JudgeMsg> {
    

    public JudgeResultAdapter(Context context, List<JudgeMsg> datas) {
        super(context, datas, R.layout.fragment_judge_passed_item);
    }

    @Override
    public void convert(ViewHolder holder, JudgeMsg item) {
        // Username wins over the phone number; with neither, the quoted sender is empty.
        String userName = "";
        if (!TextUtils.isEmpty(item.getUsername())) {
            userName = item.getUsername();
        } else if (!TextUtils.isEmpty(item.getCellphone())) {
            userName = item.getCellphone();
        }
        
        holder.setText(R.id.tv_name, "收到来自“" + userName + "”的评价");
        // A null or empty time is explicitly cleared so a recycled row does not keep an earlier
        // time.
        if (TextUtils.isEmpty(item.getCreate_time())) {
            holder.setText(R.id.tv_time, "");
        } else {
            holder.setText(R.id.tv_time, item.getCreate_time());
        }
        // The label is made visible first so rows hidden earlier can reappear; "1" shows passed,
        // "2" not passed, and any other value, including null, hides it again.
        holder.setVisible(R.id.tv_result, true);
        if ("1".equals(item.getThanksshow())) {
            holder.setText(R.id.tv_result, "已通过");
        } else if ("2".equals(item.getThanksshow())) {
            holder.setText(R.id.tv_result, "未通过");
        } else {
            holder.setVisible(R.id.tv_result, false);
        }
    }

}
