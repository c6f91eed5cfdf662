/*
 * Acts once as a request timeout: only the run whose compareAndSet flips the flag under a.a from
 * false to true logs "task time out", calls a.a.b(), sets result code -202, sends a finish event
 * with that code, and commits the statistic both alone and wrapped as an exception statistic.
 */
package anetwork.channel.e;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

class i implements Runnable {

    final h a;
    i(h owner) {
        this.a = owner;

    }

    @Override
    public void run() {
        if (a.a.f.compareAndSet(false, true)) {
            ALog.e("ANet.UnifiedRequestTask", "task time out", a.a.c);
            a.a.b();
            a.a.e.resultCode = -202;
            a.a.b.a(new DefaultFinishEvent(-202, null, a.a
                .e));
            // commit stat
            RequestStatistic stat = a.a.a_3.b();
            stat.statusCode = -202;
            stat.msg = ErrorConstant.getErrMsg(-202);
            AppMonitor.getInstance().commitStat(stat);
            AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, stat, null));
        }
    }
}
