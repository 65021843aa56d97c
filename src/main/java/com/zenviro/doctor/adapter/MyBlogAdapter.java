/*
 * Binds the user's own blog posts to rows: a short content line, a relative "posted at" time,
 * view, comment and like counts, and an optional thumbnail of the first attached image loaded with
 * memory and disk caching.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.BlogImage;
import com.zenviro.doctor.domain.BlogMyBlog;
import com.zenviro.doctor.util.DateUtils;

import java.util.List;

public class MyBlogAdapter extends BaseListAdapter<BlogMyBlog> {

    private DisplayImageOptions imageOptions;

    public MyBlogAdapter(Context context, List<BlogMyBlog> datas) {
        super(context, datas, R.layout.fragment_my_blog_item);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void convert(ViewHolder holder, BlogMyBlog item) {
        holder.setText(R.id.tv_title, item.getContentshort())
              .setText(R.id.tv_time, "发表于：" + DateUtils.getTimeAgo(item.getCreatetime()))
              .setText(R.id.tv_browse, item.getLook() + "")
              .setText(R.id.tv_comment, item.getPinglun() + "")
              .setText(R.id.tv_praise, item.getGood() + "");

        // Only the first image's URL is used; a null or empty list, or an empty URL, hides the
        // image view.
        List<BlogImage> imgs = item.getImg();
        String imageUrl = null;
        if (null != imgs && imgs.size() > 0) {
            imageUrl = imgs.get(0).getUrl();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // The default drawable is set before loading so a recycled row does not show the
            // previous post's picture meanwhile; the relative URL is joined to a fixed site
            // prefix.
            holder.setVisible(R.id.iv_img, true)
                  .setImageResource(R.id.iv_img, R.drawable.ic_default)
                  .loadImage(R.id.iv_img, "https://www.clinic.example/" + imageUrl, imageOptions);
        } else {
            holder.setVisible(R.id.iv_img, false);
        }
    }

}
