/*
 * Decodes one image off the calling thread, stores it in the loader's cache under cacheKey, and
 * posts the listener callback through the loader's handler.
 */
package com.zenviro.doctor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

class ThumbnailLoadThread extends Thread {

	/**
	 * ImageLoader
	 */
	final ImageLoader loader;
	private final boolean useLocalFile;
	private final String localPath;
	private final String url;
	private final String cacheKey;
	/**
	 * ImageLoadListener
	 */
	private final ImageLoader.ImageLoadListener listener;

	private final ImageView view;
	/**
	 * Read later by ThumbnailCallbackRunnable; it stays null when every decode fails.
	 */
	Bitmap bitmap;

	ThumbnailLoadThread(ImageLoader loader,boolean useLocalFile ,String localPath, String url,
			String cacheKey,ImageLoader.ImageLoadListener listener, ImageView imageView) {
		this.loader = loader;
		this.useLocalFile = useLocalFile;
		this.localPath = localPath;
		this.url = url;
		this.cacheKey = cacheKey;
		this.listener = listener;
		this.view = imageView;
	}

	@Override
	public void run() {

		try {
			if(useLocalFile) {
				// Local files are decoded at full size. A null result falls back to decodeSampled,
				// which receives url as the file path.
				bitmap = BitmapFactory.decodeFile(localPath);
				if(bitmap == null) {
					bitmap = ImageLoader.decodeSampled(url);
				}
			} else {
				bitmap = ImageLoader.decodeSampled(url);
			}
		} catch (Exception e) {
		}
		LogUtils.debug(loader.tag, "-------thumb------" + bitmap);
		// cacheBitmap ignores a null bitmap, so failures are not cached.
		loader.cacheBitmap(cacheKey,bitmap);
		// Only the listener reaches the UI. Without a listener the view stays as display left it,
		// cleared to null.
		if (listener != null) {
			loader.handler.post(new ThumbnailCallbackRunnable(this, listener, view,url));
		}
	}
}
