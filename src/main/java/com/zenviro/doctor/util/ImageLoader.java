/*
 * Shows images in ImageViews, first from a soft-reference bitmap cache and otherwise through a
 * ThumbnailLoadThread. That thread decodes the image, caches it and posts the listener callback
 * through handler. The cache key is the local path when one is given, otherwise the url.
 * decodeSampled halves the image repeatedly until both sides fit within 256 pixels.
 */
package com.zenviro.doctor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoader {

	public interface ImageLoadListener {
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	// 避免回调中创建handler
	public Handler handler = new Handler();
	/**
	 * Handler() binds to the Looper of the thread that builds the loader, so posted callbacks run
	 * on that thread; build the loader on the UI thread.
	 */
	public final String tag = getClass().getSimpleName();
	/**
	 * Soft references can be cleared under memory pressure, so a key that is present can still
	 * yield a null bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public void cacheBitmap(String item, Bitmap bitmap) {
		// Empty keys and null bitmaps are never stored, so failed decodes are retried on the next
		// display call.
		if (!TextUtils.isEmpty(item) && bitmap != null) {
			bitmapCache.put(item, new SoftReference<Bitmap>(bitmap));
		}
	}

	public void display(ImageView imageView, String localFilePath, String url, ImageLoadListener listener) {
		if (TextUtils.isEmpty(localFilePath) && TextUtils.isEmpty(url)) {
			LogUtils.debug(tag, "no paths pass in");
			return;
		} else {
			String cacheItem = url;
			boolean fromLocalFile = false;
			if (!TextUtils.isEmpty(localFilePath)) {
				fromLocalFile = true;
				cacheItem = localFilePath;
			}else if(TextUtils.isEmpty(cacheItem)){
				return;
			}
			if (bitmapCache.containsKey(cacheItem)) {
				// The reference may have been cleared; a null bitmap falls through to a fresh
				// load.
				Bitmap b = bitmapCache.get(cacheItem).get();
				if (b != null) {
					if (listener != null) {
						// The listener runs before the view is set, and it receives the url even
						// when the hit came from a local-path key.
						listener.onLoaded(imageView, b, url);
					}
					imageView.setImageBitmap(b);
					LogUtils.info(tag, "hit cache");
					return;
				}
			}
			// Clearing the view first keeps an old image from showing while the new one loads.
			imageView.setImageBitmap(null);
			new ThumbnailLoadThread(this, fromLocalFile, localFilePath, url, cacheItem, listener, imageView).start();
		}
	}

	/**
	 * 按比例缩小加载本地图片避免oom
	 * 
	 * @throws java.io.IOException
	 */
	public static Bitmap decodeSampled(String localFilePath)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				new File(localFilePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass reads the dimensions without allocating pixels. It uses up the
		// stream, which is why a new stream is opened for the real decode.
		BitmapFactory.decodeStream(bis, null, options);
		bis.close();
		int i = 0;
		while (true) {
			// Example: for 1000x600, i=0 gives 1000x600 and i=1 gives 500x300, so i=2 (250x150)
			// stops the loop and inSampleSize becomes 4. An undecodable file leaves the sizes at
			// -1, which passes at once with i=0.
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				break;
			}
			i++;
		}
		bis = new BufferedInputStream(new FileInputStream(new File(localFilePath)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
		bis.close();
		return bitmap;
	}
}
