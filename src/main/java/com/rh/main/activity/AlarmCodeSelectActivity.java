/*
 * Lets the user choose one alarm code type from four checkboxes that act like a radio group.
 * onCreate sets the layout and then calls initView, which finds the boxes and gives each one a
 * listener that unchecks the other three when it turns on. Unchecking a box clears nothing else,
 * so all four may be off at once. The choice is neither read nor stored here; the finish handler
 * just closes the screen.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.rh.main.R;

public class AlarmCodeSelectActivity extends Activity{
	
	private CheckBox mSetHome;
	private CheckBox mSetHomeMa;
	private CheckBox mSetHome2262;
	private CheckBox mSetHome1527;
	
	public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_code_select_activity);
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById finds nothing before the layout is set.
	 */
	private void initView()
	{
		mSetHome = (CheckBox)findViewById(R.id.alarm_code_select_shome_checkbox);
		mSetHomeMa = (CheckBox)findViewById(R.id.alarm_code_select_ma_checkbox);
		mSetHome2262 = (CheckBox)findViewById(R.id.alarm_code_select_2262_checkbox);
		mSetHome1527 = (CheckBox)findViewById(R.id.alarm_code_select_1527_checkbox);
		
		// Each setChecked(false) fires the other boxes' listeners with isChecked false, which
		// their if skips, so the clearing never cascades back.
		mSetHome.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkButton,
					boolean isChecked) {
				if(isChecked)
				{
					mSetHomeMa.setChecked(false);
					mSetHome2262.setChecked(false);
					mSetHome1527.setChecked(false);
				}
			}			
		});
		
		mSetHomeMa.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkButton,
					boolean isChecked) {
				if(isChecked)
				{
					mSetHome.setChecked(false);
					mSetHome2262.setChecked(false);
					mSetHome1527.setChecked(false);
				}
			}			
		});
		
		mSetHome2262.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkButton,
					boolean isChecked) {
				if(isChecked)
				{
					mSetHomeMa.setChecked(false);
					mSetHome.setChecked(false);
					mSetHome1527.setChecked(false);
				}
			}			
		});
		
		mSetHome1527.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton checkButton,
					boolean isChecked) {
				if(isChecked)
				{
					mSetHomeMa.setChecked(false);
					mSetHome2262.setChecked(false);
					mSetHome.setChecked(false);
				}
			}			
		});
	}
	
	
	public void onAlarmSetfinish(View v)
	{
		finish();	
	}
	
	/**
	 * Starts the about screen on top of this one without asking for its result.
	 */
	public void onAbout(View v) {
		Intent intentAboutUsActivity = new Intent(this, AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
}
