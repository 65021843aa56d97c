/*
 * Delivers a finished thumbnail to the listener on the handler's thread. The bitmap is read from
 * the load thread when this runs, not when it is built.
 */
package com.zenviro.doctor.util;

import android.widget.ImageView;

class ThumbnailCallbackRunnable implements Runnable {
	final ThumbnailLoadThread owner;

	/**
	 * ImageLoadListener
	 */
	private final ImageLoader.ImageLoadListener listener;

	private final ImageView view;
	
	private final String url;

	ThumbnailCallbackRunnable(ThumbnailLoadThread loadThread, ImageLoader.ImageLoadListener listener, ImageView imageView,String url) {
		this.owner = loadThread;
		this.listener = listener;
		this.view = imageView;
		this.url = url;
	}

	/**
	 * bitmap 从 loadThread 中获取
	 */
	@Override
	public void run() {
			// The listener gets the bitmap even when it is null after a failed decode; this
			// runnable never sets the ImageView itself.
			listener.onLoaded(view, owner.bitmap,url);
	}
}
