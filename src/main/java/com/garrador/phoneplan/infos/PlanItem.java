/*
 * A State extended with a weekday, a time offset, a label flag and links to neighbouring items.
 * createParams and read append week and time_tag after the eight State columns, so cursor column 8
 * is the week and column 9 the time. setNormal and setSilent fill presets scaled from the Global
 * maxima.
 */
package com.garrador.phoneplan.infos;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrador.phoneplan.Global;

public class PlanItem extends State {

	private static final long serialVersionUID = 1L;
	private int week;
	private long time;

	public PlanItem() {
	}

	/**
	 * Copies the State settings and the time but not the week, label flag or links, so the copy's
	 * week stays 0 until set.
	 */
	public PlanItem(PlanItem plan) {
		setVoice(plan.getVoice());
		setAlarm(plan.getAlarm());
		setRing(plan.getRing());
		setRingVibrate(plan.isRingVibrate());
		setSmsVibrate(plan.isSmsVibrate());
		setSilentTimes(plan.getSilentTimes());
		setAirPlan(plan.isAirPlan());
		setImportantEnabled(plan.isImportantEnabled());
		setTime(plan.getTime());
	}

	@Override
	public ContentValues createParams() {
		ContentValues params = super.createParams();
		params.put("week", getWeek());
		params.put("time_tag", getTime());
		return params;
	}

	@Override
	public void read(Cursor csr) {
		super.read(csr);
		setWeek(csr.getInt(8));
		setTime(csr.getInt(9));
	}

	/**
	 * Normal preset: voice two below its maximum, alarm and ring one below theirs, airplane mode
	 * off.
	 */
	@Override
	public void setNormal() {
		setVoice(Global.getMaxVoice() - 2);
		setAlarm(Global.getMaxAlarm() - 1);
		setRing(Global.getMaxRing() - 1);
		setRingVibrate(false);
		setSmsVibrate(false);
		setSilentTimes(2);
		setAirPlan(false);
		setImportantEnabled(true);
	}

	/**
	 * Silent preset: ring 0, voice at half its maximum, alarm two below its maximum, airplane mode
	 * on.
	 */
	public void setSilent() {
		setVoice(Global.getMaxVoice() / 2);
		setAlarm(Global.getMaxAlarm() - 2);
		setRing(0);
		setRingVibrate(false);
		setSmsVibrate(false);
		setSilentTimes(2);
		setAirPlan(true);
		setImportantEnabled(true);
	}
	
	/**
	 * Marks an item that heads a weekday rather than holding a time; ItemSortor sorts it before
	 * that day's timed items.
	 */
	private boolean weekLabel = false;
	/**
	 * Neighbour links are only stored here; setting them is left to callers.
	 */
	private PlanItem next;
	private PlanItem proir;

	public boolean isWeekLabel() {
		return weekLabel;
	}

	public void setWeekLabel(boolean weekLabel) {
		this.weekLabel = weekLabel;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public PlanItem getNext() {
		return next;
	}

	public void setNext(PlanItem next) {
		this.next = next;
	}

	public PlanItem getProir() {
		return proir;
	}

	public void setProir(PlanItem proir) {
		this.proir = proir;
	}
}
