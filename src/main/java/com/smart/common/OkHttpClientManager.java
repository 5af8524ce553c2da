/*
 * Wraps one shared OkHttpClient for asynchronous GET, form POST and multipart upload requests.
 * Every entry point builds a Request, optionally tagged, and hands it to deliverResult, which
 * calls onBefore at once, queues the call and posts the outcome through a main-looper Handler:
 * onResponse with the raw body or a Gson-parsed object, or onError for network failures, non-2xx
 * codes and parse errors, each followed by onAfter. ResultCallback takes its target type from its
 * subclass's type argument, and cancelTag drops all calls sharing a tag.
 */
package com.smart.common;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求：回调都在主线程执行，顺序为 onBefore、onError 或 onResponse、onAfter。
 * 返回内容按 ResultCallback 的泛型用 Gson 解析，泛型为 String 时直接返回内容。
 */
public class OkHttpClientManager {
	/**
	 * Created lazily by the private getInstance, so callers only reach it through the static
	 * methods.
	 */
	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient = new OkHttpClient();
	private Handler mDelivery = new Handler(Looper.getMainLooper());
	private Gson mGson = new Gson();
	private UploadDelegate mUploadDelegate = new UploadDelegate();

	private static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	public static void getAsyn(String url, ResultCallback callback) {
		getAsyn(url, callback, null);
	}

	public static void getAsyn(String url, ResultCallback callback, Object tag) {
		Request request = new Request.Builder().url(url).tag(tag).build();
		getInstance().deliverResult(callback, request);
	}

	public static void postAsyn(String url, Param[] params, ResultCallback callback) {
		postAsyn(url, params, callback, null);
	}

	/**
	 * 表单提交
	 */
	public static void postAsyn(String url, Param[] params, ResultCallback callback, Object tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// params must not be null; each pair is added in array order, and an empty array posts an
		// empty form.
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
		getInstance().deliverResult(callback, request);
	}

	public static UploadDelegate getUploadDelegate() {
		return getInstance().mUploadDelegate;
	}

	/**
	 * 取消所有带这个tag的请求
	 */
	public static void cancelTag(Object tag) {
		getInstance().mOkHttpClient.cancel(tag);
	}

	/**
	 * onBefore runs synchronously on the calling thread before the call is queued; the later
	 * callbacks are posted to the main thread.
	 */
	private void deliverResult(final ResultCallback callback, Request request) {
		callback.onBefore(request);
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendFailedCallback(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// A non-2xx status becomes an IOException so it takes the same onError path as
					// a network failure, e.g. a 404 reports "HTTP 404".
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					String body = response.body().string();
					// A callback typed String gets the body unparsed; for any other type Gson
					// parses it, and malformed JSON lands in the catch below.
					if (callback.mType == String.class) {
						sendSuccessCallback(body, callback);
					} else {
						sendSuccessCallback(mGson.fromJson(body, callback.mType), callback);
					}
				} catch (Exception e) {
					sendFailedCallback(response.request(), e, callback);
				}
			}
		});
	}

	private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onAfter();
			}
		});
	}

	private void sendSuccessCallback(final Object object, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				callback.onResponse(object);
				callback.onAfter();
			}
		});
	}

	/**
	 * 上传文件（multipart），写出请求体时在主线程报告进度
	 */
	public class UploadDelegate {
		/**
		 * files 为 null 时只提交 params
		 */
		public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params,
				ResultCallback callback, Object tag, ProgressRequestListener listener) {
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			for (Param param : params) {
				builder.addFormDataPart(param.key, param.value);
			}
			// fileKeys[i] names the form part for files[i], so fileKeys needs at least
			// files.length entries.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					// The content type is looked up from the file name's extension, falling back
					// to application/octet-stream when the map has none.
					String mime = URLConnection.getFileNameMap().getContentTypeFor(name);
					RequestBody fileBody = RequestBody.create(
							MediaType.parse(mime == null ? "application/octet-stream" : mime), files[i]);
					builder.addFormDataPart(fileKeys[i], name, fileBody);
				}
			}
			RequestBody body = builder.build();
			if (listener != null) {
				body = new ProgressRequestBody(body, listener);
			}
			Request request = new Request.Builder().url(url).post(body).tag(tag).build();
			deliverResult(callback, request);
		}
	}

	private class ProgressRequestBody extends RequestBody {
		private final RequestBody mBody;
		private final ProgressRequestListener mListener;

		ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
			mBody = body;
			mListener = listener;
		}

		@Override
		public MediaType contentType() {
			return mBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return mBody.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			// Counts bytes as they pass into the real sink and posts each running total to the
			// main thread, e.g. a 10000-byte body written as 8192 then 1808 bytes reports 8192,
			// then 10000 with done true.
			BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
				private long written = 0;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					// Copied into a final local so each posted Runnable reports the total at its
					// own write, not a later one.
					final long bytesWritten = written;
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							mListener.onRequestProgress(bytesWritten, total, bytesWritten == total);
						}
					});
				}
			});
			mBody.writeTo(countingSink);
			// The flush pushes the last buffered bytes through the counter, so the final progress
			// update is sent.
			countingSink.flush();
		}
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public interface ProgressRequestListener {
		void onRequestProgress(long bytesWritten, long contentLength, boolean done);
	}

	public static abstract class ResultCallback<T> {
		/** 子类泛型参数的类型，按它解析返回内容 */
		Type mType;

		/**
		 * Needs a subclass with a concrete type argument, e.g. new ResultCallback<Result<Col>>()
		 * {...} gives mType Result<Col>; a raw subclass fails this cast.
		 */
		public ResultCallback() {
			mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}

		public void onBefore(Request request) {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
