/*
 * Stand-in for the async image library, which can't be had here: downloads and decodes a picture
 * off the UI thread and sets it on the view on the UI thread.
 */
package totem.common.asyncimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView view) {
		view.setTag(url);
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// a recycled row may show another picture by now
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					Log.e("ImageLoader", "can't load " + url + ": " + e);
				}
			}
		}).start();
	}
}
