/*
 * Runs each GET on a new thread and reports the outcome to the listener on that same thread, not
 * the UI thread. A 200 body is decoded, put into the shared cache when one is set, then passed to
 * onComplete.
 */
package cx.mmshelper.net;

import cx.mmshelper.utils.AppError;
import cx.mmshelper.utils.RequestCache;
import cx.mmshelper.utils.RequestListenerHelper.DefaultRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL on a background thread and tells the listener how it went: onComplete with the body
 * on status 200, onAppError on another status, onFault when the request fails.
 */
public class HttpHelper {
	/**
	 * Static, so one cache serves every request; while it is null bodies are not kept.
	 */
	private static RequestCache requestCache;

	public static void setRequestCache(RequestCache cache) {
		requestCache = cache;
	}

	public static void request(final String url, final DefaultRequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						// This sends the request; a connection that cannot be made surfaces as an
						// IOException and reaches onFault.
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							listener.onAppError(new AppError(code, connection.getResponseMessage()));
							// The return still runs the finally block, so the connection is closed
							// for error statuses too.
							return;
						}
						String body = read(connection.getInputStream());
						// Cached before onComplete, so the listener runs with the body already
						// stored.
						if (requestCache != null) {
							requestCache.put(url, body);
						}
						listener.onComplete(body);
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					listener.onFault(e);
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
