/*
 * Sends one error log to a fixed HTTP endpoint, taking the request parameters and the single
 * attached file from the ErrorLogInfo given at construction. start arms a ten-second Timer that
 * runs UploadTimeoutTask and then calls execute. onComplete cancels that timer under the inherited
 * lock, so a completion inside ten seconds keeps the timeout task from running.
 */
package com.letv.errlog.upload;

import android.net.Uri;

import com.b.a.a.media.UploadFile;
import com.http.client.upload.task.UploadTask;
import com.letv.recorder.util.LeLog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class ErrorLogUploadTask extends UploadTask {
     private ErrorLogInfo info;
     /**
      * Created in start and cleared in onComplete; it is null before start and after completion.
      */
     private Timer uploadTimer;

     public ErrorLogUploadTask(ErrorLogInfo info) {
          this.info = info;
     }

     @Override
     public final Object onComplete(Object data) {
          // The inherited lock guards clearing the timer, and the null check makes a second
          // completion do nothing.
          synchronized (lock) {
               if (uploadTimer != null) {
                    LeLog.d("关闭文件上传定时器。。");
                    uploadTimer.cancel();
                    uploadTimer = null;
               }
          }
          return data;
     }

     @Override
     public final Uri.Builder buildUri() {
          // Every upload goes to the same http address and path; only the parameters and the file
          // vary.
          Uri.Builder uriBuild = new Uri.Builder();
          uriBuild.scheme("http");
          uriBuild.authority("log.cdn.example");
          uriBuild.path("/sdk/tl_error/");
          return uriBuild;
     }

     @Override
     public final Map<String, String> buildParams() {
          Map<String, String> maps = new HashMap<String, String>();
          maps.put("uuid", info.getUuid());
          maps.put("url", info.getUrl());
          maps.put("domain", info.getDomain());
          maps.put("streamname", info.getStreamName());
          maps.put("manufacture", info.getManufacture());
          maps.put("device", info.getDevice());
          maps.put("cpu", info.getCpu());
          maps.put("os", info.getOs());
          maps.put("package", info.getPackageName());
          maps.put("state", info.getState());
          maps.put("time", String.valueOf(info.getTime()));
          maps.put("ver", info.getVersion());
          return maps;
     }

     @Override
     public final ArrayList<UploadFile> buildFiles() {
          // The file is built from logFilePath without checking that it exists.
          UploadFile file = new UploadFile(info.getLogFilePath());
          int size = 0;
          try {
               FileInputStream fis = new FileInputStream(file);
               // available() serves as the file size; if opening fails, the exception is printed,
               // size stays 0 and the file is still added.
               size = fis.available();
               fis.close();
          } catch (Exception e) {
               e.printStackTrace();
          }
          // Dividing the bytes by 1024 twice gives megabytes, e.g. 3,145,728 bytes is logged as
          // 3.0M.
          LeLog.d("本地日志文件路径:" + info.getLogFilePath() + ",文件大小:" + (size / 1024f / 1024f) + "M");
          ArrayList<UploadFile> files = new ArrayList<UploadFile>();
          files.add(file);
          return files;
     }

     /*
      * 开始上传文件
      */
     public final void start() {
          // 10秒后执行上传超时任务
          uploadTimer = new Timer();
          // The timer is created before execute so that onComplete can find and cancel it; 10 *
          // 1000 ms is the ten-second timeout.
          uploadTimer.schedule(new UploadTimeoutTask(this), 10 * 1000);
          execute();
     }

}
