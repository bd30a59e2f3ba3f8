/*
 * Edits and applies a temporary phone state. Sliders for call, alarm and ring volume are capped at
 * the stream maximums from Global, and checkboxes plus a number field fill in the rest, seeded
 * from the stored temporary state. Two more sliders choose a length in hours and minutes, shown
 * together with the clock time at which it ends. OK copies everything into a TempState, saves it
 * through DataHelper, broadcasts it as the "state" extra of MSG_APPLY_TEMP, and closes the screen.
 */
package com.garrador.phoneplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.infos.State;
import com.garrador.phoneplan.infos.TempState;

import java.util.Date;

public class ActTemporary extends Activity {
	public static final String MSG_APPLY_TEMP = "com.garrador.phoneplan.applytemp";
	private CheckBox ringVibrate, airPlan, important, smsVibrate;
	private SeekBar voice, alarm, ring, hour, minute;
	private EditText silentTimes;
	private TextView time, timeto;
	private Button ok, cancel;
	private DataHelper dh;

	private void updateTimeView() {
		// A length of zero is not allowed. It is pushed to one minute, and that setProgress fires
		// the listener again, which then draws the labels.
		if ((this.hour.getProgress() + this.minute.getProgress()) <= 0) {
			this.hour.setProgress(0);
			this.minute.setProgress(1);
		} else {
			// Example: hour 1 and minute 30 give one and a half hours; started at 14:00, the
			// second label shows 15:30.
			long seg = this.hour.getProgress() * Util.A_HOUR
					+ this.minute.getProgress() * Util.A_MINUTE;
			this.time.setText(Util.formatDate(Util.getDate(seg), "HH:mm"));
			this.timeto.setText(Util.formatDate( new Date(System.currentTimeMillis()+seg) ,"HH:mm"));
		}
	}

	private void initViews() {
		time = (TextView) this.findViewById(R.id.dti_time_view);
		timeto = (TextView) this.findViewById(R.id.dti_time_to);
		hour = (SeekBar) this.findViewById(R.id.dti_time_hour);
		hour.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateTimeView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		minute = (SeekBar) findViewById(R.id.dti_time_minute);
		minute.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateTimeView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// The default length is one hour, and it is not taken from the stored state.
		hour.setProgress(1);
		minute.setProgress(0);

		voice = (SeekBar) findViewById(R.id.di_voice);
		// Maximums are set before setValues runs, so stored volumes are not cut down by a
		// SeekBar's default range; this relies on Global.initStream having run first.
		voice.setMax(Global.getMaxVoice());

		alarm = (SeekBar) findViewById(R.id.di_alarm);
		alarm.setMax(Global.getMaxAlarm());

		ring = (SeekBar) findViewById(R.id.di_ring);
		ring.setMax(Global.getMaxRing());

		ringVibrate = (CheckBox) findViewById(R.id.di_ring_vibrate);
		smsVibrate = (CheckBox) findViewById(R.id.di_sms_vibrate);
		airPlan = (CheckBox) findViewById(R.id.di_aire_plan);
		important = (CheckBox) findViewById(R.id.di_important);

		silentTimes = (EditText) findViewById(R.id.di_silent_times);

		ok = (Button) findViewById(R.id.di_ok);
		cancel = (Button) findViewById(R.id.di_cancel);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TempState item = new TempState();
				getValues(item);
				dh.editTempState(item);
				Intent intent = new Intent(MSG_APPLY_TEMP);
				// The state goes to receivers directly in the intent, as well as to the database
				// through editTempState.
				intent.putExtra("state", item);
				ActTemporary.this.sendBroadcast(intent);
				ActTemporary.this.finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActTemporary.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_temporary);

		// Must come before initViews, which reads the maximums that this call fills in.
		Global.initStream((AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE));

		dh = new DataHelper(this, "com_garrador_phoneplan", null, 0);

		this.initViews();
		// Views must exist before setValues writes the stored state into them.
		this.setValues(this.dh.getTempState());

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		AdRequest ad = new AdRequest();
		ad.setTesting(false);
		AdView av = (AdView) findViewById(R.id.ad);
		av.loadAd(ad);
	}

	@Override
	protected void onDestroy() {
		dh.close();
		super.onDestroy();
	}

	/**
	 * Fills the volume, vibrate, mode, important and silent-count controls; the length sliders
	 * keep their defaults.
	 */
	protected void setValues(State item) {
		voice.setProgress(item.getVoice());
		alarm.setProgress(item.getAlarm());
		ring.setProgress(item.getRing());
		ringVibrate.setChecked(item.isRingVibrate());
		smsVibrate.setChecked(item.isSmsVibrate());
		airPlan.setChecked(item.isAirPlan());
		important.setChecked(item.isImportantEnabled());
		silentTimes.setText(String.valueOf(item.getSilentTimes()));
	}

	protected void getValues(TempState item) {
		item.setVoice(voice.getProgress());
		item.setAlarm(alarm.getProgress());
		item.setRing(ring.getProgress());
		item.setRingVibrate(ringVibrate.isChecked());
		item.setSmsVibrate(smsVibrate.isChecked());
		item.setAirPlan(airPlan.isChecked());
		item.setImportantEnabled(important.isChecked());
		// An empty field or one that is not a number gives 0.
		try {
			item.setSilentTimes(Integer.valueOf(silentTimes.getText().toString()));
		} catch (NumberFormatException e) {
			item.setSilentTimes(0);
		}
		// The length is stored in minutes; for example, 2 hours and 15 minutes give 135.
		item.setMinutes(hour.getProgress() * 60 + minute.getProgress());
	}
}
