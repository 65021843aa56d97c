/*
 * Shows a disease course's media in a grid, with icons for sound and video items and network
 * thumbnails for the rest. The constructor collects full URLs of the non-video items, and a tap on
 * any cell opens MultimediaGalleryActivity with that URL list and the cell's position.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.view.MultimediaGalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class MedicalImageAdapter extends BaseListAdapter<MedicalRecordImage> implements
		View.OnClickListener {
	
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
	.cacheOnDisk(true).build();
	private ArrayList<String> urls = new ArrayList<String>();
	
	public MedicalImageAdapter(Context context,
			List<MedicalRecordImage> images) {
		super(context, images, R.layout.grid_item);
		// The URL list is built once from the list passed in; type 2 entries add nothing, so
		// image, video, image gives two URLs.
		for(MedicalRecordImage image : images){
			if(image.getType() == 2){
				//这里不用放值,视频
			}else{
				urls.add("https://www.medical-app.example/"+image.getImageurl());
			}
		}
	}

	@Override
	public void convert(ViewHolder holder, final MedicalRecordImage info) {
		if (info.getType() == 1) {
			holder.setImageResource(R.id.iv_image, R.drawable.ic_course_type_sound);
		} else if (info.getType() == 2) {
			holder.setImageResource(R.id.iv_image, R.drawable.ic_course_type_video);
		} else {
			// The placeholder is shown first and replaced when the download finishes.
			holder.setImageResource(R.id.iv_image, R.drawable.ic_default);
			holder.loadImage(R.id.iv_image, "https://www.medical-app.example/" + info.getImageurl(), displayOptions);
		}
		
		// Position, type and full URL are stored under separate tag keys on the image view;
		// onClick reads only the position.
		holder.setTag(R.id.iv_image, R.id.disease_course_pic_position, position)
		.setTag(R.id.iv_image, R.id.disease_course_type, info.getType())
		.setTag(R.id.iv_image, R.id.disease_course_picurl, "https://www.medical-app.example/" + info.getImageurl())
		.setOnClickListener(R.id.iv_image, this);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.disease_course_pic_position);
		Intent intent = new Intent(context,MultimediaGalleryActivity.class);
		intent.putStringArrayListExtra("url", urls);
		intent.putExtra("position", position);
		// The new-task flag lets startActivity run from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
