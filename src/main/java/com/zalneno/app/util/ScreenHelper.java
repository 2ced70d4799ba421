/*
 * Converts between density-independent units and pixels and reports screen size, reading display
 * metrics from the window service on each call.
 */
package com.zalneno.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenHelper {

	
	/**
	 * Truncates rather than rounds: 7 dip at density 1.5 gives 10.5, returned as 10.
	 */
	public static int dipToPx(Context ctx, float dipValue) { 
		float scale = getMetrics(ctx).density;
        return (int) (dipValue * scale); 
   } 

	public static int pxToDip(Context ctx, float pxValue) { 
		float scale = getMetrics(ctx).density;
        return (int) (pxValue / scale); 
    } 
	
	public static int getScreenHeightPixel(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static int getScreenWidthPixel(Context context) {
		return getMetrics(context).widthPixels;
	}
	
	/**
	 * Returns the height in dip, not pixels, by converting the pixel height.
	 */
	public static int getScreenHeight(Activity act)	{
		return pxToDip(act, getScreenHeightPixel(act));
	}
	
	public static int getScreenWidth(Activity act)	{
		return pxToDip(act, getScreenWidthPixel(act));
	}
	
	/**
	 * Fills a fresh DisplayMetrics from the default display each time, so values follow the
	 * current rotation.
	 */
	private static DisplayMetrics getMetrics(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

}
