package cx.mmshelper.utils;

/**
 * Created by App; the pictures themselves are kept by the ImageLoader.
 */
public class ImageCache {
}
