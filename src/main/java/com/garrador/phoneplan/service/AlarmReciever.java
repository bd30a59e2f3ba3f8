/*
 * Turns each broadcast it receives, such as the alarm PlanExecutor schedules, into a MSG_ALARM
 * broadcast that the service's own receiver handles.
 */
package com.garrador.phoneplan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReciever extends BroadcastReceiver {
	/**
	 * 触发方案改变事件
	 */
	public static final String MSG_ALARM="com.garrador.phoneplan.alarm";
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it=new Intent(MSG_ALARM);
		context.sendBroadcast(it);
	}

}
