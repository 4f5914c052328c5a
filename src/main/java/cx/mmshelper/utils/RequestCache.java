package cx.mmshelper.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last body received for each URL.
 */
public class RequestCache {
	private final Map<String, String> bodies = new HashMap<String, String>();

	public synchronized void put(String url, String body) {
		bodies.put(url, body);
	}
}
