/*
 * Shows the help layout in a dialog whose single button closes it.
 */
package com.garrador.phoneplan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garrador.phoneplan.R;

/** 帮助对话框 */
public class DlgHelp extends AlertDialog
{
	private Button ok;

	private View dlgView;

	private void initButtons()
	{
		ok = (Button) dlgView.findViewById(R.id.hp_close);
		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	public DlgHelp(Context context)
	{
		super(context);

		// Inflated before initButtons runs, since the close button is looked up inside this view.
		dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_help, null);

		setView(dlgView);

		setTitle(R.string.hp_title);

		initButtons();
	}
}
