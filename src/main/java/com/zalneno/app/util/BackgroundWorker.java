/*
 * Runs a caller-supplied job on a new thread and reports the outcome to a caller-supplied Handler.
 * runWorkerAsync marks the worker busy, optionally shows a progress dialog or a toast, then starts
 * the thread; run calls onDoing and posts message 1 on success or 2 with an "error_msg" string on
 * exception. Each instance extends Thread, so it can be started only once.
 */
package com.zalneno.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalneno.app.deposit.util.ActivityUtil;

public class BackgroundWorker extends Thread {
	// Volatile, as the worker thread and the caller's thread both read and write them.
	private volatile boolean _completed = true;
	private volatile boolean _cancel = false;
	private Handler _runWorkerCompleted;
	private DoWorkHandler _doWork;
	private ProgressDialog _pDialog;

	public BackgroundWorker(DoWorkHandler doWork, Handler runWorkerCompleted) {
		_doWork = doWork;
		_runWorkerCompleted = runWorkerCompleted;
	}

	/**
	 * Only sets a flag that run checks before posting its result, so onDoing still runs to the end
	 * and the finally block still clears the busy state.
	 */
	public void cancelWork() {
		if (_completed == false)
			_cancel = true;
	}

	public boolean isBusy() {
		return _completed == false;
	}

	public void runWorkerAsync(Context ctx) {
		runWorkerAsync(ctx, null, null);
	}

	public void runWorkerAsync(Context ctx, String message) {
		runWorkerAsync(ctx, null, message);
	}

	/**
	 * A non-null title shows the dialog, a message alone shows a toast, and neither shows nothing.
	 */
	public void runWorkerAsync(Context ctx, String title, String message) {
		this._completed = false;

		if (null != title) {
			_pDialog = new ProgressDialog(ctx);
			_pDialog.setTitle(title);
			_pDialog.setMessage(message);
			_pDialog.setIndeterminate(true);
			_pDialog.setButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_pDialog.cancel();
				}
			});
			// The cancel listener is empty, so closing the dialog neither stops the work nor
			// suppresses the result message.
			_pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			_pDialog.show();
		} else if (null != message)
			ActivityUtil.toastShortMessage(ctx, message);
		// Calling this again on the same instance throws IllegalThreadStateException from start.
		this.start();
	}

	@Override
	public void run() {
		super.run();
		try {
			// Runs on the worker thread, so onDoing must not touch views directly.
			this._doWork.onDoing();

			Message message = _runWorkerCompleted.obtainMessage();
			message.what = 1;

			if (_cancel == false)
				_runWorkerCompleted.sendMessage(message);
		} catch (Exception ex) {
			Message message = _runWorkerCompleted.obtainMessage();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", ex.getMessage());
			message.setData(bundle);
			if (_cancel == false)
				_runWorkerCompleted.sendMessage(message);
		} finally {
			// Dismisses the dialog and marks the worker idle whether onDoing succeeded or threw.
			if (null != _pDialog)
				_pDialog.dismiss();
			this._completed = true;
		}
	}
}
