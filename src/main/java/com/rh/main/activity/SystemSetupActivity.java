/*
 * Serves as a settings hub: the layout's buttons call the public View handlers, and each handler
 * opens another screen. Both the finish button and the back key go to MainHomeActivity and close
 * this screen.
 */
package com.rh.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.rh.main.R;

/**
 * 系统选项卡类
 */
public class SystemSetupActivity extends Activity{


    /** 系统选项卡建立 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // requestWindowFeature has to run before any content is set, or the framework throws;
		 // here it removes the title bar.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setup_activity);
	}
	/**
	 * 系统设置界面点击完成按钮调用该函数
	 */
    public void onSystemSetupfinish(View v){
    	// Starting home first and then finishing keeps this screen off the back stack.
    	Intent mIntent = new Intent(SystemSetupActivity.this,MainHomeActivity.class);
		startActivity(mIntent);
		finish();
    }
    /**
     * 系统设置界面点击数据备份按钮调用该函数
     */
    public void onBackupShow(View v){
    	Intent mIntent = new Intent(SystemSetupActivity.this,DatabaseBackupManageActivity.class);
		startActivity(mIntent);
    }
    /**
     * 系统设置界面点击修改密码按钮调用该函数
     */
    public void onResetShow(View v){
    	Intent mIntent = new Intent(SystemSetupActivity.this,ReSetRegisterPwd.class);
		startActivity(mIntent);
    }
    /**
     * 系统设置界面点击账号注册按钮调用该函数
     */
    public void onRegisterShow(View v){
    	Intent mIntent = new Intent(SystemSetupActivity.this,RegisterActivity.class);
		startActivity(mIntent);
    }
    /**
     * 系统设置界面点击选择报警按钮调用该函数
     */
    public void onAlarmShow(View v){
    	Intent mIntent = new Intent(SystemSetupActivity.this,AlarmSetActivity.class);
		startActivity(mIntent);
    }

	
    

	/** 系统设置界面点击返回键调用该函数 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Returning true consumes the back key, so the default back handling does not also
        	// run. Home is started before this screen finishes.
        	startActivityForResult(new Intent(SystemSetupActivity.this,MainHomeActivity.class),101);
        	finish();
        	return true;
		}
		// Other keys keep their usual meaning.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Has the public void (View) shape that a layout onClick handler needs, like the other
	 * handlers here.
	 */
	public void onAbout(View v){
		Intent intentAboutUsActivity = new Intent(SystemSetupActivity.this,AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}

}
