// Stand-in for com.c.a.b.d_2, an obfuscated copy of Universal-Image-Loader's ImageLoader: hands on to
// the served universal-image-loader 1.9.5.
package com.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    /**
     * getInstance
     */
    public static d_2 a() {
        return INSTANCE;
    }

    /**
     * init
     */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /**
     * displayImage
     */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
