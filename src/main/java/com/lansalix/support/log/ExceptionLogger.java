package com.lansalix.support.log;

/**
 * Exception log; the same job as Logger.log(Throwable).
 */
public class ExceptionLogger {

    public static void log(Throwable e) {
        Logger.log(e);
    }
}
