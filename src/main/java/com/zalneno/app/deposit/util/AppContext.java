/*
 * Static helpers shared across the app, with no instances and no setup step. Two typefaces are
 * cached in static fields and loaded lazily from assets. Many settings are read and written as
 * typed keys in the default SharedPreferences, and each setter commits synchronously. Other
 * helpers read device, telephony, network and memory details from Android system services or Build
 * constants, choose and create a photo folder and write bitmaps to it as PNG. The current user's
 * id, password, account and name live only in static fields for the life of the process.
 */
package com.zalneno.app.deposit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class AppContext {
	/**
	 * Cached typefaces shared by every caller; null until the matching getter or setter loads one
	 * from assets.
	 */
	private static Typeface _numberTypeface;
	private static Typeface _letterTypeface;

	/**
	 * Current-user values held only in memory: they are null until their setters run and are never
	 * persisted, so they are lost when the process ends.
	 */
	private static String _userId;
	private static String _password;
	private static String _account;
	private static String _userName;

	/**
	 * Replaces the cached number typeface, so getNumberTypeface returns it from then on instead of
	 * loading the default asset.
	 */
	public static void setNumberTypeface(Context ctx, String path) {
		_numberTypeface = Typeface.createFromAsset(ctx.getAssets(), path);
	}

	/**
	 * Loads the default number font on first use only; later calls return the same cached
	 * Typeface, even if a different Context is passed.
	 */
	public static Typeface getNumberTypeface(Context ctx) {
		// A missing or unreadable asset makes createFromAsset throw, and the field then stays
		// null, so the next call tries again.
		if (_numberTypeface == null)
			_numberTypeface = Typeface.createFromAsset(ctx.getAssets(),
					"fonts/number.ttf");

		return _numberTypeface;
	}

	public static void setLetterTypeface(Context ctx, String path) {
		_letterTypeface = Typeface.createFromAsset(ctx.getAssets(), path);
	}

	public static Typeface getLetterTypeface(Context ctx) {
		if (_letterTypeface == null)
			_letterTypeface = Typeface.createFromAsset(ctx.getAssets(),
					"fonts/letter.ttf");

		return _letterTypeface;
	}

	/**
	 * Reads the versionName of this app's own package; flag 0 asks for no extra package details.
	 */
	public static String getVersionName(Context ctx)
			throws PackageManager.NameNotFoundException {
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
		return info.versionName;
	}

	/**
	 * Returns the MD5 digest of the string's UTF-16LE bytes as 32 uppercase hex characters. A null
	 * content throws NullPointerException.
	 */
	public static String encryptString(String content) {
		String result = "";
		try {
			MessageDigest mdDigest = MessageDigest.getInstance("MD5");
			try {
				// If UTF-16LE is unsupported, nothing is fed to the digest, and the result is the
				// hash of empty input.
				mdDigest.update(content.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] b = mdDigest.digest();

			String tmp;
			// Each byte is masked with 0xFF so negative bytes become 0..255, and single-digit hex
			// is zero-padded. For example, byte 0x0A gives "a", which becomes "0a", then "0A"
			// after the uppercase step.
			for (int i = 0; i < b.length; i++) {
				tmp = Integer.toHexString(b[i] & 0xFF);
				if (tmp.length() == 1)
					result += "0" + tmp;
				else
					result += tmp;
			}

			return result.toUpperCase();
		} catch (NoSuchAlgorithmException e) {

		}
		// Reached only when MD5 is unavailable; getInstance throws before anything is appended, so
		// this returns "".
		return result;
	}

	/**
	 * Formats the current time with no offset.
	 */
	public static String getSystemDate(String format) {
		return AppContext.getSystemDate(format, 0);
	}

	/**
	 * Returns -1 when the help index has never been stored.
	 */
	public static int getHelpIndex(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(ctx);
		int value = sharedPrefrences.getInt("help_index", -1);

		return value;
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public static boolean setHelpIndex(Context ctx, int value) {
		SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPrefrences.edit().putInt("help_index", value).commit();
	}

	/**
	 * Formats the current time shifted by timeMillis, using SimpleDateFormat with the default
	 * locale and time zone. For example, an offset of 86400000 gives the same clock time one day
	 * later, and a negative offset moves into the past.
	 */
	public static String getSystemDate(String format, long timeMillis) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = new Date(System.currentTimeMillis() + timeMillis);

		return formatter.format(date);
	}

	/**
	 * The animation mode is stored as a string and parsed on read, so a stored non-numeric value
	 * makes Integer.parseInt throw NumberFormatException; the default "1" gives 1.
	 */
	public static int getAnimMode(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return Integer.parseInt(sharedPrefrences.getString("anim_mode", "1"));
	}

	public static boolean setAnimMode(Context ctx, String newValue) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("anim_mode", newValue).commit();
	}

	/**
	 * Rows per page are stored as a string under list_rowPerPage and default to 20; setRowPerpage
	 * writes the int back as its decimal string.
	 */
	public static int getRowPerpage(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return Integer.parseInt(sharedPrefrences.getString("list_rowPerPage",
				"20"));
	}

	public static boolean setRowPerpage(Context ctx, int newValue) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		// The int is stored as text so that reads through getString and parseInt stay consistent
		// with the stored type.
		return sharedPrefrences.edit()
				.putString("list_rowPerPage", String.valueOf(newValue))
				.commit();
	}

	public static boolean setLastAccount(Context ctx, String newValue) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("last_user", newValue)
				.commit();
	}

	/**
	 * Returns "" when no last user has been saved.
	 */
	public static String getLastAccount(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager


		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("last_user", "");
	}

	/**
	 * All boolean flags here, including this one, default to true until a setter stores false.
	 */
	public static boolean isFirstLogin(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getBoolean("firstLogin", true);
	}

	public static boolean setFirstLogin(Context ctx, boolean newValue) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit()
				.putBoolean("firstLogin", newValue)
				.commit();
	}

	public static boolean showFlash(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getBoolean("show_flash", true);
	}

	public static boolean setShowFlash(Context ctx, boolean value) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit()
				.putBoolean("show_flash", value)
				.commit();
	}

	public static boolean showAnim(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);
		return sharedPrefrences.getBoolean("anim_status", true);
	}

	public static boolean setShowAnim(Context ctx, boolean value) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);
		return sharedPrefrences.edit()
				.putBoolean("anim_status", value)
				.commit();
	}

	public static boolean remind(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getBoolean("func_remind", true);
	}

	public static boolean setRemind(Context ctx, boolean value) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit()
				.putBoolean("func_remind", value)
				.commit();
	}

	/**
	 * Reads the pwd_num boolean, which defaults to true.
	 */
	public static boolean getPwdMode(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getBoolean("pwd_num", true);
	}

	public static boolean setPwdMode(Context ctx, boolean value) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit()
				.putBoolean("pwd_num", value)
				.commit();
	}

	/**
	 * Returns whatever string was stored under acc_pwd, or "" if none was stored; no hashing is
	 * applied here.
	 */
	public static String getAccountPwd(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("acc_pwd", "");
	}

	public static boolean setAccountPwd(Context ctx, String value) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("acc_pwd", value)
				.commit();
	}

	/**
	 * Returns 3000 until a value is saved under max_budgetvalue.
	 */
	public static int getMaxBudget(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getInt("max_budgetvalue", 3000);
	}

	public static boolean setMaxBudget(Context ctx, int newValue) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit()
				.putInt("max_budgetvalue", newValue)
				.commit();
	}

	/**
	 * Each default id below is stored as a string under its own key and reads as "" when unset.
	 */
	public static String getDefaultSubject(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_subject", "");
	}

	public static boolean setDefaultSubject(Context ctx, String subjectId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_subject", subjectId)
				.commit();
	}

	public static String getDefaultAccount(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_account", "");
	}

	public static boolean setDefaultAccount(Context ctx, String accountId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_account", accountId)
				.commit();
	}

	public static String getDefaultIncomeCategoryParent(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_incat", "");
	}

	public static boolean setDefaultIncomeCategoryParent(Context ctx,
			String categoryId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_incat", categoryId)
				.commit();
	}

	public static String getDefaultSpendCategoryParent(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_spcat", "");
	}

	public static boolean setDefaultSpendCategoryParent(Context ctx,
			String categoryId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_spcat", categoryId)
				.commit();
	}

	public static String getDefaultIncomeCategory(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_incatc", "");
	}

	public static boolean setDefaultIncomeCategory(Context ctx,
			String categoryId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_incatc", categoryId)
				.commit();
	}

	public static String getDefaultSpendCategory(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getString("def_spcatc", "");
	}

	public static boolean setDefaultSpendCategory(Context ctx,
			String categoryId) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.edit().putString("def_spcatc", categoryId)
				.commit();
	}

	/**
	 * Read as an int under def_rowppg with default 15, a key separate from list_rowPerPage used by
	 * getRowPerpage.
	 */
	public static int getDefaultRowPerPage(Context ctx) {
		SharedPreferences sharedPrefrences = PreferenceManager

		.getDefaultSharedPreferences(ctx);

		return sharedPrefrences.getInt("def_rowppg", 15);
	}

	// mobile information
	public static String getModelName() {
		return Build.MODEL; // 手机型号
	}

	public static String getLocalMobileNumber(Context ctx) {
		TelephonyManager phoneMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number();
	}

	/**
	 * Parses the string constant Build.VERSION.SDK into an int API level.
	 */
	public static int getOSVersion() {
		return Integer.valueOf(android.os.Build.VERSION.SDK); // 操作系统版本号
	}

	public static String getOSRelease() {
		return Build.VERSION.RELEASE; // 操作系统RELEASE
	}

	/**
	 * False when there is no active network; otherwise it reports whether the active network is
	 * available.
	 */
	public static boolean getNetworkIsAvailable(Context ctx) {
		ConnectivityManager cManager = (ConnectivityManager) ctx .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * Walks every network interface and every address on it, overwriting the result each time, so
	 * it returns the last non-loopback address found (IPv4 or IPv6), or "" if there is none.
	 */
	public static String getIPAddress() throws SocketException {
		String result = "";
		for (Enumeration<NetworkInterface> en = NetworkInterface .getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface itf = en.nextElement();
			for (Enumeration<InetAddress> enumIPAddr = itf .getInetAddresses(); enumIPAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIPAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					result = inetAddress.getHostAddress().toString();
				}
			}
		}

		return result;
	}

	public static boolean isWIFIEnabled(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	public static String getWIFIIPAddress(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		int ipAddress = info.getIpAddress();

		return convertToIPString(ipAddress);
	}

	public static String getWIFIMacAddress(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();

		return info.getMacAddress();
	}

	private static String convertToIPString(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + (ip >> 24 & 0xFF);
	}

	/**
	 * Replaces a null device id with "" so callers can concatenate or compare without a null
	 * check.
	 */
	public static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() == null ? "" : tm.getDeviceId(); // 手机IMEI号
	}

	/**
	 * Null, empty and the literal text "null" all map to "unknown", so callers get a single marker
	 * for an absent SIM serial.
	 */
	public static String getICCID(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx .getSystemService(Context.TELEPHONY_SERVICE);
		String iccid = tm.getSimSerialNumber();
		if (iccid == null) {
			iccid = "unknown";
		} else {
			if (iccid.equals("") || iccid.equals("null")) {
				iccid = "unknown";
			}
		}
		return iccid; // ICCID号
	}

	/**
	 * Reads the mobile country and network codes from the resource Configuration; both are 0 when
	 * undefined, giving "0".
	 */
	public static String getIMSI_MCC(Context ctx) {
		return String.valueOf(ctx.getResources().getConfiguration().mcc); // IMSI前3位
	}

	public static String getIMSI_MNC(Context ctx) {
		return String.valueOf(ctx.getResources().getConfiguration().mnc); // MNC
	}

	public static String getCPUInfo() {
		return Build.CPU_ABI; // CPU信息
	}

	/**
	 * Reads total RAM from /proc/meminfo and formats it as a human-readable size for the given
	 * Context.
	 */
	public static String getRAMSize(Context ctx) throws IOException {
		FileReader fileReader = new FileReader("/proc/meminfo");
		BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);

		// The first line has the form "MemTotal:   N kB". Splitting on whitespace makes token 1
		// the number, which is multiplied by 1024L to get bytes; for example, 2048000 kB becomes
		// 2097152000 bytes.
		long memory = Integer.valueOf(bufferedReader.readLine().split("\\s+")[1]) * 1024L;

		bufferedReader.close();

		return Formatter.formatFileSize(ctx, memory);
	}

	/**
	 * Reports memory currently available to apps, as filled in by ActivityManager.getMemoryInfo.
	 */
	public static String getRAMUseableSize(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(info);

		return Formatter.formatFileSize(ctx, info.availMem);
	}

	/**
	 * Returns a folder path ending in "/", so callers can append a file name directly.
	 */
	public static String getPhotoDirectory() {
		boolean sdCardInside = Environment.getExternalStorageState() .equals(Environment.MEDIA_MOUNTED);

		String s;
		if (sdCardInside) {
			// External storage is used only when its state is exactly MEDIA_MOUNTED; any other
			// state falls back to the app's internal data path.
			s = Environment.getExternalStorageDirectory() + "/yeah/images/";
		} else {
			s = "/data/data/com.zalneno.app.deposit/imgs/";
		}

		File d = new File(s);
		if (!d.exists()) {
			// The mkdirs result is not checked, so the returned path may still not exist if
			// creation fails.
			d.mkdirs();
		}

		return s;
	}

	/**
	 * Writes the bitmap to the path as PNG, replacing any existing file; createNewFile can throw
	 * IOException to the caller.
	 */
	public static void saveImage(Bitmap img,String url) throws IOException
	{
		java.io.File f = new java.io.File(url);
		// The old file is removed first so that createNewFile starts from an empty file.
		if(f.exists())
		{
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
		fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		}

		// PNG is lossless, so the quality value of 100 has no effect on the output.
		img.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
		fOut.flush();
		} catch (IOException e) {
		e.printStackTrace();
		}
		try {
		fOut.close();
		} catch (IOException e) {
		e.printStackTrace();
		}
	}
	
	public static String getCurrentUserId()
	{
		return _userId;
	}

	public static String getCurrentUserPassword()
	{
		return _password;
	}
	
	public static String getCurrentUserAccount() {
		return _account;
	}
	
	public static String getCurrentUserName() {
		return _userName;
	}

	/**
	 * Setters store the given reference as is; passing null clears the value.
	 */
	public static void setCurrentUserId(String newValue)
	{
		_userId = newValue;
	}

	public static void setCurrentUserPassword(String newValue)
	{
		_password = newValue;
	}
	
	public static void setCurrentUserAccount(String newValue) {
		_account = newValue;
	}
	
	public static void setCurrentUserName(String newValue) {
		_userName = newValue;
	}
}
