/*
 * Walks the system setup screens end to end against the controller that SmartSocket talks to:
 * alarm phone numbers and code type, an alarm zone's name and type, a backup restored and deleted,
 * and the cloud account's registration, password change and reset. Each test starts from
 * Screens.login. Where data is written straight into the controller with SmartSocket, the login
 * helper here logs in again so the app loads it. Results are checked on the screens and in what a
 * fresh DataControl holds.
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
import static com.rh.main.Screens.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratetor.data.AccountData;
import com.bratetor.data.AlarmData;
import com.bratetor.data.AreaData;
import com.bratetor.data.DataControl;
import com.bratetor.data.ModeData;
import com.rh.main.activity.AlarmAreaActivity;
import com.rh.main.activity.AlarmCodeSelectActivity;
import com.rh.main.activity.AlarmSetActivity;
import com.rh.main.activity.AlarmTelActivity;
import com.rh.main.activity.DatabaseBackupManageActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.ReSetRegisterPwd;
import com.rh.main.activity.RegisterActivity;
import com.rh.main.activity.SystemSetupActivity;
import com.touchhome.net.SmartSocket;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/** The stand-in's device id 1a2b3c4d5e6f as the account keeps it. */
	private static final String DEVICE_ID = "26,43,60,77,94,111";
	/**
	 * Built once from HOST, the same address the saved account and Screens' helpers use.
	 */
	private static final byte[] IP = HOST.getBytes();
	/**
	 * parseShort fits this port; a port above 32767 would throw NumberFormatException when the
	 * class loads.
	 */
	private static final short PORT_NUMBER = Short.parseShort(PORT);

	/** Home cell 4 opens system setup. */
	private static SystemSetupActivity setup(MainHomeActivity nHome) throws Exception {
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(4).findViewById(R.id.main_meun_image).performClick();
		// The tap only queues the start of the setup screen; open builds the queued screen.
		return (SystemSetupActivity) open(nHome);
	}

	/** A new login with the saved account of that name, on the home network or through the cloud. */
	private static MainHomeActivity login(String nAccount, boolean nRemote) throws Exception {
		LoginActivity nLogin = start(LoginActivity.class);
		AccountData nAccounts = new DataControl().getAccountData();
		// When no account has that name the spinner keeps its default row; with several matches
		// the last one is selected.
		for (int i = 0; i < nAccounts.getAccountSize(); i++) {
			if (nAccount.equals(nAccounts.getAccountName(i))) {
				((Spinner) nLogin.findViewById(R.id.login_username)).setSelection(i);
			}
		}
		((CheckBox) nLogin.findViewById(R.id.login_remeberpwd)).setChecked(nRemote);
		click(nLogin, R.id.login_button);
		return (MainHomeActivity) waitForNext(nLogin, "the home menu");
	}

	private static void waitForToast(final Activity nActivity, final int nText) throws Exception {
		waitFor(nActivity.getString(nText), new Callable<Boolean>() {
			public Boolean call() {
				// Matches on the latest toast's text, so a toast with the same text from an
				// earlier step ends the wait at once.
				return nActivity.getString(nText).equals(toast());
			}
		});
	}

	private static void waitForDialog() throws Exception {
		waitFor("the progress dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the dialog to close lets the screen finish loading before the test
				// types into or reads its fields.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static String text(Activity nActivity, int nId) {
		return ((TextView) nActivity.findViewById(nId)).getText().toString();
	}

	private static CheckBox box(Activity nActivity, int nId) {
		return (CheckBox) nActivity.findViewById(nId);
	}

	@Test
	public void alarmPhonesAreSavedAndReadBack() throws Exception {
		SystemSetupActivity nSetup = setup(Screens.login());
		nSetup.onAlarmShow(null);
		AlarmSetActivity nAlarmSet = (AlarmSetActivity) open(nSetup);
		nAlarmSet.onCodeSelect(null);
		AlarmCodeSelectActivity nCode = (AlarmCodeSelectActivity) open(nAlarmSet);
		box(nCode, R.id.alarm_code_select_2262_checkbox).setChecked(true);
		box(nCode, R.id.alarm_code_select_1527_checkbox).setChecked(true);
		// Ticking 1527 unticks 2262, so only one code type stays checked.
		assertFalse(box(nCode, R.id.alarm_code_select_2262_checkbox).isChecked());
		nCode.onAlarmSetfinish(null);
		// onAlarmSetfinish closes the code screen.
		assertTrue(nCode.isFinishing());

		nAlarmSet.onTelSetShow(null);
		AlarmTelActivity nTel = (AlarmTelActivity) open(nAlarmSet);
		waitForDialog();
		type(nTel, R.id.alarm_tel_set_alarmclient_tel_edit1, "13800138000");
		box(nTel, R.id.alarm_tel_set_alarmclient_tel_checkbox1).setChecked(true);
		box(nTel, R.id.alarm_tel_set_alarmclient_msg_checkbox1).setChecked(true);
		type(nTel, R.id.alarm_tel_set_alarmclient_tel_edit2, "02088886666");
		// Entry 2 gets only its message box; the read-back below shows its call box ticked too,
		// and its block entry has mode 3.
		box(nTel, R.id.alarm_tel_set_alarmclient_msg_checkbox2).setChecked(true);
		// The call box alone, and a number that takes all 15 bytes of its entry.
		type(nTel, R.id.alarm_tel_set_alarmclient_tel_edit4, "008613800138000");
		box(nTel, R.id.alarm_tel_set_alarmclient_tel_checkbox4).setChecked(true);
		nTel.onSaveAlarmTel(null);
		waitForToast(nTel, R.string.toast_text_upload_alarm_tel_successed);
		// The screen closes itself after the successful upload.
		assertTrue(nTel.isFinishing());

		nAlarmSet.onTelSetShow(null);
		nTel = (AlarmTelActivity) open(nAlarmSet);
		waitForDialog();
		assertEquals("13800138000", text(nTel, R.id.alarm_tel_set_alarmclient_tel_edit1));
		assertEquals("02088886666", text(nTel, R.id.alarm_tel_set_alarmclient_tel_edit2));
		assertTrue(box(nTel, R.id.alarm_tel_set_alarmclient_tel_checkbox2).isChecked());
		assertTrue(box(nTel, R.id.alarm_tel_set_alarmclient_msg_checkbox2).isChecked());
		// Entry 3 was never filled, so it loads empty and its block bytes stay zero.
		assertEquals("", text(nTel, R.id.alarm_tel_set_alarmclient_tel_edit3));
		assertEquals("008613800138000", text(nTel, R.id.alarm_tel_set_alarmclient_tel_edit4));
		assertTrue(box(nTel, R.id.alarm_tel_set_alarmclient_tel_checkbox4).isChecked());
		// The block: 4 entries of 16 bytes, the mode (3 = a message box ticked) and the number.
		byte[] nBlock = new DataControl().getUserPhoneParam();
		byte[] nEntry = new byte[16];
		nEntry[0] = 3;
		// The 11 digits fill bytes 1 to 11 of the entry; bytes 12 to 15 stay zero, as in the
		// freshly made array.
		System.arraycopy("02088886666".getBytes(), 0, nEntry, 1, 11);
		// Entry i of the screen sits at 16 * (i - 1), so entry 2 is bytes 16 to 32 and entry 4
		// bytes 48 to 64; entry 1 is not checked.
		assertArrayEquals(nEntry, Arrays.copyOfRange(nBlock, 16, 32));
		assertArrayEquals(new byte[16], Arrays.copyOfRange(nBlock, 32, 48));
		// nEntry is reused: mode 1 for the call box alone, and the 15 digits overwrite bytes 1 to
		// 15, leaving no zero padding.
		nEntry[0] = 1;
		System.arraycopy("008613800138000".getBytes(), 0, nEntry, 1, 15);
		assertArrayEquals(nEntry, Arrays.copyOfRange(nBlock, 48, 64));
	}

	@Test
	public void alarmZoneIsRenamedAndRetyped() throws Exception {
		Screens.login();
		AlarmData nZones = new DataControl().getAlarmData();
		// The zone is written straight to the controller at zone index 3; the app sees it only
		// after the login on the next line.
		assertEquals(1, SmartSocket.SetAlarmZoneInfo(IP, PORT_NUMBER, nZones.getAddAlarmZoneInfo("123456789", 0, "门磁", 0xff), 3));
		SystemSetupActivity nSetup = setup(login("home", false));
		nSetup.onAlarmShow(null);
		AlarmSetActivity nAlarmSet = (AlarmSetActivity) open(nSetup);
		nAlarmSet.onZoneSetShow(null);
		AlarmAreaActivity nArea = (AlarmAreaActivity) open(nAlarmSet);
		ListView nList = (ListView) nArea.findViewById(R.id.alarm_area_listview);
		// One zone on the controller gives one row, whatever its index.
		assertEquals(1, nList.getAdapter().getCount());
		nList.performItemClick(nList.getChildAt(0), 0, 0);
		assertEquals("门磁", text(nArea, R.id.alarm_area_name_edit));
		type(nArea, R.id.alarm_area_name_edit, "");
		nArea.onAlarmAreaSave(null);
		// An empty name is refused with a toast before any save.
		assertEquals(nArea.getString(R.string.toast_text_user_name_cannot_null), toast());
		type(nArea, R.id.alarm_area_name_edit, "后门");
		((Spinner) nArea.findViewById(R.id.alarm_area_type_spinner)).setSelection(2);
		// Spinner position 2 saves type 2, as read back after the next login.
		nArea.onAlarmAreaSave(null);
		waitForToast(nArea, R.string.alarm_area_save_successed);
		// A successful save hides the edit panel again.
		assertEquals(View.GONE, nArea.findViewById(R.id.alarm_area_edit_view).getVisibility());

		login("home", false);
		nZones = new DataControl().getAlarmData();
		assertEquals(1, nZones.getAlarmZoneSize());
		// The list's first zone keeps controller index 3; name, type, code and mode are then
		// looked up by that index, not by list position 0.
		assertEquals(3, nZones.getAlarmZoneIndex(0));
		assertEquals("后门", nZones.getAlarmZoneName(3));
		assertEquals(2, nZones.getAlarmZoneType(3));
		assertEquals("123456789", nZones.getAlarmZoneCodeString(3));
		assertEquals(-1, nZones.getAlarmZoneModeIndex(3));
	}

	@Test
	public void backupIsRestoredAndDeleted() throws Exception {
		Screens.login();
		DataControl nData = new DataControl();
		assertEquals(1, SmartSocket.AddZoneInfo(IP, PORT_NUMBER, nData.getAreaData().getAddAreaInfo("客厅", 2)));
		ModeData nModes = nData.getModeData();
		// A new mode becomes the current one, so the info and control calls below fill it.
		nModes.setNewCurrentSelectMode();
		nModes.setCurrentModeInfo("回家", 1, 8, 30, new boolean[] { true });
		nModes.setCurrentModeControl(0, true, (byte) 1, null);
		// The mode file and the control file reach the controller before the backup, so both
		// belong to the saved copy.
		assertEquals(1, SmartSocket.DownElectricModeFile(IP, PORT_NUMBER, nModes.getModeFileData(), 448));
		assertEquals(1, SmartSocket.DownElectricModeConFile(IP, PORT_NUMBER, nModes.getCurrentModeControlData(), 0));
		SystemSetupActivity nSetup = setup(login("home", false));
		nSetup.onBackupShow(null);
		DatabaseBackupManageActivity nBackup = (DatabaseBackupManageActivity) open(nSetup);
		type(nBackup, R.id.database_backup_name_edit, "one");
		nBackup.onDatabaseBackup(null);
		waitForToast(nBackup, R.string.backup_successed);
		ListView nList = (ListView) nBackup.findViewById(R.id.database_backup_listview);
		assertEquals("one", nList.getAdapter().getItem(0));

		AreaData nAreas = new DataControl().getAreaData();
		// From here the controller is changed after the backup: a device is added, area 0 deleted,
		// and the mode and control files replaced with empty ones. What the next login finds can
		// therefore only come from the restore.
		assertEquals(1, SmartSocket.AddElectricInfo(IP, PORT_NUMBER, nAreas.getAddElectricInfo(1, 0, "台灯", 0, -1), 32));
		assertEquals(1, SmartSocket.DelZoneInfo(IP, PORT_NUMBER, 0));
		assertEquals(1, SmartSocket.DownElectricModeFile(IP, PORT_NUMBER, new ModeData().getModeFileData(), 448));
		assertEquals(1, SmartSocket.DownElectricModeConFile(IP, PORT_NUMBER, new byte[896], 0));
		// Tapping the backup asks first; the positive button starts the restore.
		nList.performItemClick(nList.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(nBackup, R.string.backup_restore_successed);

		login("home", false);
		nData = new DataControl();
		nAreas = nData.getAreaData();
		assertEquals(1, nAreas.getAreaSize());
		assertEquals("客厅", nAreas.getAreaName(0));
		// The device added after the backup is gone, so the restore replaced the area's devices as
		// well.
		assertEquals(0, nAreas.getAreaElecSize(0));
		assertEquals(1, nData.getModeData().size());
		assertEquals("回家", nData.getModeData().getModeName(0));
		// The first byte of mode 0's control data is 1 again, not the zero written after the
		// backup.
		assertEquals(1, nData.getModeControlParam(0)[0]);

		// A long press on the row, confirmed in the next dialog, deletes the backup.
		nList.getOnItemLongClickListener().onItemLongClick(nList, nList.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleFor(0) runs the work the delete posted to the main looper, after which the list is
		// empty.
		Screens.idleFor(0);
		assertEquals(0, nList.getAdapter().getCount());
	}

	@Test
	public void cloudAccountIsRegisteredAndItsPasswordChangedAndReset() throws Exception {
		SystemSetupActivity nSetup = setup(Screens.login());
		nSetup.onRegisterShow(null);
		RegisterActivity nRegister = (RegisterActivity) open(nSetup);
		assertEquals("", text(nRegister, R.id.register_activity_username_edit));
		type(nRegister, R.id.register_activity_username_edit, "张三");
		type(nRegister, R.id.register_activity_addr_edit, "中山路1号");
		type(nRegister, R.id.register_activity_email_edit, "zs@example.com");
		nRegister.onRegisterSave(null);
		// The fields are checked in the order phone, password, matching repeat; name, address and
		// email are filled first, so the phone check is the first to fail.
		assertEquals(nRegister.getString(R.string.text_register_account_tel_cannot_null), toast());
		type(nRegister, R.id.register_activity_tel_edit, "13900001111");
		nRegister.onRegisterSave(null);
		assertEquals(nRegister.getString(R.string.text_pwd_cannot_null), toast());
		type(nRegister, R.id.register_activity_registerPwd_edit, "admin");
		type(nRegister, R.id.register_activity_registerPwd_reset_edit, "admn");
		nRegister.onRegisterSave(null);
		assertEquals(nRegister.getString(R.string.text_register_account__two_pwd_not_the_same), toast());
		type(nRegister, R.id.register_activity_registerPwd_reset_edit, "admin");
		nRegister.onRegisterSave(null);
		waitForToast(nRegister, R.string.text_register_successed);
		// A successful registration closes the screen; reopening it shows the registered details
		// loaded back.
		assertTrue(nRegister.isFinishing());
		nSetup.onRegisterShow(null);
		nRegister = (RegisterActivity) open(nSetup);
		assertEquals("张三", text(nRegister, R.id.register_activity_username_edit));
		assertEquals("中山路1号", text(nRegister, R.id.register_activity_addr_edit));
		assertEquals("zs@example.com", text(nRegister, R.id.register_activity_email_edit));
		assertEquals("13900001111", text(nRegister, R.id.register_activity_tel_edit));

		nSetup.onResetShow(null);
		ReSetRegisterPwd nPwd = (ReSetRegisterPwd) open(nSetup);
		type(nPwd, R.id.reset_register_pwd_activity_new_registerPwd_edit, "1234");
		type(nPwd, R.id.reset_register_pwd_activity_registerPwd_reset_edit, "1234");
		nPwd.onSaveReSetRegisterPwd(null);
		// The old password is checked before the two new ones are compared.
		assertEquals(nPwd.getString(R.string.text_old_pwd_cannot_null), toast());
		type(nPwd, R.id.reset_register_pwd_activity_registerPwd_edit, "admin");
		type(nPwd, R.id.reset_register_pwd_activity_registerPwd_reset_edit, "4321");
		nPwd.onSaveReSetRegisterPwd(null);
		assertEquals(nPwd.getString(R.string.text_register_account__two_pwd_not_the_same), toast());
		type(nPwd, R.id.reset_register_pwd_activity_registerPwd_reset_edit, "1234");
		nPwd.onSaveReSetRegisterPwd(null);
		waitForToast(nPwd, R.string.text_change_pwd_successed);
		assertTrue(nPwd.isFinishing());

		// A cloud account is saved with the device id and the changed password; the remote login
		// with it must reach the home menu.
		new DataControl().getAccountData().insertAccount("cloud", DEVICE_ID, "1234", HOST, PORT);
		MainHomeActivity nHome = login("cloud", true);
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(4).findViewById(R.id.main_meun_image).performClick();
		// A remote login blocks system setup: cell 4 only shows this literal toast and starts no
		// screen.
		assertEquals("远程不能使用编辑功能", toast());
		assertNull(shadowOf(nHome).getNextStartedActivity());

		nSetup = setup(login("home", false));
		nSetup.onResetShow(null);
		nPwd = (ReSetRegisterPwd) open(nSetup);
		nPwd.onReSetRegisterPwd(null);
		// onReSetRegisterPwd needs no typed fields and reports success with the same toast as the
		// change; the remote toast shown in between is the latest, so this wait cannot pass on the
		// earlier success.
		waitForToast(nPwd, R.string.text_change_pwd_successed);
		new DataControl().getAccountData().insertAccount("cloud admin", DEVICE_ID, "admin", HOST, PORT);
		// A remote login with the password the account was registered with must succeed after the
		// reset.
		login("cloud admin", true);
	}
}
