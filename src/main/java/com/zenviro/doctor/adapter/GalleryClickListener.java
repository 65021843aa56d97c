/*
 * Opens MultimediaGalleryActivity for a tapped image: the clicked view's Integer tag gives the
 * start position, and copies of the adapter's images, carrying only id, URL and type, are wrapped
 * in a serializable MedicalRecordImageList passed in the intent extras.
 */
package com.zenviro.doctor.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.domain.MedicalRecordImageList;
import com.zenviro.doctor.view.MultimediaGalleryActivity;

import java.util.ArrayList;

class GalleryClickListener implements View.OnClickListener {
	final MedicalRecordImageAdapter adapter;

	GalleryClickListener(MedicalRecordImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// The adapter's imageItems is replaced by a fresh list on every click, so it mirrors
		// images as they were at the last tap.
		this.adapter.imageItems = new ArrayList<MedicalRecordImage>();
		for (int i = 0; i < this.adapter.images.size(); i++) {
			MedicalRecordImage itemImage = new MedicalRecordImage();
			itemImage.setImageid(adapter.images.get(i)
					.getImageid());
			itemImage.setImageurl(adapter.images.get(i)
					.getImageurl());
			itemImage.setType(adapter.images.get(i)
					.getType());
			this.adapter.imageItems.add(itemImage);
		}
		MedicalRecordImageList list = new MedicalRecordImageList();
		list.setList(this.adapter.imageItems);
		list.setPosition(position);
		Intent intent = new Intent(this.adapter.context,
				MultimediaGalleryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MedicalRecordImageList", list);
		intent.putExtras(bundle);
		this.adapter.context.startActivity(intent);
	}
}
