/*
 * Displays one image through the shared ImageLoader with memory and disk caching. Results are
 * delivered through the caller's Handler.
 */
package cn.evlarel.czlovestory.tagviewpager;

import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 轮播图图片加载：用ImageLoader(需已在Application中init)在后台下载，
 * 通过传入的Handler把图片显示到ImageView上。
 */
public class Imageloader_homePager {

    public static void displayImage(String url, ImageView imageView, Handler handler,
            ImageLoadingListener listener) {
        // The options are rebuilt on every call because the Handler differs per caller.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .handler(handler)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
