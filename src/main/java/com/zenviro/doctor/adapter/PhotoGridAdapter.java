/*
 * Shows the images of one album in a grid where each cell has a toggle box and a chosen-state
 * icon. Thumbnails go through the app's own ImageLoader with a shared load callback, and each
 * toggle and icon follow the item's isSelected flag. Taps on a toggle are passed, with the cell's
 * position, new checked state and icon, to the ImageItemClickListener given to
 * setItemClickListener; nothing happens until one is set.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.ImageItem;
import com.zenviro.doctor.util.ImageLoader;

import java.util.List;

// 相册图片的适配器，每张图片带选择框
public class PhotoGridAdapter extends BaseAdapter {
	private List<ImageItem> items;
	private Context context;
	private ImageLoader imageLoader;// 自定义的图片加载器
	private ImageItemClickListener listener;

	public PhotoGridAdapter(Context context, List<ImageItem> imageItems) {
		super();
		this.context = context;
		items = imageItems;
		imageLoader = new ImageLoader();

	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();

	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_album_item, parent, false);
			holder = new ViewHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end of the list gets a marker path, and any path containing that
		// marker shows the no-pictures drawable instead of loading.
		String imagePath = "";
		if (items != null && items.size() > position) {
			imagePath = items.get(position).getPath();
		} else {
			imagePath = "camera_default";
		}

		if(imagePath.contains("camera_default")){
			holder.pictureView.setImageResource(R.drawable.plugin_camera_no_pictures);
		}else{
			// 根据缩略图路径，使用自定义的图片加载器加载图片
			ImageItem imageItem = items.get(position);
			holder.pictureView.setTag(imageItem.getPath());
			imageLoader.display(holder.pictureView,
					imageItem.getThumbnailPath(), imageItem.getPath(), loadListener);
			
		}

		// 添加tag,监听被选中状态的item点击事件
		holder.selectBox.setTag(position);
		// Both views carry the position as tag, and onClick reads it back from the toggle.
		holder.chooseIcon.setTag(position);
		if (items.get(position).isSelected()) {
			holder.selectBox.setChecked(true);
			holder.chooseIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectBox.setChecked(false);
			holder.chooseIcon.setVisibility(View.GONE);
		}

		// 设置选择框的点击事件监听器
		holder.selectBox.setOnClickListener(null);
		// A new listener is created on every bind so it holds this row's icon, which matters when
		// a recycled view is bound to a different item.
		holder.selectBox.setOnClickListener(new CheckClickListener(
				holder.chooseIcon));

		return convertView;
	}

	private class CheckClickListener implements View.OnClickListener {
		ImageView chooseIcon;
		public CheckClickListener(ImageView chooseIcon) {
			this.chooseIcon = chooseIcon;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ToggleButton) {
				ToggleButton tbtn = (ToggleButton) v;
				// The toggle flips before click listeners run, so isChecked is already the new
				// state; the size check drops taps whose position lies past a shrunk list.
				int position = (Integer) tbtn.getTag();
				if (items != null && listener != null
						&& position < items.size()) {
					listener.onImageItemClick(tbtn, position, tbtn.isChecked(),
							chooseIcon);
				}
			}
		}

	}

	// 设置选中状态的点击事件监听器
	public void setItemClickListener(ImageItemClickListener listener) {
		this.listener = listener;
	}

	ImageLoader.ImageLoadListener loadListener = new AlbumGridLoadCallback(this);

	private class ViewHolder {
		ImageView pictureView;// 显示图片的imageview
		ToggleButton selectBox;// 选择框
		ImageView chooseIcon;

		void bindViews(View root) {
			pictureView = (ImageView) root.findViewById(R.id.iv_picture);
			selectBox = (ToggleButton) root.findViewById(R.id.tb_select);
			chooseIcon = (ImageView) root.findViewById(R.id.iv_choose);

		}
	}

	public interface ImageItemClickListener {
		public void onImageItemClick(ToggleButton toggleButton, int position,
				boolean isChecked, ImageView chooseIcon);
	}

}
