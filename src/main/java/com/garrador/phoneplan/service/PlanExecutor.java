/*
 * Runs as a background service that applies timed sound, vibration and airplane settings and lets
 * chosen incoming calls ring. On start it holds a partial wake lock, checks that audio, telephony
 * and storage are ready, then listens for alarm, plan-change, temporary-state and cancel
 * broadcasts plus call-state changes. Most broadcasts follow one order: save the device settings
 * into the running plan, switch between plan and temporary state, apply it through ServiceHelper,
 * announce it, and arm the next alarm. The call listener reads the same active state and a
 * per-number ring counter that each cycle resets.
 */
package com.garrador.phoneplan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garrador.phoneplan.Global;
import com.garrador.phoneplan.Util;
import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.infos.State;
import com.garrador.phoneplan.infos.TempState;

import java.util.HashMap;
import java.util.Map;

/**
 * 方案执行器
 */
public class PlanExecutor extends Service {
	/*=========spec==============*/
	private AudioManager amanager;
	private TelephonyManager tmanager;
	private PowerManager.WakeLock wakeLock;
	/*=========members==========*/
	private ServiceHelper sp;
	//请求临时状态 
	private TempState temporary=null;
	/**
	 * Plan applied by the last non-temporary doAlarm; saveState writes device changes back into
	 * it, and the call handler reads its silent-times limit.
	 */
	private PlanItem lastPlan=null;
	private MyReciever myreciever;	
	/**
	 * Pending alarm from the last scheduling, kept so resetAlarmReciever can cancel it before
	 * setting a new one; null until first scheduled.
	 */
	private PendingIntent runingReciever=null;
	private PhoneStateHandler phoneStateHandler;
	public static final String MSG_TEMPORARY_CHANGED="com.garrador.phoneplan.temporarychanged";
	/**
	 * Ring count per incoming number, recreated by every doAlarm, so counts restart whenever the
	 * alarm fires or the active state changes.
	 */
	private Map<String,Integer> incomingPhones;
	/*********
	 * @ ===========Method=======>
	 *********/
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		//保持后台运行
		wakeLock=((PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "PlanServicelocker");
		// The lock is taken before the readiness check, so onDestroy can release it even when the
		// service stops itself early.
		wakeLock.acquire();
		//系统未就绪:停止服务,下次启动时再试
		if(!isPhoneReady()){
			this.stopSelf();
			super.onCreate();
			return;
		}
		myreciever=new MyReciever();
		//注册接收的消息
		IntentFilter filter=new IntentFilter();
		filter.addAction(AlarmReciever.MSG_ALARM);
		filter.addAction("com.garrador.phoneplan.planchanged");
		filter.addAction("com.garrador.phoneplan.applytemp");
		filter.addAction("com.garrador.phoneplan.canceltemporary");
		//注册广播接收器:只收持有本应用签名权限者的消息
		this.registerReceiver(this.myreciever, filter, "com.garrador.phoneplan.permission.PLAN", null);
		//注册对电话状态的监听 
		phoneStateHandler=new PhoneStateHandler();
		// Call-state events drive PhoneStateHandler until onDestroy switches them off with
		// LISTEN_NONE.
		tmanager.listen(phoneStateHandler, PhoneStateListener.LISTEN_CALL_STATE);
		// Applies the plan due now and arms the first alarm as soon as the service starts.
		this.doAlarm();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		//反注册消息接收器
		if(myreciever!=null){
			// myreciever is set only after the readiness check passes, so a service that stopped
			// early skips both unregistering and removing the call listener.
			this.unregisterReceiver(myreciever);
			tmanager.listen(phoneStateHandler, PhoneStateListener.LISTEN_NONE);
		}
		wakeLock.release();
		super.onDestroy();
	}
   /*****================= Members ================>*/
	//规定的时间到了 
	private void doAlarm(){
		//实例化本次随机呼入的集合
		this.incomingPhones=new HashMap<String, Integer>();
		// With no temporary state the plan due now is looked up again, which is how an alarm moves
		// on to the next plan.
		if(temporary==null){
			//恢复当前计划
			this.lastPlan=this.sp.getCurrent();
			this.sp.setState(this.lastPlan);
		}else{
			//恢复临时状态 
			this.sp.setState(this.temporary);
		}
		//提示改变信息:恢复到计划状态完成
		Intent intent=new Intent(PlanExecutor.MSG_TEMPORARY_CHANGED);
		// Receivers learn whether a temporary state is active and its length in minutes, 0 when
		// none.
		intent.putExtra("is_tmp", this.temporary!=null);
		intent.putExtra("tmp_time", this.temporary!=null?this.temporary.getMinutes():0);
		this.sendBroadcast(intent);
		//临时状态设置完成，现在确定什么时候到达下下个方案，并启用闹钟。
		this.resetAlarmReciever();	
	}
	//临时状态开始,先保存状态
	private void saveState(){
		//保存计划中修改的状态 
		if(this.lastPlan!=null&&this.temporary==null){
			// Copies the current volumes, vibration and airplane setting into the running plan and
			// stores it, so changes made while it ran survive; skipped while a temporary state is
			// active or before any plan was applied.
			this.sp.getState(this.lastPlan);
			this.sp.savePlan(this.lastPlan);
		}
	}
	//方案恢复后,需要重设闹钟 
	private void resetAlarmReciever(){
		AlarmManager manager=(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		//取消当前闹钟
		if(this.runingReciever!=null){
			manager.cancel(this.runingReciever);
		}
		//重新安排
		Intent intent=new Intent(this,AlarmReciever.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent, so a new alarm
		// replaces the old one.
		this.runingReciever=PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//下次触发时机:加1秒是为防止过于接近
		long delay;
		if(this.temporary!=null){
			// A temporary state lasts getMinutes() minutes from now; for 30 this is
			// 30*Util.A_MINUTE plus 1000 ms.
			delay=this.temporary.getMinutes()*Util.A_MINUTE+1000;
		}else{
			delay=this.sp.nextPlanDelayTimes(this.lastPlan)+1000;
		}
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it sleeps.
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delay, this.runingReciever);
	}
	private boolean isPhoneReady(){
		boolean result=false;
		// Any exception is ignored and result keeps what was assigned before it; sp and the stream
		// setup are created whether or not the phone counts as ready.
		try{
		this.amanager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		this.tmanager=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		//存储和系统是否就绪?
		result=this.amanager!=null&&this.tmanager!=null&&Util.isSDCardReady();
		//打入服务工作对象 
		this.sp=new ServiceHelper(this,this.amanager);
		//初始化流处理 
		Global.initStream(this.amanager);
		}catch(Exception e){
		}
		return result;
	}
	
	//广播消息接收器
	class MyReciever extends BroadcastReceiver{
		/**
		 * Actions are checked in turn and every branch ends in doAlarm; only the plan-change
		 * branch skips saveState and keeps any temporary state, reloading plans from storage
		 * instead.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//一般时间到达，定时器启动
			if(AlarmReciever.MSG_ALARM.equals(intent.getAction())){
				//保存状态
				PlanExecutor.this.saveState();
				//清除临时设置:可以启动也可以清除
				PlanExecutor.this.temporary=null;
				//启用闹钟 
				PlanExecutor.this.doAlarm();
			}
			//方案改变过，需要重新指向到当前
			if("com.garrador.phoneplan.planchanged".equals(intent.getAction())){
				//重新读取配置信息 
				 PlanExecutor.this.sp.reLoadInfomations();
				 //重新指向到当前流程
				 PlanExecutor.this.doAlarm();
			}
			//应用临时状态方案
			if("com.garrador.phoneplan.applytemp".equals(intent.getAction())){
				//保存状态
				PlanExecutor.this.saveState();
				//设临时状态
				PlanExecutor.this.temporary=(TempState)intent.getSerializableExtra("state");
				//启用闹钟或定时器
				PlanExecutor.this.doAlarm();
			}
			//请求中断临时状态
			if("com.garrador.phoneplan.canceltemporary".equals(intent.getAction())){
				//保存状态
				PlanExecutor.this.saveState();
				//清除临时状态
				PlanExecutor.this.temporary=null;
				//启用闹钟 
				PlanExecutor.this.doAlarm();
			}
		}		
	}
  	/*=========== PhoneStateHandler ======>*/
	//主角：来电静音
	class PhoneStateHandler extends PhoneStateListener{
		/**
		 * Set when this handler made a ringing call audible, so the next idle or off-hook state
		 * restores the cached settings once.
		 */
		private boolean shuldRestore=false;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			//接通/结束:恢复
			case TelephonyManager.CALL_STATE_IDLE:
			case TelephonyManager.CALL_STATE_OFFHOOK:
					if(this.shuldRestore){
						PlanExecutor.this.sp.restorePhoneState();
						this.shuldRestore=false;
					}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// isPhoneNoise also caches the ringer state that restorePhoneState later puts
				// back; a phone that is already audible is left alone.
				if(!sp.isPhoneNoise()){
					//重要号码:不算静音
					if(sp.isImportant(incomingNumber)){
						sp.setPhoneStateNoise();
						this.shuldRestore=true;
					}else{
						/*======================>
						 * 随机静音的次数*/
						//梯次吗?
						State cur;
						if(PlanExecutor.this.temporary!=null){
							cur=PlanExecutor.this.temporary;
						}else{
							cur=PlanExecutor.this.lastPlan;
						}
						//如果计划中设置了不静音呼入的次数
						if(cur.getSilentTimes()>0){
							// Counts calls per number since the last doAlarm: the first call only
							// records 1, and a later call rings once the count reaches the limit;
							// with a limit of 2 the first and second calls stay silent and the
							// third rings.
							if(PlanExecutor.this.incomingPhones.containsKey(incomingNumber)){
								//是否已经达到规定
								if(cur.getSilentTimes()<=PlanExecutor.this.incomingPhones.get(incomingNumber)){
									sp.setPhoneStateNoise();
									//设置静音最终要恢复 
									this.shuldRestore=true;
								}
								//现有号码来电次数加1
								PlanExecutor.this.incomingPhones.put(incomingNumber, PlanExecutor.this.incomingPhones.get(incomingNumber)+1);
							}else{
								PlanExecutor.this.incomingPhones.put(incomingNumber, 1);
							}
						}
					}
				}
				
				
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	public void debug(String msg){
		Util.mynotify(this,0,msg);
	}
}
