/*
 * Robolectric tests of the history and report screens, run against four fixed records. On the
 * first of this month there is a 20 spend, and on the second a 30 spend and a 100 income. A 50
 * spend falls in the other month of the same year. History lists each day (or each month in year
 * mode) as a title row followed by its record rows, which tapping the title hides and shows. The
 * report lists one row per top category with its money and percentage, and opens a child report
 * for a category. Both screens load off the main thread, so each check first waits for the loading
 * flag to clear or for the expected row count.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HistoryReportTest {

	private MainAct _main;
	/**
	 * The first day of the current month; the records are placed relative to it, so the tests hold
	 * on whatever day they run.
	 */
	private LocalDate _month = LocalDate.now().withDayOfMonth(1);
	/** The other month with records, in the same year. */
	private LocalDate _other = _month.getMonthValue() == 1 ? _month.plusMonths(1) : _month.minusMonths(1);

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		_main = launch();
		// Day two: a 30 spend at 10:00 and a 100 income at 11:00. insp 0 is income and 1 is spend.
		add(1, 30, "kzcyys", "餐饮饮食", "kzzwc", "早午晚餐", _month.plusDays(1) + " 10:00:00");
		add(0, 100, "srzysr", "职业收入", "srgzsr", "工资收入", _month.plusDays(1) + " 11:00:00");
		// Day one: a 20 spend.
		add(1, 20, "kzmrjb", "交通出行", "kzgjdt", "公交地铁", _month + " 09:00:00");
		// The other month: a 50 spend in 娱乐休闲.
		add(1, 50, "kzylxx", "娱乐休闲", "kzydjs", "运动健身", _other + " 09:00:00");
	}

	private void add(int insp, double money, String parent, String parentName, String category, String name, String time) {
		Business.appendAccountList(_main, AppContext.getDefaultAccount(_main), "现金", parent, parentName,
				category, name, "", insp, money, time);
	}

	/**
	 * Opens a screen that the main screen starts with a plain intent: it checks the target class,
	 * then builds that activity from the same intent.
	 */
	private <T extends Activity> T open(int button, Class<T> type) {
		tap(_main.findViewById(button));
		Intent intent = shadowOf(_main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Joins the texts of the given views in a row with single spaces; title, income and spend give
	 * for example '… 收:100 支:30'.
	 */
	private static String texts(View row, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(((android.widget.TextView) row.findViewById(id)).getText()).append(' ');
		return s.toString().trim();
	}

	private static LinearLayout historyLoaded(AccountHistory history) {
		LinearLayout lay = (LinearLayout) history.findViewById(R.id.layHistory);
		// Waits for rows and for the private _isLoading flag to clear, since rows may appear
		// before the load has ended.
		settle(() -> lay.getChildCount() > 0 && !(Boolean) ReflectionHelpers.getField(history, "_isLoading"));
		return lay;
	}

	@Test
	public void historyGroupsTheMonthByDayAndFolds() {
		AccountHistory history = open(R.id.btnHistory, AccountHistory.class);
		LinearLayout lay = historyLoaded(history);
		assertEquals(_month.getYear() + "年 " + _month.getMonthValue() + "月", text(history, R.id.txtCurrent));
		// Five rows: the second day's title and its two records, then the first day's title and
		// its one record. The newer day comes first.
		assertEquals(5, lay.getChildCount());
		View day2 = lay.getChildAt(0), day1 = lay.getChildAt(3);
		assertEquals(_month.plusDays(1) + " 收:100 支:30", texts(day2, R.id.txtTitle, R.id.txtIncome, R.id.txtSpend));
		// Within a day the later record comes first, so the 11:00 income comes before the 10:00
		// spend.
		assertEquals("工资收入 (职业收入) (现金) 11:00 100.0", texts(lay.getChildAt(1), R.id.txtCategory,
				R.id.txtCategoryParent, R.id.txtAccount, R.id.txtDate, R.id.txtMoney));
		// A day without income shows 无 rather than 0.
		assertEquals(_month + " 收:无 支:20", texts(day1, R.id.txtTitle, R.id.txtIncome, R.id.txtSpend));
		assertEquals(View.VISIBLE, lay.getChildAt(1).getVisibility());
		// Tapping a day title hides only that day's records; the other day's record, child 4,
		// stays visible. A second tap shows them again.
		tap(day2);
		assertEquals(View.GONE, lay.getChildAt(1).getVisibility());
		assertEquals(View.GONE, lay.getChildAt(2).getVisibility());
		assertEquals(View.VISIBLE, lay.getChildAt(4).getVisibility());
		tap(day2);
		assertEquals(View.VISIBLE, lay.getChildAt(1).getVisibility());

		// _other lies before this month except in January, so the matching arrow reaches it. Only
		// its title and its one record remain.
		step(history, _other.isBefore(_month) ? R.id.btnPrev : R.id.btnNext);
		assertEquals(2, lay.getChildCount());
		assertEquals(_other + " 收:无 支:50", texts(lay.getChildAt(0), R.id.txtTitle, R.id.txtIncome, R.id.txtSpend));
	}

	@Test
	public void historyYearModeGroupsByMonth() {
		AccountHistory history = open(R.id.btnHistory, AccountHistory.class);
		LinearLayout lay = historyLoaded(history);
		ImageButtonEx function = (ImageButtonEx) history.findViewById(R.id.btnFunction);
		// The left half switches to year mode; the button text holds both halves' labels, split by
		// ';'.
		tapSide(function, true);
		assertEquals("切换月度;返回", function.getText());
		assertEquals(_month.getYear() + "年 ", text(history, R.id.txtCurrent));
		// Six rows in year mode: two month titles, this month's three records and the other
		// month's one.
		settle(() -> lay.getChildCount() == 6);
		String month = _month.toString().substring(0, 7), other = _other.toString().substring(0, 7);
		// Months run newest first, so the later of the two months leads the list.
		String first = _other.isAfter(_month) ? other : month;
		assertEquals(first, texts(lay.getChildAt(0), R.id.txtTitle));
		View monthTitle = lay.getChildAt(first.equals(month) ? 0 : 2);
		// This month's title sums the 100 income and the 30 + 20 spend.
		assertEquals(month + " 收:100 支:50", texts(monthTitle, R.id.txtTitle, R.id.txtIncome, R.id.txtSpend));
		// Records under a month title start folded.
		assertEquals(View.GONE, lay.getChildAt(1).getVisibility());

		tapSide(function, true);
		assertEquals("切换年度;返回", function.getText());
		// Back in month mode the five rows of this month return; the right half then finishes the
		// screen.
		settle(() -> lay.getChildCount() == 5);
		tapSide(function, false);
		assertTrue(history.isFinishing());
	}

	/**
	 * Waits, drawing on each step as frames would, until the report has the expected number of
	 * rows.
	 */
	private static LinearLayout reportLoaded(AccountReport report, int rows) {
		LinearLayout lay = (LinearLayout) report.findViewById(R.id.layStat);
		settle(() -> {
			draw(report);
			return lay.getChildCount() == rows;
		});
		return lay;
	}

	private static String row(LinearLayout lay, int index) {
		View row = lay.getChildAt(index);
		// The percent view keeps its value as a tag, read here beside category and money, e.g.
		// '餐饮饮食 30 60.0'.
		return texts(row, R.id.txtCategory, R.id.txtMoney) + " " + row.findViewById(R.id.staPercent).getTag();
	}

	@Test
	public void reportShowsTheMonthsSpendAndIncomeByCategory() {
		AccountReport report = open(R.id.btnReport, AccountReport.class);
		LinearLayout lay = reportLoaded(report, 4);
		assertEquals("「支出」分类统计", text(report, R.id.txtTitle));
		// Worked: this month's spend is 30 + 20 = 50, so 餐饮饮食 is 60.0 and 交通出行 40.0. 娱乐休闲's 50
		// falls in the other month and counts as 0 here.
		assertEquals("餐饮饮食 30 60.0", row(lay, 0));
		assertEquals("娱乐休闲 0 0.0", row(lay, 1));
		assertEquals("交通出行 20 40.0", row(lay, 2));
		assertEquals("居家生活 0 0.0", row(lay, 3));

		ImageButtonEx function = (ImageButtonEx) report.findViewById(R.id.btnFunction);
		// The left half switches to income; the only income, 100, makes up all of it.
		tapSide(function, true);
		reportLoaded(report, 2);
		assertEquals("「收入」分类统计", text(report, R.id.txtTitle));
		assertEquals("支出统计;返回", function.getText());
		assertEquals("职业收入 100 100.0", row(lay, 0));
		assertEquals("投资收益 0 0.0", row(lay, 1));
	}

	@Test
	public void reportDrillsDownToACategorysChildren() {
		AccountReport report = open(R.id.btnReport, AccountReport.class);
		LinearLayout lay = reportLoaded(report, 4);
		// Tapping a category row starts a new report for that category's children, built here from
		// the started intent.
		tap(lay.getChildAt(0));
		Intent intent = shadowOf(report).getNextStartedActivity();
		AccountReport children = Robolectric.buildActivity(AccountReport.class, intent).setup().get();
		LinearLayout rows = reportLoaded(children, 2);
		assertEquals("「餐饮饮食」分类统计", text(children, R.id.txtTitle));
		// The child report shows a back button, and tapping it finishes the report.
		assertEquals(View.VISIBLE, children.findViewById(R.id.btnBack).getVisibility());
		assertEquals("早午晚餐 30 60.0", row(rows, 0));
		assertEquals("饮料零食 0 0.0", row(rows, 1));
		tap(children.findViewById(R.id.btnBack));
		assertTrue(children.isFinishing());
	}

	/** Steps the history a month (or year) and waits for that load to end. */
	private static void step(AccountHistory history, int button) {
		// Taps the button, then waits for _isLoading to clear, so the next step starts from a
		// finished load.
		tap(history.findViewById(button));
		settle(() -> !(Boolean) ReflectionHelpers.getField(history, "_isLoading"));
	}

	@Test
	public void bothScreensStepMonthsAcrossTheYear() {
		AccountHistory history = open(R.id.btnHistory, AccountHistory.class);
		historyLoaded(history);
		// A second step while the first one loads is dropped, so header and period stay paired.
		whileDatabaseBusy(() -> {
			tap(history.findViewById(R.id.btnNext));
			tap(history.findViewById(R.id.btnPrev));
		});
		// Both taps came while the load could not open the database; only the first one, next, is
		// kept once loading ends.
		settle(() -> !(Boolean) ReflectionHelpers.getField(history, "_isLoading"));
		// The kept step was next, so one prev returns to this month.
		step(history, R.id.btnPrev);
		assertEquals(_month.getYear() + "年 " + _month.getMonthValue() + "月", text(history, R.id.txtCurrent));
		int year = _month.getYear();
		// Steps from this month through December to next year's January, then one step back across
		// the year.
		for (int m = _month.getMonthValue(); m <= 12; m++)
			step(history, R.id.btnNext);
		assertEquals((year + 1) + "年 1月", text(history, R.id.txtCurrent));
		step(history, R.id.btnPrev);
		assertEquals(year + "年 12月", text(history, R.id.txtCurrent));

		// The report opened directly for the first month of a year, through its Year and Month
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountReport.class)
				.putExtra("Year", 2025).putExtra("Month", 1);
		AccountReport report = Robolectric.buildActivity(AccountReport.class, intent).setup().get();
		LinearLayout lay = reportLoaded(report, 4);
		View shown = lay.getChildAt(0);
		// Two prev taps while the load waits: the header follows only the first one and shows the
		// month before.
		whileDatabaseBusy(() -> {
			tap(report.findViewById(R.id.btnPrev));
			tap(report.findViewById(R.id.btnPrev));
		});
		assertEquals("2024年 12月", text(report, R.id.txtCurrent));
		// Waits until the first row is replaced; December then shows no spend.
		settle(() -> lay.getChildAt(0) != shown);
		assertEquals("餐饮饮食 0 0.0", row(lay, 0));
		// One next returns to January, which shows the dropped tap left the period at December.
		tap(report.findViewById(R.id.btnNext));
		assertEquals("2025年 1月", text(report, R.id.txtCurrent));
	}
}
