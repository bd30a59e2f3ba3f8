/*
 * Static helpers used across the app: date and time formatting with the default time zone, an SD
 * card mount check, starting the PlanExecutor service only when it is not already running, posting
 * notifications that open ActPlan, and turning a millisecond time of day into an "HH:mm" string.
 */
package com.garrador.phoneplan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garrador.phoneplan.service.PlanExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Util{
	public static final String DB_NAME="com_garrador_phoneplan";

	/**
	 * Durations in milliseconds.
	 */
	public static final int A_DAY=86400000;	
	public static final int A_HOUR=3600000;
	public static final int A_MINUTE=60000;
	
	public static String formatDate(Date date,String fmt){
		SimpleDateFormat f =new SimpleDateFormat(fmt);
		return f.format(date);
	}

	public static String getDate(){
		return formatDate(new Date(),"yyyy-MM-dd");
	}
	public static String getTime(){
		return formatDate(new Date(),"HH:mm:ss");
	}
	public static String getDateTime(){
		return formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
	}
	public static boolean isSDCardReady(){
        String sDStateString = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sDStateString)) {
        	return true;
        }
        return false;
	}
	/**
	 * Incremented before each notify, so ids start at 1 and each notification gets its own id; it
	 * restarts at 0 when the class is loaded again.
	 */
	private static int NTF_ID=0;
	public static void runService(Context ctx){
		ActivityManager mActivityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 1000 running services and compares class names with PlanExecutor's.
		List<ActivityManager.RunningServiceInfo> mServiceList =  mActivityManager.getRunningServices(1000);		
		String svc=PlanExecutor.class.getName();
		for(int n=0;n<mServiceList.size();n++){
			if((mServiceList.get(n).service.getClassName()).equals(svc))
				return;
		}
		ctx.startService(new Intent(ctx,PlanExecutor.class));
	}
	public static void mynotify(Context ctx,int id,String txt){
		Intent mIntent = new Intent(ctx, com.garrador.phoneplan.ActPlan.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(ctx, 0, mIntent, 0);
		Notification notification = new Notification(
				R.drawable.icon, 
				txt, System.currentTimeMillis());
		String title="通知";
		notification.setLatestEventInfo(ctx, title, txt, mContentIntent);
		NotificationManager nm=(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NTF_ID++;
		nm.notify(NTF_ID, notification);
	}
	public static Date getDate(long mil){
		TimeZone tz=TimeZone.getDefault();	
		// Subtracting the raw offset makes the default-zone formatter show mil as wall-clock time:
		// with a +8h zone, 28800000 (8 hours) becomes Date 0, which formats as 08:00. Daylight
		// saving is not included in the raw offset.
		return new Date(mil-tz.getRawOffset());
	}
	public static String getAsString(long mil){
		return formatDate(getDate(mil),"HH:mm");
	}
}
