// Stand-in for the CC video SDK's download listener (named as its callers name it):
// a(videoId, status) on each status change (b.WAIT/DOWNLOAD/PAUSE/FINISH), a(done, total, videoId)
// as bytes arrive, a(exception, status) on a failure, a(videoId) when the download is cancelled.
package com.bokecc.sdk.mobile.a;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface a {

    void a(String videoId, int status);

    void a(long finished, long total, String videoId);

    void a(DreamwinException e, int status);

    void a(String videoId);
}
