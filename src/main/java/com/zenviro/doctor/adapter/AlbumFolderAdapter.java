/*
 * Lists photo album folders from the static bucket list kept by AlbumActivity, with an extra first
 * row standing for all photos. Each row shows a cover taken from the bucket's first image, drawn
 * through the app's own ImageLoader with a shared load callback, plus the folder name and image
 * count. The all-photos total is summed once in the constructor, so later changes to the bucket
 * list do not update it.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.ImageItem;
import com.zenviro.doctor.util.ImageLoader;
import com.zenviro.doctor.view.AlbumActivity;

public class AlbumFolderAdapter extends BaseAdapter {
	private Context context;
	private int totalCount;
	private ImageLoader imageLoader;// 自定义的图片加载器

	public AlbumFolderAdapter(Context context) {
		super();
		this.context = context;
		totalCount = countAllImages();
		imageLoader = new ImageLoader();

	}

	@Override
	public int getCount() {
		// One row per bucket plus the leading all-photos row; for example two buckets give 3 rows,
		// and a null list gives none.
		return (AlbumActivity.imageBucketList == null) ? 0
				: (AlbumActivity.imageBucketList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? AlbumActivity.imageBucketList
				: AlbumActivity.imageBucketList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder = null;
		String path;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.activity_image_folder_item, null);

			holder = new FolderViewHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		if (position == 0) {
			// Position 0 needs at least one bucket whose image list is not empty, since its cover
			// is the first image of bucket 0.
			path = AlbumActivity.imageBucketList.get(0).getImageItemList()
					.get(0).getPath();
			holder.nameView.setText("全部照片");
			holder.countView.setText(String.valueOf(totalCount));
			holder.coverView.setTag(path);
			imageLoader.display(holder.coverView,
					AlbumActivity.imageBucketList.get(0).getImageItemList()
							.get(0).getThumbnailPath(), path, loadListener);
		} else {
			// Shift to the bucket index, so row 2 shows bucket 1.
			position -= 1;
			if (AlbumActivity.imageBucketList.get(position).getImageItemList() != null) {
				 path = AlbumActivity.imageBucketList.get(position)
						.getImageItemList().get(0).getPath();
				holder.nameView.setText(AlbumActivity.imageBucketList.get(
						position).getBucketName());
				holder.countView.setText(""
						+ AlbumActivity.imageBucketList.get(position).getCount());	
			} else{
				 // A bucket without an image list gets this marker path, which the check below
				 // turns into the no-pictures drawable.
				 path = "android_hybrid_camera_default";
			}
			
			if(path.contains("android_hybrid_camera_default")){
				holder.coverView.setImageResource(R.drawable.plugin_camera_no_pictures);
			}else{
				// 根据缩略图路径，使用自定义的图片加载器加载图片
				ImageItem imageItem = AlbumActivity.imageBucketList
						.get(position).getImageItemList().get(0);
				holder.coverView.setTag(imageItem.getPath());
				imageLoader.display(holder.coverView,
						imageItem.getThumbnailPath(), imageItem.getPath(),
						loadListener);
			}

		}
		return convertView;
	}

	// 计算相册中所有ImageItem的总数
	private int countAllImages() {
		// Adds up each bucket's getCount, e.g. buckets of 3 and 5 give 8; a null list gives 0.
		int total = 0;
		if (AlbumActivity.imageBucketList != null) {
			for (int i = 0; i < AlbumActivity.imageBucketList.size(); i++) {
				total += AlbumActivity.imageBucketList.get(i).getCount();
			}
		}
		return total;
	}

	ImageLoader.ImageLoadListener loadListener = new ImageFolderLoadCallback(
			this);

	private class FolderViewHolder {
		ImageView coverView;// 显示图片的imageview
		TextView countView;// 显示图片数量的TextView
		TextView nameView;// 显示文件夹名字的textview
		void bindViews(View v) {
			coverView = (ImageView) v.findViewById(R.id.iv_picture);
			countView = (TextView) v.findViewById(R.id.tv_number);
			nameView = (TextView) v.findViewById(R.id.tv_folder_name);
		}
	}

}
