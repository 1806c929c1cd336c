/*
 * Holds the values for one error-log upload: stream identity, device and OS details, package,
 * state, time, version and the path of the local log file. ErrorLogUploadTask reads it in two
 * places. buildParams turns the text fields and the time into request parameters, and buildFiles
 * opens the file at logFilePath. Text fields stay null and time stays 0 until their setters run,
 * and nothing here checks them.
 */
package com.letv.errlog.upload;

public final class ErrorLogInfo {
     private String uuid; // 上报错误ID
     private String url; // 流的地址
     private String domain; // 流的域名
     private String streamName; // 流的名称
     private String manufacture; // 手机厂商
     private String device; // 手机型号
     private String cpu; // CPU信息
     private String os; // 操作系统
     private String packageName; // 包名
     private String state; // State状态
     /**
      * Stored as a long and sent as its decimal text, so an unset time goes out as "0".
      */
     private long time; // 时间缀
     private String version; // 版本号
     /**
      * If this does not name a readable file, the upload task logs a size of 0 but still attaches
      * it.
      */
     private String logFilePath; // 日志文件路径

     public final String getUuid() {
          return uuid;
     }

     public final void setTime(long time) {
          this.time = time;
     }

     public final void setUrl(String url) {
          this.url = url;
     }

     public final String getUrl() {
          return url;
     }

     public final void setDomain(String domain) {
          this.domain = domain;
     }

     public final String getDomain() {
          return domain;
     }

     public final void setStreamName(String streamName) {
          this.streamName = streamName;
     }

     public final String getStreamName() {
          return streamName;
     }

     public final void setManufacture(String manufacture) {
          this.manufacture = manufacture;
     }

     public final String getManufacture() {
          return manufacture;
     }

     public final void setDevice(String device) {
          this.device = device;
     }

     public final String getDevice() {
          return device;
     }

     public final void setCpu(String cpu) {
          this.cpu = cpu;
     }

     public final String getCpu() {
          return cpu;
     }

     public final void setOs(String os) {
          this.os = os;
     }

     public final String getOs() {
          return os;
     }

     public final void setPackageName(String packageName) {
          this.packageName = packageName;
     }

     public final String getPackageName() {
          return packageName;
     }

     public final void setState(String state) {
          this.state = state;
     }

     public final String getState() {
          return state;
     }

     public final void setVersion(String version) {
          this.version = version;
     }

     public final long getTime() {
          return time;
     }

     public final void setLogFilePath(String logFilePath) {
          this.logFilePath = logFilePath;
     }

     public final String getVersion() {
          return version;
     }

     public final String getLogFilePath() {
          return logFilePath;
     }
}
