/*
 * Shows a grid of image URLs loaded with memory and disk caching, and opens the gallery screen at
 * the tapped image along with the full URL list. The adapter is itself the click listener for
 * every cell, so each image view carries its index in its tag for onClick to read back.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.view.GalleryActivity;

import java.util.ArrayList;

public class GridImageAdapter extends BaseListAdapter<String> implements View.OnClickListener {

    private DisplayImageOptions imageOptions;
    private ArrayList<String> imageUrls;

    public GridImageAdapter(Context context, ArrayList<String> imgUrls) {
        super(context, imgUrls, R.layout.grid_item);

        this.imageUrls = imgUrls;

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public void convert(ViewHolder vh, String item) {

        // Tags the image view with the inherited position so onClick can tell which URL was
        // tapped.
        vh.loadImage(R.id.iv_image, item, imageOptions).findView(R.id.iv_image)
                .setTag(position);

        vh.findView(R.id.iv_image).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Relies on convert having stored an Integer in the tag.
        int position = (Integer) v.getTag();

        Intent intent = new Intent();
        intent.setClass(context, GalleryActivity.class);
        intent.putStringArrayListExtra("picUrls", imageUrls);
        intent.putExtra("currentPage", position);
        // A context that is not an Activity cannot start an activity without the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
