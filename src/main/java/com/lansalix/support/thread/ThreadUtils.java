package com.lansalix.support.thread;

import com.lansalix.support.task.TaskExecutor;

/**
 * Runs a task in the background.
 */
public class ThreadUtils {

    public static void run(Runnable task) {
        TaskExecutor.execute(task);
    }
}
