/*
 * Fills each cell of a medical record's media grid from a MedicalRecordImage, choosing the picture
 * by the item's type code and wiring its click handlers. BaseListAdapter.getView supplies a
 * recycled ViewHolder and calls convert once per row. convert first resets the image and the
 * delete badge, then applies the content for the type. Type 0 loads from a fixed server prefix
 * plus getImageurl(), types 1 and 2 show a sound icon, and types 3 and 4 show their in-memory
 * bitmap. Type 5 is the add button; every other type gets delete and view handlers.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.MedicalRecordImage;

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
	private DisplayImageOptions imageOptions;
	List<MedicalRecordImage> images;
	List<MedicalRecordImage> imageItems;

	public MedicalRecordImageAdapter(Context context, List<MedicalRecordImage> items,
			ImageActionListener listener) {
		super(context, items, R.layout.activity_add_disease_item);

		this.listener = listener;
		this.images = items;

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public void convert(final ViewHolder holder, MedicalRecordImage item) {

		// Reset before branching because holders are recycled. Without it a cell could keep the
		// previous row's picture or a hidden delete badge, for example a type 5 cell reused for a
		// photo.
		holder.setImageResource(R.id.iv_image, R.drawable.ic_default);
		holder.setVisible(R.id.tv_delete, true);
		//图片
		if (item.getType() == 0) {
			holder.loadImage(R.id.iv_image, "https://www.medrecords.example/" + item.getImageurl(), imageOptions);
			
		} else if (item.getType() == 1 || item.getType() == 2) {
			//录音、录像
			holder.setImageResource(R.id.iv_image, R.drawable.ic_course_type_sound);
		}
		//新拍摄的照片、视频
		if ((item.getType() == 3 || item.getType() == 4) && item.getBitmap() != null) {
			if(!"".equals(item.getBitmap().toString())){
				holder.setImageBitmap(R.id.iv_image, item.getBitmap());
			}
		}
		//增加按钮
		if (item.getType() == 5) {
			holder.setImageResource(R.id.iv_image, R.drawable.add_picture);
			holder.setVisible(R.id.tv_delete, false);
			holder.findView(R.id.iv_image).setOnClickListener(new AddClickListener(this));		
		}
		//非增加按钮
		if (item.getType() != 5) {
			//删除
			holder.setTag(R.id.tv_delete, item);
			holder.setOnClickListener(R.id.tv_delete, new DeleteClickListener(this));
			//查看图片
			holder.setTag(R.id.iv_image, position);
			// The image tag set above is the inherited position field, which getView assigns just
			// before convert, so it carries this cell's index to the gallery listener.
			holder.setOnClickListener(R.id.iv_image, new GalleryClickListener(this));
		}
	}

	public interface ImageActionListener {
		public void addClick();
		public void onClickDelete(MedicalRecordImage item);
	}

}
