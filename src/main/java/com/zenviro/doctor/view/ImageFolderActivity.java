/*
 * Lets the user pick an album from a grid and returns the choice to the caller. Row 0 stands for
 * all albums, and the other rows map onto AlbumActivity.imageBucketList, which must already be
 * filled. A pick returns result code 562 with position, folderName and bucketId. The cancel text
 * and the back key both return 444 with no data.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.AlbumFolderAdapter;
import com.zenviro.doctor.base.BaseActivity;

/**
 * 选择相册
 */
public class ImageFolderActivity extends BaseActivity {
	private GridView       gv_folder;
	private AlbumFolderAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_image_folder);
		setShownTitle(R.string.choose_image_folder);
		setBackIconVisibility(false);
		setRightText(R.string.cancel);
	}

	@Override
	protected void findViews() {
		gv_folder = (GridView) findViewById(R.id.gv_folder);
	}

	@Override
	protected void addListener() {
		tv_right.setOnClickListener(this);
		gv_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// 第一项为全部相册，其余项对应相册列表
				if (position==0) {
					intent.putExtra("folderName", "全部相册");
					// Row 0 has no entry in the bucket list, so the fixed value -745745 is sent as
					// its bucketId.
					intent.putExtra("bucketId", -745745);
				}else {
					// position-1 skips the all-albums row; for example, row 3 reads bucket 2.
					intent.putExtra("folderName", AlbumActivity.imageBucketList.get(position-1).getBucketName());
					intent.putExtra("bucketId", AlbumActivity.imageBucketList.get(position-1).getBucketId());
				}
				setResult(562, intent);
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		adapter = new AlbumFolderAdapter(this);
        gv_folder.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.tv_right:
				setResult(444);
				finish();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(444);
		finish();
	}
}
