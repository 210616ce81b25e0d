/*
 * Adds or edits one recommended entry, a name and a phone number, held by the RecommendedData
 * instance that DataControl hands out. The edit state and index stored in RecommendedData decide
 * whether onCreate prefills the fields and whether saving updates or inserts. onLoginEditSave
 * stores the entry at once and returns result 105. onLoginEditLogin checks the name, shows a
 * progress dialog and waits for mHandler, whose success message stores the entry through
 * loginSuccess and returns 106.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.RecommendedData;
import com.rh.main.R;

public class RecommendedEditActivity extends Activity
{
	private EditText mEtRecommendedName;
	private EditText mEtRecommendedPhone;
	
	private RecommendedData		mRecommendedData;
	private String mRecommendedName;
	private String mRecommendedPhone;
    
	/**
	 * Created only in onLoginEditLogin; mHandler cancels it, so its messages are expected only
	 * after that call.
	 */
	private ProgressDialog pd;
	//数据
	private DataControl mDataControl = new DataControl();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置布局
		setContentView(R.layout.recomm_edit_activity);
		
		mDataControl.setControlHandler(mHandler, this);
		//获取管理类实例
		mRecommendedData = mDataControl.getRecommendedData();
		
		initView();
		
		// In edit mode the entry at the stored index is loaded into the fields; otherwise they
		// start empty for a new entry.
		if(mRecommendedData.getEditRecommendedState())
		{
			int nRecommendedIndex = mRecommendedData.getEditRecommendedIndex();
			
			mEtRecommendedName.setText(mRecommendedData.getRecommendedName(nRecommendedIndex));
			mEtRecommendedPhone.setText(mRecommendedData.getRecommendedPhone(nRecommendedIndex));
		}
		
	}
	
	private void initView()
	{
		mEtRecommendedName 	= (EditText)findViewById(R.id.recomm_name);
		mEtRecommendedPhone = (EditText)findViewById(R.id.recomm_phone);
	}
	
	/**
	 * 结束按钮
	 * @param v
	 */
	public void onLoginEditFinish(View v)
	{
		finish();
	}
	/**
	 * 保存
	 */
	public void onLoginEditSave(View v)
	{
		mRecommendedName	= mEtRecommendedName.getText().toString();
		mRecommendedPhone 	= mEtRecommendedPhone.getText().toString();
		
		// The name is checked first, then the phone; the toast strings are named after account and
		// user name but guard these two fields.
		if(mRecommendedName.equals(""))
		{
			Toast.makeText(this, getString(R.string.toast_text_account_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mRecommendedPhone.equals(""))
		{
			Toast.makeText(this, getString(R.string.toast_text_user_name_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else
		{
			int nReturn = 0;
			if(mRecommendedData.getEditRecommendedState())
				nReturn = mRecommendedData.updateRecommended(mRecommendedName,mRecommendedPhone);
			else//添加
				nReturn = mRecommendedData.insertRecommended(mRecommendedName,mRecommendedPhone);
			
			// A return of -2 from update or insert means the name is already present; any other
			// value counts as saved and closes with result 105.
			if( -2 == nReturn)
			{
				Toast.makeText(this, getString(R.string.toast_text_account_is_exist), Toast.LENGTH_SHORT).show();
			}
			else
			{
				setResult(105);
				finish();
			}
		}
	}
	/**
	 * 校验后显示登录进度
	 */
	public void onLoginEditLogin(View v)
	{
		mRecommendedName	= mEtRecommendedName.getText().toString();
		mRecommendedPhone 	= mEtRecommendedPhone.getText().toString();
		
		if(mRecommendedName.equals(""))
		{
			Toast.makeText(this, getString(R.string.toast_text_account_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mRecommendedPhone.equals(""))
		{
			Toast.makeText(this, getString(R.string.toast_text_user_name_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// -1 excludes no entry from the duplicate search; when editing, the entry's own index
			// is passed so that keeping its current name is allowed.
			int nEditIndex = -1;
			
			if(mRecommendedData.getEditRecommendedState())
				nEditIndex = mRecommendedData.getEditRecommendedIndex();
			
			if(mRecommendedData.findRecommendedName(mRecommendedName,nEditIndex))
			{
				Toast.makeText(this, getString(R.string.toast_text_account_is_exist), Toast.LENGTH_SHORT).show();
			}
			else
			{
				pd=ProgressDialog.show(RecommendedEditActivity.this, getString(R.string.login_edit_login), getString(R.string.alertdialog_text_getting_backup_data));
			}
		}
	}
	
	/**
	 * 1 reports failure and leaves the fields for correction; 2 reports success and stores the
	 * entry; other codes do nothing.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					Toast.makeText(RecommendedEditActivity.this, getString(R.string.toast_text_login_failed), Toast.LENGTH_SHORT).show();
					pd.cancel();
					break;
				case 2:
					Toast.makeText(RecommendedEditActivity.this, getString(R.string.toast_text_login_welcome), Toast.LENGTH_SHORT).show();
					pd.cancel();
					loginSuccess();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The return value of update or insert is not checked here, because the duplicate test already
	 * ran before the dialog appeared.
	 */
	private void loginSuccess()
	{
		if(mRecommendedData.getEditRecommendedState())
			mRecommendedData.updateRecommended(mRecommendedName,mRecommendedPhone);
		else//添加
			mRecommendedData.insertRecommended(mRecommendedName,mRecommendedPhone);
		
		setResult(106);
		finish();
	}
	
	public void onAbout(View v)
	{
		Intent intentAboutUsActivity = new Intent(this,AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
