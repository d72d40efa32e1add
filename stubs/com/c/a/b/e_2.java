// Stand-in for com.c.a.b.e_2, an obfuscated copy of Universal-Image-Loader's ImageLoaderConfiguration:
// hands on to the served universal-image-loader 1.9.5 (e_2.a_2 is its Builder).
package com.c.a.b;

import android.content.Context;

import com.c.a.b.a.g;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /**
         * threadPriority
         */
        public a_2 a(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        /**
         * denyCacheImageMultipleSizesInMemory
         */
        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /**
         * diskCacheFileNameGenerator
         */
        public a_2 a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /**
         * diskCacheSize
         */
        public a_2 b(int maxCacheSize) {
            builder.diskCacheSize(maxCacheSize);
            return this;
        }

        /**
         * tasksProcessingOrder
         */
        public a_2 a(g type) {
            builder.tasksProcessingOrder(type.type);
            return this;
        }

        /**
         * defaultDisplayImageOptions
         */
        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /**
         * writeDebugLogs
         */
        public a_2 b() {
            builder.writeDebugLogs();
            return this;
        }

        /**
         * build
         */
        public e_2 c() {
            return new e_2(builder.build());
        }
    }
}
