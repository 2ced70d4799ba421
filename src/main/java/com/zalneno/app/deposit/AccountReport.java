/*
 * Shows one month's totals per category as rows with animated percentage bars, for either spending
 * or income, and can be filtered by a parent category id passed in. onCreate sets the month and
 * filters, binds the views, then calls refreshData. refreshData hands GetAccountRecord, which
 * stores the query result in _statData, and the GetAccountRecordCompleted Handler, which rebuilds
 * the rows from it, to a BackgroundWorker. _isLoading blocks month changes, the income toggle and
 * new loads until that Handler runs. The bars animate one at a time: setPercent moves
 * _currentIndex forward, and each bar's state callback starts the next one.
 */
package com.zalneno.app.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.app.deposit.base.BaseActivity;
import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.controls.OnStateChangedListener;
import com.zalneno.app.deposit.controls.StatBar;
import com.zalneno.app.deposit.db.Business;
import com.zalneno.app.deposit.db.StatEntity;
import com.zalneno.app.deposit.util.ActivityUtil;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;
import com.zalneno.app.util.BackgroundWorker;
import com.zalneno.app.util.DoWorkHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 账单统计
 */
public class AccountReport extends BaseActivity
{

	private TextView _txtTitle, _txtNodata, _txtCurrent;
	private LinearLayout _layStat;
	private ScrollView _sclStat;
	private ImageButtonEx _btnFunction, _btnBack, _btnPrev, _btnNext;
	private LayoutInflater _flater;
	private int _currentYear, _currentMonth;
	private String _parentId, _parentName;
	private List<StatEntity> _statData;
	/**
	 * _isShowingPicker stops a second drill-down from opening until onActivityResult clears it.
	 */
	private boolean _isIncome = false, _isLoading = false, _isShowingPicker = false;

	// #region OnCreate
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountreport);
		_currentYear = Integer.parseInt(AppContext.getSystemDate("yyyy")); // 当前年
		_currentMonth = Integer.parseInt(AppContext.getSystemDate("M")); // 当前月
		_flater = LayoutInflater.from(this);
		if (getIntent().getExtras() != null)
		{
			_parentId = getIntent().getExtras().getString("ParentId");
			_parentName = getIntent().getExtras().getString("ParentName");
			_isIncome = getIntent().getExtras().getBoolean("IsIncome");
			_currentYear = getIntent().getExtras().getInt("Year");
			_currentMonth = getIntent().getExtras().getInt("Month");
		}
		loadViews();
		refreshData(); // 加载账单统计
	}

	// #endregion

	// #region LoadViews
	private void loadViews()
	{

		_txtTitle = (TextView) findViewById(R.id.txtTitle);

		_layStat = (LinearLayout) findViewById(R.id.layStat);
		_sclStat = (ScrollView) findViewById(R.id.sclStat);
		_txtNodata = (TextView) findViewById(R.id.txtNodata);

		_btnFunction = (ImageButtonEx) findViewById(R.id.btnFunction);
		_btnBack = (ImageButtonEx) findViewById(R.id.btnBack);

		_btnPrev = (ImageButtonEx) findViewById(R.id.btnPrev);
		_btnNext = (ImageButtonEx) findViewById(R.id.btnNext);
		_txtCurrent = (TextView) findViewById(R.id.txtCurrent);

		// A drill-down report has a ParentId. It shows a back button in place of the function
		// button, so the income toggle can't be used there.
		if (_parentId != null)
		{
			_btnBack.setVisibility(View.VISIBLE);
			_btnFunction.setVisibility(View.GONE);
			_txtTitle.setText("「" + _parentName + "」分类统计");
		}

		_btnBack.setOnClickListener(OnButtonClicked);
		_btnPrev.setOnClickListener(OnButtonClicked);
		_btnNext.setOnClickListener(OnButtonClicked);
		_txtCurrent.setOnClickListener(OnButtonClicked);
		_btnFunction.setOnClickListener(OnButtonClicked);

	}

	// #endregion

	// #region Methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The flag is cleared whatever the result code is, so rows can be tapped again after any
		// return.
		_isShowingPicker = false;
	}

	// 获取账目数据
	private void refreshData()
	{

		// A call made while a load is running does nothing. The label is updated before the worker
		// starts, so it shows the month being fetched.
		if (!_isLoading)
		{
			_txtCurrent.setText(String.valueOf(_currentYear) + "年 " + String.valueOf(_currentMonth) + "月");
			_isLoading = true;
			new BackgroundWorker(GetAccountRecord, GetAccountRecordCompleted).runWorkerAsync(this, null);
		}

	}

	// 点击事件
	private View.OnClickListener OnButtonClicked = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.btnPrev:
				// While a load runs, month and view stay as they are, so label and rows agree.
				if (_isLoading)
					break;
				// Moving back from month 1 of year Y gives month 12 of year Y-1. The Next case
				// wraps the other way.
				if (_currentMonth == 1)
				{
					_currentMonth = 12;
					_currentYear--;
				}
				else
				{
					_currentMonth--;
				}
				refreshData();
				break;
			case R.id.btnNext:
				if (_isLoading)
					break;
				if (_currentMonth == 12)
				{
					_currentMonth = 1;
					_currentYear++;
				}
				else
				{
					_currentMonth++;
				}
				refreshData();
				break;
			case R.id.btnFunction:
				// The left part toggles between spending and income. Any other part goes back. The
				// title is taken from the button text before that text flips. For example,
				// "支出统计;返回" sets the title to 「支出」 and the button to "收入统计;返回".
				if (_btnFunction.IsClickedLeft())
				{
					if (_isLoading)
						break;
					_isIncome = !_isIncome;
					_txtTitle.setText(_btnFunction.getText().contains("支出") ? "「支出」分类统计" : "「收入」分类统计");
					_btnFunction.setText(_btnFunction.getText().contains("收入") ? "支出统计;返回" : "收入统计;返回");
					refreshData();
					break;
				}
				ActivityUtil.backToPrev(AccountReport.this);
				break;
			case R.id.btnBack:
				ActivityUtil.backToPrev(AccountReport.this);
				break;
			// A row tap opens a nested report only from a top-level report. It passes the row's
			// category id from its tag, its category text, the month and the income flag, using
			// request code 123.
			case R.id.layReport:
				if (!_isShowingPicker && _parentId == null)
				{
					Intent intent = new Intent(AccountReport.this, AccountReport.class);
					intent.putExtra("ParentId", view.getTag().toString());
					intent.putExtra("ParentName", ((TextView) view.findViewById(R.id.txtCategory)).getText());
					intent.putExtra("Year", _currentYear);
					intent.putExtra("Month", _currentMonth);
					intent.putExtra("IsIncome", _isIncome);
					_isShowingPicker = true;
					ActivityUtil.showActivityForResult(AccountReport.this, intent, 123, true);
				}
				break;
			}
		}
	};

	private DoWorkHandler GetAccountRecord = new DoWorkHandler()
	{

		public void onDoing()
		{
			// Reads the month and kind fields. The click handlers leave these unchanged while
			// _isLoading is set, so the query and the label agree.
			_statData = Business.getStatData(AccountReport.this, _isIncome, _parentId, _currentYear, _currentMonth);
		}

	};

	/**
	 * _currentIndex is the index of the next bar to animate. _statBars holds the bars of the
	 * current rows in display order.
	 */
	private int _currentIndex = 0;
	private List<StatBar> _statBars;
	private OnStateChangedListener OnStatChanged = new OnStateChangedListener()
	{
		public void OnStateChanged(int state)
		{
			// Each state change from a running bar starts the next one. The chain stops once the
			// index passes the last bar.
			if (_currentIndex < _statBars.size())
			{
				setPercent(_statBars.get(_currentIndex));
			}
		}
	};

	// 绘制统计图表
	private Handler GetAccountRecordCompleted = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The flag is cleared first, so navigation works again even when the month has no
			// data.
			_isLoading = false;
			_txtNodata.setVisibility(_statData.size() == 0 ? View.VISIBLE : View.GONE);
			_sclStat.setVisibility(_statData.size() == 0 ? View.GONE : View.VISIBLE);
			if (_statData.size() != 0)
			{
				// Only message code 1 rebuilds the rows. Any other code leaves the existing rows
				// in place.
				switch (msg.what)
				{
				case 1:
					_layStat.removeAllViews();
					if (_statBars == null)
					{
						_statBars = new ArrayList<StatBar>();
					}
					else
					{
						_statBars.clear();
					}
					for (int i = 0; i < _statData.size(); i++)
					{
						StatEntity sd = _statData.get(i);
						View view = _flater.inflate(R.layout.reportrow, null);
						TextView txtCategory = (TextView) view.findViewById(R.id.txtCategory);
						TextView txtMoney = (TextView) view.findViewById(R.id.txtMoney);
						StatBar staPercent = (StatBar) view.findViewById(R.id.staPercent);
						// The gradient endpoints and the ChangeType are swapped between income and
						// spending.
						staPercent.setBeginAndEndColor(_isIncome ? "db1515" : "36db15", _isIncome ? "36db15" : "db1515",
								_isIncome ? StatBar.ChangeType.G2R : StatBar.ChangeType.R2G);
						txtCategory.setText(sd.getCategoryName());
						txtMoney.setText(AppUtil.getFineMoneyView(sd.getMoney(), 0));
						txtMoney.setTypeface(AppContext.getNumberTypeface(AccountReport.this));
						txtCategory.setTag(sd.getCategoryId());
						// The bar's percent is kept in its tag as text and parsed back in
						// setPercent.
						staPercent.setTag(sd.getPercent());
						// The row's tag holds the category id that the layReport click sends as
						// ParentId.
						view.setTag(sd.getCategoryId());
						view.setOnClickListener(OnButtonClicked);
						_statBars.add(staPercent);
						_layStat.addView(view);
					}
					// Only the first bar is started here. The rest follow through OnStatChanged.
					if (_statBars.size() > 0)
					{
						_currentIndex = 0;
						setPercent(_statBars.get(_currentIndex));
					}
					break;
				}
			}
		}
	};

	/**
	 * Moves the index forward before starting the animation, so the callback already points at the
	 * following bar. With three bars, the calls use indexes 0, 1 and 2, and index 3 ends the
	 * chain.
	 */
	private void setPercent(StatBar statBar)
	{
		_currentIndex++;
		statBar.setPercent(Double.parseDouble(statBar.getTag().toString()), OnStatChanged);
	}

	// #endregion

}
