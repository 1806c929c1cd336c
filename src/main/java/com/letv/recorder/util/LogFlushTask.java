/*
 * Runs initLogFile on the holder's writer, only when the writer's log directory exists. Any
 * exception from the calls is printed and logged rather than propagated to the thread running it.
 */
package com.letv.recorder.util;

import android.util.Log;

final class LogFlushTask implements Runnable{
		
	final LogFileHolder holder;
	
	LogFlushTask(LogFileHolder hook){
		holder = hook;
	}

	@Override
	final public void run() {
		try{
			if(holder.writer.getLogDir() != null && holder.writer.getLogDir().exists()){
				holder.writer.initLogFile();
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
