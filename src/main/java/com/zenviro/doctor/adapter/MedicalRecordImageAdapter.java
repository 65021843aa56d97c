package com.zenviro.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.c.a.b.c_2;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.domain.SerializableEntity;
import com.zenviro.doctor.view.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

/** 
 * <p>
 * 类名称：MedicalRecordImageAdapter
 * </p>
 * <p>
 * 类描述：医疗记录图片列表
 * </p>
 */
public class MedicalRecordImageAdapter extends BaseListAdapter<MedicalRecordImage> {

	ImageActionListener listener;
	private c_2 imageOptions;
	List<MedicalRecordImage> images;
	List<MedicalRecordImage> imageItems;

	public MedicalRecordImageAdapter(Context context, List<MedicalRecordImage> items,
			ImageActionListener listener) {
		// Each row inflates R.layout.activity_add_disease_item. The same list object is kept in
		// images below, so later changes to the caller's list show up in both places.
		super(context, items, R.layout.activity_add_disease_item);

		this.listener = listener;
		this.images = items;

		imageOptions = new c_2.a_2().b(true).a(true)
				.a();
	}

	@Override
	public void convert(final ViewHolder holder, MedicalRecordImage item) {

		// Rows are recycled, so the placeholder image and the delete button are reset first.
		// Without this, a reused row could keep a previous image or a hidden delete button.
		holder.setImageResource(R.id.iv_image, R.drawable.ic_default);
		holder.setVisible(R.id.tv_delete, true);
		//图片
		if (item.getType() == 0) {
			// Type codes used here: 0 is a stored image, 1 or 2 a recording, 3 or 4 a new local
			// bitmap, and 5 the add button.
			holder.loadImage(R.id.iv_image, "https://www.medrecords.example/" + item.getImageurl(), imageOptions);
			
		} else if (item.getType() == 1 || item.getType() == 2) {
			//录音、录像
			holder.setImageResource(R.id.iv_image, R.drawable.ic_course_type_sound);
		}
		//新拍摄的照片、视频
		if ((item.getType() == 3 || item.getType() == 4) && item.getBitmap() != null) {
			if(!"".equals(item.getBitmap().toString())){
				holder.setImageBitmap2(R.id.iv_image, item.getBitmap());
			}
		}
		//增加按钮
		if (item.getType() == 5) {
			holder.setImageResource(R.id.iv_image, R.drawable.add_picture);
			holder.setVisible(R.id.tv_delete, false);
			holder.findView(R.id.iv_image).setOnClickListener(new AddClickListener());		
		}
		//非增加按钮
		if (item.getType() != 5) {
			//删除
			holder.setTag3(R.id.tv_delete, item);
			holder.setOnClickListener2(R.id.tv_delete, new DeleteClickListener());
			//查看图片
			holder.setTag3(R.id.iv_image, position);
			holder.setOnClickListener2(R.id.iv_image, new GalleryClickListener());
		}
	}

	/**
	 * 删除按钮
	 */
	class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MedicalRecordImage image = (MedicalRecordImage)v.getTag();
			listener.onClickDelete(image);
		}
	}
	
	/**
	 * 增加按钮
	 */
	class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			listener.addClick();
		}
	}
	
	/**
	 * 图片
	 */
	class GalleryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Integer stored by setTag3 in convert.
			int position = (Integer) v.getTag();
			// The list is rebuilt from images on every click and skips type 5 entries, so the
			// gallery never shows the add button.
			imageItems = new ArrayList<MedicalRecordImage>();
			for (MedicalRecordImage img : images) {
				if (img.getType() != 5) {
					imageItems.add(img);
				}
			}
			SerializableEntity<MedicalRecordImage> extra = new SerializableEntity<MedicalRecordImage>();
			extra.setList(imageItems);

			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("data", extra);
			intent.putExtra(GalleryActivity.IMAGE_POSITION, position);
			context.startActivity(intent);
		}

	}

	public interface ImageActionListener {
		public void addClick();
		public void onClickDelete(MedicalRecordImage item);
	}

}
