/*
 * Launches the app under Robolectric, follows each screen the app opens by itself, then records
 * the last one. The launcher activity is found through the package manager and started with
 * setup(). After that the main looper is idled and any started activity is taken from the current
 * one and built the same way. The loop stops at the first screen that opens nothing further. That
 * screen's decor view is walked for visible texts and drawn into a bitmap, which is saved as a
 * PNG.
 */
package com.rh.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the manifest's launcher activity, then each screen it opens by itself, printing
 * the visible texts of the last one and writing its picture to target/start.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The query is limited to the app's own package, so only its manifest entries match.
		// get(0) takes the first match and throws IndexOutOfBoundsException when there is none.
		Intent nLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo nInfo = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(nLaunch, 0).get(0);
		Activity nActivity = Robolectric.buildActivity(Class.forName(nInfo.activityInfo.name).asSubclass(Activity.class), nLaunch)
				.setup().get();
		Intent nNext;
		while (true) {
			// Moving the paused main looper 3 seconds ahead runs tasks posted with delays up to
			// that long, so a screen that opens the next one after a delay is caught.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Taking the intent removes it from the shadow's queue. A null result means this
			// screen opened nothing and ends the chain.
			nNext = shadowOf(nActivity).getNextStartedActivity();
			if (nNext == null) {
				break;
			}
			System.out.println("opened " + nNext.getComponent().getClassName());
			// The started intent is passed on so the new activity gets its extras.
			nActivity = Robolectric.buildActivity(Class.forName(nNext.getComponent().getClassName()).asSubclass(Activity.class), nNext)
					.setup().get();
		}
		View nRoot = nActivity.getWindow().getDecorView();
		printTexts(nRoot);
		// The decor view was laid out by setup(). A zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap nBitmap = Bitmap.createBitmap(nRoot.getWidth(), nRoot.getHeight(), Bitmap.Config.ARGB_8888);
		nRoot.draw(new Canvas(nBitmap));
		// The relative path resolves against the working directory. The stream fails with
		// FileNotFoundException if target does not exist.
		File nFile = new File("target/start.png");
		FileOutputStream nOut = new FileOutputStream(nFile);
		nBitmap.compress(Bitmap.CompressFormat.PNG, 100, nOut);
		nOut.close();
		System.out.println("picture: " + nFile.getAbsolutePath());
	}

	/**
	 * Depth-first walk in child order. A view that is not VISIBLE is skipped together with its
	 * whole subtree.
	 */
	private static void printTexts(View nView) {
		if (nView.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a Button or EditText, is printed too. Empty texts are
		// left out.
		if (nView instanceof TextView && ((TextView) nView).getText().length() > 0) {
			System.out.println("text: " + ((TextView) nView).getText());
		}
		if (nView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) nView).getChildCount(); i++) {
				printTexts(((ViewGroup) nView).getChildAt(i));
			}
		}
	}
}
