/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): wraps stock UIL 1.9.5's configuration; over HTTPS its downloads take the company server's certificate as the afinal stand-in's do (FinalHttp.trustCompanyServer). */
package com.nostra13_.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.tsz.afinal.FinalHttp;

public final class ImageLoaderConfiguration {
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration stock;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration stock) {
		this.stock = stock;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
			// Stock UIL's builder leaves the downloader unset and falls back to a plain
			// BaseImageDownloader at build. Here every configuration carries this subclass, and
			// there is no imageDownloader setter to replace it.
			builder.imageDownloader(new BaseImageDownloader(context) {
				@Override
				protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
					HttpURLConnection conn = super.createConnection(url, extra);
					FinalHttp.trustCompanyServer(conn);
					return conn;
				}
			});
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			builder.memoryCacheSize(memoryCacheSize);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder diskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
			builder.diskCacheFileNameGenerator(fileNameGenerator);
			return this;
		}

		public Builder diskCacheFileCount(int maxFileCount) {
			builder.diskCacheFileCount(maxFileCount);
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
