package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its launcher does, on a new database at 480x800, and prints what the main
 * screen shows. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LaunchApp {

	@Test
	public void start() throws Exception {
		freshDatabase();
		MainAct main = launch();
		System.out.println(text(main, R.id.txtTitle));
		int[] stats = { R.id.txtTodaySpend, R.id.txtWeekSpend, R.id.txtMonthSpend, R.id.txtDayAverage,
				R.id.txtBudgetAverage, R.id.txtSuggestAverage, R.id.txtMonthIncome, R.id.txtAssets,
				R.id.txtIndebtedMoney };
		String[] names = { "今日支出", "本周支出", "本月支出", "日均支出", "本月预算", "今日可支", "本月收入", "资产", "负债" };
		for (int i = 0; i < stats.length; i++)
			System.out.println(names[i] + ": " + text(main, stats[i]));
		System.out.println(text(main, R.id.txtSuggest));
		ListAdapter rows = ((ListView) main.findViewById(R.id.lstWater)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println(rows.getItem(i));
	}
}
