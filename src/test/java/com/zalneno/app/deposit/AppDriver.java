package com.zalneno.app.deposit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.Option;
import com.zalneno.app.deposit.controls.OptionEntity;
import com.zalneno.app.deposit.controls.OptionsLayout;

import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.SQLiteUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user and the system would: starts it from the launcher, lets its worker
 * threads finish, runs the main looper, draws windows as frames would and taps views.
 */
public class AppDriver {

	public static File databaseFile() {
		return new File(Environment.getDataDirectory(), "data/com.zalneno.app.deposit/databases/deposit.db");
	}

	/**
	 * Each test starts from no database, as a new install does, once the workers that an earlier
	 * test left running have ended.
	 */
	public static void freshDatabase() throws IOException, InterruptedException {
		for (Thread worker : Thread.getAllStackTraces().keySet())
			if (worker.getClass().getName().equals(BackgroundWorker.class.getName()))
				worker.join(20000);
		SQLiteUtil.openDatabase(RuntimeEnvironment.getApplication()).close();
		databaseFile().delete();
	}

	/**
	 * Does what the user does while the app's workers wait for the database, as on a slow device:
	 * the main thread holds the lock that opening the database takes.
	 */
	public static void whileDatabaseBusy(Runnable userSteps) {
		synchronized (SQLiteUtil.class) {
			userSteps.run();
		}
	}

	/** Sleeps a little for the worker threads, then runs 100 ms of the main looper. */
	public static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not get there in time");
			step();
		}
	}

	/** Draws the window as a frame does, at the frame's time, which runs view animations. */
	public static void draw(Activity act) {
		View decor = act.getWindow().getDecorView();
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (attachInfo != null)
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	public static void tap(View v) {
		tapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	public static void tapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		step();
	}

	/** Drags the list up by a finger's length, which scrolls it towards its end. */
	public static void scrollDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	/** Taps the left or right half of a combo button, as a user does. */
	public static void tapSide(View combo, boolean left) {
		tapAt(combo, combo.getWidth() * (left ? 0.25f : 0.75f), combo.getHeight() / 2f);
	}

	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The launcher's part: Flash at its screen, its set-up and fade, then MainAct's first load. */
	public static MainAct launch() {
		Flash flash = Robolectric.buildActivity(Flash.class).setup().get();
		Intent[] next = new Intent[1];
		settle(() -> {
			draw(flash);
			return (next[0] = shadowOf(flash).getNextStartedActivity()) != null;
		});
		return showMain(next[0]);
	}

	public static MainAct showMain(Intent intent) {
		MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
		settle(() -> {
			draw(main);
			return text(main, R.id.txtTitle).length() > 0;
		});
		return main;
	}

	private static final int[] KEYS = { R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
			R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine, R.id.btnZero,
			R.id.btnDecimal };

	/** Types on the keypad by the labels its keys show (the password keypad shuffles them). */
	public static void type(Activity keyboard, String keys) {
		for (char ch : keys.toCharArray()) {
			for (int id : KEYS) {
				ImageButtonEx key = (ImageButtonEx) keyboard.findViewById(id);
				if (key.getText().equals(String.valueOf(ch))) {
					tap(key);
					break;
				}
			}
		}
	}

	/** Types an amount on the keypad that the panel's amount box opens. */
	public static void amount(RecordPanel panel, String keys) {
		tap(panel.findViewById(R.id.btnMoney));
		NumKeyboard keyboard = shown(panel, NumKeyboard.class);
		type(keyboard, keys);
		tap(keyboard.findViewById(R.id.btnOK));
		giveBack(panel, keyboard);
	}

	public static RecordPanel panel(MainAct main) {
		return (RecordPanel) main.getLocalActivityManager().getActivity("RecordPanel");
	}

	/** Taps 新建 and waits for the record panel's slide to end. */
	public static RecordPanel openPanel(MainAct main) {
		tap(main.findViewById(R.id.btnNew));
		return panelShown(main);
	}

	/** Waits for the record panel's slide to end with the panel open. */
	public static RecordPanel panelShown(MainAct main) {
		settle(() -> {
			draw(main);
			return main.isOpenRecordPanel() && !main.isStartingAnim();
		});
		return panel(main);
	}

	private static final Map<Activity, Integer> REQUESTS = new WeakHashMap<>();

	/** Shows the activity that the given one (or its panel) just started for a result. */
	public static <T extends Activity> T shown(Activity host, Class<T> type) {
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T act = Robolectric.buildActivity(type, started.intent).setup().get();
		REQUESTS.put(act, started.requestCode);
		draw(act);
		return act;
	}

	/**
	 * Hands what a finished activity set back to the one that started it, as the system does: to
	 * an activity that a group hosts through the group, under the child's embedded id.
	 */
	public static void giveBack(Activity starter, Activity finished) {
		assertTrue(finished.isFinishing());
		Activity group = starter.getParent();
		ReflectionHelpers.callInstanceMethod(Activity.class, group == null ? starter : group, "dispatchActivityResult",
				ClassParameter.from(String.class, group == null ? null : ReflectionHelpers.getField(starter, "mEmbeddedID")),
				ClassParameter.from(int.class, REQUESTS.remove(finished)),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		step();
	}

	/** Taps a picker's column below its middle, which turns it on by one option, and lets it settle. */
	public static void turn(Activity picker, int column) {
		OptionsLayout layout = (OptionsLayout) picker.findViewById(R.id.layOptions);
		List<OptionEntity> columns = layout.getOptions();
		double total = 0, before = 0;
		for (int c = 0; c < columns.size(); c++) {
			total += columns.get(c).getWeight();
			if (c < column)
				before += columns.get(c).getWeight();
		}
		float x = (float) ((before + columns.get(column).getWeight() / 2) / total * layout.getWidth());
		Option was = columns.get(column).getSelectedOption();
		tapAt(layout, x, layout.getHeight() / 2f + 30);
		settle(() -> {
			draw(picker);
			return columns.get(column).getSelectedOption() != was;
		});
		for (int i = 0; i < 10; i++) {
			step();
			draw(picker);
		}
	}

	public static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString();
	}
}
