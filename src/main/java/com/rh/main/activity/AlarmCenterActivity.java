/*
 * Shows the alarm center layout without a title bar; both button handlers do nothing but finish
 * the activity.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rh.main.R;

public class AlarmCenterActivity extends Activity{

	public void onCreate(Bundle savedInstanceState) {
        // This request must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_center_activity);
	}
	
	public void onSaveAlarmTel(View v)
	{
		finish();
	}
	
	public void onAlarmTelSetfinish(View v)
	{
		finish();
	}	
}
