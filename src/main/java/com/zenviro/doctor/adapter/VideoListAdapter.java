/*
 * Binds education items into a two-column grid of pictures. Each picture is half the screen width
 * less a margin, and its height follows the item's image scale. Items of type 4 show a video
 * overlay. A mode set through setMode decides whether selection marks appear from each item's
 * select flag. Row clicks go to an EducationClickListener built from this adapter and the item.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dodowaterfall.widget.ScaleImageView;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Education;
import com.zenviro.doctor.util.UiUtils;

import java.util.List;

public class VideoListAdapter extends BaseListAdapter<Education>{

	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)					// 设置下载的图片是否缓存
			.cacheOnDisc(true)
			.build();
	
	private int itemWidth;
	protected int itemHeight;
	
	public VideoListAdapter(Context context, List<Education> list) {
		super(context, list, R.layout.activity_video_list_item);
		// 通过DisplayMetrics来获取屏幕尺寸
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Half the screen less 20 dp: a 1080 px wide screen at 3x density gives (1080 - 60) / 2 =
		// 510 px.
		itemWidth = metrics.widthPixels;
		itemWidth -= UiUtils.dpToPx(this.context, 20.0F);
		itemWidth /= 2;
		// Screen height less 130 dp, e.g. 1920 - 390 = 1530 px at 3x density.
		itemHeight = metrics.heightPixels - UiUtils.dpToPx(this.context, 130.0F);
	}
	
	@Override
	public void convert(ViewHolder holder, final Education item) {
		// A missing scale is written back into the item as 1.0, so the item is drawn square now
		// and on later binds.
		if (TextUtils.isEmpty(item.getImg_scale())) {
			item.setImg_scale("1.0");
		}
		((ScaleImageView)holder.findView(R.id.iv_pic)).setImageWidth(itemWidth);
		// Height is scale times width, truncated: scale 1.5 with width 510 gives 765 px.
		int height = (int) (Float.parseFloat(item.getImg_scale()) * itemWidth);
		((ScaleImageView)holder.findView(R.id.iv_pic)).setImageHeight(height);
		
		String url = "https://www.clinic.example/" + item.getImg();
		
		holder.setImageResource(R.id.iv_pic, R.drawable.bg_edu_pic_default)
				.loadImage(R.id.iv_pic, url, imageOptions);

		holder.setText(R.id.tv_content, item.getContent())
				.setText(R.id.tv_comment, String.valueOf(item.getCommentcount()))
				.setText(R.id.tv_praise, String.valueOf(item.getGoodcount()))
				.setText(R.id.tv_share, String.valueOf(item.getClick()));
		
		// Type 4 shows the video overlay; every other type hides it, so recycled rows are reset.
		if (item.getTypes() == 4) {
			holder.setVisible(R.id.rl_video, true);
		} else {
			holder.setVisible(R.id.rl_video, false);
		}

		bindSelect(holder, item);
		holder.setOnClickListener(R.id.ll_root, new EducationClickListener(this, item));
	}
	
	private void bindSelect(ViewHolder holder, final Education item) {
		// mode为1时显示选择框
		if (mode == 1) {
			holder.setVisible(R.id.iv_select, true);
			bindSelectState(holder, item.isSelect());
		} else {
			// Outside mode 1 the marks are cleared whatever the item's own flag says.
			bindSelectState(holder, false);
			holder.setVisible(R.id.iv_select, false);
		}
		
	}
	
	private void bindSelectState(ViewHolder holder, boolean selected) {
		// The three overlay layers follow selected together. A selected row also shows the check
		// image in its on state.
		holder.setVisible(R.id.rl_select_a, selected)
				.setVisible(R.id.rl_select_b, selected)
				.setVisible(R.id.rl_select_c, selected);
		if (selected) {
			holder.setVisible(R.id.iv_select, true);
			holder.setImageResource(R.id.iv_select, R.drawable.radio_bt_on);
		} else {
			holder.setVisible(R.id.iv_select, false);
		}
	}
	
	
	public static interface OnItemSelectListener {
		void selectItem(int eduid);
	}
	
	OnItemSelectListener listener;
	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Package-visible and read on every bind; the list must be refreshed after changing it.
	 */
	int mode;
	public void setMode(int mode) {
		this.mode = mode;
	}

}
