/*
 * Renders a list of PlanItem rows in which some rows are weekday headings and the rest are timed
 * settings entries. One inflated layout holds both a label container and a data container, and
 * getView makes one visible and hides the other for each row, so a recycled view can switch
 * between the two kinds. Settings rows show each level as its value over the maximum from Global,
 * and each toggle as an enabled or disabled background.
 */
package com.garrador.phoneplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrador.phoneplan.Global;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.Util;
import com.garrador.phoneplan.infos.PlanItem;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 时间计划适配器 */
public class PlanAdapter extends ArrayAdapter<PlanItem>
{
	protected int resourceId;
	protected LayoutInflater mInflater;

	public PlanAdapter(Context context, int textViewResourceId,
			List<PlanItem> objects)
	{
		super(context, textViewResourceId, objects);

		resourceId = textViewResourceId;

		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Heading rows return false so they cannot be selected; only settings rows react to clicks.
	 */
	public boolean isEnabled(int position)
	{
		PlanItem item = getItem(position);
		
		return !item.isWeekLabel();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PlanItem item = getItem(position);

		View view;

		// A recycled view is reused as it is; every inflated view holds both containers, so the
		// visibility calls below reset it for the new row.
		if (convertView == null)
		{
			view = mInflater.inflate(resourceId, null);
		} else
		{
			view = convertView;
		}

		try
		{
			LinearLayout weekContianer = (LinearLayout) view
					.findViewById(R.id.is_label);
			LinearLayout dataContianer = (LinearLayout) view
					.findViewById(R.id.is_data);
			weekContianer.setVisibility(item.isWeekLabel() ? View.VISIBLE
					: View.GONE);
			dataContianer.setVisibility(item.isWeekLabel() ? View.GONE
					: View.VISIBLE);

			if (item.isWeekLabel())
			{
				TextView week = (TextView) view.findViewById(R.id.is_week);

				String[] weeks = getContext().getResources().getStringArray(
						R.array.week_name);
				// getWeek is used directly as an index into the week_name array, so it must lie
				// within that array's range.
				week.setText(weeks[item.getWeek()]);
			} else
			{
				TextView time = (TextView) view.findViewById(R.id.is_time);
				// The time is a time of day in milliseconds; the default zone's raw offset is
				// subtracted so that formatting in local time gives that time back, e.g. 21600000
				// ms shows as 06:00.
				TimeZone tz = TimeZone.getDefault();

				time.setText(Util.formatDate(new Date(item.getTime()
						- tz.getRawOffset()), "HH:mm"));

				TextView voice = (TextView) view.findViewById(R.id.is_voice);
				voice.setText(item.getVoice() + "/" + Global.getMaxVoice());

				TextView alarm = (TextView) view.findViewById(R.id.is_alarm);
				alarm.setText(item.getAlarm() + "/" + Global.getMaxAlarm());

				TextView ring = (TextView) view.findViewById(R.id.is_ring);
				ring.setText(item.getRing() + "/" + Global.getMaxRing());

				TextView ringVibrate = (TextView) view
						.findViewById(R.id.is_ring_vibrate);
				ringVibrate
						.setBackgroundResource(item.isRingVibrate() ? R.drawable.state_enabled
								: R.drawable.state_disabled);

				TextView smsVibrate = (TextView) view
						.findViewById(R.id.is_sms_vibrate);
				smsVibrate
						.setBackgroundResource(item.isSmsVibrate() ? R.drawable.state_enabled
								: R.drawable.state_disabled);

				TextView airplan = (TextView) view
						.findViewById(R.id.is_aire_plan);
				airplan.setBackgroundResource(item.isAirPlan() ? R.drawable.state_enabled
						: R.drawable.state_disabled);
			}

		} catch (Exception ex)
		{
		}

		return view;
	}

}
