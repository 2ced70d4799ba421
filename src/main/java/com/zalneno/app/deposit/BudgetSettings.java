/*
 * Edits monthly budgets for each spending category. bindBudgets loads the categories, the saved
 * budgets and this month's spending into _listData through a BackgroundWorker. GetBudgetsCompleted
 * then builds one NumberPicker row per category and fills the total bar. When a picker changes,
 * its value is stored in _settings and the totals are recomputed. Tapping the total bar or a row
 * opens NumKeyboard with request code 123 or 124, and the result changes the shared picker ceiling
 * or that row's value. Finishing saves the ceiling and returns the non-zero settings with result
 * code 1.
 */
package com.zalneno.app.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.NumberPicker;
import com.zalneno.app.deposit.controls.OnStateChangedListener;
import com.zalneno.app.deposit.controls.OnValueChangedListener;
import com.zalneno.app.deposit.controls.ProgressBar;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.DictType;
import com.zalneno.app.deposit.db.KeyValuePair;
import com.zalneno.app.deposit.entities.Budget;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * @category 预算设置
 */
public class BudgetSettings extends BaseActivity
{

	// #region Global Variables

	private ScrollView _sclBudget;
	private LinearLayout _layBudget;
	private ImageButtonEx _btnFunction;
	private ProgressBar _prgBudget;
	/**
	 * Keyed by category id. Only budgets above zero are loaded here, and zero entries are left out
	 * when saving.
	 */
	private Hashtable<String, Double> _settings;
	/**
	 * The ceiling never drops below _minBudgetValue. An input of 300 becomes 500.
	 */
	private int _maxBudgetValue, _minBudgetValue = 500;
	/**
	 * Remembers which picker a request-124 result belongs to.
	 */
	private NumberPicker _currentNP;
	private boolean _isShowingPicker = false;
	/**
	 * Filled by the background work and read by the completion Handler. Each map holds Category,
	 * CategoryId, Budget and Spend.
	 */
	private List<Map<String, Object>> _listData;
	/**
	 * This month's total spending, kept so that picker changes can recompute the remaining amount.
	 */
	private double _monthSpend;
	private List<NumberPicker> _numberPickerList;

	// #endregion

	// #region OnCreate
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budgetsettings);
		// 预算上限
		_maxBudgetValue = AppContext.getMaxBudget(this);
		_settings = new Hashtable<String, Double>(); // 预算设置项
		_numberPickerList = new ArrayList<NumberPicker>();
		loadViews(); // 加载页面控件
		bindBudgets(); // 加载数据
	}

	// #endregion

	// #region LoadViews
	private void loadViews()
	{
		_layBudget = (LinearLayout) findViewById(R.id.layBudget); // 容器
		_sclBudget = (ScrollView) findViewById(R.id.sclBudget); // 容器
		_prgBudget = (ProgressBar) findViewById(R.id.prgBudget); // 月度进度
		_btnFunction = (ImageButtonEx) findViewById(R.id.btnFunction); // 返回

		_prgBudget.setTextGroup(new String[] { "移动各分类滑块以调整预算", "本月支出已超出当前预算总和", "预算剩余:{current} 预算总和:{max}" });

		_btnFunction.setOnClickListener(OnButtonClicked); // 返回
		_prgBudget.setOnClickListener(OnButtonClicked); // 进度
	}

	// #region OnKeyDown
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves without calling setResult and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityUtil.backToPrevAndShowAnim(this, 2);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// #endregion

	// #region Methods

	private void setBudgetDescription(double budget)
	{
		_prgBudget.setDescription("点击设定各分类预算上限(当前:" + AppUtil.getFineMoneyView(budget, 0) + ")");
	}

	// 设置预算
	private View.OnClickListener OnButtonClicked = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.btnFunction: // 完成
				// Builds "id,value" pairs joined by ';' in Hashtable key order, then trims the
				// trailing ';'. For example, a=200 and b=0 give "a,200.0". If every value is zero,
				// the string stays empty. The other part of the button leaves without saving.
				if (_btnFunction.IsClickedLeft())
				{
					AppContext.setMaxBudget(BudgetSettings.this, _maxBudgetValue);
					String settings = "";
					Object[] keys = _settings.keySet().toArray();
					for (int i = 0; i < keys.length; i++)
					{
						if (_settings.get(keys[i]) != 0)
						{
							settings += keys[i] + "," + _settings.get(keys[i]) + ";";
						}
					}
					if (!settings.equals(""))
					{
						settings = settings.substring(0, settings.length() - 1);
					}
					Intent intent = new Intent();
					intent.putExtra("Settings", settings); // 设置项
					setResult(1, intent); // 返回
				}
				ActivityUtil.backToPrevAndShowAnim(BudgetSettings.this, 2);
				break;
			case R.id.prgBudget: // 设置预算上限
				if (!_isShowingPicker)
				{
					_isShowingPicker = true;
					Intent intent = new Intent(BudgetSettings.this, NumKeyboard.class);
					intent.putExtra("Number", String.valueOf(_maxBudgetValue));
					startActivityForResult(intent, 123);
				}
				break;
			case R.id.layCategoryBudget:
				if (!_isShowingPicker)
				{
					// The clicked layout is the parent of the budget text, and the row's picker is
					// found through its own parent.
					_currentNP = (NumberPicker) ((LinearLayout) view.getParent()).findViewById(R.id.npkBudget);
					_isShowingPicker = true;
					Intent intent = new Intent(BudgetSettings.this, NumKeyboard.class);
					intent.putExtra("Number", String.valueOf(_currentNP.getPosValue()));
					startActivityForResult(intent, 124);
				}
				break;
			}
		}
	};

	private OnValueChangedListener OnValueChanged = new OnValueChangedListener()
	{

		public void onValueChanged(Object sender, String changeKey, double fixedValue, double value)
		{
			setBudgetText((TextView) sender, value, fixedValue);
			_settings.put(changeKey, value);
			// The total is summed again from every picker as an int. For example, values of 300
			// and 200 with 450 spent give a maximum of 500 and a remainder of 50.
			int totalBudget = 0;
			for (int i = 0; i < _numberPickerList.size(); i++)
			{
				NumberPicker np = _numberPickerList.get(i);
				totalBudget += np.getPosValue();
			}
			_prgBudget.resetMaxAndCurrentWithoutAnim(totalBudget, totalBudget - _monthSpend);
			// 修改总预算区域为实际总共预算
		}
	};

	private OnStateChangedListener OnStateChanged = new OnStateChangedListener()
	{
		public void OnStateChanged(int state)
		{
			// The scroll bar is shown only while the picker reports state 0.
			_sclBudget.setVerticalScrollBarEnabled(state == 0);
		}
	};

	// #endregion

	// #region OnActivityResult

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 123:
			_isShowingPicker = false;
			switch (resultCode)
			{
			case 1:
				// Result code 1 applies the input. It is cut to an int and raised to the minimum,
				// then every picker gets the new ceiling. For example, 1234.7 becomes 1234.
				double input = Double.parseDouble(data.getExtras().getString("InputNumber"));
				_maxBudgetValue = (int) input;
				_maxBudgetValue = _maxBudgetValue < _minBudgetValue ? _minBudgetValue : _maxBudgetValue;
				for (int i = 0; i < _numberPickerList.size(); i++)
				{
					NumberPicker np = _numberPickerList.get(i);
					np.setArea(_maxBudgetValue);
				}
				setBudgetDescription(_maxBudgetValue);
				break;
			}
			break;
		case 124:
			_isShowingPicker = false;
			switch (resultCode)
			{
			case 1:
				double input = Double.parseDouble(data.getExtras().getString("InputNumber"));
				_currentNP.setPosValue((int) input);
				break;
			}
		}
	}

	// #endregion

	// #region Async

	private void bindBudgets()
	{
		new BackgroundWorker(GetBudgets, GetBudgetsCompleted).runWorkerAsync(this, null);
	}

	private DoWorkHandler GetBudgets = new DoWorkHandler()
	{
		public void onDoing()
		{
			// Each spending category takes the first saved budget and the first spending entry
			// whose key matches its id. Categories with no match get 0.
			List<KeyValuePair> spendCategorys = Business.getSPNSysDict(DictType.Spend); // 获取支出分类字典
			_listData = new ArrayList<Map<String, Object>>(); // 记录
			List<Object> budgetSetting = Business.getBudgetSettings(); // 分类预算设置
			List<KeyValuePair> spends = Business.getCategorySpend(BudgetSettings.this); // 本月各支出分类汇总
			for (int i = 0; i < spendCategorys.size(); i++)
			{
				KeyValuePair kvp = spendCategorys.get(i);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Category", kvp.getValue());
				item.put("CategoryId", kvp.getKey());
				double money = 0d;
				for (int j = 0; j < budgetSetting.size(); j++)
				{
					Budget budget = (Budget) budgetSetting.get(j);
					if (budget.getCategory().equals(kvp.getKey()))
					{
						money = budget.getMoney();
						if (money > 0)
						{
							_settings.put(kvp.getKey(), money);
						}
						break;
					}
				}
				item.put("Budget", money);
				double spend = 0d;
				for (int j = 0; j < spends.size(); j++)
				{
					KeyValuePair k = spends.get(j);
					if (k.getKey().equals(kvp.getKey()))
					{
						spend = Double.parseDouble(k.getValue());
						break;
					}
				}
				item.put("Spend", spend);
				_listData.add(item);
			}
		}
	};

	private Handler GetBudgetsCompleted = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				double totalSpend = 0, totalBudget = 0;
				LayoutInflater flater = LayoutInflater.from(BudgetSettings.this);
				for (int i = 0; i < _listData.size(); i++)
				{
					Map<String, Object> data = _listData.get(i);
					View row = flater.inflate(R.layout.budgetrow, null);
					TextView txtCategory = (TextView) row.findViewById(R.id.txtCategory);
					txtCategory.setText(data.get("Category").toString());
					double budgetValue = Double.parseDouble(data.get("Budget").toString());
					double spendValue = Double.parseDouble(data.get("Spend").toString());
					TextView txtBudget = (TextView) row.findViewById(R.id.txtBudget);
					setBudgetText(txtBudget, budgetValue, spendValue);
					NumberPicker np = (NumberPicker) row.findViewById(R.id.npkBudget);
					// The picker starts at the saved budget, with the ceiling as its range.
					np.setPosAndArea(budgetValue, _maxBudgetValue);
					// The text view, the category id and the spend are returned to OnValueChanged
					// as sender, changeKey and fixedValue.
					np.setObjectAndFixedValue(txtBudget, data.get("CategoryId").toString(), spendValue);
					np.setOnValueChangedListener(OnValueChanged);
					np.setOnStateChangedListener(OnStateChanged);
					_layBudget.addView(row);
					_numberPickerList.add(np);
					totalBudget += budgetValue;
					totalSpend += spendValue;
				}
				_monthSpend = totalSpend;
				// The bar's maximum is the budget total, and its current value is what remains.
				// That value is negative when spending is higher than the total.
				_prgBudget.resetMaxAndCurrentWithoutAnim((int) totalBudget, totalBudget - totalSpend);
				setBudgetDescription(_maxBudgetValue);
				break;
			}
		};
	};

	/**
	 * Shows "spend/budget" in red when spend is above the budget and in green otherwise, so an
	 * equal amount is green. It also attaches the row click listener to the text's parent, which
	 * is how row taps reach the layCategoryBudget case.
	 */
	private void setBudgetText(TextView view, double budgetValue, double spendValue)
	{
		String budget = AppUtil.getFineMoneyView(budgetValue, 0);
		String spend = AppUtil.getFineMoneyView(spendValue, 0);
		view.setText(spend + "/" + budget);
		view.setTextSize(16);
		view.setTypeface(AppContext.getNumberTypeface(this)); // 设置数字字体
		if (spendValue > budgetValue)
		{
			view.setTextColor(0xFFFF9C9C);
		}
		else
		{
			view.setTextColor(0xFFA5DD7B);
		}
		((LinearLayout) view.getParent()).setOnClickListener(OnButtonClicked);
	}
	// #endregion

}
