/*
 * Covers the list screens reached from the home menu and the data classes behind them: recommended
 * contacts from cell 6, household accounts from cell 3, and the about screen from several places.
 * The UI tests add, edit and delete rows through the screens, then start fresh screens to see the
 * stored rows. The data tests call RecommendedData and FatbalanceAccountData directly and reread
 * the rows through a new instance's SQL helper. Insert and update return 0 on success, -2 for a
 * name already taken and -1 for an index with no row.
 */
package com.rh.main;

import static com.rh.main.Screens.click;
import static com.rh.main.Screens.finishTo;
import static com.rh.main.Screens.open;
import static com.rh.main.Screens.start;
import static com.rh.main.Screens.toast;
import static com.rh.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratetor.data.DataControl;
import com.bratetor.data.FatbalanceAccountData;
import com.bratetor.data.RecommendedData;
import com.rh.main.activity.AboutUsActivity;
import com.rh.main.activity.AccountManageActivity;
import com.rh.main.activity.FatBalanceAccountAddActivity;
import com.rh.main.activity.LeftMenuActivity;
import com.rh.main.activity.LoginActivity;
import com.rh.main.activity.MainHomeActivity;
import com.rh.main.activity.RecommendedActivity;
import com.rh.main.activity.RecommendedEditActivity;
import com.rh.main.activity.SystemSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Clicks the image inside the grid child at that position; getChildAt only finds children the
	 * grid has already laid out.
	 */
	private static void cell(MainHomeActivity nHome, int nPosition) {
		((GridView) nHome.findViewById(R.id.main_gridview)).getChildAt(nPosition).findViewById(R.id.main_meun_image).performClick();
	}

	private static ListView list(Activity nActivity) {
		return (ListView) nActivity.findViewById(R.id.list_manage_listview);
	}

	/** Long-presses a row and confirms the delete dialog. */
	private static void delete(ListView nList, int nPosition) {
		// The long-click listener is called directly with the row's view. The delete dialog it
		// shows is then confirmed, and the looper is idled so the list refreshes.
		nList.getOnItemLongClickListener().onItemLongClick(nList, nList.getChildAt(nPosition), nPosition, nPosition);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleFor(0);
	}

	private static void saveRecommended(RecommendedActivity nList, String nName, String nPhone) throws Exception {
		RecommendedEditActivity nEdit = (RecommendedEditActivity) open(nList);
		type(nEdit, R.id.recomm_name, nName);
		type(nEdit, R.id.recomm_phone, nPhone);
		// Saved with no view; finishTo hands the result back to the list.
		nEdit.onLoginEditSave(null);
		finishTo(nList, nEdit);
	}

	private static void assertAbout(Activity nFrom) {
		// Looks only at the next activity started from nFrom, and each call takes one start off
		// that queue.
		assertEquals(AboutUsActivity.class.getName(), shadowOf(nFrom).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recommendedEntriesAreAddedEditedDeletedAndKept() throws Exception {
		MainHomeActivity nHome = Screens.login();
		cell(nHome, 6);
		RecommendedActivity nList = (RecommendedActivity) open(nHome);
		click(nList, R.id.list_manage_add);
		saveRecommended(nList, "张三", "13800000001");
		click(nList, R.id.list_manage_add);
		saveRecommended(nList, "李四", "13800000002");
		assertEquals(2, list(nList).getAdapter().getCount());

		click(nList, R.id.list_manage_add);
		// A phone with no name is refused, and so is a name already in the list; the screen stays
		// open both times.
		RecommendedEditActivity nEdit = (RecommendedEditActivity) open(nList);
		type(nEdit, R.id.recomm_phone, "13800000003");
		nEdit.onLoginEditSave(null);
		assertEquals(nEdit.getString(R.string.toast_text_account_cannot_null), toast());
		type(nEdit, R.id.recomm_name, "张三");
		nEdit.onLoginEditSave(null);
		assertEquals(nEdit.getString(R.string.toast_text_account_is_exist), toast());
		assertFalse(nEdit.isFinishing());

		// Clicking row 1 opens the editor filled with that row's name.
		list(nList).performItemClick(list(nList).getChildAt(1), 1, 1);
		nEdit = (RecommendedEditActivity) open(nList);
		assertEquals("李四", ((TextView) nEdit.findViewById(R.id.recomm_name)).getText().toString());
		type(nEdit, R.id.recomm_name, "王五");
		nEdit.onLoginEditSave(null);
		finishTo(nList, nEdit);
		// Rows show the name and the phone separated by two spaces.
		assertEquals("王五  13800000002", list(nList).getAdapter().getItem(1));

		delete(list(nList), 0);
		assertEquals(1, list(nList).getAdapter().getCount());

		// Fresh screens read the stored list again, which shows that both the delete and the
		// rename were kept.
		start(LoginActivity.class);
		nList = start(RecommendedActivity.class);
		assertEquals(1, list(nList).getAdapter().getCount());
		assertEquals("王五  13800000002", list(nList).getAdapter().getItem(0));

		// With the remote login state set, the same cell only shows a toast and starts nothing.
		new DataControl().setRemoteLoginState(true);
		cell(nHome, 6);
		assertEquals("远程不能使用编辑功能", toast());
		assertNull(shadowOf(nHome).getNextStartedActivity());
	}

	@Test
	public void householdAccountsAreAddedAndDeleted() throws Exception {
		MainHomeActivity nHome = Screens.login();
		cell(nHome, 3);
		AccountManageActivity nList = (AccountManageActivity) open(nHome);
		click(nList, R.id.list_manage_add);
		FatBalanceAccountAddActivity nAdd = (FatBalanceAccountAddActivity) open(nList);
		nAdd.onFatBalanceAddSave(null);
		assertEquals("请输入姓名", toast());
		type(nAdd, R.id.fatbalance_account_add_activity_accountNameEdit, "妈妈");
		type(nAdd, R.id.fatbalance_account_add_activity_registerPwd_edit, "1234");
		type(nAdd, R.id.fatbalance_account_add_activity_registerPwd_reset_edit, "4321");
		type(nAdd, R.id.fatbalance_account_add_activity_Height_edit, "165");
		type(nAdd, R.id.fatbalance_account_add_activity_Weight_edit, "55");
		((RadioButton) nAdd.findViewById(R.id.fatbalance_account_add_activity_RadioButton_woman)).setChecked(true);
		click(nAdd, R.id.fatbalance_account_add_activity_date_text_date);
		Screens.idleFor(0);
		DatePickerDialog nDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed here is zero-based, so month 4 shows as 05 and the field reads
		// 1980-05-06.
		nDate.updateDate(1980, 4, 6);
		nDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleFor(0);
		assertEquals("1980-05-06", ((TextView) nAdd.findViewById(R.id.fatbalance_account_add_activity_date_text_date)).getText().toString());
		nAdd.onFatBalanceAddSave(null);
		// The passwords 1234 and 4321 differ, so the save is refused and the screen stays open.
		assertEquals("请输入相同的两次密码", toast());
		assertFalse(nAdd.isFinishing());
		type(nAdd, R.id.fatbalance_account_add_activity_registerPwd_reset_edit, "1234");
		nAdd.onFatBalanceAddSave(null);
		finishTo(nList, nAdd);
		assertEquals("妈妈", list(nList).getAdapter().getItem(0));

		delete(list(nList), 0);
		assertEquals(0, list(nList).getAdapter().getCount());
		start(LoginActivity.class);
		// Read after a new login screen starts, the stored account count is zero.
		assertEquals(0, new DataControl().getFatbalanceAccountData().getFatbalanceAccountSize());

		DataControl.setUserTemp(2);
		DataControl.setMainPos(1);
		LeftMenuActivity nMenu = start(LeftMenuActivity.class);
		// With userTemp 2 and main position 1, menu entry 3 opens account management and leaves
		// userTemp at 1.
		nMenu.switchContent(3);
		assertEquals(AccountManageActivity.class.getName(), shadowOf(nMenu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, DataControl.userTemp);
	}

	@Test
	public void aboutOpensFromTheMenusSettingsAndPages() throws Exception {
		MainHomeActivity nHome = Screens.login();
		nHome.onAbout(null);
		AboutUsActivity nAbout = (AboutUsActivity) open(nHome);
		nAbout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nAbout.isFinishing());
		// The back key finishes the about screen with result code 103.
		assertEquals(103, shadowOf(nAbout).getResultCode());

		SystemSetupActivity nSetup = start(SystemSetupActivity.class);
		nSetup.onAbout(null);
		assertAbout(nSetup);
		RecommendedActivity nList = start(RecommendedActivity.class);
		click(nList, R.id.list_manage_about);
		assertAbout(nList);

		// The main position is set before the left menu starts, and then its about buttons are
		// tried.
		DataControl.setMainPos(1);
		LeftMenuActivity nMenu = start(LeftMenuActivity.class);
		click(nMenu, R.id.area_buttom_what);
		assertAbout(nMenu);
		nMenu.onModeAbout(null);
		assertAbout(nMenu);
		nMenu.onAlarmAbout(null);
		assertAbout(nMenu);
	}

	@Test
	public void recommendedDataRefusesTakenNamesAndKeepsItsRows() throws Exception {
		start(LoginActivity.class);
		RecommendedData nData = new DataControl().getRecommendedData();
		assertEquals(0, nData.insertRecommended("甲", "1"));
		assertEquals(0, nData.insertRecommended("乙", "2"));
		// A second 甲 is refused with -2.
		assertEquals(-2, nData.insertRecommended("甲", "3"));
		nData.setEditRecommendedIndex(1);
		// Row 1 cannot take row 0's name (-2) but can keep its own name (0); index 2 has no row,
		// so the update returns -1.
		assertEquals(-2, nData.updateRecommended("甲", "4"));
		assertEquals(0, nData.updateRecommended("乙", "5"));
		nData.setEditRecommendedIndex(0);
		assertEquals(0, nData.updateRecommended("丙", "6"));
		nData.setEditRecommendedIndex(2);
		assertEquals(-1, nData.updateRecommended("丁", "7"));
		assertEquals("丙", nData.getRecommendedName(0));
		assertEquals("5", nData.getRecommendedPhone(1));

		nData.deleteRecommended(1);
		// Deleting row 1 frees its name, so 乙 can be inserted again and becomes the second row.
		assertEquals(0, nData.insertRecommended("乙", "8"));
		RecommendedData nRead = new RecommendedData();
		// A separate instance reads the rows afresh, which shows they were stored in this order.
		nRead.InitSQLHelper(RuntimeEnvironment.getApplication());
		nRead.refreshRecommendedData();
		assertEquals(2, nRead.getRecommendedSize());
		assertEquals("丙  6", nRead.getRecommendedName(0) + "  " + nRead.getRecommendedPhone(0));
		assertEquals("乙  8", nRead.getRecommendedName(1) + "  " + nRead.getRecommendedPhone(1));
	}

	@Test
	public void fatbalanceAccountDataRefusesTakenNamesAndKeepsItsRows() throws Exception {
		start(LoginActivity.class);
		FatbalanceAccountData nData = new DataControl().getFatbalanceAccountData();
		assertEquals(0, nData.insertFatbalanceAccount("爸爸", "1", 1, 175, 70, "1970-01-02"));
		assertEquals(0, nData.insertFatbalanceAccount("妈妈", "2", 0, 160, 50, "1972-03-04"));
		// The same name is refused even when every other detail differs.
		assertEquals(-2, nData.insertFatbalanceAccount("爸爸", "3", 1, 170, 60, "1971-01-01"));
		nData.deleteFatbalanceAccount(0);

		FatbalanceAccountData nRead = new FatbalanceAccountData();
		nRead.InitSQLHelper(RuntimeEnvironment.getApplication());
		nRead.refreshFatbalanceAccountData();
		// Reread from storage, only the second account remains, now at index 0.
		assertEquals(1, nRead.getFatbalanceAccountSize());
		assertEquals("妈妈", nRead.getFatbalanceAccountName(0));
	}
}
