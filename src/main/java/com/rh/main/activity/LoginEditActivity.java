/*
 * Edits or creates one account in the AccountData returned by DataControl, and can also log in
 * with it directly. When getEditAccountState is set, onCreate fills the fields and shows the
 * stored comma-separated device id as hex. Save checks the fields, then updates or inserts at once
 * and returns 105. Login checks the fields, turns the hex id back into bytes and the comma form,
 * passes everything to DataControl and waits on mHandler, which stores the account through
 * loginSuccess only on message 2. A hidden id row appears after five taps handled by onShowUnique.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginEditActivity extends Activity {

	private EditText mEtAccountName;
	private EditText mEtAccountUserName;
	private EditText mEtAccountUserPassword;
	private EditText mEtAccountUserIp;
	private EditText mEtAccountUserPort;
	private AccountData mAccountData;
	private String mAccountName;
	private String mAccountUserName;
	private String mAccountUserPassword;
	private String mAccountUserIp;
	private String mAccountUserPort;
	
	private CheckBox mCbRemote;
    private RelativeLayout uniqueReal;

	private ProgressDialog pd;

	private DataControl mDataControl = new DataControl();
    /**
     * The stored comma-separated device id of the account being edited; it stays null for a new
     * account.
     */
    private String mUnique;
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_edit_activity);
		
		mDataControl.setControlHandler(mHandler,LoginEditActivity.this);
		mAccountData = mDataControl.getAccountData();
		initView();
		if(mAccountData.getEditAccountState()){
			int nAccountIndex = mAccountData.getEditAccountIndex();
			mEtAccountName.setText(mAccountData.getAccountName(nAccountIndex));
            byte[] unique = new byte[6];
            mUnique=mAccountData.getAccountUserName(nAccountIndex);//穿透ID
            // Only a non-empty id containing a comma is converted; otherwise the id field stays
            // empty. For example, "1,171,0,2,3,4" gives the bytes 1, -85, 0, 2, 3, 4 and the text
            // 01ab00020304, and any missing parts stay 0 and show as 00.
            if (mUnique != null&& !mUnique.equals("") && mUnique.contains(","))
            {
                for(int i=0; i<mUnique.split(",").length; i++){
                    unique[i] = (byte) Integer.parseInt(mUnique.split(",")[i]);
                }
                String uniqueStr="";
                for (int i = 0; i<unique.length; i++) {//转为十六进制字符串
                    int temp=unique[i];
                    // Adding 256 maps a negative byte back into 0..255, so toHexString prints "ab"
                    // rather than the eight digits "ffffffab" it gives for the int -85.
                    if (temp<0){
                        temp=256+temp;
                    }
                    String str;
                    // Values below 16 get a leading 0, so each byte takes exactly two hex digits
                    // and the full text is 12 characters long.
                    if(Integer.toHexString(temp).length()==1){
                        str = "0"+Integer.toHexString(unique[i]);
                    }else{
                        str = Integer.toHexString(temp);
                    }
                    uniqueStr=uniqueStr+str;
                }

                mEtAccountUserName.setText(uniqueStr);
            }

			mEtAccountUserPassword.setText(mAccountData.getAccountUserPassword(nAccountIndex));
			mEtAccountUserIp.setText(mAccountData.getAccountUserIp(nAccountIndex));
			mEtAccountUserPort.setText(mAccountData.getAccountUserPort(nAccountIndex));
		}
	}

	private void initView(){
		mEtAccountName = (EditText)findViewById(R.id.LoginEdit_accountNameEdit);
		mEtAccountUserName = (EditText)findViewById(R.id.LoginEdit_remoteUserNameEdit);//穿透ID
		mEtAccountUserPassword = (EditText)findViewById(R.id.LoginEdit_remotePwdEdit);
		mEtAccountUserIp = (EditText)findViewById(R.id.LoginEdit_homeIpEdit);
		mEtAccountUserPort = (EditText)findViewById(R.id.LoginEdit_homePortEdit)	;
		mCbRemote = (CheckBox)findViewById(R.id.LoginEdit_remote_checkbox);
		uniqueReal = (RelativeLayout)findViewById(R.id.LoginEdit_remoteSetName);
		
	}
	
	public void onLoginEditFinish(View v){
		// Leaves without saving and without setting a result.
		finish();
	}
	
	public void onLoginEditSave(View v){
        mAccountName = mEtAccountName.getText().toString();
        // Takes the comma-separated value read in onCreate, not the hex text in the field. A new
        // account has none yet and is saved with an empty one.
        mAccountUserName = mUnique == null ? "" : mUnique;
         mAccountUserPassword = mEtAccountUserPassword.getText().toString();
         mAccountUserIp = mEtAccountUserIp.getText().toString();
         mAccountUserPort = mEtAccountUserPort.getText().toString();

		// The checks run in order and only the first empty field is reported. The id is not
		// checked on save.
		if(mAccountName.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_account_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserPassword.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_pwd_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserIp.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_ip_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserPort.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_port_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else {			
			int nReturn=0;
			if(mAccountData.getEditAccountState()){
				nReturn = mAccountData.updateAccount(mAccountName, mAccountUserName, mAccountUserPassword, mAccountUserIp, mAccountUserPort);
			}
			else {
				nReturn = mAccountData.insertAccount(mAccountName, mAccountUserName, mAccountUserPassword, mAccountUserIp, mAccountUserPort);
			}
			// A return of -2 from updateAccount or insertAccount means the name is already taken,
			// and the screen stays open. Any other value counts as success and returns 105.
			if (-2 == nReturn)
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
	
	public void onLoginEditLogin(View v){//点击登录
		mAccountName = mEtAccountName.getText().toString();
		// Unlike save, login reads the id from the hex field and requires it.
		mAccountUserName = mEtAccountUserName.getText().toString();
		mAccountUserPassword = mEtAccountUserPassword.getText().toString();
		mAccountUserIp = mEtAccountUserIp.getText().toString();
		mAccountUserPort = mEtAccountUserPort.getText().toString();

		if(mAccountName.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_account_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserName.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_user_name_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserPassword.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_pwd_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserIp.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_ip_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else if(mAccountUserPort.equals("")){
			Toast.makeText(this, getString(R.string.toast_text_port_cannot_null), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The name check gets -1 when creating an account and the edited index when editing
			// one.
			int nEditIndex = -1;
			if(mAccountData.getEditAccountState()){
				nEditIndex = mAccountData.getEditAccountIndex();
			}
			if (mAccountData.findAccountName(mAccountName, nEditIndex)){
				Toast.makeText(this, getString(R.string.toast_text_account_is_exist), Toast.LENGTH_SHORT).show();
			}
			else {				
				// The field shows the device id as 12 hex digits. A remote login reads it as bytes,
				// and the account keeps it as "a,b,c,d,e,f", as a local login writes it.
				byte[] unique = new byte[6];
				String nUnique = "";
				// Each pair of hex digits makes one byte, so "01ab00020304" gives 1, 171, 0, 2, 3,
				// 4. The & 0xff writes 171 in the comma form even though the byte holds -85. The
				// text needs at least 12 characters, or substring throws.
				for (int i = 0; i < unique.length; i++) {
					unique[i] = (byte) Integer.parseInt(mAccountUserName.substring(2 * i, 2 * i + 2), 16);
					nUnique += (i == 0 ? "" : ",") + (unique[i] & 0xff);
				}
				mAccountUserName = nUnique;
				mDataControl.setUnique(unique);
				// A local login writes the device id into the account at this index. A new account's
				// index is past the list's end, so nothing is written before loginSuccess inserts it.
				mDataControl.setAccountIndex(nEditIndex == -1 ? mAccountData.getAccountSize() : nEditIndex, mAccountName);
				// pd is created before getLoginData, so mHandler has a dialog to cancel when the
				// reply arrives.
				pd = ProgressDialog.show(this, getString(R.string.login_edit_login),getString(R.string.alertdialog_text_getting_backup_data));

				mDataControl.setRemoteLoginState(mCbRemote.isChecked());
				mDataControl.SetUserNameAndPassword(mAccountUserName, mAccountUserPassword);
				// Only the low 16 bits of the port are kept, so 40000 becomes -25536.
				mDataControl.SetUserIpAndPort(mAccountUserIp,(short)Integer.parseInt(mAccountUserPort));

				mDataControl.getLoginData();
			}
		}
		
	}	
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// On 1 the dialog is cancelled and the form stays open for another try. On 2 the
			// dialog is cancelled and the account is saved through loginSuccess.
			int what = msg.what;
			switch(what){
			case 1://登录失败
				Toast.makeText(LoginEditActivity.this, getString(R.string.toast_text_login_failed), Toast.LENGTH_SHORT).show();
				pd.cancel();
				break;
			case 2://登录成功
				Toast.makeText(LoginEditActivity.this, getString(R.string.toast_text_login_welcome), Toast.LENGTH_SHORT).show();
				pd.cancel();
				loginSuccess();
				break;
			default:
				break;
			}
		}	
	};
	
	/**
	 * The account is written only after a successful login. A local login leaves AccountData
	 * editing the index it was given, which for a new account is past the list's end: it is
	 * inserted. Result 106 makes the caller open the home screen and then rebuild its list.
	 */
	private void loginSuccess(){
		if(mAccountData.getEditAccountState() && mAccountData.getEditAccountIndex() < mAccountData.getAccountSize()){
			mAccountData.updateAccount(mAccountName, mAccountUserName, mAccountUserPassword, mAccountUserIp, mAccountUserPort);
		}
		else {
			mAccountData.insertAccount(mAccountName, mAccountUserName, mAccountUserPassword, mAccountUserIp, mAccountUserPort);
		}

		setResult(106);
		finish();
	}

    public void onAbout(View v) {//点击关于我们
        Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
        startActivity(intentAboutUsActivity);
    }

    /**
     * Packs the current local time into six bytes: year within its century, month 1..12, day,
     * hour, minute and second. getYear counts from 1900, so the %100 keeps only the last two
     * digits of the year.
     */
    public static byte [] getCurrentTime() {//获取当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        byte [] nTime= new byte[]{
                (byte)(curDate.getYear()%100),
                (byte)(curDate.getMonth()+1),
                (byte)(curDate.getDate()),
                (byte)(curDate.getHours()),
                (byte)(curDate.getMinutes()),
                (byte)(curDate.getSeconds()),
        };

        return nTime;

    }

    /**
     * Counts taps handled by onShowUnique.
     */
    private int count;
    private long exitTime=0l;

    /**
     * The third and fourth taps show a countdown toast, and the fifth makes the hidden id row
     * visible. count is only ever increased here, so later taps change nothing on screen.
     */
    public void onShowUnique(View v){
        count++;
        if (count>2){
            if (count==3){
                Toast.makeText(getApplicationContext(), "再点击两次显示主控Id", Toast.LENGTH_SHORT).show();
                exitTime=System.currentTimeMillis();
            }
            if (count==4){
                Toast.makeText(getApplicationContext(), "再点击一次显示主控Id", Toast.LENGTH_SHORT).show();
                exitTime=System.currentTimeMillis();
            }
            if (count==5){
                uniqueReal.setVisibility(View.VISIBLE);
            }
        }
    }
}
