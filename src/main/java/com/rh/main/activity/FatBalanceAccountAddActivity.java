/*
 * Collects an account name, the password twice, height, weight, birth date and sex, checks them in
 * a fixed order, and inserts the account through FatbalanceAccountData, finishing with result 105
 * on success. The date lives in mYear/mMonth/mDay, starts as today and is shown as year-MM-dd.
 * Tapping the date text posts a message to dateandtimeHandler, which opens a DatePickerDialog that
 * writes back into those fields and refreshes the text.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.FatbalanceAccountData;
import com.rh.main.R;

import java.util.Calendar;

public class FatBalanceAccountAddActivity extends Activity
{
	private TextView mShowDate = null;
	private EditText mUserName;
	private EditText mPassWord;
	private EditText mRePassWord;
	private EditText mHeight;
	private EditText mWeight;
	private RadioButton mWoman;
	private RadioButton mMan;
	
	private DataControl mDataControl;
	private FatbalanceAccountData mFatbalanceAccountData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fatbalance_account_add_activity);
		
		mDataControl = new DataControl();
		mFatbalanceAccountData = mDataControl.getFatbalanceAccountData();
		
		//日期文本框
		mShowDate = (TextView)findViewById(R.id.fatbalance_account_add_activity_date_text_date);
		//输入框
		mUserName = (EditText)findViewById(R.id.fatbalance_account_add_activity_accountNameEdit);
		mPassWord = (EditText)findViewById(R.id.fatbalance_account_add_activity_registerPwd_edit);
		mRePassWord = (EditText)findViewById(R.id.fatbalance_account_add_activity_registerPwd_reset_edit);
		mHeight = (EditText)findViewById(R.id.fatbalance_account_add_activity_Height_edit);
		mWeight = (EditText)findViewById(R.id.fatbalance_account_add_activity_Weight_edit);
		//radiobutton
		mWoman = (RadioButton)findViewById(R.id.fatbalance_account_add_activity_RadioButton_woman);
		mMan = (RadioButton)findViewById(R.id.fatbalance_account_add_activity_RadioButton_man);
		
		// The click posts SHOW_DATAPICK to the handler rather than opening the dialog directly;
		// the handler then calls showDialog on the main thread.
		mShowDate.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);		
			}	
		});
		
		// Fills the date text with today, so the empty-date check only fails if the text is
		// changed elsewhere.
		setDateTime();
	}

	public void onFatBalanceAddSave(View v)
	{
		//定义接受输入的临时变量
		String nName =  mUserName.getText().toString();		
		String nPwd = mPassWord.getText().toString();
		String nRePwd = mRePassWord.getText().toString();
		String nHeight = mHeight.getText().toString();
		String nWeight = mWeight.getText().toString();
		String nDate = mShowDate.getText().toString();
		//定义性别
		boolean nWomanSelect = mWoman.isChecked();
		boolean nManSelect = mMan.isChecked();
		
		// Only the first failing check shows a toast; nothing later is evaluated.
		if (nName.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
		}
		else if (nPwd.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}
		else if (nRePwd.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}
		else if (nHeight.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入身高", Toast.LENGTH_SHORT).show();
		}
		else if (nWeight.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入体重", Toast.LENGTH_SHORT).show();
		}
		else if (nDate.equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请输入生日", Toast.LENGTH_SHORT).show();
		}
		else if (nWomanSelect == nManSelect)
		{
			Toast.makeText(getApplicationContext(), "请选择性别", Toast.LENGTH_SHORT).show();
		}
		else if (nPwd.equals(nRePwd) == false)
		{
			Toast.makeText(getApplicationContext(), "请输入相同的两次密码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// parseInt throws NumberFormatException for non-numeric or out-of-range text such as
			// "170cm", and it is not caught here.
			Integer nHeightInt = Integer.parseInt(nHeight);
			Integer nWeightInt = Integer.parseInt(nWeight);
			int nSex;
			// Sex is stored as 0 for woman and 1 for man.
			if (nWomanSelect)
			{
				nSex = 0;
			}
			else
			{
				nSex = 1;
			}
			//插入数据库操作
			int nReturn = mFatbalanceAccountData.insertFatbalanceAccount(nName, nPwd, nSex, nHeightInt, nWeightInt, nDate);
			//-2 表示帐户名称已存在
			if (-2 == nReturn)
			{
				Toast.makeText(this, "此帐户名称已存在！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				setResult(105);
				finish();
			}
		}
	}
	
	//日期选择
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;

	private int mYear;
	private int mMonth;
	private int mDay;
	
	/*初始化日期开始*/
	private void setDateTime() 
	{
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is why the display adds 1.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void updateDateDisplay() 
	{
		// Pads month and day to two digits: mMonth 2 and mDay 5 give a text ending in -03-05.
		mShowDate.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	Handler dateandtimeHandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case SHOW_DATAPICK:
					// The first showDialog creates the dialog through onCreateDialog; later calls
					// reuse it and only run onPrepareDialog.
					showDialog(DATE_DIALOG_ID);
					break;
				case SHOW_TIMEPICK:
					showDialog(TIME_DIALOG_ID);
					break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
			case DATE_DIALOG_ID:
				// Built with the current date fields, but only on the first showing.
				dialog = new DatePickerDialog(this, mDateSetListener, mYear,mMonth, mDay);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case DATE_DIALOG_ID:
				((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
				break;
		}
	}
}
