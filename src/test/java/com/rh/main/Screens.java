/*
 * Test helpers that drive the app through Robolectric. Screens are built through the full create,
 * start and resume lifecycle. The screen that another screen started is taken from that screen's
 * shadow queue of started intents and built from the intent. Waits poll a condition while running
 * the main looper, so results that the app's threads post get handled. HOST and PORT are the
 * controller address that login saves in the account and that the tests pass to SmartSocket.
 */
package com.rh.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bratetor.data.DataControl;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.touchhome.net.SmartSocket;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user does, for the tests. */
public final class Screens {
	public static final String HOST = "127.0.0.1";
	public static final String PORT = "8899";

	private Screens() {
	}

	/** Runs the main looper, waiting for the app's threads, until the condition holds. */
	public static void waitFor(String nWhat, Callable<Boolean> nCondition) throws Exception {
		// A 30 second budget polled every 20 ms, about 1500 rounds; the condition is checked after
		// each idle so messages posted from other threads are handled first. On timeout fail
		// throws, so the method never returns without the condition having held.
		long nEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < nEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			if (nCondition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + nWhat);
	}

	/** Lets delayed messages of the main looper run. */
	public static void idleFor(long nMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMillis));
	}

	public static <T extends Activity> T start(Class<T> nClass) {
		return Robolectric.buildActivity(nClass).setup().get();
	}

	/** Opens the screen that the given one started last, as Android would. */
	public static Activity open(Activity nFrom) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so a second open on the same
		// screen takes the next started screen or fails the null check.
		Intent nIntent = shadowOf(nFrom).getNextStartedActivity();
		assertNotNull("no screen started", nIntent);
		return Robolectric.buildActivity(Class.forName(nIntent.getComponent().getClassName()).asSubclass(Activity.class),
				nIntent).setup().get();
	}

	/** Waits until the screen starts another one, and opens it. */
	public static Activity waitForNext(final Activity nFrom, String nWhat) throws Exception {
		// One-element array so the anonymous Callable can hand the intent back; each poll consumes
		// the intent, so it must be kept from the call that saw it.
		final Intent[] nIntent = new Intent[1];
		waitFor(nWhat, new Callable<Boolean>() {
			public Boolean call() {
				nIntent[0] = shadowOf(nFrom).getNextStartedActivity();
				return nIntent[0] != null;
			}
		});
		return Robolectric.buildActivity(Class.forName(nIntent[0].getComponent().getClassName()).asSubclass(Activity.class),
				nIntent[0]).setup().get();
	}

	/** The child screen has finished: its result goes back to the screen that started it. */
	public static void finishTo(Activity nParent, Activity nChild) {
		assertTrue(nChild.isFinishing());
		// receiveResult finds the request by the child's class among the parent's
		// startActivityForResult calls, so the parent must have started the child that way.
		Intent nRequest = new Intent(nParent, nChild.getClass());
		shadowOf(nParent).receiveResult(nRequest, shadowOf(nChild).getResultCode(), shadowOf(nChild).getResultIntent());
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity nActivity, int nId, String nText) {
		((EditText) nActivity.findViewById(nId)).setText(nText);
	}

	public static void click(Activity nActivity, int nId) {
		nActivity.findViewById(nId).performClick();
	}

	/** An empty controller, one saved account "home" at the stand-in's address, logged in. */
	public static MainHomeActivity login() throws Exception {
		SmartSocket.Reset();
		start(LoginActivity.class);
		// The login screen that is clicked is started after this insert, so it is built with the
		// saved account.
		new DataControl().getAccountData().insertAccount("home", "", "admin", HOST, PORT);
		final LoginActivity nLogin = start(LoginActivity.class);
		((Button) nLogin.findViewById(R.id.login_button)).performClick();
		return (MainHomeActivity) waitForNext(nLogin, "the home menu");
	}
}
