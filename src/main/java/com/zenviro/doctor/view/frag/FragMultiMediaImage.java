/*
 * Shows one image in a zoomable TouchImageView and takes its source from the fragment arguments. A
 * "url" string wins. Otherwise a serialized MedicalRecordImage is read, and its type decides
 * between loading through ImageLoader and decoding a local file.
 */
package com.zenviro.doctor.view.frag;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.MedicalRecordImage;
import com.zenviro.doctor.util.BitmapDecoder;
import com.zenviro.doctor.view.ui.TouchImageView;

public class FragMultiMediaImage extends BaseFragment {

	private TouchImageView tiv_multi;
	private DisplayImageOptions options;
	private MedicalRecordImage medicalRecordImage;

	@Override
	public int getContentView() {
		return R.layout.fragment_multi_media_image;
	}

	@Override
	public void findViews() {
		tiv_multi= (TouchImageView) findViewById(R.id.tiv_multi);
	}

	@Override
	public void addListener() {
	}

	@Override
	public void processLogic() {
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		Bundle arguments = getArguments();
		String url=arguments.getString("url");
		medicalRecordImage=(MedicalRecordImage) arguments.getSerializable("medicalRecordImage");
		// A record type other than 0, 3 or 4, or an absence of both arguments, leaves the view
		// without an image.
		if(url!=null){
			ImageLoader.getInstance().displayImage(url, tiv_multi, options);
		}else if(medicalRecordImage!=null){
			if(medicalRecordImage.getType()==0)//0是从服务器获取的路径，其余都是本地路径
				ImageLoader.getInstance().displayImage(medicalRecordImage.getImageurl(), tiv_multi, options);
			else if(medicalRecordImage.getType()==3||medicalRecordImage.getType()==4){
				// Types 3 and 4 are decoded straight from the stored path with 800 and 800 as the
				// size arguments, so they skip ImageLoader and its memory and disk caches.
				Bitmap bitmap=BitmapDecoder.decodeSampledBitmap(medicalRecordImage.getImageurl(), 800, 800, true);
				tiv_multi.setImageBitmap(bitmap);
			}
		}
	}

}
