/*
 * Lets the user edit the stored important phone numbers as one text field. prepare loads the
 * stored text and should run before showing; OK with non-blank text replaces the stored value and
 * tells the plan activity that plans changed.
 */
package com.garrador.phoneplan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrador.phoneplan.ActPlan;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.db.DataHelper;

/** 重要联系人对话框 */
public class DlgImportant extends AlertDialog
{
	private View dlgView;

	private Button ok;

	private Button cancel;

	private EditText pns;

	private DataHelper dh;

	private Context ctx;

	/** 准备数据 */
	public void prepare()
	{
		pns.setText(dh.listPhone());
	}

	private void initButtons()
	{
		ok = (Button) dlgView.findViewById(R.id.dip_ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String value = pns.getText().toString();

				// Blank input leaves the stored value as it is. Otherwise the old rows are deleted
				// before the insert, so the table keeps one row holding the trimmed text, which is
				// what listPhone reads back.
				if (value != null && !"".equals(value.trim()))
				{
					dh.deletePhones();

					dh.insertPhone(value.trim());

					((ActPlan) ctx).sendPlanChanged();
				}

				dismiss();
			}
		});

		cancel = (Button) dlgView.findViewById(R.id.dip_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	private void initViews()
	{
		pns = (EditText) dlgView.findViewById(R.id.dip_pn);
	}

	/**
	 * 建构方法
	 * 
	 * @param context
	 *            对话框上下文环境
	 * @param dh
	 *            数据库帮助类
	 * */
	public DlgImportant(Context context, DataHelper dh)
	{
		super(context);

		// The context must be an ActPlan, because the OK handler casts it to one to send the
		// change.
		this.ctx = context;
		this.dh = dh;

		dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_important,
				null);

		setView(dlgView);
		setTitle(R.string.i_title);

		initButtons();

		initViews();
	}

}
