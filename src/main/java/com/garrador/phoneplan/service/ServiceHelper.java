/*
 * Reads plans and important numbers from the database and applies or captures device sound,
 * vibration and airplane settings for the service. reLoadInfomations links the plans into a
 * circular chain so each plan has a next and prior; getCurrent and nextPlanDelayTimes use weekday
 * and time of day to find the active plan and the wait until the next one. For calls, isPhoneNoise
 * caches ringer mode, ring volume and vibration, setPhoneStateNoise makes the phone ring, and
 * restorePhoneState writes the cache back two seconds later on the thread that built this helper.
 */
package com.garrador.phoneplan.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.garrador.phoneplan.Global;
import com.garrador.phoneplan.Util;
import com.garrador.phoneplan.db.DBOPlanItem;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.infos.State;

import java.util.Date;
import java.util.List;

public class ServiceHelper {
	private static final String SLIENT="静音：";
	private static final String RING="铃声:";
	private static final String VIBRATE="震动:";
	private Context ctx;
	private AudioManager am;
	private DataHelper dh;
	/**
	 * getCurrent's backward scan finds today's latest started plan only when this list is ordered
	 * by weekday then time.
	 */
	private List<PlanItem> plans;
	/**
	 * 重要的号码 
	 */
 	private String[] importants=new String[]{};
	/*************************** Cache ************************************/
	private boolean cacheSilent;
	/**
	 * Filled by isPhoneNoise and written back by RestoreHandler; cacheVibrate is true when ringer
	 * vibration was off.
	 */
	private int cacheRing;
	private boolean cacheVibrate;
	class RestoreHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			am.setRingerMode(cacheSilent?AudioManager.RINGER_MODE_SILENT:AudioManager.RINGER_MODE_NORMAL);
			am.setStreamVolume(AudioManager.STREAM_RING, cacheRing,0);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, cacheVibrate?AudioManager.VIBRATE_SETTING_OFF:AudioManager.VIBRATE_SETTING_ON);
		}
	}
	/**
	 * 恢复操作需要在静音操作后 的指定一段时间后执行 
	 */
	private RestoreHandler restorer=new RestoreHandler();
	/**
	 * The restorer Handler is bound to the thread running this constructor, and plans and numbers
	 * are loaded before it returns.
	 */
	public ServiceHelper(Context ctx,AudioManager am) {
		this.ctx=ctx;
		this.am=am;
		this.dh=new DataHelper(ctx,"com_garrador_phoneplan",null,0);
		this.reLoadInfomations();
	}
	/**
	 * 判断是否是重要号码 
	 */
	public boolean isImportant(String phoneNumber){
		return this.importants==null?false:
			this.importants.length==0?false:
				phoneNumber2Subfix(phoneNumber);
	}
	private boolean phoneNumber2Subfix(String phoneNumber){
		for(String no:importants){
			if(no!=null&&!"".equals(no.trim())){
				// Matches by suffix, so a stored 5678 marks any number ending in 5678 as
				// important; blank entries are skipped.
				if(phoneNumber.endsWith(no)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 重新读入数据
	 */
	public void reLoadInfomations(){
		// An empty list links nothing, and getCurrent then returns null.
		this.plans=this.dh.listPlanItems();
		//时间链是否只有一个结点
		if(this.plans.size()==1){
			// A single plan is its own next and prior.
			this.plans.get(0).setNext(this.plans.get(0));
			this.plans.get(0).setProir(this.plans.get(0));
		}else{
			//建立时间链
			for(int n=0;n<this.plans.size();n++){
				PlanItem cur=this.plans.get(n);
				if(n==0){
					cur.setProir(this.plans.get(this.plans.size()-1));
					cur.setNext(this.plans.get(n+1));
				}else if(n==this.plans.size()-1){
					cur.setProir(this.plans.get(n-1));
					cur.setNext(this.plans.get(0));
				}else{
					cur.setProir(this.plans.get(n-1));
					cur.setNext(this.plans.get(n+1));
				}
			}
		}		
		//重要号码
		this.importants=this.dh.listPhone().split("\n");
	}
	/**
	 * 查找离当前时间邻近的方案
	 */
	public PlanItem getCurrent(){
		Date now=new Date();
		// Time of day is built from hours and minutes only, ignoring seconds; getDay counts Sunday
		// as 0.
		long time=now.getHours()*Util.A_HOUR+now.getMinutes()*Util.A_MINUTE;
		int week=now.getDay();
		PlanItem ret=null;
		PlanItem theLast=null,theProirDay=null;
		//逆向搜索 
		for(int n=this.plans.size()-1;n>=0;n--){
			PlanItem itm=this.plans.get(n);
			//同一天内找 
			if(itm.getWeek()==week&&itm.getTime()<=time){
				ret=itm;
				break;
			}else if(n==this.plans.size()-1){
				//最后一个方案
				theLast=itm;
			}
			// Keeps the first plan from the end with an earlier weekday; if nothing today has
			// started it wins, otherwise the list's last plan stands in for last week. E.g. Monday
			// 06:00 with plans Mon 08:00 and Wed 09:00 returns Wed.
			if(theProirDay==null&&itm.getWeek()<week){
				//前一天里最近 
				theProirDay=itm;
			}
		}
		//最近一个都没找着?切换成上上周最后方案，或上周后的方案
		if(ret==null){
			//上周的方案
			if(theProirDay!=null){
				ret=theProirDay;
			}else{
				//上上周最后的方案 
				ret=theLast;
			}
		}
		return ret;
	}
	public boolean isPhoneNoise(){
		// Returns true when the ringer is audible: not silent with ring volume above 0, or ring
		// vibration not off; only a false result leaves all three cache fields fresh, which is the
		// case the call handler restores.
		this.cacheSilent=this.am.getRingerMode()==AudioManager.RINGER_MODE_SILENT;
		this.cacheRing=this.am.getStreamVolume(AudioManager.STREAM_RING);
		if(!this.cacheSilent&&this.cacheRing!=0){
			return true;
		}
		this.cacheVibrate=am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)==AudioManager.VIBRATE_SETTING_OFF;
		if(!this.cacheVibrate){
			return true;
		}
		return false;
	}
	/**
	 * 两秒钟后还原手机状态
	 */
	public void restorePhoneState(){
		//用一个延迟操作来执行恢复 
		this.restorer.sendEmptyMessageDelayed(0, 2000);
	}
	/**
	 * 取得静音前的状态 
	 */
	public String getOldState(){
		// Joins the cached values behind their labels with no separators, e.g.
		// 静音：true铃声:5震动:false.
		String ret=SLIENT;
		ret+=this.cacheSilent;
		ret+=RING+this.cacheRing;
		ret+=VIBRATE+this.cacheVibrate;
		return ret;
	}
	public void setPhoneStateNoise(){
		// Ring volume goes one below the value Global.getMaxRing returns; the settings in force
		// before the call must already be cached by isPhoneNoise for restoring.
		this.am.setStreamVolume(AudioManager.STREAM_RING, Global.getMaxRing()-1,0);
		this.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
	}
	/**
	 * 把状态信息保存到计划中
	 * @param state :保存的目的地 
	 */
	public void getState(State state){
		//音量效果 
		state.setAlarm(this.am.getStreamVolume(AudioManager.STREAM_ALARM));
		state.setRing(this.am.getStreamVolume(AudioManager.STREAM_RING));
		state.setVoice(this.am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		//震动
		state.setRingVibrate(this.am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)==AudioManager.VIBRATE_SETTING_ON);
		state.setSmsVibrate(this.am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)==AudioManager.VIBRATE_SETTING_ON);
		//飞行模式
		try {
			// A missing airplane setting counts as off.
			state.setAirPlan(Settings.System.getInt(this.ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 1);
		} catch (Settings.SettingNotFoundException e) {
			state.setAirPlan(false);
		}
	}
	/***
	 * 把应用信息应用到手机上
	 */
	public void setState(State state){
		//铃声效果
		this.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, state.getVoice(),0 );
		this.am.setStreamVolume(AudioManager.STREAM_ALARM, state.getAlarm(), 0);
		// The notification stream follows the plan's ring level.
		this.am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, state.getRing(), 0);
		this.am.setStreamVolume(AudioManager.STREAM_RING, state.getRing(), 0);
		//震动效果 
		if(state.isRingVibrate()){		
			this.am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON);
		}else{
			this.am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
		}
		if(state.isSmsVibrate()){				
			this.am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_ON);
		}else{
			this.am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);
		}
		//飞行模式
		Settings.System.putInt(this.ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state.isAirPlan()?1:0);
		// After writing the airplane flag, ACTION_AIRPLANE_MODE_CHANGED is broadcast with a
		// boolean state extra so listeners see the change.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", state.isAirPlan());
		this.ctx.sendBroadcast(intent);
	}
	/**
	 * 保存计划
	 */
	public void savePlan(PlanItem item){
		// The plan's weekday and time are passed to pick the stored row to edit.
		this.dh.editPlan(new DBOPlanItem(item), item.getWeek(), item.getTime());
	}
	public long nextPlanDelayTimes(PlanItem plan){
		long delay;
		Date now=new Date();
		long time=now.getHours()*Util.A_HOUR+now.getMinutes()*Util.A_MINUTE;
		int week=now.getDay();
		PlanItem next=plan.getNext();
		//所建方案在当前之前
		long nextTime=next.getWeek()*Util.A_DAY+next.getTime();
		long curTime=week*Util.A_DAY+time;
		if(nextTime>=curTime){
			delay=nextTime-curTime;
		}else{
			//下周的方案
			delay=7*Util.A_DAY-(curTime-nextTime);
		}
		return delay;
	}
}
