/*
 * Drives the home-control screens under Robolectric against the controller that SmartSocket
 * reaches at Screens.HOST and PORT. Fixtures are built through the app's own activities and data
 * calls: an area first, then a device in it, then a mode that switches that device. Tests check
 * that a tapped mode switches a light and that each arm button changes the arm state reported by
 * the next poll. They also check that a tripped zone is listed, notified and deleted, and how
 * AlarmData treats repeated poll replies. Assertions read state through fresh DataControl objects,
 * so those objects evidently share what they hold.
 */
package com.rh.main;

import static com.rh.main.Screens.click;
import static com.rh.main.Screens.start;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static com.rh.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.rh.main.activity.AreaAddActivity;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.FragmentChangeActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.touchhome.net.SmartSocket;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmModeTest {
	/**
	 * This is both the code given to the door device and the code TripAlarmSensor trips, which
	 * ties the simulated alarm to that device.
	 */
	private static final String ZONE_CODE = "123456789";

	@Test
	public void aModeTappedAfterACloudLoginRunsOnTheController() throws Exception {
		Screens.login();
		addArea("客厅");
		addDevice(0, "吊灯", "");
		// The & 0xff keeps only the low eight bits of the first area's first device code before it
		// is passed on as an int.
		seedMode("回家", new DataControl().getAreaData().getElectricCode(0, 0) & 0xff);
		// This logs in again through the login screen with the password remembered. Afterwards the
		// remote login state must be true.
		LoginActivity nLogin = start(LoginActivity.class);
		((CheckBox) nLogin.findViewById(R.id.login_remeberpwd)).setChecked(true);
		click(nLogin, R.id.login_button);
		final LeftMenuActivity nMenu = openPage((MainHomeActivity) Screens.waitForNext(nLogin, "the home menu"), 1);
		assertTrue(new DataControl().getRemoteLoginState());
		final GridView nDevices = (GridView) nMenu.findViewById(R.id.area_frame_gridview);
		// The light starts off, so the on picture checked at the end can only come from the mode.
		assertEquals(R.drawable.electric_off, lightShown(nDevices));
		nMenu.switchContent(0);
		Screens.idleFor(600);
		GridView nModes = (GridView) nMenu.findViewById(R.id.mode_listview);
		assertEquals(1, nModes.getAdapter().getCount());
		assertEquals("回家", ((TextView) nModes.getChildAt(0).findViewById(R.id.mode_text_mode)).getText().toString());
		// The toast follows the tap at once, but the light only changes on a later refresh of the
		// area page, hence the waitFor.
		nModes.getChildAt(0).performClick();
		assertEquals(nMenu.getString(R.string.text_start_mode_control), toast());
		nMenu.switchContent(1);
		waitFor("the light on in the area page", new Callable<Boolean>() {
			public Boolean call() {
				return R.drawable.electric_on == lightShown(nDevices);
			}
		});
	}

	/** The on/off picture of the first device of the area page. */
	private static int lightShown(GridView nDevices) {
		// Waits 600 ms so that the grid is laid out and its first child exists before it is read.
		Screens.idleFor(600);
		// The resource id the drawable was created from tells the on picture apart from the off
		// picture.
		return shadowOf(((ImageView) nDevices.getChildAt(0).findViewById(R.id.itemOff)).getDrawable()).getCreatedFromResId();
	}

	/** Arms, stay-arms and disarms with the three buttons: each shows its toast and the next poll reports it. */
	private static void armEachWay(Activity nScreen, int... nButtons) throws Exception {
		// The toasts and state bytes are indexed alongside the three buttons, in the order arm,
		// stay-arm, disarm, so every run ends disarmed.
		int[] nToasts = { R.string.text_alarm_successed, R.string.text_at_home_alarm_successed, R.string.text_disalarm_successed };
		final byte[] nStates = { 0x42, 0x44, 0x41 };
		for (int i = 0; i < 3; i++) {
			click(nScreen, nButtons[i]);
			assertEquals(nScreen.getString(nToasts[i]), toast());
			// The loop index is copied into a final local so that the anonymous Callable can read
			// it.
			final int nState = i;
			waitFor("the arm state from the poll", new Callable<Boolean>() {
				public Boolean call() {
					return nStates[nState] == new DataControl().getAlarmData().getAlarmStatus();
				}
			});
		}
	}

	@Test
	public void alarmPageArmsStayArmsAndDisarms() throws Exception {
		final LeftMenuActivity nMenu = openPage(Screens.login(), 2);
		armEachWay(nMenu, R.id.alarm_frame_control_alarm, R.id.alarm_frame_control_alarmathome, R.id.alarm_frame_control_disalarm);
		// While this property is set, arming must show the failure toast. It is cleared in finally
		// so that later tests see the normal port again.
		System.setProperty("smartsocket.port", "8898");
		try {
			click(nMenu, R.id.alarm_frame_control_alarm);
			assertEquals(nMenu.getString(R.string.text_alarm_failed), toast());
		} finally {
			System.clearProperty("smartsocket.port");
		}
	}

	@Test
	public void trippedZoneIsListedNotifiedAndDeleted() throws Exception {
		MainHomeActivity nHome = Screens.login();
		addArea("门厅");
		// A type-21 device carrying ZONE_CODE is the zone that TripAlarmSensor sets off below.
		addDevice(21, "前门", ZONE_CODE);
		final LeftMenuActivity nMenu = openPage(nHome, 2);
		// The system is armed before the sensor trips.
		click(nMenu, R.id.alarm_frame_control_alarm);
		SmartSocket.TripAlarmSensor(ZONE_CODE);
		final ListView nList = (ListView) nMenu.findViewById(R.id.alarm_frame_alarminfo_listview);
		waitFor("the alarm in the list", new Callable<Boolean>() {
			public Boolean call() {
				return null != nList.getAdapter() && 1 == nList.getAdapter().getCount();
			}
		});
		// Idling with 0 lets the list lay out its row before getChildAt(0) reads it.
		Screens.idleFor(0);
		String nRow = ((TextView) nList.getChildAt(0).findViewById(R.id.list_item_account_name)).getText().toString();
		// The row starts with the area name, two spaces and the year, and ends with the device
		// name followed by the alarm text.
		assertTrue(nRow, nRow.startsWith("门厅  20") && nRow.endsWith("前门报警"));
		NotificationManager nManager = (NotificationManager) nMenu.getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowNotificationManager nNotes = shadowOf(nManager);
		// While the menu screen is open, the notification opens FragmentChangeActivity.
		assertEquals(FragmentChangeActivity.class.getName(), opens(nNotes.getNotification(0)));

		// Deleting through the row's button and the confirm dialog empties the list on screen.
		// Reloading from the database below proves the record is gone there as well.
		nList.getChildAt(0).findViewById(R.id.list_item_account_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleFor(0);
		assertEquals(0, nList.getAdapter().getCount());
		AlarmData nAlarms = new DataControl().getAlarmData();
		nAlarms.getDataBaseAlarmInfo();
		assertEquals(0, nAlarms.getRefreshAlarmInfoSize());

		// The menu button closes the menu screen. The home screen is then resumed by hand, as
		// Robolectric would not do it alone.
		click(nMenu, R.id.alarm_frame_menu_btn);
		assertTrue(nMenu.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(nHome);
		// mainPos is set to 1 first so that the change to 2, asserted below, can only come from
		// handling the new alarm.
		DataControl.setMainPos(1);
		// Old notifications are cancelled so that size 1 counts only the notification from the
		// second trip.
		nManager.cancelAll();
		SmartSocket.TripAlarmSensor(ZONE_CODE);
		waitFor("the home menu's notification", new Callable<Boolean>() {
			public Boolean call() {
				return 1 == nNotes.size();
			}
		});
		// With the home menu in front, the notification opens LeftMenuActivity instead.
		assertEquals(LeftMenuActivity.class.getName(), opens(nNotes.getNotification(0)));
		assertEquals(2, DataControl.mainPos);
	}

	@Test
	public void alarmZonePanelArmsAndLinksAMode() throws Exception {
		MainHomeActivity nHome = Screens.login();
		addArea("门厅");
		addDevice(21, "前门", ZONE_CODE);
		// Two modes are seeded so that emptying the first slot still leaves one mode to link.
		seedMode("回家", new DataControl().getAreaData().getElectricCode(0, 0) & 0xff);
		seedMode("离家", new DataControl().getAreaData().getElectricCode(0, 0) & 0xff);
		// The first slot is emptied: the one mode left is in slot 1, at list position 0.
		byte[] nFile = SmartSocket.GetElectricModeFile(Screens.HOST.getBytes(), Short.parseShort(Screens.PORT));
		nFile[0] = (byte) 0xff;
		SmartSocket.DownElectricModeFile(Screens.HOST.getBytes(), Short.parseShort(Screens.PORT), nFile, nFile.length);
		new DataControl().getModeData().refreshModeData(nFile);
		final LeftMenuActivity nMenu = openPage(nHome, 1);
		((GridView) nMenu.findViewById(R.id.area_frame_gridview)).getChildAt(0).performLongClick();
		armEachWay(nMenu, R.id.alarm_setalarm, R.id.alarm_setathomealarm, R.id.alarm_setdisalarm);
		CheckBox nLink = (CheckBox) nMenu.findViewById(R.id.control_alarm_mode_checkbox);
		assertFalse(nLink.isChecked());
		// The spinner lists only the one mode left.
		assertEquals(1, ((Spinner) nMenu.findViewById(R.id.control_alarm_mode_spinner)).getAdapter().getCount());
		nLink.setChecked(true);
		click(nMenu, R.id.alarm_return);
		waitFor("the link saved", new Callable<Boolean>() {
			public Boolean call() {
				return nMenu.getString(R.string.text_alarm_linkage_mode_set_successed).equals(toast());
			}
		});
		// The saved link is slot 1, not list position 0.
		assertEquals(1, new DataControl().getAlarmData().getAlarmZoneModeIndex(0));
		// Page 5 reloads all data from the controller. The link surviving that reload shows it was
		// stored there, not only in memory.
		nMenu.switchContent(5);
		waitFor("the data reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return nMenu.getString(R.string.toast_text_refresh_data_successed).equals(toast());
			}
		});
		assertEquals(1, new DataControl().getAlarmData().getAlarmZoneModeIndex(0));
	}

	@Test
	public void pollRulesNewAlarmsStoredRecordsAndArmState() throws Exception {
		// Starts from a fresh controller state before AlarmData is built directly, without any
		// screen.
		SmartSocket.Reset();
		Context nContext = RuntimeEnvironment.getApplication();
		AlarmData nAlarms = new AlarmData(nContext);
		nAlarms.InitSQLHelper(nContext);
		// Alarm number 0 is not reported as new, yet the arm state byte is still taken from it.
		assertFalse(nAlarms.refreshAlarmInfo(poll(0, 2, 0x44)));
		assertEquals(0x44, nAlarms.getAlarmStatus());
		// Number 7 is new and is stored. The same number again returns false, although the state
		// still follows each poll.
		assertTrue(nAlarms.refreshAlarmInfo(poll(7, 2, 0x42)));
		assertEquals(0x42, nAlarms.getAlarmStatus());
		assertFalse(nAlarms.refreshAlarmInfo(poll(7, 2, 0x41)));
		assertEquals(0x41, nAlarms.getAlarmStatus());
		assertEquals(1, nAlarms.getRefreshAlarmInfoSize());
		String nText = nAlarms.getAlarmInfoContent(0);
		// Zone byte 2 appears as 3 in the text, and the year byte 14 as 2014.
		assertEquals("2014-03-10 08:05:09 防区3报警", nText);

		// A second AlarmData reads the stored record back. It still treats number 7 as already
		// seen, but takes 8 as new.
		AlarmData nReloaded = new AlarmData(nContext);
		nReloaded.InitSQLHelper(nContext);
		nReloaded.getDataBaseAlarmInfo();
		assertEquals(1, nReloaded.getRefreshAlarmInfoSize());
		assertEquals(nText, nReloaded.getRefreshAlarmInfoName(0));
		assertEquals(2, nReloaded.getRefreshAlarmInfoZone(0));
		assertFalse(nReloaded.refreshAlarmInfo(poll(7, 2, 0x42)));
		assertTrue(nReloaded.refreshAlarmInfo(poll(8, 4, 0x42)));
		// The newest alarm sits at index 0, so the zone-4 record now comes before the first one.
		assertEquals(4, nReloaded.getRefreshAlarmInfoZone(0));

		// After the newest record is deleted, a repeat of its poll does not add it back. The
		// database then holds only the first record.
		nReloaded.deleteAlarmInfo(nReloaded.getAlarmInfoContent(0));
		assertFalse(nReloaded.refreshAlarmInfo(poll(8, 4, 0x42)));
		nReloaded.getDataBaseAlarmInfo();
		assertEquals(1, nReloaded.getRefreshAlarmInfoSize());
		assertEquals(nText, nReloaded.getRefreshAlarmInfoName(0));
	}

	/** A poll reply: alarm number, zone, code 1, 2014-03-10 08:05:09, arm state. */
	private static byte[] poll(int nNumber, int nZone, int nState) {
		// Number, zone and state are cast to byte, so only values from 0 to 255 come through
		// unchanged. The date bytes are fixed, so every record has the same timestamp.
		return new byte[] { 0, (byte) nNumber, 0, (byte) nZone, 1, 0, 0, 14, 3, 10, 8, 5, 9, (byte) nState };
	}

	/** The screen a notification opens. */
	private static String opens(Notification nNote) {
		// The component of the intent stored in the notification's pending intent names the
		// activity it opens.
		return shadowOf(nNote.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** Adds an area through AreaAddActivity. */
	private static void addArea(String nName) {
		AreaAddActivity nAdd = start(AreaAddActivity.class);
		type(nAdd, R.id.area_add_name, nName);
		// The save handler is called directly. The screen finishing shows that the save went
		// through.
		nAdd.onAreaSaveAdd(null);
		assertTrue(nAdd.isFinishing());
	}

	/** Adds a device of that type to the first area through DeviceAddActivity. */
	private static void addDevice(int nType, String nName, String nCode) throws Exception {
		final DeviceAddActivity nAdd = start(DeviceAddActivity.class);
		GridView nTypes = (GridView) nAdd.findViewById(R.id.sys_dev_add_gridview);
		// The type grid's listener is called with position nType, as a tap on that cell would do.
		nTypes.getOnItemClickListener().onItemClick(nTypes, null, nType, 0);
		type(nAdd, R.id.viewDevAddEdit_editText, nName);
		type(nAdd, R.id.viewDevAddEdit_CodeEditText, nCode);
		nAdd.addDevOk(null);
		// The save runs asynchronously and reports success only by toast, so the test polls for
		// that toast.
		waitFor("the device added", new Callable<Boolean>() {
			public Boolean call() {
				return nAdd.getString(R.string.alertdialog_text_save_dev_data_successed).equals(toast());
			}
		});
	}

	/** Uploads a new mode switching that device on, as the mode editor's save does. */
	private static void seedMode(String nName, int nCode) throws Exception {
		final ModeData nModes = new DataControl().getModeData();
		nModes.setNewCurrentSelectMode();
		// Only the last of the nine week flags is set.
		boolean[] nWeek = new boolean[9];
		nWeek[8] = true;
		nModes.setCurrentModeInfo(nName, 0, 7, 30, nWeek);
		nModes.setCurrentModeControl(nCode, true, (byte) 2, null);
		final DataControl nControl = new DataControl();
		// A one-element array lets the anonymous handler hand the final message code back to this
		// method.
		final int[] nDone = new int[1];
		nControl.setControlHandler(new Handler() {
			public void handleMessage(Message msg) {
				// Message 5006 comes after the mode file upload and starts the upload of the
				// control data for the same mode index. Every other code ends the wait. The whole
				// sequence must end in 5008.
				if (5006 == msg.what) {
					nControl.DownElectricModeConFile(nModes.getCurrentModeControlData(), nModes.getCurrentModeIndex());
				} else {
					nDone[0] = msg.what;
				}
			}
		}, RuntimeEnvironment.getApplication());
		// The mode file is sent first, and the control file only follows once 5006 arrives.
		nControl.DownElectricModeFile(nModes.getModeFileData());
		waitFor("the mode uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return 0 != nDone[0];
			}
		});
		assertEquals(5008, nDone[0]);
		// Called only once the upload has finished, so the local list matches the controller.
		nModes.updateCurrentModeInfo();
	}

	/** Taps a home menu cell that opens LeftMenuActivity at that page. */
	private static LeftMenuActivity openPage(MainHomeActivity nHome, int nCell) throws Exception {
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(nCell).findViewById(R.id.main_meun_image).performClick();
		// Screens.open returns the activity started from the home screen. The 600 ms idle lets its
		// page lay out.
		LeftMenuActivity nMenu = (LeftMenuActivity) Screens.open(nHome);
		Screens.idleFor(600);
		return nMenu;
	}
}
