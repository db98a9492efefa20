/*
 * Loads images onto Views. display records the wanted key for the view in PENDING, shows a cached
 * bitmap at once or a loading placeholder, and otherwise hands the work to a shared three-thread
 * pool. The worker reads the disk cache, the network or a local file, decodes the image scaled
 * down to fit the bounds, and adds it to the memory cache. It then posts to the main thread, where
 * a result is applied only if the view still wants that same key. The executor, the memory cache
 * and PENDING are static and shared; per-instance settings are copied when display is called.
 */
package com.dravelia.buyer.finaltool.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.dravelia.buyer.util.DPMd5FileNameGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：把网络地址(http/https)或本地文件路径的图片在后台线程解码后显示到View上。
 * 内存中有LRU缓存(所有实例共用)，网络图片另存到磁盘缓存目录(默认为应用缓存目录下的images，
 * 文件名为地址的MD5加".png")。
 * create()每次返回新的实例，config*只影响该实例之后的display。
 */
public class FinalBitmap {

	/**
	 * All instances share this pool. newFixedThreadPool queues extra tasks without a limit, so at
	 * most three loads run at once.
	 */
	private static final int THREAD_COUNT = 3;
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Daemon threads do not keep the process alive, and their lower priority favours the UI
	 * thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmap");
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	// 所有实例共用的内存缓存，第一次display时按该实例的比例创建，单位KB
	private static LruCache<String, Bitmap> memoryCache;

	// 每个View当前要显示的地址，旧的加载结果不覆盖新的
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler;

	private int loadingImageRes;
	private int loadfailImageRes;
	private String diskCachePath;
	private float memoryCachePercent = 0.2f;
	private int diskCacheSizeMb = 20;
	private boolean recycleImmediately;

	private FinalBitmap(Context context) {
		// Keeps the application context, so an instance never holds an Activity.
		this.context = context.getApplicationContext();
		// Results are posted to the main looper whatever thread called display.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * 加载中显示的图片
	 */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImageRes = resId;
		return this;
	}

	/**
	 * 加载失败时显示的图片
	 */
	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImageRes = resId;
		return this;
	}

	/**
	 * 磁盘缓存目录，目录不存在时创建；null时用默认目录
	 */
	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	/**
	 * 内存缓存占最大内存的比例(只在共用缓存还没创建时起作用)
	 */
	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryCachePercent = percent;
		return this;
	}

	/**
	 * 磁盘缓存大小，单位MB，超出时删除最旧的文件
	 */
	public FinalBitmap configDiskCacheSize(int sizeMb) {
		diskCacheSizeMb = sizeMb;
		return this;
	}

	/**
	 * true时加载的图片不放进内存缓存，View不用时内存即可回收
	 */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		this.recycleImmediately = recycleImmediately;
		return this;
	}

	public void display(View view, String uri) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Without explicit bounds, images are decoded to fit the screen size.
		doDisplay(view, uri, null, null, metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 图片按不超过width x height的大小解码
	 */
	public void display(View view, String uri, int width, int height) {
		doDisplay(view, uri, null, null, width, height);
	}

	/**
	 * 用给定的图片代替configLoadingImage/configLoadfailImage
	 */
	public void display(View view, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		doDisplay(view, uri, loadingBitmap, loadfailBitmap, metrics.widthPixels, metrics.heightPixels);
	}

	private void doDisplay(final View view, final String uri, Bitmap loadingBitmap, final Bitmap loadfailBitmap,
			final int maxWidth, final int maxHeight) {
		if (view == null) {
			return;
		}
		// The bounds are part of the key, so one uri shown at two sizes is cached twice, for
		// example "a.jpg#1080x1920" and "a.jpg#200x200".
		final String key = uri + "#" + maxWidth + "x" + maxHeight;
		synchronized (PENDING) {
			// This is recorded before any early return, so a later call for the same view, even
			// one with an empty uri, makes any earlier queued result stale.
			PENDING.put(view, key);
		}
		// 没有地址：直接显示失败图片
		if (uri == null || uri.trim().length() == 0) {
			showImage(view, loadfailBitmap, loadfailImageRes);
			return;
		}
		LruCache<String, Bitmap> cache = getMemoryCache();
		Bitmap cached = cache.get(key);
		// A recycled cached bitmap is not shown. The uri is loaded again, and the new bitmap
		// replaces it under the same key.
		if (cached != null && !cached.isRecycled()) {
			showImage(view, cached, 0);
			return;
		}
		// With no loading bitmap and a resource id of 0, the view keeps whatever it showed before.
		showImage(view, loadingBitmap, loadingImageRes);

		// These settings are captured now, so config calls made after display do not change an
		// already queued load. For example, 20 MB becomes 20971520 bytes.
		final File cacheDir = getDiskCacheDir();
		final long diskCacheBytes = diskCacheSizeMb * 1024L * 1024L;
		final boolean keepInMemory = !recycleImmediately;
		final int failRes = loadfailImageRes;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The trimmed uri is loaded, but the key built above uses the untrimmed one.
				final Bitmap bitmap = loadBitmap(uri.trim(), cacheDir, diskCacheBytes, maxWidth, maxHeight);
				if (bitmap != null && keepInMemory) {
					// A result is cached even if the view has since moved on, so a later display
					// of the same key hits the cache.
					getMemoryCache().put(key, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							// View已经被用来显示别的图片
							if (!key.equals(PENDING.get(view))) {
								return;
							}
							// The entry is removed only when it matches, which keeps a newer
							// request's key intact. WeakHashMap also drops entries for views that
							// have been garbage-collected.
							PENDING.remove(view);
						}
						if (bitmap != null) {
							showImage(view, bitmap, 0);
						} else {
							showImage(view, loadfailBitmap, failRes);
						}
					}
				});
			}
		});
	}

	// 在主线程上设置图片：bitmap优先，没有时用资源id，两者都没有时不动
	private static void showImage(View view, Bitmap bitmap, int resId) {
		if (bitmap != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				// A view that is not an ImageView shows the image as its background.
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
		} else if (resId != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(resId);
			} else {
				view.setBackgroundResource(resId);
			}
		}
	}

	private LruCache<String, Bitmap> getMemoryCache() {
		synchronized (FinalBitmap.class) {
			if (memoryCache == null) {
				// Sized in KB. For example, a 256 MB heap gives 262144 KB × 0.2 = 52428 KB; the
				// floor is 1024 KB.
				int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 * memoryCachePercent);
				memoryCache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Counts the bitmap in KB to match maxKb, with a minimum of 1. For
						// example, a 100×100 ARGB_8888 bitmap is 400 × 100 / 1024 = 39.
						return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
					}
				};
			}
			return memoryCache;
		}
	}

	private File getDiskCacheDir() {
		// An empty or null path falls back to the images folder under the app cache directory.
		if (diskCachePath != null && diskCachePath.length() > 0) {
			return new File(diskCachePath);
		}
		return new File(context.getCacheDir(), "images");
	}

	// 后台线程：磁盘缓存 -> 网络(写入磁盘缓存)，或本地文件；失败返回null
	private static Bitmap loadBitmap(String uri, File cacheDir, long diskCacheBytes, int maxWidth, int maxHeight) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				String name = DPMd5FileNameGenerator.generate(uri);
				// If no name can be generated, the disk cache is skipped but the image is still
				// downloaded.
				File cacheFile = name == null ? null : new File(cacheDir, name + ".png");
				if (cacheFile != null && cacheFile.exists()) {
					Bitmap bitmap = decodeBytes(readFile(cacheFile), maxWidth, maxHeight);
					if (bitmap != null) {
						return bitmap;
					}
					// A cached file that cannot be decoded is deleted and fetched again below.
					cacheFile.delete();
				}
				byte[] data = download(uri);
				if (data == null) {
					return null;
				}
				Bitmap bitmap = decodeBytes(data, maxWidth, maxHeight);
				// Only bytes that decoded into a bitmap are written to disk.
				if (bitmap != null && cacheFile != null) {
					writeCache(cacheFile, data, diskCacheBytes);
				}
				return bitmap;
			}
			String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
			File file = new File(path);
			// A missing file or a directory yields null, so the caller shows the failure image.
			if (!file.isFile()) {
				return null;
			}
			return decodeBytes(readFile(file), maxWidth, maxHeight);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static byte[] readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static byte[] download(String uri) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			// Any status other than 200 yields null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including the non-200 return and read errors.
			connection.disconnect();
		}
	}

	// 写磁盘缓存，写失败不影响显示；超出大小时删除最旧的文件
	private static void writeCache(File cacheFile, byte[] data, long diskCacheBytes) {
		File dir = cacheFile.getParentFile();
		// If the directory cannot be created, caching is skipped and the decoded bitmap is still
		// shown.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(cacheFile);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Removes a partly written file so it is never read back as a cache hit.
			cacheFile.delete();
			return;
		}
		trimCache(dir, diskCacheBytes);
	}

	/**
	 * static synchronized locks FinalBitmap.class, the same monitor getMemoryCache uses, so only
	 * one trim runs at a time across all workers.
	 */
	private static synchronized void trimCache(File dir, long maxBytes) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		if (total <= maxBytes) {
			return;
		}
		// Sorts oldest first by lastModified, then deletes until the total fits. With 25 MB
		// against a 20 MB limit, the oldest files go first. The file just written is newest, so it
		// is removed last, and only if it alone exceeds the limit.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long diff = a.lastModified() - b.lastModified();
				return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
			}
		});
		for (File file : files) {
			if (total <= maxBytes) {
				break;
			}
			if (file.isFile()) {
				total -= file.length();
				file.delete();
			}
		}
	}

	private static Bitmap decodeBytes(byte[] data, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Bytes that are not a decodable image give no dimensions and return null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	// 2的幂的缩小倍数，使解码后的图片不超过maxWidth x maxHeight
	private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		// Bounds of 0 or less mean no downsampling.
		if (maxWidth <= 0 || maxHeight <= 0) {
			return sample;
		}
		// The sample keeps doubling until both sides fit. For example, a 4000×3000 image with
		// bounds 1080×1920 goes 1 → 2 (2000 > 1080) → 4 (1000 ≤ 1080, 750 ≤ 1920), giving 4.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}
}
