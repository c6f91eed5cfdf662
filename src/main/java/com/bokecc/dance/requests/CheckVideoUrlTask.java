/*
 * Wraps the ProbeTask reachability check so the result also records how long the check took. The
 * callback given to the constructor is kept here too, so cancellation can be forwarded to it.
 */
package com.bokecc.dance.requests;

import com.bokecc.dance.interfacepack.TaskCallback;
import com.bokecc.dance.update.ProbeTask;

/**
 * 播放前检查播放地址能否访问（即 ProbeTask）。结果 Result：exists 能否访问，offset 检查用去的毫秒数
 * （交给缓存代理作起播时间）。取消时回调 onTaskCancelled。
 */
public class CheckVideoUrlTask extends ProbeTask {

    private final TaskCallback callback;

    public CheckVideoUrlTask(TaskCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected ProbeResult probeUrl(String... urls) {
        // The timing spans the whole parent probe, so offset includes network waiting. For
        // example, a start at 1000 and a finish at 1350 gives an offset of 350.
        long start = System.currentTimeMillis();
        ProbeResult probe = super.probeUrl(urls);
        Result result = new Result();
        result.reachable = probe.reachable;
        result.contentLength = probe.contentLength;
        // exists simply mirrors reachable, so readers of either field agree.
        result.exists = probe.reachable;
        result.offset = System.currentTimeMillis() - start;
        return result;
    }

    @Override
    protected void onCancelled(ProbeResult result) {
        // A null callback is allowed; the cancellation is then dropped.
        if (callback != null) {
            callback.onTaskCancelled(result);
        }
    }

    public static class Result extends ProbeResult {
        public boolean exists;
        public long offset;
    }
}
