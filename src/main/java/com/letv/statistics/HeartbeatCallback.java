/*
 * Listener for a heartbeat upload: it reads only the HTTP status and writes a console-and-file
 * warning when it is not 200, so a failed heartbeat changes no state and is not resent.
 */
package com.letv.statistics;

import com.b.a.a.upload.BaseUploadTask;
import com.b.a.a.upload.ResultListener;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.LogTarget;

import java.net.HttpURLConnection;

final class HeartbeatCallback implements ResultListener {
    final CameraErrorReporter reporter;

    HeartbeatCallback(CameraErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onResult(BaseUploadTask task, Object result) {
        if (task.getStatusCode() != HttpURLConnection.HTTP_OK) {
            LeLog.w(LogTarget.KLogConsoleFile, "Statistics", "注意,heartbeat状态发送失败!!");
        }
    }
}
