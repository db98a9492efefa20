/*
 * Sends POST requests on a shared cached thread pool and reports back through a Handler on the
 * main looper. post queues onStart, then a worker runs execute up to retryCount + 1 times. execute
 * writes either a urlencoded or a multipart body, reads the response with readBody, and posts
 * onSuccess or onFailure. Only errors raised before the body is fully written are retried; later
 * errors and status codes of 300 or more are reported once.
 */
package com.dravelia.buyer.finaltool.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 以HttpURLConnection在后台线程发送POST表单(含文件时为multipart/form-data)，
 * 返回内容按UTF-8读成字符串，回调在主线程执行
 */
public class FinalHttp {

	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	/**
	 * Static, so all FinalHttp instances share it; threads are created as needed and reused.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * 网络异常时的重试次数
	 */
	private int retryCount = 5;

	/**
	 * 连接和读取超时(毫秒)
	 */
	private int timeout = 10 * 1000;

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 发送POST请求
	 *
	 * @param url         地址
	 * @param headers     附加的请求头，可为null
	 * @param params      表单参数，可为null
	 * @param contentType 不含文件时的Content-Type，为null时用application/x-www-form-urlencoded
	 * @param callBack    回调，返回内容为String
	 */
	public void post(final String url, final Header[] headers, final AjaxParams params,
			final String contentType, AjaxCallBack<? extends Object> callBack) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> mCallBack = (AjaxCallBack<Object>) callBack;
		final Handler handler = new Handler(Looper.getMainLooper());
		// onStart is posted before the worker starts, and every later callback goes to the same
		// main-looper queue, so onStart runs first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null) {
					mCallBack.onStart();
				}
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				IOException lastError = null;
				// i runs from 0 to retryCount inclusive, so the default 5 gives six attempts and 0
				// gives a single attempt.
				for (int i = 0; i <= retryCount; i++) {
					try {
						execute(url, headers, params, contentType, mCallBack, handler);
						return;
					} catch (IOException e) {
						lastError = e;
					}
				}
				// Reached only when every attempt threw before sending; errorNo 0 marks a network
				// failure.
				postFailure(handler, mCallBack, lastError, 0, lastError.toString());
			}
		});
	}

	/**
	 * 执行一次请求；请求发出前的网络异常抛出IOException以便重试，发出后的异常和服务器的错误状态码直接回调onFailure
	 */
	private void execute(String url, Header[] headers, AjaxParams params, String contentType,
			final AjaxCallBack<Object> callBack, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Marks the point after which a failure is no longer retried.
		boolean sent = false;
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (params != null && params.hasFiles()) {
				// The boundary includes the current time in milliseconds, so it differs between
				// requests.
				String boundary = "----DPFormBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				writeMultipart(out, params, boundary);
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", contentType != null ? contentType
						: "application/x-www-form-urlencoded; charset=" + CHARSET);
				byte[] body = (params != null ? params.getParamString() : "").getBytes(CHARSET);
				// The urlencoded body is built in memory first, so its exact byte length can be
				// declared before writing.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			sent = true;

			int status = conn.getResponseCode();
			// Any 3xx, 4xx or 5xx status is a failure with the status as errorNo; the error body,
			// read without progress callbacks, or else the status message becomes strMsg.
			if (status >= 300) {
				InputStream err = conn.getErrorStream();
				String msg = err != null ? readBody(err, -1, null, handler) : conn.getResponseMessage();
				postFailure(handler, callBack, new IOException("HTTP " + status), status, msg);
				return;
			}
			// getContentLength gives -1 when the length is unknown, which is passed on as
			// onLoading's count.
			final String result = readBody(conn.getInputStream(), conn.getContentLength(), callBack, handler);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null) {
						callBack.onSuccess(result);
					}
				}
			});
		} catch (IOException e) {
			// Before sending, the exception goes back to the retry loop; after sending, it is
			// reported once with errorNo 0.
			if (!sent) {
				throw e;
			}
			postFailure(handler, callBack, e, 0, e.toString());
		} finally {
			// Runs on every path, including retries, so each attempt releases its connection.
			conn.disconnect();
		}
	}

	private void writeMultipart(OutputStream out, AjaxParams params, String boundary) throws IOException {
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			// Text fields come first and then files; each part opens with --boundary, and the
			// final line adds -- after the boundary to close the body.
			out.write(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF).getBytes(CHARSET));
			out.write(entry.getValue().getBytes(CHARSET));
			out.write(CRLF.getBytes(CHARSET));
		}
		byte[] buffer = new byte[8192];
		for (Map.Entry<String, File> entry : params.fileParams) {
			File file = entry.getValue();
			out.write(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(CRLF.getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes(CHARSET));
	}

	/**
	 * 读取返回内容；回调开启progress时按rate间隔在主线程回调onLoading
	 */
	private String readBody(InputStream in, final long count, final AjaxCallBack<Object> callBack,
			Handler handler) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean progress = callBack != null && callBack.isProgress();
		long lastTime = System.currentTimeMillis();
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
				long now = System.currentTimeMillis();
				// Throttled by rate: with rate 1000 and reads arriving every 300 ms, onLoading is
				// posted roughly once a second.
				if (progress && now - lastTime >= callBack.getRate()) {
					lastTime = now;
					postLoading(handler, callBack, count, bytes.size());
				}
			}
		} finally {
			in.close();
		}
		// 读完时总回调一次
		if (progress) {
			postLoading(handler, callBack, count, bytes.size());
		}
		// Decoded as UTF-8 whatever charset the response declares.
		return new String(bytes.toByteArray(), CHARSET);
	}

	private void postLoading(Handler handler, final AjaxCallBack<Object> callBack, final long count,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// No null check needed: this is called only when progress is true, which requires
				// a non-null callBack.
				callBack.onLoading(count, current);
			}
		});
	}

	private void postFailure(Handler handler, final AjaxCallBack<Object> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}
}
