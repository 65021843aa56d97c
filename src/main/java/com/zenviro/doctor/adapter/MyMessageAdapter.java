/*
 * Renders blog notifications: the sender's avatar, name and relative time, then either a like icon
 * or the message text, and on the right either the related image or its text. Avatars and
 * right-hand images share one option set with memory and disk caching and corners rounded by 10.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.BlogMyMsg;
import com.zenviro.doctor.util.DateUtils;

import java.util.List;

public class MyMessageAdapter extends BaseListAdapter<BlogMyMsg> {
    
    private DisplayImageOptions imageOptions;

    public MyMessageAdapter(Context context, List<BlogMyMsg> list) {
        super(context, list, R.layout.fragment_my_message_item);
        
        imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
        .build();
    }

    @Override
    public void convert(ViewHolder vh, BlogMyMsg item) {
        String avatar = item.getAvator();
        // The default head is set before loading so a recycled row shows it until the new avatar
        // arrives.
        vh.setText(R.id.tv_name, item.getUsername())
          .setText(R.id.tv_time, DateUtils.getTimeAgo(item.getTime()))
          .setImageResource(R.id.iv_head, R.drawable.head_default)
          .loadImage(R.id.iv_head, "https://www.clinic.example/" + avatar, imageOptions);
        
        // Exactly one of the like icon and the content text is shown, so a recycled row never
        // keeps both.
        if (2 == item.getType()) {//type为2时是点赞的类型
        	vh.setVisible(R.id.iv_praise, true)
            .setVisible(R.id.tv_content, false);
        } else {
        	vh.setVisible(R.id.tv_content, true)
            .setVisible(R.id.iv_praise, false)
            .setText(R.id.tv_content, item.getContent());
        }
        
        String rightImage = item.getImgurl();
        // A null or empty image URL falls back to the right-hand text; otherwise the text is
        // hidden and the image loads over the default placeholder.
        if (TextUtils.isEmpty(rightImage)) {
        	vh.setVisible(R.id.iv_right, false)
            .setVisible(R.id.tv_right_content, true)
            .setText(R.id.tv_right_content, item.getRightcontent());
        } else {
        	vh.setVisible(R.id.tv_right_content, false)
            .setVisible(R.id.iv_right, true)
            .setImageResource(R.id.iv_right, R.drawable.ic_default)
            .loadImage(R.id.iv_right, "https://www.clinic.example/" + rightImage, imageOptions);
        }
        
    }
}
