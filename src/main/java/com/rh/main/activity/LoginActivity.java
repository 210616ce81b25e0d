/*
 * Shows the saved accounts in a spinner and logs in with the chosen one through a DataControl,
 * whose handler replies with message 1 for a failed login and 2 for success. onCreate builds the
 * DataControl, takes its AccountData, wires the buttons and fills the spinner. The login click
 * copies the chosen account's name, password, address, port and, for remote login, a six-byte id
 * into DataControl, then calls getLoginData and shows a blocking progress dialog. mHandler closes
 * that dialog and, on success, opens MainHomeActivity. AccountManageActivity is opened for a
 * result, and the result code decides whether the list is rebuilt or the home screen opened.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

import java.lang.reflect.Field;

public class LoginActivity extends Activity {
    private AccountData mAccountData;
    private DataControl mDataControl;

    private Spinner mSpAccount;
    private EditText mEtPassword;
    /**
     * Holds the account's user name, which for remote login is a comma-separated list of decimal
     * byte values.
     */
    private String  mUnique = "";
    private String  mPassword = "";
    private String  mUserIp = "";
    /**
     * Kept as an Integer here but handed to DataControl as a short.
     */
    private Integer mUserPort = 0;

    private CheckBox mChkRemote;

    private Boolean mRemoteLogin = false;
    private Boolean mRemeberPwd = true;
    private Boolean mRemeberPort = true;

    private Button mBtnLogin;
    private Button mBtnLoginSet;
    private ProgressDialog mProgressDialog;
    private Intent mIntent;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen; other keys keep their usual meaning.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Starting the launcher in a new task sends the app to the background. super is not
        // called, so this activity is not finished by Back.
        Intent  i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);

        // The handler and the connection state are given to DataControl before its two init calls,
        // and mAccountData is taken from it only after InitSQLHelper.
        mDataControl = new DataControl();
        mDataControl.setControlHandler(mHandler, LoginActivity.this);
        mDataControl.setNetWorkState(isNetworkConnected(LoginActivity.this));
        mDataControl.initDataControl();
        mDataControl.InitSQLHelper(LoginActivity.this);

        mAccountData = mDataControl.getAccountData();
        mIntent = new Intent(LoginActivity.this, MainHomeActivity.class);

        mBtnLogin = (Button)findViewById(R.id.login_button);
        mBtnLoginSet = (Button)findViewById(R.id.login_set);
        mSpAccount = (Spinner)findViewById(R.id.login_username);
        mEtPassword = (EditText)findViewById(R.id.login_password);
        mChkRemote = (CheckBox)findViewById(R.id.login_remeberpwd);
        // sp must be set before showData, which reads the REMOTELOGIN flag from it.
        sp = getSharedPreferences("SP",0);
        showData();
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // getSelectedItemPosition gives -1 when nothing is selected, and any position at
                  // or past getAccountSize has no account behind it. With an empty list the size
                  // is 0, so every position is rejected with a toast and no login starts.
                  int nSelect = mSpAccount.getSelectedItemPosition();
                  System.out.println("account select id "+nSelect);
                  int nSize = mAccountData.getAccountSize();
                  System.out.println("account size "+nSize);
                  if (nSelect >= nSize || nSelect == -1)
                  {
                         Toast.makeText(getApplicationContext(), getString(R.string.toast_text_add_or_select_account), Toast.LENGTH_SHORT).show();
                         return;
                  }

                  mUnique = mAccountData.getAccountUserName(nSelect);
                  mPassword = mAccountData.getAccountUserPassword(nSelect);
                  mDataControl.SetUserNameAndPassword(mUnique, mPassword);
                  mUserIp = mAccountData.getAccountUserIp(nSelect);
                  // parseInt throws on a non-numeric port. shortValue keeps the low 16 bits, so
                  // 8080 stays 8080 and 40000 becomes -25536.
                  mUserPort = Integer.parseInt(mAccountData.getAccountUserPort(nSelect));
                  mDataControl.setRemoteLoginState(mChkRemote.isChecked());
                  mDataControl.SetUserIpAndPort(mUserIp, mUserPort.shortValue());

                  // A remote login needs the device id as bytes, so "1,171,0,2,3,4" becomes 1,
                  // -85, 0, 2, 3, 4. Parts fill the array from index 0, and any missing parts stay
                  // 0.
                  if (mChkRemote.isChecked()){
                      byte[] unique = new byte[6];
                      if(mUnique.equals("")){
                          Toast.makeText(getApplicationContext(), getString(R.string.toast_text_login_unique),  Toast.LENGTH_SHORT).show();
                          return;
                      }else if (mUnique != null)
                      {
                          for(int i=0; i<mUnique.split(",").length; i++){
                              unique[i] = (byte) Integer.parseInt(mUnique.split(",")[i]);
                          }
                      }
                      mDataControl.setUnique(unique);
                  }

                  // The account index lets a local login write the device id back into the account
                  // at nSelect.
                  mDataControl.setAccountIndex(nSelect , mAccountData.getAccountName(nSelect));

                  // getLoginData starts the login. mHandler closes the dialog built below when
                  // message 1 or 2 arrives.
                  mDataControl.getLoginData();
                  mProgressDialog = new ProgressDialog(LoginActivity.this);
                  mProgressDialog.setTitle(getString(R.string.login_activity_login_btn));
                  mProgressDialog.setMessage(getString(R.string.alertdialog_text_getting_backup_data));
                  // Back and outside taps do not close the dialog. Only its Cancel button does,
                  // and that button also calls SetContinueStatus(false).
                  mProgressDialog.setCancelable(false);
                  mProgressDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                      
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          mDataControl.SetContinueStatus(false);
                      }
                  });
                  mProgressDialog.show();
            }
        });

        mBtnLoginSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAccountActivity = new Intent(LoginActivity.this, AccountManageActivity.class);
                DataControl.setUserTemp(2);
                // onActivityResult switches on the result code, not on this request code.
                startActivityForResult(intentAccountActivity, 105);

            }
        });

        mChkRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mRemoteLogin mirrors the box, but the login click reads mChkRemote.isChecked()
                // directly.
                mRemoteLogin = isChecked;
            }
        });

        updateSpinner();
    }

	//判断网络是否存在
    public boolean isNetworkConnected(Context context) {
        // Returns true at the first network from getAllNetworkInfo that is CONNECTED. A missing
        // service, a null array or no connected entry gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
            	for (int i = 0; i < info.length; i++) {
            		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
            }
        }
        return false;
    }

    SharedPreferences sp;

    //读取保存的远程登录状态
    public void showData(){
    	mRemoteLogin = sp.getBoolean("REMOTELOGIN", false);//通过键值去取到信息
		// Only the checkbox is restored here; nothing in this class writes REMOTELOGIN back.
		mChkRemote.setChecked(mRemoteLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 106 starts MainHomeActivity and finishes, then falls through to 105, so the spinner is
        // rebuilt as well. 105 on its own only rebuilds the spinner.
        switch(resultCode){
            case 106://直接进入主页，然后继续刷新列表
                startActivity(mIntent);
                finish();
            case 105:
                updateSpinner();
                break;
            default:
                break;

        }
    }

    /**
     * A new adapter is set on each call so that added or removed accounts show up, and the
     * selection goes back to the first row.
     */
    private void updateSpinner() {
        BaseAdapter ba = new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is read from mAccountData each time the spinner asks, so it follows
                // the current list size.
                return mAccountData.getAccountSize();
            }

            @Override
            public Object getItem(int position) {
                // The login click reads the selection by position, so getItem can return null and
                // every id can be 0.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is built on every call and convertView is not reused. Each row is a
                // white horizontal layout holding the account name in grey at size 20.
                LinearLayout ll = new LinearLayout(LoginActivity.this);
                ll.setBackgroundColor(getResources().getColor(android.R.color.white));
                ll.setOrientation(LinearLayout.HORIZONTAL);
                DisplayMetrics dm=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);//获取当前屏幕高度像素
                int height=dm.heightPixels;
                TextView tv = new TextView(LoginActivity.this);
                tv.setText(mAccountData.getAccountName(position));
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(20);
                ll.addView(tv);
                return ll;
            }
        };
        //设置spinner的adapter
        mSpAccount.setAdapter(ba);
        mSpAccount.setSelection(0);
    }

    /**
     * Receives DataControl's result, where 1 means the login failed and 2 means it succeeded. Both
     * close mProgressDialog, and success also opens MainHomeActivity and finishes this screen.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what){
                case 1://登录失败
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_text_login_failed),  Toast.LENGTH_SHORT).show();

                    try
                    {
                        // Reflection finds the mShowing field two superclasses up from
                        // ProgressDialog, which is Dialog, and sets it to true before the dialog
                        // is dismissed. If the lookup fails, the stack trace is printed and
                        // dismiss and cancel still run.
                        Field field = mProgressDialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(mProgressDialog, true);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    break;
                case 2://登录成功
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_text_login_welcome),  Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    mProgressDialog.cancel();
                    // finish drops the login screen, so Back from the home screen does not return
                    // here.
                    startActivity(mIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };
}
