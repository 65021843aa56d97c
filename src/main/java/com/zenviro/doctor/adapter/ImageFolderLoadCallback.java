/*
 * Sets a loaded folder thumbnail on its ImageView only when the view's tag still equals the
 * requested path, and logs a mismatch or a missing view or bitmap.
 */
package com.zenviro.doctor.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.zenviro.doctor.util.ImageLoader;

/**
 * 相册中文件加载缩略图回调类
 */
class ImageFolderLoadCallback implements ImageLoader.ImageLoadListener {

    final AlbumFolderAdapter   owner;

    ImageFolderLoadCallback(AlbumFolderAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(ImageView imageView, Bitmap bmp, Object... params) {
        if (null != imageView && null != bmp) {
            // The first extra parameter is the requested path; a view recycled for another folder
            // keeps its newer image.
            String path = (String) params[0];
            if (null != path && path.equals((String) imageView.getTag())) {
                imageView.setImageBitmap(bmp);
            } else {
                Log.e("CZFImageFolderAdapter", "callback, bmp not match");
            }
        } else {
            Log.e("CZFImageFolderAdapter", "callback, bmp null");
        }
    }

}
