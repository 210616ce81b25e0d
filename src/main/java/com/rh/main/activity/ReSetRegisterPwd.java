/*
 * Lets the user replace the password of the registered account, either with a typed password or
 * with the fixed value admin, and sends the change through DataControl. onCreate registers
 * mHandler with DataControl and turns the device id into lowercase hex text. Both button methods
 * build a zero-filled 391-byte record with that hex text at offset 0 and the password at offset
 * 32, then pass it to EditUserInformation. The reply arrives on mHandler, which closes the
 * progress dialog that both methods create.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.rh.main.R;

/**
 * 重设注册账户密码，也可重置为初始密码admin
 */
public class ReSetRegisterPwd  extends Activity
{
	private EditText 	mEtOldPwd;
	private EditText 	mEtNewPwd;
	private EditText 	mEtNewReRwd;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Used only for its field widths: the lengths of its byte arrays give the offset of each slot
	 * in the outgoing record.
	 */
	private tag_Uooz_Register_Device mRegisterInfo = new tag_Uooz_Register_Device();
	
	/**
	 * Hex text of DataControl.mUniqueId, two lowercase digits per byte, built once in onCreate; it
	 * must be filled before either save method runs.
	 */
	private String uniqueStr = "";
	
	DataControl mDataControl = new DataControl();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
	 	super.onCreate(savedInstanceState);
	    setContentView(R.layout.reset_register_pwd);
	    
	    mDataControl = new DataControl();
	  	// Replies to EditUserInformation are delivered to mHandler, so this registration has to
	  	// happen before any button can send a record.
	  	mDataControl.setControlHandler(mHandler, this);
        
	    mEtOldPwd 		= (EditText)findViewById(R.id.reset_register_pwd_activity_registerPwd_edit);
	    mEtNewPwd 		= (EditText)findViewById(R.id.reset_register_pwd_activity_new_registerPwd_edit);
	    mEtNewReRwd 	= (EditText)findViewById(R.id.reset_register_pwd_activity_registerPwd_reset_edit);
	    
	    //转化唯一ID
	    byte[] unique = DataControl.mUniqueId;
	    // Each byte becomes two hex digits: a negative byte is lifted into 128..255, so -1 becomes
	    // 255 and gives ff, while 5 gives 05 through the padding branch.
	    for (int i = 0; i < unique.length; i++)
	    {
	        String str;
	        int temp = unique[i];
	       if(temp<0)
	        {
	            temp += 256;
	        }
	         
	       if (Integer.toHexString(temp).length() == 1)
	        {
	            // Reached only for values 0 to 15, where unique[i] equals temp, so the raw byte
	            // gives the same single digit.
	            str = "0" + Integer.toHexString(unique[i]);
	        }
	        else
	        {
	            str = Integer.toHexString(temp);
	        }
	        uniqueStr += str; //将获取的16进制字符串拼接起来
	    }
	    System.out.println(uniqueStr);
	}
	
	public void onReSetRegisterPwdFinish(View v)
	{
		finish();
	}

	public void onSaveReSetRegisterPwd(View v)
	{
		// A new dialog is built on every tap, even when a check below fails, but it is shown only
		// once the record is sent; its cancel button also ends the activity.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.text_change_pwd));
		mProgressDialog.setMessage(getString(R.string.progress_text_uploading_data));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		});
		
		String nOldPwd		= mEtOldPwd.getText().toString();
		String nNewPwd		= mEtNewPwd.getText().toString();
		String nReNewRwd	= mEtNewReRwd.getText().toString();
		
		// Checks stop at the first failure: empty old password, then empty new password, then a
		// new password that differs from the repeat field. The old password is only tested for
		// being non-empty and is not put in the record.
		if(nOldPwd.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_old_pwd_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(nNewPwd.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_new_pwd_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(!nReNewRwd.equals(nNewPwd))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account__two_pwd_not_the_same),Toast.LENGTH_SHORT).show();
		}
		else
		{
			mProgressDialog.show();
			
			// Zero-filled, so every slot that is not written stays zero; the slot widths add up to
			// 292, and the remaining 99 bytes also stay zero.
			byte[] nRegisterInfo = new byte[391]; //用户账号32+密码32+邮箱64+手机号码16+座机16+真实姓名32+地址100，其余留空
			
			int nCopySize = 0;
			
			// The hex id goes into the account-name slot at offset 0, and the running offset then
			// moves past that 32-byte slot to 32.
			System.arraycopy(uniqueStr.getBytes(), 0, nRegisterInfo,nCopySize, uniqueStr.getBytes().length);
			// Offset 32 is where the repeated new password is written, and its bytes are copied as
			// they are.
			nCopySize += mRegisterInfo.userInfo.accountName.length;
			//新密码
			System.arraycopy(nReNewRwd.getBytes(), 0, nRegisterInfo,nCopySize, nReNewRwd.getBytes().length);
			// The remaining additions only advance the offset past the contact slots; nothing more
			// is written, so those slots stay zero.
			nCopySize += mRegisterInfo.userInfo.accountPwd.length;
			nCopySize += mRegisterInfo.userContactInfo.email.length;
			nCopySize += mRegisterInfo.userContactInfo.phoneNumber.length;
			nCopySize += mRegisterInfo.userContactInfo.telNumber.length;
			nCopySize += mRegisterInfo.userContactInfo.realName.length;
			nCopySize += mRegisterInfo.userContactInfo.address.length;
			
			// The outcome comes back on mHandler as 5010 or 5011.
			mDataControl.EditUserInformation(nRegisterInfo);
		}
	}
	
	/**
	 * Resets the password to admin without reading any field: the same record layout is sent with
	 * admin at offset 32, and the dialog is shown at once.
	 */
	public void onReSetRegisterPwd(View v)
	{
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.text_change_pwd));
		mProgressDialog.setMessage(getString(R.string.progress_text_uploading_data));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		});
		
		mProgressDialog.show();
		
		String nReNewRwd	= "admin";
		byte[] nRegisterInfo = new byte[391]; //用户账号32+密码32+邮箱64+手机号码16+座机16+真实姓名32+地址100，其余留空
		
		int nCopySize = 0;
		
		System.arraycopy(uniqueStr.getBytes(), 0, nRegisterInfo,nCopySize, uniqueStr.getBytes().length);
		nCopySize += mRegisterInfo.userInfo.accountName.length;
		//初始密码
		System.arraycopy(nReNewRwd.getBytes(), 0, nRegisterInfo,nCopySize, nReNewRwd.getBytes().length);
		nCopySize += mRegisterInfo.userInfo.accountPwd.length;
		nCopySize += mRegisterInfo.userContactInfo.email.length;
		nCopySize += mRegisterInfo.userContactInfo.phoneNumber.length;
		nCopySize += mRegisterInfo.userContactInfo.telNumber.length;
		nCopySize += mRegisterInfo.userContactInfo.realName.length;
		nCopySize += mRegisterInfo.userContactInfo.address.length;
		
		mDataControl.EditUserInformation(nRegisterInfo);
	}
	
	/**
	 * 5010 means the change succeeded and closes the activity, while 5011 keeps the screen open
	 * for another try; other codes are ignored. Both cases dismiss mProgressDialog, which a save
	 * method has already created.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 5010:
	    			Toast.makeText(getApplicationContext(), getString(R.string.text_change_pwd_successed),Toast.LENGTH_SHORT).show();
	    			mProgressDialog.dismiss();
	    			finish();
					break;
				case 5011:
	    			Toast.makeText(getApplicationContext(), getString(R.string.text_change_pwd_failed),Toast.LENGTH_SHORT).show();
	    			mProgressDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Describes the registration record; this class reads only the array lengths, to place fields
	 * in the 391-byte buffer.
	 */
	class tag_Uooz_Register_Device 
	{
		tag_uooz_UserLoginInfo userInfo 		= new tag_uooz_UserLoginInfo();	//用户登录信息
		tag_uooz_UserContactInfo userContactInfo = new tag_uooz_UserContactInfo();//联系方式
		tag_uooz_UserServiceInfo userServiceInfo = new tag_uooz_UserServiceInfo();
		tag_uooz_DeviceIdInfo deviceIdInfo 		= new tag_uooz_DeviceIdInfo();
	}
	
	class tag_uooz_UserLoginInfo
	{
		byte[] accountName	= new byte[32];   //用户账号
		byte[] accountPwd	= new byte[32];	 //用户密码
	}
	class tag_uooz_UserContactInfo
	{
		byte[] email			= new byte[64];   //邮箱
		byte[] phoneNumber 		= new byte[16];	 //手机号码
		byte[] telNumber		= new byte[16];	 //座机
		byte[] realName			= new byte[32];	 //真实姓名
		byte[] address			= new byte[100]; //地址
	}
	class tag_uooz_DeviceIdInfo
	{
		byte[] devUniqueId = new byte[32];
		byte[] devFlashId  = new byte[32];
		byte[] devMacAddr  = new byte[32];
	}
	class tag_uooz_UserServiceInfo 		//user service
	{
		byte status;
		byte sms;
		byte remote;
	}

}
