/*
 * Exercises area and device editing through the app's own screens. home() logs in, opens the area
 * page and adds three areas and three devices through the add screens. Each test then edits,
 * reorders or deletes through the edit screens, checks the area page, and calls relogin() to
 * confirm the change was stored. menu() picks a row of the area page's edit popup and returns the
 * screen it started, and back() hands that screen's result to the area page and resumes it.
 * relogin() first waits for the queued controller calls, so the new login sees their effect.
 */
package com.rh.main;

import static com.rh.main.Screens.click;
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
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.animoto.android.views.PagedDragDropGrid;
import com.bratetor.data.DataControl;
import com.rh.main.activity.AreaAddActivity;
import com.rh.main.activity.AreaEditActivity;
import com.rh.main.activity.DeviceAddActivity;
import com.rh.main.activity.DeviceEditActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

	/** Opens the area page from the home menu. */
	private static LeftMenuActivity areaPage(MainHomeActivity nHome) throws Exception {
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(1).findViewById(R.id.main_meun_image).performClick();
		// Tapping the second menu cell starts the area page. open() returns the activity started
		// from the home screen, and the 600 ms idle lets the page finish loading.
		LeftMenuActivity nAreas = (LeftMenuActivity) open(nHome);
		Screens.idleFor(600);
		return nAreas;
	}

	/**
	 * A new login with the saved account (the controller keeps its state), then the area page. The
	 * app's queued controller calls have run first.
	 */
	private static LeftMenuActivity relogin() throws Exception {
		// An empty task is submitted and waited on. Queued calls run in order on the single
		// executor, so once this task completes, every edit queued before it has reached the
		// controller.
		executor().submit(new Runnable() {
			public void run() {
			}
		}).get();
		LoginActivity nLogin = Screens.start(LoginActivity.class);
		click(nLogin, R.id.login_button);
		return areaPage((MainHomeActivity) Screens.waitForNext(nLogin, "the home menu"));
	}

	/** The single executor that runs the app's queued controller calls. */
	private static ExecutorService executor() throws Exception {
		// Reads the private static field by reflection. A rename in DataControl makes this throw
		// NoSuchFieldException, and get(null) works only because the field is static.
		Field nField = DataControl.class.getDeclaredField("mSingleExecutor");
		nField.setAccessible(true);
		return (ExecutorService) nField.get(null);
	}

	/** Taps row nRow of the area page's edit menu and opens the screen it starts. */
	private static Activity menu(LeftMenuActivity nAreas, int nRow) throws Exception {
		// The edit button shows a popup menu whose rows start different screens. The casts in the
		// callers show that row 0 opens area editing, row 1 area adding, row 2 device editing and
		// row 3 device adding.
		nAreas.findViewById(R.id.area_frame_menu_edit_btn).performClick();
		ListView nList = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_listview);
		nList.performItemClick(null, nRow, 0);
		return open(nAreas);
	}

	/** The child screen has closed: its result goes back and the area page comes to the front again. */
	private static void back(LeftMenuActivity nAreas, Activity nChild) {
		finishTo(nAreas, nChild);
		// The area page's resume path is called directly, as it would run when the page comes back
		// to the front; the looper is then idled for 100 ms.
		new Instrumentation().callActivityOnResume(nAreas);
		Screens.idleFor(100);
	}

	private static void finished(final Activity nActivity) throws Exception {
		// A device save may close its screen only after queued work has run, so callers poll
		// isFinishing instead of checking it at once.
		waitFor("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return nActivity.isFinishing();
			}
		});
	}

	private static void addArea(LeftMenuActivity nAreas, String nName, int nImage) throws Exception {
		AreaAddActivity nAdd = (AreaAddActivity) menu(nAreas, 1);
		type(nAdd, R.id.area_add_name, nName);
		((Spinner) nAdd.findViewById(R.id.area_add_images_spinner)).setSelection(nImage);
		// The save is called directly with no view, and the screen is closed at once without
		// waiting, unlike a device add.
		nAdd.onAreaSaveAdd(null);
		finishTo(nAreas, nAdd);
	}

	/** Adds a device of the type to the area at that position; nCode for alarm-zone sensors. */
	private static void addDevice(LeftMenuActivity nAreas, int nType, String nName, int nArea, String nCode) throws Exception {
		final DeviceAddActivity nAdd = (DeviceAddActivity) menu(nAreas, 3);
		((GridView) nAdd.findViewById(R.id.sys_dev_add_gridview)).performItemClick(null, nType, 0);
		type(nAdd, R.id.viewDevAddEdit_editText, nName);
		((Spinner) nAdd.findViewById(R.id.viewDevAddEdit_spArea)).setSelection(nArea);
		// Only a sensor gets a code; passing null leaves the code field untouched.
		if (null != nCode) {
			type(nAdd, R.id.viewDevAddEdit_CodeEditText, nCode);
		}
		nAdd.addDevOk(null);
		// The add view shows again once the add has gone through, which is the sign that the
		// device exists.
		waitFor("the device added", new Callable<Boolean>() {
			public Boolean call() {
				return View.VISIBLE == nAdd.findViewById(R.id.dev_add_main).getVisibility();
			}
		});
		// Hides the add view before the screen is closed and its result is handed back.
		nAdd.onDevAddViewHide(null);
		back(nAreas, nAdd);
	}

	/** Three areas; an air conditioner and a lamp in the first, a door sensor in the second. */
	private static LeftMenuActivity home() throws Exception {
		// After this, areas are at positions 0, 1 and 2. Area 0 holds the air conditioner (type 6)
		// at index 0 and the lamp (type 0) at index 1. Area 1 holds the door sensor (type 21, code
		// 123456789) at index 0, and area 2 is empty.
		LeftMenuActivity nAreas = areaPage(Screens.login());
		addArea(nAreas, "客厅", 0);
		addArea(nAreas, "卧室", 1);
		addArea(nAreas, "厨房", 2);
		addDevice(nAreas, 6, "空调", 0, null);
		addDevice(nAreas, 0, "台灯", 0, null);
		addDevice(nAreas, 21, "门磁", 1, "123456789");
		return nAreas;
	}

	/** The area names the area page's gallery shows, in order. */
	private static String areas(LeftMenuActivity nAreas) {
		Gallery nGallery = (Gallery) nAreas.findViewById(R.id.area_frame_mainView_gallery_old);
		String nNames = "";
		for (int i = 0; i < nGallery.getAdapter().getCount(); i++) {
			LinearLayout nItem = (LinearLayout) nGallery.getAdapter().getView(i, null, nGallery);
			// Child 1 of each gallery item holds the name. Names are joined with commas, for
			// example 客厅,卧室,厨房 right after home().
			nNames += (i == 0 ? "" : ",") + ((TextView) nItem.getChildAt(1)).getText();
		}
		return nNames;
	}

	/** Picks the area in the gallery; the names of the devices its list shows. */
	private static String devices(LeftMenuActivity nAreas, int nArea) {
		Gallery nGallery = (Gallery) nAreas.findViewById(R.id.area_frame_mainView_gallery_old);
		// The gallery's selection listener is called directly with the position, which switches
		// the device grid to that area before its adapter is read.
		nGallery.getOnItemSelectedListener().onItemSelected(nGallery, null, nArea, nArea);
		AdapterView<?> nList = (AdapterView<?>) nAreas.findViewById(R.id.area_frame_gridview);
		String nNames = "";
		for (int i = 0; i < nList.getAdapter().getCount(); i++) {
			// Each adapter item is a map whose ItemTitle entry holds the device name.
			nNames += (i == 0 ? "" : ",") + ((HashMap<?, ?>) nList.getAdapter().getItem(i)).get("ItemTitle");
		}
		return nNames;
	}

	/** Opens the area edit screen and taps the area at that position. */
	private static AreaEditActivity editArea(LeftMenuActivity nAreas, int nArea) throws Exception {
		AreaEditActivity nEdit = (AreaEditActivity) menu(nAreas, 0);
		((PagedDragDropGrid) nEdit.findViewById(R.id.layout_area_edit_gridview)).clickItem(nArea);
		Screens.idleFor(0);
		// The settings panel must be showing; otherwise the tap did not select an area.
		assertEquals(View.VISIBLE, nEdit.findViewById(R.id.area_edit_set).getVisibility());
		return nEdit;
	}

	/** Opens the device edit screen on the area's page and taps the device at that position. */
	private static DeviceEditActivity editDevice(LeftMenuActivity nAreas, int nArea, int nIndex) throws Exception {
		DeviceEditActivity nEdit = (DeviceEditActivity) menu(nAreas, 2);
		PagedDragDropGrid nGrid = (PagedDragDropGrid) nEdit.findViewById(R.id.dev_edit_gridview);
		// Pages of the device edit grid follow area positions, so scrolling to page nArea before
		// the click picks a device in that area.
		nGrid.scrollToPage(nArea);
		nGrid.clickItem(nIndex);
		Screens.idleFor(0);
		return nEdit;
	}

	private static String text(Activity nActivity, int nId) {
		return ((TextView) nActivity.findViewById(nId)).getText().toString();
	}

	private static int selected(Activity nActivity, int nId) {
		return ((Spinner) nActivity.findViewById(nId)).getSelectedItemPosition();
	}

	@Test
	public void areaGetsANewNameAndPicture() throws Exception {
		LeftMenuActivity nAreas = home();
		AreaEditActivity nEdit = editArea(nAreas, 1);
		assertEquals("卧室", text(nEdit, R.id.area_edit_set_name));
		assertEquals(1, selected(nEdit, R.id.area_edit_set_images_spinner));
		// An empty name is refused with a toast, and the screen stays open.
		type(nEdit, R.id.area_edit_set_name, "");
		nEdit.saveAreaEditSetView(null);
		assertEquals(nEdit.getString(R.string.toast_text_input_area_name), toast());
		assertFalse(nEdit.isFinishing());
		type(nEdit, R.id.area_edit_set_name, "书房");
		((Spinner) nEdit.findViewById(R.id.area_edit_set_images_spinner)).setSelection(3);
		nEdit.saveAreaEditSetView(null);
		back(nAreas, nEdit);
		// Only the middle area changed; its picture position 3 is checked again after the next
		// login.
		assertEquals("客厅,书房,厨房", areas(nAreas));

		nAreas = relogin();
		assertEquals("客厅,书房,厨房", areas(nAreas));
		assertEquals(3, selected(editArea(nAreas, 1), R.id.area_edit_set_images_spinner));
	}

	@Test
	public void draggedAreasKeepTheirOrder() throws Exception {
		LeftMenuActivity nAreas = home();
		AreaEditActivity nEdit = (AreaEditActivity) menu(nAreas, 0);
		((PagedDragDropGrid) nEdit.findViewById(R.id.layout_area_edit_gridview)).moveItem(2, 0);
		Screens.idleFor(0);
		nEdit.onAreaEditViewHide(null);
		back(nAreas, nEdit);
		assertEquals("厨房,客厅,卧室", areas(nAreas));
		assertEquals("空调,台灯", devices(nAreas, 1));

		nAreas = relogin();
		assertEquals("厨房,客厅,卧室", areas(nAreas));
		assertEquals("门磁", devices(nAreas, 2));
	}

	@Test
	public void onlyAnEmptyAreaIsDeleted() throws Exception {
		LeftMenuActivity nAreas = home();
		AreaEditActivity nEdit = editArea(nAreas, 0);
		// Area 0 holds two devices, so deleting it brings up the cannot-delete dialog and the
		// screen stays open. Area 2 is empty and is removed below.
		nEdit.cancelAreaView(null);
		assertEquals(nEdit.getString(R.string.alertdialog_text_cannot_delete_area), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(nEdit.isFinishing());
		nEdit.onAreaEditViewHide(null);
		back(nAreas, nEdit);
		nEdit = editArea(nAreas, 2);
		nEdit.cancelAreaView(null);
		back(nAreas, nEdit);
		assertEquals("客厅,卧室", areas(nAreas));

		nAreas = relogin();
		assertEquals("客厅,卧室", areas(nAreas));
		assertEquals("空调,台灯", devices(nAreas, 0));
	}
	@Test
	public void deviceGetsANewNameAreaAndFactory() throws Exception {
		LeftMenuActivity nAreas = home();
		// In area 0, index 1 is the lamp, and its factory setting row is shown for this device.
		DeviceEditActivity nEdit = editDevice(nAreas, 0, 1);
		assertEquals("台灯", text(nEdit, R.id.viewDevEditEdit_name));
		assertEquals(View.VISIBLE, nEdit.findViewById(R.id.viewDevEditEdit_factory_set).getVisibility());
		type(nEdit, R.id.viewDevEditEdit_name, "落地灯");
		((Spinner) nEdit.findViewById(R.id.viewDevEditEdit_area)).setSelection(2);
		((Spinner) nEdit.findViewById(R.id.viewDevEditEdit_factory)).setSelection(4);
		// Area spinner position 2 moves the lamp into the empty third area and leaves only the air
		// conditioner in the first.
		nEdit.editDevOk(null);
		finished(nEdit);
		back(nAreas, nEdit);
		assertEquals("空调", devices(nAreas, 0));
		assertEquals("落地灯", devices(nAreas, 2));

		nAreas = relogin();
		assertEquals("落地灯", devices(nAreas, 2));
		nEdit = editDevice(nAreas, 2, 0);
		assertEquals("落地灯", text(nEdit, R.id.viewDevEditEdit_name));
		assertEquals(2, selected(nEdit, R.id.viewDevEditEdit_area));
		assertEquals(4, selected(nEdit, R.id.viewDevEditEdit_factory));
	}

	/** Both edits are queued before the controller is reached: each still sends its own device. */
	@Test
	public void twoQueuedDeviceEditsKeepTheirOwnData() throws Exception {
		LeftMenuActivity nAreas = home();
		// A task blocked on this latch occupies the executor, so both saves below queue behind it.
		// Neither reaches the controller until countDown.
		final CountDownLatch nHold = new CountDownLatch(1);
		executor().submit(new Callable<Object>() {
			public Object call() throws Exception {
				nHold.await();
				return null;
			}
		});
		DeviceEditActivity nFirst = editDevice(nAreas, 0, 0);
		type(nFirst, R.id.viewDevEditEdit_name, "柜机");
		nFirst.editDevOk(null);
		DeviceEditActivity nSecond = editDevice(nAreas, 0, 1);
		type(nSecond, R.id.viewDevEditEdit_name, "吊灯");
		nSecond.editDevOk(null);
		// Releasing the latch lets both queued edits run. Each must still carry its own device's
		// name, which gives 柜机,吊灯 in that order after relogin.
		nHold.countDown();
		finished(nFirst);
		finished(nSecond);

		nAreas = relogin();
		assertEquals("柜机,吊灯", devices(nAreas, 0));
	}

	@Test
	public void sensorGetsANewCodeAndZoneType() throws Exception {
		LeftMenuActivity nAreas = home();
		DeviceEditActivity nEdit = editDevice(nAreas, 1, 0);
		assertEquals("123456789", text(nEdit, R.id.viewDevAddEdit_CodeEditText));
		assertEquals(View.VISIBLE, nEdit.findViewById(R.id.viewDevEditEdit_code_set).getVisibility());
		// An eight-digit code is refused with the id-error toast. The nine-digit code below is
		// accepted together with alarm type position 3.
		type(nEdit, R.id.viewDevAddEdit_CodeEditText, "98765432");
		nEdit.editDevOk(null);
		assertEquals(nEdit.getString(R.string.toast_text_dev_id_error), toast());
		type(nEdit, R.id.viewDevAddEdit_CodeEditText, "987654321");
		((Spinner) nEdit.findViewById(R.id.viewDevAddEdit_spAlarmType)).setSelection(3);
		nEdit.editDevOk(null);
		finished(nEdit);
		back(nAreas, nEdit);

		nAreas = relogin();
		nEdit = editDevice(nAreas, 1, 0);
		assertEquals("987654321", text(nEdit, R.id.viewDevAddEdit_CodeEditText));
		assertEquals(3, selected(nEdit, R.id.viewDevAddEdit_spAlarmType));
	}

	@Test
	public void deviceDraggedOntoTheNextAreaIsFoundThere() throws Exception {
		LeftMenuActivity nAreas = home();
		DeviceEditActivity nEdit = (DeviceEditActivity) menu(nAreas, 2);
		((PagedDragDropGrid) nEdit.findViewById(R.id.dev_edit_gridview)).moveItemToPage(1, 1);
		// Moving index 1 (the lamp) onto page 1 switches the header to the second area's name, and
		// the lamp is appended after the sensor there.
		Screens.idleFor(0);
		assertEquals("卧室", text(nEdit, R.id.dev_eidt_area_name_top));
		nEdit.onDevEditViewHide(null);
		back(nAreas, nEdit);
		assertEquals("空调", devices(nAreas, 0));
		assertEquals("门磁,台灯", devices(nAreas, 1));

		nAreas = relogin();
		assertEquals("空调", devices(nAreas, 0));
		assertEquals("门磁,台灯", devices(nAreas, 1));
	}

	/** Opens the panel of the first area's air conditioner at that position. */
	private static void airPanel(LeftMenuActivity nAreas, int nIndex) {
		// Selecting area 0 first makes the grid show its devices; a freshly built row view is then
		// long-pressed to open the device's panel.
		devices(nAreas, 0);
		GridView nList = (GridView) nAreas.findViewById(R.id.area_frame_gridview);
		nList.getAdapter().getView(nIndex, null, nList).performLongClick();
	}

	private static void nameAirButton(LeftMenuActivity nAreas, int nId, String nName) {
		// A long press on a button opens a popup for its name, and saving relabels the button at
		// once.
		nAreas.findViewById(nId).performLongClick();
		View nPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) nPopup.findViewById(R.id.air_btn_edit)).setText(nName);
		nPopup.findViewById(R.id.air_btn_save).performClick();
		assertEquals(nName, text(nAreas, nId));
	}

	@Test
	public void airButtonNamesAreAddedRenamedAndDeletedWithTheirDevice() throws Exception {
		LeftMenuActivity nAreas = home();
		airPanel(nAreas, 0);
		assertEquals("自定义", text(nAreas, R.id.air_btn_one));
		nameAirButton(nAreas, R.id.air_btn_one, "睡眠");
		nameAirButton(nAreas, R.id.air_btn_nine, "除湿");

		nAreas = relogin();
		airPanel(nAreas, 0);
		assertEquals("睡眠", text(nAreas, R.id.air_btn_one));
		// Only the named buttons change; air_btn_two keeps the default label after relogin.
		assertEquals("自定义", text(nAreas, R.id.air_btn_two));
		assertEquals("除湿", text(nAreas, R.id.air_btn_nine));

		DeviceEditActivity nEdit = editDevice(nAreas, 0, 0);
		// Cancelling on the edit screen asks whether to delete the device; confirming removes it
		// and shows the air-delete toast.
		nEdit.editDevCancel(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finished(nEdit);
		assertEquals(nEdit.getString(R.string.toast_text_delete_air_successed), toast());
		back(nAreas, nEdit);
		assertEquals("台灯", devices(nAreas, 0));

		nAreas = relogin();
		assertEquals("台灯", devices(nAreas, 0));
		// The new air conditioner sits at index 1, after the lamp, and shows default labels again,
		// so the names went with the deleted device.
		addDevice(nAreas, 6, "空调", 0, null);
		airPanel(nAreas, 1);
		assertEquals("自定义", text(nAreas, R.id.air_btn_one));
	}
	/**
	 * After a drag the list positions are no longer the controller's area indexes: the edit calls
	 * still address the right area, and the device orders kept in SQLite come back on the next load.
	 */
	@Test
	public void editsAfterAReorderReachTheRightAreas() throws Exception {
		LeftMenuActivity nAreas = home();
		AreaEditActivity nArea = (AreaEditActivity) menu(nAreas, 0);
		PagedDragDropGrid nGrid = (PagedDragDropGrid) nArea.findViewById(R.id.layout_area_edit_gridview);
		// After moveItem(2, 0), position 0 holds the third area added, and clickItem(0) opens it
		// so it can be renamed 餐厅.
		nGrid.moveItem(2, 0);
		nGrid.clickItem(0);
		Screens.idleFor(0);
		type(nArea, R.id.area_edit_set_name, "餐厅");
		nArea.saveAreaEditSetView(null);
		back(nAreas, nArea);
		DeviceEditActivity nEdit = (DeviceEditActivity) menu(nAreas, 2);
		nGrid = (PagedDragDropGrid) nEdit.findViewById(R.id.dev_edit_gridview);
		// Page 2 is now the second area added, holding the sensor. Moving its item 0 onto page 1
		// appends the sensor after the air conditioner and lamp, and moveItem(2, 0) then brings it
		// to the front.
		nGrid.scrollToPage(2);
		nGrid.moveItemToPage(0, 1);
		Screens.idleFor(0);
		nGrid.moveItem(2, 0);
		Screens.idleFor(0);
		nEdit.onDevEditViewHide(null);
		back(nAreas, nEdit);

		nAreas = relogin();
		assertEquals("餐厅,客厅,卧室", areas(nAreas));
		assertEquals("门磁,空调,台灯", devices(nAreas, 1));
		// Position 1 now lists 门磁,空调,台灯, so index 1 is the air conditioner, which is moved to
		// position 0. Position 2 lost its only device in the drag and can be deleted.
		nEdit = editDevice(nAreas, 1, 1);
		assertEquals("空调", text(nEdit, R.id.viewDevEditEdit_name));
		((Spinner) nEdit.findViewById(R.id.viewDevEditEdit_area)).setSelection(0);
		nEdit.editDevOk(null);
		finished(nEdit);
		back(nAreas, nEdit);
		nArea = editArea(nAreas, 2);
		nArea.cancelAreaView(null);
		back(nAreas, nArea);

		nAreas = relogin();
		assertEquals("餐厅,客厅", areas(nAreas));
		assertEquals("空调", devices(nAreas, 0));
		assertEquals("门磁,台灯", devices(nAreas, 1));
	}
}
