/*
 * Photo picker that shows images grouped into buckets and lets the user pick up to maxNum of them.
 * The picks live in the static selectedImageItemList and the buckets in the static
 * imageBucketList, which are shared with other screens and with receivers that deselect by
 * position. Each ImageItem's selected flag must stay in step with its membership in that list. The
 * grid shows dataList, which is rebuilt from all buckets or from one bucket when the folder screen
 * returns. Results go back only as result codes and an "ok" extra, with the picks themselves left
 * in the static list.
 */
package com.zenviro.doctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.PhotoGridAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.ImageHelper;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.ImageBucket;
import com.zenviro.doctor.domain.ImageItem;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 
 * 照片选择主页面
 * 
 *
 ******************************************************/
public class AlbumActivity extends BaseActivity implements PhotoGridAdapter.ImageItemClickListener
{
	public static final int FINISH = 444;
	public static final int IMAGE_FOLDER = 557;
	public static final int IMAGE_PRE = 558;
	public static final int OK_FINISH = 888;
	private Button btn_pre;
	private Button btn_ok;
	private GridView gv_pictures;
	private TextView tv_empty;
	private ImageHelper helper;
	/**
	 * Because this list is static, it is loaded from ImageHelper only while it is null. Later
	 * launches reuse the same bucket objects and their selected flags.
	 */
	public static List<ImageBucket> imageBucketList;
	private PhotoGridAdapter adapter;
	/**
	 * The default is 3, and the maxNum extra replaces it in getDataFromLastActivity.
	 */
	private int maxNum = 3;
	private int newSize;
	private String folderName ;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<ImageItem> dataList;
	public static final String DETELE_SELECTED = "com.zenviro.deteleselected";
	private DeteleSelectedBroadcastReceiver deteleSelectedBroadcastReceiver;
	/**
	 * This is the ordered list of picks, and position values in deselect broadcasts index into it.
	 */
	public static List<ImageItem> selectedImageItemList = new ArrayList<ImageItem>();
	
	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_album);
		setRightText(R.string.cancel);
		setShownTitle("全部照片");
	}

	@Override
	protected void findViews()
	{
		gv_pictures = (GridView) findViewById(R.id.gv_pictures);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		gv_pictures.setEmptyView(tv_empty);
		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void addListener()
	{
		rl_back_icon.setOnClickListener(this);//打开相册文件夹选择页面
		tv_right.setOnClickListener(this);//取消所有选择的图片
		btn_pre.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	
	@Override
	protected void processLogic()
	{
		getDataFromLastActivity();
		deteleSelectedBroadcastReceiver = new DeteleSelectedBroadcastReceiver();
		// This receiver is unregistered in onDestroy, so a creation that skips processLogic would
		// break that pairing.
		registerReceiver(deteleSelectedBroadcastReceiver, new IntentFilter(DETELE_SELECTED));
		helper = new ImageHelper(this);
		if (null == imageBucketList) {
			imageBucketList = helper.getImageBucketList();	
		}
		dataList = new ArrayList<ImageItem>();
		// The initial view is all photos: every bucket's items are flattened into one grid list.
		// These are the same ImageItem objects held by the buckets.
		for (int i = 0; i < imageBucketList.size(); i++) {
			dataList.addAll(imageBucketList.get(i).getImageItemList());
		}
		
		adapter = new PhotoGridAdapter(this, dataList);
		gv_pictures.setAdapter(adapter);
		adapter.setItemClickListener(this);
		
	}
	
	
	/**
	 * 从上一个页面获取数据<br>
	 * maxNum:最大照片数
	 */
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		maxNum = intent.getIntExtra("maxNum", 3);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_pre:
			pre();//预览
			break;
		case R.id.btn_ok:
			//finish
			okFinish();
			break;
			
		case R.id.rl_back_icon:
			okBack();
			break;
		case R.id.tv_right:
			cancel();
			break;

		default:
			break;
		}
	}

	/**
	 * 取消<br>
	 * 1、清除所有选择的条目。设置数据的选中状态。<br>
	 * 2、关闭页面
	 */
	private void cancel(){
		// The size is captured first and index 0 is removed each time because every removal shifts
		// the rest down. For example, three picks mean three calls at index 0.
		int size = selectedImageItemList.size();
		for (int i = 0; i < size; i++) {
			deleteSelectedByPosition(0);
		}
		Intent intent = new Intent();
		intent.putExtra("ok", "no");
		setResult(123, intent);
		
		/*关闭页面*/
		finish();
	
		
	}
	/**
	 * 进入预览页面
	 */
	private void pre(){
		// Preview opens only with at least one pick. Its return is acted on only through the
		// result-code switch in onActivityResult.
		if(selectedImageItemList.size() > 0){
			Intent intent = new Intent(this, PicturePreviewActivity.class);
			startActivityForResult(intent, 541);
		}
	}
	

	/**跳转的相册文件夹选择页面
	 * 
	 */
	private void okBack() {
		if(imageBucketList!=null && imageBucketList.size() >0 ) {
			Intent intent = new Intent(AlbumActivity.this, ImageFolderActivity.class);
			startActivityForResult(intent,
					IMAGE_FOLDER);
		}
		
	}
	/**
	 * 完成，返回数据到上一个页面，并关闭页面
	 */
	private void okFinish() {
		// With no picks the page closes without calling setResult.
		if (selectedImageItemList != null && selectedImageItemList.size() > 0) {//如果有选择的图片就获取
			Intent intent = new Intent();
			intent.putExtra("ok", "ok");
			setResult(561, intent);
		}
		finish();
	}
	
	@Override
	public void onImageItemClick(ToggleButton toggleButton, int position, boolean isChecked, ImageView imageView)
	{
		// This branch runs when the list already holds maxNum items. The tap is undone in the view
		// and in the item's flag. If the tapped item was already picked, canRemoveImageItem drops
		// it instead of showing the limit toast. With maxNum 3 and three picks, unchecking a
		// picked photo removes it, while checking a fourth shows the toast.
		if (selectedImageItemList.size() > maxNum-1 ) {
			toggleButton.setChecked(false);
			imageView.setVisibility(View.GONE);
			if(!canRemoveImageItem(dataList.get(position))){
				UiUtils.showShortToast(this, R.string.only_choose_num);
			}
			dataList.get(position).setSelected(false);
		}else {
			if (isChecked) {
				imageView.setVisibility(View.VISIBLE);
				selectedImageItemList .add(dataList.get(position));
				dataList.get(position).setSelected(true);
				// The done button shows the count against the limit, for example 2/3 followed by
				// the done label.
				newSize = selectedImageItemList.size();
				btn_ok.setText(new StringBuilder().append(newSize).append("/").append(maxNum).append("完成")
						.toString());
			} else {
				imageView.setVisibility(View.GONE);
				
				// The item is removed by equality, not by grid position, because the grid and the
				// pick list are ordered differently.
				selectedImageItemList.remove(dataList.get(position));
				dataList.get(position).setSelected(false);
				newSize = selectedImageItemList.size();
				btn_ok.setText(new StringBuilder().append(newSize).append("/").append(maxNum).append("完成")
						.toString());
				
			}
		}
		
		
	}
	
	
	/**
	 * 如果图片已经被选择则将它从已选择的列表中删除
	 * @param imageItem
	 * @return 是否已经被选择
	 */
	private boolean canRemoveImageItem(ImageItem imageItem){
		boolean flag = false;
		if (selectedImageItemList.contains(imageItem)) {//如果包含此项就删除
			selectedImageItemList.remove(imageItem);
			flag = true;
		}
		return flag;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the folder result uses data. The result-code switch below runs even when data is
		// null.
		if(data != null){
			switch(requestCode){
			case IMAGE_FOLDER:
				LogUtils.log("AppDebug", "bucketId :" + data.getStringExtra("bucketId") +", folderName:" + data.getStringExtra("folderName"));
				// Position 0 in the folder screen is the all-photos entry, so bucket positions are
				// shifted by one.
				getImageItemListByPosition(data.getIntExtra("position",-1));//根据全部照片所处的位置来获取图片列表
				break;
			}
			
		}

		
		switch (resultCode)
		{
		case FINISH:
			// FINISH returns result 123 without data and closes the page.
			setResult(123);
			finish();
			break;
		case OK_FINISH:
			// OK_FINISH behaves like tapping the done button.
			okFinish();
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 根据在ImageFolderActivity选择的position来获取图片列表
	 * @param position
	 */
	private void getImageItemListByPosition(int position) {
		switch (position) {
		case -1:
			break;
		case 0:
			dataList.clear();
			for (int i = 0; i < imageBucketList.size(); i++) {
				dataList.addAll(imageBucketList.get(i).getImageItemList());
			}
			folderName = "全部照片";
			break;
		default:
			dataList.clear();
			// For example, folder position 2 maps to bucket index 1.
			int tempPosition = position -1;//全部照片占了一个索引，所有有的位置要-1
			dataList.addAll(imageBucketList.get(tempPosition).getImageItemList());
			folderName = imageBucketList.get(tempPosition).getBucketName();
			break;
		}
		setShownTitle(folderName);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deteleSelectedBroadcastReceiver);
		super.onDestroy();
	}

		
	/**
	 * 广播接收者，用来接收已解除选择的照片的位置
	 * 
	 *
	 */
	private class DeteleSelectedBroadcastReceiver  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", -1);
			if (-1 != position) {
				// The count is worked out as the current size minus one before the removal, so the
				// button already shows the size after the removal.
				newSize = selectedImageItemList.size() - 1;
				btn_ok.setText(new StringBuilder().append(newSize).append("/").append(maxNum).append("完成")
						.toString());
				deleteSelectedByPosition(position);
				// The grid is refreshed so the cleared flag on the shared item becomes visible.
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}

	/**
	 * 根据位置移除已选择的条目
	 * @param position
	 */
	private void deleteSelectedByPosition(int position) {
		// Bucket and child index are looked up before removal because both read the entry at
		// position. The flag is cleared on the bucket's item, which is the same object shown in
		// dataList.
		int bucketIndex = getParentIndex(selectedImageItemList.get(position).getBucketId());
			int childIndex = imageBucketList.get(bucketIndex).getImageItemList().indexOf(selectedImageItemList.get(position));
			selectedImageItemList.remove(position);
			imageBucketList.get(bucketIndex).getImageItemList().get(childIndex).setSelected(false);
	
	}

	/**
	 * 根据bucketId查找存放bucket的list
	 * @param bucketId
	 * @return
	 */
	private int getParentIndex(String bucketId){
		// This is a linear search by bucket id that returns the first match or -1.
		int index = -1;
		for (int i = 0; i < imageBucketList.size(); i++) {
			if(imageBucketList.get(i).getBucketId().equals(bucketId)){
				return i;
			}
		}
		return index;
		
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the folder chooser instead of closing the page. With no buckets, back does
		// nothing.
		if(imageBucketList!=null && imageBucketList.size() >0 ) {
			Intent intent = new Intent(AlbumActivity.this, ImageFolderActivity.class);
			startActivityForResult(intent,
					IMAGE_FOLDER);
		}
	}
	
}
