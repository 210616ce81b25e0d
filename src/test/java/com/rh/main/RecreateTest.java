/*
 * Checks that each of the three logged-in screens, when Android recreates it from saved state,
 * finishes at once, gives back its receivers and sends the user through the splash screen to a
 * fresh login. Every round adds one area on the controller between saving and recreating, so the
 * login that follows must load it. After loginWithArea's one area, round i expects i + 2 areas,
 * that is 2, 3 and 4.
 */
package com.rh.main;

import static com.rh.main.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bratetor.data.DataControl;
import com.rh.main.activity.FragmentChangeActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.SplashActivity;
import com.touchhome.net.SmartSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** In its own class: a recreate stops the alarm poller for the rest of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class RecreateTest {

	@Test
	public void recreatedScreensLogInAgainAndOpenTheHomeMenu() throws Exception {
		SlidingMenuTest.loginWithArea();
		Class<?>[] nScreens = { MainHomeActivity.class, FragmentChangeActivity.class, LeftMenuActivity.class };
		for (int i = 0; i < nScreens.length; i++) {
			// asSubclass is needed because the array holds Class<?>; it throws if an entry is not
			// an Activity.
			Class<? extends Activity> nScreen = nScreens[i].asSubclass(Activity.class);
			// Counted before the screen is built, so the check after both destroys covers the
			// shown screen and the recreated one.
			int nReceivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
			// setup() takes the screen through create, start and resume, so the state is saved
			// from a fully shown screen.
			ActivityController<? extends Activity> nShown = Robolectric.buildActivity(nScreen).setup();
			Bundle nState = new Bundle();
			nShown.saveInstanceState(nState);
			// The controller got another area meanwhile: the new login loads it.
			SmartSocket.AddZoneInfo(Screens.HOST.getBytes(), Short.parseShort(Screens.PORT), new DataControl().getAreaData().getAddAreaInfo("房间" + i, 0));
			// As Android does: only onCreate runs with the saved state before the screen finishes.
			ActivityController<? extends Activity> nRecreating = Robolectric.buildActivity(nScreen).create(nState);
			Activity nRecreated = nRecreating.get();
			assertTrue(nRecreated.isFinishing());
			// Both screens give back their network receiver when they are destroyed.
			nShown.pause().stop().destroy();
			nRecreating.destroy();
			assertEquals(nReceivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
			// The finishing screen has started the splash screen, and open builds it from that
			// intent.
			Activity nSplash = open(nRecreated);
			assertTrue(nSplash instanceof SplashActivity);
			assertTrue(Screens.waitForNext(nSplash, "the home menu") instanceof MainHomeActivity);
			assertEquals(i + 2, new DataControl().getAreaData().getAreaSize());
		}
	}
}
