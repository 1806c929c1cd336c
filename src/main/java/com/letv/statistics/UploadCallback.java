/*
 * Passes the outcome of a log-file upload started by sendLogFile to the caller's callback, after
 * first lifting the log-write ban that sendLogFile set. A null task maps to failure code -2, HTTP
 * 200 to success, and any other status to failure with that status as the code. With a null
 * callback the outcome is only logged.
 */
package com.letv.statistics;

import com.b.a.a.upload.BaseUploadTask;
import com.b.a.a.upload.ResultListener;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.util.LeLog;

import java.net.HttpURLConnection;

final class UploadCallback implements ResultListener {
    final LetvRecorderCallback callback;

    UploadCallback(LetvRecorderCallback letvRecorderCallback) {
        this.callback = letvRecorderCallback;
    }

    @Override
    public final void onResult(BaseUploadTask task, Object result) {
        // Done first, before any branch, so logging resumes however the upload ends.
        LeLog.setBanWrite(false);
        // A null task means the upload timed out.
        if (task == null) {
            LeLog.w("文件上传超出允许时间");
            if (this.callback != null) {
                this.callback.onFailed(-2, result.toString());
                return;
            }
            return;
        }
        // A status of -1 skips logging the upload URL.
        if (task.getStatusCode() != -1) {
            LeLog.d("错误文件上报地址:" + (task != null ? task.getUrl() : ""));
        }
        if (task.getStatusCode() == HttpURLConnection.HTTP_OK) {
            LeLog.d("上报日志文件成功");
            if (this.callback != null) {
                this.callback.onSucess("错误文件上报成功");
                return;
            }
            return;
        }
        LeLog.w("错误文件上报失败,httpRequest.getStatusCode():" + task.getStatusCode() + ",错误原因：" + (result != null ? result.toString() : null));
        if (this.callback != null) {
            int code;
            LetvRecorderCallback letvRecorderCallback = this.callback;
            if (task != null) {
                code = task.getStatusCode();
            } else {
                code = -1;
            }
            letvRecorderCallback.onFailed(code, "错误文件上报失败,错误码：" + task.getStatusCode());
        }
    }
}
