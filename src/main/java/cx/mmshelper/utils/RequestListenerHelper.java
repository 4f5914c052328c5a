package cx.mmshelper.utils;

/**
 * Listeners of HttpHelper's requests; they are called on the request's own thread.
 */
public class RequestListenerHelper {

	public static class DefaultRequestListener {
		/** the body of an answer with status 200 */
		public void onComplete(String result) {
		}

		/** the request could not be made or read */
		public void onFault(Throwable e) {
		}

		/** the server answered with another status */
		public void onAppError(AppError appError) {
		}
	}
}
