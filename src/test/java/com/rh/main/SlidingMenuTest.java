/*
 * Exercises the screen with the sliding menu. Each menu row opens its page or starts its screen.
 * An alarm tripped on an armed system posts a notification whose intent opens that screen on the
 * area page. A light switched from the grid and then from outside shows both changes. Devices are
 * added through DeviceAddActivity to a controller that loginWithArea leaves with one area, and the
 * controller's own record of a status is read from SmartSocket's status file.
 */
package com.rh.main;

import static com.rh.main.Screens.HOST;
import static com.rh.main.Screens.PORT;
import static com.rh.main.Screens.click;
import static com.rh.main.Screens.open;
import static com.rh.main.Screens.start;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static com.rh.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.rh.main.activity.AccountManageActivity;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.FragmentChangeActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.SystemSetupActivity;
import com.touchhome.net.SmartSocket;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
	private static final byte[] IP = HOST.getBytes();
	private static final String SENSOR = "123456789";

	/** Like Screens.login, with one area on the controller. */
	static MainHomeActivity loginWithArea() throws Exception {
		SmartSocket.Reset();
		// Added before the login so that the login loads it; devices added later land in this area
		// at index 0, as getElectricCode(0, 0) relies on.
		SmartSocket.AddZoneInfo(IP, Short.parseShort(PORT), new AreaData().getAddAreaInfo("客厅", 0));
		start(LoginActivity.class);
		new DataControl().getAccountData().insertAccount("home", "", "admin", HOST, PORT);
		LoginActivity nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_button);
		return (MainHomeActivity) Screens.waitForNext(nLogin, "the home menu");
	}

	/** Adds a device of the type at that grid position through DeviceAddActivity. */
	private static void addDevice(int nType, String nCode) throws Exception {
		// The grid is clicked by position with no view, nType serving as position and id; the wait
		// ends on the save-success toast, so a same-text toast from an earlier add would end it at
		// once.
		final DeviceAddActivity nAdd = start(DeviceAddActivity.class);
		((GridView) nAdd.findViewById(R.id.sys_dev_add_gridview)).performItemClick(null, nType, nType);
		type(nAdd, R.id.viewDevAddEdit_CodeEditText, nCode);
		nAdd.addDevOk(null);
		waitFor("the device added", new Callable<Boolean>() {
			public Boolean call() {
				return nAdd.getString(R.string.alertdialog_text_save_dev_data_successed).equals(toast());
			}
		});
	}

	/** Opens the sliding menu and taps a row. */
	private static void pick(FragmentChangeActivity nMain, int nRow) {
		// The menu is shown first so the row is tapped on a visible list; idleFor(0) then runs
		// what the tap posted, such as the page change or the menu closing.
		nMain.getSlidingMenu().showMenu();
		ListView nMenu = (ListView) nMain.findViewById(R.id.left_menu_listview);
		nMenu.performItemClick(nMenu.getChildAt(nRow), nRow, nRow);
		Screens.idleFor(0);
	}

	private static boolean shown(FragmentChangeActivity nMain, int nId) {
		return nMain.findViewById(nId).isShown();
	}

	@Test
	public void alarmNotificationOpensTheSlidingMenuScreenOnTheAreaPage() throws Exception {
		MainHomeActivity nHome = loginWithArea();
		addDevice(21, SENSOR);
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(2).findViewById(R.id.main_meun_image).performClick();
		LeftMenuActivity nLeft = (LeftMenuActivity) open(nHome);
		click(nLeft, R.id.alarm_frame_control_alarm);
		// Arming must succeed, shown by its toast, before the sensor is tripped.
		assertEquals(nLeft.getString(R.string.text_alarm_successed), toast());
		SmartSocket.TripAlarmSensor(SENSOR);
		final NotificationManager nManager = (NotificationManager) nLeft.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the alarm notification", new Callable<Boolean>() {
			public Boolean call() {
				// Notification id 0 is polled until the app's alarm handling has posted it.
				return shadowOf(nManager).getNotification(0) != null;
			}
		});
		Notification nNote = shadowOf(nManager).getNotification(0);
		// getSavedIntent gives the intent inside the PendingIntent, so the screen is built as a
		// tap on the notification would start it.
		Intent nIntent = shadowOf(nNote.contentIntent).getSavedIntent();
		FragmentChangeActivity nMain = Robolectric.buildActivity(FragmentChangeActivity.class, nIntent).setup().get();
		assertTrue(shown(nMain, R.id.area_frame_gridview));
		assertFalse(shown(nMain, R.id.mode_listview));
		assertFalse(shown(nMain, R.id.alarm_frame_control_alarm));
		// The alarm list already holds the one tripped alarm even though the alarm page is hidden.
		assertEquals(1, ((ListView) nMain.findViewById(R.id.alarm_frame_alarminfo_listview)).getAdapter().getCount());
	}

	@Test
	public void menuRowsOpenTheirPagesAndScreens() throws Exception {
		Screens.login();
		FragmentChangeActivity nMain = start(FragmentChangeActivity.class);
		pick(nMain, 0);
		assertTrue(shown(nMain, R.id.mode_listview));
		assertFalse(shown(nMain, R.id.area_frame_gridview));
		// Picking a page row closes the menu.
		assertFalse(nMain.getSlidingMenu().isMenuShowing());
		pick(nMain, 2);
		assertTrue(shown(nMain, R.id.alarm_frame_control_alarm));
		assertFalse(shown(nMain, R.id.mode_listview));
		pick(nMain, 1);
		assertTrue(shown(nMain, R.id.area_frame_gridview));
		assertFalse(shown(nMain, R.id.alarm_frame_control_alarm));

		// userTemp is set to 2 so the check after row 3 shows that this row sets it to 1.
		DataControl.setUserTemp(2);
		pick(nMain, 3);
		assertEquals(AccountManageActivity.class.getName(), shadowOf(nMain).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, DataControl.userTemp);
		// Rows that start a screen leave the menu open, unlike page rows.
		assertTrue(nMain.getSlidingMenu().isMenuShowing());
		pick(nMain, 4);
		assertEquals(SystemSetupActivity.class.getName(), shadowOf(nMain).getNextStartedActivity().getComponent().getClassName());

		pick(nMain, 5);
		final FragmentChangeActivity nReload = nMain;
		waitFor("the data reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return nReload.getString(R.string.toast_text_refresh_data_successed).equals(toast());
			}
		});
		// The reload's progress dialog is closed once the success toast is up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		pick(nMain, 6);
		// The last row starts the home screen and closes the menu.
		assertTrue(shadowOf(nMain).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(nMain.getSlidingMenu().isMenuShowing());
	}

	/** The device's status as the controller keeps it. */
	private static int controllerStatus(int nCode) {
		// Byte 0 holds the device count, then 5 bytes per device with the code first and the
		// status second. For two devices, the second's code is byte 6 and its status byte 7.
		// Returns -1 when no record has the code.
		byte[] nFile = SmartSocket.GetElectricStatusFile(IP, Short.parseShort(PORT));
		for (int i = 0; i < nFile[0]; i++) {
			// & 0xff reads the code byte as 0 to 255 before comparing.
			if ((nFile[1 + 5 * i] & 0xff) == nCode) {
				return nFile[2 + 5 * i];
			}
		}
		return -1;
	}

	private static int switchImage(GridView nGrid) {
		ImageView nSwitch = (ImageView) nGrid.getChildAt(0).findViewById(R.id.itemOff);
		// The resource id the drawable was made from, compared with R.drawable ids.
		return shadowOf(nSwitch.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gridTapSwitchesALightAndItsStatusFollowsThePoller() throws Exception {
		loginWithArea();
		addDevice(0, "");
		FragmentChangeActivity nMain = start(FragmentChangeActivity.class);
		final GridView nGrid = (GridView) nMain.findViewById(R.id.area_frame_gridview);
		Screens.idleFor(1000);
		final int nCode = new DataControl().getAreaData().getElectricCode(0, 0);
		nGrid.getChildAt(0).performClick();
		waitFor("the light on", new Callable<Boolean>() {
			public Boolean call() {
				// The wait reads the status the controller keeps, 2 after the tap, rather than the
				// screen.
				return 2 == controllerStatus(nCode);
			}
		});
		assertEquals(R.drawable.electric_on, switchImage(nGrid));
		// A wall switch turns it off: the poller brings the new status to this screen.
		SmartSocket.SendElectric(IP, Short.parseShort(PORT), new byte[] { 0, 0, (byte) nCode, 1, 0, 0, 0, 0 }, 8);
		// The change came from outside the app, so the wait watches the grid image that only the
		// poller can update.
		waitFor("the light shown off", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll also advances the main looper by 100 ms so the poller's delayed
				// messages run and refresh the grid.
				Screens.idleFor(100);
				return R.drawable.electric_off == switchImage(nGrid);
			}
		});
	}
}
