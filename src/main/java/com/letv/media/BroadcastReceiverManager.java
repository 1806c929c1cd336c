/*
 * Listens for connectivity changes, call state changes and outgoing calls, and writes them to the
 * log. register stores the publisher and context, then registers for the three actions at the
 * highest priority. unregister uses the stored context, so it does nothing until register has run.
 * Connectivity changes are logged only while the publisher reports that it is publishing, and call
 * events are logged regardless.
 */
package com.letv.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.NetworkUtils;

/**
 * 监听网络变化和电话状态的BroadcastReceiver
 */
public class BroadcastReceiverManager extends BroadcastReceiver {
     /**
      * Set by register and asked, on each connectivity broadcast, whether publishing is under way.
      */
     private MediaPublisher listener;

     private Context context;

     /**
      * Failures such as unregistering a receiver that is not registered are caught and logged as
      * warnings rather than thrown.
      */
     public final void unregister() {
          if (context != null) {
               try {
                    context.unregisterReceiver(this);
               } catch (Exception e) {
                    LeLog.w("取消注册BroadcastReceiver失败" + e.getMessage());
               }
          }
     }

     public final void register(Context context, MediaPublisher listener) {
          this.listener = listener;
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
          // 添加读取手机状态广播
          intentFilter.addAction("android.intent.action.PHONE_STATE");
          // PHONE_STATE and NEW_OUTGOING_CALL are given as raw strings; onReceive matches them
          // through the TelephonyManager and Intent constants.
          intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
          // Asks the system to deliver these broadcasts to this receiver early.
          intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
          // The context is stored before registering, so unregister can still reach it even if
          // registration threw.
          this.context = context;
          try {
               this.context.registerReceiver(this, intentFilter);
          } catch (Exception e) {
               LeLog.w("取消注册BroadcastReceiver失败" + e.getMessage());
          }
     }

     @Override
     public void onReceive(Context context, Intent intent) {
          // 网络状态变化了
          if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
               // 正在直播中才记录网络状态变化
               if (listener.isPublishing()) {
                    // Network type, availability and carrier are read through the context stored
                    // at register, not the one passed in.
                    LeLog.d("网络变化了,当前网络:" + NetworkUtils.getNetType(this.context) + ",是否可用:"
                            + NetworkUtils.isNetAvailable(this.context) + ",网络运营商:"
                            + NetworkUtils.getNetCarrier(this.context));
               }
          }
          // 手机状态改变了
          if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
               LeLog.d("收到电话信息,当前状态", null);
               // The call state is queried from TelephonyManager rather than read from the
               // intent's extras.
               TelephonyManager phoneTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
               switch (phoneTelephony.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE: // 手机空闲状态，没有电话，没有响铃
                         LeLog.d("手机处于空闲状态,没有电话,没有响铃", null);
                         break;
                    case TelephonyManager.CALL_STATE_RINGING: // 手机响铃状态
                         LeLog.w("手机响铃状态", null);
                         break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 电话接通状态
                         LeLog.d("电话接通状态", null);
                         break;
               }
          }
          // Outgoing calls are logged at error level, with no call details.
          if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
               LeLog.e("打电话", null);
          }
     }

}
