/*
 * Hosts the weekly plan list: a PlanHelper loaded through DataHelper feeds a PlanAdapter, and the
 * buttons and row taps open managed dialogs that report back through the IDialogCallback methods.
 * Adding a plan takes two steps. doSaveTime with index -1 inserts provisional rows and stores the
 * chosen weeks and time in the add fields, then operatePlan either writes one database row per
 * week or removes those rows again. selectedPlanIndex carries the tapped row from the list into
 * every later dialog. Each persisted change reloads or re-sorts the list and broadcasts
 * MSG_PLAN_CHANGED.
 */
package com.garrador.phoneplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garrador.phoneplan.adapter.PlanAdapter;
import com.garrador.phoneplan.db.DBOPlanItem;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.dialogs.DlgFuncs;
import com.garrador.phoneplan.dialogs.DlgHelp;
import com.garrador.phoneplan.dialogs.DlgImportant;
import com.garrador.phoneplan.dialogs.DlgNewPlan;
import com.garrador.phoneplan.dialogs.IDialogCallback;
import com.garrador.phoneplan.infos.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class ActPlan extends Activity implements IDialogCallback {
	/**
	 * Broadcast action sent by sendPlanChanged after each change this screen writes to the
	 * database.
	 */
	public static final String MSG_PLAN_CHANGED = "com.garrador.phoneplan.planchanged";

	private DataHelper dh = null;
	private PlanHelper ph;

	private PlanAdapter adapter;
	private ListView list;

	private static final int DLG_TIME_NEW = 1;
	private static final int DLG_TIME_EDIT = 2;
	private static final int DLG_FUNCS = 3;
	private static final int DLG_STATE_EDIT = 4;
	private static final int DLG_STATE_NEW = 5;
	private static final int DLG_IMPORTANT = 6;
	private static final int DLG_HELP = 7;
	private static final int DLG_WEEKS = 8;

	private void findViews() {
		list = (ListView) findViewById(R.id.planlist);
		// ph must already exist here, because the adapter is built straight from its plan list.
		adapter = new PlanAdapter(this, R.layout.item_state, ph.getPlans());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Week label rows are headers and open nothing; any other row becomes the target
				// of the functions dialog and of the dialogs it leads to.
				if (!ph.get(position).isWeekLabel()) {
					selectedPlanIndex = position;
					showDialog(DLG_FUNCS);
				}
			}
		});

		Button btnNewPort = (Button) findViewById(R.id.btn_new_port);
		btnNewPort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 tells the time dialog's prepare and doSaveTime that this is a new plan rather
				// than an edit of an existing row.
				selectedPlanIndex = -1;
				showDialog(DLG_TIME_NEW);
			}
		});

		Button btnImportant = (Button) findViewById(R.id.btn_important);
		btnImportant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_IMPORTANT);
			}
		});

		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_HELP);
			}
		});

		Button btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActPlan.this.finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_plan);
		// Reads the stream maximum volumes into Global before any dialog builds volume controls
		// from them.
		Global.initStream((AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE));

		// The helper has to exist before findViews, which reads plans through ph.
		dh = new DataHelper(this, "com_garrador_phoneplan", null, 0);
		ph = new PlanHelper(dh);

		findViews();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		AdRequest ad = new AdRequest();
		ad.setTesting(false);
		AdView av = (AdView) findViewById(R.id.ad);
		av.loadAd(ad);

		Util.runService(this);
	}

	@Override
	protected void onDestroy() {
		dh.close();
		super.onDestroy();
	}

	/**
	 * Activity-managed dialogs are built once per id and then reused, so setup for each showing
	 * goes in onPrepareDialog; the paired ids share one dialog class and differ only in how they
	 * are prepared.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
		case DLG_TIME_NEW:
		case DLG_TIME_EDIT:
			dlg = new com.garrador.phoneplan.dialogs.DlgTime(this, this);
			return dlg;
		case DLG_FUNCS:
			dlg = new DlgFuncs(this, this);
			return dlg;
		case DLG_STATE_EDIT:
		case DLG_STATE_NEW:
			dlg = new DlgNewPlan(this, this);
			return dlg;
		case DLG_IMPORTANT:
			dlg = new DlgImportant(this, dh);
			return dlg;
		case DLG_HELP:
			dlg = new DlgHelp(this);
			return dlg;
		case DLG_WEEKS:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.ws_title)
					.setMultiChoiceItems(R.array.week_name, new boolean[7],
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
									daysSelected[whichButton] = isChecked;
								}
							})
					.setPositiveButton(R.string.i_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Turns the ticked boxes into day indices; for example, boxes
									// 1 and 3 ticked give days [1, 3].
									List<Integer> days = new ArrayList<Integer>();
									for (int n = 0; n < 7; n++) {
										if (daysSelected[n]) {
											days.add(n);
										}
									}
									// Applies the selected plan to those days, then reloads from
									// storage and rebuilds the adapter so the new rows show up in
									// sorted order.
									ph.applyTo(ph.get(selectedPlanIndex), days);
									ph.regetPlans();

									adapter = new PlanAdapter(ActPlan.this,
											R.layout.item_state, ph.getPlans());
									list.setAdapter(adapter);
									sendPlanChanged();
								}
							})
					.setNegativeButton(R.string.i_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			return dlg;
		default:
			return super.onCreateDialog(id);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_TIME_EDIT:
		case DLG_TIME_NEW:
			com.garrador.phoneplan.dialogs.DlgTime dt = (com.garrador.phoneplan.dialogs.DlgTime) dialog;
			// Passes the tapped row, or -1 for a new plan, so the dialog fills in either the
			// current time or that row's stored values.
			dt.prepare(selectedPlanIndex, ph);
			break;
		case DLG_STATE_EDIT:
		case DLG_STATE_NEW:
			DlgNewPlan dnp = (DlgNewPlan) dialog;
			dnp.prepare(selectedPlanIndex, ph, id == DLG_STATE_NEW);
			break;
		case DLG_IMPORTANT:
			DlgImportant dlgi = (DlgImportant) dialog;
			dlgi.prepare();
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}

	}

	/**
	 * State kept from doSaveTime for a new plan until operatePlan either saves it or rolls it
	 * back.
	 */
	private List<Integer> addWeeks;
	private long addTimes;
	private List<PlanItem> addWeeksTime;

	private int selectedPlanIndex = -1;

	@Override
	public void doSaveTime(int index, List<Integer> weeks, long time) {
		if (index == -1) { // 新添加的
			addWeeks = weeks;
			addTimes = time;
			addWeeksTime = new ArrayList<PlanItem>();

			// Creates one provisional row per chosen week; for example, weeks [1, 3] at one time
			// give two rows, plus a week label for any week not yet in the list.
			for (int n = 0; n < addWeeks.size(); n++) {
				PlanItem it = new PlanItem();
				it.setNormal();
				it.setWeek(addWeeks.get(n));
				it.setTime(time);

				ph.getPlans().add(it);
				addWeeksTime.add(it);
				int widx = ph.getPlans().indexOf(it);
				if (!ph.hasWeek(it.getWeek()))
					ph.insertWeek(widx, it.getWeek());
			}
			ph.resort();
			adapter.notifyDataSetChanged();

			// The new rows are not stored yet; the state dialog's result in operatePlan decides
			// whether they are saved or removed.
			showDialog(DLG_STATE_NEW);
			return;
		}
		// Edit path: only the time changes, and the old week and time are passed to editPlan so it
		// can find the existing row.
		PlanItem oc = ph.get(index);
		if (oc != null) {
			int oldWeek = oc.getWeek();
			long oldTime = oc.getTime();
			oc.setTime(time);

			ph.resort();

			adapter.notifyDataSetChanged();
			dh.editPlan(new DBOPlanItem(oc), oldWeek, oldTime);
			sendPlanChanged();
		}
	}

	@Override
	public void execute(int operation) {
		switch (operation) {
		case DlgFuncs.O_EDIT_TIME:
			showDialog(DLG_TIME_EDIT);
			break;
		case DlgFuncs.O_EDIT_STATE:
			showDialog(DLG_STATE_EDIT);
			break;
		case DlgFuncs.O_DEL_PLAN:
			// The last remaining plan cannot be deleted; a toast explains why instead.
			if (ph.hasOnly1Plan()) {
				Toast.makeText(this, R.string.alert_only_1plan,
						1000).show();
			} else {
				PlanItem plan = ph.get(selectedPlanIndex);
				dh.delPlan(new DBOPlanItem(plan));

				adapter.remove(plan);
				sendPlanChanged();
			}
			break;
		case DlgFuncs.O_APPLY:
			showDialog(DLG_WEEKS);
			break;
		}

	}

	@Override
	public void operatePlan(int operation, int selectPlanIndex, boolean add, PlanItem plan) {
		switch (operation) {
		case DlgNewPlan.P_EDIT: // confirmed
			DBOPlanItem dbp = null;
			PlanItem dp = null;
			if (add) { // 新添加的
				dbp = new DBOPlanItem(plan);
				// One shared item is rewritten for each stored week; deleting before inserting
				// makes a row that already exists at that week and time get replaced rather than
				// duplicated.
				for (int n = 0; n < addWeeks.size(); n++) {
					plan.setWeek(addWeeks.get(n));
					plan.setTime(addTimes);
					dbp.setPlanItem(plan);
					dh.delPlan(dbp);
					dh.insertPlan(dbp);
				}
			} else {
				dp = ph.get(selectPlanIndex);
				dbp = new DBOPlanItem(dp);
				dh.editPlan(dbp, dp.getWeek(), dp.getTime());
			}
			// After saving, the list is reloaded from storage, which replaces the provisional rows
			// doSaveTime added.
			ph.regetPlans();
			adapter = new PlanAdapter(this, R.layout.item_state,
					ph.getPlans());
			list.setAdapter(adapter);
			sendPlanChanged();
			break;
		default:
			// Cancelling a new plan takes back the provisional rows; week labels that doSaveTime
			// inserted are not in addWeeksTime.
			if (add) { // 新添加的
				for (int n = 0; n < addWeeksTime.size(); n++) {
					adapter.remove(addWeeksTime.get(n));
				}
			}
			break;
		}
	}

	/**
	 * Index i is set by the multi-choice listener when box i of the weeks dialog is ticked.
	 */
	private boolean[] daysSelected = new boolean[7];

	public void sendPlanChanged() {
		Intent intent = new Intent(MSG_PLAN_CHANGED);
		this.sendBroadcast(intent);
	}
}
