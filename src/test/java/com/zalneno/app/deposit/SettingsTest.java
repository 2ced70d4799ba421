/*
 * Exercises the settings screen opened from the main screen. It covers the toggle rows, the
 * account, category and book editors, the launch password, and backup, restore and category reset.
 * tapRow finds a row by group and child, scrolls to it and taps it, then returns the row view so
 * its value and icon can be read. Editors are started by settings and driven through their row
 * buttons; giveBack then returns their results so settings and main refresh. Each test starts from
 * a new database with main and settings already open.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.app.deposit.controls.TextBox;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SettingsTest {

	private MainAct _main;
	private Settings _settings;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		_main = launch();
		_settings = openSettings();
	}

	private Settings openSettings() {
		tap(_main.findViewById(R.id.btnSettings));
		return shown(_main, Settings.class);
	}

	/** Scrolls the settings list to a row, as a user would, and taps it. */
	private View tapRow(int group, int child) {
		ExpandableListView list = (ExpandableListView) _settings.findViewById(R.id.lstSettings);
		// Packs group and child into the list's flat position, which counts every group header and
		// expanded child above the row.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Selecting the position scrolls the row into view, so after a layout step getChildAt can
		// reach it.
		list.setSelection(flat);
		step();
		// Child views are indexed from the first visible position, not from the top of the list.
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		tapAt(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		// Extra steps let work posted by the tap run before the row is read.
		for (int i = 0; i < 4; i++)
			step();
		return row;
	}

	private static String value(View row) {
		return ((TextView) row.findViewById(R.id.txtValue)).getText().toString();
	}

	private static int icon(View row) {
		// The resource id the drawable was created from tells the tick from the cross.
		return shadowOf(((ImageView) row.findViewById(R.id.imgChecked)).getDrawable()).getCreatedFromResId();
	}

	private static String sql(Activity act, String sql, String... args) {
		return SQLHelper.getFieldValue(act, sql, args);
	}

	@Test
	public void togglesFlipAndShowTickOrCross() {
		// Each pair is the group and child of a toggle row; each starts enabled, so the first tap
		// disables and the second enables.
		int[][] toggles = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 2, 2 } };
		for (int[] t : toggles) {
			View row = tapRow(t[0], t[1]);
			assertEquals("已禁用", value(row));
			assertEquals(R.drawable.cross, icon(row));
			row = tapRow(t[0], t[1]);
			assertEquals("已启用", value(row));
			assertEquals(R.drawable.tick, icon(row));
		}
		// A third tap on each leaves all four off, which the four settings read back as false.
		tapRow(0, 0);
		tapRow(0, 1);
		tapRow(0, 2);
		tapRow(2, 2);
		assertFalse(AppContext.showFlash(_main) || AppContext.showAnim(_main) || AppContext.remind(_main)
				|| AppContext.getPwdMode(_main));
	}

	@Test
	public void splashStaysOnWhileAPasswordIsSet() {
		AppContext.setAccountPwd(_main, "1234");
		// With a password set, turning the splash off is refused and the row stays enabled.
		View row = tapRow(0, 0);
		assertEquals("您已设置账簿密码,无法禁用闪屏界面", toast());
		assertEquals("已启用", value(row));
		assertTrue(AppContext.showFlash(_main));
	}

	private static LinearLayout rows(Activity editor) {
		return (LinearLayout) editor.findViewById(R.id.layBaseData);
	}

	private static View row(Activity editor, int index) {
		return rows(editor).getChildAt(index);
	}

	private static void add(Activity editor, String name) {
		((EditText) editor.findViewById(R.id.edtName)).setText(name);
		tap(editor.findViewById(R.id.btnNew));
	}

	private static void rename(View row, String name) {
		tap(row.findViewById(R.id.btnEdit));
		((EditText) row.findViewById(R.id.edtName)).setText(name);
		tap(row.findViewById(R.id.btnSave));
	}

	/** The left half of the editor's function button saves; it closes once the save is done. */
	private void save(Activity starter, Activity editor) {
		// Only once the editor has finished is its result handed back to the screen that started
		// it.
		tapSide(editor.findViewById(R.id.btnFunction), true);
		settle(editor::isFinishing);
		giveBack(starter, editor);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.txtName)).getText().toString();
	}

	@Test
	public void accountEditorAddsRenamesDeletesMovesAndSetsTheDefault() {
		View accounts = tapRow(1, 0);
		EditAccount editor = shown(_settings, EditAccount.class);
		add(editor, "信用卡");
		rename(row(editor, 0), "零钱");
		tap(row(editor, 1).findViewById(R.id.btnDelete));
		tap(row(editor, 1).findViewById(R.id.btnUp));
		assertEquals("信用卡", name(row(editor, 0)));
		tap(row(editor, 0).findViewById(R.id.btnDefault));
		save(_settings, editor);
		// The accounts row now shows the new default's name.
		assertEquals("信用卡", value(accounts));

		// Def and Sid are joined into one string so one query checks both; the deleted account has
		// no row left, so its query gives null.
		assertEquals("1 1", sql(_main, "SELECT Def || ' ' || Sid FROM Account WHERE Name = ?", "信用卡"));
		assertNull(sql(_main, "SELECT Sid FROM Account WHERE Name = ?", "银行卡"));
		assertEquals("0 3", sql(_main, "SELECT Def || ' ' || Sid FROM Account WHERE Name = ?", "零钱"));
		tap(_settings.findViewById(R.id.btnBack));
		giveBack(_main, _settings);
		RecordPanel panel = openPanel(_main);
		// A newly opened record panel starts on the default account.
		assertEquals("信用卡", ((TextBox) panel.findViewById(R.id.btnAccount)).getText());
	}

	@Test
	public void categoryEditorSavesANewParentAndChild() {
		View spend = tapRow(1, 1);
		EditCategory editor = shown(_settings, EditCategory.class);
		assertEquals("「支出」类别管理", text(editor, R.id.txtTitle));
		add(editor, "医疗保健");
		// The added parent is row 4, after the four spend categories already there.
		tap(row(editor, 4).findViewById(R.id.btnChildren));
		EditCategory children = shown(editor, EditCategory.class);
		assertEquals("「医疗保健」子分类管理", text(children, R.id.txtTitle));
		add(children, "药品");
		// The child editor saves and returns before the parent is made default, since a parent
		// with no children is refused as default.
		tapSide(children.findViewById(R.id.btnFunction), true);
		giveBack(editor, children);
		tap(row(editor, 4).findViewById(R.id.btnDefault));
		save(_settings, editor);

		String parent = sql(_main, "SELECT DictId FROM Sys_Dict WHERE DictValue = ? AND ParentId IS NULL AND DictType = 1", "医疗保健");
		assertEquals("药品", sql(_main, "SELECT DictValue FROM Sys_Dict WHERE ParentId = ?", parent));
		// The settings row for spend now shows the new default's child.
		assertEquals("药品", value(spend));
		assertEquals(parent, AppContext.getDefaultSpendCategoryParent(_main));
	}

	@Test
	public void editorsRefuseDeletingTheDefaultAnEmptyNameAndAChildlessDefault() {
		tapRow(1, 1);
		EditCategory editor = shown(_settings, EditCategory.class);
		tap(row(editor, 0).findViewById(R.id.btnDelete));
		assertEquals("无法删除默认项", toast());
		add(editor, "");
		assertEquals("请输入项目名称", toast());
		// The empty name added nothing, so four rows remain.
		assertEquals(4, rows(editor).getChildCount());
		add(editor, "医疗保健");
		tap(row(editor, 4).findViewById(R.id.btnDefault));
		assertEquals("无法将该项设为默认(无子项)", toast());
		tap(row(editor, 1).findViewById(R.id.btnDelete));
		// Five rows after the add, less the deleted one, make four again.
		assertEquals(4, rows(editor).getChildCount());
		save(_settings, editor);
		// Row 1 was kzylxx; saving removes it along with its children, so the query finds no row.
		assertNull(sql(_main, "SELECT DictId FROM Sys_Dict WHERE DictId = 'kzylxx' OR ParentId = 'kzylxx'"));
	}

	@Test
	public void newDefaultBookReloadsTheMainScreen() {
		tapRow(2, 0);
		EditSubject editor = shown(_settings, EditSubject.class);
		add(editor, "旅行账簿");
		tap(row(editor, 2).findViewById(R.id.btnDefault));
		// Back while the save runs leaves the page open until the save is done.
		whileDatabaseBusy(() -> {
			tapSide(editor.findViewById(R.id.btnFunction), true);
			editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(editor.isFinishing());
		});
		settle(editor::isFinishing);
		giveBack(_settings, editor);
		tap(_settings.findViewById(R.id.btnBack));
		giveBack(_main, _settings);
		// The main screen's title follows the new default book.
		settle(() -> text(_main, R.id.txtTitle).equals("「旅行账簿」收支概况"));
		assertEquals("1", sql(_main, "SELECT Def FROM Subject WHERE Name = ?", "旅行账簿"));
	}

	private NumKeyboard passwordKeypad() {
		tapRow(2, 1);
		return shown(_settings, NumKeyboard.class);
	}

	private void typeAndOk(NumKeyboard keypad, String keys) {
		type(keypad, keys);
		tap(keypad.findViewById(R.id.btnOK));
	}

	@Test
	public void passwordIsSetAskedAtLaunchAndCleared() {
		NumKeyboard keypad = passwordKeypad();
		// A new password needs the same four digits entered twice.
		typeAndOk(keypad, "0000");
		typeAndOk(keypad, "0000");
		giveBack(_settings, keypad);
		assertEquals("0000", AppContext.getAccountPwd(_main));

		Flash flash = Robolectric.buildActivity(Flash.class).setup().get();
		// With a password stored, the splash opens the keypad before anything else.
		assertEquals(NumKeyboard.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());

		keypad = passwordKeypad();
		// Once a password is set, the row asks for the current one: a wrong entry shows the error,
		// the right one clears the password to an empty string.
		typeAndOk(keypad, "1357");
		assertEquals("密码错误,请重新输入", ((com.zalneno.app.deposit.controls.ImageButtonEx) keypad.findViewById(R.id.btnNumber)).getText());
		typeAndOk(keypad, "0000");
		giveBack(_settings, keypad);
		assertEquals("", AppContext.getAccountPwd(_main));
	}

	private void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void backupThenRestoreUndoesAChange() {
		tapRow(3, 1);
		// Restoring before any backup finds no file.
		assertEquals("没有找到备份文件", toast());
		View backup = tapRow(3, 0);
		settle(() -> "已备份".equals(value(backup)));
		assertEquals("成功备份数据", toast());
		assertEquals(R.drawable.backup, icon(backup));

		// A record added after the backup, which the restore must remove.
		Business.appendAccountList(_main, AppContext.getDefaultAccount(_main), "现金", "kzcyys", "餐饮饮食",
				"kzzwc", "早午晚餐", "", 1, 77, "2026-01-01 08:00:00");
		tapRow(3, 1);
		confirm();
		settle(() -> "成功还原数据".equals(toast()));
		assertEquals("0", sql(_main, "SELECT COUNT(*) FROM AccountRecord WHERE Money = 77"));
		tap(_settings.findViewById(R.id.btnBack));
		// Going back from settings after a restore returns result code 1.
		assertEquals(1, shadowOf(_settings).getResultCode());
	}

	@Test
	public void categoryResetRestoresTheBackupTable() {
		// Removes a category row that the reset must bring back from the backup table.
		SQLHelper.executeSQL(_main, "DELETE FROM Sys_Dict WHERE DictId = 'kzylxx'");
		tapRow(3, 2);
		confirm();
		settle(() -> "已将分类数据初始化".equals(toast()));
		assertEquals("娱乐休闲", sql(_main, "SELECT DictValue FROM Sys_Dict WHERE DictId = ?", "kzylxx"));
	}
}
