/*
 * Drives the area screen of a home-control app: a gallery of areas, a grid of each area's devices,
 * one control panel per device kind, a camera frame and an edit menu. DataControl supplies the
 * area, alarm and mode data and carries the device commands, most of which leave through
 * ElectricSendCmd. ElectricSendCmd wraps a command byte with the system id and the current
 * device's code and factory. Selecting an area in the gallery sets mCurrentArea and loads that
 * area's grid adapter. Tapping a grid cell toggles the device, while a long press sets
 * mCurrentElecIndex and opens its panel through changeControlView. overTurnFlag and DataControl's
 * static area/device mode record whether the list or a panel is up; panel handlers dispatch on
 * view id and go back with changeControlView(-1), and alarm linkage uploads report back on
 * mDataControlHandler.
 */
package com.rh.main.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.bratetor.data.DeviceData;
import com.bratetor.data.ModeData;
import com.bratetor.data.SmartHomeLog;
import com.rh.main.R;
import com.rh.main.activity.AboutUsActivity;
import com.rh.main.activity.AreaAddActivity;
import com.rh.main.activity.AreaEditActivity;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.DeviceEditActivity;
import com.rh.main.view.DialView;
import com.rh.main.view.ViewCamera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFragment extends Fragment
{
	private ImageView aboutImage;								// 关于信息
	/**
	 * Created anew in each onCreateView and given mDataControlHandler, so the click handlers here
	 * only work once onCreateView has run.
	 */
	public DataControl mDataControl;							// 数据控制对象
	/**
	 * One full turn of the dial; dividing the pointer angle by it maps 0..2π onto 0..1, as
	 * changeColor and changeBrightness do.
	 */
	private static final double DOUBLE_PI = Math.PI * 2;		// 2π
	/**
	 * Translations in getLeftIn, getLeftOut and showListView are measured in parent sizes, so 1.0
	 * means one full parent width or height.
	 */
	private static int relativeType = Animation.RELATIVE_TO_PARENT;// 动画类型标记
	/**
	 * Used by the slide and scale sets; showListView sets 400 ms on its own set instead.
	 */
	private static int animDuration = 300;						// 动画时长标记
	/**
	 * Replaced by each updateGallery call that finds areas; the gallery's selection listener calls
	 * setSelectItem on it.
	 */
	private ImageAdapter galleryAdapter;						// gallery adapter

	// 基本UI元件
	private TextView mTextName,mAreaText;						// 区域名字
	/**
	 * Its background switches between the home and back icons to show whether the list or a panel
	 * is up; a click finishes the activity from the list and otherwise returns to it.
	 */
	private Button mLeftButton;									// 切换功能
	private RelativeLayout mEditButton;							// 编辑按钮
	private RelativeLayout mCameraButton;						// 视频
	private RelativeLayout mRightSetting;						// 设备编辑
	/**
	 * Looked up with the same id as mTextName, so both fields refer to the same title view.
	 */
	public TextView mTitleText;									// title

	private Gallery mGalleryFlow;								// 区域缩略图列表
	private GridView mListView;									// 功能列表
	/**
	 * Built in initView with mHandler, so its 201 and 202 messages hide or resize the camera frame
	 * of this fragment.
	 */
	public ViewCamera mViewCamera;								// camera view
	/**
	 * Refreshed by updateData; the area and device lookups here index it by mCurrentArea and a
	 * device position within that area.
	 */
	public DeviceData mAreaData;								// 所有区域与设备信息
	/**
	 * One adapter per area, in area order, so get(mCurrentArea) is the grid of the selected area;
	 * updateAreaGrid and updateAreaList rebuild it whole.
	 */
	private ArrayList<lvButtonAdapter> mAreaListAdapter = null;	// 外围设备列表数据源
    /**
     * True while a device panel is meant to be up; changeControlView flips it on each call, and
     * the gallery and camera paths read it to decide whether to leave or rebuild the panel.
     */
    private boolean overTurnFlag = false;						// 翻转标识，默认识别为区域翻控制
	/**
	 * Toggled by onShowCameraSetView; true sizes the camera frame to the whole screen, false to
	 * mCameraHight.
	 */
	private boolean mShowCameraSetState = false;				// 是否显示预置点设置
	/**
	 * ORed into the command while a panel's code mode is on. As a byte it is -128 and widens to
	 * int with sign extension, but the cast back to byte keeps only the low eight bits: air button
	 * one sends 0x3E normally and 0xBE in code mode.
	 */
	private byte mCodeDataByte = (byte)0x80;					// 编码器高位数据
	
	private RelativeLayout mAreaFrameCameraView;				// camera view
	private RelativeLayout mAreaFrameView,mAreaFrameTitleView;	// area frame
	
    /**屏幕宽度**/
    private int mSystemWidth,mSystemHight,mCameraHight;
	
	// 控制具体设备功能
    private LinearLayout mAutoControlView;						// 控制单一电器设备
    private LinearLayout mAirControlView;						// 空调
    private LinearLayout mLEDControlView;						// 控制LED灯
    private LinearLayout mControlView;							// 控制多媒体与灯光哪个设备
    private final int AUTO_VIEW = 0;
    private final int AIR_VIEW = 1;
    private final int TV_VIEW = 2;
    private final int RIBBON_VIEW = 3;
    private final int RACK_VIEW = 4;
    private final int ALARM_VIEW = 5;
    private final int WATER_VIEW = 6;
    
	/**
	 * Indexed by device type in the auto panel; mDevControlCloseImages holds the same types in
	 * their closed look.
	 */
	private TypedArray mDevControlImages;						// 控制界面内的设备图标
	private TypedArray mDevControlCloseImages;					// 设备关闭状态下图标
	/**
	 * Read only by updateAreaList; updateAreaGrid and the grid rows take their icons from
	 * mDevTypeOpenImages.
	 */
	private TypedArray mDevTypeImages;							// 外围设备图标 分别对应关闭与开启	
	private TypedArray mDevTypeOpenImages;						// 外围设备开启图标列表
	/**
	 * Unselected gallery thumbnails, indexed by each area's image index; the selected area draws
	 * from mAreaTypeImagesNomarl instead.
	 */
	public TypedArray mAreaTypeImages;							// 区域图标列表，按区域缩略图列表界面风格显示
	public TypedArray mAreaTypeImagesNomarl;					// 区域图标列表，按区域缩略图列表界面风格显示
	    
	/**
	 * Code mode of the projector panel; showControlView resets it to false each time the panel
	 * opens.
	 */
	private boolean mProjectorCodeState;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	private int mCurrentArea = 0;								// 当前区域
	private int mCurrentDevType;								// 当前控制设备类型
	private int mCurrentDevState;								// 当前控制设备状态
	/**
	 * Position, within the current area, of the device that ElectricSendCmd targets; grid taps and
	 * long presses set it, showControlView does not.
	 */
	private int mCurrentElecIndex = 0;
	
    private DialView mDialView;
    private SeekBar mDevSeekBar;
    private ImageView mDevImage;								// 当前设备
    private RelativeLayout mDevClose,mDevOpen,mDevCode,mDevStop,mDevReturn;		// 关，开，编码，停，返回
    /**
     * Checked means a dial turn picks a colour; unchecked means it sets brightness.
     */
    private CheckBox mColorSwitch;

	//定义关于空调控制的相关变量
	private RelativeLayout mAirTopView;
	/**
	 * Mode icons, indexed by each mode's image index when the alarm spinner rows are drawn.
	 */
	private TypedArray mModeImagesIdArray;
	/**
	 * Created for each alarm upload; the failure branches of the upload close it, and so do the
	 * 5014 and 5015 results.
	 */
	private ProgressDialog mProgressDialog;
	
	private ListView mPopupListView;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindowAirEdit;
	/**
	 * Refreshed together with mAreaData and mModeData in updateData.
	 */
	public AlarmData mAlarmData;
	public ModeData mModeData;
	
	private ImageView mAirImage;								// 空调
	private TextView mAirText;									// 空调文字
	/**
	 * Nine learnable air keys; their texts are the names kept in mAreaData, and key i is paired
	 * with command 0x3E + i.
	 */
	private Button[] mAirBtn = new Button[9]; 					// 空调编辑
	private String[] mAirBtnText = { "16℃", " 18℃", " 20℃",   // 空调
										" 22℃", " 24℃", " 26℃",
										"加热24℃", "加热26℃", "加热28℃" };
	private EditText mAirNameEdit;
	private Button mAirNameSave;
	/**
	 * While true, air commands carry the high bit and a long press does not open the rename popup.
	 */
	private boolean mAirCodeState = false;
	/**
	 * The key the rename popup edits; set by onLongClickAirBtn and read when saving.
	 */
	private int mAirEditBtnIndex;
	
	// 用于控制多媒体
    private LinearLayout mMusicControlView;						// 多媒体
    private Button mMusicBtnSoundPlus,mMusicBtnSoundMinus,mMusicBtnInOut,
	    					mMusicBtnFastForword,mMusicBtnFastBackword,
	    						mMusicBtnMenu,mMusicBtnShow;	// 多媒体控制按钮
    
	// tv控制全局变量
    private LinearLayout mTvControlView;
    private RelativeLayout mTvControlDigtal, mTvControlMenu;
    private Button mTvBtnVideoPlus,mTvBtnVideoMinus,
					mTvBtnSoundPlus,mTvBtnSoundMinus,
						mTvBtnBack,mTvBtnMenu,
							mTvBtnMainPage,mTvBtnNoSound,
								mTvBtnSetting;
    private Button mTvBtnMenuChange;                    // 菜单切换按钮
    private Button mTvBtnStar;                          // 星星
    private Button[] mTvBtnNum = new Button[10];        // 数字面板
	private boolean mMusicCodeState = false;
	private boolean mTvCodeState = false;
	
    // 调光灯控制
    private LinearLayout mRibbonControlView;			// 调光灯界面
    private ImageView mRibbonImage;						// 调光灯图标
    private TextView mRibbonText,mRibbonLightText,mRibbonSpeedText;	// 调光灯文字
    private SeekBar mRibbonSpeedBar,mRibbonLightBar;
    /**
     * Mode names from resources; mRibbonModeState indexes them and wraps to 0 at their length.
     */
    private String[] mRibbonMode;                        // mRibbonMode数据资源
    private int mRibbonModeState = 0,mRibbonLightCount = 0,mRibbonSpeedCount = 0;
    
    //投影仪控制
    private LinearLayout mProjectorControlView;			// 控制投影仪
    private Button mProjectorBtnBack,mProjectorBtnMainPage,mProjectorBtnMenu;
    
    // 晾衣机控制
    private LinearLayout mRackControlView;				// 晾衣机界面
    private ImageView mRackImage;						// 晾衣机图片
    private TextView mRackText;
    
    // 饮水机控制
    private LinearLayout mWaterControlView;				// 饮水机界面
    private ImageView mWaterImage;						// 饮水机图片
    private TextView mWaterText;
    
    // 报警器控制
    private RelativeLayout mAlarmControlView;			// 报警器界面
    private Button mAlarmReturn;						// 报警联动设置确认
    private RelativeLayout mAlarmSetAlarm,mAlarmSetAthomeAlarm,mAlarmSetDisAlarm;		// 报警器设置
    private int mEditDevPosition = 0;
    /**
     * Checked links a mode to the alarm zone; unchecked uploads 255 and, on success, stores -1.
     */
    private CheckBox mAlarmModeCheck;					// 报警联动模式
    private Spinner mAlarmModeSp;						// Spinner
	
	// 编辑设备对话框变量
	private Spinner mSpDevEditArea,mSpDevEditFactory;   // 设备编辑，区域的选择确定，设备厂商的选择
	private EditText mTvDevEditName;                    // 设备的名称的编辑 
	
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    
    // 彩灯处理句柄
    @SuppressLint("HandlerLeak") 
    private Handler mLEDHandler = new Handler()
        {
    	@Override
    	public void handleMessage(Message msg)
    	{
    	    super.handleMessage(msg);
    	    // Only what 1 is acted on; it arrives through the handler given to the dial view in
    	    // initLedControlView.
    	    switch (msg.what)
                {
                case 1:
                    // 获取当前角度值
                    double angle = mDialView.getPointerAngle();
                    if (mDialView != null) {
                        // The switch gives the same angle its meaning: a colour sent as an RGB
                        // triple with 0xF2, or a brightness sent with 0xF3.
                        if(mColorSwitch.isChecked())
                        	changeColor(angle);
                        else
                            changeBrightness(angle);
                    }
                    break;
                default:
                    break;
                }
    	}
        };
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		// Inflated first because initView and the update methods look their views up inside this
		// root.
		mAreaFrameView = (RelativeLayout) inflater.inflate(
			R.layout.area_frame, container, false);
		
		// Must exist before updateData, which reads the remote login state and the area, alarm and
		// mode data from it; upload results come back on mDataControlHandler.
		mDataControl = new DataControl();
		mDataControl.setControlHandler(mDataControlHandler, getActivity());
		
		// Order matters: InitArray creates mAreaListAdapter and the icon arrays, initView finds
		// the views that the popups and updateData touch, and updateData fills the spinner, grid
		// adapters and gallery last.
		InitArray();                    // 初始化数组
		initView();                     // 初始化视图
		initPopupWindow();              // 初始化编辑区地电器的popupwindow
		initAirEditPopupWindow();
		initLedControlView();			// 初始化智能灯的view
		updateData();
		changeFragmentViewInfo();
		return mAreaFrameView;
	}
    
    public void changeFragmentViewInfo(){
    	
    }
        
    // 彩灯界面初始化
    private void initLedControlView() {        
        // Inflates a fresh LED panel, replacing the one initView already added to mControlView;
        // this one enters mControlView only when showControlView adds it for type 5.
        mLEDControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_led, null);
        // 视图
        mDialView = (DialView)mLEDControlView.findViewById(R.id.dialview);
        // The dial reports through mLEDHandler, which turns the pointer angle into a colour or
        // brightness command.
        mDialView.setHandler(mLEDHandler);
        // 开关彩色
        mColorSwitch = (CheckBox)mLEDControlView.findViewById(R.id.color_switch);
        // A change redraws the dial plate and sends the 0xF1 mode command at once.
        mColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDialView.setColorPlate(isChecked);
                switchColorMode(isChecked);
            }
        });
        // Matches the plate to the switch's starting state; no command is sent here.
        mDialView.setColorPlate(mColorSwitch.isChecked());
     }
	
	/**
	 * 有关数组的初始化操作
	 */
    @SuppressLint("Recycle")
	private void InitArray(){
    	
    	// 功能图标初始化
		mDevTypeImages = getResources().obtainTypedArray(R.array.dev_type_press_images);//外围设备按下图标
		mDevTypeOpenImages = getResources().obtainTypedArray(R.array.dev_type_images);//外围设备图标
		mDevControlImages = getResources().obtainTypedArray(R.array.dev_control_images);//控制界面图片
		mDevControlCloseImages = getResources().obtainTypedArray(R.array.dev_control_close_images);//控制界面关闭图片
		mAreaTypeImages = getResources().obtainTypedArray(R.array.area_type_home_press_images);//区域按下图标
		mAreaTypeImagesNomarl = getResources().obtainTypedArray(R.array.area_type_home_normal_images);//正常的区域的图标
		mModeImagesIdArray = getResources().obtainTypedArray(R.array.mode_image);
		// Starts empty and is filled by updateAreaGrid; showListView and the device handlers call
		// get(mCurrentArea) on it directly, so an area needs its adapter before it is shown.
		mAreaListAdapter = new ArrayList<lvButtonAdapter>();
    }
    
	/**
	 * 初始化数据
	 */
	public void initView(){
		
		// The header views all live in mAreaFrameView, so initView only works after onCreateView
		// has inflated it.
		mLeftButton = (Button) mAreaFrameView
			.findViewById(R.id.area_frame_menu_btn);//区域按钮
		aboutImage = (ImageView) mAreaFrameView
		.findViewById(R.id.area_buttom_what);//设备信息按钮
		mTextName = (TextView) mAreaFrameView
		.findViewById(R.id.area_frame_menu_text);//头部的区域按钮
		mRightSetting = (RelativeLayout) mAreaFrameView
		.findViewById(R.id.area_control_top_right);//编辑按钮
		mAreaFrameTitleView = (RelativeLayout) mAreaFrameView
		.findViewById(R.id.area_frame_title);//得到区域界面的标题
		mEditButton = (RelativeLayout) mAreaFrameView
		.findViewById(R.id.area_frame_menu_edit_btn);//区域编辑按钮
		mCameraButton = (RelativeLayout) mAreaFrameView
       	.findViewById(R.id.area_frame_camera_btn);//视频显示点击
				
		// 监听头部左边区域按钮
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DataControl.areaDevControl is 1 while the area list is up and 2 while a device
				// panel is up (set in showControlView); from the list the button closes the
				// activity.
				if(DataControl.areaDevControl == 1){
					getActivity().finish();
				}else{
					DataControl.setAreaDevControl(1);//1代表区域选择
					mTextName.setText("区域控制");
					mLeftButton.setBackgroundResource(R.drawable.btn_main_home_press);
					mRightSetting.setVisibility(View.VISIBLE);
					// -1 names no device; with overTurnFlag set this slides back to the list.
					changeControlView(-1);
				}
			}
		});
		
		// 监听头部的编辑按钮
		mEditButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Editing is refused during a remote login, before the menu is shown.
				if(mDataControl.getRemoteLoginState()){
					Toast.makeText(getActivity(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
				}else{
					// Shown only when not already open, anchored under the edit button.
					if(!mPopupWindow.isShowing()){
						mPopupWindow.showAsDropDown(mEditButton, 0, 0);
					}
				}
			}
		});

		// 区域缩略图与设备列表
		mGalleryFlow = (Gallery) mAreaFrameView
		.findViewById(R.id.area_frame_mainView_gallery_old);
		mListView = (GridView) (mAreaFrameView.findViewById(R.id.area_frame_gridview));
		mAreaText = (TextView) mAreaFrameView.findViewById(R.id.area_frame_text);
        
        mTitleText = (TextView) mAreaFrameView.findViewById(R.id.area_frame_menu_text);
        // Every device panel is added here once; showControlView later empties this container and
        // adds back only the panel for the chosen device type.
        mControlView = (LinearLayout) mAreaFrameView.findViewById(R.id.area_frame_controlView);//得到选择点击后，界面的功能按钮显示
        // 各设备的控制界面
        mAutoControlView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.control_auto, null);
        mLEDControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_led, null);
        mAirControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_air, null);
        mTvControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_tv, null);
        mProjectorControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_projector, null);
        mMusicControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_music, null);
        mRibbonControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_ribbon, null);
        mRackControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_rack, null);
        mWaterControlView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.control_water, null);
        mAlarmControlView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.control_alarm, null);
        mControlView.addView(mAutoControlView);
        mControlView.addView(mLEDControlView);
        mControlView.addView(mAirControlView);
        mControlView.addView(mTvControlView);
        mControlView.addView(mMusicControlView);
        mControlView.addView(mRibbonControlView);
        mControlView.addView(mProjectorControlView);
        mControlView.addView(mRackControlView);
        mControlView.addView(mAlarmControlView);
        mControlView.addView(mWaterControlView);
        
        // Shared listener for the auto panel's bar; all three callbacks are empty, so moving that
        // bar sends nothing.
        SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        };
        
        mDevSeekBar = (SeekBar)mAutoControlView.findViewById(R.id.auto_seekbar);
        // The auto panel's bar runs 0..100 and starts at 30.
        mDevSeekBar.setMax(100);
        mDevSeekBar.setProgress(30);
        mDevSeekBar.setOnSeekBarChangeListener(osbcl);
        mDevImage = (ImageView)mAutoControlView.findViewById(R.id.auto_dev_image);
        mDevStop = (RelativeLayout)mAutoControlView.findViewById(R.id.auto_dev_stop_image);
        mDevClose = (RelativeLayout)mAutoControlView.findViewById(R.id.auto_dev_close_image);
        mDevOpen = (RelativeLayout)mAutoControlView.findViewById(R.id.auto_dev_open_image);
        mDevCode = (RelativeLayout)mAutoControlView.findViewById(R.id.auto_dev_code_image);//编码器
        mDevReturn = (RelativeLayout)mAutoControlView.findViewById(R.id.auto_dev_return_image);
        // 空调
        this.initAirViewItem();
        // 电视
        this.initTvViewItem();
        // 调光灯
        this.initRibbonViewItem();
        // 音乐
        this.initMusicViewItem();
        // 投影仪
        this.initProjectorViewItem();
        // 晾衣机
        mRackImage = (ImageView)mRackControlView.findViewById(R.id.rack_image);
        mRackText = (TextView)mRackControlView.findViewById(R.id.rack_control_text);
        // The rack and water panels get fixed images; their text lines are the only state they
        // show.
        mRackImage.setImageResource(R.drawable.rack_image);
        // 饮水机
        mWaterImage = (ImageView)mWaterControlView.findViewById(R.id.water_image);
        mWaterText = (TextView)mWaterControlView.findViewById(R.id.water_control_text);
        mWaterImage.setImageResource(R.drawable.waterbg);
        // 报警器
        mAlarmReturn = (Button)mAlarmControlView.findViewById(R.id.alarm_return);
        mAlarmSetAlarm = (RelativeLayout)mAlarmControlView.findViewById(R.id.alarm_setalarm);//布防
        mAlarmSetAthomeAlarm = (RelativeLayout)mAlarmControlView.findViewById(R.id.alarm_setathomealarm);//在家布防
        mAlarmSetDisAlarm = (RelativeLayout)mAlarmControlView.findViewById(R.id.alarm_setdisalarm);//撤防
        // 上传报警联动模式
        mAlarmReturn.setOnClickListener(new View.OnClickListener() {
            
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
            	// Uploading a linkage is an edit, so it is blocked during a remote login, like the
            	// area edit menu.
            	if(mDataControl.getRemoteLoginState()){
					Toast.makeText(getActivity(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
				}else{
	                // The dialog cannot be cancelled; it closes on a failure below or when
	                // mDataControlHandler gets 5014 or 5015.
	                mProgressDialog = new ProgressDialog(getActivity());
	                mProgressDialog.setTitle(getString(R.string.title_dev_edit));
	                mProgressDialog.setMessage(getString(R.string.toast_text_uploading_data));
	                mProgressDialog.setCancelable(false);
	                mProgressDialog.show();
	                byte[] nChangeMode ;
	                // 将报警器模式转成本地模式索引
	                if(mAlarmModeCheck.isChecked()){
						// With linkage on, the spinner position is turned into the mode's index
						// through mModeData; with it off, 255 is passed. Both use the alarm zone
						// of the device at mCurrentElecIndex.
						nChangeMode = mAlarmData.getModeChangeAlarmInfo(mModeData.getModeIndex(mAlarmModeSp.getSelectedItemPosition()),mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex));
					}else{
						nChangeMode = mAlarmData.getModeChangeAlarmInfo(255,mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex));
					}
	                // A first byte of -1 from getModeChangeAlarmInfo is taken as missing id data,
	                // and so is a negative zone; both close the dialog with the same toast and
	                // send nothing.
	                if(nChangeMode[0] != -1){	
	                    int nAlarmZone = mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex);
	                    if(nAlarmZone>=0){
	                        // Only this branch leaves the dialog open, waiting for the result
	                        // message.
	                        mDataControl.setAlarmZoneInfo(nChangeMode,nAlarmZone);
	                    }else{
	                        Toast.makeText(getActivity(), "id数据不完整,请重新编写id或刷新数据", Toast.LENGTH_SHORT).show();
	                        mProgressDialog.dismiss();
	                    }
	                }else{
	                    Toast.makeText(getActivity(), "id数据不完整,请重新编写id或刷新数据", Toast.LENGTH_SHORT).show();
	                    mProgressDialog.dismiss();
	                }
				}
            }
        });
        mAlarmSetAlarm.setOnClickListener(new View.OnClickListener()
        {
            
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                // The return value decides the toast at once: above 0 counts as success. The three
                // alarm buttons differ only in the byte they pass and the strings they show.
                if(mDataControl.ArmOrDisarm((byte)0x42) > 0){
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_alarm_successed), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_alarm_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAlarmSetAthomeAlarm.setOnClickListener(new View.OnClickListener()
        {
            
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                if(mDataControl.ArmOrDisarm((byte)0x44) > 0){
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_at_home_alarm_successed), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_at_home_alarm_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAlarmSetDisAlarm.setOnClickListener(new View.OnClickListener()
        {
            
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                if(mDataControl.ArmOrDisarm((byte)0x41) > 0){
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_disalarm_successed), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.text_disalarm_failed), Toast.LENGTH_SHORT).show();
                }
            }
            
        });
        mAlarmModeSp = (Spinner)mAlarmControlView.findViewById(R.id.control_alarm_mode_spinner);
        mAlarmModeCheck = (CheckBox)mAlarmControlView.findViewById(R.id.control_alarm_mode_checkbox);//联动模式开关
        /**获取屏幕宽度**/
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read once here; the camera frame sizes here and in onShowCameraSetView
        // use these values.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSystemWidth = dm.widthPixels;
        mSystemHight = dm.heightPixels;
        // A 16:9 picture height plus 120 px, with integer division first: a width of 1080 gives
        // 1080/16 = 67, times 9 = 603, plus 120 = 723.
        mCameraHight = mSystemWidth/16*9 + 120;
        
        // ViewCamera gets mHandler, so its 201 and 202 messages reach this fragment.
        mViewCamera = new ViewCamera(getActivity(),mHandler,mSystemWidth,mSystemHight);
        mViewCamera.initCameraView();
        mAreaFrameCameraView = (RelativeLayout) mAreaFrameView.findViewById(R.id.area_frame_camera_view);
        // The camera's sliding view sits inside this frame, which starts hidden at the 16:9
        // height.
        mAreaFrameCameraView.addView(mViewCamera.getSlidingView());
        // 设置摄像视图的显示
        android.widget.RelativeLayout.LayoutParams nLp = new RelativeLayout.LayoutParams(mSystemWidth, mCameraHight);
        mAreaFrameCameraView.setLayoutParams(nLp);
        mAreaFrameCameraView.setVisibility(View.GONE);
	}
	
    // 摄像头界面消息处理
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler()
        {
    	@Override
    	public void handleMessage(Message msg) {
    	    // 201 hides the frame and returns it to the small size: mShowCameraSetState is set
    	    // true so that the toggle in onShowCameraSetView turns it false. 202 only toggles
    	    // between full screen and the small size.
    	    switch (msg.what)
                {
                case 201:
                    onHideCameraView();
                    mShowCameraSetState = true;
                    onShowCameraSetView();
                    break;
                case 202:
                    onShowCameraSetView();
                    break;
                default:
                    break;
                }
    	}
        };
    
    
	// 报警联动设置结果处理
	@SuppressLint("HandlerLeak")
	private Handler mDataControlHandler = new Handler()
	{
	    @SuppressLint("ShowToast")
        @Override
	    public void handleMessage(Message msg)
	    {
	        switch (msg.what)
                {
                // The upload succeeded. This records the linked mode for the zone locally: the
                // index of the mode at the spinner position, as uploaded, or -1 when linking is
                // off. It then closes the dialog opened by the upload click and returns to the
                // area list.
                case 5014:
                    if(mAlarmModeCheck.isChecked()){
                        mAlarmData.setAlarmZoneModeIndex(mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex), mModeData.getModeIndex(mAlarmModeSp.getSelectedItemPosition()));
                    }else{
                        mAlarmData.setAlarmZoneModeIndex(mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex), -1);
                    }
                    mProgressDialog.dismiss();
                    changeControlView(-1);
                    Toast.makeText(getActivity(), getString(R.string.text_alarm_linkage_mode_set_successed), Toast.LENGTH_SHORT).show();
                    break;
                // A failed upload keeps the panel open and the stored linkage unchanged; only the
                // dialog closes.
                case 5015:
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.text_alarm_linkage_mode_set_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
	    }
	};
	
	/**
	 * 操作空调按钮的数据
	 * @param nBtnIndex 操作的按钮的下标
	 */
	private void onLongClickAirBtn(int nBtnIndex)
	{
	    // The index is stored before the popup opens so the save handler knows which label to
	    // replace.
	    mAirEditBtnIndex = nBtnIndex;
	    // 在输入框中添加现在空调的值
	    mAirNameEdit.setText(mAirBtn[mAirEditBtnIndex].getText().toString());
	    // In code mode a long press does nothing, and a popup that is already open is left as it
	    // is.
	    if(!mPopupWindowAirEdit.isShowing() && !mAirCodeState){
	        mPopupWindowAirEdit.showAsDropDown(mAirImage, 0, 0);
	    }
	    
	}
	
	/**
	 * 初始化弹出窗口
	 */
	public void initPopupWindow()
	{

		// 初始化弹出窗口数据
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window,null);
	    // Rows come from getPopupWindowData in the order edit area, add area, edit device, add
	    // device, which the position switch below relies on.
	    SimpleAdapter adapter = new SimpleAdapter(getActivity(), getPopupWindowData(),R.layout.popup_item, new String[] { "text" },new int[] { R.id.popup_item });
		mPopupListView = (ListView) view.findViewById(R.id.popup_listview);
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Positions 0, 2 and 3 need at least one area: with none, a toast shows and the
				// popup stays open. Adding an area has no such check.
				switch (position) {
				case 0:
				    // 区域编辑
				    if(mAreaData.getAreaSize() == 0){
				        Toast.makeText(getActivity(), getString(R.string.text_add_area_data),Toast.LENGTH_SHORT).show();
                    }else{
                        // Each screen starts for a result with its own request code; device edit
                        // and device add both use 103.
                        startActivityForResult(new Intent(getActivity(), AreaEditActivity.class), 101); 
                        mPopupWindow.dismiss();
                    }
				    break;
				case 1:
				    // 添加区域
					startActivityForResult(new Intent(getActivity(),AreaAddActivity.class), 102);
					mPopupWindow.dismiss();
					break;
				case 2:
				    // 设备编辑
			          if(mAreaData.getAreaSize() == 0){
	                        Toast.makeText(getActivity(), getString(R.string.text_add_area_data),Toast.LENGTH_SHORT).show();
	                    }else{
	                        startActivityForResult(new Intent(getActivity(), DeviceEditActivity.class), 103);
	                        mPopupWindow.dismiss();
	                    }
				    break;
				case 3:
				    // 添加设备
				    if(mAreaData.getAreaSize() == 0){
				        Toast.makeText(getActivity(), getString(R.string.text_add_area_data),Toast.LENGTH_SHORT).show();
				    }else{
				        startActivityForResult(new Intent(getActivity(), DeviceAddActivity.class), 103);
				        mPopupWindow.dismiss();
				    }
				    break;
				default:
					break;
				}
			}
		});
		// 400 px wide; outside-touchable with a background, and focusable, so a tap elsewhere or
		// the back key closes it.
		mPopupWindow = new PopupWindow(view,400,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));				
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	
    // 投影仪控制按键
    private void initProjectorViewItem()
    {
        // Only these three keys are kept, because their text colours follow code mode; the
        // projector keys are handled by id in onClickProjectorControl.
        mProjectorBtnBack = (Button)mProjectorControlView.findViewById(R.id.projector_back);
        mProjectorBtnMainPage = (Button)mProjectorControlView.findViewById(R.id.projector_mainpage);
        mProjectorBtnMenu = (Button)mProjectorControlView.findViewById(R.id.projector_menu);
    }


    // 多媒体控制界面处理
    private void initMusicViewItem()
    {
        // Kept for code-mode colouring, like the projector keys; the commands are chosen by id in
        // onClickMusicControl.
        mMusicBtnFastForword = (Button)mMusicControlView.findViewById(R.id.music_fast_forward);		// 快进
        mMusicBtnFastBackword = (Button)mMusicControlView.findViewById(R.id.music_fast_backward);	// 快退
        mMusicBtnSoundMinus = (Button)mMusicControlView.findViewById(R.id.music_sound_minue);		// 减音量
        mMusicBtnSoundPlus = (Button)mMusicControlView.findViewById(R.id.music_sound_add);			// 加音量
        mMusicBtnInOut = (Button)mMusicControlView.findViewById(R.id.music_in_out);				// 类似输入
        mMusicBtnMenu = (Button)mMusicControlView.findViewById(R.id.music_menu);					// 菜单
        mMusicBtnShow = (Button)mMusicControlView.findViewById(R.id.music_show);				
    }


    // 调光灯界面处理
    private void initRibbonViewItem()
    {
        mRibbonImage = (ImageView)mRibbonControlView.findViewById(R.id.ribbon_image);
        mRibbonImage.setImageResource(R.drawable.ribbon_image);
        mRibbonText = (TextView)mRibbonControlView.findViewById(R.id.ribbon_control_text);
        mRibbonSpeedBar = (SeekBar)mRibbonControlView.findViewById(R.id.ribbon_speed_seekbar);
        mRibbonLightBar = (SeekBar)mRibbonControlView.findViewById(R.id.ribbon_light_seekbar);
        mRibbonLightText = (TextView)mRibbonControlView.findViewById(R.id.ribbon_light_text);
        mRibbonSpeedText = (TextView)mRibbonControlView.findViewById(R.id.ribbon_speed_text);
        // Mode names for the switch key; mRibbonModeState indexes them.
        mRibbonMode = getResources().getStringArray(R.array.ribbon_mode);
		//调节led的速度
        mRibbonSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The speed is sent once, when the finger lifts, not on every step of the bar.
                ElectricSendCmd((byte)0xF2, (byte)mRibbonSpeedCount);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
            {
                // The label shows the bar's position, but the stored value is inverted: progress
                // 30 stores 70 in mRibbonSpeedCount, which is what 0xF2 then carries.
                mRibbonSpeedText.setText(getString(R.string.text_speed) + progress + "%");
                mRibbonSpeedCount = 100 - progress;
            }
        });

        // 调节led的亮度
        mRibbonLightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Brightness is sent on release with the bar's value as it is, e.g. progress 45
                // sends 45 with 0xF3.
                ElectricSendCmd((byte)0xF3,(byte)mRibbonLightCount);
            }

            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                
            }

            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
            {
                mRibbonLightText.setText(getString(R.string.text_light) + progress + "%");
                mRibbonLightCount = progress;
            }
        });
    }
	
    
    /**
     * 初始化空调编辑按钮弹出界面
     */
    private void initAirEditPopupWindow(){
        // 初始化弹出窗口数据
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_air_btn_edit, null);		
        mAirNameSave = (Button) view.findViewById(R.id.air_btn_save);
        mAirNameSave.setOnClickListener(new View.OnClickListener() {
    		@SuppressLint("ShowToast")
			@Override
    		public void onClick(View v){
                // Starts from all nine current labels, so the upload carries the full set with
                // only the edited slot changed.
                String[] nBtnName = {
                			mAirBtn[0].getText().toString(),
                			mAirBtn[1].getText().toString(),
                			mAirBtn[2].getText().toString(),
                			mAirBtn[3].getText().toString(),
                			mAirBtn[4].getText().toString(),
                			mAirBtn[5].getText().toString(),
                			mAirBtn[6].getText().toString(),
                			mAirBtn[7].getText().toString(),
                			mAirBtn[8].getText().toString(),
                		};
                nBtnName[mAirEditBtnIndex] = mAirNameEdit.getText().toString();
                int nError;
    		    // mAreaData packs the whole name set for the current device; whether names already
    		    // exist decides between an edit keyed by the device code and a first add.
    		    byte[] nAirBtnNameData = mAreaData.getEditAirBtnNameData(mCurrentArea, mCurrentElecIndex, nBtnName);
    		    boolean nIsAirBtnNameExist = mAreaData.isAirBtnNameExist(mCurrentArea, mCurrentElecIndex);
    		    if(nIsAirBtnNameExist){
    		        nError = mDataControl.EditAirName(nAirBtnNameData,mAreaData.getElectricCode(mCurrentArea, mCurrentElecIndex));
    		    }else{
    		        nError = mDataControl.AddAirName(nAirBtnNameData);
    		    }
    		    // -1 is the failure result, and only on success are the button and mAreaData
    		    // updated.
    		    if(nError != -1){
    		        mAirBtn[mAirEditBtnIndex].setText(mAirNameEdit.getText().toString());
    		        mAreaData.updateAirBtnName(mCurrentArea, mCurrentElecIndex, nBtnName);
    		        Toast.makeText(getActivity(), getString(R.string.text_change_air_btn_successed), Toast.LENGTH_SHORT).show();
    		    }else{
                    Toast.makeText(getActivity(), getString(R.string.text_change_air_btn_failed), Toast.LENGTH_SHORT).show();
    		    }
    		    // The popup closes on success and on failure alike.
    		    mPopupWindowAirEdit.dismiss();
    		}
        });
        mAirNameEdit = (EditText) view.findViewById(R.id.air_btn_edit);
        mPopupWindowAirEdit = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowAirEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal));				
        mPopupWindowAirEdit.setOutsideTouchable(true);
        mPopupWindowAirEdit.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindowAirEdit.update();
        mPopupWindowAirEdit.setTouchable(true);
        mPopupWindowAirEdit.setFocusable(true);
    }

    // 初始化电视界面的各个功能按键
	private void initTvViewItem()
    {
		// 实体按键初始化
    	mTvBtnVideoPlus = (Button)mTvControlView.findViewById(R.id.tv_video_add);
    	mTvBtnVideoMinus = (Button)mTvControlView.findViewById(R.id.tv_video_minue);
    	mTvBtnSoundMinus = (Button)mTvControlView.findViewById(R.id.tv_sound_minue);
        mTvBtnSoundPlus = (Button)mTvControlView.findViewById(R.id.tv_sound_add);
        mTvBtnBack = (Button)mTvControlView.findViewById(R.id.tv_back);
        mTvBtnMenu = (Button)mTvControlView.findViewById(R.id.tv_menu);
        mTvBtnMainPage = (Button)mTvControlView.findViewById(R.id.tv_mainpage);
        mTvBtnNoSound = (Button)mTvControlView.findViewById(R.id.tv_no_sound);
        mTvBtnSetting = (Button)mTvControlView.findViewById(R.id.tv_set);
        mTvBtnStar = (Button)mTvControlView.findViewById(R.id.tv_xing);
        
        mTvBtnMenuChange = (Button)mTvControlView.findViewById(R.id.tv_menu_change);// 菜单切换
        mTvControlMenu = (RelativeLayout)mTvControlView.findViewById(R.id.tv_control_menu);//菜单区域
        mTvControlDigtal = (RelativeLayout)mTvControlView.findViewById(R.id.tv_control_digtal);//数字区域
        // The TV panel starts on its menu page with the digit page hidden; tv_menu_change in
        // onClickTvControl hides the digit page again and shows the menu page.
        mTvControlDigtal.setVisibility(View.GONE);/*初始化默认不可见*/
        
        // 虚拟数字按键初始化
        mTvBtnNum[0] = (Button)mTvControlView.findViewById(R.id.tv_zero);
        // mTvBtnNum is indexed by the digit itself, so index 0 is the zero key; the code-mode
        // colour loops walk all ten.
        mTvBtnNum[1] = (Button)mTvControlView.findViewById(R.id.tv_one);
        mTvBtnNum[2] = (Button)mTvControlView.findViewById(R.id.tv_two);
        mTvBtnNum[3] = (Button)mTvControlView.findViewById(R.id.tv_three);
        mTvBtnNum[4] = (Button)mTvControlView.findViewById(R.id.tv_four);
        mTvBtnNum[5] = (Button)mTvControlView.findViewById(R.id.tv_five);
        mTvBtnNum[6] = (Button)mTvControlView.findViewById(R.id.tv_six);
        mTvBtnNum[7] = (Button)mTvControlView.findViewById(R.id.tv_seven);
        mTvBtnNum[8] = (Button)mTvControlView.findViewById(R.id.tv_eight);
        mTvBtnNum[9] = (Button)mTvControlView.findViewById(R.id.tv_nine);

    }
	
	
	/**
	 * 初始化空调界面
	 */
	private void initAirViewItem(){
	    mAirText = (TextView) mAirControlView.findViewById(R.id.air_control_text);//空调的状态
        mAirTopView = (RelativeLayout) mAirControlView.findViewById(R.id.air_layout_top);//得到图片与文字的上面布局
		mAirImage = (ImageView) mAirControlView.findViewById(R.id.air_image);//得到空调按钮的图片显示	
		mAirBtn[0] = (Button) mAirControlView.findViewById(R.id.air_btn_one);
        mAirBtn[1] = (Button) mAirControlView.findViewById(R.id.air_btn_two);
        mAirBtn[2] = (Button) mAirControlView.findViewById(R.id.air_btn_three);		
        mAirBtn[3] = (Button) mAirControlView.findViewById(R.id.air_btn_four);		
        mAirBtn[4] = (Button) mAirControlView.findViewById(R.id.air_btn_five);
        mAirBtn[5] = (Button) mAirControlView.findViewById(R.id.air_btn_six);
        mAirBtn[6] = (Button) mAirControlView.findViewById(R.id.air_btn_seven);
        mAirBtn[7] = (Button) mAirControlView.findViewById(R.id.air_btn_eight);
        mAirBtn[8] = (Button) mAirControlView.findViewById(R.id.air_btn_nine);
        // Each long press passes its own index to onLongClickAirBtn and returns false, so the
        // press is not consumed and a click on the same key can still run on release.
        mAirBtn[0].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(0);
                return false;
            }
        });
        mAirBtn[1].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(1);
                return false;
            }
        });
        mAirBtn[2].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(2);
                return false;
            }
        });
        mAirBtn[3].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(3);
                return false;
            }
        });
        mAirBtn[4].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(4);
                return false;
            }
        });
        mAirBtn[5].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(5);
                return false;
            }
        });
        mAirBtn[6].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(6);
                return false;
            }
        });
        mAirBtn[7].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(7);
                return false;
            }
        });
        mAirBtn[8].setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                onLongClickAirBtn(8);
                return false;
            }
        });
	}
	
	/**
	 * 为菜单弹出框准备数据
	 * 
	 * @return
	 */
	private List<Map<String, String>> getPopupWindowData()
	{
		// A new map per row, each holding one text key that the SimpleAdapter binds to popup_item;
		// this order fixes the click positions in initPopupWindow.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.text_area_edit));//区域编辑
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.text_area_add));//添加区域
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.text_dev_edit));//设备编辑
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.text_dev_add));//添加设备
		list.add(map);
		return list;
	}
	
	// 初始化系统数据默认情况下使用数据
	public void updateData(){
		
		// Resets the header to the area list and puts DataControl in area-selection mode (1).
		mTextName.setText("区域控制");
		mLeftButton.setBackgroundResource(R.drawable.btn_main_home_press);
		mRightSetting.setVisibility(View.VISIBLE);
		DataControl.setAreaDevControl(1);
		// The system id is fetched with the current time only for a local login; otherwise
		// mSystemDevId keeps its earlier bytes, and its bytes 4 and 5 open every command frame.
		if (!mDataControl.getRemoteLoginState()) {
			mSystemDevId = mDataControl.GetSystemDevID(getCurrentTime());
		}
        // Fresh area, alarm and mode data must be in place before the spinner, grid adapters and
        // gallery are rebuilt from them; updateAreaGrid must also come before updateGallery, which
        // takes adapter 0.
        mAreaData = mDataControl.getAreaData();//获取所有区域中的信息
        mAlarmData = mDataControl.getAlarmData();//设备报警信息
        mModeData = mDataControl.getModeData();//获取模式信息
        updateAlarmSpinner();//更新报警布局信息
        updateAreaGrid();//更新区域list数据
        updateGallery();//更新gallery的数据
	}
	/**
	 * Guarded so that an area with no adapter yet is skipped instead of indexed.
	 */
	public void updateListViewData(){
		if(mAreaListAdapter.size() > mCurrentArea)
			mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
	}
	
	public void restartDevEditView(){
		updateData();
	}
        
	public void changeAreaDataToStyleData()
	{

	}
	
	/**
	 * 当模式数据更新时，模式报警的信息更新
	 */
	public void updateAlarmSpinner(){
        // Rows are built fresh in each getView without reusing convertView; the row count follows
        // mModeData.size() when the spinner asks.
        BaseAdapter ba = new BaseAdapter(){
            @Override
        	public int getCount() {
        		return mModeData.size();
        	}
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @SuppressLint({ "NewApi", "ResourceAsColor" })
			@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setBackgroundColor(0xFF888888);
                ImageView ii = new ImageView(getActivity());
                // Each mode's icon comes from mModeImagesIdArray at that mode's image index, with
                // 0 as the fallback resource.
                ii.setBackgroundResource( mModeImagesIdArray.getResourceId(mModeData.getModeImagesIndex(position), 0));
                ii.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
                ll.addView(ii);
                TextView tv = new TextView(getActivity());
                tv.setText(mModeData.getModeName(position));
                tv.setTextColor(android.graphics.Color.WHITE);
                tv.setPadding(0, 55, 0, 0);
                tv.setTextSize(18);
                ll.addView(tv);
                return ll;
            }
            
        };
        mAlarmModeSp.setAdapter(ba);
	}
	/**
	 * 更新列表信息
	 */
	public void updateAreaGrid()
	{
	    // Cleared and rebuilt so that, after the loop, adapter i belongs to area i.
	    mAreaListAdapter.clear();
		int nAreaSize = mAreaData.getAreaSize();
		for (int i = 0; i < nAreaSize; ++i)
		{
			int nAreaElecSize = mAreaData.getAreaElecSize(i);//区域中设备数量
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < nAreaElecSize; ++j)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				int nType = mAreaData.getElectricType(i, j);//设备类型
				// Any type below 0 or past the end of the icon array falls back to type 0's icon.
				if(nType >= mDevTypeOpenImages.length() || nType < 0){
					nType = 0;
				}
				map.put("ItemImage", mDevTypeOpenImages.getResourceId(nType, R.drawable.tv2_normal));
				map.put("ItemTitle", mAreaData.getElectricName(i, j));
				listItem.add(map);
			}
			// The row maps hold ItemImage and ItemTitle, but lvButtonAdapter reads only ItemTitle
			// from them; icons and switch images come from mAreaData in its getView.
			lvButtonAdapter listItemAdapter = new lvButtonAdapter(
					getActivity(),
					listItem,
					R.layout.list_item_area,
					new String[] { "AreaItemOffImage", "AreaItemDevImage", "ItemTitle" },
					new int[] { R.id.itemOff, R.id.itemImage, R.id.itemText }
			);
			mAreaListAdapter.add(listItemAdapter);
		}		

	}
	
	/** 程序开始时所有区域信息列表 **/
	public void updateAreaList()
	{
		// Builds the same per-area adapters as updateAreaGrid, with extra keys per type for the
		// middle image, content and state text; the row adapter still reads only ItemTitle from
		// each map.
		mAreaListAdapter.clear();
		int nAreaSize = mAreaData.getAreaSize();//区域数量
		for (int i = 0; i < nAreaSize; ++i)
		{
			int nAreaElecSize = mAreaData.getAreaElecSize(i);//获取对应的区域中对应的设备的个数
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < nAreaElecSize; ++j)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				int nDevType = mAreaData.getElectricType(i, j);//获取设备类型
				if(nDevType >= mDevTypeImages.length() || nDevType < 0)
					nDevType = 0;
				map.put("AreaItemDevImage", mDevTypeImages.getResourceId(nDevType, 0));
				map.put("ItemTitle", mAreaData.getElectricName(i, j));
				map.put("ItemContent", "");
				map.put("ItemState", "状态：关");
				map.put("AreaCheckImage", R.drawable.btn_login_edit_remote_press);
				// Types 0-2 and 11-15 get the stop image and 18 the forward image; 19, 20 and 26
				// get fixed content text; a type with no branch also has its check image cleared.
				if(nDevType == 0 || 1 == nDevType || 2 == nDevType || 15 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.btn_stop_press);
				}else if(5 == nDevType || 4 == nDevType || 16 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.none);
				}else if(6 == nDevType || 9 == nDevType || 7 == nDevType || 8 == nDevType || 17 == nDevType || 3 == nDevType || 10 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.none);
				}else if(18 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.btn_forward_press);
				}else if(14 == nDevType || 13 == nDevType || 12 == nDevType || 11 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.btn_stop_press);
				}else if(19 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.none);
					map.put("ItemContent", "温度：28 度");
					map.put("ItemState", " ");
				}else if(20 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.none);
					map.put("ItemContent", "湿度：78 %");
					map.put("ItemState", " ");
				}else if(26 == nDevType){
					map.put("AreaItemMiddleImage", R.drawable.none);
					map.put("ItemContent", "风:5m/s 雨:3mm/h");
					map.put("ItemState", " ");
				}else{
					map.put("AreaItemMiddleImage", R.drawable.none);
					map.put("ItemContent", "");
					map.put("ItemState", " ");
					map.put("AreaCheckImage", R.drawable.none);
				}
				listItem.add(map);
			}
			lvButtonAdapter listItemAdapter = new lvButtonAdapter(
					getActivity(),
					listItem,
					R.layout.list_item_area,
					new String[] { "AreaItemOffImage", "AreaItemDevImage", "ItemTitle" },
					new int[] { R.id.itemOff, R.id.itemImage, R.id.itemText }
			);
			mAreaListAdapter.add(listItemAdapter);
		}		
	}
	

	public void updateGallery(){
		ArrayList<Integer> nIamge = new ArrayList<Integer>();
		// 获取区域数量
		int nAreaSize = mAreaData.getAreaSize();
		// With no areas nothing is rebuilt: the gallery, the grid and mCurrentArea keep their
		// earlier state.
		if (nAreaSize == 0) {
			return;
		} else {
			// 区域图片
			for (int i = 0; i < nAreaSize; ++i) {
				nIamge.add(mAreaTypeImages.getResourceId(mAreaData.getAreaImages(i), 0));
			}
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			// A new ImageAdapter starts with selectItem 0, which matches the reset of mCurrentArea
			// below.
			galleryAdapter  = new ImageAdapter(getActivity());
			mGalleryFlow.setAdapter(galleryAdapter);
			// The gallery starts again at the first area: its new list replaces the old one now,
			// before the next layout reads the old one against the changed areas.
			mCurrentArea = 0;
			// Needs updateAreaGrid to have run, since area 0's grid adapter is taken from
			// mAreaListAdapter.
			mListView.setAdapter(mAreaListAdapter.get(mCurrentArea));
			mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id)
				{}
			});
			// Selection, not click, changes the area: it sets mCurrentArea, resets the header
			// through setSelectItem, leaves an open panel and loads the new area's grid.
			mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int position, long id)
				{
					mCurrentArea = position;
					galleryAdapter.setSelectItem(position);//gallery的每一项改变
					// changeControlView(-1) with the flag set goes back to the list; without this
					// check a call on the list would flip the flag the other way.
					if(overTurnFlag){// 当区域切换时，如果当前处于控制界面，则自动切换回区域显示界面
						changeControlView(-1);
					}
					showListView();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
		
			});
			// Returning false leaves every touch to the gallery's own scrolling.
			mGalleryFlow.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	
	private void showListView() 
	{
		// The adapter is notified first so its rows re-read device status from mAreaData.
		updateListViewData();//更新外围设备数据
		AnimationSet set = new AnimationSet(true);
		// The grid drops in from one parent height above while fading in, over 400 ms.
		Animation ta = new TranslateAnimation(relativeType, 0,relativeType, 0, relativeType, -1.0f, relativeType, 0);
		Animation aa = new AlphaAnimation(0,1);
		set.addAnimation(ta);
		set.addAnimation(aa);
		set.setDuration(400);
		mListView.setAnimation(set);
		mListView.setAdapter(mAreaListAdapter.get(mCurrentArea));//根据选择的区域加载数据
		mAreaText.setText(mAreaData.getAreaName(mCurrentArea));
	}
	
	//直接点击了区域界面里的设备按钮
    public void onKingTest(int position, String strBtn)
    {
    	// Opens the panel for the device at position in the current area; called from the grid's
    	// long press.
    	changeControlView(position);
    }
	
	// 事件控制
	public void changeControlView(int position){
		// With a panel up this slides the panel out and the grid in and restores the area header;
		// otherwise it sets the flag and tries to open a panel. showControlView refuses -1, so -1
		// only returns to the list when the flag was already set.
		if (overTurnFlag){
			overTurnFlag = false;
			hideAnimation(mControlView);
            showAnimation(mListView);
            mTextName.setText("区域控制");
            mLeftButton.setBackgroundResource(R.drawable.btn_main_home_press);
            mRightSetting.setVisibility(View.VISIBLE);	
		}else{
			overTurnFlag = true;
			showControlView(position);//转向控制界面
		}
    }
			
    private void showControlView(int position)
    {
    	// Positions outside the current area's devices are refused before anything changes; this
    	// is how -1 is ignored.
    	if (position>=mAreaData.getAreaElecSize(mCurrentArea) || position < 0)
    	{
    		return;
    	}
    	// Device mode (2) makes the left button return to the list instead of finishing the
    	// activity.
    	DataControl.setAreaDevControl(2);
    	hideAnimation(mListView);
        showAnimation(mControlView);
        // Type and state come from position, while the title and the lookups below use
        // mCurrentElecIndex; the grid's long press and showCameraView make both the same device.
        mCurrentDevType = mAreaData.getElectricType(mCurrentArea, position);
        mCurrentDevState = mAreaData.getElectricStatus(mCurrentArea, position);
        String devName = mAreaData.getElectricName(mCurrentArea, mCurrentElecIndex);
        mTextName.setText(devName);
        mLeftButton.setBackgroundResource(R.drawable.btn_main_back_press);
        mRightSetting.setVisibility(View.GONE);			
        // Only the chosen panel is attached, so the isShown checks in the camera methods tell
        // which panel is up.
        mControlView.removeAllViews();
	switch (mCurrentDevType) {
	case 16:
	    mControlView.addView(mRibbonControlView);// 调光灯
	    // -16 is the byte value of 0xF0, the command the ribbon's close key sends, so this status
	    // shows the ribbon as closed.
	    if(-16 == mAreaData.getElectricStatus(mCurrentArea, mCurrentElecIndex)){
	        mRibbonText.setText(this.getString(R.string.text_ribbon_close));
	    }else{
	        mRibbonText.setText(this.getString(R.string.text_ribbon_open));
	    }
	    break;
	// Types 21-25 share the alarm panel; the spinner and check box show the zone's stored linked
	// mode.
	case 21:
	case 22:
	case 23:
	case 24:
	case 25:
	    mControlView.addView(mAlarmControlView);
	    int nModeIndex = mAlarmData.getAlarmZoneModeIndex(mAreaData.getElectricAlarmZoneIndex(mCurrentArea, mCurrentElecIndex));
	    // -1 means no linked mode, as the 5014 result stores when linkage is off; then the first
	    // mode is selected and linkage unchecked.
	    if(nModeIndex <= mModeData.size() && nModeIndex != -1){
	        mAlarmModeSp.setSelection(mModeData.getModeListIndex(nModeIndex));
	        mAlarmModeCheck.setChecked(true);
	        
	    }else{
	        mAlarmModeSp.setSelection(0);
	        mAlarmModeCheck.setChecked(false);
	    }
	    break;
	case 17:
	    mControlView.addView(mProjectorControlView);
	    // Each remote-style panel opens with code mode off and its keys in black, whatever state
	    // it was left in.
	    mProjectorCodeState = false;
	    mProjectorBtnBack.setTextColor(Color.rgb(0, 0, 0));
	    mProjectorBtnMainPage.setTextColor(Color.rgb(0,0,0));
	    mProjectorBtnMenu.setTextColor(Color.rgb(0,0,0));
	    break;
	case 5:
	    mControlView.addView(mLEDControlView);//彩灯
	    break;
	case 6:
	    mControlView.addView(mAirControlView);
	    // Names are looked up by the device code; with none stored, all nine keys show the custom
	    // placeholder.
	    String[] nAirName = mAreaData.getAirBtnName(mAreaData.getElectricCode(mCurrentArea, mCurrentElecIndex));
	    if(nAirName == null){
	        for(int i=0; i<9; ++i){
	            mAirBtn[i].setText("自定义");
	        }
	    }else{
	        for(int i=0; i<9; ++i){
	            mAirBtn[i].setText(nAirName[i]);
	        }
	    }
	    // 初始化显示文字
	    for(int i=0; i<9; ++i){
	        mAirBtn[i].setTextColor(Color.rgb(0, 0, 0));
	    }
	    mAirText.setTextColor(Color.rgb(0, 0, 0));
	    mAirText.setText(this.getString(R.string.video_player_control));
	    mAirCodeState = false;
	    break;
	case 9:
	    mControlView.addView(mMusicControlView);//多媒体界面
	    mMusicCodeState = false;
	    mMusicBtnFastForword.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnFastBackword.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnSoundPlus.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnSoundMinus.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnInOut.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnMenu.setTextColor(Color.rgb(0, 0, 0));
	    mMusicBtnShow.setTextColor(Color.rgb(0, 0, 0));
	    break;
	case 7:
	case 8:
	    mControlView.addView(mTvControlView);//电视界面
	    mTvCodeState = false;
	    mTvBtnVideoMinus.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnVideoPlus.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnSoundPlus.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnSoundMinus.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnBack.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnMenu.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnMainPage.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnNoSound.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnSetting.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnMenuChange.setTextColor(Color.rgb(0, 0, 0));
	    mTvBtnStar.setTextColor(Color.rgb(0, 0, 0));
	    for(int i=0; i<10; ++i){
	        mTvBtnNum[i].setTextColor(Color.rgb(0, 0, 0));
	    }
	    break;
	case 10:
	    mControlView.addView(mWaterControlView);
	    break;
	case 14:
	    mControlView.addView(mRackControlView);
	    break;
	default:
	    mControlView.addView(mAutoControlView);
	    // 图标
	    mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
	    mDevStop.setBackgroundResource(R.drawable.dev_stop);
	    // 图片
	    mAutoControlView.findViewById(R.id.auto_dev_close).setVisibility(View.VISIBLE);
	    mAutoControlView.findViewById(R.id.auto_dev_open).setVisibility(View.VISIBLE);
	    switch (mCurrentDevType) {
            // Types 3 and 4 have one toggle: the stop slot shows a combined image and the close
            // and open keys are hidden. Status 0 shows the closed icon.
            case  4:
            case 3:	
                if(mCurrentDevState == 0x00){
                    mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
                    
                }
                mDevClose.setBackgroundResource(R.drawable.none);
                mDevOpen.setBackgroundResource(R.drawable.none);
                mDevStop.setBackgroundResource(R.drawable.dev_close_open);
                mAutoControlView.findViewById(R.id.auto_dev_close).setVisibility(View.GONE);
                mAutoControlView.findViewById(R.id.auto_dev_open).setVisibility(View.GONE);
                break;
            // Type 18 keeps all three keys; status 0 shows the closed icon.
            case 18:
                if(mCurrentDevState == 0x00){
                    mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
                }
                mDevClose.setBackgroundResource(R.drawable.dev_open_close);
                mDevOpen.setBackgroundResource(R.drawable.dev_close_open);
                mDevStop.setBackgroundResource(R.drawable.dev_stop);
                break;
            // Types 11-13 use down and up images. For them and the default group, status 1 shows
            // the closed icon, matching the auto handlers, which store 1 for close and 2 for open.
            case 11:
            case 12:
            case 13:
                if(1 == mCurrentDevState){
                    mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
                }
                mDevClose.setBackgroundResource(R.drawable.dev_close_down);
                mDevOpen.setBackgroundResource(R.drawable.dev_open_up);
                break;
            default:
                if(1 == mCurrentDevState){
                    mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
                }
                mDevClose.setBackgroundResource(R.drawable.dev_close);
                mDevOpen.setBackgroundResource(R.drawable.dev_open);
                break;
	    }
	    break;
	}
	
    }
    
    /**
     * 多媒体界面控制
     * @param v
     */
    public void onClickMusicControl(View v)
    {
		// Code mode sets the high bit before the key's low bits are ORed in; an id missing from
		// the switch sends the bare high bit, or 0.
		int nValue = 0x00;
		if(mMusicCodeState){
			nValue |= mCodeDataByte;
		}
        switch (v.getId()) {
		case R.id.music_close:
			nValue = (byte)(nValue | 0x17);
			break;
		case R.id.music_open:
			nValue = (byte)(nValue | 0x16);
			break;
        case R.id.music_sound_add:
            nValue = (byte)(nValue | 0x4e);
            break;
        case R.id.music_sound_minue:
        	nValue = (byte)(nValue | 0x4f);
            break;
        case R.id.music_fast_backward:
        	nValue = (byte)(nValue | 0x4a);
            break;
        case R.id.music_fast_forward:
        	nValue = (byte)(nValue | 0x47);
            break;
        case R.id.music_up:
        	nValue = (byte)(nValue | 0x18);
			break;
        case R.id.music_left:
        	nValue = (byte)(nValue | 0x1a);
			break;
        case R.id.music_right:
        	nValue = (byte)(nValue | 0x1b);
			break;
        case R.id.music_down:
        	nValue = (byte)(nValue | 0x19);
			break;
        case R.id.music_stop:
        	nValue = (byte)(nValue | 0x1f);
			break;

        case R.id.music_in_out:
            nValue = (byte)(nValue | 0x44);
            break;
            
        case R.id.music_menu:
            nValue = (byte)(nValue | 0x48);
            break;
            
        case R.id.music_show:
            nValue = (byte)(nValue | 0x45);
            break;
		case R.id.music_code:
			// The code key only toggles the mode and recolours the keys red or black; it sends
			// nothing.
			mMusicCodeState = !mMusicCodeState;
			if(mMusicCodeState){
				mMusicBtnFastForword.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnFastBackword.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnSoundPlus.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnSoundMinus.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnInOut.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnMenu.setTextColor(Color.rgb(255, 0, 0));
				mMusicBtnShow.setTextColor(Color.rgb(255, 0, 0));
			}else{
				mMusicBtnFastForword.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnFastBackword.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnSoundPlus.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnSoundMinus.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnInOut.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnMenu.setTextColor(Color.rgb(0, 0, 0));
				mMusicBtnShow.setTextColor(Color.rgb(0, 0, 0));
			}
			return;
		}
		// Volume up, for example, sends 0x4E, or 0xCE in code mode.
		ElectricSendCmd((byte)nValue);
    }
		
	/**
	 * 空调控制界面
	 * @param v
	 */
	public void onClickAirControl(View v)
	{

		int nValue = 0x00;
		if(mAirCodeState){
			nValue |= mCodeDataByte;
		}
		// Each key also shows its own label as the status text before its command is sent.
		switch (v.getId()) {
		case R.id.air_btn_one:
		    mAirText.setText(mAirBtn[0].getText().toString());
		    nValue = (byte)(nValue | 0x3e);
			break;
		case R.id.air_btn_two:
		    mAirText.setText(mAirBtn[1].getText().toString());
		    nValue = (byte)(nValue | 0x3f);
			break;
		case R.id.air_btn_three:
		    mAirText.setText(mAirBtn[2].getText().toString());
			nValue = (byte)(nValue | 0x40);
			break;
		case R.id.air_btn_four:
		    mAirText.setText(mAirBtn[3].getText().toString());
			nValue = (byte)(nValue | 0x41);
			break;
		case R.id.air_btn_five:
		    mAirText.setText(mAirBtn[4].getText().toString());
			nValue = (byte)(nValue | 0x42);
			break;
		case R.id.air_btn_six:
		    mAirText.setText(mAirBtn[5].getText().toString());
			nValue = (byte)(nValue | 0x43);
			break;
		case R.id.air_btn_seven:
		    mAirText.setText(mAirBtn[6].getText().toString());
			nValue = (byte)(nValue | 0x44);
			break;
		case R.id.air_btn_eight:
		    mAirText.setText(mAirBtn[7].getText().toString());
			nValue = (byte)(nValue | 0x45);
			break;
		case R.id.air_btn_nine:
		    mAirText.setText(mAirBtn[8].getText().toString());
			nValue = (byte)(nValue | 0x46);
			break;

		case R.id.air_close:
		    mAirText.setText(this.getString(R.string.air_control_status_close));
			nValue = (byte)(nValue | 0x3c);
			break;
		case R.id.air_open:
		    mAirText.setText(this.getString(R.string.text_open));
			nValue =  (byte)(nValue | 0x3d);
			break;
		case R.id.air_code:
			// Entering code mode leaves mAirText's colour as it is; leaving it resets both its
			// colour and its text.
			mAirCodeState = !mAirCodeState;
			if(mAirCodeState){
			    for(int i=0; i<9; ++i){
			        mAirBtn[i].setTextColor(Color.rgb(255, 0, 0));
			    }
			    mAirText.setText(this.getString(R.string.text_code));
			}else{
			    for(int i=0; i<9; ++i){
			        mAirBtn[i].setTextColor(Color.rgb(0, 0, 0));
			    }
                mAirText.setTextColor(Color.rgb(0, 0, 0));
                mAirText.setText(this.getString(R.string.video_player_control));
			}
			return;
		}
		// Key nine in code mode sends 0x80 | 0x46 = 0xC6.
		ElectricSendCmd((byte)nValue);
	}
	
	/**
	 * 电视界面控制
	 * @param v
	 */
	public void onClickTvControl(View v)
	{
		int nValue = 0x00;
		if(mTvCodeState){
			nValue |= mCodeDataByte;
		}
		// Digits one to nine map to 0x15..0x1D in order, zero to 0x1E and the star key to 0x10.
		switch (v.getId()) {
		case R.id.tv_one:
			nValue = (byte)(nValue | 0x15);
			break;
		case R.id.tv_two:
			nValue = (byte)(nValue | 0x16);
			break;
		case R.id.tv_three:
			nValue = (byte)(nValue | 0x17);
			break;
		case R.id.tv_four:
			nValue = (byte)(nValue | 0x18);
			break;
		case R.id.tv_five:
			nValue = (byte)(nValue | 0x19);
			break;
		case R.id.tv_six:
			nValue = (byte)(nValue | 0x1a);
			break;
		case R.id.tv_seven:
			nValue = (byte)(nValue | 0x1b);
			break;
		case R.id.tv_eight:
			nValue = (byte)(nValue | 0x1c);
			break;
		case R.id.tv_nine:
			nValue = (byte)(nValue | 0x1d);
			break;
		case R.id.tv_xing:
			nValue = (byte)(nValue | 0x10);
			break;
		case R.id.tv_zero:
			nValue = (byte)(nValue | 0x1e);
			break;

		// Only switches pages; no command is sent.
		case R.id.tv_menu_change://数字面板与菜单的切换
		    mTvControlDigtal.setVisibility(View.GONE);
			mTvControlMenu.setVisibility(View.VISIBLE);
		    return;

		case R.id.tv_close:
			nValue = (byte)(nValue | 0x21);
			break;
		case R.id.tv_open:
			nValue = (byte)(nValue | 0x20);
			break;
		case R.id.tv_sound_add:
			nValue = (byte)(nValue | 0x27);
			break;
		case R.id.tv_sound_minue:
			nValue = (byte)(nValue | 0x2a);
			break;
		case R.id.tv_video_minue:
			nValue = (byte)(nValue | 0x23);
			break;
		case R.id.tv_video_add:
			nValue = (byte)(nValue | 0x22);
			break;
		case R.id.tv_up:
			nValue = (byte)(nValue | 0x29);
			break;
		case R.id.tv_left:
			nValue = (byte) (nValue| 0x12);
			break;
		case R.id.tv_right:
			nValue = (byte) (nValue | 0x13);
			break;
		case R.id.tv_down:
			nValue = (byte)(nValue | 0x2c);
			break;
		case R.id.tv_stop:
			nValue = (byte)(nValue | 0x14);
			break;
		case R.id.tv_back:
			nValue = (byte)(nValue | 0x24);
			break;
		case R.id.tv_menu:
			nValue = (byte)(nValue | 0x2d);
			break;
		case R.id.tv_mainpage:
			nValue = (byte)(nValue | 0x25);
			break;
		case R.id.tv_no_sound:
			nValue = (byte)(nValue | 0x28);
			break;
		case R.id.tv_set:
			nValue = (byte)(nValue | 0x2e);
			break;
		case R.id.tv_code:
			// Code mode recolours every TV key, digits included, and sends nothing.
			mTvCodeState = !mTvCodeState;
			if(mTvCodeState){
				mTvBtnVideoMinus.setTextColor(Color.rgb(255, 0, 0));
				mTvBtnVideoPlus.setTextColor(Color.rgb(255, 0, 0));
				mTvBtnSoundPlus.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnSoundMinus.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnBack.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnMenu.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnMainPage.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnNoSound.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnSetting.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnMenuChange.setTextColor(Color.rgb(255, 0, 0));
			    mTvBtnStar.setTextColor(Color.rgb(255, 0, 0));
				for(int i=0; i<10; ++i){
					mTvBtnNum[i].setTextColor(Color.rgb(255, 0, 0));
				}
			}else{
				mTvBtnVideoMinus.setTextColor(Color.rgb(0, 0, 0));
				mTvBtnVideoPlus.setTextColor(Color.rgb(0, 0, 0));
				mTvBtnSoundPlus.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnSoundMinus.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnBack.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnMenu.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnMainPage.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnNoSound.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnSetting.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnMenuChange.setTextColor(Color.rgb(0, 0, 0));
			    mTvBtnStar.setTextColor(Color.rgb(0, 0, 0));
				for(int i=0; i<10; ++i){
					mTvBtnNum[i].setTextColor(Color.rgb(0, 0, 0));
				}
			}
			return;
		// The menu page's return key leaves the panel without a command.
		case R.id.tv_return://菜单界面的的返回按钮
		    changeControlView(-1);
			return;
		}
		ElectricSendCmd((byte)nValue);
	}
		
	/**
	 * 饮水机界面
	 * @param v
	 */
	public void onClickWatercontrol(View v){
		// The water panel only changes its status text; none of its keys sends a command, and
		// return leaves the panel.
		switch (v.getId()) {
		case R.id.water_one:
		    mWaterText.setText(this.getString(R.string.text_one_person));
			break;
		case R.id.water_two:
            mWaterText.setText(this.getString(R.string.text_two_person));
			break;
		case R.id.water_three:
            mWaterText.setText(this.getString(R.string.text_three_person));
			break;
		case R.id.water_four:
            mWaterText.setText(this.getString(R.string.text_four_person));
			break;
		case R.id.water_return:
            changeControlView(-1);			
            break;
        case R.id.water_close:
            mWaterText.setText(this.getString(R.string.air_control_status_close));
            break;
        case R.id.water_open:
            mWaterText.setText(this.getString(R.string.text_open));
            break;
        case R.id.water_code:
            mWaterText.setText(this.getString(R.string.text_code));
			break;
		}
	}
	
	/**
	 * 调光灯界面
	 * @param v
	 */
	public void onClickRibbonControl(View v)
	{
		// nCmd stays 0 for an id missing from the switch, so such a click sends command 0.
		byte nCmd = 0;
		switch (v.getId()) {
		case R.id.ribbon_return:
            changeControlView(-1);
			return;
		case R.id.ribbon_close:
			mRibbonText.setText(this.getString(R.string.air_control_status_close));
	        nCmd = (byte)0xF0;
		    break;
		case R.id.ribbon_switch:
			// Cycles the mode index and wraps: with three modes it goes 0, 1, 2, 0. The index is
			// sent at once with 0xF1.
			mRibbonModeState++;
			if(mRibbonModeState >= mRibbonMode.length){
				mRibbonModeState = 0;
			}
			mRibbonText.setText(mRibbonMode[mRibbonModeState].toString());
			ElectricSendCmd((byte)0xF1, (byte)mRibbonModeState);
			return;
		case R.id.ribbon_open:
			// Open shows the current mode's name and sends 0xF4; the code key sends the same byte.
			mRibbonText.setText(mRibbonMode[mRibbonModeState].toString());
			nCmd = (byte)0xF4;
			break;
		case R.id.ribbon_code:
			mRibbonText.setText(this.getString(R.string.text_code));
			nCmd = (byte)0xF4;
			break;
		}
		ElectricSendCmd(nCmd);
	}
	
	/**
	 * 自动控制界面
	 * @param v
	 */
	public void onClickAutoControl(View v)
	{
		switch (v.getId())
		{
			// Tapping the icon toggles the device: types 3 and 4 between 0 and 1, the rest between
			// 1 (closed) and 2 (open). Each branch stores the new status, sends it, then refreshes
			// the grid.
			case R.id.auto_dev_image:
				if(4 == mCurrentDevType || 3 == mCurrentDevType){
					byte nCmd;
					byte[] nValue;
	                if(mAreaData.getElectricStatus(mCurrentArea, mCurrentElecIndex) == 0x00){
	                	mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
	                    nCmd = 1;
	                    nValue = new byte[3];
	                }else{
	                	mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	                    nCmd = 0;
	                    nValue = new byte[3];
	                }
	                // Stored before the grid is notified, because the rows read their status from
	                // mAreaData.
	                mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
					ElectricSendCmd(nCmd);
					mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
	                }else{
	                	byte nCmd;
	                    byte[] nValue;
	                    if(1 == mAreaData.getElectricStatus(mCurrentArea, mCurrentElecIndex)){
	                    	mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
	                        nCmd = 2;
	                        nValue = new byte[3];
	                    	mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
	                    }else{
	                    	mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	                        nCmd = 1;
	                        nValue = new byte[3];
	                      	mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	                    }
	                    mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
	                	ElectricSendCmd(nCmd);
	        			mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
	                } 
	            	break;
			case R.id.auto_dev_return:
				changeControlView(-1);
				break;
			case R.id.auto_dev_close:
				// Types 3 and 4 have no separate close key; type 18 closes with 0 and the others
				// with 1.
				if(4 == mCurrentDevType || 3 == mCurrentDevType){
					// 此类设备没有单独的关按钮
				}else{
	                if(18 == mCurrentDevType){
	                    byte nCmd =  0;
	                    byte nValue[] = new byte[3];
	                    mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex, nCmd, nValue);
	                    ElectricSendCmd(nCmd);
	                    mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
	                    mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	                }else{
	                	mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	    				byte nCmd = 1;
	    				byte[] nValue = new byte[3];
	    				mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
	                    ElectricSendCmd(nCmd);
	        			mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
	                }
				}
				break;
			case R.id.auto_dev_stop:
				// For types 3 and 4 the stop key repeats the icon toggle; type 18 sends 23 and
				// shows the open icon; the others send 0 and leave the icon as it is.
				if(4 == mCurrentDevType || 3 == mCurrentDevType){
					// 此类设备的停止按钮作为开关切换
					byte nCmd;
					byte[] nValue;
	                if(mAreaData.getElectricStatus(mCurrentArea, mCurrentElecIndex) == 0x00){
	                	mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
	                    nCmd = 1;
	                    nValue = new byte[3];
	                }else{
	                	mDevImage.setImageDrawable(mDevControlCloseImages.getDrawable(mCurrentDevType));
	                    nCmd = 0;
	                    nValue = new byte[3];
	                }
	                mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
					ElectricSendCmd(nCmd);
					mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
				}else{
					if(18 == mCurrentDevType){
		                byte nCmd =  23;
		                byte nValue[] = new byte[3];
		                mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex, nCmd, nValue);
		                ElectricSendCmd(nCmd);
		                mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
						mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
					}else{
						byte nCmd = 0;
						byte[] nValue = new byte[3];
						mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
		                ElectricSendCmd(nCmd);
		    			mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
					}
				}
				break;
			case R.id.auto_dev_open:
				if(4 == mCurrentDevType || 3 == mCurrentDevType){
					// 此类设备没有单独的开按钮
				}else{
					// Open sends 1 for type 18 and 2 for the others, with the open icon.
					if(18 == mCurrentDevType){
		                byte nCmd =  1;
		                byte nValue[] = new byte[3];
		                mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex, nCmd, nValue);
		                ElectricSendCmd(nCmd);
		                mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
						mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
					}
					else{
						mDevImage.setImageDrawable(mDevControlImages.getDrawable(mCurrentDevType));
						byte nCmd = 2;
						byte[] nValue = new byte[3];
						mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
		                ElectricSendCmd(nCmd);
		    			mAreaListAdapter.get(mCurrentArea).notifyDataSetChanged();
					}
				}
				break;
			case R.id.auto_dev_code:
				if(4 == mCurrentDevType || 3 == mCurrentDevType){
					// 此类设备不支持编码
				}else{
					// Types 3 and 4 ignore the code key; the others store and send 0x10.
					byte nCmd = (byte)0x10;
					byte[] nValue = new byte[3];
					mAreaData.setElectricStatus(mCurrentArea, mCurrentElecIndex,nCmd, nValue);
					ElectricSendCmd(nCmd);
				}
				break;
		}
		
	}
	
	/**
	 * 彩灯界面
	 * @param v
	 */
	public void onClickLEDControl(View v)
	{
		switch (v.getId())
		{
			// Off sends 0xF0 with no value bytes.
			case R.id.ledControl_close:
				byte nCmd = (byte) 0xF0;
				ElectricSendCmd(nCmd);
				break;
			case R.id.ledControl_open:				
				// If the switch was checked, unchecking it fires its listener, which sends 0xF1
				// with 1; the next line sends it again, so the device gets this mode command once
				// or twice.
				mColorSwitch.setChecked(false);
				switchColorMode(false);
				break;
			case R.id.ledControl_return:
				changeControlView(-1);
				break;
		}
	}
	
	/**
	 * 投影仪专用操作
	 * @param v
	 */
	public void onClickProjectorControl(View v){
		int nValue = 0x00;
		// Same scheme as the other remote panels: the high bit in code mode, then the key's low
		// bits; menu in code mode sends 0x80 | 0x1D = 0x9D.
		if(mProjectorCodeState){
			nValue |= this.mCodeDataByte;
		}
		switch (v.getId()) {
		case R.id.projector_up:
			nValue = (byte)(nValue | 0x18);
			break;
		case R.id.projector_left:
			nValue = (byte)(nValue | 0x1a);
			break;
		case R.id.projector_right:
			nValue = (byte)(nValue | 0x1b);
			break;
		case R.id.projector_down:
			nValue = (byte)(nValue | 0x19);
			break;
		case R.id.projector_stop:
			nValue = (byte)(nValue | 0x1c);
			break;

		case R.id.projector_close:
			nValue = (byte)(nValue | 0x17);
			break;
		case R.id.projector_open:
			nValue = (byte)(nValue | 0x16);
			break;
		case R.id.projector_menu:
			nValue = (byte)(nValue | 0x1d);
			break;
		case R.id.projector_mainpage:
			nValue = (byte)(nValue | 0x14);
			break;
		case R.id.projector_back:
			nValue = (byte)(nValue | 0x15);
			break;
		case R.id.projector_code:
			mProjectorCodeState = !mProjectorCodeState;
			if(mProjectorCodeState){
				mProjectorBtnBack.setTextColor(Color.rgb(255, 0, 0));
				mProjectorBtnMainPage.setTextColor(Color.rgb(255,0,0));
				mProjectorBtnMenu.setTextColor(Color.rgb(255,0,0));
			}else{
				mProjectorBtnBack.setTextColor(Color.rgb(0, 0, 0));
				mProjectorBtnMainPage.setTextColor(Color.rgb(0,0,0));
				mProjectorBtnMenu.setTextColor(Color.rgb(0,0,0));
			}
			return;
		case R.id.projector_return:
		    changeControlView(-1);
		    return;
		}
		ElectricSendCmd((byte)nValue);
	}
	
	public void onClickRackControl(View v){
		// Each key sends a fixed byte with no code mode; close, open and code all send 0x03, the
		// same byte as stop.
		switch (v.getId()) {
		case R.id.rack_lamp:
			mRackText.setText(this.getString(R.string.text_light));
			ElectricSendCmd((byte)0x02);
			break;
		case R.id.rack_clear:
			mRackText.setText(this.getString(R.string.text_disinfection));
			ElectricSendCmd((byte)0x00);
			break;
		case R.id.rack_wind:
			mRackText.setText(this.getString(R.string.text_airdry));
			ElectricSendCmd((byte)0x01);
			break;
		case R.id.rack_up:
			mRackText.setText(this.getString(R.string.text_up));
			ElectricSendCmd((byte)0x05);
			break;
		case R.id.rack_hot:
			mRackText.setText(this.getString(R.string.text_dry));
			ElectricSendCmd((byte)0x10);
			break;
		case R.id.rack_stop:
			mRackText.setText(this.getString(R.string.text_stop));
			ElectricSendCmd((byte)0x03);
			break;
		case R.id.rack_down:
			mRackText.setText(this.getString(R.string.text_down));
			ElectricSendCmd((byte)0x04);
			break;
		case R.id.rack_return:
            changeControlView(-1);
		    break;

        case R.id.rack_close:
            mRackText.setText(this.getString(R.string.air_control_status_close));
            ElectricSendCmd((byte)0x03);
            break;
        case R.id.rack_open:
            mRackText.setText(this.getString(R.string.text_open));
            ElectricSendCmd((byte)0x03);
            break;
		case R.id.rack_code:
            mRackText.setText(this.getString(R.string.text_code));
            ElectricSendCmd((byte)0x03);
            break;
		}		
	}
	
	// 视频点击事件
	public void onClickCameraShowBtn(View v)
	{
	    // Opens the frame with the grow-and-fade animation and hides the title bar, where
	    // showCameraView keeps it.
	    mAreaFrameCameraView.setAnimation(getScale());
	    mAreaFrameCameraView.setVisibility(View.VISIBLE);
        mAreaFrameTitleView.setVisibility(View.GONE);
        mViewCamera.updateDefaultCurrentCamera();
        mViewCamera.playVideo();
        // Panels that are up make room: the air panel hides its top part and the ribbon top gets
        // weight 2 with only left padding; onHideCameraView reverses both.
        if(mAirControlView.isShown()){
            mAirTopView.setVisibility(View.GONE);
        }
        
        if(mRibbonControlView.isShown()){
            mRibbonControlView.findViewById(R.id.ribbon_layout_top).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,2));
            mRibbonControlView.findViewById(R.id.ribbon_layout_top).setPadding(20,0,0,0);
        }
	}
	
	/**
	 * 显示摄像机界面     //点击摄像头按钮
	 */
	public void showCameraView()
	{
        // A second press hides the video; either way, a device panel that is showing is rebuilt
        // afterwards, for the device it shows.
        if(!mAreaFrameCameraView.isShown()){
            mAreaFrameCameraView.setAnimation(getScale());
            mAreaFrameCameraView.setVisibility(View.VISIBLE);
            mAreaFrameTitleView.setVisibility(View.VISIBLE);
            mViewCamera.updateDefaultCurrentCamera();
            mViewCamera.playVideo();

            if(mAirControlView.isShown()){
                mAirTopView.setVisibility(View.GONE);
            }

            if(mRibbonControlView.isShown()){
                mRibbonControlView.findViewById(R.id.ribbon_layout_top).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,2));
                mRibbonControlView.findViewById(R.id.ribbon_layout_top).setPadding(20,0,0,0);
            }
        }else {
            onHideCameraView();
        }
        // Rebuilding through showControlView with mCurrentElecIndex also replays the panel's
        // slide-in and resets that panel's code mode.
        if (overTurnFlag) {
            showControlView(mCurrentElecIndex);
        }
	}

	public void onHideCameraView()
	{
		// Restores the title and the panels' full layouts: the ribbon top goes back to weight 1
		// with 20 px padding all round.
		mAreaFrameCameraView.setVisibility(View.GONE);
		mAreaFrameTitleView.setVisibility(View.VISIBLE);
        if(mAirControlView.isShown()){
            mAirTopView.setVisibility(View.VISIBLE);
        }
    
        if(mRibbonControlView.isShown()){
            mRibbonControlView.findViewById(R.id.ribbon_layout_top).setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
            mRibbonControlView.findViewById(R.id.ribbon_layout_top).setPadding(20,20,20,20);
        }
	}

	public void onShowCameraSetView(){
		// Flips between the whole screen (mSystemWidth by mSystemHight) and the 16:9 frame
		// (mSystemWidth by mCameraHight).
		mShowCameraSetState =! mShowCameraSetState;
		if(mShowCameraSetState){
	        android.widget.RelativeLayout.LayoutParams nLp = new RelativeLayout.LayoutParams(mSystemWidth, mSystemHight);
			mAreaFrameCameraView.setLayoutParams(nLp);
		}else{
	        android.widget.RelativeLayout.LayoutParams nLp = new RelativeLayout.LayoutParams(mSystemWidth, mCameraHight);
			mAreaFrameCameraView.setLayoutParams(nLp);
		}
	}
	
	// 外围设备控制命令处理
	private byte[] mSystemDevId = new byte[6];			// 系统Id
	
	/**
	 * Eight-byte frame: bytes 0-1 are bytes 4-5 of the system id, 2 the device code, 3 the
	 * command, 4 the factory, 5-7 values, left 0 in this one-byte form. The device is the one at
	 * mCurrentArea and mCurrentElecIndex.
	 */
	public final void ElectricSendCmd(byte nCmd)
	{
		byte[] nSendCmd = new byte[8];
		nSendCmd[0] = mSystemDevId[4];
		nSendCmd[1] = mSystemDevId[5];
		nSendCmd[2] = mAreaData.getElectricCode(mCurrentArea, mCurrentElecIndex);
		nSendCmd[3] = nCmd;
		nSendCmd[4] = mAreaData.getElectricFactory(mCurrentArea, mCurrentElecIndex);
		// Printed as signed decimal bytes run together, so 0x3E shows as 62 and 0xBE as -66.
		System.out.println("nSendCmd" + nSendCmd[0] + nSendCmd[1] + nSendCmd[2]
				+ nSendCmd[3] + nSendCmd[4]);
		// Joining an array to a string prints its type and identity hash, not its bytes.
		SmartHomeLog.ActivityStartLog("nSendCmd" + nSendCmd );
		mDataControl.SendElectricCon(nSendCmd);
	}
	
	/**
	 * Same frame with one value byte at index 5, used by the ribbon and LED commands; bytes 6 and
	 * 7 stay 0.
	 */
	public final void ElectricSendCmd(byte nCmd, byte value)
	{
        byte[] nSendCmd = new byte[8];
        nSendCmd[0] = mSystemDevId[4];
        nSendCmd[1] = mSystemDevId[5];
        nSendCmd[2] = mAreaData.getElectricCode(mCurrentArea, mCurrentElecIndex);
        nSendCmd[3] = nCmd;
        nSendCmd[4] = mAreaData.getElectricFactory(mCurrentArea, mCurrentElecIndex);
        nSendCmd[5] = value;
        mDataControl.SendElectricCon(nSendCmd);
	}
	
	/**
	 * Same frame with three value bytes, e.g. the RGB triple for 0xF2 or the grid toggle's value
	 * array; value needs at least three entries.
	 */
	public final void ElectricSendCmd(byte nCmd, byte[] value)
	{
        byte[] nSendCmd = new byte[8];
        nSendCmd[0] = mSystemDevId[4];
        nSendCmd[1] = mSystemDevId[5];
        nSendCmd[2] = mAreaData.getElectricCode(mCurrentArea, mCurrentElecIndex);
        nSendCmd[3] = nCmd;
        nSendCmd[4] = mAreaData.getElectricFactory(mCurrentArea, mCurrentElecIndex);
        nSendCmd[5] = value[0];
        nSendCmd[6] = value[1];        
        nSendCmd[7] = value[2];
        mDataControl.SendElectricCon(nSendCmd);
	}
	
	/**
	 * The slide-in is attached before the view turns visible, so the change of visibility plays
	 * it.
	 */
	public final void showAnimation(View v)
	{
		v.setAnimation(getLeftIn());
		v.setVisibility(View.VISIBLE);
	}
		
	public final void hideAnimation(View v)
	{
		v.setAnimation(getLeftOut());
		v.setVisibility(View.GONE);
	}
	
	/**
	 * Slides in from one parent width to the right while fading in, over 300 ms.
	 */
	public static AnimationSet getLeftIn()
	{
		AnimationSet set = new AnimationSet(true);
		Animation ta = new TranslateAnimation(relativeType, (float) 1.0,
				relativeType, 0, relativeType, 0, relativeType, 0);
		Animation aa = new AlphaAnimation(0, 1);
		set.addAnimation(ta);
		set.addAnimation(aa);
		set.setDuration(animDuration);
		return set;
	}
	
	/**
	 * Slides out by one parent width to the left while fading out, over 300 ms.
	 */
	public static AnimationSet getLeftOut()
	{
		AnimationSet set = new AnimationSet(true);
		Animation ta = new TranslateAnimation(relativeType, 0, relativeType,
				-1.0f, relativeType, 0, relativeType, 0);
		Animation aa = new AlphaAnimation(1, 0);
		set.addAnimation(ta);
		set.addAnimation(aa);
		set.setDuration(animDuration);
		return set;
	}
	
	public static AnimationSet getScale()
	{
		AnimationSet set = new AnimationSet(true);
		// Grows from zero size about the centre while it fades in over the same 300 ms.
		Animation ss = new ScaleAnimation(0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
		Animation aa = new AlphaAnimation(0f, 1f);
		set.addAnimation(ss);
		set.addAnimation(aa);
		set.setDuration(animDuration);
		return set;
	}
	
	/**
	 * Gallery adapter over the areas in mAreaData; selectItem marks the selected area, which draws
	 * from the other icon set.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private int selectItem;
		public ImageAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount(){
			return mAreaData.getAreaSize();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}	
	
		 /**
		  * Called on every gallery selection: it resets the header to area mode each time but
		  * redraws only when the selection has moved.
		  */
		 public void setSelectItem(int position) {
			    mTextName.setText("区域控制");
			    mLeftButton.setBackgroundResource(R.drawable.btn_main_home_press);
			    mRightSetting.setVisibility(View.VISIBLE);
			    DataControl.setAreaDevControl(1);
			    if (selectItem != position ) {
			        selectItem = position;
			        notifyDataSetChanged();
			    }
		    }
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
	        LinearLayout ll = new LinearLayout(getActivity());
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ImageView image = new ImageView(mContext);
	        image.setScaleType(ImageView.ScaleType.FIT_XY);
	        // The selected area uses mAreaTypeImagesNomarl and the rest mAreaTypeImages, both
	        // indexed by the area's image index.
	        if(selectItem == position) {
	        	System.out.println("选中的是那个图片：" + position);
	            image.setImageResource(mAreaTypeImagesNomarl.getResourceId( mAreaData.getAreaImages(position), 0));
	        }else{
	            image.setImageResource(mAreaTypeImages.getResourceId(mAreaData.getAreaImages(position), 0));
	        }
	        image.setAdjustViewBounds(true);
	        DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int h = dm.heightPixels;
	        // Square thumbnails one fifteenth of the screen height: a 1920 px tall screen gives
	        // 128 px.
	        image.setLayoutParams(new Gallery.LayoutParams(h/15, h/15));//图片大小随屏幕高度
	        ll.addView(image);
	        TextView tv = new TextView(getActivity());
	        tv.setText(mAreaData.getAreaName(position));//区域名字的字符
	        tv.setTextColor(android.graphics.Color.WHITE);
	        tv.setPadding(0, 1, 0, 0);
	        tv.setTextSize(14);//区域名大小
	        // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL (48 | 1), which centres the name under
	        // the image.
	        tv.setGravity(49);
	        ll.addView(tv);
	        return ll;
		}
	}
	
	/**
	 * Views of one grid row, kept as the row's tag so a recycled row skips the lookups.
	 */
	private class buttonViewHolder
	{
		TextView devName;
		ImageView imageSiwth;
		ImageView imageDev;
	}
	
     /**
      * Grid adapter for one area: names come from its row maps, while each row's icon, switch
      * image and tap behaviour come from mAreaData at the row's position in mCurrentArea, so the
      * list and mAreaData must stay in the same order.
      */
     public class lvButtonAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> mAppList;
        private LayoutInflater mInflater;
        private Context mContext;
        private String[] keyString;
        private int[] valueViewID;
        private buttonViewHolder holder;
        
        public lvButtonAdapter(Context c,ArrayList<HashMap<String, Object>> appList,int resource, String[] from, int[] to)
        {
            mAppList = appList;
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            // The key and id arrays are copied, so later changes to the caller's arrays do not
            // reach the adapter.
            keyString = new String[from.length];
            valueViewID = new int[to.length];
            System.arraycopy(from, 0, keyString, 0, from.length);
            System.arraycopy(to, 0, valueViewID, 0, to.length);
        }

        @Override
        public int getCount()
        {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Drops the row map and redraws; the rows after it then read mAreaData at shifted
         * positions.
         */
        public void removeItem(int position)
        {
            mAppList.remove(position);
            notifyDataSetChanged();
        }
        
        @SuppressLint("NewApi") 
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView != null)
            {
                // holder is a field, so each bind overwrites it; after this branch it is the
                // holder of the row being bound, and the click listener below takes its switch
                // image from it.
                holder = (buttonViewHolder) convertView.getTag();
            } else {
        		convertView= mInflater.inflate(R.layout.list_item_area, null);
                holder = new buttonViewHolder();
                holder.imageSiwth = (ImageView) convertView.findViewById(valueViewID[0]);
                holder.imageDev = (ImageView) convertView.findViewById(valueViewID[1]);
                holder.devName = (TextView)convertView.findViewById(valueViewID[2]);
                convertView.setTag(holder);
            }
            HashMap<String,Object> appInfo = mAppList.get(position);
            if(appInfo != null){
                // Only the title key, keyString[2], is read from the row map.
                String name = (String)appInfo.get(keyString[2]);
                holder.devName.setText(name);
                //1.得到当前设备状态，2.得到设备类型，3根据设备类型显图标同时设置status界面的新图片
                int nStatus = mAreaData.getElectricStatus(mCurrentArea, position);
                int nType = mAreaData.getElectricType(mCurrentArea, position);
                // Types 0-2, 11-13 and 15 are on at status 2. Otherwise: 3, 4 and 18 are off at 0;
                // 5 and 16 off at -16; 10 off at 2; 9 and 17 off at 0x17; 7 and 8 off at 0x21; 6
                // off at 0x3C; 14 off at 0x04. Each of these off values equals the byte
                // GridDevButtonListener sends to turn that type off.
                if(12 == nType || nType == 0 || 11 == nType || 2 == nType || 15 == nType || 1 == nType || 13 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if(2 == nStatus){
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
					}
            	}else if(4 == nType || 18 == nType || 3 == nType){
            		 holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
            		 if(nStatus == 0x00){
						// 关
            			 holder.imageSiwth.setImageResource(R.drawable.electric_off);
            		 }else {
						// 开						
            			 holder.imageSiwth.setImageResource(R.drawable.electric_on);
					 }
                }else if(5 == nType || 16 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( -16 == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}		
                }else if(10 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 2 == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}					
                }else if(9 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 0x17 == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}					
                }else if(7 == nType || 8 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 0x21 == nStatus){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}						
                }else if(17 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 0x17 == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}					
                }else if(6 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 0x3c == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}					
                }else if(14 == nType){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                	if( 0x04 == nStatus ){
                		holder.imageSiwth.setImageResource(R.drawable.electric_off);
                	}else {
                		holder.imageSiwth.setImageResource(R.drawable.electric_on);
                	}					
                }else if(nType >= 0){
                	holder.imageDev.setImageDrawable(mDevTypeOpenImages.getDrawable(nType));
                }
            }
            // New listeners are bound on every call, so they carry this row's current position.
            convertView.setOnClickListener(new GridDevButtonListener(position,holder.imageSiwth));
            convertView.setOnLongClickListener(new GridDevButtonLongClickListener(position));
            
            return convertView;
        }
        /**
         * Tap handler of one row: it reads the stored state, shows and stores the opposite, and
         * sends it.
         */
        class GridDevButtonListener implements View.OnClickListener
        {
            private int position;
            private ImageView mSwitchImage;
            GridDevButtonListener(int pos,ImageView switchImage)
            {
                    position = pos;
                    mSwitchImage = switchImage;
            }
            
            @Override
            public void onClick(View v)
            {
            	
                    // A tap makes the row the current device, so the ElectricSendCmd below targets
                    // it.
                    mCurrentDevType = mAreaData.getElectricType(mCurrentArea, position);
                    mCurrentElecIndex = position;
                    int nStatus = mAreaData.getElectricStatus(mCurrentArea, position);
                    int nType = mAreaData.getElectricType(mCurrentArea, position);
                    byte cmd = 0x00;
                    byte[] value = new byte[3];
                    if(12 == nType || nType == 0 || 11 == nType || 2 == nType || 15 == nType || 1 == nType  || 13 == nType ){
                    	// Type 0 at status 2, for example, shows the off image and sends 0x01; any
                    	// other status sends 0x02.
                    	if(2 == nStatus){
                    		mSwitchImage.setImageResource(R.drawable.electric_off);
                    		cmd = 0x01;
                    	}else{
                    		mSwitchImage.setImageResource(R.drawable.electric_on);
                    		cmd = 0x02;
        	 			}
					}else if(4 == nType || 18 == nType || 3 == nType){
						if(nStatus == 0x00){
							mSwitchImage.setImageResource(R.drawable.electric_on);
							cmd = 0x01;
						}else{
							mSwitchImage.setImageResource(R.drawable.electric_off);
							cmd = 0x00;
						}
					}else if(5 == nType || 16 == nType){
						// Turning a ribbon or LED on sends 0xF1 with 1 in the first value byte;
						// off sends 0xF0 with zero values.
						if( -16 == nStatus ){
							mSwitchImage.setImageResource(R.drawable.electric_on);
							cmd = (byte)0xF1;
							value[0] = (byte)0x01;
						}else{
							mSwitchImage.setImageResource(R.drawable.electric_off);
							cmd = (byte)0xF0;
						}
					}else if(10 == nType){
		                if( 2 == nStatus ){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x01;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x02;
		                }
					}else if(9 == nType){
		                if( 0x17 == nStatus ){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x16;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x17;
		                }
					}else if(7 == nType || 8 == nType){
		                if( 0x21 == nStatus){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x20;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x21;
		                }
					}else if(17 == nType){
		                if( 0x17 == nStatus ){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x16;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x17;
		                }
					}else if(6 == nType){
		                if( 0x3c == nStatus ){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x3d;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x3c;
		                }
					}else if(14 == nType){
		                if( 0x04 == nStatus ){
		                	mSwitchImage.setImageResource(R.drawable.electric_on);
		                    cmd = 0x05;
		                }else{
		                	mSwitchImage.setImageResource(R.drawable.electric_off);
		                    cmd = 0x04;
		                }		
					}else{
						// Sensors have no on and off codes: a tap sends nothing.
						return;
					}		
                   	 // The row image was changed directly above; the status is stored before the
                   	 // command so that later binds of this row show the same state.
                   	 mAreaData.setElectricStatus(mCurrentArea, position, cmd, value);
                   	 ElectricSendCmd(cmd, value);
                   	
            }
        }
        
        class GridDevButtonLongClickListener implements View.OnLongClickListener
        {
            private int position;
            GridDevButtonLongClickListener(int pos)
            {
                position = pos;
            }
            
            @Override
            public boolean onLongClick(View v)
            {
                v.getId();
                // Sets the current device the same way as a tap, so the panel and its commands act
                // on this row.
                mCurrentDevType = mAreaData.getElectricType(mCurrentArea, position);
                mCurrentElecIndex = position;
                // 传感器类设备没有控制界面
                if (19 != mCurrentDevType && 20 != mCurrentDevType && 26 != mCurrentDevType)
                {
                    onKingTest(position, "devButton");
                }
                // Returning true consumes the long press, so the row's click toggle does not also
                // fire.
                return true;
            }
        }
    }
	
	/**
	 * 视频是否全屏播放
	 */
	public boolean isCameraFullshow(){
		return mViewCamera.isCameraFullshow();
	}
	/**
	 * 视频的显示 
	 * @return
	 */
	public boolean isCamerashow(){
		// View.isShown is true only when the frame and all its ancestors are visible.
		return mAreaFrameCameraView.isShown();
	}
	/**
	 * 列表是否显示
	 * @return
	 */
	public boolean isListViewShow(){
		return mListView.isShown();
	}
	/**
	 * 取消视频的全屏播放
	 */
	public void cameraCancelFullshow(){
		mViewCamera.cancelFullScreen();
	}
	/**
	 * 视频隐藏界面
	 */
	public void cameraCloseView(){
		mViewCamera.closeCameraView();
	}
    /**
     * Change to color mode
     * 
     * @param angle
     *            pointer angle of the dial, 0 - 2π
     */
    private void changeColor(double angle) {
        // Angle to colour level 0..255: a half turn (π) gives 127.5, truncated to 127.
        int rgbLevel = (int) (angle / DOUBLE_PI * 255);

        byte[] rgbArray = computeRGB(rgbLevel);
        // The three RGB bytes go into frame bytes 5-7 with command 0xF2.
        ElectricSendCmd((byte)0xF2, rgbArray);
    }

    /**
     * According to six interval function
     * 
     * @param colorLevel
     *            color range 0 - 255
     * @return
     */
    private byte[] computeRGB(int colorLevel) {
        byte[] rgbArray = new byte[3];
        // Six bands of about 43 levels each walk red, yellow, green, cyan, blue, magenta and back
        // to red; in each band one channel holds 255 while another ramps by 6 per level. Level 100
        // falls in the third band: R 0, G 255, B (100-85)*6 = 90.
        if (42 >= colorLevel) {
            rgbArray[0] = (byte) 0xFF;
            // Rising ramps top out at 42*6 = 252 at the end of each band.
            rgbArray[1] = (byte) (colorLevel * 6);
            rgbArray[2] = 0x00;
        } else if (42 < colorLevel && 85 >= colorLevel) {
        	// Falling ramps are clamped at 0: level 85 gives 255 - 43*6 = -3, stored as 0.
        	int nC = 255 - (colorLevel - 42) * 6;
        	if (nC <= 0) {
        		nC = 0;
        	}
            rgbArray[0] = (byte) nC;
            rgbArray[1] = (byte) 0xFF;
            rgbArray[2] = 0x00;
        } else if (85 < colorLevel && 127 >= colorLevel) {
            rgbArray[0] = 0x00;
            rgbArray[1] = (byte) 0xFF;
            rgbArray[2] = (byte) ((colorLevel - 85) * 6);
        } else if (127 < colorLevel && 170 >= colorLevel) {
            rgbArray[0] = 0x00;
            int nC = 255 - (colorLevel - 127) * 6;
            if (nC <= 0) {
            	nC = 0;
            }
            rgbArray[1] = (byte) nC;
            rgbArray[2] = (byte) 0xFF;
        } else if (170 < colorLevel && 212 >= colorLevel) {
            rgbArray[0] = (byte) ((colorLevel - 170) * 6);
            rgbArray[1] = 0x00;
            rgbArray[2] = (byte) 0xFF;
        } else if (212 < colorLevel && 255 >= colorLevel) {
            rgbArray[0] = (byte) 0xFF;
            rgbArray[1] = 0x00;
            int nC = 255 - (colorLevel - 212) * 6;
            if (nC <= 0) {
            	nC = 0;
            }
            rgbArray[2] = (byte) nC;
        }
        // A level above 255 matches no band and returns all zeros.
        return rgbArray;
    }
    
    /**
     * Change to brightness
     * 
     * @param angle
     */
    private void changeBrightness(double angle) {
        // A half turn gives 0.5 and byte 127; a full turn gives 255, which as a signed byte is -1
        // and goes out as 0xFF.
        double brightness = angle / DOUBLE_PI;    //the brightness range is 0 - 1;
        Log.d("Harlow","the brightness is :    "+brightness);
        byte rgbLevel = (byte) (255 * brightness);
        ElectricSendCmd((byte)0xF3,  rgbLevel);
    }
    
 
    /**
     * Change led color mode
     * 
     * @param isColor
     */
    private void switchColorMode(boolean isColor) {
        // Sends 0xF1 with 2 when isColor is true and 1 otherwise.
        ElectricSendCmd((byte)0xF1, isColor?(byte)0x02:(byte)0x01);
        
    }
    
    public static byte[] getCurrentTime()
    {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            // Six bytes: two-digit year, month 1-12, day, hour, minute, second. getYear counts
            // from 1900, so % 100 turns 124 into 24, and getMonth is zero-based, hence the +1.
            byte[] nTime = {
                            (byte)((curDate.getYear()) % 100),
                            (byte)(curDate.getMonth()+1),
                            (byte)(curDate.getDate()),
                            (byte)(curDate.getHours()),
                            (byte)(curDate.getMinutes()),
                            (byte)(curDate.getSeconds()) };
            return nTime;
    }
    
    /**
     * 区域界面关于按钮
     * @param v
     */
	public void onAreaAbout(View v) {
		// 切换到关于信息界面
		Intent intentAboutUsActivity = new Intent(getActivity(),AboutUsActivity.class);
		startActivity(intentAboutUsActivity);
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
