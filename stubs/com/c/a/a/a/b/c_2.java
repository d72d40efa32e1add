// Stand-in for com.c.a.a.a.b.c_2, an obfuscated copy of Universal-Image-Loader's Md5FileNameGenerator:
// the served universal-image-loader 1.9.5 class under this name.
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}
