package com.ixvito.mobile.android.landingpageCarousel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixvito.mobile.android.db.LocalDb;

/**
 * The app's one Volley request queue and image loader, created on first use from the
 * application context.
 */
public class VolleyController {

	public static final String TAG = VolleyController.class.getSimpleName();

	/** Bitmaps kept in memory by the image loader, counted in kilobytes: an eighth of the heap. */
	private static final int IMAGE_CACHE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

	private static VolleyController instance;

	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyController() {
		mRequestQueue = Volley.newRequestQueue(LocalDb.getContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_KB) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyController getInstance() {
		if (instance == null) {
			instance = new VolleyController();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Queues the request under tag (or this class's tag when none is given).
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		mRequestQueue.add(request);
	}
}
