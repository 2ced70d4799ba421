/*
 * Robolectric tests of leaving the app, of the reminder service and of the home-screen widget.
 * Exits are caught by a SecurityManager whose checkExit records the status and throws, so
 * System.exit ends neither the JVM nor the test. tearDown removes that manager and restores the
 * default time zone, which the reminder tests change. Those tests move the zone so the local hour
 * is 20, start AttentionService, queue a marker task on its timer and count notifications once the
 * marker has run. The widget test steps the help text by broadcasting its click action, and the
 * last test checks that CheckLastRecord gets the service through a bind.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ExitServiceWidgetTest {

	/** Traps System.exit, which would end the test run, and records its status. */
	private static class ExitTrap extends SecurityManager {
		/**
		 * Null until checkExit runs, so the assertion in exitsOn also fails when no exit happened.
		 */
		Integer status;

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}

		/**
		 * Allows every other check, so installing this manager changes nothing but exits.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}

	private ExitTrap _trap = new ExitTrap();
	/**
	 * The zone before the test, put back in tearDown because notificationsAt8pm changes the
	 * JVM-wide default.
	 */
	private TimeZone _zone = TimeZone.getDefault();
	private Application _app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	@After
	public void tearDown() {
		System.setSecurityManager(null);
		TimeZone.setDefault(_zone);
	}

	/**
	 * The SecurityException from checkExit stops the action at the exit call and is swallowed
	 * here. step() lets an exit that the action only posts to the main looper also run while the
	 * trap is installed.
	 */
	private void exitsOn(Runnable action) {
		System.setSecurityManager(_trap);
		try {
			action.run();
			step();
		} catch (SecurityException e) {
		}
		// Removed before the assertion, so a failing assertion does not leave exits trapped for
		// the rest of the method.
		System.setSecurityManager(null);
		assertEquals(Integer.valueOf(0), _trap.status);
	}

	private String startedService() {
		Intent started = shadowOf(_app).getNextStartedService();
		// The action and package of the next started service, joined by a space, or null when no
		// service was started.
		return started == null ? null : started.getAction() + " " + started.getPackage();
	}

	@Test
	public void exitButtonAsksThenStartsTheReminderAndEnds() {
		MainAct main = launch();
		tap(main.findViewById(R.id.btnExit));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出程序?", shadowOf(dialog).getMessage().toString());
		exitsOn(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Confirming must exit with status 0 and also start the reminder by an intent whose action
		// is AttentionService's full name, limited to the app's package.
		assertEquals("com.zalneno.app.deposit.AttentionService com.zalneno.app.deposit", startedService());
	}

	@Test
	public void backTwiceEndsWithoutTheReminderWhenItIsOff() {
		MainAct main = launch();
		// With the reminder off, the first back press only shows the toast; the second exits
		// without starting any service.
		AppContext.setRemind(main, false);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		exitsOn(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(startedService());
	}

	@Test
	public void serviceSchedulesItsCheckOnce() {
		launch();
		ServiceController<AttentionService> service = Robolectric.buildService(AttentionService.class).create();
		service.startCommand(0, 1);
		Object timer = ReflectionHelpers.getField(service.get(), "_tmrTip");
		service.startCommand(0, 2);
		// A second start command must keep the timer the first one created, so the check is not
		// scheduled twice.
		assertSame(timer, ReflectionHelpers.getField(service.get(), "_tmrTip"));
	}

	/** Starts the service in a time zone where it is now 20:xx, and counts its notifications. */
	private int notificationsAt8pm(MainAct main, boolean recordWithinADay) {
		int utcHour = java.time.ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// Worked: at 03 UTC, 20 − 3 = 17 is above 14, so 17 − 24 = −7 is used; at 10 UTC the
		// offset is +10. Offsets therefore stay between −9 and +14.
		int offset = 20 - utcHour > 14 ? 20 - utcHour - 24 : 20 - utcHour;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		// Confirms the app's own clock reads hour 20 under the new zone before the service is
		// started.
		assertEquals("20", AppContext.getSystemDate("HH"));
		// With a record, the test adds a spend of 5 stamped with an offset of −3600000 ms, one
		// hour, so it falls within the last day.
		if (recordWithinADay)
			Business.appendAccountList(main, AppContext.getDefaultAccount(main), "现金", "kzcyys", "餐饮饮食",
					"kzzwc", "早午晚餐", "", 1, 5, AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss", -3600000L));
		// create and then startCommand set up the service's _tmrTip timer and its check.
		AttentionService service = Robolectric.buildService(AttentionService.class).create().startCommand(0, 1).get();
		// The service's timer runs its tasks in turn, so this one ends after the check.
		CountDownLatch checked = new CountDownLatch(1);
		((Timer) ReflectionHelpers.getField(service, "_tmrTip")).schedule(new TimerTask() {
			@Override
			public void run() {
				checked.countDown();
			}
		}, 0);
		try {
			// The Timer runs tasks on its own thread, so idling the main looper would not run
			// them; the test waits up to 20 s for the marker instead.
			assertTrue(checked.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		NotificationManager nm = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The number of notifications the check posted, read from the shadow manager.
		return shadowOf(nm).size();
	}

	@Test
	public void reminderNotifiesWithoutARecordInADay() {
		assertEquals(1, notificationsAt8pm(launch(), false));
		NotificationManager nm = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The single notification's text, read from the standard android.text extra.
		assertEquals("今天还没有记账哦~", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void reminderStaysQuietAfterARecordInADay() {
		assertEquals(0, notificationsAt8pm(launch(), true));
	}

	private String widgetText(int id) {
		return ((TextView) shadowOf(AppWidgetManager.getInstance(_app)).getViewFor(id)
				.findViewById(R.id.txtHelpText)).getText().toString();
	}

	@Test
	public void widgetClickStepsThroughTheHelpAndWraps() {
		// A new widget starts on help page 1 of 7.
		int id = shadowOf(AppWidgetManager.getInstance(_app)).createWidget(ExpressWidget.class, R.layout.expresswidget);
		assertTrue(widgetText(id).startsWith("(1/7) "));
		_app.sendBroadcast(new Intent(ExpressWidget.EXPRESS_WIDGET_CLICK));
		step();
		assertTrue(widgetText(id).startsWith("(2/7) "));
		_app.sendBroadcast(new Intent(ExpressWidget.EXPRESS_WIDGET_CLICK));
		step();
		assertTrue(widgetText(id).startsWith("(3/7) "));
		// Setting the stored help index to 6 puts the widget on its last page, so the next click
		// wraps back to page 1 and its welcome text.
		AppContext.setHelpIndex(_app, 6);
		_app.sendBroadcast(new Intent(ExpressWidget.EXPRESS_WIDGET_CLICK));
		step();
		assertTrue(widgetText(id).startsWith("(1/7) 欢迎使用"));
	}

	@Test
	public void checkLastRecordBindsToTheService() {
		AttentionService service = Robolectric.buildService(AttentionService.class).create().get();
		Intent bind = new Intent(_app, AttentionService.class);
		// Tells the shadow application which binder to return when something binds with this
		// intent. CheckLastRecord's bind then connects to this service instance.
		shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(_app, AttentionService.class), service.onBind(bind));
		CheckLastRecord check = Robolectric.buildActivity(CheckLastRecord.class).setup().get();
		step();
		// After the connection, the activity's _serviceBinder field must hold this very service
		// instance.
		assertSame(service, ReflectionHelpers.getField(check, "_serviceBinder"));
	}
}
