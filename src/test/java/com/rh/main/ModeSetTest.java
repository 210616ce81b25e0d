/*
 * Tests modes, which set several lights at once. A mode is created in ModeSetActivity from the
 * home menu's mode page, shown with its name and picture, run by a tap, edited through a long
 * press, and read back from the controller's mode files. Setup goes partly around the screens:
 * addTwoLights writes an area to the controller and to AreaData directly, then adds two lights
 * through DeviceAddActivity, so the mode tests have two devices to switch. addNight fills in and
 * saves the mode, assertShown reads the editor back, and save waits for the editor to finish. The
 * last test checks that a remote login refuses both adding and editing.
 */
package com.rh.main;

import static com.rh.main.Screens.HOST;
import static com.rh.main.Screens.click;
import static com.rh.main.Screens.finishTo;
import static com.rh.main.Screens.open;
import static com.rh.main.Screens.start;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static com.rh.main.Screens.waitFor;
import static com.rh.main.Screens.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.ModeSetActivity;
import com.touchhome.net.SmartSocket;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeSetTest {
	/**
	 * The controller address in the form SmartSocket's calls take it: host bytes and a short port.
	 */
	private static final byte[] IP = HOST.getBytes();
	private static final short PORT = Short.parseShort(Screens.PORT);
	/**
	 * The first five weekday boxes plus the timer switch; week_5 is left unchecked, which
	 * assertShown checks as well.
	 */
	private static final int[] WEEKDAYS_ON = {R.id.mode_set_week_0, R.id.mode_set_week_1, R.id.mode_set_week_2,
			R.id.mode_set_week_3, R.id.mode_set_week_4, R.id.mode_set_on};

	@Test
	public void addedModeShowsWithItsPictureAndRuns() throws Exception {
		MainHomeActivity nHome = Screens.login();
		addTwoLights();
		LeftMenuActivity nLeft = page(nHome, 0);
		click(nLeft, R.id.mode_frame_add_btn);
		ModeSetActivity nSet = (ModeSetActivity) open(nLeft);
		// Saving before a name is typed is refused with a toast, and the editor stays open.
		click(nSet, R.id.mode_set_save);
		assertEquals(nSet.getString(R.string.mode_set_name_cannot_null), toast());
		assertFalse(nSet.isFinishing());
		addNight(nLeft, nSet);
		View nRow = modeRow(nLeft);
		assertEquals("Night", ((TextView) nRow.findViewById(R.id.mode_text_mode)).getText().toString());
		// The picture is compared by constant state with entry 3 of the mode_image array, the
		// entry chosen in addNight.
		assertEquals(nLeft.getResources().obtainTypedArray(R.array.mode_image).getDrawable(3).getConstantState(),
				((ImageView) nRow.findViewById(R.id.mode_btn_dev)).getDrawable().getConstantState());

		// Tapping the row runs the mode. The statuses change in the background, so the test waits
		// for 1 on the first light and 2 on the second.
		nRow.performClick();
		final AreaData nAreas = new DataControl().getAreaData();
		waitFor("the lights switched by the mode", new Callable<Boolean>() {
			public Boolean call() {
				return 1 == nAreas.getElectricStatus(0, 0) && 2 == nAreas.getElectricStatus(0, 1);
			}
		});
		LeftMenuActivity nAreaPage = page(nHome, 1);
		// Idles for 600 ms so the area page has loaded before its icons are read: off for the
		// first light, on for the second.
		Screens.idleFor(600);
		GridView nGrid = (GridView) nAreaPage.findViewById(R.id.area_frame_gridview);
		assertEquals(R.drawable.electric_off, switchImage(nGrid, 0));
		assertEquals(R.drawable.electric_on, switchImage(nGrid, 1));
	}

	@Test
	public void editedModeIsKeptAfterANewLogin() throws Exception {
		MainHomeActivity nHome = Screens.login();
		addTwoLights();
		LeftMenuActivity nLeft = page(nHome, 0);
		click(nLeft, R.id.mode_frame_add_btn);
		addNight(nLeft, (ModeSetActivity) open(nLeft));
		// The long press that opens the editor is consumed: lifting the finger does not also run the mode.
		assertTrue(modeRow(nLeft).performLongClick());
		ModeSetActivity nSet = (ModeSetActivity) open(nLeft);
		// The editor opens with what addNight saved: 22:30, and actions 2 and 1.
		assertShown(nSet, 22, 30, 2, 1);
		TimePicker nTime = (TimePicker) nSet.findViewById(R.id.mode_set_time);
		nTime.setCurrentHour(6);
		nTime.setCurrentMinute(15);
		// Only the time and the first light's action change; the name, picture and days must
		// survive the save.
		action(nSet, 0, 1);
		save(nLeft, nSet);

		// The controller keeps the mode file and the mode's control slot as ModeData parses them.
		byte[] nFile = SmartSocket.GetElectricModeFile(IP, PORT);
		// 448 bytes are 16 slots of 28 bytes each. Slot 0 is the new mode, and every other slot
		// starts with -1.
		assertEquals(448, nFile.length);
		byte[] nSlot = new byte[28];
		nSlot[0] = 1;
		nSlot[1] = 3;
		// Bytes 2 and 3 hold the edited hour and minute, and the name is written from byte 6
		// onward.
		nSlot[2] = 6;
		nSlot[3] = 15;
		nSlot[4] = 0x1f;
		nSlot[5] = 1;
		System.arraycopy("Night".getBytes("UTF-8"), 0, nSlot, 6, 5);
		assertArrayEquals(nSlot, Arrays.copyOf(nFile, 28));
		for (int i = 1; i < 16; i++) {
			assertEquals(-1, nFile[28 * i]);
		}
		// The control file read for mode 0 is 896 bytes, all zero except the four set here.
		byte[] nControl = new byte[896];
		nControl[0] = 1;
		nControl[1] = 2;
		nControl[7] = 1;
		nControl[8] = 2;
		assertArrayEquals(nControl, SmartSocket.GetElectricModeConFile(IP, PORT, 0));

		// A new login loads the modes again, so the editor must show 6:15 and action 1 for both
		// lights.
		LoginActivity nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_button);
		nHome = (MainHomeActivity) waitForNext(nLogin, "the home menu");
		nLeft = page(nHome, 0);
		modeRow(nLeft).performLongClick();
		assertShown((ModeSetActivity) open(nLeft), 6, 15, 1, 1);
	}

	@Test
	public void remoteLoginRefusesAddAndEdit() throws Exception {
		// This test adds no lights. The controller is reset, and a file holding one mode is
		// written to it directly (the write is asserted to return 1), so the remote account has a
		// mode to long-press.
		SmartSocket.Reset();
		ModeData nMode = new ModeData();
		nMode.setNewCurrentSelectMode();
		nMode.setCurrentModeInfo("Night", 0, 22, 30, new boolean[9]);
		assertEquals(1, SmartSocket.DownElectricModeFile(IP, PORT, nMode.getModeFileData(), 448));
		start(LoginActivity.class);
		new DataControl().getAccountData().insertAccount("cloud", "26,43,60,77,94,111", "admin", HOST, Screens.PORT);
		LoginActivity nLogin = start(LoginActivity.class);
		((CheckBox) nLogin.findViewById(R.id.login_remeberpwd)).setChecked(true);
		click(nLogin, R.id.login_button);
		LeftMenuActivity nLeft = page((MainHomeActivity) waitForNext(nLogin, "the home menu"), 0);
		// Both the long press and the add button answer with the same refusal toast and start
		// nothing.
		modeRow(nLeft).performLongClick();
		assertEquals("远程不能使用编辑功能", toast());
		assertNull(shadowOf(nLeft).getNextStartedActivity());
		click(nLeft, R.id.mode_frame_add_btn);
		assertEquals("远程不能使用编辑功能", toast());
		assertNull(shadowOf(nLeft).getNextStartedActivity());
	}

	/** Fills in "Night": picture 3, 22:30, Monday to Friday, timer on, light 1 off, light 2 on. */
	private static void addNight(LeftMenuActivity nLeft, ModeSetActivity nSet) throws Exception {
		// The device list must hold exactly the two lights from addTwoLights before the actions
		// are set row by row.
		type(nSet, R.id.mode_set_name_edit, "Night");
		((Spinner) nSet.findViewById(R.id.mode_set_image_spinner)).setSelection(3);
		TimePicker nTime = (TimePicker) nSet.findViewById(R.id.mode_set_time);
		nTime.setCurrentHour(22);
		nTime.setCurrentMinute(30);
		for (int nId : WEEKDAYS_ON) {
			click(nSet, nId);
		}
		assertEquals(2, ((LinearLayout) nSet.findViewById(R.id.mode_set_device_list)).getChildCount());
		action(nSet, 0, 2);
		action(nSet, 1, 1);
		save(nLeft, nSet);
	}

	/**
	 * The time and the two action positions are parameters because the edit test changes them;
	 * everything else must match what addNight set.
	 */
	private static void assertShown(ModeSetActivity nSet, int nHour, int nMinute, int nFirst, int nSecond) {
		assertEquals("Night", ((TextView) nSet.findViewById(R.id.mode_set_name_edit)).getText().toString());
		assertEquals(3, ((Spinner) nSet.findViewById(R.id.mode_set_image_spinner)).getSelectedItemPosition());
		TimePicker nTime = (TimePicker) nSet.findViewById(R.id.mode_set_time);
		assertEquals(nHour, (int) nTime.getCurrentHour());
		assertEquals(nMinute, (int) nTime.getCurrentMinute());
		for (int nId : WEEKDAYS_ON) {
			assertTrue(((CheckBox) nSet.findViewById(nId)).isChecked());
		}
		assertFalse(((CheckBox) nSet.findViewById(R.id.mode_set_week_5)).isChecked());
		assertEquals(nFirst, actionSpinner(nSet, 0).getSelectedItemPosition());
		assertEquals(nSecond, actionSpinner(nSet, 1).getSelectedItemPosition());
	}

	private static void save(LeftMenuActivity nLeft, final ModeSetActivity nSet) throws Exception {
		// The editor finishes in the background. The result code 110 is then checked, and finishTo
		// hands the result to the mode page.
		click(nSet, R.id.mode_set_save);
		waitFor("the mode saved", new Callable<Boolean>() {
			public Boolean call() {
				return nSet.isFinishing();
			}
		});
		assertEquals(110, shadowOf(nSet).getResultCode());
		finishTo(nLeft, nSet);
	}

	private static Spinner actionSpinner(ModeSetActivity nSet, int nRow) {
		LinearLayout nDevices = (LinearLayout) nSet.findViewById(R.id.mode_set_device_list);
		// Each row of the device list has its own action spinner, and the rows follow the device
		// order, with the first light at 0.
		return (Spinner) nDevices.getChildAt(nRow).findViewById(R.id.mode_set_device_action);
	}

	private static void action(ModeSetActivity nSet, int nRow, int nAction) {
		actionSpinner(nSet, nRow).setSelection(nAction);
	}

	private static View modeRow(LeftMenuActivity nLeft) {
		GridView nGrid = (GridView) nLeft.findViewById(R.id.mode_listview);
		// Runs pending work before counting children, and exactly one mode row is required.
		Screens.idleFor(0);
		assertEquals(1, nGrid.getChildCount());
		return nGrid.getChildAt(0);
	}

	private static int switchImage(GridView nGrid, int nPosition) {
		// Takes a fresh row view from the adapter rather than a laid-out child.
		View nRow = nGrid.getAdapter().getView(nPosition, null, nGrid);
		return shadowOf(((ImageView) nRow.findViewById(R.id.itemOff)).getDrawable()).getCreatedFromResId();
	}

	/** Opens a home menu cell's page (0 modes, 1 areas). */
	private static LeftMenuActivity page(MainHomeActivity nHome, int nCell) throws Exception {
		// Unlike MainPagesTest.openMenu, the screen comes from open and is not kept for
		// destruction.
		GridView nGrid = (GridView) nHome.findViewById(R.id.main_gridview);
		nGrid.getChildAt(nCell).findViewById(R.id.main_meun_image).performClick();
		return (LeftMenuActivity) open(nHome);
	}

	/** An area (put in as AreaAddActivity does) holding two lights added through DeviceAddActivity. */
	private static void addTwoLights() throws Exception {
		// The area is sent to the controller first, with the call asserted to return 1, and then
		// added to the local AreaData at index 0.
		AreaData nAreas = new DataControl().getAreaData();
		assertEquals(1, SmartSocket.AddZoneInfo(IP, PORT, nAreas.getAddAreaInfo("客厅", 0)));
		nAreas.addArea("客厅", 0);
		for (int i = 0; i < 2; i++) {
			// Each light gets its own add screen. Grid item 0 is chosen and saved without typing a
			// name or picking an area.
			final DeviceAddActivity nDev = start(DeviceAddActivity.class);
			GridView nGrid = (GridView) nDev.findViewById(R.id.sys_dev_add_gridview);
			nGrid.performItemClick(nGrid.getChildAt(0), 0, 0);
			nDev.addDevOk(null);
			waitFor("the light added", new Callable<Boolean>() {
				public Boolean call() {
					// The add view turning GONE is taken to mean that the save has finished.
					return View.GONE == nDev.findViewById(R.id.dev_add_set).getVisibility();
				}
			});
		}
	}
}
