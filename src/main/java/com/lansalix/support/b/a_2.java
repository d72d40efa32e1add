package com.lansalix.support.b;

import com.lansalix.support.log.Logger;

/**
 * Exception log; the same job as Logger.log(Throwable).
 */
public class a_2 {

    public static void a(Throwable e) {
        Logger.log(e);
    }
}
