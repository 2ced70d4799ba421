/*
 * Robolectric tests of the budget screen. Each test starts from an empty database and a launched
 * main screen, and opens BudgetSettings by tapping the main screen's prgBudget view. Amounts are
 * set through the number keypad and handed back as the system would. The tests check the
 * per-category texts, the stored Budget rows, the main screen's suggestion, the maximum budget's
 * floor and the settings string a save returns; one test checks month lengths.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BudgetTest {

	private MainAct _main;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		_main = launch();
	}

	private BudgetSettings openBudget() {
		tap(_main.findViewById(R.id.prgBudget));
		BudgetSettings budget = shown(_main, BudgetSettings.class);
		LinearLayout rows = (LinearLayout) budget.findViewById(R.id.layBudget);
		// The rows are added after setup returns, so the test waits until all four category rows
		// exist before reading or tapping them.
		settle(() -> rows.getChildCount() == 4);
		draw(budget);
		return budget;
	}

	private static View row(BudgetSettings budget, int index) {
		return ((LinearLayout) budget.findViewById(R.id.layBudget)).getChildAt(index);
	}

	/** Taps a view of the budget screen and types the amount on the keypad it opens. */
	private static void set(BudgetSettings budget, View view, String amount) {
		tap(view);
		NumKeyboard keypad = shown(budget, NumKeyboard.class);
		type(keypad, amount);
		tap(keypad.findViewById(R.id.btnOK));
		giveBack(budget, keypad);
	}

	private static String budgetText(BudgetSettings budget, int index) {
		return ((android.widget.TextView) row(budget, index).findViewById(R.id.txtBudget)).getText().toString();
	}

	@Test
	public void budgetsAreSavedAndDriveTheOverview() {
		// Adds one spend of 100.6 in 餐饮饮食 for now, with insp 1, before any budget is set.
		// Launching again makes the main screen load it and suggest a monthly budget.
		Business.appendAccountList(_main, AppContext.getDefaultAccount(_main), "现金", "kzcyys", "餐饮饮食",
				"kzzwc", "早午晚餐", "", 1, 100.6, AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss"));
		_main = launch();
		assertTrue(text(_main, R.id.txtSuggest).contains("建议设定每月预算."));
		BudgetSettings budget = openBudget();
		set(budget, row(budget, 0).findViewById(R.id.layCategoryBudget), "600");
		set(budget, row(budget, 2).findViewById(R.id.layCategoryBudget), "400");
		// A knob dragged to the left keeps the value it was dragged to when let go.
		View slider = row(budget, 0).findViewById(R.id.npkBudget);
		// The knob's left edge is read from the slider's private field. The press lands 10 px
		// inside the knob and then moves 40 px left; the text shown mid-drag must survive the
		// release.
		float knob = (Integer) ReflectionHelpers.getField(slider, "_currentLeft") + 10, y = slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, knob - 40, y, 0));
		String dragged = budgetText(budget, 0);
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, knob - 40, y, 0));
		assertEquals(dragged, budgetText(budget, 0));
		set(budget, row(budget, 0).findViewById(R.id.layCategoryBudget), "600");
		// The spend of 100.6 shows rounded to 101 against the 600 budget. Row 2 is 交通出行, which has
		// no spend.
		assertEquals("101/600", budgetText(budget, 0));
		assertEquals("0/400", budgetText(budget, 2));
		// Worked: 1000 − 100.6 = 899.4 is left, shown as 899, and the sum is 600 + 400.
		assertEquals("预算剩余:899 预算总和:1000", ((Button) budget.findViewById(R.id.prgBudget)).getText().toString());
		// The left half of the combo button saves. Handing the result back to the main screen
		// makes it reload, and settle waits for the new 1000 to show.
		tapSide(budget.findViewById(R.id.btnFunction), true);
		giveBack(_main, budget);
		settle(() -> text(_main, R.id.txtBudgetAverage).equals("1000"));

		assertEquals("kzcyys 600.0", SQLHelper.getFieldValue(_main,
				"SELECT Category || ' ' || Money FROM Budget WHERE CategoryName = ?", new String[] { "餐饮饮食" }));
		assertEquals("kzmrjb 400.0", SQLHelper.getFieldValue(_main,
				"SELECT Category || ' ' || Money FROM Budget WHERE CategoryName = ?", new String[] { "交通出行" }));
		LocalDate today = LocalDate.now();
		// Worked: the suggestion spreads what is left, 899.4, over the days after today (at least
		// one), then subtracts today's 100.6. On the 10th of a 30-day month that is 899.4 / 20 −
		// 100.6 = −55.63, which shows as 0.
		double left = (1000 - 100.6) / Math.max(1, today.lengthOfMonth() - today.getDayOfMonth()) - 100.6;
		assertEquals(AppUtil.getFineMoneyView(Math.max(0, left), 0), text(_main, R.id.txtSuggestAverage));
		assertTrue(text(_main, R.id.txtSuggest).contains("建议今日剩余支出≤ "));
	}

	@Test
	public void maximumHasAFloorOf500() {
		BudgetSettings budget = openBudget();
		set(budget, budget.findViewById(R.id.prgBudget), "300");
		View slider = row(budget, 0).findViewById(R.id.npkBudget);
		// After the whole budget is set to 300, a tap near the slider's right end sets the first
		// row to 100. Once saved, the stored maximum still reads 500, not 300.
		tapAt(slider, slider.getWidth() - 20, slider.getHeight() / 2f);
		assertEquals("0/100", budgetText(budget, 0));
		tapSide(budget.findViewById(R.id.btnFunction), true);
		assertEquals(500, AppContext.getMaxBudget(budget));
	}

	@Test
	public void aZeroBudgetIsLeftOutOfTheSettings() {
		// Seeds two budgets as 'category,money' pairs joined by ';', then reloads the cache so the
		// screen reads them.
		Business.resetBudget(_main, "kzcyys,600.0;kzmrjb,400.0");
		Business.initCacheData(_main);
		BudgetSettings budget = openBudget();
		assertEquals("0/600", budgetText(budget, 0));
		set(budget, row(budget, 0).findViewById(R.id.layCategoryBudget), "0");
		// The right half leaves with result code 0, RESULT_CANCELED, and does not save.
		tapSide(budget.findViewById(R.id.btnFunction), false);
		assertEquals(0, shadowOf(budget).getResultCode());
		// Saving drops the category set to 0, so only kzmrjb remains in the Settings extra.
		tapSide(budget.findViewById(R.id.btnFunction), true);
		assertEquals("kzmrjb,400.0", shadowOf(budget).getResultIntent().getStringExtra("Settings"));
	}

	@Test
	public void daysOfMonth() {
		// Covers a 31-day month, a 30-day month, and February in a common year and in the leap
		// year 2024.
		assertEquals(31, AppUtil.getDaysOfMonth(2025, 12));
		assertEquals(30, AppUtil.getDaysOfMonth(2025, 4));
		assertEquals(28, AppUtil.getDaysOfMonth(2025, 2));
		assertEquals(29, AppUtil.getDaysOfMonth(2024, 2));
	}
}
