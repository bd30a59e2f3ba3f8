/*
 * A time-of-day picker dialog: two seek bars choose hour and minute, and seven check boxes choose
 * weekdays when a new entry is added. The constructor inflates the layout and wires the views, and
 * prepare must run before each showing to set add or edit mode. prepare stores index, isAdd and
 * selectedWeek, which the OK handler later reads to build the weekday list passed to
 * IDialogCallback.doSaveTime along with the picked time.
 */
package com.garrador.phoneplan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrador.phoneplan.PlanHelper;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DlgTime extends AlertDialog {

	private View dlgView;
	private LinearLayout weeks;
	private TextView time;
	private SeekBar hour;
	private SeekBar minute;

	private Button ok;
	private Button cancel;
	private CheckBox[] weekButtons = new CheckBox[7];
	private IDialogCallback timeOper;
	// Keeps at least one weekday checked: unchecking the last one re-checks all of them
	private CompoundButton.OnCheckedChangeListener selected = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int selcount = 0;
			// Detach the listener from all boxes first, so the setChecked calls below don't
			// re-enter this method.
			for (int n = 0; n < weekButtons.length; n++)
				weekButtons[n].setOnCheckedChangeListener(null);
			for (int n = 0; n < weekButtons.length; n++) {
				if (weekButtons[n].isChecked())
					selcount++;
			}
			// For example, unchecking the only checked box leaves a count of 0, so all seven
			// become checked again.
			if (selcount == 0) {
				for (int n = 0; n < weekButtons.length; n++)
					weekButtons[n].setChecked(true);
			}
			for (int n = 0; n < weekButtons.length; n++)
				weekButtons[n].setOnCheckedChangeListener(this);
		}
	};
	/**
	 * Weekday of the entry being edited, or today's weekday in add mode; used as the sole weekday
	 * on save when editing.
	 */
	private int selectedWeek;
	private boolean isAdd = false;
	/**
	 * Plan index passed to prepare; -1 means a new entry and is handed unchanged to doSaveTime.
	 */
	private int index;

	public DlgTime(Context context, IDialogCallback timeOper) {
		super(context);
		this.timeOper = timeOper;
		dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_time, null);
		setView(dlgView);
		setTitle(R.string.t_title);
		initViews();
		initButtons();
	}

	/**
	 * Zero-pads both parts, so hour 7 and minute 5 display as "07:05".
	 */
	private void updateTimeView() {
		String str = "" + hour.getProgress();
		if (hour.getProgress() < 10)
			str = "0" + str;
		if (minute.getProgress() < 10)
			str += ":0" + minute.getProgress();
		else
			str += ":" + minute.getProgress();
		time.setText(str);
	}

	/**
	 * Offset of the chosen time from midnight, e.g. 7:30 gives 7 * Util.A_HOUR + 30 *
	 * Util.A_MINUTE.
	 */
	private long getTime() {
		return hour.getProgress() * Util.A_HOUR + minute.getProgress() * Util.A_MINUTE;
	}

	private void initViews() {
		weeks = (LinearLayout) dlgView.findViewById(R.id.dti_weeks);
		time = (TextView) dlgView.findViewById(R.id.dti_time_view);
		hour = (SeekBar) dlgView.findViewById(R.id.dti_time_hour);
		// Refreshes the label on every change, including the setProgress calls made by prepare.
		hour.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateTimeView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		minute = (SeekBar) dlgView.findViewById(R.id.dti_time_minute);
		minute.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateTimeView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		weekButtons[0] = (CheckBox) dlgView.findViewById(R.id.dti_w0);
		weekButtons[1] = (CheckBox) dlgView.findViewById(R.id.dti_w1);
		weekButtons[2] = (CheckBox) dlgView.findViewById(R.id.dti_w2);
		weekButtons[3] = (CheckBox) dlgView.findViewById(R.id.dti_w3);
		weekButtons[4] = (CheckBox) dlgView.findViewById(R.id.dti_w4);
		weekButtons[5] = (CheckBox) dlgView.findViewById(R.id.dti_w5);
		weekButtons[6] = (CheckBox) dlgView.findViewById(R.id.dti_w6);
		for (int n = 0; n < weekButtons.length; n++)
			weekButtons[n].setOnCheckedChangeListener(selected);
	}

	public void prepare(int index, PlanHelper ph) {
		isAdd = false;
		this.index = index;
		if (index == -1) {
			isAdd = true;
			Date now = new Date();
			// Date.getDay returns 0 for Sunday through 6 for Saturday, matching the weekButtons
			// indexes.
			selectedWeek = now.getDay();
			hour.setProgress(now.getHours());
			minute.setProgress(now.getMinutes());
			weeks.setVisibility(View.VISIBLE);
		} else {
			selectedWeek = ph.get(index).getWeek();
			TimeZone tz = TimeZone.getDefault();
			// new Date takes milliseconds, and subtracting the raw zone offset cancels the shift
			// getHours applies, so the stored offset reads back as its UTC clock time; with a +2h
			// zone, a stored 9h gives 7h UTC, shown locally as 9.
			Date oldtime = new Date(ph.get(index).getTime() - tz.getRawOffset());
			hour.setProgress(oldtime.getHours());
			minute.setProgress(oldtime.getMinutes());
			// An existing entry keeps its single weekday, so the weekday row is hidden.
			weeks.setVisibility(View.GONE);
		}
		// Detached while setting the boxes; otherwise unchecking the previously checked box before
		// the new one is checked would count zero and check all seven.
		for (int n = 0; n < weekButtons.length; n++)
			weekButtons[n].setOnCheckedChangeListener(null);
		for (int n = 0; n < weekButtons.length; n++) {
			weekButtons[n].setChecked(selectedWeek == n);
		}
		for (int n = 0; n < weekButtons.length; n++)
			weekButtons[n].setOnCheckedChangeListener(selected);
	}

	private void initButtons() {
		ok = (Button) dlgView.findViewById(R.id.dti_ok);
		// Buttons are wired only if the layout contains them.
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Integer> weeks = new ArrayList<Integer>();
					// Adding saves one entry per checked weekday; editing saves only the stored
					// weekday because the boxes are hidden.
					if (isAdd) {
						for (int n = 0; n < weekButtons.length; n++) {
							if (weekButtons[n].isChecked())
								weeks.add(n);
						}
					} else
						weeks.add(selectedWeek);
					timeOper.doSaveTime(index, weeks, getTime());
					dismiss();
				}
			});
		}
		cancel = (Button) dlgView.findViewById(R.id.dti_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
