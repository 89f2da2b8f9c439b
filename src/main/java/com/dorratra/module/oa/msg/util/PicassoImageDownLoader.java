/*
 * Adapts Picasso's Downloader to an OkHttp client that the caller supplies. Picasso's
 * network-policy flags become an OkHttp Cache-Control on each request. The request runs
 * synchronously on the calling thread. The response body is handed back as a stream, together with
 * whether the client's cache served it.
 */
package com.dorratra.module.oa.msg.util;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * PicassoImageDownLoader
 * <p>
 * Picasso的图片下载器,使用应用传入的OkHttp客户端加载图片
 */
public class PicassoImageDownLoader implements Downloader {

	private final OkHttpClient client;

	public PicassoImageDownLoader(OkHttpClient client) {
		this.client = client;
	}

	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		CacheControl cacheControl = null;
		// A policy of 0 adds no Cache-Control, so the client's normal HTTP caching decides.
		if (networkPolicy != 0) {
			if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
				// Offline-only answers from the cache alone, and never goes to the network.
				cacheControl = CacheControl.FORCE_CACHE;
			} else {
				CacheControl.Builder builder = new CacheControl.Builder();
				if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
					// noCache forces a fresh network check; noStore keeps the response out of the
					// disk cache.
					builder.noCache();
				}
				if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
					builder.noStore();
				}
				cacheControl = builder.build();
			}
		}

		Request.Builder requestBuilder = new Request.Builder().url(uri.toString());
		if (cacheControl != null) {
			requestBuilder.cacheControl(cacheControl);
		}

		okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
		int responseCode = response.code();
		if (responseCode >= 300) {
			// Status 300 and above counts as failure. The body is closed before throwing so the
			// connection is released.
			response.body().close();
			throw new ResponseException(responseCode + " " + response.message(), networkPolicy,
					responseCode);
		}

		// The flag is true when any cached response took part, which includes a cached copy that
		// was revalidated.
		boolean fromCache = response.cacheResponse() != null;
		ResponseBody responseBody = response.body();
		// The stream stays open and the caller owns it. contentLength is -1 when the server sent
		// no length.
		return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
	}

	@Override
	public void shutdown() {
		// Only the client's disk cache is closed; the client itself stays usable.
		if (client.cache() != null) {
			try {
				client.cache().close();
			} catch (IOException ignored) {
			}
		}
	}
}
