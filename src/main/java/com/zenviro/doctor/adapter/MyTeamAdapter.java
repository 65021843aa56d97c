/*
 * Lists team doctors with a cached, rounded avatar, real name, professional title and hospital
 * name joined directly to department name; the delete label stays hidden in every row.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.DocInfo;

import java.util.List;

public class MyTeamAdapter extends BaseListAdapter<DocInfo> {
    
    private DisplayImageOptions imageOptions;
    
    public MyTeamAdapter(Context context, List<DocInfo> list) {
        super(context, list, R.layout.activity_my_team_item);
        
        imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
        .build();
    }

    @Override
    public void convert(ViewHolder vh, DocInfo item) {
    	// The default head is set first so a recycled row shows it until the new avatar loads;
    	// avatar paths use a longer prefix than the other adapters, and each item needs a non-null
    	// working position, read three times.
    	vh.setImageResource(R.id.iv_head, R.drawable.head_default)
        .loadImage(R.id.iv_head, "https://www.clinic.example/clinic/" + item.getAvator(), imageOptions)
        .setText(R.id.tv_name, item.getRealname())
        .setText(R.id.tv_title, item.getWorkingPosition().getProtitle())
        .setText(R.id.tv_hospital, item.getWorkingPosition().getHostitle()
        		+ item.getWorkingPosition().getDetaildepartname())
        .setVisible(R.id.tv_delete, false);
        
    }
}
