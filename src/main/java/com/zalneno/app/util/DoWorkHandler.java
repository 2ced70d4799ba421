/*
 * Subclasses override onDoing; BackgroundWorker calls it off the main thread.
 */
package com.zalneno.app.util;

import android.os.Handler;

public class DoWorkHandler extends Handler {

	public void onDoing(){
		
	}
}
