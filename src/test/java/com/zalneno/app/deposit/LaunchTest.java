/*
 * Starts the app through its splash and main activities on a new database. The tests check
 * first-run setup, password gating at launch, the statistics computed from records, and list
 * paging. Robolectric only records the activities it is asked to start, so tests that go through
 * the splash read the intent Flash started. They build that activity from the same intent and pass
 * its result back to Flash with receiveResult.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.InSp;
import com.zalneno.app.deposit.db.SQLHelper;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.ExceptionHandler;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalvik.system.CloseGuard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a new database, so defaults and counts below are those of a first
		// run.
		freshDatabase();
	}

	@Test
	public void firstLaunchCreatesTheDatabaseAndShowsTheDefaultBook() {
		MainAct main = launch();
		assertTrue(databaseFile().exists());
		assertEquals("「日常账簿」收支概况", text(main, R.id.txtTitle));
		assertEquals("马上开始记账吧 ^ ^", text(main, R.id.txtContent));
		// Tapping the statistics table swaps it for the suggestion text, and tapping the
		// suggestion swaps back.
		tap(main.findViewById(R.id.tblStat));
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtSuggest).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tblStat).getVisibility());
		tap(main.findViewById(R.id.txtSuggest));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tblStat).getVisibility());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
	}

	@Test
	public void launchLeavesNoCursorOpen() {
		List<String> leaks = new CopyOnWriteArrayList<>();
		// CloseGuard reports each guarded resource collected without being closed; the reporter
		// keeps the stack of where it was opened.
		CloseGuard.setReporter((message, openedAt) -> leaks.add(Log.getStackTraceString(openedAt)));
		launch();
		// Collecting and finalizing makes any unclosed cursor from the launch report before the
		// check, and comparing the list's text prints those stacks if any appear.
		System.gc();
		System.runFinalization();
		assertEquals("[]", leaks.toString());
	}

	@Test
	public void laterLaunchAddsMissingDictionaryRows() {
		MainAct main = launch();
		// Removing one dictionary row and launching again must bring back exactly one row, not
		// two.
		SQLHelper.executeSQL(main, "DELETE FROM Sys_Dict WHERE DictId = 'kzlcjp'");
		launch();
		assertEquals("1", SQLHelper.getFieldValue(main, "SELECT COUNT(*) FROM Sys_Dict WHERE DictId = ?", new String[] { "kzlcjp" }));
	}

	@Test
	public void aDatabaseLeftEmptyIsToldAndCloses() throws Exception {
		// An empty file where the database goes makes the splash's data setup fail, which it
		// reports in a toast before finishing.
		databaseFile().getParentFile().mkdirs();
		databaseFile().createNewFile();
		Flash flash = Robolectric.buildActivity(Flash.class).setup().get();
		settle(flash::isFinishing);
		assertEquals("数据初始化失败", toast());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void anotherScreenSizeShowsItAndCloses() {
		Flash flash = Robolectric.buildActivity(Flash.class).setup().get();
		// At 320x480 the splash toasts the size it cannot show and finishes at once.
		assertEquals("抱歉,暂不支持该分辨率(320*480)", toast());
		assertTrue(flash.isFinishing());
	}

	private Flash launchWithPassword() {
		MainAct main = launch();
		AppContext.setAccountPwd(main, "0520");
		return Robolectric.buildActivity(Flash.class).setup().get();
	}

	private NumKeyboard askedFor(Flash flash) {
		// Peeking leaves the intent queued, so a later getNextStartedActivity still returns it for
		// receiveResult.
		Intent ask = shadowOf(flash).peekNextStartedActivity();
		assertEquals(NumKeyboard.class.getName(), ask.getComponent().getClassName());
		return Robolectric.buildActivity(NumKeyboard.class, ask).setup().get();
	}

	@Test
	public void storedPasswordOpensTheMainScreenWhenTyped() {
		Flash flash = launchWithPassword();
		NumKeyboard keyboard = askedFor(flash);
		type(keyboard, "0520");
		tap(keyboard.findViewById(R.id.btnOK));
		shadowOf(flash).receiveResult(shadowOf(flash).getNextStartedActivity(),
				shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the main screen starts
		// only after the password result is handled.
		settle(() -> (next[0] = shadowOf(flash).getNextStartedActivity()) != null);
		assertEquals("「日常账簿」收支概况", text(showMain(next[0]), R.id.txtTitle));
	}

	@Test
	public void wrongPasswordThreeTimesCloses() {
		Flash flash = launchWithPassword();
		NumKeyboard keyboard = askedFor(flash);
		// The keypad stays open after the first two wrong entries and finishes on the third; Flash
		// then finishes on that result.
		for (int i = 0; i < 3; i++) {
			assertFalse(keyboard.isFinishing());
			type(keyboard, "1111");
			tap(keyboard.findViewById(R.id.btnOK));
		}
		assertTrue(keyboard.isFinishing());
		shadowOf(flash).receiveResult(shadowOf(flash).getNextStartedActivity(),
				shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
		assertTrue(flash.isFinishing());
	}

	@Test
	public void withTheSplashOffMainActSetsUpTheDatabase() {
		// This first instance is only built, not set up, to give a context for turning the splash
		// off before the real launch.
		Flash flash = Robolectric.buildActivity(Flash.class).get();
		AppContext.setShowFlash(flash, false);
		Robolectric.buildActivity(Flash.class).setup();
		Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		// With the splash off, Flash starts MainAct without creating the database; showing MainAct
		// creates it.
		assertFalse(databaseFile().exists());
		assertEquals("「日常账簿」收支概况", text(showMain(next), R.id.txtTitle));
		assertTrue(databaseFile().exists());
	}

	/**
	 * Appends a record to the default account under fixed categories; insp picks spend or income
	 * and time is the happened time.
	 */
	private static void addRecord(MainAct main, int insp, double money, String time) {
		Business.appendAccountList(main, AppContext.getDefaultAccount(main), "现金", "kzcyys", "餐饮饮食",
				"kzzwc", "早午晚餐", "", insp, money, time);
	}

	@Test
	public void overviewIsComputedFromTheRecords() {
		MainAct main = launch();
		String now = AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss");
		addRecord(main, InSp.Spend, 30, now);
		addRecord(main, InSp.Income, 100, now);
		// A spend dated 2020 falls outside today, this week and this month, so all three spend
		// totals stay 30, yet it is still listed as a third row.
		addRecord(main, InSp.Spend, 200, "2020-05-01 08:00:00");
		main = launch();
		assertEquals("30", text(main, R.id.txtTodaySpend));
		assertEquals("30", text(main, R.id.txtWeekSpend));
		assertEquals("30", text(main, R.id.txtMonthSpend));
		assertEquals("100", text(main, R.id.txtMonthIncome));
		assertEquals("-", text(main, R.id.txtAssets));
		// 130 equals the 30 spend plus the 100 income; the 2020 spend of 200 is not in it.
		assertEquals("130", text(main, R.id.txtIndebtedMoney));
		assertEquals(3, ((ListView) main.findViewById(R.id.lstWater)).getAdapter().getCount());
	}

	@Test
	public void listLoadsItsNextPageOnScroll() {
		MainAct first = launch();
		for (int i = 0; i < 20; i++)
			addRecord(first, InSp.Spend, i + 1, String.format("2026-01-%02d 10:00:00", i + 1));
		MainAct main = launch();
		ListView list = (ListView) main.findViewById(R.id.lstWater);
		// The first page holds 15 of the 20 records.
		assertEquals(15, list.getAdapter().getCount());
		// A record saved before the scroll pushes the next page down by one row, shown only once.
		RecordPanel panel = openPanel(main);
		amount(panel, "7");
		tap(panel.findViewById(R.id.btnSave));
		settle(() -> {
			draw(main);
			return !main.isOpenRecordPanel() && list.getAdapter().getCount() == 16;
		});
		scrollDown(list);
		settle(() -> list.getAdapter().getCount() > 16);
		// 21 is every record once: the 20 appended plus the one saved from the panel.
		assertEquals(21, list.getAdapter().getCount());
	}
}
