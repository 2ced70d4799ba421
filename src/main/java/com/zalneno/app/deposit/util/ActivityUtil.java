/*
 * Static helpers that Activities call for toasts, status-bar notifications, window flags, spinner
 * binding, screen transitions, placeholder text, date strings, dialing, launcher shortcuts, asset
 * sounds, view animations and starting services. The only shared state is the pair of static
 * fields that toastMessage uses to hide one custom toast before the next appears. Every navigation
 * helper that animates goes through showAnimation, so the AppContext settings checked there decide
 * whether any transition is played. Methods that touch views or windows expect to run on the UI
 * thread.
 */
package com.zalneno.app.deposit.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.app.deposit.R;
import com.zalneno.app.deposit.db.KeyValuePair;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no instance state; the two static fields are shared by every toastMessage call in the
 * process.
 */
public class ActivityUtil {

	/**
	 * Timer of the most recent toast; it is cancelled before an earlier toast is hidden early, so
	 * its pending task never runs.
	 */
	private static Timer _tmrClose;
	/**
	 * The internal "mTN" object of the toast now on screen, or null once it has been hidden.
	 */
	private static Object _lastToast;

	/**
	 * With a non-null root, inflate attaches the layout and returns that root, not the inflated
	 * view; if vid is not found, the detached inflated view is returned instead.
	 */
	public static View inflaterView(Activity act, int lid, int vid) {
		LayoutInflater inflater = act.getLayoutInflater();
		return inflater.inflate(lid, (ViewGroup) act.findViewById(vid));
	}

	public static void toastShortMessage(Context ctx, String msg) {
		toastMessage(ctx, msg, 1000);
	}

	public static void toastMessage(Context ctx, String msg) {
		toastMessage(ctx, msg, 2000);
	}

	// Shows the toast and hides it through its internal "mTN" object so that any
	// duration in milliseconds can be used.
	public static void toastMessage(Context ctx, String msg, int duration) {
		try {
			if (_lastToast != null) {
				try {
					if (_lastToast != null) {
						_tmrClose.cancel();
						Method method = _lastToast.getClass().getDeclaredMethod(
								"hide", (Class<?>[]) null);
						method.invoke(_lastToast, (Object[]) null);
						_lastToast = null;
					}
				} catch (Exception ex) {
				}
			}
			// The cast needs an Activity; any other Context throws here and the outer catch shows
			// a plain toast.
			View layout = ((Activity) ctx).getLayoutInflater().inflate(
					R.layout.toast, null);

			TextView txt = (TextView) layout.findViewById(R.id.txtToast);
			// Shadow of radius 2, offset 2 down, in a semi-transparent dark colour (alpha 0x96).
			txt.setShadowLayer(2, 0, 2, 0x962D3026);
			txt.setText(msg);
			Toast toast = new Toast(ctx);
			toast.setView(layout);
			toast.setDuration(duration);
			// Read before show() so the same object can be hidden later by reflection, both by the
			// next call and by the timer below.
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(toast);
			_lastToast = obj;
			toast.show();
			// A daemon timer, so it never keeps the process alive. It hides its own toast after
			// "duration" milliseconds and, while that is still the last one, clears _lastToast so
			// the next call skips the hide step.
			_tmrClose = new Timer(true);
			_tmrClose.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Comparing identities makes a stale timer leave a newer toast alone.
						if (_lastToast == obj) {
							Method method = obj
									.getClass()
									.getDeclaredMethod("hide",
											(Class<?>[]) null);
							method.invoke(obj, (Object[]) null);
							_lastToast = null;
						}
					} catch (Exception e) {
					}
				}
			}, duration);
		} catch (Exception ex) {
			// Without the custom toast the message still shows as a plain one.
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showNotification(Context ctx, String tickerText,
			String expandedTitle, String expandedText, boolean closeOnClick,
			Intent startIntent) {
		// Every call posts under the same id, R.string.app_name, so a new notification replaces
		// the previous one.
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;

		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		// Auto-cancel removes the notification when it is tapped; the ongoing flag keeps it until
		// it is cancelled in code.
		if (closeOnClick) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}

		PendingIntent launchIntent = PendingIntent.getActivity(ctx, 0, startIntent, 0);
		notification.setLatestEventInfo(ctx, expandedTitle, expandedText,launchIntent);

		nm.notify(R.string.app_name, notification);
	}

	/**
	 * requestWindowFeature only takes effect when called before setContentView, so call this early
	 * in onCreate.
	 */
	public static void setScreen(Activity act, boolean showTopbar,
			boolean showTitle) {
		if (showTopbar == true) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			act.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			act.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		if (showTitle == true) {
			act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Keeps the soft keyboard hidden when the window first opens.
	 */
	public static void setIME(Activity act) {
		act.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void bindSpinner(Context ctx, Spinner spn,
			List<KeyValuePair> keyValuePair) {
		ActivityUtil.bindSpinner(ctx, spn, keyValuePair, null);
	}

	/**
	 * Items are shown through KeyValuePair's toString in the spinner's built-in layouts.
	 */
	public static void bindSpinner(Context ctx, Spinner spn,
			List<KeyValuePair> keyValuePair, String defaultKey) {
		ArrayAdapter<KeyValuePair> ad = new ArrayAdapter<KeyValuePair>(ctx,android.R.layout.simple_spinner_item, keyValuePair);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(ad);

		// An empty list just sets the adapter. A key with no match leaves the selection untouched;
		// a null or empty key selects item 0.
		if (keyValuePair.size() > 0) {
			if (defaultKey != null && !defaultKey.equals("")) {
				for (int i = 0; i < keyValuePair.size(); i++) {
					if (keyValuePair.get(i).getKey().equals(defaultKey)) {
						spn.setSelection(i);
						return;
					}
				}
			} else {
				spn.setSelection(0);
			}

		}

	}

	public static void showAnimation(Activity act, boolean _back) {
		int animMode = AppContext.getAnimMode(act);
		ActivityUtil.showAnimation(act, animMode, _back);
	}

	/**
	 * Must follow startActivity or finish directly, because overridePendingTransition applies to
	 * the transition that was just requested.
	 */
	public static void showAnimation(Activity act, int animMode, boolean _back) {
		if (AppContext.showAnim(act) == false)
			return;
		// overridePendingTransition exists only from API level 5, so older systems get the default
		// transition.
		if (AppContext.getOSVersion() < 5)
			return;
		// Modes 1 and 4 have separate forward and back animations, modes 2 and 3 ignore _back, and
		// any other value leaves the default transition.
		switch (animMode) {
		case 1: {
			if (_back == true) {
				act.overridePendingTransition(R.anim.rotate_back_in,
						R.anim.rotate_back_out);
			} else {
				act.overridePendingTransition(R.anim.rotate_to_in,
						R.anim.rotate_to_out);
			}
		}
			break;
		case 2: {
			act.overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
		}
			break;
		case 3: {
			act.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
			break;
		case 4: {
			if (_back == true) {
				act.overridePendingTransition(R.anim.multieffect_back_in,
						R.anim.multieffect_back_out);
			} else {
				act.overridePendingTransition(R.anim.multieffect_to_in,
						R.anim.multieffect_to_out);
			}
		}
			break;
		}
	}

	public static void showActivity(Activity act, Intent intent) {
		ActivityUtil.showActivity(act, intent, true);
	}

	public static void showActivity(Activity act, Intent intent,
			boolean animationEnable) {
		act.startActivity(intent);
		if (animationEnable) {
			ActivityUtil.showAnimation(act, false);
		}
	}

	/**
	 * requestCode comes back to the caller's onActivityResult.
	 */
	public static void showActivityForResult(Activity act, Intent intent,
			int requestCode, boolean animationEnable) {
		act.startActivityForResult(intent, requestCode);
		if (animationEnable) {
			ActivityUtil.showAnimation(act, false);
		}
	}

	public static void showActivityAndShowAnim(Activity act, Intent intent, int enterAnim, int exitAnim) {
		act.startActivity(intent);
		act.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * finish comes first so the back transition set afterwards applies to closing this screen.
	 */
	public static void backToPrev(Activity act) {
		act.finish();
		ActivityUtil.showAnimation(act, true);
	}

	public static void backToPrevAndShowAnim(Activity act, int _animMode) {
		act.finish();
		ActivityUtil.showAnimation(act, _animMode, true);
	}

	public static void backToPrevAndShowAnim(Activity act, int enterAnim,
			int exitAnim) {
		act.finish();
		act.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Null or whitespace-only text shows the placeholder; other text is shown untrimmed, so " a "
	 * stays " a ".
	 */
	public static void setTextViewValue(Activity act, int rid, String value) {
		TextView txt = (TextView) act.findViewById(rid);
		if (value == null)
			value = "";
		txt.setText((value.trim().equals("")) ? "<暂无数据>" : value);
	}

	/**
	 * Same rule as setTextViewValue, returned as a string instead of being shown.
	 */
	public static String stringFilter(String value) {
		if (value == null)
			value = "";

		return (value.trim().equals("")) ? "<暂无数据>" : value;
	}

	/**
	 * Fills the list with a single row whose "Content" value is bound to txtContent in the
	 * loadingrow layout.
	 */
	public static void setListViewText(Context ctx, ListView lsv, String text) {
		List<Map<String, Object>> lstSource = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("Content", text);

		lstSource.add(item);

		SimpleAdapter adp = new SimpleAdapter(ctx, lstSource, R.layout.loadingrow, new String[] { "Content" }, new int[] { R.id.txtContent });
		lsv.setAdapter(adp);
	}

	public static String getDateTimeText() {
		return ActivityUtil.getDateTimeText(0, 0, 0);
	}
	
	/**
	 * Uses the deprecated Date setters, where the year field counts from 1900 and overflow rolls
	 * forward. For example, addMonth 1 on 31 January gives February 31, which is normalised into
	 * early March. The result always has the form yyyy-MM-dd.
	 */
	public static String getDateTimeText(int addYear, int addMonth, int addDay) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date(System.currentTimeMillis());

		dt.setYear(dt.getYear() + addYear);
		dt.setMonth(dt.getMonth() + addMonth);
		dt.setDate(dt.getDate() + addDay);
		return formatter.format(dt);

	}

	/**
	 * Unlike getDateTimeFormatText, there is no null check here.
	 */
	public static String getDateTimeFormatString(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * A null date gives the empty string rather than an exception.
	 */
	public static String getDateTimeFormatText(Date date, String format) {
		String FormatDate = "";

		if (date == null) {
			return FormatDate;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		FormatDate = formatter.format(date);

		return FormatDate;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; no
	 * transition is played.
	 */
	public static void callNumber(Activity act, String number) {
		Uri uri = Uri.parse("tel:" + number);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		ActivityUtil.showActivity(act, intent, false);
	}

	/**
	 * The component is the package name plus the activity's name relative to the package, so it
	 * resolves only for an activity inside that package. The "duplicate" extra set to false asks
	 * the launcher not to add a second copy.
	 */
	public static void createShortcut(Activity act) {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "智能警务通");
		intent.putExtra("duplicate", false);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setComponent(new ComponentName(act.getPackageName(), act.getPackageName()+"."+act.getLocalClassName()) );

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act,R.drawable.icon));

		act.sendBroadcast(intent);
	}

	/**
	 * True when the launcher's favorites provider has at least one row whose title equals the
	 * shortcut name.
	 */
	private static boolean isCreateShortcut(Activity act) {
		String url = "content://com.android.launcher.settings/favorites?notify=true";
		ContentResolver contentResolver = act.getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse(url), new String[] { "title" }, "title=?", new String[] { "智能警务通" }, null);
		if (cursor != null && cursor.getCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The name and launch intent are built the same way as in createShortcut, so both describe the
	 * same shortcut.
	 */
	public static void deleteShortcut(Activity act) {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		String title = "智能警务通";
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setComponent(new ComponentName(act.getPackageName(), act.getPackageName()+"."+act.getLocalClassName()) );

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);

		act.sendBroadcast(shortcut);
	}

	public static void playSound(Activity act, String fileName)
			throws IllegalStateException, IOException {
		// openFd throws IOException when the asset is missing; the exception reaches the caller.
		AssetFileDescriptor afd = act.getAssets().openFd(fileName);
		FileDescriptor fileDescriptor = afd.getFileDescriptor();
		MediaPlayer mediaPlayer = new MediaPlayer();
		boolean started = false;
		try {
			mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(),
					afd.getLength());

			AudioManager am = (AudioManager) act
					.getSystemService(Context.AUDIO_SERVICE);
			int value = am.getStreamVolume(AudioManager.STREAM_ALARM);
			// Plays on the alarm stream and is skipped when the alarm volume is zero. The stream
			// type has to be set before prepare. A playing sound releases its player at the end.
			if (value != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
				started = true;
			}
		} finally {
			// The player holds its own copy of the descriptor; one that does not play is released.
			afd.close();
			if (!started)
				mediaPlayer.release();
		}
	}

	/**
	 * This RotateAnimation constructor takes the pivot as absolute pixel coordinates within the
	 * view. With setFillAfter, the view stays at toDegrees after the animation ends.
	 */
	public static void startRotateAnimation(Context ctx, View view,
			float fromDegrees, float toDegrees, float pivotXValue,
			float pivotYValue, long duration, AnimationListener listner) {
		RotateAnimation animRotate = new RotateAnimation(fromDegrees,
				toDegrees, pivotXValue, pivotYValue);

		animRotate.setInterpolator(ctx, android.R.anim.linear_interpolator);
		animRotate.setDuration(duration);
		animRotate.setFillAfter(true);

		if (listner != null)
			animRotate.setAnimationListener(listner);
		view.startAnimation(animRotate);
	}

	public static void startScaleAnimation(Context ctx, View view,
			float fromXScale, float toXScale, float fromYScale, float toYScale,
			float pivotXValue, float pivotYValue, float fromAlpha,
			float toAlpha, long duration, AnimationListener listner) {
		// Pivot values are absolute pixels. The set shares one interpolator and does not set
		// fill-after, so the view returns to its normal scale and alpha when the animation ends.
		ScaleAnimation scaleAnim = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, pivotXValue, pivotYValue);
		scaleAnim.setDuration(duration);
		AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnim.setDuration(duration);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);

		if (listner != null)
			animSet.setAnimationListener(listner);
		view.startAnimation(animSet);
	}

	public static void startAlphaAnimation(Context ctx, View view,
			float fromAlpha, float toAlpha, long duration,
			AnimationListener listner) {
		// Fill-after keeps the view at toAlpha once the fade ends.
		AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnim.setDuration(duration);
		alphaAnim.setFillAfter(true);

		if (listner != null)
			alphaAnim.setAnimationListener(listner);
		view.startAnimation(alphaAnim);
	}

	public static void startTranslateAnimation(Context ctx, View view,
			float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, long duration, AnimationListener listner) {
		// Deltas are in pixels from the view's laid-out position; fill-after keeps the view drawn
		// at the end point.
		TranslateAnimation transAnim = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		transAnim.setDuration(duration);
		transAnim.setInterpolator(ctx, android.R.anim.accelerate_decelerate_interpolator);
		transAnim.setFillAfter(true);

		if (listner != null)
			transAnim.setAnimationListener(listner);
		view.startAnimation(transAnim);
	}

	// Starts the service through its action name unless it is already running.
	public static void runService(Context ctx, String className) {
		boolean isRunning = false;
		ActivityManager manager = ( ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service, so the check does not miss one.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < serviceList.size(); i++) { 
			String nameService = serviceList.get(i).service.getClassName();
			// Matches on the exact fully qualified class name.
			if (nameService.equals(className)) {
				isRunning = true;
				break;
			}
			if (nameService.contains("com.zalneno")) {
				toastMessage(ctx, "123");
			}
		}
		if (isRunning == false) {
			// The service is started by an action equal to className and limited to this package,
			// so the manifest must give it an intent filter with that action.
			Intent serv = new Intent();
			serv.setAction(className);
			serv.setPackage(ctx.getPackageName());
			ctx.startService(serv);
		}
	}

}
