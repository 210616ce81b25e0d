/*
 * Builds and runs a camera panel: a grid of saved cameras, a popup to edit or play the tapped one,
 * an edit form, a video area with pan buttons, and snapshots saved as JPEG files. The constructor
 * builds both popups; initCameraView must then run before the panel is used, because it finds
 * every view the popup handlers write to and fills the grid from CameraData. The form checks its
 * fields, sends each add, edit or delete through DataControl, and only if that call does not
 * return -1 changes the local CameraData and rebuilds the grid. Playback goes through the shared
 * PlaybackController, which reports back through handler. mCurrentSelect, mAddState, videoType and
 * the static full-screen flag in Constant carry state between the handlers.
 */
package com.rh.main.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daldenia.util.DumpUtil;
import cn.com.daldenia.video.Camera;
import cn.com.daldenia.video.IStrategy;
import cn.com.daldenia.video.PlaybackController;
import cn.com.daldenia.video.PsdCamera;

import com.bratetor.data.CameraData;
import com.bratetor.data.DataControl;
import com.rh.main.Constant;
import com.rh.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ViewCamera 
{
	private RelativeLayout mBtnVideoShowSet;
	private RelativeLayout mBtnVideoClose;
	private LinearLayout mBottomLayout;
	private LinearLayout mTopLayout;
	private LinearLayout mCameraListLayout;
	private TextView mCameraPlayerName;
	
	private LinearLayout mBtnSet;
	private LinearLayout mBtnFullScreen;
	private LinearLayout mBtnControl;
	private LinearLayout mBtnSnap;
	private GridView mCameraGridView;
	
	private LinearLayout rootControl;
	private LinearLayout videoPlayerLayout;

	private Button navUp;
	private Button navDown;
	private Button navLeft;
	private Button navRight;

	// 全屏控制view
	private LinearLayout mFullScreenControlView;
	// 全屏控制向上
	private Button mFullScreenControlUp;
	// 全屏控制向下
	private Button mFullScreenControlDown;
	// 全屏控制向左
	private Button mFullScreenControlLeft;
	// 全屏控制向右
	private Button mFullScreenControlRight;

	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindowControl;
	
	private VideoView mVideoView;

	private PlaybackController player;
	
	private LinearLayout mCameraEditLayout;
	private LinearLayout mCameraPlayLayout;
	
	/**
	 * Position in the CameraData list. It is set by a grid tap or by updateDefaultCurrentCamera,
	 * and read by edit, delete and play. It can point past the end of the list, which playVideo
	 * checks for.
	 */
	private int mCurrentSelect = 0;      			// 选择的当前摄像机
	/**
	 * Flipped by the set button to show or hide the bottom bar; closeCameraView resets it to false
	 * so the bar starts hidden next time.
	 */
	private boolean mVideoShowSetSatue = false;     // 视频设置按钮显示状态
	
	private LinearLayout mCameraFocusAdd;
	private LinearLayout mCameraFocusMinus;
	private LinearLayout mCameraApertureAdd;
	private LinearLayout mCameraApertureMinus;
	private LinearLayout mCameraLightAdd;
	private LinearLayout mCameraLightMinus;
	
	private Button mBtnEditOk;
	private Button mBtnEditCancel;
	private Button mBtnEditDelete;
	private Button mBtnEditReturn;
	
	private Spinner mSpChannel;
	private Spinner mSpType;
	private TextView mTvName;
	private TextView mTvIp;
	private TextView mTvPort;
	private TextView mTvPassword;
	private TextView mTvUID;
	private LinearLayout mVideoEditEditLayout;
	private RelativeLayout mVideoMainLayout;
	
	private TextView mTvTitle;
	
	/**
	 * Chooses what the OK button does: the set button sets it to true, so OK adds a new camera;
	 * the Edit popup item sets it to false, so OK overwrites the camera at mCurrentSelect.
	 */
	private boolean mAddState = false;               // 摄像头添加标志
	private final String TAG =                       "VideoActivity---";
	public ProgressDialog pDialog;
	/**
	 * Set to true by the progress dialog's close button so the delayed start in the Play handler
	 * does nothing. Each Play tap resets it to false.
	 */
	private boolean mCancelPlayStatus = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * ViewCamera must be built on a thread with a Looper. playVideo passes it to the player (codes
	 * 1006 and 114), and captureScreen posts 112 and 113 to it, so the toasts run on that thread.
	 */
	public final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 1006 ends the wait after playback starts; 114 also calls close(), which stops the
			// player and hides the video views.
			case 1006:
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_connect_video_start_play), Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
				break;
			case 114:
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_connect_video_failed), Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
				close();
				break;
			case 112:
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_save_pic_successed), Toast.LENGTH_SHORT).show();
				break;
			case 113:
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_save_pic_failed), Toast.LENGTH_SHORT).show();
				break;		
			default:
				break;
			}
		};
	};
	
	
	private Context context;
	/**
	 * Parent handler: it receives 201 when the panel closes and 202 each time the bottom bar is
	 * toggled.
	 */
	private Handler mAreaViewHandler;
	private int mWidth;
	private int mHight;
	private DataControl mDataControl;
	private CameraData mCameraData;
	/**
	 * Builds the popups here, before initCameraView. Their handlers touch form fields that are
	 * only set in initCameraView, but the play popup only opens from a grid tap wired there, so
	 * that order holds.
	 */
	public  ViewCamera(Context context, Handler nHandler, int nWidth, int nHight)
	{
		this.context = context;
		this.mAreaViewHandler = nHandler;
		this.mWidth = nWidth;
		this.mHight = nHight;
		mDataControl = new DataControl();
		mCameraData = mDataControl.getCameraData();
		initPopupWindowPlay();
		initPopupWindowControl();
	}
	
	/**
	 * Root of the inflated layout; getSlidingView returns null until initCameraView has run.
	 */
	private View mVideoLayout;
	@SuppressWarnings("deprecation")
	public void initCameraView()
	{
		pDialog = new ProgressDialog(context);
		mVideoLayout = LayoutInflater.from(context).inflate(R.layout.player_main, null);
		mVideoMainLayout = (RelativeLayout) mVideoLayout.findViewById(R.id.playMain_player);
		
		mTopLayout = (LinearLayout) mVideoLayout.findViewById(R.id.root_top_btn);
		
		mCameraListLayout = (LinearLayout) mVideoLayout.findViewById(R.id.root_list);	
		// Integer division runs first: for a width of 1080, 1080 / 16 = 67 and 67 * 9 = 603 px.
		// That is the height of a 16:9 box as wide as mWidth.
		mCameraListLayout.setPadding(0, (mWidth / 16) * 9, 0, 0);	
		
		mCameraPlayerName = (TextView) mVideoLayout.findViewById(R.id.text_video_list);
		
		mBtnVideoClose = (RelativeLayout) mVideoLayout.findViewById(R.id.btn_video_list);
		mBtnVideoShowSet = (RelativeLayout) mVideoLayout.findViewById(R.id.btn_video_set);
		mBtnVideoClose.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				closeCameraView();				
			}
		});
		mBtnVideoShowSet.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The bar's visibility follows the flipped flag, and 202 is sent in both
				// directions so the parent can relayout.
				mVideoShowSetSatue = !mVideoShowSetSatue;
				if (mVideoShowSetSatue)
				{
					mBottomLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mBottomLayout.setVisibility(View.GONE);
				}
				
				mAreaViewHandler.sendEmptyMessage(202);
			}
		});
		
		// Found after the set listener that uses it, which is fine because the listener only reads
		// it when clicked. It starts hidden to match mVideoShowSetSatue being false.
		mBottomLayout = (LinearLayout) mVideoLayout.findViewById(R.id.root_bottom);
		mBottomLayout.setVisibility(View.GONE);
		
		mBtnSet = (LinearLayout) mVideoLayout.findViewById(R.id.set_screen_btn);
		mBtnFullScreen = (LinearLayout) mVideoLayout.findViewById(R.id.full_screen_btn);
		mBtnSnap = (LinearLayout) mVideoLayout.findViewById(R.id.capture_screen_btn);
		mBtnControl = (LinearLayout) mVideoLayout.findViewById(R.id.control_screen_btn);
		mBtnControl.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Shown only if not already open, placed 10 px below the tapped button.
				if(!mPopupWindowControl.isShowing())
				{
					mPopupWindowControl.showAsDropDown(v, 0, 10);
				}								
			}
		});
		mBtnSnap.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				doCapture();				
			}
		});
		mBtnSet.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// While logged in remotely the form never opens, so no add can be sent.
				if(mDataControl.getRemoteLoginState()){
					Toast.makeText(context.getApplicationContext(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Clears the form and hides Delete because no stored camera is being edited yet;
				// both spinners go back to their first position.
				mTvTitle.setText("添加视频");
				mVideoEditEditLayout.setVisibility(View.VISIBLE);
				mVideoMainLayout.setVisibility(View.GONE);	
				mBtnEditDelete.setVisibility(View.GONE);
				
				mSpChannel.setSelection(0);
				mSpType.setSelection(0);
				mTvName.setText("");
				mTvIp.setText("");
				mTvPort.setText("");
				mTvPassword.setText("");
				mTvUID.setText("");
				mAddState = true;
			}
		});
		mBtnFullScreen.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				zoomScreen();
			}
		});
		
		mVideoView = (VideoView) mVideoLayout.findViewById(R.id.video_player);
		mVideoView.setSystemWidth(mWidth, mHight);
		

		rootControl = (LinearLayout) mVideoLayout.findViewById(R.id.root_control);
		videoPlayerLayout = (LinearLayout) mVideoLayout.findViewById(R.id.root_video_player);

		navUp = (Button) mVideoLayout.findViewById(R.id.video_ctl_up);
		navDown = (Button) mVideoLayout.findViewById(R.id.video_ctl_down);
		navLeft = (Button) mVideoLayout.findViewById(R.id.video_ctl_left);
		navRight = (Button) mVideoLayout.findViewById(R.id.video_ctl_right);
		// A single listener serves all eight arrow buttons, inline and full-screen, and picks the
		// direction by view id.
		TouchListener tListener = new TouchListener();
		navUp.setOnTouchListener(tListener);
		navDown.setOnTouchListener(tListener);
		navLeft.setOnTouchListener(tListener);
		navRight.setOnTouchListener(tListener);

		// 全屏控制view
		mFullScreenControlView = (LinearLayout) mVideoLayout.findViewById(R.id.play_main_fullscreen_control);
		mFullScreenControlUp = (Button) mVideoLayout.findViewById(R.id.play_main_fullscreen_control_up);
		mFullScreenControlDown = (Button) mVideoLayout.findViewById(R.id.play_main_fullscreen_control_down);
		mFullScreenControlLeft = (Button) mVideoLayout.findViewById(R.id.play_main_fullscreen_control_left);
		mFullScreenControlRight = (Button) mVideoLayout.findViewById(R.id.play_main_fullscreen_control_right);
		mFullScreenControlUp.setOnTouchListener(tListener);
		mFullScreenControlDown.setOnTouchListener(tListener);
		mFullScreenControlLeft.setOnTouchListener(tListener);
		mFullScreenControlRight.setOnTouchListener(tListener);
		
		mVideoEditEditLayout = (LinearLayout)mVideoLayout.findViewById(R.id.playMain_edit_edit);
		mBtnEditOk = (Button)mVideoLayout.findViewById(R.id.playMain_edit_edit_ok);
		mBtnEditCancel = (Button)mVideoLayout.findViewById(R.id.playMain_edit_edit_cancel);		
		mBtnEditDelete = (Button)mVideoLayout.findViewById(R.id.playMain_edit_edit_delete);
		mBtnEditReturn = (Button)mVideoLayout.findViewById(R.id.play_main_title_return);
		
		mSpChannel = (Spinner)mVideoLayout.findViewById(R.id.play_main_camera_edit_channel);
		mSpType = (Spinner)mVideoLayout.findViewById(R.id.play_main_camera_edit_type);
		mTvName = (TextView)mVideoLayout.findViewById(R.id.play_main_camera_edit_name);
		mTvIp = (TextView)mVideoLayout.findViewById(R.id.play_main_camera_edit_ip);
		mTvPort = (TextView)mVideoLayout.findViewById(R.id.play_main_camera_edit_port);
		mTvPassword = (TextView)mVideoLayout.findViewById(R.id.play_main_camera_edit_password);
		mTvUID = (TextView)mVideoLayout.findViewById(R.id.play_main_camera_edit_uid);
		mTvTitle = (TextView)mVideoLayout.findViewById(R.id.play_main_title_text);
		// Checks fields in this order: IP, port, password, name. The first empty one shows its
		// toast and nothing is sent. UID may be empty. Channel and type are saved as spinner
		// positions, matching how the Edit item restores them.
		mBtnEditOk.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String nIp = mTvIp.getText().toString();
				int nPort;
				int nChannel;
				int nType;
				String nName;
				String nPwd;
				String nUid;
				if (nIp.equals(""))
				{
					Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_ip_cannot_null), Toast.LENGTH_SHORT).show();
				}
				else
				{
					String nStrPort = mTvPort.getText().toString();     //端口
					if (nStrPort.equals(""))
					{
						Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_port_cannot_null), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The port is cut to a short wherever it is stored or sent, which keeps
						// only the low 16 bits; it is read back unsigned, so 40000 stays 40000.
						nPort = Integer.parseInt(nStrPort);
						nChannel = mSpChannel.getSelectedItemPosition();
						nType = mSpType.getSelectedItemPosition();
						nPwd = mTvPassword.getText().toString();		  //密码
						nUid = mTvUID.getText().toString();               //UID
						if (nPwd.equals(""))
						{
							Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_pwd_cannot_null), Toast.LENGTH_SHORT).show();
						}
						else
						{
							nName = mTvName.getText().toString();
							if (nName.equals(""))
							{
								Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_name_cannot_null), Toast.LENGTH_SHORT).show();
							}
							else
							{
								// Both branches upload first and touch local data only if the call
								// did not return -1. On failure the form stays open with the typed
								// values.
								if (mAddState)
								{	
									// 摄像头添加
									byte[] mAddCameraParam = mCameraData.getAddCameraParam(nIp,(short)nPort, nName, nPwd, nChannel, nType,nUid);
									
									int nError =  mDataControl.AddVideoInfo(mAddCameraParam);
									
									if (nError == -1){
										Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_video_add_upload_failed), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_video_add_successed), Toast.LENGTH_SHORT).show();
										// The grid is rebuilt from CameraData after the insert so
										// the new camera's cell appears at its list position.
										mCameraData.insertCameraInfo(nIp,(short)nPort, nName, nPwd, nChannel, nType,nUid);
										
										updateCameraData();
										mVideoEditEditLayout.setVisibility(View.GONE);
										mVideoMainLayout.setVisibility(View.VISIBLE);							
									}
								}
								else
								{
									// 摄像头编辑
									byte[] mEditCameraParam = mCameraData.getEditCameraParam(mCurrentSelect, nIp, (short)nPort, nName, nPwd, nChannel, nType, nUid);
									
									// The remote call addresses the record by
									// getCameraIndex(mCurrentSelect), while the local update uses
									// the list position itself.
									int nError =  mDataControl.EditVideoInfo(mEditCameraParam, mCameraData.getCameraIndex(mCurrentSelect));
									
									if (nError == -1){
										Toast.makeText(context.getApplicationContext(), "视频编辑数据上传失败", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_video_edit_successed), Toast.LENGTH_SHORT).show();
										mCameraData.updateCameraInfo(mCurrentSelect, nIp,(short)nPort, nName, nPwd, nChannel, nType, nUid);
										
										updateCameraData();
										mVideoEditEditLayout.setVisibility(View.GONE);
										mVideoMainLayout.setVisibility(View.VISIBLE);								
									}
								}
							}
						}
					}
				}
				
			}
		});
		
		// Closes the form without saving; mAddState is left as it was and is set again the next
		// time the form opens.
		mBtnEditCancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				mVideoEditEditLayout.setVisibility(View.GONE);
				mVideoMainLayout.setVisibility(View.VISIBLE);					
			}
		});
		
		mBtnEditDelete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The name is added to the confirm text. The negative button has a null listener,
				// so tapping it only closes the dialog.
				new AlertDialog.Builder(context).setTitle(context.getString(R.string.text_video_delete)).setMessage(context.getString(R.string.text_video_sure_delete) + mCameraData.getCameraName(mCurrentSelect) + "？")
				// 设置确定按钮
				.setPositiveButton(context.getString(R.string.text_video_yes), new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletes remotely by camera index, then locally by list position. The
						// rebuilt grid shifts the later cameras up by one.
						int nError = mDataControl.DelVideoInfo(mCameraData.getCameraIndex(mCurrentSelect));
						
						if (nError == -1){
							Toast.makeText(context.getApplicationContext(),context.getString(R.string.text_video_delete_upload_failed), Toast.LENGTH_SHORT).show();
						}else{
							mCameraData.deleteCameraInfo(mCurrentSelect);
							updateCameraData();
							mVideoEditEditLayout.setVisibility(View.GONE);
							mVideoMainLayout.setVisibility(View.VISIBLE);
						}									
					}
				})
				// 关闭提醒对话框
				.setNegativeButton(context.getString(R.string.text_video_no), null).show();
			}
		});
		
		mBtnEditReturn.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				mVideoEditEditLayout.setVisibility(View.GONE);
				mVideoMainLayout.setVisibility(View.VISIBLE);
			}
		});
		
		
		mCameraGridView = (GridView) mVideoLayout.findViewById(R.id.root_camera_gridview);
		// A tap stores the position, saves it as the default selection through CameraData, and
		// opens the Edit/Play popup just below the tapped cell.
		mCameraGridView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				mCurrentSelect = position;
				setDefaultCurrentCamera();
				if(!mPopupWindow.isShowing())
				{
					mPopupWindow.showAsDropDown(v, 0, 0);
				}			
			}
		});
		updateCameraData();
	}
	
	/**
	 * Stops playback, hides the video, greys its background to rgb(51, 51, 51), tells the parent
	 * with 201, and hides the bottom bar along with its flag.
	 */
	public void closeCameraView()
	{
		close();			
		mVideoView.setVisibility(View.GONE);
		mVideoView.setBackgroundColor(Color.rgb(51, 51, 51));
		mAreaViewHandler.sendEmptyMessage(201);
		mVideoShowSetSatue = false;
		mBottomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the popup with Edit and Play items that act on mCurrentSelect.
	 */
	public void initPopupWindowPlay()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.popup_window_camera_item, null);
		mCameraEditLayout = (LinearLayout)view.findViewById(R.id.popup_window_camera_edit);
		mCameraPlayLayout = (LinearLayout)view.findViewById(R.id.popup_window_camera_play);
		mCameraEditLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Dismissed first so the popup is gone whether the edit goes on or is refused for
				// remote login.
				mPopupWindow.dismiss();
				if(mDataControl.getRemoteLoginState()){
					Toast.makeText(context.getApplicationContext(), "远程不能使用编辑功能", Toast.LENGTH_SHORT).show();
					return;
				}
					
				mTvTitle.setText(context.getString(R.string.text_video_edit));
				mVideoEditEditLayout.setVisibility(View.VISIBLE);	
				mBtnEditDelete.setVisibility(View.VISIBLE);
				mVideoMainLayout.setVisibility(View.GONE);
				
				// The stored channel and type are used directly as spinner positions, the same
				// values the OK handler saved.
				mSpChannel.setSelection(mCameraData.getCameraChannel(mCurrentSelect));
				mSpType.setSelection(mCameraData.getCameraType(mCurrentSelect));
				mTvName.setText(mCameraData.getCameraName(mCurrentSelect));
				mTvIp.setText(mCameraData.getCameraIp(mCurrentSelect));
				mTvUID.setText(mCameraData.getCameraUid(mCurrentSelect));
				// Masking turns the stored signed short back into 0..65535, so bits stored for
				// 65535, read as -1, show as 65535.
				mTvPort.setText(String.format("%d", mCameraData.getCameraPort(mCurrentSelect) & 0xFFFF));
				mTvPassword.setText(mCameraData.getCameraPassword(mCurrentSelect));
				mAddState = false;		
			}
		});
		mCameraPlayLayout.setOnClickListener(new OnClickListener()
		{
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{				
				// Stops any running stream and hides the video before a new one starts, so two
				// streams never run together.
				close();
				mPopupWindow.dismiss();
				
				mCancelPlayStatus = false;

				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setTitle(mCameraData.getCameraName(mCurrentSelect));
				pDialog.setMessage(context.getString(R.string.text_downloading) + mCameraData.getCameraName(mCurrentSelect) + context.getString(R.string.text_waiting));
				pDialog.setIcon(R.drawable.camera_normal);
				pDialog.setButton(context.getString(R.string.text_close_connected), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{					
						// A tap before the 1 s timer fires stops playVideo from running at all; a
						// tap after it stops the started player through close().
						mCancelPlayStatus = true;
						close();
						pDialog.dismiss();
						return;
					}
				});
				
				pDialog.setIndeterminate(false);
				// Not cancelable, so the back key cannot dismiss it; only this button or handler
				// codes 1006 and 114 close it.
				pDialog.setCancelable(false);
				
				pDialog.show();
				
				System.out.println(pDialog.toString());
			
				// Waits 1000 ms on the current thread so the progress dialog is on screen before
				// the player starts.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						if (!mCancelPlayStatus)
						{
							playVideo();
						}
						
					}
				}, 1000);
			}
		});
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside the popup or the back key dismiss it.
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_blockbg_normal));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupCameraAnimation);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	/**
	 * Builds the focus, aperture and light popup the control button opens.
	 */
	public void initPopupWindowControl()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.popup_window_camera_control, null);
		mCameraFocusAdd = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_focus_add);
		mCameraFocusMinus = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_focus_minus);
		mCameraApertureAdd = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_aperture_add);
		mCameraApertureMinus = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_aperture_minus);
		mCameraLightAdd = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_light_add);
		mCameraLightMinus = (LinearLayout)view.findViewById(R.id.popup_window_camera_control_light_minus);
		mCameraFocusAdd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		mCameraFocusMinus.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		mCameraApertureAdd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		mCameraApertureMinus.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		mCameraLightAdd.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		mCameraLightMinus.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		// Full width, so it spans the screen below the control button it drops from.
		mPopupWindowControl = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowControl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_blockbg_normal));
		mPopupWindowControl.setOutsideTouchable(true);
		mPopupWindowControl.setAnimationStyle(R.style.PopupCameraControlAnimation);
		mPopupWindowControl.update();
		mPopupWindowControl.setTouchable(true);
		mPopupWindowControl.setFocusable(true);
	}
	
	/**
	 * Protocol of the stream started last. playVideo sets it, and stopPtz and the direction
	 * methods pass it to the player. Before any playback it holds 0.
	 */
	private byte videoType;

	
	/**
	 * 视频全屏各个控件的显示与隐藏
	 */
	private void zoomScreen()
	{
		if (!Constant.Video.isFullScreen)
		{
			rootControl.setVisibility(View.GONE);
			mTopLayout.setVisibility(View.GONE);		
			mCameraGridView.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
			mCameraListLayout.setVisibility(View.GONE);
			// 全屏控制布局
			mFullScreenControlView.setVisibility(View.VISIBLE);
			Constant.Video.isFullScreen = true;

			mVideoView.setScaleLevel(3);

			// Setting the same params object again makes the view request a fresh layout at the
			// new size.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayerLayout.getLayoutParams();
			videoPlayerLayout.setLayoutParams(params);
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_double_onclick_to_snap), Toast.LENGTH_SHORT).show();
		}
		else
		{
			mFullScreenControlView.setVisibility(View.GONE);
			
			mVideoView.setScaleLevel(2);
			
			rootControl.setVisibility(View.VISIBLE);
			mTopLayout.setVisibility(View.VISIBLE);
			mCameraGridView.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mCameraListLayout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayerLayout.getLayoutParams();
			params.topMargin = 0;

			Constant.Video.isFullScreen = false;
		}
	}

	private void toast(int resId)
	{
	}

	/**
	 * Stops the player first, then hides the video views.
	 */
	private void close()
	{
		
		exit();
		toggleNoVideoView(true);
		
	}
	
	/**
	 * Does nothing before the first playVideo. The player reference is kept after stopping, so
	 * later stopPtz calls still reach it.
	 */
	public void exit()
	{
	    if (player != null)
	    {
	      DumpUtil.dLog("VideoActivity---", "the player is :  " + player);
	      player.stopRunning();
	      
	      stopPtz(2);
	    }
	}
	
	/**
	 * times only counts for the default protocol: RTSP always gets one stop, default gets times
	 * stops (3 on button release, 2 on exit), and any other type gets none.
	 */
	private void stopPtz(int times)
	{
	    if (player != null)
	    {
	      if (Camera.TYPE_VIDEO_RTSP == this.videoType)
	      {
	        player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_STOP, "stop", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_STOP);
	      }
	      else if (this.videoType == Camera.TYPE_VIDEO_DEFAULT)
	      {
	        for (int i = times; i > 0; i--)
	        player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_STOP, "stop", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_STOP);
	      }
	    }
	}
	
	/**
	 * true hides the controls and video, false shows them. Only the hide branch checks mVideoView
	 * for null, so close() still works after setVideoViewNull.
	 */
	private void toggleNoVideoView(boolean visible)
	{

		if (visible)
		{
			rootControl.setVisibility(View.GONE);
			if (mVideoView != null)
			{
				mVideoView.setVisibility(View.GONE);
				videoPlayerLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			rootControl.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
			videoPlayerLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Press starts a pan in the button's direction and release stops it with stopPtz(3). Returning
	 * false leaves the event unconsumed, so the buttons keep their normal pressed look.
	 */
	private class TouchListener implements OnTouchListener
	{

		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			int id = v.getId();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				switch (id)
				{
				case R.id.video_ctl_up:
				case R.id.play_main_fullscreen_control_up:
					doUp();

					break;
				case R.id.video_ctl_down:
				case R.id.play_main_fullscreen_control_down:
					doDown();
					break;
				case R.id.video_ctl_left:
				case R.id.play_main_fullscreen_control_left:
					doLeft();
					break;
				case R.id.video_ctl_right:
				case R.id.play_main_fullscreen_control_right:
					doRight();
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				stopPtz(3);
				break;		
			}
			
			return false;
		}
	}
	
	/**
	 * Precondition: playVideo must have set player before any arrow is pressed. The pan uses the
	 * videoType of the current stream.
	 */
	private void doUp()
	{
		player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_UP, "up", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_UP);
	}

	private void doDown()
	{
		player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_DOWN, "down", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN);
	}

	private void doLeft()
	{
		player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_LEFT, "left", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT);
	}

	private void doRight()
	{
		player.ctrlPtz(this.videoType, IStrategy.OperType.PTZ_RIGHT, "right", PsdCamera.AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT);
	}
	
	/**
	 * JPEG quality on the 0–100 scale of Bitmap.compress.
	 */
	private final int BITMAP_QUALITY = 60;
	@SuppressLint("SdCardPath")
	private void captureScreen(Bitmap bmp, String path)
	{
		if ((bmp == null) || (bmp.isRecycled()))
		{
			return;
		}
		File dir = new File(path + "/smartHomeV2/pic");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		Calendar localDate = Calendar.getInstance();
		// The HH pattern is a 24-hour clock, so 14:05:09 gives a name ending -14-05-09.jpg. Two
		// snapshots in the same second write to the same file and the later one replaces the
		// earlier.
		CharSequence inFormat = "yyyy-MM-dd-HH-mm-ss";
		CharSequence prefix = DateFormat.format(inFormat, localDate);

		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(dir.getPath() + "/" + prefix + ".jpg");
			if (fos != null)
			{
				bmp.compress(FORMAT, BITMAP_QUALITY, fos);
				fos.close();
				handler.sendEmptyMessage(112);
			}
		}
		catch (FileNotFoundException e)
		{
			handler.sendEmptyMessage(113);
		}
		catch (IOException e)
		{
			handler.sendEmptyMessage(113);
		}

	}
	
	/**
	 * Instance fields are set at construction, so FORMAT is ready before captureScreen can run
	 * even though it is declared after it.
	 */
	private final CompressFormat FORMAT = Bitmap.CompressFormat.JPEG;
	/**
	 * Only toggles the mode, so a call made while not full screen enters full screen.
	 */
	public void cancelFullScreen()
	{
		zoomScreen();
	}
	
	/**
	 * Requires mounted external storage; the frame comes from the video view and is saved under
	 * the storage root.
	 */
	private void doCapture()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String path = Environment.getExternalStorageDirectory().getPath();
			Bitmap bmp = mVideoView.getBitmap();
			captureScreen(bmp, path);
		}
		else
		{
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_sd_cark_cannot_connected), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 摄像头播放
	 */
	public void  playVideo()
	{
		player = PlaybackController.getInstance();
		player.setHandler(handler);
		player.setPlayerView(mVideoView);
		
		// An empty list with mCurrentSelect 0 lands here: 0 >= 0, so only the toast shows and
		// nothing starts.
		if (mCurrentSelect >= mCameraData.getCameraSize())
		{
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.text_add_or_edit_video), Toast.LENGTH_SHORT).show();
		}
		else
		{
			toggleNoVideoView(false);
			mVideoView.setProtocolType((byte) mCameraData.getCameraType(mCurrentSelect));
			mCameraPlayerName.setText(context.getString(R.string.text_current_video) + mCameraData.getCameraName(mCurrentSelect));
			int port= mCameraData.getCameraPort(mCurrentSelect) & 0xFFFF;
			int channel=mCameraData.getCameraChannel(mCurrentSelect);
			String remoteId=mCameraData.getCameraRemoteId(mCurrentSelect);
			
			String curIp = "";
			// During remote login, DataControl's IP is used for every camera instead of the
			// camera's own IP, while port, channel and remote id still come from the camera.
			if(mDataControl.getRemoteLoginState()){
				curIp = mDataControl.getStringIp();
			}else{
				curIp = mCameraData.getCameraIp(mCurrentSelect);
			}
			DumpUtil.dLog(TAG + "playVideo--" + "channel/port/ip = " + channel + "/" + port + "/" + curIp);
			// The stored camera type chooses the videoType passed to the player. Type 1 connects
			// with IP and port only. Type 0 also passes the channel. Both log in as admin with the
			// camera's saved password. Type 2 passes the channel and the remote id and sets no user
			// name or password. For any other type value nothing is started, and videoType keeps
			// the value from the previous playback.
			if (Camera.TYPE_VIDEO_RTSP == mCameraData.getCameraType(mCurrentSelect))
			{
				videoType = Camera.TYPE_VIDEO_RTSP;
				Camera camera = new Camera(curIp, port);
				camera.setUsrName("admin");
				camera.setPwd(mCameraData.getCameraPassword(mCurrentSelect));												
				this.player.start(camera, this.videoType);
			}
			else if (mCameraData.getCameraType(mCurrentSelect) == Camera.TYPE_VIDEO_DEFAULT)
			{
				videoType = Camera.TYPE_VIDEO_DEFAULT;
				Camera camera = new Camera(curIp, port, channel, null);
				camera.setUsrName("admin");
				camera.setPwd(mCameraData.getCameraPassword(mCurrentSelect));
				this.player.start(camera, this.videoType);
			}
			else if (Camera.TYPE_VIDEO_PSD == mCameraData.getCameraType(mCurrentSelect))
			{								
				videoType = Camera.TYPE_VIDEO_PSD;
				Camera camera = new Camera(curIp, port, channel, remoteId);		
				this.player.start(camera, this.videoType);
			}
		}
	}
	
	/**
	 * 更新当前摄像机
	 */
	public void updateDefaultCurrentCamera()
	{
		mCurrentSelect = mCameraData.getDefaultSelectCamera();
	}
	
	private void setDefaultCurrentCamera()
	{
		mCameraData.setDefaultSelectCamera(mCurrentSelect);
	}
	
	
	
	/**
	 * Builds a new adapter each time with one cell per camera, in CameraData order, so a grid
	 * position equals the camera's list index. Every cell uses the same icon.
	 */
	private void updateCameraData()
	{
		//生成动态数组，并且转入数据      
		ArrayList<HashMap<String,Object>> lstImageItem = new ArrayList<HashMap<String,Object>>();       
		for(int i=0;i<mCameraData.getCameraSize();i++)
		{        
		   HashMap<String,Object> map = new HashMap<String,Object>();            
		   map.put("ItemImage", R.drawable.camera_normal);//加入图片        
		   map.put("ItemText", mCameraData.getCameraName(i));//摄像机名称       
		   lstImageItem.add(map);       
		}
		//生成适配器的ImageItem 与动态数组的元素相对应
		
		SimpleAdapter saImageItems = new SimpleAdapter(context,        
		                              lstImageItem,//数据来源 
		                              R.layout.root_camera_gridview,
		                              //动态数组与ImageItem对应的子项        
		                              new String[] {"ItemImage","ItemText"},         
		                              //ImageItem的XML文件里面的ImageView和TextView ID
		                              new int[] {R.id.root_camera_ItemImage,R.id.root_camera_ItemText});        
		//添加并且显示
		mCameraGridView.setAdapter(saImageItems);	
	}
	
	
	
	/**
	 * Returns null after setVideoViewNull.
	 */
	public VideoView getVideoView()
	{
		return mVideoView;
	}
	
	/**
	 * After this, only the hide branch of toggleNoVideoView allows for the missing view; the other
	 * methods that use mVideoView expect it to be set.
	 */
	public void setVideoViewNull()
	{
		mVideoView = null;
	}
	
	public View getSlidingView()
	{
		return mVideoLayout;
	}
	
	// 工具类,显示视图
	@SuppressLint("NewApi")
	public final void showAnimation(View v) 
	{
		v.setVisibility(View.VISIBLE);
	}

	// 工具类,隐藏视图
	@SuppressLint("NewApi")
	public final void hideAnimation(View v) {
		v.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the shared static flag that zoomScreen flips.
	 */
	public boolean isCameraFullshow()
	{
		return Constant.Video.isFullScreen;
	}
}
