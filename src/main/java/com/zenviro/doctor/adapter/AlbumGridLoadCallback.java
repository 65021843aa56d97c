/*
 * Receives thumbnails finished by the app's ImageLoader and sets each on its ImageView only if the
 * view's tag still equals the path the load was started for; a mismatch or a missing view or
 * bitmap is logged instead.
 */
package com.zenviro.doctor.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zenviro.doctor.util.ImageLoader;
import com.zenviro.doctor.util.LogUtils;

/**
 * 相册中文件加载缩略图回调类
 */
class AlbumGridLoadCallback implements ImageLoader.ImageLoadListener {

    final PhotoGridAdapter   owner;

    AlbumGridLoadCallback(PhotoGridAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(ImageView imageView, Bitmap bmp, Object... params) {
        if (null != imageView && null != bmp) {
            // The first extra parameter must be the requested path String; a view recycled and
            // retagged with another path rejects the stale bitmap.
            String path = (String) params[0];
            if (null != path && path.equals((String) imageView.getTag())) {
                imageView.setImageBitmap(bmp);
            } else {
                LogUtils.logError("CZFAlbumGridViewAdapter", "callback, bmp not match");
            }
        } else {
            LogUtils.logError("CZFAlbumGridViewAdapter", "callback, bmp null");
        }
    }

}
