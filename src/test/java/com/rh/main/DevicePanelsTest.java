/*
 * Drives every device panel end to end: it logs in, opens menu page 1, adds one area with one
 * device per PANELS row plus a kind-19 device, then long-presses each grid row to open its panel
 * and plays that row's keys. After each key it waits until the controller keeps the expected
 * status word. At the end it waits for the poller to bring the statuses back, checks each row's
 * icon against its on/off flag, and checks that tapping the sensor row leaves its reading alone.
 */
package com.rh.main;

import static com.rh.main.MainPagesTest.addArea;
import static com.rh.main.MainPagesTest.addDevice;
import static com.rh.main.MainPagesTest.icon;
import static com.rh.main.MainPagesTest.openMenu;
import static com.rh.main.MainPagesTest.page;
import static com.rh.main.MainPagesTest.row;
import static com.rh.main.MainPagesTest.waitForController;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.bratetor.data.DataControl;
import com.bratetor.data.DeviceData;
import com.rh.main.activity.LeftMenuActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePanelsTest {
	/**
	 * Negative markers for keys that are gestures rather than view ids. Android resource ids are
	 * positive, so they cannot clash with an R.id value in the key column. The -1 that means "no
	 * value" sits in the status column, so DIAL sharing -1 causes no confusion.
	 */
	private static final int DIAL = -1, LIGHT = -2, SPEED = -3;

	/**
	 * Per device: its kind, whether its grid icon then shows it on, then the keys pressed on its
	 * panel, each with what the controller then keeps (command | v0 << 8 | v1 << 16 | v2 << 24, the
	 * status and three values of a DeviceData status entry). A key with no value (-1) sends
	 * nothing; DIAL touches the dial at its bottom (a quarter turn); LIGHT and SPEED drag the
	 * ribbon's sliders.
	 */
	private static final int[][] PANELS = {
		{ 0, 1, R.id.auto_dev_open, 0x02, R.id.auto_dev_close, 0x01, R.id.auto_dev_stop, 0x00, R.id.auto_dev_code, 0x10,
				R.id.auto_dev_image, 0x01, R.id.auto_dev_image, 0x02 },
		{ 3, 0, R.id.auto_dev_image, 0x01, R.id.auto_dev_stop, 0x00 },
		{ 18, 1, R.id.auto_dev_close, 0x00, R.id.auto_dev_open, 0x01, R.id.auto_dev_stop, 0x17, R.id.auto_dev_image, 0x01 },
		{ 11, 0, R.id.auto_dev_open, 0x02, R.id.auto_dev_close, 0x01 },
		{ 5, 0, R.id.ledControl_open, 0x01F1, R.id.color_switch, 0x02F1, DIAL, 0x00FF81F2, R.id.color_switch, 0x01F1,
				DIAL, 0x3FF3, R.id.ledControl_close, 0xF0 },
		{ 6, 0, R.id.air_open, 0x3D, R.id.air_btn_one, 0x3E, R.id.air_code, -1, R.id.air_btn_two, 0xBF, R.id.air_code, -1,
				R.id.air_close, 0x3C },
		{ 7, 0, R.id.tv_open, 0x20, R.id.tv_sound_add, 0x27, R.id.tv_code, -1, R.id.tv_menu, 0xAD, R.id.tv_code, -1,
				R.id.tv_up, 0x29, R.id.tv_close, 0x21 },
		{ 9, 0, R.id.music_open, 0x16, R.id.music_up, 0x18, R.id.music_code, -1, R.id.music_menu, 0xC8, R.id.music_code, -1,
				R.id.music_close, 0x17 },
		{ 10, 1, R.id.water_open, -1, R.id.water_one, -1 },
		{ 14, 0, R.id.rack_up, 0x05, R.id.rack_stop, 0x03, R.id.rack_lamp, 0x02, R.id.rack_open, 0x03, R.id.rack_down, 0x04 },
		{ 16, 0, R.id.ribbon_open, 0xF4, R.id.ribbon_switch, 0x01F1, LIGHT, 0xF3, SPEED, 0xF2, R.id.ribbon_close, 0xF0 },
		{ 17, 0, R.id.projector_open, 0x16, R.id.projector_up, 0x18, R.id.projector_code, -1, R.id.projector_menu, 0x9D,
				R.id.projector_code, -1, R.id.projector_close, 0x17 },
	};

	/**
	 * Sends a down and an up at the same point, 50 ms apart, so the view sees a whole tap rather
	 * than a press that never ends.
	 */
	private static void touch(View nView, float nX, float nY) {
		long nNow = SystemClock.uptimeMillis();
		nView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, nX, nY, 0));
		nView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow + 50, MotionEvent.ACTION_UP, nX, nY, 0));
		Screens.idleFor(0);
	}

	/** Drags a slider to 40 %; the value the ribbon sends for the progress it reached. */
	private static int drag(View nPage, int nId, boolean nInverted) {
		SeekBar nBar = (SeekBar) nPage.findViewById(nId);
		touch(nBar, nBar.getWidth() * 0.4f, nBar.getHeight() / 2f);
		// The progress goes into the v0 byte, inverted first for the speed slider. A progress of
		// 40 becomes 60, and 60 << 8 = 0x3C00; the caller ORs that with 0xF2 and expects 0x3CF2.
		return (nInverted ? 100 - nBar.getProgress() : nBar.getProgress()) << 8;
	}

	@Test
	public void eachPanelSendsItsCommandsAndTheGridShowsTheStatus() throws Exception {
		LeftMenuActivity nMenu = openMenu(Screens.login(), 1);
		addArea(nMenu, "客厅");
		for (int i = 0; i < PANELS.length; i++) {
			// Every device goes into area 0 in PANELS order, so grid row i and controller index i
			// both belong to PANELS[i].
			addDevice(nMenu, PANELS[i][0], 0, "设备" + i, "");
		}
		// Added last, the kind-19 device sits at index PANELS.length, which the sensor check at
		// the end relies on.
		addDevice(nMenu, 19, 0, "温度", "");
		Screens.idleFor(600);
		View nPage = page(nMenu, 1);
		GridView nDevices = (GridView) nPage.findViewById(R.id.area_frame_gridview);
		final DeviceData nAreaData = new DataControl().getAreaData();
		for (int i = 0; i < PANELS.length; i++) {
			int nCode = nAreaData.getElectricCode(0, i);
			row(nDevices, i).performLongClick();
			Screens.idleFor(600);
			// Pairs start at index 2, after the kind and the icon flag; j steps over a key and its
			// status together.
			for (int j = 2; j < PANELS[i].length; j += 2) {
				int nStatus = PANELS[i][j + 1];
				if (DIAL == PANELS[i][j]) {
					View nDial = nPage.findViewById(R.id.dialview);
					touch(nDial, nDial.getWidth() / 2f, nDial.getHeight());
				} else if (LIGHT == PANELS[i][j] || SPEED == PANELS[i][j]) {
					// The value the slider reached is ORed into the base status, so the expected
					// word depends on where the drag left the thumb.
					nStatus |= drag(nPage, LIGHT == PANELS[i][j] ? R.id.ribbon_light_seekbar : R.id.ribbon_speed_seekbar, SPEED == PANELS[i][j]);
				} else {
					nPage.findViewById(PANELS[i][j]).performClick();
				}
				// A status of -1 marks a key that sends nothing, so there is nothing to wait for.
				if (-1 != nStatus) {
					waitForController(nCode, nStatus);
				}
			}
			// Back closes this panel before the next row's panel is opened.
			nMenu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		// Row 8 has only no-value keys, so its controller entry must still be zero.
		assertEquals("the water panel sends nothing", 0, MainPagesTest.controller(nAreaData.getElectricCode(0, 8)));

		// The poller brings the controller's statuses; each kind's icon reads its own on/off codes.
		Screens.waitFor("the last status", new Callable<Boolean>() {
			public Boolean call() {
				// The last row's final key left 0x17. Waiting for the polled status to show it
				// gives the poller time to reach the grid before the icons are checked.
				return 0x17 == nAreaData.getElectricStatus(0, PANELS.length - 1);
			}
		});
		for (int i = 0; i < PANELS.length; i++) {
			assertEquals("kind " + PANELS[i][0], PANELS[i][1] == 1 ? R.drawable.electric_on : R.drawable.electric_off, icon(row(nDevices, i)));
		}

		// A sensor's row has no on and off: a tap leaves its reading as it is.
		nAreaData.setElectricStatus(0, PANELS.length, (byte) 25, new byte[3]);
		row(nDevices, PANELS.length).performClick();
		assertEquals(25, nAreaData.getElectricStatus(0, PANELS.length));
	}
}
