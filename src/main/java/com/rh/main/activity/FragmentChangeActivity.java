/*
 * Hosts the main screen: ModeFragment, AreaFragment, StyleFragment and AlarmFragment are stacked
 * in one frame with only one shown at a time, and a sliding left menu sends its choices back
 * through switchContent. mShowFragmentIndex records the visible slot, and it is the shared state
 * that routes back-key handling, activity results, resume refreshes and most of the public View
 * handlers to the matching fragment. A DataControl is given mHandler, so its refresh and alarm
 * results arrive as numbered messages that update the fragments on the UI thread. When the system
 * recreates the activity, the saved login fields are loaded into a new DataControl and
 * SplashActivity is started instead of building the fragments. A connectivity receiver pushes the
 * current network state into NetworkProber while the activity exists.
 */
package com.rh.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bratetor.data.DataControl;
import com.bratetor.data.NetworkProber;
import com.bratetor.data.SmartHomeLog;
import com.rh.main.R;
import com.rh.main.fragments.AlarmFragment;
import com.rh.main.fragments.AreaFragment;
import com.rh.main.fragments.LeftMenuFragment;
import com.rh.main.fragments.ModeFragment;
import com.rh.main.fragments.StyleFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentChangeActivity extends SlidingFragmentActivity {

    /**
     * The slots are fixed: 0 ModeFragment, 1 AreaFragment, 2 StyleFragment, 3 AlarmFragment. Every
     * cast elsewhere in the class relies on this order, and the slots stay null until
     * initFragmentView fills them.
     */
    private Fragment[] mContent = new Fragment[4];
    /**
     * These are the choices for SLIDINGANIMATION, which setMenuAnimation compares against to pick
     * the canvas transformer for the menu drawn behind the content.
     */
    private static final int ZOOM_ANIMATION = 1;
    private static final int SLIDE_ANIMATION = 2;
    private static final int SCALE_ANIMATION = 3;

    // 用以标示当前的fragment是那个。默认为非区域控
    private int mShowFragmentIndex = 0;
    /**
     * Nothing in the class reassigns this field, so setMenuAnimation installs the slide
     * transformer.
     */
    private int SLIDINGANIMATION = SLIDE_ANIMATION;

    // 控制类
    private DataControl mDataControl = new DataControl();
    // 登陆的进度框
    private ProgressDialog pd;
    // 是否初次创建，用来区分是需要显示载入进度框，还是直接让他去更新
    private boolean isOnCreating;

    // 广播接收，用来获知目前联网状态
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Each extra of the broadcast is logged at error level, with its key as the tag,
            // before the action is checked.
            Object[] lstName = bundle.keySet().toArray();
            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                Log.e(keyName, String.valueOf(bundle.get(keyName)));
            }
            // Only connectivity changes are acted on. The state is read fresh from the context
            // rather than from the extras, then stored through NetworkProber's static setter.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int state = NetworkProber.getNetworkState(context);
                NetworkProber.setWifiState(state);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private void initHandle() {
        // Handler() binds to the looper of the thread that calls initHandle, which is the main
        // thread via onCreate, so the fragment updates below run on the UI thread whatever thread
        // sent the message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // Codes handled: 1 refresh failed, 2 refresh succeeded, 5 alarm info refreshed, 6
                // new areas or type groups, 7 alarm title, 8 alarm list. Any other code is
                // ignored.
                switch (what) {
                    case 1:
                        // 刷新数据失败
                        System.out.println("login error");
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.toast_text_refresh_data_failed),
                                Toast.LENGTH_SHORT).show();
                        // A failure closes the progress dialog opened by switchContent(5). While
                        // isOnCreating is set, the user is also sent to LoginActivity and this
                        // activity is finished.
                        pd.cancel();
                        if (isOnCreating) {
                            Intent mIntent = new Intent(FragmentChangeActivity.this, LoginActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                        break;
                    case 2:
                        // 刷新数据成功
                        System.out.println("login success");
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.toast_text_refresh_data_successed),
                                Toast.LENGTH_SHORT).show();
                        // The creating path updates the three fragments but leaves pd alone. It
                        // then clears isOnCreating, so later successes take the else branch, which
                        // also closes the refresh dialog.
                        if (isOnCreating) {
                            ((ModeFragment) mContent[0]).updateData();
                            System.out.println("ModeFragment update success");
                            ((AreaFragment) mContent[1]).updateData();
                            System.out.println("AreaFragment update success");
                            ((StyleFragment) mContent[2]).updateData();
                            System.out.println("StyleFragment update success");
                            isOnCreating = false;// 重置isOnCreating变量
                        } else {
                            ((ModeFragment) mContent[0]).updateData();
                            ((AreaFragment) mContent[1]).updateData();
                            ((StyleFragment) mContent[2]).updateData();
                            pd.cancel();
                        }
                        break;
                    // onCreate sends this code itself right after alarm polling starts, so the
                    // alarm list is filled from what getDataBaseAlarmInfo loaded, without waiting
                    // for the device.
                    case 8:
                        // 刷新报警列表
                        ((AlarmFragment) mContent[3]).refershAlarmList();
                        break;
                    case 7:
                        // 刷新报警标题
                        ((AlarmFragment) mContent[3]).updateTitleInfo();
                        break;
                    case 5:
                        // 报警信息刷新成功
                        System.out.println("REFRESH_ALARM_SUCCESSED");
                        ((AlarmFragment) mContent[3]).updateAlarmInfo();
                        System.out.println("REFRESH_ALARM_SUCCESSED   finish updateAlarmInfo");
                        System.out.println("REFRESH_ALARM_SUCCESSED   finish switchContent");
                        break;
                    // One code refreshes both list-based fragments, because either of them may
                    // show the new entries.
                    case 6:
                        // 获知区域控中有新区域加入
                        ((AreaFragment) mContent[1]).updateListViewData();
                        // 获知型号组有新型号组加入
                        ((StyleFragment) mContent[2]).updateListViewData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The field starts null and is assigned in initHandle. onCreate calls initHandle before it
     * hands the handler to DataControl or posts to it, and that order must be kept.
     */
    private Handler mHandler;

    // 显示报警内容的警告对话框
    public void showAlarmDialog(String nAlarmData){
        // Shows the alarm text in a dialog with one confirm button. The button's listener is
        // empty, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alertdialog_text_new_alarm_info))
                .setMessage(nAlarmData)
                .setPositiveButton(getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		System.out.println("is onCreate");
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_frame);
        // 打开广播，用来侦测网络状态
        initOnReceiver();
        // initHandle must run before the else branch below, which passes mHandler to DataControl
        // and sends message 8 on it.
        initHandle();
        
        // A non-null bundle means the system is recreating the activity. The fragments are not
        // rebuilt; the login data written by onSaveInstanceState goes into a fresh DataControl,
        // and SplashActivity redoes the full initialisation.
        if (savedInstanceState != null) {
            // 系统回收了SplashActivity了的应用，重新启动SplashActivity来进行初始化
            SmartHomeLog.ActivityStartLog("is onReCreate LeftMenuActivity");

            boolean isRemote = savedInstanceState.getBoolean("isRemote");
            String userName = savedInstanceState.getString("userName");
            String userPwd = savedInstanceState.getString("userPwd");
            String userIp = savedInstanceState.getString("userIp");
            // This is read with getShort to match putShort in onSaveInstanceState. The key names
            // must stay identical in both methods.
            short userPort = savedInstanceState.getShort("userPort");
            System.out.println(userName + userIp + userPort + isRemote);
            // The instance created at field initialisation is replaced by one seeded from the
            // bundle, with alarm refresh marked as not running and the recreate flag set.
            mDataControl = new DataControl();
            mDataControl.setGetAlarmRefreshDataRunState(false);
            mDataControl.SetUserIpAndPort(userIp, userPort);
            mDataControl.SetUserNameAndPassword(userName, userPwd);
            mDataControl.setRemoteLoginState(isRemote);
            mDataControl.setReCreateState(true);
            // super.onCreate has already received the bundle above, so clearing it here only drops
            // the copied login fields, the password among them.
            savedInstanceState.clear();
            mDataControl.myLog("leftMenuActivity  reOnCreate");
            Intent intentSplashActivity = new Intent(FragmentChangeActivity.this, SplashActivity.class);
            startActivity(intentSplashActivity);
            System.out.println("savedInstance is clear");
            // This instance closes and leaves SplashActivity to take over. onDestroy still runs
            // and unregisters the receiver registered above.
            finish();
        } else {
            // The control handler and the alarm handler both point at mHandler, so refresh results
            // and alarm results share the one switch in initHandle.
            mDataControl.setControlHandler(mHandler,FragmentChangeActivity.this);
            mDataControl.setControlAlaHandler(mHandler,FragmentChangeActivity.this);
            // 初始化布局
            initFragmentView();
            // The stored alarms are loaded before polling starts, so message 8 below has data to
            // list.
            mDataControl.getAlarmData().getDataBaseAlarmInfo();
            // 开始侦测报警信息
            mDataControl.startRefreshAlarm();
            // 刷新报警列表
            mHandler.sendEmptyMessage(8);
        }
    }
    
    /**
     * @Description 匹配报警区域和电器列表
     */
    private void contrastAlarmZoneAndElectricInfo(){
    	// For each alarm zone, the zone index and name are looked up. A zone with no entry in the
    	// area data is added as an electric entry under the first area's init index. The loop
    	// stops at once when there are no areas, since there is then no first area to attach to.
    	int nAlarmZoneSize = mDataControl.getAlarmData().getAlarmZoneSize();
    	for(int i = 0; i < nAlarmZoneSize; i++){
    		int nAlarmZoneIndex = mDataControl.getAlarmData().getAlarmZoneIndex(i);
    		String nAlarmZoneName = mDataControl.getAlarmData().getAlarmZoneName(nAlarmZoneIndex);
    		if(mDataControl.getAreaData().getAreaSize() == 0){
    			break;
    		}
    		if(!mDataControl.getAreaData().isAlarmZoneIndex(nAlarmZoneIndex)){
    			// The index passed here is getAlarmZoneIndex(i) again, the same value as
    			// nAlarmZoneIndex. The two sureAddElectricInfo calls that follow give area data
    			// and type data the same arguments, so both record the zone alike.
    			mDataControl.getAreaData().getAddElectricInfo(25, 0, nAlarmZoneName, mDataControl.getAreaData().getAreaInitIndex(0), mDataControl.getAlarmData().getAlarmZoneIndex(i));
    			mDataControl.getAreaData().sureAddElectricInfo(25, 0, nAlarmZoneName, mDataControl.getAreaData().getAreaInitIndex(0), nAlarmZoneIndex);
    			mDataControl.getTypeData().sureAddElectricInfo(25, 0, nAlarmZoneName, mDataControl.getAreaData().getAreaInitIndex(0), nAlarmZoneIndex);
            }
    	}
    }

    // 某些时候设备会主动推送相关的广播，但是我们需要对广播进行侦听处理。
    private void initOnReceiver() {
        // Only CONNECTIVITY_ACTION is listened for, so onReceive's action check always matches
        // when this filter delivers.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on both the normal and the restore path of onCreate, unregistered in
        // onDestroy.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        System.out.println("FirstAcvity --->onDestory");
        // This pairs with the single registerReceiver in initOnReceiver, and it is called before
        // super.onDestroy.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        System.out.println("FirstAcvity --->onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        System.out.println("FirstAcvity --->onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Coming back to this screen, it takes the poller's messages again.
        mDataControl.setControlAlaHandler(mHandler,FragmentChangeActivity.this);
        // Only the fragment selected by mShowFragmentIndex is refreshed. The alarm slot, index 3,
        // has no branch and gets no refresh here.
        if (1 == mShowFragmentIndex) {
            // 区域信息的刷新
            ((AreaFragment) mContent[1]).updateData();
        } else if (2 == mShowFragmentIndex) {
            // 型号信息刷新
            ((AreaFragment) mContent[2]).updateData();
        } else if (0 == mShowFragmentIndex) {
            // 向导模式的刷新
            ((ModeFragment) mContent[0]).updateData();
        }
        
        super.onResume();
    }

    @Override
    protected void onStart() {
        System.out.println("FirstAcvity --->onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        System.out.println("FirstAcvity --->onStop");
        super.onStop();
    }

    /**
     * All four fragments are added to the same content_frame and kept alive, so switching is done
     * by hide and show rather than replace. Each fragment keeps its views and state across
     * switches.
     */
    private void initFragmentView() {
        System.out.println("start initFragmentView");
        mContent[0] = new ModeFragment();
        mContent[1] = new AreaFragment();
        mContent[2] = new StyleFragment();
        mContent[3] = new AlarmFragment();
        System.out.println("initContent successed");
        // Each commit is queued, not run at once. The queue keeps its order, so the hide and show
        // transactions below are applied after these adds.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent[0]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent[1]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent[2]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mContent[3]).commit();
        System.out.println("add fragment successed");

        // 设置左边的菜单栏
        setBehindContentView(R.layout.menu_frame);
        System.out.println("set behindContent successed");
        // The menu frame holds only this fragment, so replace is enough there.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftMenuFragment()).commit();

        // 初始的时候就让区域控显示，其他三个影藏
        int nContentSize = mContent.length;
        // All four are hidden and then only slot 1 is shown, whatever the field's initial 0 said.
        // mShowFragmentIndex is set to match, and the two must stay in step, because switchContent
        // hides mContent[mShowFragmentIndex] before it shows the next slot.
        for(int i = 0; i < nContentSize; i++) {
            getSupportFragmentManager().beginTransaction().hide(mContent[i]).commit();
        }
        getSupportFragmentManager().beginTransaction().show(mContent[1]).commit();
        mShowFragmentIndex = 1;
        // 设置菜单样式
        setMenuAnimation();
        System.out.println("set animation successed");
    }
    
    private void setMenuAnimation() {
        SlidingMenu sm = getSlidingMenu();
        // 启用滑动溢出
        setSlidingActionBarEnabled(true);
        // 设定主菜单的滑动因子
        sm.setBehindScrollScale(0);
        // 设定阴影
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        // The behind offset is how much of the content stays visible at the edge when the menu is
        // fully open.
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // SlidingMenu滑动时的渐变程度
        sm.setFadeDegree(0.35f);

        // In full-screen touch mode a swipe anywhere on the content can open the menu.
        // setSlidingEnabled at the end of the class can switch sliding off.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        if (ZOOM_ANIMATION == SLIDINGANIMATION) {
            sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
                @Override
                public void transformCanvas(Canvas canvas, float percentOpen) {
                    // Zoom grows linearly from 0.75 when closed to 1.0 when open, around the
                    // canvas centre. For example, percentOpen 0.5 gives 0.5*0.25+0.75 = 0.875.
                    float scale = (float) (percentOpen * 0.25 + 0.75);
                    canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
            });
        } else if (SLIDE_ANIMATION == SLIDINGANIMATION) {
            sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
                @Override
                public void transformCanvas(Canvas canvas, float percentOpen) {
                    // Cubic ease-out: scale = (p-1)^3+1, and the menu is pushed down by
                    // height*(1-scale). At p=0 the scale is 0, a full-height shift. At p=0.5,
                    // f=-0.5, f^3=-0.125 and scale is 0.875, an eighth of the height. At p=1 there
                    // is no shift.
                    float f = percentOpen - 1.0f;
                    float scale = f * f * f + 1.0f;
                    canvas.translate(0, canvas.getHeight() * (1 - scale));
                }
            });
        } else if (SCALE_ANIMATION == SLIDINGANIMATION) {
            sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
                @Override
                public void transformCanvas(Canvas canvas, float percentOpen) {
                    // Only the width is scaled by percentOpen, from the left edge. The menu has
                    // zero width when closed and full width when open.
                    canvas.scale(percentOpen, 1, 0, 0);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存登录信息，供重建时重新初始化使用
        outState.putString("userIp", mDataControl.getStringIp());
		// These are the keys onCreate reads back when it restores. Each put must use the same name
		// and type as its matching get.
		outState.putShort("userPort", mDataControl.getPort());
		outState.putBoolean("isRemote", mDataControl.getRemoteLoginState());
		outState.putString("userName", mDataControl.getUserName());
		outState.putString("userPwd", mDataControl.getUserPwd());

        super.onSaveInstanceState(outState);
    }

    /**
     * 根据左侧菜单的选择切换内容
     *
     * @param position 菜单项的位置
     */
    public void switchContent(int position) {
        // position is the left menu item. Positions 3, 4 and 5 return early and skip the
        // showContent at the end; positions 0, 1, 2 and 6 break and then close the menu.
        switch (position) {
            case 0:
            case 1:
                // 1区域控制 0是默认的显示
                getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
                // Menu positions 0 and 1 equal their fragment slots, so the position is stored as
                // the new index directly.
                mShowFragmentIndex = position;
                getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();

                // The refresh is posted 500 ms later on a Handler bound to the calling thread's
                // looper. The runnable reads mShowFragmentIndex when it runs, so a second switch
                // within 500 ms refreshes whichever fragment is visible by then.
                final Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (0 == mShowFragmentIndex) {
                            ((ModeFragment) mContent[mShowFragmentIndex]).updateData();
                        } else if (1 == mShowFragmentIndex) {
                            ((AreaFragment) mContent[mShowFragmentIndex]).updateData();
                        } else if (2 == mShowFragmentIndex) {
                            ((StyleFragment) mContent[mShowFragmentIndex]).updateData();
                        }
                    }
                }, 500);

                break;
            case 2:
                // 2 报警信息
                getSupportFragmentManager().beginTransaction().hide(mContent[mShowFragmentIndex]).commit();
                // Menu position 2 maps to slot 3, the alarm fragment. No position in this switch
                // shows slot 2.
                mShowFragmentIndex = 3;
                getSupportFragmentManager().beginTransaction().show(mContent[mShowFragmentIndex]).commit();
                break;
            case 3:
            {
                // 3 进入用户管理界面
                DataControl.setUserTemp(1);
                // The static user temp value is set to 1 before AccountManageActivity starts. The
                // return keeps the menu open behind the new activity.
                Intent intentAccountActivity = new Intent(FragmentChangeActivity.this, AccountManageActivity.class);
                startActivity(intentAccountActivity);
                return;
            }
            case 4:
                // 4进入设置管理界面
                if (mDataControl.getRemoteLoginState()) {
                    // While logged in remotely, the setup screen is refused with a toast, and the
                    // menu stays open.
                    Toast.makeText(FragmentChangeActivity.this, "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentSetupActivity = new Intent(FragmentChangeActivity.this, SystemSetupActivity.class);
                startActivity(intentSetupActivity);
                return;

            case 5:
                // 刷新数据
                mDataControl.getLoginData();
                // The dialog opens after getLoginData starts the refresh. It is stored in the
                // shared pd field, which handler cases 1 and 2 close.
                pd = ProgressDialog.show(FragmentChangeActivity.this,
                        getString(R.string.progress_text_refreshing_data),
                        getString(R.string.progress_text_alarm_getting_data));
                return;
            case 6:
                // 从菜单进入的话，回到原来的。
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                // Starting the HOME intent sends the app to the background without finishing this
                // activity. exitBy2Click does the same.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
                break;
        }
        // Reached by positions 0, 1, 2 and 6, this slides the menu away to reveal the content.
        getSlidingMenu().showContent();
    }

    /**
     * This static flag is shared by every instance. The first back press sets it, and a timer
     * clears it 2 s later.
     */
    private static Boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back is handled in layers while the area or style fragment is visible. First it ends
        // full-screen camera, then it leaves a control view for the device list, then it closes an
        // open camera view. Only when none of these applies does it fall through to exitBy2Click.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断其他类型里摄像头是否全屏，以及是否是摄像头的界面，如果是返回到本板块
            if (1 == mShowFragmentIndex) {
                if (((AreaFragment) mContent[1]).isCameraFullshow()) {
                    // 判断是否全屏显示
                    ((AreaFragment) mContent[1]).cameraCancelFullshow();
                    return false;
                } else if (!((AreaFragment) mContent[1]).isListViewShow()) {
                    // 判断是否显示所有的设备列表
                    ((AreaFragment) mContent[1]).changeControlView(-1);
                    // changeControlView is passed -1 as is, and only when the device list is not
                    // the view on show.
                    return false;
                } else {
                    if (((AreaFragment)mContent[1]).isCamerashow()) {
                        ((AreaFragment)mContent[1]).cameraCloseView();
                        return false;
                    }
                }
            } else if (2 == mShowFragmentIndex) {
                if (((StyleFragment) mContent[2]).isCameraFullshow()) {
                    ((StyleFragment) mContent[2]).cameraCancelFullshow();
                    return false;
                } else if (!((StyleFragment) mContent[2]).isListViewShow()) {
                    ((StyleFragment) mContent[2]).changeControlView(-1);
                    return false;
                } else {
                    if (((StyleFragment)mContent[2]).isCamerashow()) {
                        ((StyleFragment)mContent[2]).cameraCloseView();
                        return false;
                    }
                }
            }

            exitBy2Click();
        }

        // False is returned for every key, and super.onKeyDown is never called, so the default
        // back handling does not run here.
        return false;
    }

    private void exitBy2Click() {

        Timer tExit = null;
        // The first press arms isExit and schedules its reset; a second press while it is armed
        // sends the app home. Example: presses at 0 s and 1.5 s go home; presses at 0 s and 2.5 s
        // only re-arm, because the timer cleared the flag at 2 s.
        if(isExit == false ) {
            isExit = true; // 准备退出
            // Each arming creates a new Timer. Its task runs on the Timer's own thread and writes
            // the static flag from there.
            tExit = new Timer();
            // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to whichever fragment is visible when the result arrives; requestCode is not
        // looked at. For area and style, codes 101 to 104 all refresh and 1041 restarts the device
        // edit view. For mode, only 110 refreshes. Any result while the alarm slot is shown is
        // ignored.
        if (1 == mShowFragmentIndex) {
            // 区域控制的Fragment发送过来的电器相关信息，进入到区域下面，或者修改，或者删除
            switch (resultCode) {
                case 101:
                    ((AreaFragment) mContent[1]).updateData();
                    break;
                case 102:
                    ((AreaFragment) mContent[1]).updateData();
                    break;
                case 103:
                    ((AreaFragment) mContent[1]).updateData();
                    break;
                case 104:
                    ((AreaFragment) mContent[1]).updateData();
                    break;

                case 1041:
                    ((AreaFragment) mContent[1]).restartDevEditView();
                    break;
                default:
                    break;
            }
        } else if (2 == mShowFragmentIndex) {
            // 型号Fragment的电器列表进入
            switch (resultCode) {
                case 101:
                    ((StyleFragment) mContent[2]).updateData();
                    break;
                case 102:
                    ((StyleFragment) mContent[2]).updateData();
                    break;
                case 103:
                    ((StyleFragment) mContent[2]).updateData();
                    break;
                case 104:
                    ((StyleFragment) mContent[2]).updateData();
                    break;
                case 1041:
                    ((StyleFragment) mContent[2]).restartDevEditView();
                    break;
                default:
                    break;
            }
        } else if (0 == mShowFragmentIndex) {
            // 模式添加界面返回
            switch (resultCode) {
                case 110:
                    ((ModeFragment) mContent[0]).updateData();
                    break;
                default:
                    break;
            }
        }
    }
    
    // 空调事件控制入口

    /**
     * 点击空调控制按钮，
     *
     * @param v
     */
    public void onClickAirControl(View v) {

        // This handler and the device handlers after it, down to onClickLEDControl, forward the
        // View to the area or style fragment by the visible slot. When the mode or alarm slot is
        // visible, the click does nothing.
        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickAirControl(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickAirControl(v);

        }
    }

    // 窗帘事件控制入口
    /**
     * 点击主界面窗帘控制按钮，进入操作
     *
     * view控制 根据mShowFragmentIndex来决定到底调用哪个函数
     */
    public void onClickAutoControl(View v) {

        if (1 == mShowFragmentIndex) {
            ((AreaFragment) mContent[1]).onClickAutoControl(v);
        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickAutoControl(v);

        }
    }

    // 投影事件控制入口
    public void onClickProjectorControl(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickProjectorControl(v);

        } else if (2 == mShowFragmentIndex) {
            ((StyleFragment) mContent[2]).onClickProjectorControl(v);
        }

    }

    // 电动升降幕事件控制入口
    public void onClickWatercontrol(View v) {

        // The routing is the same as above. Only slots 1 and 2 have the matching
        // onClickWatercontrol, so there is no call for other slots.
        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickWatercontrol(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickWatercontrol(v);

        }

    }

    // 背景音乐事件控制入口
    public void onClickMusicControl(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickMusicControl(v);

        } else if (2 == mShowFragmentIndex) {
            ((StyleFragment) mContent[2]).onClickMusicControl(v);
        }

    }

    // 摄像头事件控制入口
    public void onClickCameraShowBtn(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickCameraShowBtn(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickCameraShowBtn(v);

        }

    }

    // 轨道灯
    public void onClickRibbonControl(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickRibbonControl(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickRibbonControl(v);

        }

    }

    // 机架
    public void onClickRackControl(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickRackControl(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickRackControl(v);

        }

    }

    // TV
    public void onClickTvControl(View v) {

        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickTvControl(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickTvControl(v);

        }

    }

    public void onClickLEDControl(View v) {

        // Like the other device handlers, this relies on slots 1 and 2 holding AreaFragment and
        // StyleFragment for the casts to succeed.
        if (1 == mShowFragmentIndex) {

            ((AreaFragment) mContent[1]).onClickLEDControl(v);

        } else if (2 == mShowFragmentIndex) {

            ((StyleFragment) mContent[2]).onClickLEDControl(v);

        }

    }


    /**
     * The mode and alarm handlers call their fragment whichever slot is visible. They rely on
     * initFragmentView having created all four fragments.
     */
    public void onModeAddShow(View v) {
        ((ModeFragment) mContent[0]).onModeAddShow(v);
    }

    public void onModeAbout(View v) {
        ((ModeFragment) mContent[0]).onModeAbout(v);
    }

    public void onAlarmAbout(View v) {
        ((AlarmFragment) mContent[3]).onAlarmAbout(v);
    }

    /**
     * This uses the same slot-based routing as the device handlers, so it has no effect while the
     * mode or alarm fragment is shown.
     */
    public void onAreaAbout(View v) {
        if (1 == mShowFragmentIndex) {
            ((AreaFragment) mContent[1]).onAreaAbout(v);
        } else if (2 == mShowFragmentIndex) {
            ((StyleFragment) mContent[2]).onAreaAbout(v);
        }
    }

    public void setSlidingEnabled(boolean enabled) {
        // This switches only whether the menu can be slid open. The touch mode and transformer set
        // in setMenuAnimation stay as configured.
        getSlidingMenu().setSlidingEnabled(enabled);
    }

}
