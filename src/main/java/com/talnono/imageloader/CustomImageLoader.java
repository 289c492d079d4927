/*
 * Wraps Universal Image Loader with one shared options object that caches images in memory and on
 * disk. initCustomImageLoader must run before the display methods. It sets up an unlimited disk
 * cache in Constants.getImageCacheDir(), or in the library's cache directory when that is null. It
 * returns early if the loader is already initialised. loadWebImage applies the current
 * AppInfo.downloadImage setting on every call.
 */
package com.talnono.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

import java.io.File;

/**
 * 图片加载：交给 Universal Image Loader，内存和磁盘缓存（目录 Constants.getImageCacheDir()）。
 * 是否从网络下载按 AppInfo.downloadImage 的决定。
 */
public class CustomImageLoader {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * 初始化图片加载器，应用启动时调用一次
	 */
	public static void initCustomImageLoader(Context context) {
		// The singleton can be initialised only once, so repeat calls return here.
		if (ImageLoader.getInstance().isInited())
			return;
		String dir = Constants.getImageCacheDir();
		File cacheDir = dir == null ? StorageUtils.getCacheDirectory(context) : new File(dir);
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(OPTIONS)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 清除内存缓存中的图片
	 */
	public static void deleteMemoryCache() {
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 显示网络图片
	 */
	public void loadWebImage(String url, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		// The deny flag is global to the singleton, so it is set again on each web load to follow
		// the latest network decision.
		loader.denyNetworkDownloads(!AppInfo.downloadImage);
		loader.displayImage(url, imageView, OPTIONS);
	}

	/**
	 * 显示本地图片，path 为文件路径
	 */
	public void loadDiscImage(String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView, OPTIONS);
	}
}
