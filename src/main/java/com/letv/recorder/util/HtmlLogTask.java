/*
 * Appends one timestamped, colored line of escaped text as HTML to the current log file of a
 * LogFileWriter, as a Runnable. It returns early if the log directory is missing, initializes the
 * writer's file when none is open, lets the writer check its files, then records the chosen file's
 * path. A header and the writer's style are written only when this run creates the file. Failures
 * are printed and logged, never thrown.
 */
package com.letv.recorder.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class HtmlLogTask implements Runnable {
	
	final LogFileWriter logger;
	final String message;
	final String color;
	
	HtmlLogTask(LogFileWriter hook, String message, String color){
		logger = hook;
		this.message = message;
		this.color = color;
	}

	@Override
	final public void run() {
		try{
			boolean isPrintHeader = false;
			File fileparent = logger.getLogDir();
			if(fileparent == null || !fileparent.exists())// the log directory must exist
				return;
			// A null currentLog means no file is open yet; if initLogFile fails, the message is
			// dropped.
			if(logger.currentLog == null){
				if(!logger.initLogFile())
					return;
			}
			
			logger.checkLogFiles();
			File file = logger.getLogFile();
			if(file == null)
				return;
			// Updated on every run, so the path follows whatever file getLogFile returns after
			// checkLogFiles.
			logger.logFilePath = file.getPath();
			if(!file.exists()){
				try{
					file.createNewFile();
					isPrintHeader = true;
				}catch(IOException error){
					error.printStackTrace();
				}
			}
			// Catches a failed createNewFile; the message is then dropped.
			if(!file.exists())
				return;
			
			FileOutputStream stream = null;//文件输出流
			try{
				stream = new FileOutputStream(file,true);//追加记录
				if(isPrintHeader){//添加文件头
					StringBuffer sb = new StringBuffer();
					sb.append("<header>");//头部信息
					sb.append("<meta http-equiv= Content-Type content= " +
							"text/html; charset=UTF-8>");
					sb.append("</header>");
					logger.appendStyle(sb);//拼装文件样式
					stream.write(sb.toString().getBytes());
				}
				Date d = new Date();
				String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(d);
				// Example: "a<br>b c" becomes "a&lt;br&gt;b c", then "a<br>b c", then
				// "a<br>b&nbsp;c", so only literal br tags stay markup.
				String msg = message.replaceAll(">", "&gt;");
				msg = msg.replaceAll("<", "&lt;");
				msg = msg.replaceAll("&lt;br&gt;", "<br>");
				// Spaces become &nbsp; after the tag restore, so the "<br>" pattern is not broken.
				msg = msg.replaceAll(" ", "&nbsp;");
				stream.write(("<p><font color " + "=\"" +color + "\">" + currentDateTime + " " + msg + "</p>").getBytes());
			}catch(FileNotFoundException error){
				error.printStackTrace();
			}catch(IOException error){
				error.printStackTrace();
			}finally{
				if (stream != null)
					try {
						stream.close();
					} catch (IOException error) {
						error.printStackTrace();
					}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
			Log.e(LogFileWriter.TAG, e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			Log.e(LogFileWriter.TAG, e.getMessage());
		}
	}
	
}
