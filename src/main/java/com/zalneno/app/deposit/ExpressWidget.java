/*
 * Home-screen widget that shows one help text at a time and steps to the next on each update or
 * tap. onUpdate attaches a broadcast with a custom action to the text view, and onReceive handles
 * that broadcast the same way: it advances the stored index, wrapping after the last text, and
 * pushes new views to the widget. The index lives in app storage, so the position persists between
 * calls.
 */
package com.zalneno.app.deposit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalneno.app.deposit.util.AppContext;

public class ExpressWidget extends AppWidgetProvider {
	public static String EXPRESS_WIDGET_CLICK = "com.zalneno.app.deposit.express_widget_click";
	private String[] _helpTexts = new String[]{
		"欢迎使用Leaph账簿,该组件将为你提供使用相关的帮助信息,这些内容将随着程序版本的更新而变动.",
		"主界面顶部面板显示的是默认账套的基本概况,你可以通过这些数据全面了解所有账户的财务状况.",
		"首次使用你肯定会发现,统计面板上的每个数值弄得你一头雾水,没关系~点击面板试试看?",
		"如果你进行了每月预算设定,主界面的预算进度条将显示你当月的剩余可支配资金(百分比).",
		"账套可将记账数据进行全局归类,这意味着当你切换另外一个账套时编辑的数据不会影响其它账套.",
		"程序默认包含了演示账套,如果你想看看包含账户记录的统计数据,可以到设置里切换该账套.",
		"如果你有刷机的习惯,请别忘记在刷机前进行数据备份,刷机后重新安装程序即可直接还原."
	};
	
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds){
		Intent intent = new Intent(EXPRESS_WIDGET_CLICK);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.expresswidget);
		// A tap sends EXPRESS_WIDGET_CLICK, which onReceive handles.
		views.setOnClickPendingIntent(R.id.txtHelpText, pendingIntent);
		int currentIndex = AppContext.getHelpIndex(context);
		// The index wraps: with 7 texts, stored 6 shows index 0 as "(1/7)".
		if((currentIndex + 1) >= _helpTexts.length)
			currentIndex = 0;
		else
			currentIndex += 1;
		views.setTextViewText(R.id.txtHelpText, "(" + String.valueOf(currentIndex + 1) + "/" + 
			String.valueOf(_helpTexts.length) + ") " + _helpTexts[currentIndex]);
		// Stored so the next update or tap continues from this text.
		AppContext.setHelpIndex(context, currentIndex);
		ComponentName componentName = new ComponentName(context, ExpressWidget.class);
		AppWidgetManager myAppWidgetManager = AppWidgetManager.getInstance(context);
		// Updating by component name refreshes every instance of this widget, not only the ids
		// passed in.
		myAppWidgetManager.updateAppWidget(componentName, views);
	}
	
	@Override
	public void onReceive(Context context,Intent intent){
		// Called first so standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
		if (EXPRESS_WIDGET_CLICK.equals(intent.getAction())) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.expresswidget);
			int currentIndex = AppContext.getHelpIndex(context);
			// Same wrap as onUpdate: stored 6 of 7 goes back to 0.
			if((currentIndex + 1) >= _helpTexts.length)
				currentIndex = 0;
			else
				currentIndex += 1;
			views.setTextViewText(R.id.txtHelpText, "(" + String.valueOf(currentIndex + 1) + "/" + 
				String.valueOf(_helpTexts.length) + ") " + _helpTexts[currentIndex]);
			AppContext.setHelpIndex(context, currentIndex);
			ComponentName componentName = new ComponentName(context, ExpressWidget.class);
			AppWidgetManager awm = AppWidgetManager.getInstance(context);  
            awm.updateAppWidget(componentName, views);
		}
	}
}
