/*
 * Base dialog for editing a State: three volume sliders, four toggles and a silent count field.
 * The constructor inflates the layout, finds the views and wires the buttons in that order;
 * subclasses fill the form with setValues, read it back with getValues and supply what OK and
 * Cancel do. Both buttons run the subclass hook first and then dismiss.
 */
package com.garrador.phoneplan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.garrador.phoneplan.Global;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.infos.State;

/** 状态配置对话框 */
public abstract class DlgState extends AlertDialog
{
	protected View dlgView;

	private Button ok;

	private Button cancel;

	private SeekBar voice;

	private SeekBar alarm;

	private SeekBar ring;

	private CheckBox ringVibrate;

	private CheckBox smsVibrate;

	private CheckBox airPlan;

	private CheckBox important;

	private EditText silentTimes;

	private void initButtons()
	{
		// The buttons are looked up in the layout and get a listener only when present.
		if (ok != null)
		{
			ok.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					okButton();

					dismiss();
				}
			});
		}

		if (cancel != null)
		{
			cancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					cancelButton();

					dismiss();
				}
			});
		}
	}

	private void getViews()
	{
		ok = (Button) dlgView.findViewById(R.id.di_ok);
		cancel = (Button) dlgView.findViewById(R.id.di_cancel);

		voice = (SeekBar) dlgView.findViewById(R.id.di_voice);
		// Each slider's maximum comes from Global, so progress runs from 0 to that limit and
		// getValues cannot return more.
		voice.setMax(Global.getMaxVoice());

		alarm = (SeekBar) dlgView.findViewById(R.id.di_alarm);
		alarm.setMax(Global.getMaxAlarm());

		ring = (SeekBar) dlgView.findViewById(R.id.di_ring);
		ring.setMax(Global.getMaxRing());

		ringVibrate = (CheckBox) dlgView.findViewById(R.id.di_ring_vibrate);

		smsVibrate = (CheckBox) dlgView.findViewById(R.id.di_sms_vibrate);

		airPlan = (CheckBox) dlgView.findViewById(R.id.di_aire_plan);
		
		important = (CheckBox) dlgView.findViewById(R.id.di_important);

		silentTimes = (EditText) dlgView.findViewById(R.id.di_silent_times);
	}

	/**
	 * Mirrors getValues field by field; a value above a slider's maximum is held to that maximum
	 * by SeekBar.
	 */
	protected void setValues(State item)
	{
		voice.setProgress(item.getVoice());
		alarm.setProgress(item.getAlarm());
		ring.setProgress(item.getRing());

		ringVibrate.setChecked(item.isRingVibrate());
		smsVibrate.setChecked(item.isSmsVibrate());
		airPlan.setChecked(item.isAirPlan());
		important.setChecked(item.isImportantEnabled());
		
		silentTimes.setText(String.valueOf(item.getSilentTimes()));

	}

	protected void getValues(State item)
	{
		item.setVoice(voice.getProgress());
		item.setAlarm(alarm.getProgress());
		item.setRing(ring.getProgress());

		item.setRingVibrate(ringVibrate.isChecked());
		item.setSmsVibrate(smsVibrate.isChecked());
		item.setAirPlan(airPlan.isChecked());
		item.setImportantEnabled(important.isChecked());
		
		// A non-numeric or empty count gives 0.
		try
		{
			item.setSilentTimes(Integer.valueOf(silentTimes.getText().toString()));
		} catch (NumberFormatException e)
		{
			item.setSilentTimes(0);
		}
	}

	protected DlgState(Context context)
	{
		super(context);

		dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_item, null);

		setView(dlgView);

		setTitle(R.string.s_title);

		// getViews must come before initButtons, which checks the buttons getViews finds.
		getViews();

		initButtons();
	}

	/** 取消按钮逻辑 */
	protected abstract void cancelButton();

	/** 确定按钮逻辑 */
	protected abstract void okButton();

}
