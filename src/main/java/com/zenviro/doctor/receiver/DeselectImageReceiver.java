/*
 * Broadcast receiver that takes an int extra "position" and removes that entry from
 * AlbumActivity's static selected-image list. It also clears the selected flag on the matching
 * item inside AlbumActivity's static bucket list. It works directly on those shared lists, so they
 * must already be filled when a broadcast arrives. A missing or -1 position is ignored.
 */
package com.zenviro.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenviro.doctor.domain.ImageItem;
import com.zenviro.doctor.view.AlbumActivity;

/**
 * 取消选择图片广播接收者
 * 
 *
 */
public class DeselectImageReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		int position = intent.getIntExtra("position", -1);
		if (-1 != position) {
			removeSelectedItem(position);
		}
	}

/**
 * 移除该position的ImageItem
 * @param position
 */
	private void removeSelectedItem(int position) {
		// The bucket is found through the picked item's bucket id, and the item is then located in
		// that bucket's list by equality. Both lookups read the entry at position, so they must
		// happen before it is removed.
		int parentIndex = findBucketIndex(AlbumActivity.selectedImageItemList.get(position).getBucketId());
		if(-1 != parentIndex){
			int childIndex = AlbumActivity.imageBucketList.get(parentIndex).getImageItemList().indexOf(AlbumActivity.selectedImageItemList.get(position));
			AlbumActivity.imageBucketList.get(parentIndex).getImageItemList().get(childIndex).setSelected(false);
		}
		AlbumActivity.selectedImageItemList.remove(position);
	}
	
	/**
	 * 根据bucketId查找存放imageItem的list
	 * @param bucketId
	 * @return
	 */
	private int findBucketIndex(String bucketId){
		// This is a linear scan by bucket id that returns the first match, or -1 when no bucket
		// has that id.
		int index = -1;
		for (int i = 0; i < AlbumActivity.imageBucketList.size(); i++) {
			if(AlbumActivity.imageBucketList.get(i).getBucketId().equals(bucketId)){
				return i;
			}
		}
		return index;
		
	}

}
