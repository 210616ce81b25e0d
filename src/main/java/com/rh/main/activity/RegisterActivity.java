/*
 * Shows the registration form, prefills contact fields from the user record stored for this
 * device, and sends a new registration through DataControl. onCreate wires mHandler into
 * DataControl, builds the hex text of DataControl.mUniqueId and asks
 * SmartSocket.PToCMSGetUserInfor for the stored record. If that record passes a simple validity
 * test, its fields are decoded at fixed offsets into the form. onRegisterSave checks the form,
 * packs a 391-byte record with the same slot widths and calls RegUserInformation. mHandler then
 * closes the dialog and ends the activity on success.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.rh.main.R;
import com.touchhome.net.SmartSocket;

import java.io.UnsupportedEncodingException;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity 
{
	private EditText 	mEtAccountName;
	private EditText 	mEtAccountPwd;
	private EditText 	mEtAccountRePwd;
	private EditText 	mEtUserName;
	private EditText 	mEtUserAddr;
	private EditText 	mEtUserEmail;
	private EditText 	mEtUserTel;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Receives the typed account name and password, each cut to 32 bytes; its array lengths also
	 * give the slot offsets used when records are read and written.
	 */
	private tag_Uooz_Register_Device mRegisterInfo = new tag_Uooz_Register_Device();
	
	/**
	 * Hex form of the device id, where bytes 0x0A and 0xFF give 0aff; it fills the first slot of
	 * the outgoing record.
	 */
	private String uniqueStr = "";
	
	private DataControl mDataControl;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
	 	super.onCreate(savedInstanceState);
	    setContentView(R.layout.register_activity);
	    
	    mDataControl = new DataControl();
	    mDataControl.setControlHandler(mHandler, this);
	   
        
	    mEtAccountName 	= (EditText)findViewById(R.id.register_activity_accountNameEdit);
	    mEtAccountPwd 	= (EditText)findViewById(R.id.register_activity_registerPwd_edit);
	    mEtAccountRePwd = (EditText)findViewById(R.id.register_activity_registerPwd_reset_edit);
	    mEtUserName	 	= (EditText)findViewById(R.id.register_activity_username_edit);
	    mEtUserTel 		= (EditText)findViewById(R.id.register_activity_tel_edit);
	    mEtUserEmail 	= (EditText)findViewById(R.id.register_activity_email_edit);
	    mEtUserAddr 	= (EditText)findViewById(R.id.register_activity_addr_edit);
	    
	    //转化唯一ID
	    byte[] unique = DataControl.mUniqueId;
	    // Negative bytes are shifted into 128..255 so that each prints as two digits, and values
	    // below 16 get a leading zero.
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
	            str = "0" + Integer.toHexString(unique[i]);
	        }
	        else
	        {
	            str = Integer.toHexString(temp);
	        }
	        uniqueStr += str; //将获取的16进制字符串拼接起来
	    }
	    System.out.println(uniqueStr);
	    
		// The returned array must hold at least 292 bytes, because the decoding below reads up to
		// offset 291 whenever the validity test passes.
		byte[] clientInfo = SmartSocket.PToCMSGetUserInfor(DataControl.mUniqueId);
		
		int nCopySize = 0;
		int count = 0;
		//前10字节中0xFF过多视为无有效用户信息
		for(int u = 0;u<10;u++)
		{
			if(clientInfo[u] == -1)
			{
				count = count +1;
			}				
		}
		// Three or more 0xFF bytes, read as -1, among the first ten mean there is no record. A
		// reply starting with ten 0xFF bytes gives count 10, and the form stays empty.
		if(count < 3)
		{
			try 
			{
					byte[] accountName	= new byte[32];   //用户账号
					// Slots are read in layout order: account 0-31, password 32-63, email 64-127,
					// phone 128-143, landline 144-159 skipped, real name 160-191, address 192-291.
					System.arraycopy(clientInfo, nCopySize, accountName, 0, 32);
					nCopySize += mRegisterInfo.userInfo.accountName.length;
					System.out.println("用户姓名："+new String(accountName,"UTF-8"));
					
					byte[] accountPwd	= new byte[32];	 //用户密码
					System.arraycopy(clientInfo, nCopySize, accountPwd, 0, 32);
					nCopySize += mRegisterInfo.userInfo.accountPwd.length;
					
					byte[] email		= new byte[64];   //邮箱
					System.arraycopy(clientInfo, nCopySize, email, 0, 64);
					nCopySize += mRegisterInfo.userContactInfo.email.length;
					System.out.println("邮箱："+new String(email,"UTF-8"));
					
					byte[] phoneNumber	= new byte[16];	 //手机号码
					System.arraycopy(clientInfo, nCopySize, phoneNumber, 0, 16);
					nCopySize += mRegisterInfo.userContactInfo.phoneNumber.length;
					
					//跳过座机
					nCopySize += mRegisterInfo.userContactInfo.telNumber.length;
					System.out.println("电话号码："+new String(phoneNumber,"UTF-8"));
					
					byte[] realName		= new byte[32];	 //真实姓名
					System.arraycopy(clientInfo, nCopySize, realName, 0, 32);
					nCopySize += mRegisterInfo.userContactInfo.realName.length;
					String real =new String(realName,"UTF-8");
					System.out.println("真实姓名："+real);
					
					byte[] address		=new byte[100];  //地址
					System.arraycopy(clientInfo, nCopySize, address, 0, 100);
					nCopySize += mRegisterInfo.userContactInfo.address.length;
					System.out.println("地址："+new String(address,"UTF-8"));
					
					// Unused slot bytes decode to U+0000 characters, which trim removes because it
					// strips every char up to a space. Only real name, phone, email and address
					// are prefilled, never account or password.
					mEtUserName.setText(new String(realName,"UTF-8").trim());
					mEtUserTel.setText(new String(phoneNumber,"UTF-8").trim());
					mEtUserEmail.setText(new String(email,"UTF-8").trim());
					mEtUserAddr.setText(new String(address,"UTF-8").trim());
				} 
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 support is required on every Java platform, so this branch is not expected
				// to run.
				e.printStackTrace();
			}
		}
	}
	
	public void onRegisterFinish(View v)
	{
		finish();
	}
	
	public void onRegisterSave(View v)
	{
		// Built on every tap but shown only after all checks pass; its cancel button also ends the
		// activity.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.title_text_register));
		mProgressDialog.setMessage(getString(R.string.sys_setup_register));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		});
		
		String nAccountName = mEtAccountName.getText().toString();
		String nAccountPwd	= mEtAccountPwd.getText().toString();
		String nUserName		= mEtUserName.getText().toString();
		String nUserAddr		= mEtUserAddr.getText().toString();
		String nUserEmail		= mEtUserEmail.getText().toString();
		// Slot widths below are counted in bytes from getBytes, which uses the platform default
		// charset; on Android that is UTF-8, so one Chinese character takes three bytes.
		String nUserTel		= mEtUserTel.getText().toString();
		
		// Checks stop at the first empty or mismatched field, in this order: name, address, email,
		// phone, password, repeat; the account name itself is not checked.
		if(nUserName.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account_user_name_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(nUserAddr.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account_addr_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(nUserEmail.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account_email_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(nUserTel.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account_tel_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(nAccountPwd.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_pwd_cannot_null),Toast.LENGTH_SHORT).show();
		}
		else if(!mEtAccountRePwd.getText().toString().equals(nAccountPwd))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.text_register_account__two_pwd_not_the_same),Toast.LENGTH_SHORT).show();
		}
		else
		{
			// These copies into mRegisterInfo are cut to the 32-byte slot width, so a 40-byte
			// account name keeps only its first 32 bytes.
			System.arraycopy(nAccountName.getBytes(), 0, mRegisterInfo.userInfo.accountName, 0,Math.min(nAccountName.getBytes().length, mRegisterInfo.userInfo.accountName.length));
			System.arraycopy(nAccountPwd.getBytes(), 0, mRegisterInfo.userInfo.accountPwd, 0,Math.min(nAccountPwd.getBytes().length, mRegisterInfo.userInfo.accountPwd.length));
			
			mProgressDialog.show();
			
			// Zero-filled, so every slot that is not written reads zero; fields are written in the
			// same order and at the same offsets that onCreate reads them.
			byte[] nRegisterInfo = new byte[391]; //用户账号32+密码32+邮箱64+手机号码16+座机16+真实姓名32+地址100，其余留空
			
			int nCopySize = 0;
			
			// The hex id, not the typed account name, goes into the account slot at offset 0.
			System.arraycopy(uniqueStr.getBytes(), 0, nRegisterInfo,nCopySize, uniqueStr.getBytes().length);
			nCopySize += mRegisterInfo.userInfo.accountName.length;
			
			// The password goes at offset 32, and the offset then moves to 64 for the email.
			System.arraycopy(nAccountPwd.getBytes(), 0, nRegisterInfo,nCopySize, nAccountPwd.getBytes().length);
			nCopySize += mRegisterInfo.userInfo.accountPwd.length;
			
			// The email keeps to its 64 bytes, its end marker included.
			int nEmailLength = Math.min(nUserEmail.getBytes().length, mRegisterInfo.userContactInfo.email.length - 1);
			// A 70-byte email, for example, is cut to 63 bytes, and the zero lands at offset 127,
			// the last byte of its slot.
			System.arraycopy(nUserEmail.getBytes(), 0, nRegisterInfo,nCopySize, nEmailLength);
			nRegisterInfo[nCopySize+nEmailLength] = '\0';
			nCopySize += mRegisterInfo.userContactInfo.email.length;
			
			// The phone goes at offset 128 with a zero after its bytes; the offset then steps over
			// the 16-byte landline slot to 160 for the real name.
			System.arraycopy(nUserTel.getBytes(), 0, nRegisterInfo,nCopySize, nUserTel.getBytes().length);
			nRegisterInfo[nCopySize + nUserTel.getBytes().length] = '\0';
			nCopySize += mRegisterInfo.userContactInfo.phoneNumber.length;
			
			nCopySize += mRegisterInfo.userContactInfo.telNumber.length;
			System.arraycopy(nUserName.getBytes(), 0, nRegisterInfo,nCopySize,nUserName.getBytes().length );
			nRegisterInfo[nCopySize + nUserName.getBytes().length] = '\0';
			nCopySize += mRegisterInfo.userContactInfo.realName.length;
			
			// The address starts at offset 192, the last slot of the layout.
			System.arraycopy(nUserAddr.getBytes(), 0, nRegisterInfo,nCopySize, nUserAddr.getBytes().length);
			nRegisterInfo[nCopySize + nUserAddr.getBytes().length] = '\0';
			
			// The outcome arrives on mHandler, where what equal to 1 means success.
			mDataControl.RegUserInformation(nRegisterInfo);
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Any code other than 1 is shown as a failure and keeps the form open for another try;
			// success closes the activity.
			if(msg.what==1)
    		{
    			Toast.makeText(getApplicationContext(), getString(R.string.text_register_successed),Toast.LENGTH_SHORT).show();
    			mProgressDialog.dismiss();
    			finish();
    		}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.text_register_failed),Toast.LENGTH_SHORT).show();
    			mProgressDialog.dismiss();
			}
		}
	};
	
	public void onAbout(View v)
	{
		Intent intentAboutUsActivity = new Intent(this,AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
	
	/**
	 * Field widths of the registration record: onCreate and onRegisterSave read these lengths as
	 * offsets, and onRegisterSave fills the account name and password arrays.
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
