// Stand-in for com.c.a.b.a.g, an obfuscated copy of Universal-Image-Loader's QueueProcessingType:
// carries the served universal-image-loader 1.9.5 value.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
    FIFO(QueueProcessingType.FIFO),
    LIFO(QueueProcessingType.LIFO);

    public final QueueProcessingType type;

    g(QueueProcessingType type) {
        this.type = type;
    }
}
