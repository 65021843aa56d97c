/*
 * Binds each account record to a list row, showing its subject, formatted finish time, an optional
 * status label and a signed amount in one of two colours.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.AccountRecord;
import com.zenviro.doctor.util.DateUtils;

import java.util.List;

public class AccountRecordAdapter extends BaseListAdapter<AccountRecord> {

    public AccountRecordAdapter(Context context, List<AccountRecord> datas) {
        super(context, datas, R.layout.activity_my_account_record_item);
    }

    @Override
    public void convert(ViewHolder holder, AccountRecord item) {
        holder.setText(R.id.tv_type, item.getSubject())
              .setText(R.id.tv_time, DateUtils.formatMessageTime(item.getFinish_time()));
        
        // Status 0 hides the status label and 1 shows it; any other value leaves the label as the
        // recycled row last set it.
        switch (item.getStatus()) {
        case 0:
            holder.setVisible(R.id.tv_status, false);
            break;
        case 1:
            holder.setVisible(R.id.tv_status, true);
            break;
        default:
            break;
        }
        
        // The cost string is parsed only for the sign test and shown as given, so "12.5" becomes
        // "+12.5" in green, while "0" or "-3" stays unprefixed in the other colour.
        if (Double.valueOf(item.getCost()) > 0) {
            holder.setText(R.id.tv_amount, "+" + item.getCost()).setTextColorRes(R.id.tv_amount, R.color.GREEN);
        } else {
            holder.setText(R.id.tv_amount, item.getCost()).setTextColorRes(R.id.tv_amount, R.color.read);
        }
    }

}
