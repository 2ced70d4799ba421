/*
 * Binds to AttentionService for as long as the activity exists, without setting any layout.
 */
package com.zalneno.app.deposit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public class CheckLastRecord extends Activity {

	/**
	 * Holds the service obtained through the binder. It is null until onServiceConnected runs and
	 * becomes null again after a disconnect.
	 */
	private AttentionService _serviceBinder;

	private ServiceConnection ServiceCon = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			_serviceBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_serviceBinder = ((AttentionService.AttentionServiceBinder) service).getService();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent bindIntent = new Intent(this, AttentionService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running; the binding is
		// released in onDestroy through the same connection object.
		bindService(bindIntent, ServiceCon, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(ServiceCon);
		super.onDestroy();
	}

}
