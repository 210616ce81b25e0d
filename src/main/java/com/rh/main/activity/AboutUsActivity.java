/*
 * Shows a fixed about screen with no title bar that closes from its button handler or the back
 * key.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.rh.main.R;

public class AboutUsActivity extends Activity{

	private Button aboutBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with result code 103 and the launching intent; every key, back included,
		// returns false, marking it unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		  setResult(103, getIntent());
		  finish();
		}
		return false;
	}
	
	public void onAboutFinish(View v)
	{
		finish();
	}

}
