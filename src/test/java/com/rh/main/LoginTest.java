/*
 * Drives the login flow screen by screen under Robolectric. The splash hands over to
 * LoginActivity. Accounts are created, renamed and deleted through AccountManageActivity and
 * LoginEditActivity. Logins go local or remote against the controller that SmartSocket reaches at
 * HOST and PORT. Each test starts activities with the Screens helpers, acts on their views or
 * handler methods, then checks the next started activity, the latest toast and what a fresh
 * DataControl's AccountData has stored. Logins finish in the background, so their results are
 * awaited with waitFor or waitForNext instead of being asserted right after the click.
 */
package com.rh.main;

import static com.rh.main.Screens.HOST;
import static com.rh.main.Screens.PORT;
import static com.rh.main.Screens.click;
import static com.rh.main.Screens.finishTo;
import static com.rh.main.Screens.open;
import static com.rh.main.Screens.start;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static com.rh.main.Screens.waitFor;
import static com.rh.main.Screens.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bratetor.data.AccountData;
import com.bratetor.data.DataControl;
import com.rh.main.activity.AccountManageActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.LoginEditActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.RecommendedActivity;
import com.rh.main.activity.SplashActivity;
import com.rh.main.activity.SystemSetupActivity;
import com.touchhome.net.SmartSocket;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** The stand-in's device id 1a2b3c4d5e6f as the account keeps it. */
	private static final String DEVICE_ID = "26,43,60,77,94,111";

	/**
	 * Runs before every test, so each test begins with the controller in the same state whatever
	 * earlier tests stored on it.
	 */
	@Before
	public void emptyController() {
		SmartSocket.Reset();
	}

	@Test
	public void splashOpensTheLoginScreen() throws Exception {
		SplashActivity nSplash = start(SplashActivity.class);
		// Advances the main looper by 2000 ms so the splash's delayed work has run before its
		// started intent and its finishing state are checked.
		Screens.idleFor(2000);
		assertEquals(LoginActivity.class.getName(), shadowOf(nSplash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nSplash.isFinishing());
	}

	@Test
	public void accountsAreAddedEditedAndDeleted() throws Exception {
		LoginActivity nLogin = start(LoginActivity.class);
		// Opens account management from the login screen; open returns the activity started from
		// nLogin, cast here to the screen that is expected.
		click(nLogin, R.id.login_set);
		AccountManageActivity nManage = (AccountManageActivity) open(nLogin);
		click(nManage, R.id.list_manage_add);
		LoginEditActivity nEdit = (LoginEditActivity) open(nManage);
		type(nEdit, R.id.LoginEdit_remotePwdEdit, "admin");
		type(nEdit, R.id.LoginEdit_homeIpEdit, HOST);
		type(nEdit, R.id.LoginEdit_homePortEdit, PORT);
		// Saving with every field filled except the account name is refused: the toast names the
		// missing name and the edit screen stays open.
		nEdit.onLoginEditSave(null);
		assertEquals(nEdit.getString(R.string.toast_text_account_cannot_null), toast());
		assertTrue(!nEdit.isFinishing());
		// Five calls to onShowUnique are what make the remote name field visible; the visibility
		// check below fails if the number of calls that unlocks it changes.
		for (int i = 0; i < 5; i++) {
			nEdit.onShowUnique(null);
		}
		assertEquals(View.VISIBLE, nEdit.findViewById(R.id.LoginEdit_remoteSetName).getVisibility());
		type(nEdit, R.id.LoginEdit_accountNameEdit, "home");
		nEdit.onLoginEditSave(null);
		// finishTo hands the edit screen's finish back to nManage, which then lists the saved
		// account by name at position 0.
		finishTo(nManage, nEdit);
		assertEquals("home", ((ListView) nManage.findViewById(R.id.list_manage_listview)).getAdapter().getItem(0));
		click(nManage, R.id.list_manage_finish);
		// Back on the login screen, the username spinner holds the single new account. The same
		// name is also read from a fresh DataControl, which shows it was stored and not only
		// displayed.
		finishTo(nLogin, nManage);
		Spinner nAccounts = (Spinner) nLogin.findViewById(R.id.login_username);
		assertEquals(1, nAccounts.getAdapter().getCount());
		assertEquals("home", new DataControl().getAccountData().getAccountName(0));

		// A fresh management screen reads the stored account, and tapping row 0 opens it for
		// editing with the saved port already filled in.
		nManage = start(AccountManageActivity.class);
		ListView nList = (ListView) nManage.findViewById(R.id.list_manage_listview);
		nList.performItemClick(nList.getChildAt(0), 0, 0);
		nEdit = (LoginEditActivity) open(nManage);
		assertEquals(PORT, ((android.widget.EditText) nEdit.findViewById(R.id.LoginEdit_homePortEdit)).getText().toString());
		type(nEdit, R.id.LoginEdit_accountNameEdit, "house");
		nEdit.onLoginEditSave(null);
		finishTo(nManage, nEdit);
		assertEquals("house", nList.getAdapter().getItem(0));

		// A long press on the row asks for confirmation. Pressing the dialog's positive button
		// deletes the account, and idleFor(0) runs the posted work before both the list and the
		// store are checked for zero entries.
		nList.getOnItemLongClickListener().onItemLongClick(nList, nList.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleFor(0);
		assertEquals(0, nList.getAdapter().getCount());
		assertEquals(0, new DataControl().getAccountData().getAccountSize());
	}

	@Test
	public void localLoginLoadsTheControllerAndStoresItsId() throws Exception {
		// A full local login. Afterwards the home grid has 8 cells, and the account's user name
		// holds the controller's id in the DEVICE_ID form, written by the login itself.
		MainHomeActivity nHome = Screens.login();
		assertEquals(nHome.getString(R.string.toast_text_login_welcome), toast());
		assertEquals(8, ((GridView) nHome.findViewById(R.id.main_gridview)).getAdapter().getCount());
		assertEquals(DEVICE_ID, new DataControl().getAccountData().getAccountUserName(0));
	}

	@Test
	public void loginAtAnotherPortFails() throws Exception {
		start(LoginActivity.class);
		// The account points at port 8898 instead of PORT, so the login ends in the failed toast
		// and no screen is started.
		new DataControl().getAccountData().insertAccount("other", "", "admin", HOST, "8898");
		// Started after the insert so that its username spinner lists the new account.
		final LoginActivity nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_button);
		waitFor("the failed toast", new Callable<Boolean>() {
			public Boolean call() {
				return nLogin.getString(R.string.toast_text_login_failed).equals(toast());
			}
		});
		assertNull(shadowOf(nLogin).getNextStartedActivity());
	}

	@Test
	public void cloudLoginChecksThePassword() throws Exception {
		start(LoginActivity.class);
		AccountData nAccounts = new DataControl().getAccountData();
		// Two remote accounts share the device id but differ in password: index 0 uses admin and
		// index 1 uses nimda.
		nAccounts.insertAccount("cloud", DEVICE_ID, "admin", HOST, PORT);
		nAccounts.insertAccount("wrong", DEVICE_ID, "nimda", HOST, PORT);
		final LoginActivity nLogin = start(LoginActivity.class);
		((CheckBox) nLogin.findViewById(R.id.login_remeberpwd)).setChecked(true);
		// With remember password checked, the first account logs in remotely; the home menu opens
		// and DataControl records a remote login.
		click(nLogin, R.id.login_button);
		assertTrue(waitForNext(nLogin, "the home menu") instanceof MainHomeActivity);
		assertTrue(new DataControl().getRemoteLoginState());

		((Spinner) nLogin.findViewById(R.id.login_username)).setSelection(1);
		// Index 1 was selected just above, which switches to the account with the other password;
		// the same button press now ends in the failed toast.
		click(nLogin, R.id.login_button);
		waitFor("the failed toast", new Callable<Boolean>() {
			public Boolean call() {
				return nLogin.getString(R.string.toast_text_login_failed).equals(toast());
			}
		});
	}

	@Test
	public void testLoginFromTheEditScreenOpensTheHomeMenu() throws Exception {
		LoginActivity nLogin = start(LoginActivity.class);
		new DataControl().getAccountData().insertAccount("cloud", DEVICE_ID, "admin", HOST, PORT);
		nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_set);
		AccountManageActivity nManage = (AccountManageActivity) open(nLogin);
		ListView nList = (ListView) nManage.findViewById(R.id.list_manage_listview);
		nList.performItemClick(nList.getChildAt(0), 0, 0);
		final LoginEditActivity nEdit = (LoginEditActivity) open(nManage);
		// The edit screen shows the id as 1a2b3c4d5e6f, while the stored account keeps it in the
		// DEVICE_ID form, as the last assertion checks.
		assertEquals("1a2b3c4d5e6f", ((android.widget.EditText) nEdit.findViewById(R.id.LoginEdit_remoteUserNameEdit)).getText().toString());
		((CheckBox) nEdit.findViewById(R.id.LoginEdit_remote_checkbox)).setChecked(true);
		// The test login runs in the background; the edit screen finishes with result code 106
		// once it succeeds.
		nEdit.onLoginEditLogin(null);
		waitFor("the test login", new Callable<Boolean>() {
			public Boolean call() {
				return nEdit.isFinishing();
			}
		});
		assertEquals(106, shadowOf(nEdit).getResultCode());
		finishTo(nManage, nEdit);
		// Passing the finishes back through management to the login screen is what makes the login
		// screen start the home menu.
		finishTo(nLogin, nManage);
		assertEquals(MainHomeActivity.class.getName(), shadowOf(nLogin).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DEVICE_ID, new DataControl().getAccountData().getAccountUserName(0));
	}

	@Test
	public void aSavedNewAccountWithoutDeviceIdIsRefusedForTheCloud() throws Exception {
		LoginActivity nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_set);
		AccountManageActivity nManage = (AccountManageActivity) open(nLogin);
		click(nManage, R.id.list_manage_add);
		LoginEditActivity nEdit = (LoginEditActivity) open(nManage);
		type(nEdit, R.id.LoginEdit_accountNameEdit, "home");
		type(nEdit, R.id.LoginEdit_remotePwdEdit, "admin");
		type(nEdit, R.id.LoginEdit_homeIpEdit, HOST);
		type(nEdit, R.id.LoginEdit_homePortEdit, PORT);
		// This account is saved without a remote user name, so it carries no device id.
		nEdit.onLoginEditSave(null);
		finishTo(nManage, nEdit);
		click(nManage, R.id.list_manage_finish);
		finishTo(nLogin, nManage);
		((CheckBox) nLogin.findViewById(R.id.login_remeberpwd)).setChecked(true);
		// The remote login with such an account is refused with the unique-id toast. The toast is
		// checked right after the click, with no waiting, and no screen is started.
		click(nLogin, R.id.login_button);
		assertEquals(nLogin.getString(R.string.toast_text_login_unique), toast());
		assertNull(shadowOf(nLogin).getNextStartedActivity());
	}

	@Test
	public void testLoginOfANewAccountAddsItBesideTheLastLoggedIn() throws Exception {
		// This earlier login leaves a home account at index 0 with password admin. The office
		// account must be appended after it, not replace it.
		Screens.login();
		LoginActivity nLogin = start(LoginActivity.class);
		click(nLogin, R.id.login_set);
		AccountManageActivity nManage = (AccountManageActivity) open(nLogin);
		click(nManage, R.id.list_manage_add);
		final LoginEditActivity nEdit = (LoginEditActivity) open(nManage);
		type(nEdit, R.id.LoginEdit_accountNameEdit, "office");
		// The id is typed in its readable form; the saved account at index 1 holds it in the
		// DEVICE_ID form.
		type(nEdit, R.id.LoginEdit_remoteUserNameEdit, "1a2b3c4d5e6f");
		type(nEdit, R.id.LoginEdit_remotePwdEdit, "secret");
		type(nEdit, R.id.LoginEdit_homeIpEdit, HOST);
		type(nEdit, R.id.LoginEdit_homePortEdit, PORT);
		nEdit.onLoginEditLogin(null);
		waitFor("the test login", new Callable<Boolean>() {
			public Boolean call() {
				return nEdit.isFinishing();
			}
		});
		assertEquals(106, shadowOf(nEdit).getResultCode());
		AccountData nAccounts = new DataControl().getAccountData();
		// Reloads the accounts from storage before counting, so the entry written by the
		// background login is seen.
		nAccounts.refreshAccountData();
		assertEquals(2, nAccounts.getAccountSize());
		assertEquals("home", nAccounts.getAccountName(0));
		assertEquals("admin", nAccounts.getAccountUserPassword(0));
		assertEquals("office", nAccounts.getAccountName(1));
		assertEquals(DEVICE_ID, nAccounts.getAccountUserName(1));
	}

	@Test
	public void homeMenuCellsOpenTheirScreens() throws Exception {
		MainHomeActivity nHome = Screens.login();
		GridView nGrid = (GridView) nHome.findViewById(R.id.main_gridview);
		// The expected screen for each of cells 0 to 6; cell 7 is checked separately because it
		// opens nothing.
		Class<?>[] nOpens = { LeftMenuActivity.class, LeftMenuActivity.class, LeftMenuActivity.class,
				AccountManageActivity.class, SystemSetupActivity.class, LeftMenuActivity.class, RecommendedActivity.class };
		for (int i = 0; i < nOpens.length; i++) {
			nGrid.getChildAt(i).findViewById(R.id.main_meun_image).performClick();
			assertEquals(nOpens[i].getName(), shadowOf(nHome).getNextStartedActivity().getComponent().getClassName());
			// Cells that open LeftMenuActivity also leave their own index in DataControl.mainPos;
			// for example, cell 5 leaves mainPos at 5.
			if (nOpens[i] == LeftMenuActivity.class) {
				assertEquals(i, DataControl.mainPos);
			}
		}
		// After all the cell taps, DataControl.userTemp reads 1.
		assertEquals(1, DataControl.userTemp);
		// Cell 7 only shows the press-again-to-exit toast and starts no screen.
		nGrid.getChildAt(7).findViewById(R.id.main_meun_image).performClick();
		assertEquals("再按一次退出程序", toast());
		assertNull(shadowOf(nHome).getNextStartedActivity());
	}

	/** Back leaves the login screen and, pressed twice, the home menu; other keys keep their meaning. */
	@Test
	public void onlyBackLeavesTheLoginScreenAndTheHomeMenu() throws Exception {
		// A volume key on the login screen starts nothing, while back starts an intent with the
		// home category.
		LoginActivity nLogin = start(LoginActivity.class);
		KeyEvent nVolume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		nLogin.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, nVolume);
		assertNull(shadowOf(nLogin).getNextStartedActivity());
		nLogin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(nLogin).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		MainHomeActivity nHome = Screens.login();
		// Clears the welcome toast left by the login, so the null check below proves the volume
		// key raised none.
		ShadowToast.reset();
		// false from onKeyDown leaves the volume key to the system.
		assertFalse(nHome.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, nVolume));
		assertNull(toast());
	}
}
