/*
 * Dialog for choosing one weekday and a clock time. prepare has to run before each showing: for a
 * new entry (index -1) it starts from the current day and time with the week buttons visible, and
 * for an existing row it loads that row's week and time and hides the week buttons. OK returns the
 * index, the chosen week and the time offset to the ITimeOper given to the constructor, then
 * closes the dialog.
 */
package com.garrador.phoneplan;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrador.phoneplan.lang.ILanguageSetter;

import java.util.Date;
import java.util.TimeZone;

public class DlgTime extends AlertDialog implements ILanguageSetter {
	interface ITimeOper {
		void doSaveTime(int index,int week, long time);
	}
	private SeekBar hour,minute;
	private TextView time;
	private Button ok,cancel;
	private long selectedTime;
	
	/**
	 * Zero-pads both parts; for example, hour 7 and minute 5 show "07:05".
	 */
	private void updateTimeView()
	{
		String str="";
		str+=hour.getProgress();
		if(hour.getProgress()<10)
			str="0"+str;
		if(minute.getProgress()<10)
			str+=":0"+minute.getProgress();
		else
			str+=":"+minute.getProgress();
		time.setText(str);
	}


	private int index;
	private ITimeOper timeOper;

	private RadioGroup weeks;
	private RadioButton weekButtons[]=new RadioButton[7];
	private View dlgView;
	protected DlgTime(Context context,ITimeOper timeOper) {
		super(context);
		this.timeOper=timeOper;

		dlgView=LayoutInflater.from(context)
		        .inflate(R.layout.dlg_time, null);
		this.setView(dlgView);
		this.setTitle("时间点");
		this.initViews();
		initButtons();
	}

	/**
	 * Offset from midnight in Util's units; for example, 8 and 30 give 8 * A_HOUR + 30 * A_MINUTE.
	 */
	private long getTime()
	{
		return hour.getProgress()*Util.A_HOUR+minute.getProgress()*Util.A_MINUTE;
	}
	private void initViews() {
		weeks=(RadioGroup) dlgView.findViewById(R.id.dti_weeks);

		time=(TextView)dlgView.findViewById(R.id.dti_time_view);
		hour=(SeekBar)dlgView.findViewById(R.id.dti_time_hour);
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
		minute=(SeekBar)dlgView.findViewById(R.id.dti_time_minute);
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
		weekButtons[0]=(RadioButton) dlgView.findViewById(R.id.dti_w0);
		weekButtons[1]=(RadioButton) dlgView.findViewById(R.id.dti_w1);
		weekButtons[2]=(RadioButton) dlgView.findViewById(R.id.dti_w2);
		weekButtons[3]=(RadioButton) dlgView.findViewById(R.id.dti_w3);
		weekButtons[4]=(RadioButton) dlgView.findViewById(R.id.dti_w4);
		weekButtons[5]=(RadioButton) dlgView.findViewById(R.id.dti_w5);
		weekButtons[6]=(RadioButton) dlgView.findViewById(R.id.dti_w6);
		// keeps the week buttons mutually exclusive and remembers the chosen one
		CompoundButton.OnCheckedChangeListener selected=new CompoundButton.OnCheckedChangeListener() {
		    // Listeners are removed before the other buttons are unchecked so that each
		    // setChecked(false) does not call back into this method; they are put back afterwards.
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		    	for(int n=0;n<weekButtons.length;n++)
		    		weekButtons[n].setOnCheckedChangeListener(null);
		    	for(int n=0;n<weekButtons.length;n++)
		    	{
		    		RadioButton btn=weekButtons[n];
		    		if(!btn.equals(buttonView))
		    		{
		    			btn.setChecked(false);
		    		}
		    		else
		    			selectedWeek=n;
		    	}
		    	for(int n=0;n<weekButtons.length;n++)
		    		weekButtons[n].setOnCheckedChangeListener(this);
		    }};
		for(int n=0;n<weekButtons.length;n++)
		{
    		weekButtons[n].setOnCheckedChangeListener(selected);
		}
	}
	/**
	 * Index into weekButtons, the week value that is passed to doSaveTime.
	 */
	private int selectedWeek;
	public void prepare(int index,PlanHelper ph)
	{
		this.index=index;
		if(index==-1)   //new plan
		{
			Date now=new Date();
			// Date.getDay counts 0 = Sunday to 6 = Saturday, which matches the seven weekButtons
			// slots.
			selectedWeek=now.getDay();
			hour.setProgress(now.getHours());
			minute.setProgress(now.getMinutes());
			weeks.setVisibility(View.VISIBLE);
		}
		else
		{
			selectedWeek=ph.get(index).getWeek();
			selectedTime=ph.get(index).getTime();
			TimeZone tz = TimeZone.getDefault();
			// The stored time is shifted back by the default zone's raw offset before the local
			// hour and minute are read from it.
			Date oldtime=new Date(selectedTime-tz.getRawOffset());
			hour.setProgress(oldtime.getHours());
			minute.setProgress(oldtime.getMinutes());
			weeks.setVisibility(View.GONE);
		}
		// Checking this button fires the exclusive listener, which unchecks the others and sets
		// selectedWeek again.
		this.weekButtons[selectedWeek].setChecked(true);
	}

	private void initButtons() {
		ok=(Button)dlgView.findViewById(R.id.dti_ok);
		// The buttons are looked up in the inflated layout and are wired only if that layout has
		// them.
		if(ok!=null)
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeOper.doSaveTime(index,selectedWeek, getTime());
					DlgTime.this.dismiss();
				}
			});
		cancel=(Button)dlgView.findViewById(R.id.dti_cancel);
		if(cancel!=null)
			cancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					DlgTime.this.dismiss();
				}
			});
	
	}

	@Override
	public void setLanguage() {
	}

}
