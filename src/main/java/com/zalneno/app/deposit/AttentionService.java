/*
 * A started service that shows a reminder notification when nothing has been recorded in the past
 * day. The first start creates a daemon Timer that fires at once and then every two hours. When a
 * tick falls in hour 20 or 21 and Business.hasRecordList finds no record since the moment 24 hours
 * earlier, a notification is posted. Clients that bind get the service instance through
 * AttentionServiceBinder.
 */
package com.zalneno.app.deposit;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @category 账单提醒
 */
public class AttentionService extends Service
{

	private Timer _tmrTip;

	public final IBinder AttentionServiceBinder = new AttentionServiceBinder();

	public void onCreate()
	{
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Later start commands reuse the running timer instead of adding another one.
		if (_tmrTip == null)
		{
			_tmrTip = new Timer(true);
			_tmrTip.schedule(new TimerTask()
			{
				public void run()
				{
					String hour = AppContext.getSystemDate("HH");
					// A two-hour period always lands a tick inside the two-hour window of hours
					// 20-21. For example, ticks at 19:30 and 21:30 give one check at 21:30.
					if (hour.equals("20") || hour.equals("21"))
					{
						if (!Business.hasRecordList(AttentionService.this,
								AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss", -DateUtils.DAY_IN_MILLIS))) // 24小时前是否有记录列表
						{
							ActivityUtil.showNotification(AttentionService.this, "Leaph 记账提示", "Leaph", "今天还没有记账哦~",
									true, null);
						}
					}
				}
			}, 0, 1000 * 60 * 60 * 2);
		}
		return Service.START_STICKY;
	}

	public void onDestroy()
	{
		// A recreated service starts its own timer, so this one stops with it.
		if (_tmrTip != null)
			_tmrTip.cancel();
		super.onDestroy();
	}

	public IBinder onBind(Intent intent)
	{
		return AttentionServiceBinder;
	}

	public class AttentionServiceBinder extends Binder
	{
		public AttentionService getService()
		{
			return AttentionService.this;
		}
	}

}
