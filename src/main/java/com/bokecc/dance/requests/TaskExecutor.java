/*
 * Adds execute as a static shortcut that forwards a task and its arguments unchanged to the
 * inherited executeTask.
 */
package com.bokecc.dance.requests;

import android.os.AsyncTask;

/**
 * 执行异步任务；即 com.bokecc.dance.update.TaskExecutor，execute 为 executeTask 的另一个名字。
 */
public class TaskExecutor extends com.bokecc.dance.update.TaskExecutor {

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... p) {
        executeTask(task, p);
    }
}
