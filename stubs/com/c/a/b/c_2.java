// Stand-in for com.c.a.b.c_2, an obfuscated copy of Universal-Image-Loader's DisplayImageOptions:
// hands on to the served universal-image-loader 1.9.5 (c_2.a_2 is its Builder).
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /**
         * cacheInMemory
         */
        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /**
         * cacheOnDisk
         */
        public a_2 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /**
         * considerExifParams
         */
        public a_2 c(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /**
         * build
         */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
