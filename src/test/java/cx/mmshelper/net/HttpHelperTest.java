/*
 * Runs HttpHelper against the local content server and checks its three outcomes: a body for
 * status 200, an AppError for any other status, and a fault when nothing answers.
 */
package cx.mmshelper.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cx.mmshelper.AppTest;
import cx.mmshelper.App;
import cx.mmshelper.utils.AppError;
import cx.mmshelper.utils.RequestListenerHelper.DefaultRequestListener;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.ContentServer;

/** HttpHelper's three outcomes. */
public class HttpHelperTest extends AppTest {

	/**
	 * Turns the listener's callbacks into one future. Whichever callback fires completes the
	 * future with its argument, so the caller tells the outcome by its type. Waiting longer than
	 * 10 seconds throws a TimeoutException.
	 */
	private static Object request(String url) throws Exception {
		final CompletableFuture<Object> outcome = new CompletableFuture<Object>();
		HttpHelper.request(url, new DefaultRequestListener() {
			public void onComplete(String result) {
				outcome.complete(result);
			}

			public void onFault(Throwable e) {
				outcome.complete(e);
			}

			public void onAppError(AppError appError) {
				outcome.complete(appError);
			}
		});
		return outcome.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void status200GivesTheBody() throws Exception {
		String body = (String) request(App.SERVER + "blesses?parent_id=3");
		assertTrue(body.startsWith("<?xml"));
		assertTrue(body.contains("<content>月圆人团圆，中秋快乐！</content>"));
	}

	@Test
	public void anotherStatusGivesAnAppError() throws Exception {
		// The server answers 404 for a missing picture, and the AppError must carry that code.
		AppError error = (AppError) request(App.SERVER + "images/none.png");
		assertEquals(404, error.code);
	}

	@Test
	public void noServerGivesAFault() throws Exception {
		// Starting and then stopping a server leaves a port with no listener. The connection
		// therefore fails, and onFault must receive an IOException.
		ContentServer stopped = ContentServer.start();
		stopped.stop();
		assertTrue(request(stopped.base + "subjects") instanceof IOException);
	}
}
