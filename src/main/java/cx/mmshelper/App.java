/*
 * Creates the image and request caches at startup, passes the request cache to HttpHelper, and
 * holds static settings for the screen, ads and server.
 */
package cx.mmshelper;

import android.app.Application;

import cx.mmshelper.net.HttpHelper;
import cx.mmshelper.utils.ImageCache;
import cx.mmshelper.utils.RequestCache;

/**
 * 
 * 全局变量、方法等等
 *
 */
public class App extends Application {
	private ImageCache mImageCache;
	private RequestCache mRequestCache;
	private static App instance;
	public static String TAG = "WeiFaXian";
	public static double scale;
	/**
	 * Minus one marks a screen size that has not been set yet.
	 */
	public static int screenWidth=-1;
	public static int screenHeight=-1;
	public static String DATE_TODAY;
	/**
	 * 默认关闭广告
	 */
	public static boolean showAd = false;
	public static boolean showAdByUser = false;
	/**
	 * 默认显示广告为市场版本
	 */
	public static boolean showInMarketVersion = true;
	public static int AD_USER_COUNT = 2;
	public static boolean hideByUser = false;
	/**
	 * 内容服务器的地址
	 */
	public static String SERVER = "http://127.0.0.1:8080/";
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mImageCache = new ImageCache();
		mRequestCache = new RequestCache();
		// The request cache is created on the line above, so HttpHelper receives a built object.
		HttpHelper.setRequestCache(mRequestCache);
		// Set last, after both caches exist.
		instance = this;
	}
	
}
