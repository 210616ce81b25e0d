/*
 * Exercises LeftMenuActivity, the screen behind the home menu's area and refresh cells. Its pages
 * are found by slot, areas and devices are added through its edit popup, and what the pages show
 * is compared with what the controller and DataControl keep. The static helpers chain together:
 * openMenu builds the menu and keeps its controller in MENUS, editMenu opens an add screen from
 * the popup, addArea, fillDevice and saveDevice fill and close those screens, and group reads a
 * page's gallery back as text. controller reads the controller's status file directly, so a switch
 * tap can be followed from the icon through to the stored status. Every menu built by openMenu is
 * destroyed after each test.
 */
package com.rh.main;

import static com.rh.main.Screens.finishTo;
import static com.rh.main.Screens.open;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static com.rh.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetor.data.AlarmData;
import com.bratetor.data.DataControl;
import com.bratetor.data.DeviceData;
import com.rh.main.activity.AboutUsActivity;
import com.rh.main.activity.AreaAddActivity;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.touchhome.net.SmartSocket;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	/**
	 * Every LeftMenuActivity built by openMenu, kept so that closeMenus can destroy it. It is
	 * static because the static helpers add to it, and it is emptied after each test.
	 */
	private static final ArrayList<ActivityController<LeftMenuActivity>> MENUS = new ArrayList<ActivityController<LeftMenuActivity>>();

	/** Home menu cell 1 (areas) or 5 (refresh): LeftMenuActivity, its pages built. */
	static LeftMenuActivity openMenu(MainHomeActivity nHome, int nCell) throws Exception {
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(nCell).findViewById(R.id.main_meun_image).performClick();
		// The menu is built from the intent the home menu started and taken through setup, rather
		// than through open, so its controller stays available for destruction. Idling for 600 ms
		// lets the pages finish building.
		MENUS.add(Robolectric.buildActivity(LeftMenuActivity.class, shadowOf(nHome).getNextStartedActivity()).setup());
		Screens.idleFor(600);
		return MENUS.get(MENUS.size() - 1).get();
	}

	/** Android destroys the menu screens left behind; the poller must not redraw them with another login's data. */
	@After
	public void closeMenus() {
		// Each menu is paused, then stopped, then destroyed, in lifecycle order. This also runs
		// mid-test, before a new login.
		for (ActivityController<LeftMenuActivity> nMenu : MENUS) {
			nMenu.pause().stop().destroy();
		}
		// Emptied so that a later call, or the next test, does not destroy these menus a second
		// time.
		MENUS.clear();
	}

	/** The page in the menu screen's slot: 0 modes, 1 areas, 2 types, 3 alarms. */
	static View page(LeftMenuActivity nMenu, int nSlot) {
		// Slots are child positions inside the fragment container, so they follow the order in
		// which the menu adds its pages.
		return ((ViewGroup) nMenu.findViewById(R.id.mainActivity_area_fragment)).getChildAt(nSlot);
	}

	/** The area page's edit menu: 0 area edit, 1 area add, 2 device edit, 3 device add. */
	static Activity editMenu(LeftMenuActivity nMenu, int nRow) throws Exception {
		// The edit button opens a popup window. Its list is taken from the application's latest
		// popup and the row is clicked by position, with no row view.
		page(nMenu, 1).findViewById(R.id.area_frame_menu_edit_btn).performClick();
		ListView nList = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_listview);
		nList.performItemClick(null, nRow, 0);
		return open(nMenu);
	}

	/** Back on the area list returns to the home menu. */
	static void back(LeftMenuActivity nMenu) {
		nMenu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainHomeActivity.class.getName(), shadowOf(nMenu).getNextStartedActivity().getComponent().getClassName());
	}

	static void addArea(LeftMenuActivity nMenu, String nName) throws Exception {
		// Areas are appended, so the first one added sits at gallery position 0 and the second at
		// 1.
		AreaAddActivity nAdd = (AreaAddActivity) editMenu(nMenu, 1);
		type(nAdd, R.id.area_add_name, nName);
		nAdd.onAreaSaveAdd(null);
		finishTo(nMenu, nAdd);
	}

	/** Picks the kind, names it, puts it in the area at that position; a zone sensor gets its code. */
	static DeviceAddActivity fillDevice(LeftMenuActivity nMenu, int nType, int nArea, String nName, String nCode) throws Exception {
		// The kind is picked by its position in the add grid and the area by its spinner position.
		// For example, kind 0 is grouped with the lights on the type page.
		DeviceAddActivity nAdd = (DeviceAddActivity) editMenu(nMenu, 3);
		((GridView) nAdd.findViewById(R.id.sys_dev_add_gridview)).performItemClick(null, nType, 0);
		type(nAdd, R.id.viewDevAddEdit_editText, nName);
		((Spinner) nAdd.findViewById(R.id.viewDevAddEdit_spArea)).setSelection(nArea);
		// The code is typed even when empty; callers pass an empty string for kinds that are not
		// zone sensors.
		type(nAdd, R.id.viewDevAddEdit_CodeEditText, nCode);
		return nAdd;
	}

	static void addDevice(LeftMenuActivity nMenu, int nType, int nArea, String nName, String nCode) throws Exception {
		saveDevice(nMenu, fillDevice(nMenu, nType, nArea, nName, nCode));
	}

	static void saveDevice(LeftMenuActivity nMenu, final DeviceAddActivity nAdd) throws Exception {
		// Clears earlier toasts first; otherwise the success toast from a previous save would end
		// the wait before this save has finished.
		ShadowToast.reset();
		nAdd.addDevOk(null);
		waitFor("the device saved", new Callable<Boolean>() {
			public Boolean call() {
				return nAdd.getString(R.string.alertdialog_text_save_dev_data_successed).equals(toast());
			}
		});
		// Hides the add view and closes the screen; finishTo then hands its finish back to the
		// menu.
		nAdd.onDevAddViewHide(null);
		finishTo(nMenu, nAdd);
	}

	/** Taps a group (area or type) in the page's gallery; its name and the names of its devices. */
	static String group(LeftMenuActivity nMenu, int nSlot, int nGroup) {
		View nPage = page(nMenu, nSlot);
		Gallery nGallery = (Gallery) nPage.findViewById(R.id.area_frame_mainView_gallery_old);
		// Calls the gallery's selection listener directly with the group's position, which makes
		// the page show that group's name and devices.
		nGallery.getOnItemSelectedListener().onItemSelected(nGallery, null, nGroup, nGroup);
		// Builds the name plus ":", then a space and each device name. For example, the bedroom
		// holding a TV and a door sensor reads "卧室: 电视 门磁".
		String nText = ((TextView) nPage.findViewById(R.id.area_frame_text)).getText() + ":";
		GridView nDevices = (GridView) nPage.findViewById(R.id.area_frame_gridview);
		for (int i = 0; i < nDevices.getAdapter().getCount(); i++) {
			// Rows are taken through row, not from the grid's children, so devices that are not
			// laid out on screen still count.
			nText += " " + ((TextView) row(nDevices, i).findViewById(R.id.itemText)).getText();
		}
		return nText;
	}

	static View row(GridView nDevices, int nIndex) {
		// Asks the adapter for a fresh view at the position, so the result follows the adapter's
		// current data even if the grid has not redrawn.
		return nDevices.getAdapter().getView(nIndex, null, nDevices);
	}

	static int icon(View nRow) {
		// The drawable resource id the switch image was created from; for example,
		// R.drawable.electric_on once a light is switched on.
		return shadowOf(((ImageView) nRow.findViewById(R.id.itemOff)).getDrawable()).getCreatedFromResId();
	}

	/** What the controller keeps of a device (its status file entry): command | v0 << 8 | v1 << 16 | v2 << 24. */
	static int controller(int nCode) {
		// Fetches the whole status file from the controller at HOST and PORT on every call.
		byte[] nFile = SmartSocket.GetElectricStatusFile(Screens.HOST.getBytes(), Short.parseShort(Screens.PORT));
		// Entries are five bytes long and start at offset 1: a device code, then four status
		// bytes. The bound keeps the last entry whole; for example, an 11-byte file holds entries
		// at offsets 1 and 6.
		for (int i = 1; i + 5 <= nFile.length; i += 5) {
			if (nFile[i] == nCode) {
				// The four bytes are joined low byte first, each masked to 0..255, so the bytes 02
				// 00 00 00 give 0x02.
				return (nFile[i + 1] & 0xff) | (nFile[i + 2] & 0xff) << 8 | (nFile[i + 3] & 0xff) << 16 | (nFile[i + 4] & 0xff) << 24;
			}
		}
		// -1 when no entry carries the code.
		return -1;
	}

	static void waitForController(final int nCode, final int nStatus) throws Exception {
		// Polls until the controller reports exactly this status for the device; the failure text
		// gives the status in hex and the code in decimal.
		waitFor("status " + Integer.toHexString(nStatus) + " of device " + nCode, new Callable<Boolean>() {
			public Boolean call() {
				return controller(nCode) == nStatus;
			}
		});
	}

	@Test
	public void areasOpenFromTheHomeMenuWithTheirAboutPagesAndBackReturnsHome() throws Exception {
		LeftMenuActivity nMenu = openMenu(Screens.login(), 1);
		assertTrue(page(nMenu, 1).isShown());
		assertFalse(page(nMenu, 0).isShown() || page(nMenu, 2).isShown() || page(nMenu, 3).isShown());
		assertEquals("区域控制", ((TextView) page(nMenu, 1).findViewById(R.id.area_frame_menu_text)).getText().toString());

		// The about link on the area page, and the menu's mode and alarm about handlers, each open
		// AboutUsActivity.
		page(nMenu, 1).findViewById(R.id.area_buttom_what).performClick();
		assertTrue(open(nMenu) instanceof AboutUsActivity);
		nMenu.onModeAbout(null);
		assertTrue(open(nMenu) instanceof AboutUsActivity);
		nMenu.onAlarmAbout(null);
		assertTrue(open(nMenu) instanceof AboutUsActivity);

		// Back starts the home menu and leaves the menu screen finishing.
		back(nMenu);
		assertTrue(nMenu.isFinishing());
	}

	@Test
	public void areasAndDevicesAreAddedAndStayAfterRefreshAndLogin() throws Exception {
		MainHomeActivity nHome = Screens.login();
		LeftMenuActivity nMenu = openMenu(nHome, 1);
		AreaAddActivity nAreaAdd = (AreaAddActivity) editMenu(nMenu, 1);
		// Saving without a name is refused with a toast, and the add screen stays open.
		nAreaAdd.onAreaSaveAdd(null);
		assertEquals("请输入区域的名称", toast());
		assertFalse(nAreaAdd.isFinishing());
		type(nAreaAdd, R.id.area_add_name, "客厅");
		nAreaAdd.onAreaSaveAdd(null);
		finishTo(nMenu, nAreaAdd);
		addArea(nMenu, "卧室");

		addDevice(nMenu, 0, 0, "顶灯", "");
		addDevice(nMenu, 7, 1, "电视", "");
		// An eight-digit code is refused with the id-error toast; the screen stays open, so a
		// corrected code can be typed and saved.
		DeviceAddActivity nAdd = fillDevice(nMenu, 21, 1, "门磁", "12345678");
		nAdd.addDevOk(null);
		assertEquals(nAdd.getString(R.string.toast_text_dev_id_error), toast());
		type(nAdd, R.id.viewDevAddEdit_CodeEditText, "1234567890");
		saveDevice(nMenu, nAdd);
		// A second sensor with the code 123456789 is refused as existing, so the saved sensor's
		// code is already held in that form.
		nAdd = fillDevice(nMenu, 22, 0, "红外", "123456789");
		nAdd.addDevOk(null);
		assertEquals(nAdd.getString(R.string.toast_text_dev_id_is_exist), toast());
		// The expected gallery text for each area. It is checked again after the refresh and after
		// the new login to show nothing was lost.
		String[] nAreas = { "客厅: 顶灯", "卧室: 电视 门磁" };
		assertEquals(nAreas[0], group(nMenu, 1, 0));
		assertEquals(nAreas[1], group(nMenu, 1, 1));

		back(nMenu);
		// Cell 5 opens the menu and refreshes from the controller; the pages are compared only
		// after the success toast appears.
		final LeftMenuActivity nRefresh = openMenu(nHome, 5);
		waitFor("the refresh", new Callable<Boolean>() {
			public Boolean call() {
				return nRefresh.getString(R.string.toast_text_refresh_data_successed).equals(toast());
			}
		});
		assertEquals(nAreas[0], group(nRefresh, 1, 0));
		assertEquals(nAreas[1], group(nRefresh, 1, 1));
		DeviceData nDevices = new DataControl().getAreaData();
		AlarmData nZones = new DataControl().getAlarmData();
		assertEquals(1, nZones.getAlarmZoneSize());
		// Only the door sensor, device 1 of area 1, is an alarm zone. The TV at index 0 of the
		// same area has none and yields -1.
		assertEquals("123456789", nZones.getAlarmZoneCodeString(nDevices.getElectricAlarmZoneIndex(1, 1)));
		assertEquals(-1, nDevices.getElectricAlarmZoneIndex(1, 0));

		// The earlier menus are destroyed before logging in again, because the new login replaces
		// the data they show.
		closeMenus();
		LoginActivity nLogin = Screens.start(LoginActivity.class);
		Screens.click(nLogin, R.id.login_button);
		// The login screen starts the home menu, and cell 1 of that menu opens the areas again.
		LeftMenuActivity nAgain = openMenu((MainHomeActivity) Screens.waitForNext(nLogin, "the home menu"), 1);
		assertEquals(nAreas[0], group(nAgain, 1, 0));
		assertEquals(nAreas[1], group(nAgain, 1, 1));
	}

	@Test
	public void theLightFollowsGridTapsAndTheController() throws Exception {
		LeftMenuActivity nMenu = openMenu(Screens.login(), 1);
		addArea(nMenu, "客厅");
		addDevice(nMenu, 0, 0, "顶灯", "");
		Screens.idleFor(600);
		final GridView nDevices = (GridView) page(nMenu, 1).findViewById(R.id.area_frame_gridview);
		// A new light shows the off icon. Each tap flips the icon at once, and the controller
		// follows: 0x02 after switching on, 0x01 after switching off.
		assertEquals(R.drawable.electric_off, icon(nDevices.getChildAt(0)));
		nDevices.getChildAt(0).performClick();
		assertEquals(R.drawable.electric_on, icon(nDevices.getChildAt(0)));
		waitForController(0, 0x02);
		nDevices.getChildAt(0).performClick();
		assertEquals(R.drawable.electric_off, icon(nDevices.getChildAt(0)));
		waitForController(0, 0x01);

		// Another phone switches it on: the poller brings the new status to the shown grid.
		SmartSocket.SendElectric(Screens.HOST.getBytes(), Short.parseShort(Screens.PORT), new byte[] { 0, 0, 0, 0x02, 0, 0, 0, 0 }, 8);
		waitFor("the icon to follow", new Callable<Boolean>() {
			public Boolean call() {
				return R.drawable.electric_on == icon(nDevices.getChildAt(0));
			}
		});
	}

	@Test
	public void theTypePageGroupsTheDevicesByKind() throws Exception {
		MainHomeActivity nHome = Screens.login();
		LeftMenuActivity nMenu = openMenu(nHome, 1);
		addArea(nMenu, "客厅");
		addArea(nMenu, "卧室");
		// The TV is added before the lights, yet the type page puts the lights group at position
		// 0.
		addDevice(nMenu, 7, 0, "电视", "");
		addDevice(nMenu, 0, 0, "顶灯", "");
		addDevice(nMenu, 0, 1, "台灯", "");
		back(nMenu);
		final LeftMenuActivity nRefresh = openMenu(nHome, 5);
		waitFor("the refresh", new Callable<Boolean>() {
			public Boolean call() {
				return nRefresh.getString(R.string.toast_text_refresh_data_successed).equals(toast());
			}
		});
		assertEquals("类型控制", ((TextView) page(nRefresh, 2).findViewById(R.id.area_frame_menu_text)).getText().toString());
		// Three devices of two kinds make two gallery entries, and the lights from both areas
		// share one group.
		assertEquals(2, ((Gallery) page(nRefresh, 2).findViewById(R.id.area_frame_mainView_gallery_old)).getCount());
		assertEquals("灯光: 顶灯 台灯", group(nRefresh, 2, 0));
		assertEquals("电视: 电视", group(nRefresh, 2, 1));
	}
}
