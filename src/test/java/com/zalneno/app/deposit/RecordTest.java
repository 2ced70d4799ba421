/*
 * Adds, edits, refreshes and deletes account records through the main screen's sliding record
 * panel, its pickers and each row's menu. Each test then checks both the AccountRecord table and
 * the list. A picker is opened from a panel box, one column is turned, and the result goes back to
 * the panel. save taps Save and waits on the list; choose opens a row's menu and clicks an item by
 * its text. Each test starts on a new database.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zalneno.app.deposit.controls.TextBox;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RecordTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	private static String box(RecordPanel panel, int id) {
		return ((TextBox) panel.findViewById(id)).getText();
	}

	/**
	 * Taps the box, turns one column of the picker it opened, confirms, and hands the picker's
	 * result back so the panel's box updates.
	 */
	private static <T extends android.app.Activity> void pick(RecordPanel panel, int box, Class<T> picker, int column) {
		tap(panel.findViewById(box));
		T shown = shown(panel, picker);
		turn(shown, column);
		tap(shown.findViewById(R.id.btnOK));
		giveBack(panel, shown);
	}

	private static String record(MainAct main, String column) {
		// Ordered by CreatedTime descending, so the value read belongs to the most recently
		// created record.
		return SQLHelper.getFieldValue(main, "SELECT " + column + " FROM AccountRecord ORDER BY CreatedTime DESC", null);
	}

	private static Map<?, ?> topRow(MainAct main) {
		return (Map<?, ?>) ((ListView) main.findViewById(R.id.lstWater)).getAdapter().getItem(0);
	}

	private static int rows(MainAct main) {
		android.widget.ListAdapter adapter = ((ListView) main.findViewById(R.id.lstWater)).getAdapter();
		// Any adapter other than WaterAdapter counts as zero rows, so a wait on a row count passes
		// only once the record list is in place.
		return adapter instanceof WaterAdapter ? adapter.getCount() : 0;
	}

	/** Taps Save and waits for the panel to close and the list to show the given rows. */
	private static void save(MainAct main, RecordPanel panel, int rows) {
		tap(panel.findViewById(R.id.btnSave));
		settle(() -> {
			draw(main);
			return !main.isOpenRecordPanel() && !main.isStartingAnim() && rows(main) == rows;
		});
	}

	@Test
	public void addSpendRecordThroughThePanelKeypadAndPickers() {
		MainAct main = launch();
		RecordPanel panel = openPanel(main);
		amount(panel, "12.5");
		assertEquals("12.5", box(panel, R.id.btnMoney));
		LocalDate today = LocalDate.now();
		// Turning the month column once keeps the year and clamps the day to the new month's
		// length: January 31 becomes February 28, and December 15 becomes January 15 of the same
		// year.
		LocalDate date = LocalDate.of(today.getYear(), today.getMonthValue() % 12 + 1, 1);
		date = date.withDayOfMonth(Math.min(today.getDayOfMonth(), date.lengthOfMonth()));
		pick(panel, R.id.btnDate, DatePicker.class, 1);
		assertEquals(date.toString(), box(panel, R.id.btnDate));
		// Turning the hour column adds one hour, wrapping 23 to 00.
		String hour = String.format("%02d", (LocalTime.now().getHour() + 1) % 24);
		pick(panel, R.id.btnTime, TimePicker.class, 0);
		assertEquals(hour, box(panel, R.id.btnTime).substring(0, 2));
		pick(panel, R.id.btnAccount, AccountPicker.class, 0);
		assertEquals("银行卡", box(panel, R.id.btnAccount));
		pick(panel, R.id.btnSpendCategory, CategoryPicker.class, 0);
		assertEquals("运动健身", box(panel, R.id.btnSpendCategory));
		save(main, panel, 1);

		assertEquals(12.5, Double.parseDouble(record(main, "Money")), 0);
		// InSp is 1 for this spend and 0 for the income in the next test.
		assertEquals("1", record(main, "InSp"));
		assertEquals("银行卡", record(main, "AccountName"));
		assertEquals("kzylxx", record(main, "CategoryParent"));
		assertEquals("娱乐休闲", record(main, "CategoryParentName"));
		assertEquals("kzydjs", record(main, "Category"));
		// HappenedTime's first 16 characters are the picked date plus the HH:mm from the time box.
		assertEquals(date + " " + box(panel, R.id.btnTime), record(main, "HappenedTime").substring(0, 16));
		assertEquals("运动健身", topRow(main).get("Category"));
		assertEquals("12.5", topRow(main).get("Money"));
	}

	@Test
	public void addIncomeRecordWithSaveAndContinue() {
		MainAct main = launch();
		RecordPanel panel = openPanel(main);
		tap(panel.findViewById(R.id.btnIncome));
		assertEquals(android.view.View.VISIBLE, panel.findViewById(R.id.btnIncomeCategory).getVisibility());
		amount(panel, "200");
		pick(panel, R.id.btnIncomeCategory, CategoryPicker.class, 1);
		assertEquals("奖金补贴", box(panel, R.id.btnIncomeCategory));
		tap(panel.findViewById(R.id.btnSaveContinue));
		// Save-and-continue resets the amount to "0.0", keeps the panel open and puts focus back
		// on the spend tab.
		settle(() -> "0.0".equals(box(panel, R.id.btnMoney)));
		assertTrue(main.isOpenRecordPanel());
		assertTrue((Boolean) ReflectionHelpers.getField(panel.findViewById(R.id.btnSpend), "_isFocused"));
		assertEquals(200, Double.parseDouble(record(main, "Money")), 0);
		assertEquals("0", record(main, "InSp"));
		assertEquals("srjjbt", record(main, "Category"));
		// btnNew closes the open panel; the wait ends once the list shows the income and the month
		// income reads 200.
		tap(main.findViewById(R.id.btnNew));
		settle(() -> {
			draw(main);
			return !main.isOpenRecordPanel() && rows(main) == 1 && text(main, R.id.txtMonthIncome).equals("200");
		});
		assertEquals(0, topRow(main).get("Insp"));
		android.view.View row = ((ListView) main.findViewById(R.id.lstWater)).getChildAt(0);
		// An income row's amount is drawn in this colour.
		assertEquals(0xFF005D7F, ((android.widget.TextView) row.findViewById(R.id.txtMoney)).getCurrentTextColor());
	}

	@Test
	public void zeroAmountIsRefused() {
		MainAct main = launch();
		// The counts before and after show that the refused save wrote nothing.
		String count = record(main, "COUNT(*)");
		RecordPanel panel = openPanel(main);
		tap(panel.findViewById(R.id.btnSave));
		assertEquals("请输入支出金额", toast());
		assertTrue(main.isOpenRecordPanel());
		assertEquals(count, record(main, "COUNT(*)"));
	}

	private static void choose(MainAct main, int row, String item) {
		choose(main, row, item, false);
	}

	/**
	 * Opens a row's menu by a tap, or by a long press (the menu a held key or an accessibility
	 * long click opens), and picks the item; null closes the menu.
	 */
	private static void choose(MainAct main, int row, String item, boolean hold) {
		ListView list = (ListView) main.findViewById(R.id.lstWater);
		android.view.View child = list.getChildAt(row);
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		// Centre of the row in the list's own coordinates, where tapAt sends the touch.
		float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		if (hold)
			child.performLongClick();
		else
			tapAt(list, x, y);
		// The menu counts as open once the latest dialog differs from the one seen before the tap
		// or hold.
		settle(() -> ShadowDialog.getLatestDialog() != shown);
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// With null no item text matches, so after dismissing the loop clicks nothing.
		if (item == null)
			menu.dismiss();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item))
				shadowOf(menu).clickOnItem(i);
		step();
	}

	/** The main screen with a spend of 30 saved through the record panel. */
	private static MainAct withASavedRecord() {
		MainAct main = launch();
		RecordPanel panel = openPanel(main);
		amount(panel, "30");
		save(main, panel, 1);
		return main;
	}

	@Test
	public void editARowFromItsMenu() {
		MainAct main = withASavedRecord();
		choose(main, 0, "编辑");
		RecordPanel panel = panelShown(main);
		// The saved 30 comes back into the panel as "30.0".
		assertEquals("30.0", box(panel, R.id.btnMoney));
		amount(panel, "45");
		pick(panel, R.id.btnDate, DatePicker.class, 1);
		String date = box(panel, R.id.btnDate);
		tap(panel.findViewById(R.id.btnSave));
		settle(() -> {
			draw(main);
			// A trailing ".0" is dropped so the wait accepts the amount as either "45" or "45.0".
			return !main.isOpenRecordPanel() && "45".equals(topRow(main).get("Money").toString().replace(".0", ""));
		});
		assertEquals(45, Double.parseDouble(record(main, "Money")), 0);
		assertEquals(date, record(main, "HappenedTime").substring(0, 10));
		// Editing changes the row in place rather than adding one.
		assertEquals(1, rows(main));
		choose(main, 0, "编辑");
		assertEquals(date, box(panel, R.id.btnDate));
	}

	@Test
	public void refreshTheListThenDeleteARowAfterConfirming() {
		MainAct main = withASavedRecord();
		com.zalneno.app.deposit.db.Business.appendAccountList(main, AppContext.getDefaultAccount(main), "现金",
				"kzcyys", "餐饮饮食", "kzzwc", "早午晚餐", "", 1, 8, "2020-01-01 08:00:00");
		choose(main, 0, "刷新");
		// The record written straight to the database appears only after the refresh, making 2
		// rows.
		settle(() -> rows(main) == 2);

		String id = SQLHelper.getFieldValue(main, "SELECT RecordId FROM AccountRecord WHERE Money = 30", null);
		// Only the panel record is today's; the 2020 record adds nothing to today's spend.
		assertEquals("30", text(main, R.id.txtTodaySpend));
		// A row tapped and its menu closed leaves no choice behind for the row held next.
		choose(main, 1, null);
		choose(main, 0, "删除", true);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除该记录?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete one row stays and today's spend drops to 0.
		settle(() -> rows(main) == 1 && text(main, R.id.txtTodaySpend).equals("0"));
		assertEquals("0", SQLHelper.getFieldValue(main, "SELECT COUNT(*) FROM AccountRecord WHERE RecordId = ?", new String[] { id }));
	}

	@Test
	public void aDeletedRowLeavesNoRecordOutOfTheNextPage() {
		MainAct first = launch();
		for (int i = 0; i < 20; i++)
			com.zalneno.app.deposit.db.Business.appendAccountList(first, AppContext.getDefaultAccount(first), "现金",
					"kzcyys", "餐饮饮食", "kzzwc", "早午晚餐", "", 1, i + 1, String.format("2026-01-%02d 10:00:00", i + 1));
		MainAct main = launch();
		choose(main, 0, "删除");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting from a first page of 15 leaves 14 shown.
		settle(() -> rows(main) == 14);
		scrollDown(main.findViewById(R.id.lstWater));
		settle(() -> rows(main) > 14);
		// 19 is every remaining record; reading the next page from position 15 as though nothing
		// were deleted would skip one and show 18.
		assertEquals(19, rows(main));
	}

	@Test
	public void handleTapAndDragSlideThePanel() {
		MainAct main = launch();
		android.view.View handle = main.findViewById(R.id.layShowRecord);
		tap(handle);
		panelShown(main);
		tap(handle);
		// A second tap slides the panel shut; the wait also covers its animation ending.
		settle(() -> {
			draw(main);
			return !main.isOpenRecordPanel() && !main.isStartingAnim();
		});
		long t = android.os.SystemClock.uptimeMillis();
		// A 200-pixel drag to the right on the handle, from x 20 to 220, opens the panel again.
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 50, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 220, 50, 0));
		handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 220, 50, 0));
		panelShown(main);
	}
}
