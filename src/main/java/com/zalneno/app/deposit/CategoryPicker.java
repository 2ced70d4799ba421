/*
 * Shows a two-column picker of dictionary entries for the dictionary type passed in the launching
 * intent. The first column holds parent entries, and the second holds the child entries that
 * belong to the parent currently chosen. onCreate reads the preselected keys and the type,
 * loadViews fills both columns from Business.getSPNSysDict, and the select listener refills the
 * child column whenever the parent column settles on a new item. Pressing OK returns the keys and
 * display names of both selections with result code 1 and closes the activity.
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
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.KeyValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CategoryPicker extends Activity {

	private OptionsLayout _layOptions;
	private ImageButtonEx _btnOk;

	/**
	 * Columns handed to _layOptions. Index 0 is the parent column and index 1 the child column,
	 * and both listeners rely on these positions.
	 */
	private List<OptionEntity> _options;
	private int _dictType;
	private String _defaultCategoryParent;
	private String _defaultCategory;

	/**
	 * 选择器选择项被手指拖动后执行的方法
	 */
	public OnSelectOptionListener OnSelectOption = new OnSelectOptionListener() {

		@Override
		public void onSelectOption(OptionEntity oe) {
			// Only a change in a column named "categoryparent" or "year" triggers a reload, so
			// moves in the child column itself leave it alone.
			if (oe != null
					&& (oe.getName().equals("categoryparent") || oe.getName()
							.equals("year"))) {
				List<Option> options = _layOptions.getOptions().get(1)
						.getOptions();
				if (_layOptions.getOptions().get(0).getSelectedOption() != null) {
					// Clears and refills the list returned by getOptions() for column 1, using the
					// key now selected in column 0. An item is flagged selected when its key
					// equals _defaultCategory; when no default was passed, the first item is
					// flagged instead.
					options.clear();
					List<KeyValuePair> dicts = Business.getSPNSysDict(
							_dictType, _layOptions.getOptions().get(0)
									.getSelectedOption().getKey());
					for (int i = 0; i < dicts.size(); i++) {
						Option op = new Option(dicts.get(i).getKey(),
								dicts.get(i).getValue(),
								_defaultCategory == null ? i == 0
										: dicts.get(i).getKey().equals(_defaultCategory));
						options.add(op);
					}
					// Resets the column's fling value and begin index to 0 so the refilled list is
					// drawn from its start rather than an offset left over from the old list.
					_layOptions.getOptions().get(1).setStartFlingValue(0);
					_layOptions.getOptions().get(1).setBeginIndex(0);
					_layOptions.invalidate();
				}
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
				// Nothing is returned until both columns have a selection; otherwise the tap does
				// nothing and the activity stays open.
				if (_layOptions.getOptions().get(0).getSelectedOption() != null
						&& _layOptions.getOptions().get(1).getSelectedOption() != null) {
					String p = _layOptions.getOptions().get(0)
							.getSelectedOption().getKey();
					String pn = _layOptions.getOptions().get(0)
							.getSelectedOption().getValue();
					String c = _layOptions.getOptions().get(1)
							.getSelectedOption().getKey();
					String cn = _layOptions.getOptions().get(1)
							.getSelectedOption().getValue();

					Intent intent = new Intent();
					intent.putExtra("InputCategoryParent", p);
					intent.putExtra("InputCategoryParentName", pn);
					intent.putExtra("InputCategory", c);
					intent.putExtra("InputCategoryName", cn);
					CategoryPicker.this.setResult(1, intent);
					CategoryPicker.this.finish();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.optionpicker);

		_defaultCategoryParent = this.getIntent().getExtras()
				.getString("CategoryParent");
		_defaultCategory = this.getIntent().getExtras().getString("Category");
		_dictType = this.getIntent().getExtras().getInt("DictType");

		this.loadViews();
	}

	private void loadViews() {
		// 加载选择器列表
		_layOptions = (OptionsLayout) this.findViewById(R.id.layOptions);
		_layOptions.setOnSelectOptionListener(OnSelectOption);

		// 加载确定按钮
		_btnOk = (ImageButtonEx) this.findViewById(R.id.btnOK);
		_btnOk.setOnClickListener(OnClick);

		_options = new ArrayList<OptionEntity>();

		// 显示父级列表
		List<KeyValuePair> kvPairs = Business.getSPNSysDict(_dictType);
		List<Option> options = new ArrayList<Option>();
		boolean find = false;
		for (int i = 0; i < kvPairs.size(); i++) {
			// With no parent passed in, the first entry becomes the default, so the equals test
			// below flags it and the child column is loaded for it.
			if (_defaultCategoryParent == null && i == 0) {
				_defaultCategoryParent = kvPairs.get(i).getKey();
			}
			if (kvPairs.get(i).getKey().equals(_defaultCategoryParent))
				find = true;
			Option op = new Option(kvPairs.get(i).getKey(), kvPairs.get(i)
					.getValue(), _defaultCategoryParent == null ? i == 0
					: kvPairs.get(i).getKey().equals(_defaultCategoryParent));
			options.add(op);
		}
		// When the passed key matches no entry, the child column is loaded for the first parent
		// instead, and the selected flags set in the loop are left as they were.
		if (!find) {
			_defaultCategoryParent = options.get(0).getKey();
		}

		OptionEntity categoryParent = new OptionEntity("categoryparent");
		categoryParent.setWeight(1.0);
		categoryParent.setOptions(options);
		_options.add(categoryParent);

		// 显示类别列表
		OptionEntity category = new OptionEntity("category");
		category.setWeight(1.0);
		kvPairs = Business.getSPNSysDict(_dictType, _defaultCategoryParent);
		options = new ArrayList<Option>();
		for (int i = 0; i < kvPairs.size(); i++) {
			Option op = new Option(kvPairs.get(i).getKey(), kvPairs.get(i)
					.getValue(),
					_defaultCategory == null ? i == 0 : kvPairs.get(i).getKey()
							.equals(_defaultCategory));
			options.add(op);
		}
		category.setOptions(options);
		_options.add(category);

		_layOptions.setOptions(_options);
	}

	/**
	 * Returns the number of days in the given month, where month is zero-based as in
	 * Calendar.MONTH. For example, month 1 in a non-leap year sets the day to 28, and the "dd"
	 * string parses back to 28.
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
