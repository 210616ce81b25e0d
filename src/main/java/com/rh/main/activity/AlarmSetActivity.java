/*
 * Serves as the alarm settings menu: each button handler starts one other activity by explicit
 * intent with no extras, and the finish handler closes this screen.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rh.main.R;

public class AlarmSetActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_set_activity);
	}
	
	public void onAlarmSetfinish(View v)
	{
		finish();
	}
	
	public void onCodeSelect(View v)
	{
		// Started with startActivity, not startActivityForResult, so any result the started screen
		// sets never reaches this one, such as the 103 from the about screen.
		Intent mIntent= new Intent(this, AlarmCodeSelectActivity.class);
		startActivity(mIntent);
	}
	
	public void onCenterSetShow(View v)
	{
		Intent mIntent= new Intent(this, AlarmCenterActivity.class);
		startActivity(mIntent);
	}
	
	
	public void onTelSetShow(View v)
	{
		Intent mIntent= new Intent(this, AlarmTelActivity.class);
		startActivity(mIntent);
	}	
	
	public void onZoneSetShow(View v)
	{
		Intent mIntent= new Intent(this, AlarmAreaActivity.class);
		startActivity(mIntent);
	}	
	
	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
	
}
