/*
 * A serializable set of phone sound settings: voice, alarm and ring levels, two vibrate flags, a
 * silent count, an airplane flag and an important flag. createParams maps each field to a named
 * column with booleans as 1 or 0, and read takes them back from cursor columns 0 to 7 in that same
 * order, so any query feeding read must select the columns in this order. Subclasses such as
 * PlanItem extend both methods with further columns.
 */
package com.garrador.phoneplan.infos;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	private int voice;
	private int alarm;
	private int ring;
	private boolean ringVibrate;
	private boolean smsVibrate;
	private int silentTimes;
	private boolean airPlan;
	private boolean importantEnabled;

	/**
	 * Returns a fresh map that subclasses extend with their own columns before it is written.
	 */
	public ContentValues createParams() {
		ContentValues ret = new ContentValues();
		ret.put("voice", getVoice());
		ret.put("alarm", getAlarm());
		ret.put("ring", getRing());
		ret.put("ring_vibrate", isRingVibrate() ? 1 : 0);
		ret.put("sms_vibrate", isSmsVibrate() ? 1 : 0);
		ret.put("silent_times", getSilentTimes());
		ret.put("aireplan", isAirPlan() ? 1 : 0);
		ret.put("important", isImportantEnabled() ? 1 : 0);
		return ret;
	}

	/**
	 * Base preset with fixed levels; PlanItem overrides it with values derived from the Global
	 * maxima.
	 */
	public void setNormal() {
		setVoice(3);
		setAlarm(0);
		setRing(0);
		setRingVibrate(false);
		setSmsVibrate(false);
		setSilentTimes(2);
		setAirPlan(false);
		setImportantEnabled(true);
	}

	/**
	 * A boolean column reads as true only when it holds exactly 1; any other value gives false.
	 */
	public void read(Cursor csr) {
		setVoice(csr.getInt(0));
		setAlarm(csr.getInt(1));
		setRing(csr.getInt(2));
		setRingVibrate(csr.getInt(3) == 1);
		setSmsVibrate(csr.getInt(4) == 1);
		setSilentTimes(csr.getInt(5));
		setAirPlan(csr.getInt(6) == 1);
		setImportantEnabled(csr.getInt(7) == 1);
	}

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public int getRing() {
		return ring;
	}

	public void setRing(int ring) {
		this.ring = ring;
	}

	public boolean isRingVibrate() {
		return ringVibrate;
	}

	public void setRingVibrate(boolean ringVibrate) {
		this.ringVibrate = ringVibrate;
	}

	public boolean isSmsVibrate() {
		return smsVibrate;
	}

	public void setSmsVibrate(boolean smsVibrate) {
		this.smsVibrate = smsVibrate;
	}

	public int getSilentTimes() {
		return silentTimes;
	}

	public void setSilentTimes(int silentTimes) {
		this.silentTimes = silentTimes;
	}

	public boolean isAirPlan() {
		return airPlan;
	}

	public void setAirPlan(boolean airPlan) {
		this.airPlan = airPlan;
	}

	public boolean isImportantEnabled() {
		return importantEnabled;
	}

	public void setImportantEnabled(boolean importantEnabled) {
		this.importantEnabled = importantEnabled;
	}
}
