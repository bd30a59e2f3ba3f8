/*
 * Shows a menu of actions for a selected plan. Each action button passes its code, O_EDIT_TIME,
 * O_EDIT_STATE, O_APPLY or O_DEL_PLAN, to the callback and then closes the dialog, while the close
 * button only closes it. The callback may be null, in which case every button just dismisses.
 */
package com.garrador.phoneplan.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garrador.phoneplan.R;

/** 功能选择对话框 */
public class DlgFuncs extends AlertDialog
{
	/** 修改时间 */
	public static final int O_EDIT_TIME = 1;

	/** 修改配置状态 */
	public static final int O_EDIT_STATE = 2;

	/** 删除时间计划 */
	public static final int O_DEL_PLAN = 3;
	
	/** 应用至其他 */
	public static final int O_APPLY = 4;

	private Button editTime;

	private Button editState;
	
	private Button apply;

	private Button delPlan;

	private Button close;

	private View dlgView;

	private IDialogCallback executor;

	private void initButtons()
	{
		editTime = (Button) dlgView.findViewById(R.id.df_edit_time);
		editTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The callback runs before dismiss, while the dialog is still showing.
				if (executor != null)
				{
					executor.execute(O_EDIT_TIME);
				}

				dismiss();
			}
		});

		editState = (Button) dlgView.findViewById(R.id.df_edit_state);
		editState.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (executor != null)
				{
					executor.execute(O_EDIT_STATE);
				}

				dismiss();
			}
		});

		apply = (Button) dlgView.findViewById(R.id.df_apply_to_other);
		apply.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (executor != null)
				{
					executor.execute(O_APPLY);
				}

				dismiss();
			}
		});
		
		delPlan = (Button) dlgView.findViewById(R.id.df_del_plan);
		delPlan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (executor != null)
				{
					executor.execute(O_DEL_PLAN);
				}

				dismiss();
			}
		});

		close = (Button) dlgView.findViewById(R.id.df_close);
		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

	}

	/**
	 * 建构方法
	 * 
	 * @param context
	 *            上下文
	 * @param executor
	 *            功能执行回调
	 * */
	public DlgFuncs(Context context, IDialogCallback executor)
	{
		super(context);

		this.executor = executor;

		// The view must be inflated and set before initButtons, which looks up the buttons inside
		// it.
		dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_funcs, null);

		setView(dlgView);

		setTitle(R.string.fc_title);

		initButtons();
	}

}
