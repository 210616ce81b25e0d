/*
 * Checks DataControl's models against the controller: a fresh login loads empty lists, and an
 * area, a device and its status written through DataControl's uploads come back unchanged from the
 * next full load. They come back both in the area model and in the type model. Each test logs in
 * through Screens.login, which resets the controller, then builds its own DataControl whose
 * handler records every message code in mMessages. waitForMessage runs the main looper until a
 * given code arrives and then empties the list, so each wait needs a new message.
 */
package com.rh.main;

import static com.rh.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Message;

import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.rh.main.activity.MainHomeActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The model rules the login rests on, through DataControl's loads and uploads. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
	/**
	 * Filled by the handler from control() as the main looper runs, and read and cleared by
	 * waitForMessage; codes keep their arrival order and repeats.
	 */
	private final ArrayList<Integer> mMessages = new ArrayList<Integer>();

	private DataControl control(MainHomeActivity nHome) {
		DataControl nControl = new DataControl();
		nControl.setControlHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(msg.what);
			}
		}, nHome);
		return nControl;
	}

	private void waitForMessage(final int nWhat) throws Exception {
		waitFor("message " + nWhat, new Callable<Boolean>() {
			public Boolean call() {
				return mMessages.contains(nWhat);
			}
		});
		// Clearing after the match also drops every other code seen so far, so a later wait cannot
		// pass on a message from an earlier step.
		mMessages.clear();
	}

	@Test
	public void theEmptyControllerLoadsAsEmptyLists() throws Exception {
		MainHomeActivity nHome = Screens.login();
		DataControl nControl = control(nHome);
		assertEquals(0, nControl.getAreaData().getAreaSize());
		assertEquals(0, nControl.getTypeData().getAreaSize());
		assertEquals(0, nControl.getModeData().size());
		assertEquals(0, nControl.getCameraData().getCameraSize());
		assertEquals(0, nControl.getAlarmData().getAlarmZoneSize());
		assertEquals(0, nControl.getAlarmData().getNewAlarmZoneIndex());
		// With no areas, asking for button 0 gives null rather than throwing.
		assertNull(nControl.getAreaData().getAirBtnName(0));
	}

	@Test
	public void anAddedDeviceAndItsStatusComeBackFromTheNextLoad() throws Exception {
		MainHomeActivity nHome = Screens.login();
		DataControl nControl = control(nHome);
		AreaData nAreas = nControl.getAreaData();
		nControl.AddArea(nAreas.getAddAreaInfo("卧室", 3));
		nAreas.addArea("卧室", 3);
		nControl.AddElectric(nAreas.getAddElectricInfo(9, 0x30, "音响", 0, -1));
		waitForMessage(5012);
		// The device is committed to the local model only after code 5012 has arrived; its code at
		// area 0, position 0 is then read for the command below.
		nAreas.sureAddElectricInfo(9, 0x30, "音响", 0, -1);
		byte nCode = nAreas.getElectricCode(0, 0);
		// The command carries the device code at index 2 and the status 0x16 at index 3; the last
		// assertions read that status back from both models.
		nControl.SendElectricCon(new byte[] { 0, 0, nCode, 0x16, 0x30, 1, 2, 3 });

		// Reloads everything from the controller; the test waits for code 2 before reading the
		// models, so the checks see what the load brought in.
		nControl.getLoginData();
		waitForMessage(2);
		assertEquals(1, nAreas.getAreaSize());
		assertEquals("卧室", nAreas.getAreaName(0));
		assertEquals(3, nAreas.getAreaImages(0));
		assertEquals(1, nAreas.getAreaElecSize(0));
		assertEquals("音响", nAreas.getElectricName(0, 0));
		assertEquals(9, nAreas.getElectricType(0, 0));
		assertEquals(0x30, nAreas.getElectricFactory(0, 0));
		assertEquals(-1, nAreas.getElectricAlarmZoneIndex(0, 0));
		assertEquals(0x16, nAreas.getElectricStatus(0, 0));
		assertEquals(1, nControl.getTypeData().getAreaSize());
		assertEquals(0x16, nControl.getTypeData().getElectricStatus(0, 0));
	}
}
