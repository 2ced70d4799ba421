/*
 * Shows a year, month and day picker preset from the Year, Month and Day extras, and returns the
 * chosen date as a yyyy-MM-dd string. loadViews builds the three columns, with years spanning
 * twenty on either side of the current year. The select listener rebuilds the day column whenever
 * the year or month moves, so the day column matches the length of the chosen month. OK parses the
 * three selected keys, reformats them and finishes with result code 1 and the InputDate extra.
 */
package com.zalneno.app.deposit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.OnSelectOptionListener;
import com.zalneno.app.deposit.controls.Option;
import com.zalneno.app.deposit.controls.OptionEntity;
import com.zalneno.app.deposit.controls.OptionsLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePicker extends Activity {

	private OptionsLayout _layOptions;
	private ImageButtonEx _btnOk;

	/**
	 * Columns are kept in a fixed order: 0 is year, 1 is month, 2 is day. Both listeners index
	 * them by position.
	 */
	private List<OptionEntity> _options;

	private int _defaultYear;
	private int _defaultMonth;
	private int _defaultDay;

	/**
	 * 选择器选择项被手指拖动后执行的方法
	 */
	public OnSelectOptionListener OnSelectOption = new OnSelectOptionListener() {

		@Override
		public void onSelectOption(OptionEntity oe) {

			try {
				// Only year or month changes alter the day count, so a move in the day column
				// itself is ignored.
				if (oe != null
						&& (oe.getName().equals("month") || oe.getName()
								.equals("year"))) {
					List<Option> options = _layOptions.getOptions().get(2)
							.getOptions();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");

					if (_layOptions.getOptions().get(0).getSelectedOption() != null
							&& _layOptions.getOptions().get(1)
									.getSelectedOption() != null
							&& _layOptions.getOptions().get(2)
									.getSelectedOption() != null) {
						String y = _layOptions.getOptions().get(0)
								.getSelectedOption().getKey();
						String m = _layOptions.getOptions().get(1)
								.getSelectedOption().getKey();
						String d = _layOptions.getOptions().get(2)
								.getSelectedOption().getKey();
						// The first of the month is parsed only to get the year and zero-based
						// month for getDaysCount. Parsing happens before clear(), so a
						// ParseException leaves the day column untouched.
						Date dtNow = formatter.parse(y + "-" + m + "-" + "1");
						options.clear();

						int days = getDaysCount(dtNow.getYear(),
								dtNow.getMonth());
						// Keeps the chosen day where possible, clamped to the new month length.
						// With day 31 selected and the month moved to 2 in a non-leap year, days
						// is 28 and day 28 becomes the selection.
						int dint = Integer.parseInt(d);
						dint = dint > days ? days : dint;
						for (int i = 1; i <= days; i++) {
							Option op = new Option(String.valueOf(i), String
									.valueOf(i) + " 日", (i == dint));
							options.add(op);
						}
						_layOptions.getOptions().get(2).setStartFlingValue(0);
						_layOptions.getOptions().get(2).setBeginIndex(0);
						_layOptions.invalidate();
					}
				}
			} catch (ParseException e) {

			}
		}
	};

	/**
	 * 当点击确定按钮时会执行的操作
	 */
	private View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOK:
				try {
					if (_layOptions.getOptions().get(0).getSelectedOption() != null
							&& _layOptions.getOptions().get(1)
									.getSelectedOption() != null
							&& _layOptions.getOptions().get(2)
									.getSelectedOption() != null) {
						String y = _layOptions.getOptions().get(0)
								.getSelectedOption().getKey();
						String m = _layOptions.getOptions().get(1)
								.getSelectedOption().getKey();
						String d = _layOptions.getOptions().get(2)
								.getSelectedOption().getKey();

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");

						// Parsing and then formatting zero-pads the keys, so month key "3" and day
						// key "5" come out as "03" and "05" in the InputDate extra.
						Date dtNow = formatter.parse(y + "-" + m + "-" + d);

						Intent intent = new Intent();
						intent.putExtra("InputDate", formatter.format(dtNow));
						DatePicker.this.setResult(1, intent);
						DatePicker.this.finish();
					}
				} catch (ParseException e) {

				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.optionpicker);

		// Month is one-based here, matching the month keys 1 to 12 built in loadViews.
		_defaultYear = this.getIntent().getExtras().getInt("Year");
		_defaultMonth = this.getIntent().getExtras().getInt("Month");
		_defaultDay = this.getIntent().getExtras().getInt("Day");

		this.loadViews();
	}

	private void loadViews() {
		try {
			// 加载选择器列表
			_layOptions = (OptionsLayout) this.findViewById(R.id.layOptions);
			_layOptions.setOnSelectOptionListener(OnSelectOption);

			// 加载确定按钮
			_btnOk = (ImageButtonEx) this.findViewById(R.id.btnOK);
			_btnOk.setOnClickListener(OnClick);

			_options = new ArrayList<OptionEntity>();

			// 显示年份列表
			OptionEntity year = new OptionEntity("year");
			year.setWeight(1.5);
			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			String sDate = formatter.format(dtNow);
			int y = Integer.parseInt(sDate);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Parsed only to find the default month's length for the day column; the year range is
			// built from the current year instead.
			dtNow = formatter
					.parse(_defaultYear + "-" + _defaultMonth + "-" + "1");
			List<Option> options = new ArrayList<Option>();
			// Covers forty-one years, from twenty before to twenty after the current year. A
			// default year outside that range leaves no year flagged.
			for (int i = y - 20; i <= y + 20; i++) {
				Option op = new Option(String.valueOf(i), String.valueOf(i)
						+ " 年", i == _defaultYear);
				options.add(op);
			}
			year.setOptions(options);
			_options.add(year);

			// 显示月份
			OptionEntity month = new OptionEntity("month");
			month.setWeight(1.0);
			options = new ArrayList<Option>();
			for (int i = 1; i <= 12; i++) {
				Option op = new Option(String.valueOf(i), String.valueOf(i)
						+ " 月", i == _defaultMonth);
				options.add(op);
			}
			month.setOptions(options);
			_options.add(month);

			// 显示日列表
			OptionEntity day = new OptionEntity("day");
			day.setWeight(1.1);
			options = new ArrayList<Option>();
			int days = getDaysCount(dtNow.getYear(), dtNow.getMonth());
			// Clamps a default day that falls past the month's end. For example, Day 31 with Month
			// 4 gives 30 days, so day 30 is selected.
			_defaultDay = _defaultDay > days ? days : _defaultDay;
			for (int i = 1; i <= days; i++) {
				Option op = new Option(String.valueOf(i), String.valueOf(i)
						+ " 日", i == _defaultDay);
				options.add(op);
			}
			day.setOptions(options);
			_options.add(day);

			_layOptions.setOptions(_options);
		} catch (ParseException e) {

		}
	}

	/**
	 * Takes the month zero-based, as Date.getMonth() supplies it; for month 3 (April) it returns
	 * 30.
	 */
	public int getDaysCount(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// 先设为1日，避免切换到较短月份时日期溢出到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH,
				cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return Integer
				.parseInt(new SimpleDateFormat("dd").format(cal.getTime()));// 获取天数
	}
}
