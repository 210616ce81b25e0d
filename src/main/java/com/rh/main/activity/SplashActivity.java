/*
 * Entry screen. On a normal start it waits SPLASH_DELAY ms and then opens the login screen. When
 * the recreate flag is set, it re-initialises DataControl, restores the login state that was lost
 * with the process, and sends a login request. The handler then opens the home screen on 2 or the
 * login screen on 1. Both paths clear the flag and call finish, so back does not return to the
 * splash.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.rh.main.R;

/**
 * Launcher. Shows the splash and opens the login screen. When a screen was recreated by the system
 * (recreate state set), it logs in again with the saved login and opens the home screen on
 * message 2, or the login screen on message 1.
 */
public class SplashActivity extends Activity {
	private static final int SPLASH_DELAY = 1500;
	private DataControl mDataControl = new DataControl();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://登录失败
				Toast.makeText(getApplicationContext(), getString(R.string.toast_text_login_failed), Toast.LENGTH_SHORT).show();
				showActivity(LoginActivity.class);
				break;
			case 2://登录成功
				showActivity(MainHomeActivity.class);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);

		if (mDataControl.getReCreateState()) {
			// Cleared first, so a second launch during this login takes the normal path.
			mDataControl.setReCreateState(false);
			// The handler is registered before getLoginData so the login reply comes back to this
			// screen.
			mDataControl.setControlHandler(mHandler, SplashActivity.this);
			mDataControl.initDataControl();
			mDataControl.InitSQLHelper(SplashActivity.this);
			// Must come before getLoginData so the request uses the restored device id and
			// account.
			restoreLogin();
			mDataControl.getLoginData();
		} else {
			mDataControl.setReCreateState(false);
			// The same handler delays the normal start; message 1 or 2 are not sent on this path.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showActivity(LoginActivity.class);
				}
			}, SPLASH_DELAY);
		}
	}

	/**
	 * After a process restart the statics LoginActivity sets are gone: the device id of a remote
	 * login (parsed from the user name "a,b,c,d,e,f" as LoginActivity does) and the account a
	 * local login writes the device id back into (found by its address and port).
	 */
	private void restoreLogin() {
		String nUserName = mDataControl.getUserName();
		if (mDataControl.getRemoteLoginState() && nUserName != null && !nUserName.equals("")) {
			byte[] unique = new byte[6];
			// Each comma-separated number becomes one byte, so "1,2,3,4,5,6" gives bytes 1 to 6.
			// Values over 127 wrap when cast, so 200 becomes -56.
			for (int i = 0; i < nUserName.split(",").length; i++) {
				unique[i] = (byte) Integer.parseInt(nUserName.split(",")[i]);
			}
			mDataControl.setUnique(unique);
		}
		// Only searched when no account name is set. The first account whose stored address and
		// port strings both match is used.
		if (mDataControl.getAccountName() == null) {
			AccountData nAccountData = mDataControl.getAccountData();
			// The port is compared as text, so the stored port must be written in the same digits
			// form.
			String nPort = String.valueOf(mDataControl.getPort());
			for (int i = 0; i < nAccountData.getAccountSize(); i++) {
				if (nAccountData.getAccountUserIp(i).equals(mDataControl.getStringIp())
						&& nAccountData.getAccountUserPort(i).equals(nPort)) {
					mDataControl.setAccountIndex(i, nAccountData.getAccountName(i));
					break;
				}
			}
		}
	}

	private void showActivity(Class<?> nActivity) {
		Intent mIntent = new Intent(SplashActivity.this, nActivity);
		startActivity(mIntent);
		finish();
	}
}
